/*
 * Declares what the version-1 BOE export adds to IExportacionBOECaller: the translations manager,
 * held as a plain Object, the session and the data tree, whose read may throw ExceptionMotor.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe;

import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

/**
 * Interfaz de la exportaci&oacute;n BOE (versi&oacute;n 1) que usa su GeneradorLineas
 */
public interface IExportacionBOE extends IExportacionBOECaller {

	public Object getGestorTraduccionesBOE();

	public void setGestorTraduccionesBOE(Object gestor);

	public ISesion getSesion();

	public INodoArbol getArbolDatos() throws ExceptionMotor;
}
