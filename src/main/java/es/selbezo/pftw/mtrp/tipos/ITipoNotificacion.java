package es.selbezo.pftw.mtrp.tipos;

import java.io.Serializable;

/**
 * Notificaci&oacute;n generada por las reglas.
 */
public interface ITipoNotificacion extends Serializable {

	/** Partida en la que salt&oacute; la notificaci&oacute;n */
	public abstract String getPartida();

	/** Texto de la notificaci&oacute;n */
	public abstract String getMensaje();
}
