/*
 * Serializable contract for loading configuration: from two untyped arguments it yields either a
 * model wrapper or a set of binaries, throwing ExceptionMotor on failure, while getModKey exposes
 * a string key.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrc.motor.modelo.wrapper.IModeloWrapper;
import es.selbezo.pftw.mtrc.tipos.ITipoRetornoEjbModelo;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;

public abstract interface IPersistenciaConfigManager
  extends Serializable
{
  public abstract IModeloWrapper getModeloWrapper(Object paramObject1, Object paramObject2)
    throws ExceptionMotor;
  
  public abstract ITipoRetornoEjbModelo getConjuntoBinarios(Object paramObject1, Object paramObject2)
    throws ExceptionMotor;
  
  public abstract String getModKey();
}
