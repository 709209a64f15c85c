/*
 * Concrete configuration manager whose abrirAlmacenamiento always throws, so it cannot be loaded
 * through that method, and which returns itself from getGestorConfiguracionGeneradoSinDependencias
 * where the base class returns null.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.List;

public class GestorConfiguracionGenerado extends GestorConfiguracion {

  private static final long serialVersionUID = 1L;

  public GestorConfiguracionGenerado() {
    super();
  }

  public boolean abrirAlmacenamiento(List<Object> datos) throws ExceptionMotor {
    throw new ExceptionMotor("Este gestor ya está abierto y no se puede reabrir!!!");
  }

  public IGestorConfiguracion getGestorConfiguracionGeneradoSinDependencias() {
    return this;
  }

}
