package es.selbezo.pftw.mtrp.tipos;

import java.io.Serializable;
import java.util.Date;

/**
 * Fecha del motor: guarda el texto original y la fecha que representa.
 */
public interface IDateMotor extends Serializable {

	/**
	 * @return La fecha, o null si el texto no es una fecha v&aacute;lida
	 */
	public abstract Date getDate();

	/**
	 * @return El texto original de la fecha
	 */
	public abstract String getFechaOriginal();
}
