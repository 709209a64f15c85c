package es.selbezo.pftw.mtrc.utilidades;

import java.io.Serializable;

/**
 * Cadena que se va componiendo (l&iacute;neas de la exportaci&oacute;n XML).
 */
public class StringAEAT implements Serializable {

	private static final long serialVersionUID = 1L;

	private StringBuilder cadena = new StringBuilder();

	public StringAEAT() {
	}

	public void append(String texto) {
		cadena.append(texto);
	}

	public int length() {
		return cadena.length();
	}

	public String getString() {
		return cadena.toString();
	}

	/**
	 * Libera el contenido.
	 */
	public void close() {
		cadena = new StringBuilder();
	}

	@Override
	public String toString() {
		return getString();
	}
}
