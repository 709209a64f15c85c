/*
 * Validates one fixed-width field value and finds where the seal field starts in an exported
 * record. validaCampo asks the model's custom functionality before and after the default checks in
 * validaCampoRecursivo and esValido; either hook that returns a result replaces the default error
 * list. buscaPosicionDelSello walks the tables and fields in their order, adding up the lengths.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe;

import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.GestorTraducciones;
import es.selbezo.pftw.mtrc.motor.IFuncionalidadPersonalizadaModelo;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.StringUtility;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gestor de traducciones de ficheros BOE (registros de ancho fijo).
 * A&ntilde;ade al gestor de traducciones la validaci&oacute;n de los campos le&iacute;dos
 * y la posici&oacute;n del sello.
 */
public class GestorTraduccionesBOE extends GestorTraducciones implements IGestorTraduccionesBOE, IGestorTraduccionesBOECaller {

	private static final long serialVersionUID = 1L;

	/**
	 * Identificador de error cuando el campo no tiene ERRORVC
	 */
	public static final String ERROR_POR_DEFECTO = "EVC";

	/**
	 * When the pre-hook returns a result, the default validation is skipped. When the post-hook
	 * returns one, it overrides the errors already computed. Without a model, only the default
	 * checks run.
	 */
	public List<String> validaCampo(Map<String, String> propiedades, String valor) throws ExceptionMotor {
		try {
			IFuncionalidadPersonalizadaModelo fpm = (getModelo() == null) ? null : getModelo().getFuncionalidadPersonalizadaModelo();
			ITipoDatoRetornoMetodo ret = null;
			if (fpm != null) {
				ret = fpm.validaCampo(this, propiedades, valor);
				if (ret.isRetornaResultado())
					return dameListaErrores(ret);
			}
			List<String> errores = validaCampoRecursivo(propiedades, valor);
			if (fpm != null) {
				ret = fpm.validaCampoEx(this, propiedades, valor);
				if (ret.isRetornaResultado())
					return dameListaErrores(ret);
			}
			return errores;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * A null return list gives an empty list, which means no errors. Each element is converted
	 * with String.valueOf.
	 */
	private List<String> dameListaErrores(ITipoDatoRetornoMetodo ret) {
		List<String> errores = new ArrayList<String>();
		if (ret.getObjetoRetornoAsList() != null)
			for (Object o : ret.getObjetoRetornoAsList())
				errores.add(String.valueOf(o));
		return errores;
	}

	/**
	 * Validaci&oacute;n por defecto: LONGITUD y TIPODATO
	 * @return Los identificadores de error (ERRORVC del campo), vac&iacute;a si es correcto
	 */
	public List<String> validaCampoRecursivo(Map<String, String> propiedades, String valor) throws ExceptionMotor {
		List<String> errores = new ArrayList<String>();
		if (!esValido(propiedades, valor)) {
			String error = propiedades.get("ERRORVC");
			// An empty or blank ERRORVC falls back to "EVC", so an invalid value always yields
			// exactly one identifier.
			errores.add((error == null || error.trim().length() == 0) ? ERROR_POR_DEFECTO : error.trim());
		}
		return errores;
	}

	private boolean esValido(Map<String, String> propiedades, String valor) throws ExceptionMotor {
		if (valor == null)
			return false;
		String longitud = propiedades.get("LONGITUD");
		// LONGITUD is enforced only when it is numeric. For example, LONGITUD 5 rejects "1234".
		if (longitud != null && FuncionesUtiles.getFuncionesUtiles().esNumerico(longitud.trim())
			&& valor.length() != Integer.parseInt(longitud.trim()))
			return false;
		// TIPODATO is passed through traduceCadena before any comparison.
		String tipoDato = (propiedades.get("TIPODATO") == null) ? "" : traduceCadena(propiedades.get("TIPODATO").toString());
		if (tipoDato.equalsIgnoreCase("Num") || tipoDato.equalsIgnoreCase("CADNUM"))
			return sonDigitos(valor);
		// The first character must be 'N', '0' or a space, and the rest must be digits. "N0123"
		// passes and "-123" fails. An empty value fails.
		if (tipoDato.equalsIgnoreCase("NumSigno"))
			return valor.length() > 0 && "N0 ".indexOf(valor.charAt(0)) > -1 && sonDigitos(valor.substring(1));
		// An all-zero date is accepted as blank. Any other value must be an existing day in
		// ddMMyyyy format.
		if (tipoDato.equalsIgnoreCase("FechaInvertida") || tipoDato.equalsIgnoreCase("FECHA_SIN_FORMATO"))
			return valor.equals("00000000") || esFecha(valor);
		if (tipoDato.equalsIgnoreCase("1_a_true"))
			return valor.equals("0") || valor.equals("1");
		if (tipoDato.equalsIgnoreCase("X_a_true"))
			return valor.equalsIgnoreCase("X") || valor.equals(" ");
		// An empty decoded constant becomes a space. A one-character constant is filled out by
		// rellena to the value's length before the exact comparison.
		if (tipoDato.toUpperCase().startsWith("CTE:")) {
			String cte = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(tipoDato.substring("CTE:".length()));
			if (cte.length() == 0)
				cte = " ";
			if (cte.length() == 1)
				cte = FuncionesUtiles.getFuncionesUtiles().rellena("", cte.charAt(0), valor.length());
			return valor.equals(cte);
		}
		// With "VALORES:A=x:B=y", a value of " a " matches A because both sides are trimmed and
		// compared without regard to case. Entries without exactly one "=" are ignored.
		if (tipoDato.toUpperCase().startsWith("VALORES:")) {
			String[] p = StringUtility.getStringUtility().split(tipoDato.substring("VALORES:".length()), ":");
			for (int k = 0; k < p.length; k++) {
				String[] q = StringUtility.getStringUtility().split(p[k], "=");
				if (q.length == 2 && FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(q[0]).trim().equalsIgnoreCase(valor.trim()))
					return true;
			}
			return false;
		}
		// Any other TIPODATO passes after the length check.
		return true;
	}

	private boolean sonDigitos(String valor) {
		for (int i = 0; i < valor.length(); i++)
			if (!Character.isDigit(valor.charAt(i)))
				return false;
		return true;
	}

	private boolean esFecha(String valor) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			// Strict parsing rejects dates such as "31022020". A parse exception also counts as
			// invalid.
			sdf.setLenient(false);
			return valor.length() == 8 && sdf.parse(valor) != null;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Returns the 0-based offset of the first SELLO field counted across consecutive records, or
	 * -1 if there is none. A number format failure is wrapped in ExceptionMotor.
	 */
	public int buscaPosicionDelSello(boolean conCrLf) throws ExceptionMotor {
		try {
			int inicioRegistro = 0;
			for (ITipoDatosTabla tabla : getTablas()) {
				Map<String, String> propTabla = tabla.getPropiedadesTabla();
				int pos = inicioRegistro;
				// A CONSTANTE without ':' takes up its own length at the start of the record. For
				// example, "AB" moves the position to 2.
				if (propTabla.get("CONSTANTE") != null && propTabla.get("CONSTANTE").indexOf(':') == -1)
					pos += propTabla.get("CONSTANTE").length();
				for (ITipoDatosCampos campo : tabla.getCampos()) {
					Map<String, String> propCampo = campo.getPropiedadesCampos();
					if (propCampo.get("TIPODATO") != null && traduceCadena(propCampo.get("TIPODATO")).trim().equalsIgnoreCase("SELLO"))
						return pos;
					// Fields marked NOEXPORTAR, or without LONGITUD, take up no space. With "AB",
					// fields of length 5 and 3, and then SELLO, the result is 10.
					if (!propCampo.containsKey("NOEXPORTAR") && propCampo.get("LONGITUD") != null)
						pos += Integer.parseInt(propCampo.get("LONGITUD").trim());
				}
				// A table LONGITUD overrides the sum of its field lengths when positioning the
				// next record.
				if (propTabla.get("LONGITUD") != null)
					pos = inicioRegistro + Integer.parseInt(propTabla.get("LONGITUD").trim());
				// With conCrLf, two bytes for the line break are added. A record of length 100
				// makes the next one start at 102.
				inicioRegistro = pos + (conCrLf ? 2 : 0);
			}
			return -1;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
}
