package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilidades de cadenas (singleton).
 */
public class StringUtility {

	private static final StringUtility stringUtility = new StringUtility();

	private StringUtility() {
	}

	/**
	 * @return La instancia &uacute;nica
	 */
	public static StringUtility getStringUtility() {
		return stringUtility;
	}

	/**
	 * Parte una cadena por un separador literal (no es una expresi&oacute;n regular).
	 * Se conservan los trozos vac&iacute;os, tambi&eacute;n los del final: "a::b:" da {"a", "", "b", ""}.
	 * @param cadena Cadena a partir (null da un array vac&iacute;o)
	 * @param separador Separador
	 * @return Los trozos
	 * @throws ExceptionMotor Si el separador es nulo o vac&iacute;o
	 */
	public String[] split(String cadena, String separador) throws ExceptionMotor {
		if (separador == null || separador.length() == 0) {
			throw new ExceptionMotor("Separador vac\u00edo al partir la cadena " + cadena);
		}
		if (cadena == null) {
			return new String[0];
		}
		List<String> trozos = new ArrayList<String>();
		int inicio = 0;
		int pos;
		while ((pos = cadena.indexOf(separador, inicio)) != -1) {
			trozos.add(cadena.substring(inicio, pos));
			inicio = pos + separador.length();
		}
		trozos.add(cadena.substring(inicio));
		return trozos.toArray(new String[trozos.size()]);
	}

	/**
	 * Quita los blancos (y caracteres de control) del final de la cadena.
	 * @param cadena Cadena
	 * @return La cadena sin blancos a la derecha (null si es null)
	 */
	public String rTrim(String cadena) {
		if (cadena == null) {
			return null;
		}
		int fin = cadena.length();
		while (fin > 0 && cadena.charAt(fin - 1) <= ' ') {
			fin--;
		}
		return cadena.substring(0, fin);
	}
}
