/*
 * Contract for serializable components that are set up from an object array by init and released
 * by dispose.
 */
package es.selbezo.pftw.mtrc;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;

public interface IAop extends Serializable {

  public abstract void init(Object[] objetos) throws ExceptionMotor;

  public abstract void dispose() throws ExceptionMotor;
}
