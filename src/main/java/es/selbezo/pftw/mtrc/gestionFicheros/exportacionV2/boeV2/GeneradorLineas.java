/*
 * Builds the fixed-width text records of an export from the table definitions held by the
 * translation manager of the owning ExportacionBOE, reading field values from the session.
 * generaLinea walks each table definition and collects values into a name-to-entry map, whose keys
 * may carry a "[filter]" suffix. dameLinea then formats each field through dameCampo and
 * dameCampoEx according to its TIPODATO and checks its length with compruebaCampo. Tables that
 * repeat over session records are tracked in an IGestorTablas: tratarInicioTablas positions
 * cursors, tratarRecorridoTablas advances them, and a do-while repeats the table while any is
 * being traversed. init must run first, since the session, data tree and translation manager are
 * all reached through claseExportacionBOE.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.puente.TablaMotorEntrada;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampos;
import es.selbezo.pftw.mtrc.utilidades.FileWriterAEAT;
import es.selbezo.pftw.mtrc.utilidades.Formatear;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.IFileWriterAEAT;
import es.selbezo.pftw.mtrc.utilidades.StringUtility;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegRelacionada;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;
import es.selbezo.pftw.mtrp.utilidades.GestorTablas;
import es.selbezo.pftw.mtrp.utilidades.IGestorTablas;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serializable, but the table manager field is transient and is rebuilt lazily by getGestorTablas.
 */
public class GeneradorLineas implements IAop, Serializable, IGeneradorLineas {

	private static final long serialVersionUID = 1L;
	/**
	 * Owner that supplies the session, data tree and translation manager; set by init or
	 * setClaseExportacionBOE. Every delegating getter fails while it is null.
	 */
	private IExportacionBOE claseExportacionBOE = null;
	// Contantes
	private static final int CTE_NO_HAY_TABLAS = 0;
	/**
	 * Ordered levels of table data seen in one pass: 0 means no TABLA field yet, 1 means a TABLA
	 * field was met, 2 means such a table has an active row. tratarInicioTablas only raises the
	 * level, and generaLinea resets it to 0 on each pass.
	 */
	private static final int CTE_SI_HAY_TABLAS_PERO_SIN_DATOS = 1;
	private static final int CTE_SI_HAY_TABLAS_Y_HAY_DATOS = 2;
	// Caches
	private static final int CACHE_GENERADOR_MAX_CAPACITY = 1000;
	/**
	 * Parsed "Valores:" mappings keyed by the raw list text. It is created in init, so
	 * getFromCache and setInCache fail before then; setInCache bounds its size by
	 * CACHE_GENERADOR_MAX_CAPACITY.
	 */
	private Map<String, Map<String, String>> cacheGenerador = null;
	/**
	 * Defaults to true; only read back by the getters in this class.
	 */
	private boolean generarAuxiliar = true;
	/**
	 * Name of the table generaLinea is emitting, set at the start of each table.
	 */
	private String nombreTablaActual = "";
	/**
	 * An empty value means private logging is off. setFicheroLogPrivado sets it only after the
	 * writer opened, and dameLinea and generaLinea test its length before logging.
	 */
	private String ficheroLogPrivado = "";
	/**
	 * Writer for the private log; the log methods swallow any failure, including a null writer.
	 */
	private IFileWriterAEAT fw = null;
	// Cache para damehijas
	private Map<String, List<String>> cacheParaDameTablasHijasDe = null;

	/**
	 * Drops references so the instance can be released; the table manager is re-initialised first,
	 * and getGestorTablas would build a new one on next use. Afterwards getSesion and
	 * getArbolDatos fail because the owner is null.
	 */
	@Override
	public void dispose() throws ExceptionMotor {
		this.claseExportacionBOE = null;
		this.cacheGenerador = null;
		this.fw = null;
		this.cacheParaDameTablasHijasDe = null;
		if (this.gestorTablas != null)
			this.gestorTablas.init();
		this.gestorTablas = null;
	}

	/**
	 * parametros[0] must be an ExportacionBOE, the concrete class and not just the interface; a
	 * wrong type or an empty array becomes an ExceptionMotor. Each call creates a fresh value-list
	 * cache.
	 */
	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			this.claseExportacionBOE = (ExportacionBOE) parametros[0];
			this.cacheGenerador = new HashMap<String, Map<String, String>>();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Each reset sits in its own try, so a field that is still null does not stop the others. The
	 * child-table cache, for example, is null until its first use.
	 */
	@Override
	public void clearMem() {
		try {
			this.cacheGenerador.clear();
		} catch (Exception ex) {
		}
		try {
			this.gestorTablas.init();
		} catch (Exception ex) {
		}

		try {
			this.cacheParaDameTablasHijasDe.clear();
		} catch (Exception ex) {
		}
	}

	// gestorTablas
	private transient IGestorTablas gestorTablas = null;

	/**
	 * Builds the manager lazily from the data tree; the field is transient, so after
	 * deserialization it reappears here.
	 */
	public IGestorTablas getGestorTablas() throws ExceptionMotor {
		if (this.gestorTablas == null)
			this.gestorTablas = new GestorTablas(getArbolDatos());
		return this.gestorTablas;
	}

	@Override
	public void setGenerarAuxiliar(boolean bol) {
		this.generarAuxiliar = bol;
	}

	@Override
	public boolean getGenerarAuxiliar() {
		return isGenerarAuxiliar();
	}

	/**
	 * Installs the translation manager on the owner; any failure, including an unset owner, is
	 * rethrown as ExceptionMotor.
	 */
	@Override
	public boolean setGestorTraducciones(IGestorTraduccionesBOE g) throws ExceptionMotor {
		try {
			getClaseExportacionBOE().setGestorTraduccionesBOE(g);
			return true;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public String eliminaNotacionExponencial(String num, int numDecimales) {
		// Only strings containing an E or e are reworked; all others return untouched, even with
		// more decimals than asked.
		if (!num.toUpperCase().contains("E"))
			return num;
		String numero = num;
		// The es_ES symbols use a comma as decimal separator. Dots are therefore turned into
		// commas before parsing, and the result's commas back into dots after formatting.
		numero = numero.replace('.', ',');
		Locale esp = new Locale("es", "ES");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(esp);
		DecimalFormat df = null;
		// The pattern gets a point and one zero per decimal: numDecimales 2 gives "#0.00" and 0
		// gives "#0". The pattern has no grouping, so no thousands separators appear.
		String formatear = "#0";
		for (int i = 1; i <= numDecimales; i++) {
			if (i == 1)
				formatear = formatear + ".";
			formatear = formatear + "0";
		}
		df = new DecimalFormat(formatear, dfs);
		try {
			numero = df.format(df.parse(numero));
		} catch (Exception e) {
			numero = "";
		}
		numero = numero.replace(',', '.');
		return numero;
	}

	/**
	 * Produces digits only, with no decimal point. The integer part is left-padded with zeros to
	 * longitudTotal minus numDecimales, then the decimals are cut or right-padded to numDecimales.
	 * Example: "12.345" with 8 and 2 gives parteEntera "12", parteDecimal "34" and four leading
	 * zeros, so "00001234".
	 */
	@Override
	public String formateaNumero(String val, int longitudTotal, int numDecimales) throws ExceptionMotor {

		try {
			int i = 0;
			String valor = val;
			String resultado = "";
			String parteEntera = "";
			String parteDecimal = "";

			valor = eliminaNotacionExponencial(valor, numDecimales);
			int posPunto = valor.indexOf('.');
			// Only a point after the first character splits the value; ".5" is kept whole as the
			// integer part.
			if (posPunto > 0) {
				parteEntera = valor.substring(0, posPunto);
				parteDecimal = valor.substring(posPunto + 1);
				if (parteDecimal.length() > numDecimales)
					parteDecimal = parteDecimal.substring(0, numDecimales);
			} else {
				// sin decimales
				parteEntera = valor;
			}
			// No zeros are added when the integer part already fills its space, and the result is
			// then longer than longitudTotal.
			for (i = 0; i < longitudTotal - numDecimales - parteEntera.length(); i++) {
				resultado = "0" + resultado;
			}
			resultado = resultado + parteEntera;
			if (numDecimales > 0) {
				resultado = resultado + parteDecimal;
				// Example: "7" with 5 and 2 gives "00" + "7" + "00" = "00700".
				for (i = 0; i < numDecimales - parteDecimal.length(); i++) {
					resultado = resultado + "0";
				}
			}
			return resultado;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Valor " + val + " long " + longitudTotal + " decimales " + numDecimales);
		}
	}

	/**
	 * Formats one value the way the named field would be formatted. A one-entry map holds the
	 * value under nombreCampo, and the main tables are searched before the auxiliary ones, with
	 * names compared ignoring case. The first matching field goes to dameCampo(ITipoDatosCampos,
	 * Map).
	 */
	@Override
	public String dameCampo(String nombreTabla, String nombreCampo, String valor) throws ExceptionMotor {
		List<ITipoDatosCampos> camposTransBOE = null;
		List<ITipoDatosTabla> tablasEnGestor = null;
		Map<String, ITablaMotorEntrada> listaCamposBD = null;

		try {
			listaCamposBD = new HashMap<String, ITablaMotorEntrada>();
			ITablaMotorEntrada te = new TablaMotorEntrada(nombreCampo, valor);
			listaCamposBD.put(te.getNombreEntrada(), te);

			te = null;

			// Two passes: pass 0 reads getTablas and pass 1 reads getTablasAuxiliares, so a table
			// name present in both resolves from the main list.
			for (int iteradorColeccionesDeTablas = 0; iteradorColeccionesDeTablas < 2; iteradorColeccionesDeTablas++) {
				switch (iteradorColeccionesDeTablas) {
				case 0:
					tablasEnGestor = ((IGestorTraduccionesBOE) getClaseExportacionBOE().getGestorTraduccionesBOE())
							.getTablas(); // TABLAS
					break;
				case 1:
					tablasEnGestor = ((IGestorTraduccionesBOE) getClaseExportacionBOE().getGestorTraduccionesBOE())
							.getTablasAuxiliares(); // TABLAS AUXILIARES
					break;
				default:
					throw new ExceptionMotor("Imposible encontrar campo " + nombreCampo + " de tabla " + nombreTabla);
				}

				for (int i = 0; i < tablasEnGestor.size(); i++) {
					if (tablasEnGestor.get(i).getNombreTabla().equalsIgnoreCase(nombreTabla)) {
						camposTransBOE = tablasEnGestor.get(i).getCampos();
						for (int j = 0; j < camposTransBOE.size(); j++) {
							if (nombreCampo.equalsIgnoreCase(camposTransBOE.get(j).getNombreCampo())) {
								return dameCampo(camposTransBOE.get(j), listaCamposBD);
							}
						}
					}
				}
			}
			// Reached when neither list holds the table/field pair.
			throw new ExceptionMotor("Imposible encontrar campo " + nombreCampo + " de tabla " + nombreTabla);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Campo " + nombreCampo + " de tabla " + nombreTabla);
		} finally {
			camposTransBOE = null;
			tablasEnGestor = null;
			listaCamposBD = null;

		}
	}

	/**
	 * Same value lookup as the first part of dameCampo. SUSTITUCION must be present, otherwise the
	 * call ends as ExceptionMotor, and it is removed from the caller's map, so a second call on
	 * the same map fails. An empty substitution for a non-CTE type is looked up under the plain
	 * and original names, with and without "[FILTRO]"; any lookup failure yields "".
	 */
	public String sacaValorDeListaCamposBD(ITipoDatosCampos campoTransBOE, String tipoDato, Map<String, String> propiedades, Map<String, ITablaMotorEntrada> listaCamposBD)
			throws ExceptionMotor {
		try {
			String nombreCampoOriginal = campoTransBOE.getNombreCampo();
			String nombreCampo = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(nombreCampoOriginal);
			String valorBD = propiedades.get("SUSTITUCION").toString();
			propiedades.remove("SUSTITUCION");
			if (valorBD.length() == 0 && !tipoDato.startsWith("CTE:")) {
				try {
					String filtro = propiedades.get("FILTRO");
					valorBD = FuncionesUtiles.getFuncionesUtiles().sacaDeListaEx(listaCamposBD, nombreCampo, nombreCampoOriginal, nombreCampo + "[" + filtro + "]", nombreCampoOriginal + "[" + filtro + "]").getValor()
							.toString();
				} catch (Exception ex) {
					valorBD = "";
				}
			}
			return valorBD;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

	/**
	 * Resolves the field's properties through traducirTipoCampo, picks the raw value and the
	 * length, then hands the formatting to dameCampoEx. A NOEXPORTAR field yields "" with no
	 * further checks.
	 */
	@Override
	public String dameCampo(ITipoDatosCampos campoTransBOE, Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {

		String nombreCampoOriginal = campoTransBOE.getNombreCampo();
		String s = "";
		Map<String, String> propiedades = null;
		try {
			String valorBD = "";
			String tipoDato = "";
			String valorAux = "";
			String valor = "";
			String filtro = "";
			String nombreCampo = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(nombreCampoOriginal);
			propiedades = FuncionesUtiles.getFuncionesUtiles().traducirTipoCampo(campoTransBOE.getPropiedadesCampos(), (IGestorTraduccionesBOE) getClaseExportacionBOE().getGestorTraduccionesBOE(),
					listaCamposBD);

			if (propiedades.containsKey("NOEXPORTAR"))
				return s;

			// A field with no name takes its lookup name from VALOR.
			if (nombreCampo.length() == 0)
				if (propiedades.containsKey("VALOR"))
					nombreCampo = propiedades.get("VALOR");

			// TIPODATO and SUSTITUCION are required: toString on a missing one throws, and the
			// exception is wrapped with the field name.
			tipoDato = propiedades.get("TIPODATO").toString();
			valorBD = propiedades.get("SUSTITUCION").toString();
			propiedades.remove("SUSTITUCION");
			int numDecimales = 0;
			// A DECIMALES value that is not an integer leaves 0 decimals without any error.
			if (propiedades.get("DECIMALES") != null) {
				try {
					numDecimales = Integer.valueOf(propiedades.get("DECIMALES").toString());
				} catch (Exception ex) {
				}
			}
			// A non-empty SUSTITUCION wins over the data map. CTE types never read the map,
			// because their value comes from the type text.
			if (valorBD.length() == 0) {
				if (!tipoDato.startsWith("CTE:")) {
					try {
						filtro = propiedades.get("FILTRO");
						valorBD = FuncionesUtiles.getFuncionesUtiles().sacaDeListaEx(listaCamposBD, nombreCampo, nombreCampoOriginal, nombreCampo + "[" + filtro + "]", nombreCampoOriginal + "[" + filtro + "]").getValor()
								.toString();
					} catch (Exception ex) {
						valorBD = "";
					}
				}
			}
			int longitud;
			// LONGITUD is mandatory except for CTE types. Their length is the character count
			// after "CTE:", taken before decoding, so "CTE:ABC" gives 3.
			if (propiedades.containsKey("LONGITUD")) {
				longitud = Integer.valueOf(propiedades.get("LONGITUD").toString());
			} else {
				if (!tipoDato.startsWith("CTE:"))
					throw new ExceptionMotor("Campo '" + nombreCampo + "' no tiene atributo obligatorio " + "LONGITUD");
				longitud = Integer.valueOf(tipoDato.substring("CTE:".length()).length());
			}

			s = dameCampoEx(tipoDato, valorBD, longitud, numDecimales, valorAux, nombreCampoOriginal, listaCamposBD, valor, campoTransBOE, propiedades);
			return s;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Campo " + nombreCampoOriginal);
		} finally {
			propiedades = null;
		}
	}

	/**
	 * Dispatches on tipoDato. The tests run in order and the first match returns, so an exact
	 * CADNUM is caught before the later startsWith("CADNUM") branch. DE_ and DEB_ with a non-empty
	 * value, and any unrecognised type, fall through to the final padding of valorBD with spaces.
	 */
	@Override
	public String dameCampoEx(String tipoDato, String valorBD, int longitud, int numDecimales, String valorAux, String nomCampo, Map<String, ITablaMotorEntrada> listaCamposBD, String valor,
			ITipoDatosCampos campoTransBOE, Map<String, String> propiedades) throws ExceptionMotor {

		try {

			String nombreCampo = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(nomCampo);

			// Num: an empty value goes to rellena with zeros and any minus sign is rejected. The
			// value is then rounded to numDecimales and laid out by formateaNumero without a
			// decimal point.
			if (tipoDato.equalsIgnoreCase("Num")) {
				if (valorBD.length() == 0)
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, '0', longitud);
				if (valorBD.contains("-"))
					throw new ExceptionMotor("Partida " + nombreCampo + " no admite negativos y se intenta grabar " + valorBD);
				valorBD = Formatear.getFormatear().redondea(new BigDecimal(valorBD.trim()), numDecimales).toString();
				return formateaNumero(valorBD, longitud, numDecimales);
			} else if (tipoDato.equalsIgnoreCase("NumSigno")) {
				String lineaSalida = "";
				if (valorBD.length() == 0)
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, '0', longitud);
				valorBD = Formatear.getFormatear().redondea(new BigDecimal(valorBD.trim()), numDecimales).toString();
				valorAux = valorBD;
				if (valorAux.charAt(0) == '-') {
					valorAux = valorAux.substring(1);
					lineaSalida = "N";
				} else {
					if (longitudNumeroSinPuntosetc(valorAux) < longitud) {
						if (((IGestorTraducciones) getClaseExportacionBOE().getGestorTraduccionesBOE()).isEsNumeroPositivoCon0())
							lineaSalida = "0";
						else
							lineaSalida = " ";
					}
				}
				return lineaSalida + formateaNumero(valorAux, longitud - 1, numDecimales);
			} else if (tipoDato.equalsIgnoreCase("CADNUM")) {
				if (valorBD.length() != longitud)
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, '0', longitud, true);
				return valorBD;
			} else if (tipoDato.equalsIgnoreCase("CADNUM2")) {
				if (valorBD.length() != longitud) {
					if (valorBD.trim().length() == 0) {
						valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, ' ', longitud, true);
						return valorBD;
					}
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, '0', longitud, true);
				}
				return valorBD;
			} else if (tipoDato.equalsIgnoreCase("Nif")) {
				if (valorBD.length() != longitud)
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, ' ', longitud);
				return valorBD;
			} else if (tipoDato.equalsIgnoreCase("FECHA_SIN_FORMATO")) {
				// Reads the raw entry from the data map, not valorBD, so SUSTITUCION has no effect
				// here.
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString();
				return formateaFecha(valor);
			} else if (tipoDato.equalsIgnoreCase("FechaInvertida")) {
				// The result is always 8 characters: separators are dropped, a value of another
				// length goes to rellena with '0', and slicing at 6-8, 4-6 and 0-4 reorders
				// YYYYMMDD into DDMMYYYY.
				longitud = 8;
				valorBD = valorBD.replaceAll("-", "").replaceAll("/", "");
				if (valorBD.length() != longitud)
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, '0', longitud);
				return valorBD.substring(6, 8) + valorBD.substring(4, 6) + valorBD.substring(0, 4);
			} else if (tipoDato.startsWith("Valores:")) {
				// The list after "Valores:" is parsed once and cached under its text, mapping each
				// pair's decoded right side, upper-cased, to its decoded left side.
				// "Valores:1=SI:2=NO" therefore turns "si" into "1". Pairs that do not split into
				// exactly two parts are skipped, and an unknown value throws.
				String listaValores = tipoDato.substring(8);
				String valorFinal = "";
				Map<String, String> correspondencias = getFromCache(listaValores);
				if (correspondencias == null) {
					correspondencias = new HashMap<String, String>();
					String[] pares = StringUtility.getStringUtility().split(listaValores, ":");
					for (int k = 0; k < pares.length; k++) {
						String[] par = StringUtility.getStringUtility().split(pares[k], "=");
						if (par.length == 2) {
							correspondencias.put(FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(par[1]).toUpperCase(), FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(par[0]));
						}
					}
					setInCache(listaValores, correspondencias);
				}
				try {
					valorFinal = correspondencias.get(valorBD.toUpperCase()).toString();
				} catch (Exception ex) {
					valorFinal = "";
				}
				correspondencias = null;
				if (valorFinal.length() == 0)
					throw new ExceptionMotor("Imposible encontrar valores para partida " + nombreCampo + " en tipo " + tipoDato);
				return valorFinal;
			} else if (tipoDato.startsWith("CTE:")) {
				// CTE: uses the decoded constant, and an empty one becomes a single space. Several
				// characters are returned as they are, with no length adjustment; a single
				// character goes to rellena with longitud.
				valorBD = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(tipoDato.substring("CTE:".length()));
				if (valorBD.length() == 0)
					valorBD = " ";
				if (valorBD.length() > 1) {
					valorAux = valorBD;
					return valorAux;
				}
				valorAux = FuncionesUtiles.getFuncionesUtiles().rellena("", valorBD.charAt(0), longitud);
				return valorAux;
			} else if (tipoDato.trim().equalsIgnoreCase("1_a_true")) {
				// Boolean types read the entry itself: "true" in any case gives "1", as X_a_true
				// below gives "X". Anything else gives "0" or " ".
				if (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("true"))
					return "1";
				else
					return "0";
			} else if (tipoDato.trim().equalsIgnoreCase("SELLO")) {
				// SELLO ignores the data and returns rellena of an empty string with spaces to
				// longitud.
				return FuncionesUtiles.getFuncionesUtiles().rellena("", ' ', longitud);
			} else if (tipoDato.equalsIgnoreCase("X_a_true")) {
				if (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("true"))
					return "X";
				else
					return " ";
			} else if (tipoDato.trim().toUpperCase().startsWith("SIVALOR")) {
				// substring(8) skips "SIVALOR" plus one separator, so "SIVALOR_S_N" gives
				// ["S","N"]. The first element is returned for a non-empty value. The second is
				// returned for an empty value or a zero written with up to four decimals, "0" to
				// "0.0000".
				String[] valores = tipoDato.substring(8).split("_");
				if (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().length() == 0)
					return valores[1];
				if ((FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("0"))
						| (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("0.0"))
						| (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("0.00"))
						| (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("0.000"))
						| (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("0.0000")))
					return valores[1];

				return valores[0];
			} else if (tipoDato.trim().startsWith("CADNUM")) {
				// Reached only by CADNUM-prefixed types other than the exact CADNUM and CADNUM2
				// handled above; it reads the entry directly rather than valorBD.
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString();
				valor = FuncionesUtiles.getFuncionesUtiles().rellena(valor, '0', longitud);
				return valor;
			} else if (tipoDato.trim().toUpperCase().startsWith("ORDINALCASILLAS")) {
				// The names after the prefix and one separator are upper-cased and split on
				// commas, and missing ones are added to the caller's map as "false". The 1-based
				// position of the first "true" is returned, else "0"; for example
				// ORDINALCASILLAS_A,B,C with only B true gives "2".
				String[] partidas = tipoDato.substring("ORDINALCASILLAS".length() + 1).toUpperCase().split(",");
				for (int i = 0; i < partidas.length; i++) {
					if (listaCamposBD.get(partidas[i]) == null) {
						ITablaMotorEntrada te = new TablaMotorEntrada(partidas[i], "false");
						listaCamposBD.put(te.getNombreEntrada(), te);
						te = null;
					}
					if (listaCamposBD.get(partidas[i]).getValor().toString().compareToIgnoreCase("true") == 0)
						return String.valueOf(i + 1);
				}
				return "0";
			} else if (tipoDato.trim().toUpperCase().startsWith("LAQTENGAVALOR")) {
				String ret = "";
				// Returns the formatted value of the first listed entry whose value is not the
				// configured default, else the formatted first entry. Missing entries are added to
				// the map with their configured initial value. Each entry is formatted by
				// recursing into dameCampo with TIPODATO set to TIPODATOREAL, which must exist.
				String[] partidas = tipoDato.substring("LAQTENGAVALOR".length() + 1).toUpperCase().split(",");
				for (int i = 0; i < partidas.length; i++) {
					if (listaCamposBD.get(partidas[i]) == null) {
						ITablaMotorEntrada te = new TablaMotorEntrada(partidas[i], this.claseExportacionBOE.getSesion().getModelo().getGestorConfiguracion().getEntrada(partidas[i]).getValorInicial());
						listaCamposBD.put(te.getNombreEntrada(), te);
						te = null;

					}
					String valorEnBBDD = listaCamposBD.get(partidas[i]).getValor().toString();
					valor = valorEnBBDD;
					String tipoReal = campoTransBOE.getPropiedadesCampos().get("TIPODATOREAL");
					if (tipoReal == null)
						throw new Exception("Debe tener en el trans la entrada TIPODATOREAL para tipo de dato LAQTENGAVALOR");
					ITipoDatosCampos tclon = new TipoDatosCampos(partidas[i]);
					tclon.setPropiedadesCampos(campoTransBOE.getPropiedadesCampos());
					tclon.getPropiedadesCampos().put("TIPODATO", tipoReal);
					// The recursive call is named after the entry, so its value is looked up under
					// that entry's name.
					valor = dameCampo(tclon, listaCamposBD);
					if (i == 0)
						ret = valor;

					if (!this.claseExportacionBOE.getSesion().getModelo().getGestorConfiguracion().getEntrada(partidas[i]).esValorPorDefecto(valorEnBBDD))
						return valor;
				}
				return ret;
			} else if (tipoDato.trim().toUpperCase().startsWith("DE_")) {
				// DE_ and DEB_ only special-case a blank entry, returning "0" or " "; otherwise
				// they fall through to the space padding.
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString();
				if (valor.trim().length() == 0)
					return "0";
			}
			// DEB
			else if (tipoDato.trim().toUpperCase().startsWith("DEB_")) {
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString();
				if (valor.trim().length() == 0)
					return " ";
			}
			// Default layout: valorBD goes to rellena with spaces and longitud.
			valorAux = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, ' ', longitud);

			return valorAux;

		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Accepts a 10-character dd/mm/yyyy value, whose separators are dropped by position so any
	 * separator works. An 8-character value returns unchanged and an empty one becomes "00000000";
	 * any other length throws.
	 */
	@Override
	public String formateaFecha(String valor) throws ExceptionMotor {
		// dd/mm/yyyy -> ddmmyyyy
		if (valor.length() == 10)
			return valor.substring(0, 2) + valor.substring(3, 5) + valor.substring(6);
		else if (valor.length() == 8)
			return valor;
		else if (valor.length() == 0 || valor.equalsIgnoreCase("00000000"))
			return "00000000";
		else
			throw new ExceptionMotor("Formato incorrecto en FECHA_SIN_FORMATO");
	}

	/**
	 * Counts the characters that parse as a single-digit integer, so signs and points are ignored:
	 * "-12.50" gives 4. NumSigno compares this count with the field length.
	 */
	@Override
	public int longitudNumeroSinPuntosetc(String valor) {
		int ret = 0;
		for (int i = 0; i < valor.length(); i++) {
			try {
				Integer.valueOf(valor.substring(i, i + 1));
				ret++;
			} catch (Exception ex) {
			}
		}
		return ret;
	}

	/**
	 * Checks a formatted value against LONGITUD, and skips the check when LONGITUD is missing or
	 * not numeric. A value that is too long is reported through muestraError and truncated. A
	 * value that is too short is reported and null is returned, which makes dameLinea drop the
	 * whole line.
	 */
	@Override
	public String compruebaCampo(ITipoDatosCampos campoTransBOE, Map<String, ITablaMotorEntrada> listaCamposBD, String valor) throws ExceptionMotor {
		try {
			Map<String, String> propiedades = null;
			propiedades = FuncionesUtiles.getFuncionesUtiles().traducirTipoCampo(campoTransBOE.getPropiedadesCampos(), (IGestorTraduccionesBOE) getClaseExportacionBOE().getGestorTraduccionesBOE(),
					listaCamposBD);
			if ((propiedades.get("LONGITUD") == null) || (!FuncionesUtiles.getFuncionesUtiles().esNumerico(propiedades.get("LONGITUD").toString())))
				return valor;
			int len = Integer.valueOf(propiedades.get("LONGITUD").toString());
			if (valor.length() > len) {
				FuncionesUtiles.getFuncionesUtiles().muestraError(
						new ExceptionMotor("Campo " + propiedades.get("LITERAL") + " " + campoTransBOE.getNombreCampo() + " tiene un tamaño mayor al esperado se trunca..."));
				return valor.substring(0, len);
			} else if (valor.length() < len) {
				FuncionesUtiles.getFuncionesUtiles().muestraError(
						new ExceptionMotor("Campo " + propiedades.get("LITERAL") + " " + campoTransBOE.getNombreCampo() + " tiene un tamaño menor al esperado..."));
				return null;
			}
			return valor;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Writes a header block for each table in the private log. Any failure, including a missing
	 * writer, is ignored, so logging never stops the export.
	 */
	@Override
	public void escribeLogPrivadoCabecera(String observaciones) {
		try {
			getFw().writeln();
			FuncionesUtiles.getFuncionesUtiles().muestraAviso("¡¡¡¡¡¡USANDO LOG PARA LA EXPORTACION, RALENTIZA TODO SOLO USAR EN DEBUG!!!!!!");
			getFw().writeln("--------------------------------------------------------------------------------------");
			getFw().writeln(observaciones);
			getFw().writeln("--------------------------------------------------------------------------------------");
			getFw().writeln();
		} catch (Exception e) {
		}
	}

	@Override
	public void escribeLogPrivado(int posicion, String nombreCampo, String valor, String observaciones) {
		try {
			// One log line per field: its position in the record, its name, then its value in
			// brackets.
			getFw().writeln(posicion + " " + nombreCampo + " => [" + valor + "]" + " " + observaciones);
		} catch (Exception e) {
		}
	}

	/**
	 * Hook called on every formatted field before the length check; here it returns the field
	 * unchanged, and a subclass may change it.
	 */
	@Override
	public String eventoCampoLeidoYFormateado(String campo, ITipoDatosCampos campoTransBOE, Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {
		return campo;
	}

	/**
	 * Joins the formatted fields of one record in list order. It returns null as soon as a field
	 * is null from the hook or too short for compruebaCampo, so a partial record is never
	 * returned.
	 */
	@Override
	public String dameLinea(Map<String, String> parametrosTabla, List<ITipoDatosCampos> camposTransBOE, Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {

		String campo = "";
		String lineaSalida = "";
		try {

			// The offset only shifts logged positions past the line prefix; it is the length of
			// the CONSTANTE or VARIABLE parameter text plus one.
			int desplazamiento = 0;
			try {
				if (parametrosTabla.containsKey("VARIABLE")) {
					desplazamiento = parametrosTabla.get("VARIABLE").toString().length() + 1;
				} else if (parametrosTabla.containsKey("CONSTANTE")) {
					desplazamiento = parametrosTabla.get("CONSTANTE").toString().length() + 1;
				}
			} catch (Exception ex) {
			}
			for (int i = 0; i < camposTransBOE.size(); i++) {
				campo = dameCampo(camposTransBOE.get(i), listaCamposBD);
				campo = eventoCampoLeidoYFormateado(campo, camposTransBOE.get(i), listaCamposBD);
				// With logging on, every field must carry LITERAL; a missing one throws here and
				// is wrapped with the current line.
				if (getFicheroLogPrivado().length() > 0)
					escribeLogPrivado(lineaSalida.length() + desplazamiento, camposTransBOE.get(i).getPropiedadesCampos().get("LITERAL").toString(), campo, "");

				if (campo == null)
					return null;

				// NOEXPORTAR fields are formatted as "" and skip the length check, which would
				// otherwise reject them as too short.
				boolean comprobarlo = true;
				if (camposTransBOE.get(i).getPropiedadesCampos() != null)
					comprobarlo = !camposTransBOE.get(i).getPropiedadesCampos().containsKey("NOEXPORTAR");

				if (comprobarlo) {
					campo = compruebaCampo(camposTransBOE.get(i), listaCamposBD, campo);
					if (campo == null)
						return null;
				}
				lineaSalida = lineaSalida + campo;
			}
			return lineaSalida;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Campo " + campo + " lineaSalida " + lineaSalida);
		}
	}

	@Override
	public String dameNombrePartidaSinParentesis(String partida) {
		// Cuts at the first '(': "A(1)" gives "A", and a name without one returns as it is.
		int i = partida.indexOf('(');
		if (i > -1)
			partida = partida.substring(0, i);
		return partida;
	}

	/**
	 * Reads the session value of each name in a comma-separated list. The first name is kept, and
	 * each later name replaces it only when its value is not its configured default, so the last
	 * non-default name wins. Example: "A,B,C" with B and C non-default returns C.
	 */
	@Override
	public ITipoDatosCampoValor damePartida(String cadenas) throws ExceptionMotor {
		try {
			ITipoDatosCampoValor ret = new TipoDatosCampoValor("", "");
			String[] partidas = cadenas.split(",");
			for (String partida : partidas) {
				String nom = dameNombrePartidaSinParentesis(partida);
				String val = getSesion().getOperaciones().obtenerPartidaString(nom);
				if (ret.getNombreCampo().trim().length() == 0) {
					ret.setNombreCampo(nom);
					ret.setValor(val);
				} else {
					if (!getSesion().getModelo().getGestorConfiguracion().getEntrada(nom).esValorPorDefecto(val)) {
						ret.setNombreCampo(nom);
						ret.setValor(val);
					}
				}
			}
			return ret;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

	/**
	 * True when any field that has a configuration entry holds a non-default value in the data
	 * map, looked up with the same four name/filter keys as dameCampo. Fields without an entry are
	 * skipped, and a missing value throws, wrapped with the field name.
	 */
	@Override
	public boolean tieneDatos(List<ITipoDatosCampos> camposTransBOE, Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {
		String partida = "";
		try {
			for (ITipoDatosCampos campo : camposTransBOE) {
				partida = campo.getNombreCampo();
				IRegEntrada entrada = this.getSesion().getModelo().getGestorConfiguracion().getEntrada(dameNombrePartidaSinParentesis(partida));
				if (entrada == null)
					continue;
				String nombre = dameNombrePartidaSinParentesis(partida);
				String filtro = campo.getPropiedadesCampos().get("FILTRO");
				if (!entrada.esValorPorDefecto(FuncionesUtiles.getFuncionesUtiles().sacaDeListaEx(listaCamposBD, nombre, partida, nombre + "[" + filtro + "]", partida + "[" + filtro + "]").getValor().toString()))
					return true;
			}
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Partida " + partida);
		}
		return false;
	}

	/**
	 * Builds the key form used with filters: "X" with "F" gives "X[F]", and a null or empty filter
	 * leaves the name unchanged.
	 */
	protected String concatenaFiltroAEntrada(String entrada, String filtro) {
		if (filtro != null && filtro.length() > 0)
			entrada = entrada + "[" + filtro + "]";
		return entrada;
	}

	/**
	 * Decides whether the current field should read data from its table on this pass, moving
	 * session cursors as needed. A TABLA field starts its table with moveFirst the first time it
	 * is seen and marks it finished when no row matches. A MUEVETABLA field starts from the
	 * current active row if puedoHacerMoveNext allows. Returns false when the table is finished or
	 * has no active row.
	 */
	@Override
	public boolean tratarInicioTablas(Map<String, String> propCampos, int hayDatosEnTablas, String filtro) throws ExceptionMotor {
		try {
			boolean tratar = true;
			if (propCampos.get("TABLA") != null) // A partir de aqui, hay que mirar tablas!
			{
				// The parameter is a local copy; it is raised to 1 or 2 and written to the field
				// at the end of this branch.
				if (hayDatosEnTablas == CTE_NO_HAY_TABLAS)
					hayDatosEnTablas = CTE_SI_HAY_TABLAS_PERO_SIN_DATOS;
				nombreTabla = propCampos.get("TABLA").toString();
				// An active key of -1 marks the table finished even when the manager had not
				// marked it.
				if (getGestorTablas().esTablaAcabada(nombreTabla, filtro) || (getSesion() != null && (obtenerClaveActiva(nombreTabla) == -1))) {
					getGestorTablas().acaboTabla(nombreTabla, filtro);
					tratar = false;
				}

				if (!getGestorTablas().isComenzoTabla(nombreTabla, filtro)) {
					getGestorTablas().comenzoTabla(nombreTabla, filtro);
					// Without a session l stays -1, so the table is marked finished and nothing is
					// read.
					long l = -1;
					if (getSesion() != null) {
						l = moveFirst(nombreTabla, filtro);
					}
					if (l > 0) {
						getGestorTablas().recorriendoTabla(nombreTabla, filtro, new TipoDatosCampoValor(String.valueOf(l), getSesion().getOperaciones().getLocalizacion(nombreTabla)));
					} else {
						getGestorTablas().acaboTabla(nombreTabla, filtro);
						tratar = false;
					}
				} else if (getGestorTablas().isRecorriendoTabla(nombreTabla, filtro)) {
					// On later passes the session is moved back to the row stored for this table
					// before its data is read.
					move(nombreTabla, getGestorTablas().getPosicionRecorriendoTabla(nombreTabla, filtro));
				}

				// Level 2 needs an active key above 0, and the level never goes down within a
				// pass.
				if (hayDatosEnTablas != CTE_SI_HAY_TABLAS_Y_HAY_DATOS)
					if (this.obtenerClaveActiva(nombreTabla) > 0)
						hayDatosEnTablas = CTE_SI_HAY_TABLAS_Y_HAY_DATOS;
				this.hayDatosEnTablas = hayDatosEnTablas;
				// Hook for subclasses; it is empty here.
				estudiarCasosEspeciales(nombreTabla, propCampos, getGestorTablas());
			} else if (propCampos.get("MUEVETABLA") != null) // A partir de aqui, hay que mirar tablas!
			{
				nombreTabla = propCampos.get("MUEVETABLA").toString();
				// A table is only started here when it is neither started nor traversed. It is
				// marked finished instead when there is a session whose active key is 0, or when
				// puedoHacerMoveNext refuses.
				if (!getGestorTablas().isRecorriendoTabla(nombreTabla, filtro) && !getGestorTablas().isComenzoTabla(nombreTabla, filtro)) {
					getGestorTablas().comenzoTabla(nombreTabla, filtro);
					if ((!(getSesion() != null && obtenerClaveActiva(nombreTabla) == 0)) && (puedoHacerMoveNext(nombreTabla, filtro, gestorTablas))) {
						getGestorTablas().recorriendoTabla(nombreTabla, filtro,
								new TipoDatosCampoValor(String.valueOf(obtenerClaveActiva(nombreTabla)), getSesion().getOperaciones().getLocalizacion(nombreTabla)));
					} else {
						getGestorTablas().acaboTabla(nombreTabla, filtro);
					}
				}
				// A key below 1 means there is no current row.
				if (getGestorTablas().esTablaAcabada(nombreTabla, filtro) || (getSesion() != null && (obtenerClaveActiva(nombreTabla) < 1))) {
					tratar = false;
				}
			}
			return tratar;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Advances a MUEVETABLA table after its field was read: if allowed and not at the end, it
	 * moves to the next matching row and stores it. If no move happened, the new position is below
	 * 1, or the location equals the stored one, the table is marked finished.
	 */
	@Override
	public void tratarRecorridoTablas(Map<String, String> propCampos, String filtro) throws ExceptionMotor {
		try {
			if (propCampos.get("MUEVETABLA") != null) // A partir de aqui, hay que mirar tablas!
			{
				nombreTabla = propCampos.get("MUEVETABLA").toString();
				if (puedoHacerMoveNext(nombreTabla, filtro, getGestorTablas())) {
					long l = 0;
					if (!isEndOfRecordSet(nombreTabla, filtro)) {
						l = moveNext(nombreTabla, filtro);
					}
					if (l >= 1 && getSesion().getOperaciones().getLocalizacion(nombreTabla) != getGestorTablas().getLocalizacionRecorriendoTabla(nombreTabla, filtro)) {
						getGestorTablas().recorriendoTabla(nombreTabla, filtro, new TipoDatosCampoValor(String.valueOf(l), getSesion().getOperaciones().getLocalizacion(nombreTabla)));
					} else {
						getGestorTablas().acaboTabla(nombreTabla, filtro);
					}
				}
			} // fin con tablas
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Written by tratarInicioTablas and reset to CTE_NO_HAY_TABLAS at the start of each pass in
	 * generaLinea.
	 */
	protected int hayDatosEnTablas = CTE_NO_HAY_TABLAS;
	/**
	 * Last table name set by tratarInicioTablas or tratarRecorridoTablas.
	 */
	protected String nombreTabla = null;

	/**
	 * Genera la linea con los datos de la BD y aplicando los formatos del tipo de campo
	 *
	 * @param sNombreTabla
	 * @param listaCamposBD
	 *            Coleccion con los campos y valeres de la BD a insertar en la linea
	 * @return
	 */
	@Override
	public List<String> generaLinea(String sNombreTabla, Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {
		// Each record produced is followed by an empty string in the returned list. sNombreTabla
		// only appears in the error message, and the output covers every main table from
		// getTablas, not the auxiliary ones.
		List<String> aFinal = new ArrayList<String>();
		String lineaSalida = "";
		List<ITipoDatosCampos> camposTransBOE = new ArrayList<ITipoDatosCampos>();
		ITablaMotorEntrada te = null;
		try {

			List<ITipoDatosTabla> tablasEnGestor = ((IGestorTraduccionesBOE) getClaseExportacionBOE().getGestorTraduccionesBOE()).getTablas(); // TABLAS
			for (int i = 0; i < tablasEnGestor.size(); i++) {
				setNombreTablaActual(tablasEnGestor.get(i).getNombreTabla());
				Map<String, String> parametrosTabla = ((IGestorTraduccionesBOE) getClaseExportacionBOE().getGestorTraduccionesBOE()).getTabla(getNombreTablaActual());
				// Each table starts from a fresh clone of its fields and a fresh data map, so the
				// incoming listaCamposBD is neither read nor filled.
				camposTransBOE = FuncionesUtiles.getFuncionesUtiles().cloneList(tablasEnGestor.get(i).getCampos());
				listaCamposBD = null;
				listaCamposBD = new HashMap<String, ITablaMotorEntrada>();
				boolean primeraPasada = true;
				// One pass per record; the loop repeats while the table manager reports any table
				// being traversed.
				do {
					lineaSalida = "";
					// The line prefix is a CONSTANTE without ':', upper-cased and passed through
					// html2Text, or else the session value named by VARIABLE.
					if (parametrosTabla.containsKey("CONSTANTE")) {
						if ((parametrosTabla.get("CONSTANTE").toString()).indexOf(":") == -1)
							lineaSalida = FuncionesUtiles.getFuncionesUtiles().html2Text(parametrosTabla.get("CONSTANTE").toString().toUpperCase());
					} else if (parametrosTabla.containsKey("VARIABLE")) {
						lineaSalida = FuncionesUtiles.getFuncionesUtiles().html2Text(getSesion().getOperaciones().obtenerPartidaString(parametrosTabla.get("VARIABLE")).trim().toUpperCase());
					}

					hayDatosEnTablas = CTE_NO_HAY_TABLAS;

					// Recorremos los campos
					String filtro = null;
					for (int j = 0; j < camposTransBOE.size(); j++) {
						Map<String, String> propCampos;
						// Preparar si hay tipodato con
						// siguientes
						propCampos = camposTransBOE.get(j).getPropiedadesCampos();
						String siguientes = "";
						// From the second pass on, fields with SIGUIENTES switch to a CTE type
						// built from it: a leading "NO VALIDAR " is removed and the text encoded
						// unless it already starts with CTE:. Named fields whose table is no
						// longer traversed are renamed "~comp" and skipped below. The new TIPODATO
						// stays in the property map for later passes.
						if (!primeraPasada) // solo a partir desde la 2 vez
						{
							if (propCampos.containsKey("SIGUIENTES")) {
								siguientes = propCampos.get("SIGUIENTES");

								if (siguientes.startsWith("NO VALIDAR"))
									siguientes = siguientes.substring(Math.min("NO VALIDAR".length() + 1, siguientes.length()));
								if (!siguientes.toUpperCase().startsWith("CTE:"))
									siguientes = "CTE:" + FuncionesUtiles.getFuncionesUtiles().codificaCadena(siguientes);
								if (!camposTransBOE.get(j).getNombreCampo().equals("")) {
									boolean reset = true;
									// At this point filtro still holds the previous field's
									// FILTRO, or null for the first field, because it is updated
									// only after this block.
									if (propCampos.get("TABLA") != null) {
										reset = !getGestorTablas().isRecorriendoTabla(propCampos.get("TABLA"), filtro);
									} else if (propCampos.get("MUEVETABLA") != null) {
										reset = !getGestorTablas().isRecorriendoTabla(propCampos.get("MUEVETABLA"), filtro);
									}

									if (reset)
										camposTransBOE.get(j).setNombreCampo("~comp");
								}
								propCampos.put("TIPODATO", siguientes);
							}
						} // End Preparar


						filtro = propCampos.get("FILTRO");

						// A LOCALIZADORUNICOCAMPO without VALOR that names no configuration entry
						// is dropped and the field's name cleared, so the field reads nothing.
						if ((propCampos.containsKey("LOCALIZADORUNICOCAMPO")) && (!propCampos.containsKey("VALOR")))
							if (getSesion().getModelo().getGestorConfiguracion().getEntrada(propCampos.get("LOCALIZADORUNICOCAMPO").toUpperCase()) == null) {
								propCampos.remove("LOCALIZADORUNICOCAMPO");
								camposTransBOE.get(j).setNombreCampo("");
							}

						// A field is processed only when it names a value or a table, and "~comp"
						// fields are skipped.
						if ((!camposTransBOE.get(j).getNombreCampo().equalsIgnoreCase("")) || (propCampos.get("VALOR") != null) || (propCampos.get("TABLA") != null) || (propCampos.get("MUEVETABLA") != null))
							{
								if (!camposTransBOE.get(j).getNombreCampo().equalsIgnoreCase("~comp")) {
									boolean tratar = tratarInicioTablas(propCampos, hayDatosEnTablas, filtro);
									// For a finished table the field gets its configured default
									// value, so the record can still be written.
									if (!tratar) // sacar linea
									{
										te = new TablaMotorEntrada(camposTransBOE.get(j).getNombreCampo().toUpperCase(), (String) getSesion().getOperaciones().obtenerValorPorDefectoPartida(
												dameNombrePartidaSinParentesis(camposTransBOE.get(j).getNombreCampo().toUpperCase()).toString()));
										listaCamposBD.put(concatenaFiltroAEntrada(te.getNombreEntrada(), filtro), te);
										te = null;
									} else {
										// VALOR overrides the field name and damePartida chooses
										// among comma-separated names. When the joined name is not
										// a configuration entry, the key becomes the name
										// damePartida chose; LOCALIZADORUNICOCAMPO overrides the
										// key.
										String partidaAObtener = camposTransBOE.get(j).getNombreCampo().toUpperCase();
										String valorPartida = "";
										if (propCampos.get("VALOR") != null)
											partidaAObtener = propCampos.get("VALOR").toString().toUpperCase();
										if (partidaAObtener.length() > 0) {
											if (getSesion() != null) {
												ITipoDatosCampoValor tcv = damePartida(partidaAObtener);
												if (getSesion().getModelo().getGestorConfiguracion().getEntrada(partidaAObtener) == null)
													partidaAObtener = tcv.getNombreCampo();
												valorPartida = tcv.getValor();
												tcv = null;
											}
											if (propCampos.get("LOCALIZADORUNICOCAMPO") != null)
												partidaAObtener = propCampos.get("LOCALIZADORUNICOCAMPO").toUpperCase();

											// Se ponen todas las partidas en la listacampos
											if ((propCampos.containsKey("TIPODATO")) && (propCampos.get("TIPODATO").toUpperCase().startsWith("ORDINALCASILLAS_"))) {
												String[] partidas = propCampos.get("TIPODATO").substring("ORDINALCASILLAS_".length()).toUpperCase().split(",");
												for (int k = 0; k < partidas.length; k++) {
													if (!partidas[k].equalsIgnoreCase(partidaAObtener)) {
														{
															String valor = "";
															valor = getSesion().getOperaciones().obtenerPartidaString(dameNombrePartidaSinParentesis(partidas[k]));
															valor = FuncionesUtiles.getFuncionesUtiles().html2Text(valor);
															te = new TablaMotorEntrada(partidas[k], valor);
															listaCamposBD.put(concatenaFiltroAEntrada(te.getNombreEntrada(), filtro), te);
															te = null;
														}
													}
												}
											}

											valorPartida = FuncionesUtiles.getFuncionesUtiles().html2Text(valorPartida);
											te = new TablaMotorEntrada(partidaAObtener, valorPartida);
											listaCamposBD.put(concatenaFiltroAEntrada(te.getNombreEntrada(), filtro), te);
											te = null;
										}
										// MUEVETABLA cursors advance only after this field's value
										// is stored.
										tratarRecorridoTablas(propCampos, filtro);
									}
								}
							}
					} // end for(int j=0; j<camposTransBOE.size(); j++)
					if (getFicheroLogPrivado().length() > 0)
						escribeLogPrivadoCabecera("TABLA " + parametrosTabla.get("LITERAL").toString());

					String contenidoGenerado = null;
					boolean hayDatos = false;
					// A record is built when a table had an active row, when the table is
					// OBLIGATORIA with any value other than "no", or when some field holds
					// non-default data.
					if ((hayDatosEnTablas == CTE_SI_HAY_TABLAS_Y_HAY_DATOS) || ((parametrosTabla.containsKey("OBLIGATORIA") && (!parametrosTabla.get("OBLIGATORIA").equalsIgnoreCase("no")))))
						hayDatos = true;
					else if (tieneDatos(camposTransBOE, listaCamposBD))
						hayDatos = true;

					if (hayDatos)
						contenidoGenerado = dameLinea(parametrosTabla, camposTransBOE, listaCamposBD);

					// The data map is cleared after each record, so values from one pass do not
					// carry into the next.
					if (contenidoGenerado != null) {
						lineaSalida = lineaSalida + contenidoGenerado;
						listaCamposBD.clear();
						// With a numeric LONGITUD the record, prefix included, must match exactly,
						// or the export stops with an ExceptionMotor.
						if ((parametrosTabla.get("LONGITUD") != null) && (FuncionesUtiles.getFuncionesUtiles().esNumerico(parametrosTabla.get("LONGITUD").toString()))) {
							int longitudRegistro = Integer.valueOf(parametrosTabla.get("LONGITUD").toString());
							if (lineaSalida.length() != longitudRegistro)
								throw new ExceptionMotor("Tabla " + tablasEnGestor.get(i).getNombreTabla() + " no tiene la longitud esperada compruebe fichero Trans " + longitudRegistro + "!="
										+ lineaSalida.length());
							while (lineaSalida.length() < longitudRegistro)
								lineaSalida = lineaSalida + " ";
						}
						// The CRLF is added after the length check, so it does not count toward
						// LONGITUD.
						if (parametrosTabla.get("PRECEDERPORSALTODELINEA") != null)
							lineaSalida = "\r\n" + lineaSalida;
						aFinal.add(lineaSalida);
						aFinal.add("");
					} // end if (contenidoGenerado != null)
					primeraPasada = false;
				}// end do
				while (getGestorTablas().isRecorriendoTablas());
			}// end for (int i = 0; i < tablasEnGestor.size(); i++) {

			tablasEnGestor = null;
			camposTransBOE = null;

			return aFinal;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Tabla " + sNombreTabla + " linea " + lineaSalida);
		}
	}

	/**
	 * Every ';'-separated "name=value" clause must equal the session value, trimmed and ignoring
	 * case: "A=1;B=x" needs A to be 1 and B to be x. A clause without '=' throws and is wrapped
	 * with the filter.
	 */
	protected boolean cumpleConFiltro(String filtro) throws ExceptionMotor {
		String[] filtros = null;
		try {
			filtros = filtro.split(";");
			for (String filter : filtros) {
				String[] filt = filter.split("=");
				if (!(getSesion().getOperaciones().obtenerPartidaString(filt[0].trim()).equalsIgnoreCase(filt[1].trim())))
					return false;
			}
			return true;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Filtro " + filtro);
		} finally {
			filtros = null;
		}
	}

	/**
	 * Avanza desde posActual hasta el primer registro que cumple el filtro. Devuelve su posicion o 0 si no hay ninguno.
	 */
	@SuppressWarnings("unused")
	protected long moveComun(String nombreTabla, String filtro, long posActual) throws ExceptionMotor {
		try {
			long l = posActual;
			// The filter is checked against the session's current row, not against l, and each
			// miss moves on with moveIfHasNext and rereads the active key. A start position of 0
			// or below returns 0 at once.
			while (l > 0) {
				if (cumpleConFiltro(filtro)) {
					return l;
				} else {
					if (getSesion().getOperaciones().moveIfHasNext(nombreTabla)) {
						l = getSesion().getOperaciones().obtenerClaveActiva(nombreTabla);
					} else {
						return 0;
					}
				}
			}
			return 0;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}

	}

	/**
	 * A table may advance when nothing is being traversed, or when it is the only table being
	 * traversed. It may not advance while another traversed table is one of its children.
	 */
	@Override
	public boolean puedoHacerMoveNext(String nombreTabla, String filtro, IGestorTablas gestorTablas) throws ExceptionMotor {
		List<String> relacionadas = null;
		boolean ret = true;
		try {
			// Si la cola no tiene elementos, me puedo mover ya que no estoy en un bucle anidado
			if (!gestorTablas.isRecorriendoTablas())
				return ret;
			// Si cola tiene 1 elemento. Si este elemento es el que se quiere mover, si puedo. (solo tambla normal, es decir todavia no se llamo a mueve tabla para
			// esta tabla)
			if ((gestorTablas.recorriendoTablasCount() == 1) && gestorTablas.isRecorriendoTabla(nombreTabla, filtro))
				return ret;
			// Caso 3. Esta en cola, pero resulta que la tabla que se esta recorriendo no es hija
			relacionadas = dameTablasHijasDe(nombreTabla);

			List<String> tablasRecorriendose = gestorTablas.dameListaTablasRecorriendose();
			for (String tabla : tablasRecorriendose) {
				if (!tabla.equalsIgnoreCase(nombreTabla) && (relacionadas != null) && relacionadas.contains(tabla))// Mover Padre
																													// para Linea
				{
					ret = false;
					break;
				}
			}
			return ret;
		} catch (ExceptionMotor ex) {
			ex.setInformacionExtra(ex.getInformacionExtra() + "Tabla " + nombreTabla);
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Tabla " + nombreTabla);
		} finally {
			// Runs on every exit where ret is true, including early returns and exceptions. The
			// child tables of this table lose their finished and started marks, so they start
			// again with the next parent row.
			if (ret) {
				List<String> elementosABorrar = new ArrayList<String>();
				relacionadas = dameTablasHijasDe(nombreTabla);
				if (relacionadas != null) {
					List<String> tablasAcabadas = gestorTablas.dameListaTablasAcabadas();

					for (String tabla : tablasAcabadas) {
						if (relacionadas.contains(tabla))// Mover Padre para Linea
							elementosABorrar.add(tabla);
					}
					// This loop empties elementosABorrar, so the same list can be reused for the
					// started tables below.
					while (elementosABorrar.size() > 0) {
						gestorTablas.quitarAcaboTabla(elementosABorrar.get(0), filtro);
						elementosABorrar.remove(0);
					}

					List<String> tablasEmpezadas = gestorTablas.dameListaTablasEmpezadas();

					for (String tabla : tablasEmpezadas) {
						if (relacionadas.contains(tabla))// Mover Padre para Linea
							elementosABorrar.add(tabla);
					}

					while (elementosABorrar.size() > 0) {
						gestorTablas.quitarComenzoTabla(elementosABorrar.get(0), filtro);
						elementosABorrar.remove(0);
					}
				}
			}
		}
	}

	/**
	 * Mueve a la primera posicion la tabla llamada nombreTabla Devuelve la posicion activa
	 * 
	 * @param nombreTabla
	 *            nombre de la tabla
	 * 
	 */
	@Override
	public long moveFirst(String nombreTabla, String filtro) throws ExceptionMotor {
		// Unfiltered, returns the session's first position; filtered, skips forward to the first
		// row matching the filter, or returns 0.
		long ret = getSesion().getOperaciones().moveFirst(nombreTabla);
		if (filtro == null)
			return ret;
		return moveComun(nombreTabla, filtro, ret);
	}

	@Override
	public long moveNext(String nombreTabla, String filtro) throws ExceptionMotor {
		// Same as moveFirst, but starts from the session's next row.
		long ret = getSesion().getOperaciones().moveNext(nombreTabla);
		{
			if (filtro == null)
				return ret;
			return moveComun(nombreTabla, filtro, ret);
		}
	}

	/**
	 * Mueve a la posicion conocida de la tabla llamada nombreTabla Devuelve la posicion activa
	 * 
	 * @param nombreTabla
	 *            nombre de la tabla
	 * 
	 */
	@Override
	public long move(String nombreTabla, long pos) throws ExceptionMotor {

		return getSesion().getOperaciones().move(nombreTabla, pos);
	}

	/**
	 * devuelve la pisicion activa
	 * 
	 * @param nombreTabla
	 * @return
	 */
	@Override
	public long obtenerClaveActiva(String nombreTabla) throws ExceptionMotor {
		return getSesion().getOperaciones().obtenerClaveActiva(nombreTabla);
	}

	/**
	 * Unfiltered, the end is reached when the active key equals the record count. Filtered, a
	 * table not being traversed counts as ended; otherwise moveNext probes from the stored
	 * position under a position freeze. The end is then reached when nothing further matches (0)
	 * or the position does not change.
	 */
	@Override
	public boolean isEndOfRecordSet(String nombreTabla, String filtro) throws ExceptionMotor {
		boolean usandoFreezer = false;
		try {
			if (filtro == null)
				return getSesion().getOperaciones().obtenerClaveActiva(nombreTabla) == getSesion().getOperaciones().recordCount(nombreTabla);

			if (!getGestorTablas().isRecorriendoTabla(nombreTabla, filtro))
				return true;
			// The freeze key includes this.toString() so it pairs with the unfreeze in finally,
			// which runs only when the freeze was taken.
			getSesion().freezeSesionSoloPosicion("generadorLineas" + this.toString());
			usandoFreezer = true;
			long posActual = getGestorTablas().getPosicionRecorriendoTabla(nombreTabla, filtro);
			long posSiguiente = moveNext(nombreTabla, filtro);
			return (posActual == posSiguiente) || (posSiguiente == 0);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		} finally {
			if (usandoFreezer)
				getSesion().unfreeze("generadorLineas" + this.toString());
		}
	}

	/**
	 * Extension hook called by tratarInicioTablas after a TABLA table is positioned; it does
	 * nothing here.
	 */
	@Override
	public void estudiarCasosEspeciales(String nombreTabla, Map<String, String> propCampos, IGestorTablas gestorTablas) throws ExceptionMotor {

	}

	/**
	 * Child tables come from the configuration's relation for this table. Results are cached,
	 * including null for no relation, and containsKey lets that null be reused without another
	 * lookup. The cache is created on the first call and cleared by clearMem.
	 */
	@Override
	public List<String> dameTablasHijasDe(String nombreTabla) throws ExceptionMotor {
		try {
			if (getCacheParaDameTablasHijasDe() == null)
				setCacheParaDameTablasHijasDe(new HashMap<String, List<String>>());

			if (getCacheParaDameTablasHijasDe().containsKey(nombreTabla))
				return getCacheParaDameTablasHijasDe().get(nombreTabla);

			IGestorConfiguracion gestorConfiguracion = getSesion().getModelo().getGestorConfiguracion();
			if (gestorConfiguracion != null) {
				IRegRelacionada rsTaRel = gestorConfiguracion.getRelacionada(nombreTabla);
				if (rsTaRel != null) {
					getCacheParaDameTablasHijasDe().put(nombreTabla, rsTaRel.getTablaRelacionada());
					return getCacheParaDameTablasHijasDe().get(nombreTabla);
				}
			}
			getCacheParaDameTablasHijasDe().put(nombreTabla, null);
			return null;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Tabla " + nombreTabla);
		}
	}

	/**
	 * Returns null for lists not yet parsed, and fails before init has created the cache.
	 */
	@Override
	public Map<String, String> getFromCache(String valor) throws ExceptionMotor {
		try {
			return getCacheGenerador().get(valor);
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Valor " + valor);
		}
	}

	/**
	 * When the cache already holds 1000 lists, one key is removed first: whichever the HashMap
	 * iterator yields first, which follows no order. Any failure clears the whole cache before
	 * rethrowing, with the key added to the exception's extra information.
	 */
	@Override
	public void setInCache(String valor, Map<String, String> dato) throws ExceptionMotor {
		try {
			if (getCacheGenerador().size() == getCacheGeneradorMAXCapacity()) {
				Set<String> claves = getCacheGenerador().keySet();
				Iterator<String> it = claves.iterator();
				getCacheGenerador().remove(it.next());
			}
			getCacheGenerador().put(valor, dato);
		} catch (Exception ex) {
			getCacheGenerador().clear();
			if (ex instanceof ExceptionMotor) {
				((ExceptionMotor) ex).setInformacionExtra(((ExceptionMotor) ex).getInformacionExtra() + "Valor " + valor);
				throw (ExceptionMotor) ex;
			}
			throw new ExceptionMotor(ex, "Valor " + valor);
		}
	}

	/**
	 * Deletes any existing file with that name, then opens a new writer. If opening fails, the
	 * error is shown and the name is set to "", which keeps private logging off.
	 */
	@Override
	public void setFicheroLogPrivado(String ficheroLogPrivado) {
		try {
			new File(ficheroLogPrivado).delete();
		} catch (Exception ex) {
		}
		try {
			setFw(new FileWriterAEAT(ficheroLogPrivado));
		} catch (Exception e) {
			this.ficheroLogPrivado = "";
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return;
		}
		this.ficheroLogPrivado = ficheroLogPrivado;
	}

	@Override
	public String getFicheroLogPrivado() {
		return this.ficheroLogPrivado;
	}

	@Override
	public void setClaseExportacionBOE(IExportacionBOE claseExportacionBOE) {
		this.claseExportacionBOE = claseExportacionBOE;
	}

	@Override
	public IExportacionBOE getClaseExportacionBOE() {
		return claseExportacionBOE;
	}

	/**
	 * Capacity used by the eviction in setInCache.
	 */
	@Override
	public int getCacheGeneradorMAXCapacity() {
		return CACHE_GENERADOR_MAX_CAPACITY;
	}

	@Override
	public void setCacheGenerador(Map<String, Map<String, String>> cacheGenerador) {
		this.cacheGenerador = cacheGenerador;
	}

	@Override
	public Map<String, Map<String, String>> getCacheGenerador() {
		return this.cacheGenerador;
	}

	@Override
	public boolean isGenerarAuxiliar() {
		return this.generarAuxiliar;
	}

	@Override
	public void setNombreTablaActual(String nombreTablaActual) {
		this.nombreTablaActual = nombreTablaActual;
	}

	@Override
	public String getNombreTablaActual() {
		return nombreTablaActual;
	}

	@Override
	public void setFw(IFileWriterAEAT fw) {
		this.fw = fw;
	}

	@Override
	public IFileWriterAEAT getFw() {
		return this.fw;
	}

	@Override
	public void setCacheParaDameTablasHijasDe(Map<String, List<String>> cacheParaDameTablasHijasDe) {
		this.cacheParaDameTablasHijasDe = cacheParaDameTablasHijasDe;
	}

	@Override
	public Map<String, List<String>> getCacheParaDameTablasHijasDe() {
		return this.cacheParaDameTablasHijasDe;
	}

	/**
	 * Delegates to the owner, so it throws NullPointerException before init or after dispose.
	 */
	@Override
	public INodoArbol getArbolDatos() throws ExceptionMotor {
		return claseExportacionBOE.getArbolDatos();
	}

	/**
	 * Session used for every read and cursor move; it may be null, which tratarInicioTablas checks
	 * before moving a cursor.
	 */
	@Override
	public ISesion getSesion() {
		return claseExportacionBOE.getSesion();
	}

}
