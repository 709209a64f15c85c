/*
 * Declares a cursor over a named collection: getPrimerElemento opens it and getSiguienteElemento
 * moves on from there, both reporting failure as ExceptionMotor.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

public interface IGestorConfiguracionLooper extends IAop
{
  public Object getPrimerElemento(String nombreColeccion) throws ExceptionMotor;
  
  public Object getSiguienteElemento() throws ExceptionMotor;
}
