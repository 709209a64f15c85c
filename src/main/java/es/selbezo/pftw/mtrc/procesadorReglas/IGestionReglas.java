package es.selbezo.pftw.mtrc.procesadorReglas;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionReglasExtendida;

/**
 * Gestor de reglas tal como lo ve el motor (<code>IMotor.getClaseGestionReglas()</code>):
 * el mismo API que la sesion ofrece en <code>ISesion.getGestionReglas()</code>, con su ciclo de
 * vida <code>init</code>/<code>dispose</code>.
 */
public interface IGestionReglas extends IGestionReglasExtendida, IAop {

	/**
	 * Libera el gestor (sin excepciones, como en IGestionReglasExtendida)
	 */
	@Override
	public void dispose();
}
