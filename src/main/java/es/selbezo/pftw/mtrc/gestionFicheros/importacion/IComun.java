package es.selbezo.pftw.mtrc.gestionFicheros.importacion;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * Shared state of the import classes. In Comun, setting the model or the session also resolves the
 * translation manager, which is why both setters can throw ExceptionMotor.
 */
public interface IComun extends IAop {

	/**
	 * The error and warning lists below depend on this manager being attached.
	 */
	public abstract IGestorFicheros getGestorFichero();

	public abstract void setGestorFichero(IGestorFicheros gestorFichero);

	/**
	 * @param superoNumeroMaximoErrores the superoNumeroMaximoErrores to set
	 */
	public abstract void setSuperoNumeroMaximoErrores(
			boolean superoNumeroMaximoErrores);

	/**
	 * @return the superoNumeroMaximoErrores
	 */
	public abstract boolean isSuperoNumeroMaximoErrores();

	/**
	 * @param gestor
	 *            the gestor to set
	 */
	public abstract void setGestor(IGestorTraducciones gestor);

	/**
	 * @return the gestor
	 */
	public abstract IGestorTraducciones getGestor();

	/**
	 * @param coletillaWarning
	 *            the coletillaWarning to set
	 */
	public abstract void setColetillaWarning(String coletillaWarning);

	/**
	 * @return the coletillaWarning
	 */
	public abstract String getColetillaWarning();

	/**
	 * @param transf
	 *            the transf to set
	 */
	public abstract String setTransf(String transf);

	/**
	 * @return the transf
	 */
	public abstract String getTransf();

	/**
	 * @param correcto
	 *            the correcto to set
	 */
	public abstract void setCorrecto(boolean correcto);

	/**
	 * @return the correcto
	 */
	public abstract boolean isCorrecto();

	/**
	 * @param modelo
	 *            the modelo to set
	 * @throws ExceptionMotor
	 */
	public abstract void setModelo(IModelo modelo) throws ExceptionMotor;

	/**
	 * @return the modelo
	 */
	public abstract IModelo getModelo();

	/**
	 * @param sesion
	 *            the sesion to set
	 * @throws ExceptionMotor
	 */
	public abstract void setSesion(ISesion sesion) throws ExceptionMotor;

	/**
	 * @return the sesion
	 */
	public abstract ISesion getSesion();
	
	/**
	 * In Comun, both lists are those of the file manager, so one must be attached.
	 */
	public java.util.List<IRegError> getListaErrores() throws ExceptionMotor;

	public java.util.List<IRegError> getListaWarning() throws ExceptionMotor;

}
