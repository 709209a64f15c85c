/*
 * Declares the shared file-reading contract for the boeV2 validators. It covers opening a file
 * given as a byte array, moving through it line by line, cutting strings by length, and reading or
 * overwriting the reader state (reader, open and end-of-file flags, line counters, previous
 * character) through paired getters and setters. It builds on IComun, whose error, warning and
 * record-count methods it restates. IValidacionCaracteres and IValidacionEstructura both extend
 * it.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosIdentificarTabla;
import es.selbezo.pftw.mtrc.utilidades.IFicherosIntermedios;
import es.selbezo.pftw.mtrc.utilidades.IFileReaderBytes;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;

import java.util.List;

public interface ICodigoComun extends IComun {
   /**
    * These three strings sit beside the String-typed lecturaDeLineasEstricta setting, but the
    * interface ties no behaviour to them.
    */
   String FLAG_LECTURA_FICHEROS_TODOS = "TODOS";
   String FLAG_LECTURA_FICHEROS_CRLF = "CRLF";
   String FLAG_LECTURA_FICHEROS_NOCRLF = "SINCRLF";

   IFicherosIntermedios getgestorFicherosIntermediosDatos();

   void abrirFichero(byte[] fichero) throws ExceptionMotor;

   void cerrarFichero() throws ExceptionMotor;

   String getLineaSinSaltos();

   String getLineaFichero();

   void posicionarseInicio() throws ExceptionMotor;

   /**
    * A caller can choose line strictness per call through the estricta flag, as well as through
    * the stored lecturaDeLineasEstricta string.
    */
   String comunlineaSiguienteEstricta(boolean estricta) throws ExceptionMotor;

   String comunlineaSiguiente(boolean estricta) throws ExceptionMotor;

   String lineaSiguiente() throws ExceptionMotor;

   String extraeCadenaDeLongitud(Object dato) throws ExceptionMotor;

   String lineaSiguiente(boolean estricta) throws ExceptionMotor;

   String lineaSiguienteAdicional() throws ExceptionMotor;

   String consumeDeCadena(String cadena, int longitud) throws ExceptionMotor;

   @Override
   boolean getSuperoNumeroMaximoErrores();

   @Override
   List<IRegError> getListaErrores() throws ExceptionMotor;

   @Override
   List<IRegError> getListaWarning() throws ExceptionMotor;

   boolean eliminaFicherosTemporales() throws ExceptionMotor;

   /**
    * getTipoRegistros, getCabeceraRegistros and getNumRegistros each take their own byte array
    * argument, separate from the file passed to abrirFichero.
    */
   List<String> getTipoRegistros(byte[] ficheroPostBd) throws ExceptionMotor;

   List<String> getCabeceraRegistros(byte[] ficheroPostBd) throws ExceptionMotor;

   @Override
   int getNumRegistros(byte[] ficheroPostBd) throws ExceptionMotor;

   ITipoDatosIdentificarTabla identificameTablaDeCadena(String linea, boolean forzar) throws ExceptionMotor;

   /**
    * getGestorBoe and getGestorBOE differ only in letter case, and only getGestorBOE has a
    * matching setter.
    */
   IGestorTraduccionesBOE getGestorBoe();

   int sacarLongitud(String campo, Object propiedadLongitud);

   void setAnteriorLecturaConDatosPrincipal(boolean anteriorLecturaConDatosPrincipal);

   boolean isAnteriorLecturaConDatosPrincipal();

   void setTiposDeRegistroDelFichero(List<String> tiposDeRegistroDelFichero);

   List<String> getTiposDeRegistroDelFichero();

   void setAnteriorCaracterLeido(int anteriorCaracterLeido);

   int getAnteriorCaracterLeido();

   String getSaltoDeLinea();

   /**
    * From here each piece of reader state has both a setter and a getter, so code outside the
    * implementation can replace it.
    */
   void setfR(IFileReaderBytes fR);

   IFileReaderBytes getfR();

   void setFicheroAbierto(boolean ficheroAbierto);

   boolean isFicheroAbierto();

   void setEof(boolean eof);

   boolean isEof();

   void setLinea(int linea);

   int getLinea();

   void setLineaReal(int lineaReal);

   int getLineaReal();

   void setGestorBOE(IGestorTraduccionesBOE gestorBOE);

   IGestorTraduccionesBOE getGestorBOE();

   void setFicheroActual(byte[] ficheroActual);

   byte[] getFicheroActual();

   void setArrSecuencia(List<String> arrSecuencia);

   List<String> getArrSecuencia();

   void setWarning(List<String> warning);

   List<String> getWarning();

   void setLecturaDeLineasEstricta(String lecturaDeLineasEstricta);

   String getLecturaDeLineasEstricta();

   @Override
   ISesion getSesion();

   ITipoDatoRetornoMetodo getTransformacionSegunTipoDatoRecursivo(String tipoDato) throws ExceptionMotor;
}
