/*
 * Holds the partida a rule raised a notification on and its message, both set only in the
 * constructor.
 */
package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoNotificacion;

/**
 * Notificacion que levanta una regla: la partida y su texto
 */
public class TipoNotificacion implements ITipoNotificacion {
	private static final long serialVersionUID = 1L;

	private String partida;
	private String mensaje;

	public TipoNotificacion(String partida, String mensaje) {
		this.partida = partida;
		this.mensaje = mensaje;
	}

	public String getPartida() {
		return partida;
	}

	public String getMensaje() {
		return mensaje;
	}

	public String toString() {
		// Partida X with message M renders as "X: M"; a null part prints as "null".
		return partida + ": " + mensaje;
	}
}
