/*
 * Declares the character validation step on ICodigoComun. validaCaracteres accepts a string, a
 * file byte array or no argument. Each error or warning entry is built from a table, an
 * observation, row data, a process and a code.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.Map;

public interface IValidacionCaracteres extends ICodigoComun {
   @Override
   void init(Object[] paramsMtrc) throws ExceptionMotor;

   boolean validaCaracteres(String cad) throws ExceptionMotor;

   boolean validaCaracteres(byte[] fichero) throws ExceptionMotor;

   boolean validaCaracteres() throws ExceptionMotor;

   String dameCadenaCte(Map<String, String> maperror);

   /**
    * addErrorWarningComun takes a tipoError and returns the IRegError, while addError and
    * addWarning take a codigoError and return nothing.
    */
   IRegError addErrorWarningComun(String tabla, String observacion, Map<String, String> datosFila, String proceso, String tipoError);

   void addError(String tabla, String observacion, Map<String, String> datosFila, String proceso, String codigoError);

   void addWarning(String tabla, String observacion, Map<String, String> datosFila, String proceso, String codigoError);

   void cancelar();

   String formateaValor(String id, Map<String, String> data);

   boolean getErrores2ValorPorDefecto();

   void setErrores2ValorPorDefecto(boolean errores2ValorPorDefecto);

   boolean isErrores2ValorPorDefecto();

   String getTransformacionSegunTipoDato(String tipodato) throws ExceptionMotor;
}
