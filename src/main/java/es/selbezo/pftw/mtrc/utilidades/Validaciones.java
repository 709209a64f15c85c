package es.selbezo.pftw.mtrc.utilidades;

/**
 * Comprobaciones de caracteres (singleton), entre ellas las del alfabeto de la AEAT:
 * letras A-Z, &Ntilde; y &Ccedil; (sin distinguir may&uacute;sculas) y el blanco; en los campos
 * alfanum&eacute;ricos adem&aacute;s los d&iacute;gitos y algunos signos.
 */
public class Validaciones {

	private static final Validaciones validaciones = new Validaciones();

	/** Letras del alfabeto AEAT adem&aacute;s de A-Z */
	private static final String LETRAS_AEAT = "\u00d1\u00c7";

	/** Signos admitidos en los campos alfanum&eacute;ricos AEAT */
	private static final String SIGNOS_AEAT = ".,-_&'/()\":;%\u00aa\u00ba";

	private Validaciones() {
	}

	/**
	 * @return La instancia &uacute;nica
	 */
	public static Validaciones getValidaciones() {
		return validaciones;
	}

	/**
	 * @param c Car&aacute;cter
	 * @return Si es una letra A-Z (may&uacute;scula o min&uacute;scula, sin acentos)
	 */
	public boolean esAlfabetico(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	/**
	 * @param c Car&aacute;cter
	 * @return Si es un d&iacute;gito 0-9
	 */
	public boolean esNumerica(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * @param c Car&aacute;cter
	 * @return Si pertenece al alfabeto AEAT (letras, &Ntilde;, &Ccedil; y blanco)
	 */
	public boolean esAlfabeticoAEAT(char c) {
		char m = Character.toUpperCase(c);
		return (m >= 'A' && m <= 'Z') || LETRAS_AEAT.indexOf(m) != -1 || c == ' ';
	}

	/**
	 * @param cadena Cadena
	 * @return Si todos sus caracteres pertenecen al alfabeto AEAT (false si es null)
	 */
	public boolean esAlfabeticoAEAT(String cadena) {
		if (cadena == null) {
			return false;
		}
		for (int i = 0; i < cadena.length(); i++) {
			if (!esAlfabeticoAEAT(cadena.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param c Car&aacute;cter
	 * @return Si se admite en un campo alfanum&eacute;rico AEAT
	 */
	public boolean esAlfanumericaAEAT(char c) {
		return esAlfabeticoAEAT(c) || esNumerica(c) || SIGNOS_AEAT.indexOf(c) != -1;
	}

	/**
	 * @param cadena Cadena
	 * @return Si no est&aacute; vac&iacute;a y todos sus caracteres son d&iacute;gitos
	 */
	public boolean esNumericaAEAT(String cadena) {
		if (cadena == null || cadena.length() == 0) {
			return false;
		}
		for (int i = 0; i < cadena.length(); i++) {
			if (!esNumerica(cadena.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
