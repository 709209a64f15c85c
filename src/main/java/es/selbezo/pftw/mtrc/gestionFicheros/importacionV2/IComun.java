/*
 * Contract for import components, implemented by Comun, over shared state: the file manager,
 * translation manager, model and session, plus flags for correctness, exceeded maximum errors and
 * allowed transformations, a warning suffix and a transf string. setSesion, setModelo and the
 * error and warning list readers may throw ExceptionMotor, and those lists come from the file
 * manager. setTransf returns a String, which in Comun is the value it stored.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.List;

public interface IComun extends IAop
{
  abstract IGestorFicheros getGestorFichero();

  abstract void setGestorFichero(IGestorFicheros pGestorFichero);

  abstract void setSuperoNumeroMaximoErrores(boolean pSuperoNumeroMaximoErrores);

  abstract boolean isSuperoNumeroMaximoErrores();

  abstract void setGestor(IGestorTraducciones pGestor);

  abstract IGestorTraducciones getGestor();

  abstract void setColetillaWarning(String pColetillaWarning);

  abstract String getColetillaWarning();

  abstract String setTransf(String pTransf);

  abstract String getTransf();

  abstract void setCorrecto(boolean pCorrecto);

  abstract boolean isCorrecto();

  abstract IModelo getModelo();

  abstract void setModelo(IModelo pModelo) throws ExceptionMotor;

  abstract void setSesion(ISesion pSesion) throws ExceptionMotor;

  abstract boolean isPermitirTransformaciones();

  abstract void setPermitirTransformaciones(boolean permitirTransformaciones);

  abstract ISesion getSesion();

  abstract List<IRegError> getListaErrores() throws ExceptionMotor;

  abstract List<IRegError> getListaWarning() throws ExceptionMotor;

}
