/*
 * Declares the structure validation step on ICodigoComun, with validaEstructura taking a string, a
 * file byte array or no argument. It also turns a named rule of a sequence on or off and records a
 * sequence read for an identified table.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrc.tipos.ITipoDatosIdentificarTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.List;

public interface IValidacionEstructura extends ICodigoComun {
   boolean validaEstructura(String cadena) throws ExceptionMotor;

   boolean validaEstructura(byte[] fichero) throws ExceptionMotor;

   boolean establecerEstadoReglaSecuencia(String nombreSecuencia, String regla, boolean estado) throws ExceptionMotor;

   List<ITipoDatosCampoValor> getListadoSecuencias();

   boolean validaEstructura() throws ExceptionMotor;

   void cancelar();

   String getTransformacionSegunTipoDato(String tipoDato) throws ExceptionMotor;

   void addSecuenciaLeida(String secuencia, ITipoDatosIdentificarTabla tabla) throws ExceptionMotor;
}
