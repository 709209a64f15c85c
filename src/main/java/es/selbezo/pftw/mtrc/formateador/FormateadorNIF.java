package es.selbezo.pftw.mtrc.formateador;

import java.io.Serializable;

/**
 * Ajusta un NIF al formato del motor: may&uacute;sculas, sin separadores y alineado a la
 * derecha en 9 posiciones (con blancos a la izquierda, que el llamante puede cambiar por ceros).
 */
public class FormateadorNIF implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int LONGITUD_NIF = 9;

	public FormateadorNIF() {
	}

	/**
	 * @param nif NIF
	 * @return NIF ajustado ("" si es null)
	 */
	public String formatearHaciaMotor(String nif) {
		if (nif == null) {
			return "";
		}
		String s = nif.toUpperCase().replaceAll("[\\s\\-./]", "");
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < LONGITUD_NIF; i++) {
			sb.append(' ');
		}
		return sb.append(s).toString();
	}
}
