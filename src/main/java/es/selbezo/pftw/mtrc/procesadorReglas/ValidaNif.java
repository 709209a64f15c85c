package es.selbezo.pftw.mtrc.procesadorReglas;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.utilidades.Validaciones;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * Validaci&oacute;n de NIF/NIE/CIF espa&ntilde;oles y de los d&iacute;gitos de control de una
 * cuenta bancaria (CCC de 20 d&iacute;gitos).
 * <p>C&oacute;digos que devuelve {@link #checkNif(String)}:</p>
 * <ul>
 * <li>0: NIF no v&aacute;lido.</li>
 * <li>Persona f&iacute;sica: 1 DNI, 2 NIE (X, Y, Z), 3 NIF K (espa&ntilde;ol menor de 14
 * a&ntilde;os), 4 NIF L/M (espa&ntilde;ol no residente / extranjero sin NIE).</li>
 * <li>Persona jur&iacute;dica: 20 sociedades y entidades espa&ntilde;olas (A, B, C, D, F, G, H, U,
 * V), 21 organismos p&uacute;blicos y entidades religiosas (P, Q, R, S), 22 entidades extranjeras
 * o no residentes (N, W), 23 entidades en r&eacute;gimen de atribuci&oacute;n de rentas (E, J).</li>
 * </ul>
 */
public final class ValidaNif implements IAop {

	private static final long serialVersionUID = 1L;

	public static final int NIF_ERRONEO = 0;
	public static final int NIF_DNI = 1;
	public static final int NIF_NIE = 2;
	public static final int NIF_K = 3;
	public static final int NIF_LM = 4;
	public static final int CIF_SOCIEDAD = 20;
	public static final int CIF_ORGANISMO = 21;
	public static final int CIF_EXTRANJERA = 22;
	public static final int CIF_ATRIBUCION_RENTAS = 23;

	private static final String LETRAS_DNI = "TRWAGMYFPDXBNJZSQVHLCKE";
	private static final String LETRAS_CIF = "JABCDEFGHI";
	private static final int[] PESOS_CUENTA = { 1, 2, 4, 8, 5, 10, 9, 7, 3, 6 };

	public ValidaNif() {
	}

	public void init(Object[] objetos) throws ExceptionMotor {
	}

	public void dispose() throws ExceptionMotor {
	}

	/**
	 * Comprueba un NIF ya formateado (9 caracteres, sin separadores).
	 * @param nif NIF a comprobar
	 * @return El tipo de NIF (ver la clase) o 0 si no es v&aacute;lido
	 */
	public int checkNif(String nif) {
		if (nif == null) {
			return NIF_ERRONEO;
		}
		String n = nif.trim().toUpperCase();
		if (n.length() != 9) {
			return NIF_ERRONEO;
		}
		char primero = n.charAt(0);
		char control = n.charAt(8);
		String cuerpo = n.substring(1, 8);
		if (!Validaciones.getValidaciones().esNumericaAEAT(cuerpo)) {
			return NIF_ERRONEO;
		}
		if (Character.isDigit(primero)) {
			return letraDni(n.substring(0, 8)) == control ? NIF_DNI : NIF_ERRONEO;
		}
		int pos = "XYZ".indexOf(primero);
		if (pos >= 0) {
			return letraDni(pos + cuerpo) == control ? NIF_NIE : NIF_ERRONEO;
		}
		if ("KLM".indexOf(primero) >= 0) {
			if (letraDni(cuerpo) != control) {
				return NIF_ERRONEO;
			}
			return primero == 'K' ? NIF_K : NIF_LM;
		}
		int tipo;
		if ("ABCDFGHUV".indexOf(primero) >= 0) {
			tipo = CIF_SOCIEDAD;
		} else if ("PQRS".indexOf(primero) >= 0) {
			tipo = CIF_ORGANISMO;
		} else if ("NW".indexOf(primero) >= 0) {
			tipo = CIF_EXTRANJERA;
		} else if ("EJ".indexOf(primero) >= 0) {
			tipo = CIF_ATRIBUCION_RENTAS;
		} else {
			return NIF_ERRONEO;
		}
		int digito = digitoControlCif(cuerpo);
		boolean digitoOk = control == (char) ('0' + digito);
		boolean letraOk = control == LETRAS_CIF.charAt(digito);
		// Control con letra: P, Q, R, S, N, W. Con dígito: A, B, E, H. El resto, cualquiera.
		if ("PQRSNW".indexOf(primero) >= 0) {
			return letraOk ? tipo : NIF_ERRONEO;
		}
		if ("ABEH".indexOf(primero) >= 0) {
			return digitoOk ? tipo : NIF_ERRONEO;
		}
		return (digitoOk || letraOk) ? tipo : NIF_ERRONEO;
	}

	/**
	 * Comprueba un NIF tal como lo escribe el usuario: quita espacios, guiones, puntos y barras y
	 * completa con ceros a la izquierda hasta 9 caracteres (por ejemplo "1234567-L").
	 * @param nif NIF a comprobar
	 * @return El tipo de NIF, o 0 si no es v&aacute;lido
	 */
	public int checkNifSinFormatear(String nif) {
		if (nif == null) {
			return NIF_ERRONEO;
		}
		String n = nif.replaceAll("[\\s\\-\\./]", "").toUpperCase();
		if (n.length() == 0 || n.length() > 9) {
			return NIF_ERRONEO;
		}
		if (Character.isDigit(n.charAt(0))) {
			while (n.length() < 9) {
				n = "0" + n;
			}
		}
		return checkNif(n);
	}

	/**
	 * Comprueba los d&iacute;gitos de control de una cuenta bancaria de 20 d&iacute;gitos
	 * (entidad, oficina, DC y n&uacute;mero de cuenta).
	 * @param cuenta Cuenta de 20 d&iacute;gitos
	 * @return 0 si es correcta; 1 si falla el primer d&iacute;gito de control (entidad y oficina),
	 *         2 si falla el segundo (n&uacute;mero de cuenta), 3 si fallan los dos y -1 si no son
	 *         20 d&iacute;gitos
	 */
	public int controlaCuenta(String cuenta) throws ExceptionMotor {
		try {
			if (cuenta == null || cuenta.length() != 20 || !Validaciones.getValidaciones().esNumericaAEAT(cuenta)) {
				return -1;
			}
			int ret = 0;
			if (digitoControlCuenta("00" + cuenta.substring(0, 8)) != cuenta.charAt(8) - '0') {
				ret += 1;
			}
			if (digitoControlCuenta(cuenta.substring(10)) != cuenta.charAt(9) - '0') {
				ret += 2;
			}
			return ret;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	private char letraDni(String numero) {
		return LETRAS_DNI.charAt(Integer.parseInt(numero) % 23);
	}

	private int digitoControlCif(String cuerpo) {
		int suma = 0;
		for (int i = 0; i < 7; i++) {
			int d = cuerpo.charAt(i) - '0';
			if (i % 2 == 0) {
				d = d * 2;
				suma += d / 10 + d % 10;
			} else {
				suma += d;
			}
		}
		return (10 - suma % 10) % 10;
	}

	private int digitoControlCuenta(String diez) {
		int suma = 0;
		for (int i = 0; i < 10; i++) {
			suma += (diez.charAt(i) - '0') * PESOS_CUENTA[i];
		}
		int dc = 11 - suma % 11;
		if (dc == 11) {
			return 0;
		}
		if (dc == 10) {
			return 1;
		}
		return dc;
	}
}
