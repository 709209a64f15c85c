/*
 * Declares the preliminary file check on IComun alone, without ICodigoComun's reader methods;
 * validaPreviaFichero accepts a string, a byte array or no argument.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

public interface IValidacionPrevia extends IComun {
   boolean validaPreviaFichero(String cadena) throws ExceptionMotor;

   boolean validaPreviaFichero(byte[] fichero) throws ExceptionMotor;

   boolean validaPreviaFichero() throws ExceptionMotor;

   void setlecturaDeLineasEstricta(String strict);

   void cancelar();

   int getPosicionSello();

   boolean setPosicionSello(int longitud);
}
