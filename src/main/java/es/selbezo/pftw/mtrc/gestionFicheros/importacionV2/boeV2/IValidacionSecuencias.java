/*
 * Declares a sequence checker built on IAop rather than the boeV2 IComun chain. It exposes its own
 * error and warning lists, the sequences it checks, the sequences already read and a map of
 * disabled sequences, each with a setter.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.List;
import java.util.Map;

public interface IValidacionSecuencias extends IAop {
   /**
    * comprobarSecuencia takes a line and position for each check. comprobarValidacion adds an
    * obligatoria flag and minimum and maximum counts. comprobacionesFinales receives whether the
    * end of file was reached.
    */
   boolean comprobacionesFinales(boolean finFichero) throws ExceptionMotor;

   boolean comprobarSecuencia(String nombre, String cadena, int linea, int posicion, boolean estricta) throws ExceptionMotor;

   boolean comprobarValidacion(String nombre, String cadena, int linea, boolean obligatoria, int minimo, int maximo, boolean estricta) throws ExceptionMotor;

   List<Object> getArraySecuencias();

   void setArraySecuencias(List<Object> arraySecuencias);

   void setArrayEstadoSecuencias(Map<String, String> estadoSecuencias);

   void limpiarComprobadorSecuencias() throws ExceptionMotor;

   /**
    * Unlike the other add methods in this package, this addError receives the target error list as
    * a parameter.
    */
   void addError(List<IRegError> listaErroresFichero, String nombre, String cadena, String codigoError);

   List<IRegError> getListaErrores();

   List<IRegError> getListaWarning();

   List<ITipoDatosCampoValor> getArraySecuenciasLeidas();

   Map<String, String> getArraySecuenciasDeshabilitadas();

   String getErrorPredeterminado();

   void setArraySecuenciasDesHabilitadas(Map<String, String> secuenciasDesHabilitadasPorReg);

   void setListaErrores(List<IRegError> listaErroresFichero);

   void setListaWarning(List<IRegError> listaWarningsFichero);

   void setArraySecuenciasLeidas(List<ITipoDatosCampoValor> arraySecuenciasLeidas);

   void setErrorPredeterminado(String errorPredeterminado);
}
