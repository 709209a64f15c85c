package es.selbezo.pftw.mtrc.formateador;

import es.selbezo.pftw.mtrc.utilidades.Validaciones;

import java.io.Serializable;
import java.text.Normalizer;

/**
 * Ajusta un texto (p.ej. apellidos y nombre) al formato del motor: may&uacute;sculas,
 * vocales sin acentos, caracteres no admitidos por la AEAT a blanco y sin blancos
 * repetidos ni al principio o al final.
 */
public class FormateadorCadena implements Serializable {

	private static final long serialVersionUID = 1L;

	public FormateadorCadena() {
	}

	/**
	 * @param cadena Texto
	 * @return Texto ajustado ("" si es null)
	 */
	public String formatearHaciaMotor(String cadena) {
		if (cadena == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : cadena.toUpperCase().toCharArray()) {
			if (c != '\u00d1' && c != '\u00c7') {
				// Quita tildes y diéresis: la letra base es el primer carácter de la forma descompuesta
				c = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
			}
			sb.append(Validaciones.getValidaciones().esAlfanumericaAEAT(c) ? c : ' ');
		}
		return sb.toString().trim().replaceAll(" +", " ");
	}
}
