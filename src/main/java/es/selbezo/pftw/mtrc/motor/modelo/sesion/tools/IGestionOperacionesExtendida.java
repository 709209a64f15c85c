package es.selbezo.pftw.mtrc.motor.modelo.sesion.tools;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * Operaciones con los datos de la sesi&oacute;n, con los indicadores que usa la exportaci&oacute;n.
 */
public interface IGestionOperacionesExtendida extends IGestionOperaciones {

	public boolean getIgnorarRegistrosDeEstados() throws ExceptionMotor;

	public void setIgnorarRegistrosDeEstados(boolean b) throws ExceptionMotor;

	public boolean getTablaIdInfCacheHabilitada() throws ExceptionMotor;

	public void setTablaIdInfCacheHabilitada(boolean b) throws ExceptionMotor;
}
