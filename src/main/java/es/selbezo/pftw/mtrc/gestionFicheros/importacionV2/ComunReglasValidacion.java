package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.motor.IFuncionalidadPersonalizadaModelo;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.StringUtility;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parte com&uacute;n de las reglas de validaci&oacute;n de la importaci&oacute;n: recorre
 * el fichero (la subclase), da formato a los valores le&iacute;dos y crea con ellos
 * los registros en la sesi&oacute;n, anotando los registros agregados por tabla
 * para las reglas de registro y de declaraci&oacute;n.
 */
public abstract class ComunReglasValidacion extends Comun implements IReglasValidacion, IComunCaller {

	private static final long serialVersionUID = 1L;

	/** Tablas destino (de la sesi&oacute;n) con los campos del TRANS que van a ellas */
	private Map<String, ITipoDatosTabla> tablas = null;

	/** Registros repartidos en varios tipos de registro del fichero */
	private GestorTablasFragmentadas gestorTablasFragmentadas = null;

	/** Por tabla (en may&uacute;sculas), los registros creados o agregados */
	private Map<String, List<Long>> registrosAgregados = new HashMap<>();

	/** Por tabla (en may&uacute;sculas), los campos que identifican un registro ya existente al que agregar */
	private Map<String, List<String>> camposDeTablaConPosibilidadDeAgregar = new HashMap<>();

	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			super.init(parametros);
			resetObjetos();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public void dispose() throws ExceptionMotor {
		super.dispose();
		if (gestorTablasFragmentadas != null) {
			gestorTablasFragmentadas.dispose();
			gestorTablasFragmentadas = null;
		}
		tablas = null;
		registrosAgregados.clear();
		camposDeTablaConPosibilidadDeAgregar.clear();
	}

	/**
	 * Deja los objetos de trabajo como al empezar
	 */
	public void resetObjetos() throws ExceptionMotor {
		// The agregar configuration is not cleared here, so it carries over to the next run. Only
		// dispose or borrarCamposDeTablaConPosibilidadDeAgregar clear it.
		gestorTablasFragmentadas = new GestorTablasFragmentadas();
		registrosAgregados.clear();
	}

	/**
	 * Recorre el fichero abierto creando sus registros
	 */
	protected abstract void recorridoFicheroReglasValidacion() throws ExceptionMotor;

	protected abstract String getLineaFichero() throws ExceptionMotor;

	protected abstract void setLineaFichero(String linea);

	protected abstract boolean partidaModificada(String campo, String valor) throws ExceptionMotor;

	protected abstract boolean establecerPartida(String campo, String valor) throws ExceptionMotor;

	/**
	 * Lleva a la sesi&oacute;n los registros del fichero abierto.
	 * @return Si fue correcto
	 */
	@Override
	public boolean reglasDeValidacion() throws ExceptionMotor {
		try {
			setCorrecto(true);
			setSuperoNumeroMaximoErrores(false);
			getGestorFichero().setFueCancelado(false);
			// Counters are reset before the file is read. A cancel is reported as an exception,
			// not as false.
			getGestorFichero().clearRegistrosImportados();
			resetObjetos();
			recorridoFicheroReglasValidacion();
			if (getGestorFichero().isFueCancelado()) {
				throw new ExceptionMotor("Cancelado");
			}
			return isCorrecto();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Crea el registro de una tabla con sus campos (o lo guarda si la tabla del
	 * fichero es un fragmento de una tabla destino que reparten varios tipos de registro).
	 * @param tablaTrans Tabla del TRANS (o destino) del registro
	 * @param camposTabla Campos le&iacute;dos
	 * @param anotacionTabla No se usa
	 * @param tablaEnProgreso No se usa
	 * @param esFragmentada Si son los campos ya reunidos de una tabla fragmentada
	 * @return Si se cre&oacute; el registro
	 */
	protected boolean comunRegistroNuevo(ITipoDatosTabla tablaTrans, List<ITipoDatosCampoValor> camposTabla,
			Object anotacionTabla, Object tablaEnProgreso, boolean esFragmentada) throws ExceptionMotor {
		try {
			// Null fields or a NOIMPORTAR property create nothing.
			if (camposTabla == null || tablaTrans.getPropiedadesTabla().containsKey("NOIMPORTAR")) {
				return false;
			}
			String nombreTabla = dameTablaDestino(tablaTrans);
			// Several TRANS tables that map to the same target table fill a single record. Their
			// fields are collected here, and nothing is created yet, so this returns false.
			if (!esFragmentada && esTablaFragmentada(nombreTabla)) {
				if (getGestorTablasFragmentadas().containsTabla(nombreTabla)) {
					// Si ya tiene alguno de estos campos empieza otro registro
					for (ITipoDatosCampoValor c : camposTabla) {
						if (TipoDatosCampoValor.indiceListaContieneCampo(getGestorTablasFragmentadas().getListaCamposTabla(nombreTabla), c.getNombreCampo()) > -1) {
							// An incoming field that has already been collected starts a new
							// record. The collected fields are written first, and passing true
							// avoids buffering them again.
							comunRegistroNuevo(getGestorTablasFragmentadas().getTipoDatosTabla(nombreTabla),
									getGestorTablasFragmentadas().getListaCamposTabla(nombreTabla), null, null, true);
							// Removed after writing, so the code below adds it again with the
							// current TRANS table.
							getGestorTablasFragmentadas().remove(nombreTabla);
							break;
						}
					}
				}
				if (!getGestorTablasFragmentadas().containsTabla(nombreTabla)) {
					getGestorTablasFragmentadas().add(nombreTabla, tablaTrans);
				}
				getGestorTablasFragmentadas().append(nombreTabla, camposTabla);
				return false;
			}
			long id = anniadirElRegistroAlMotor(nombreTabla, camposTabla);
			if (id < 0) {
				return false;
			}
			getGestorFichero().addRegistroImportado(nombreTabla);
			// Keys are upper case. A record that several rows were merged into is listed only
			// once.
			if (!registrosAgregados.containsKey(nombreTabla.toUpperCase())) {
				registrosAgregados.put(nombreTabla.toUpperCase(), new ArrayList<Long>());
			}
			if (!registrosAgregados.get(nombreTabla.toUpperCase()).contains(id)) {
				registrosAgregados.get(nombreTabla.toUpperCase()).add(id);
			}
			return true;
		} catch (ExceptionMotor ex) {
			ex.setInformacionExtra(ex.getInformacionExtra() + " Tabla " + tablaTrans.getNombreTabla());
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Tabla " + tablaTrans.getNombreTabla());
		}
	}

	/**
	 * @return La tabla de la sesi&oacute;n de una tabla del TRANS: su nombre, o si no es de la sesi&oacute;n su TABLABBDD
	 */
	protected String dameTablaDestino(ITipoDatosTabla tablaTrans) throws ExceptionMotor {
		String nombreTabla = tablaTrans.getNombreTabla();
		// The TRANS name is used when the configuration knows it. Otherwise TABLABBDD is trimmed
		// and upper-cased.
		if (getGestorConfiguracion().getTabla(nombreTabla) == null && tablaTrans.getPropiedadesTabla().get("TABLABBDD") != null) {
			nombreTabla = tablaTrans.getPropiedadesTabla().get("TABLABBDD").trim().toUpperCase();
		}
		return nombreTabla;
	}

	/**
	 * @return Si varias tablas del TRANS llevan a la misma tabla destino (con TABLABBDD)
	 */
	protected boolean esTablaFragmentada(String nombreTabla) throws ExceptionMotor {
		int veces = 0;
		for (ITipoDatosTabla t : getGestor().getTablas()) {
			if (t.getPropiedadesTabla().get("TABLABBDD") != null && t.getPropiedadesTabla().get("TABLABBDD").trim().equalsIgnoreCase(nombreTabla)) {
				veces++;
			}
		}
		// A target table named by only one TRANS table is not fragmented.
		return veces > 1;
	}

	/**
	 * A&ntilde;ade el registro a la sesi&oacute;n; antes consulta la funcionalidad personalizada del modelo.
	 * @return Clave del registro, -1 si no se a&ntilde;adi&oacute;
	 */
	protected long anniadirElRegistroAlMotor(String nombreTabla, List<ITipoDatosCampoValor> campos) throws ExceptionMotor {
		IFuncionalidadPersonalizadaModelo fpm = (getModelo() == null) ? null : getModelo().getFuncionalidadPersonalizadaModelo();
		if (fpm != null) {
			ITipoDatoRetornoMetodo ret = fpm.anniadirElRegistroAlMotor(this, nombreTabla, campos);
			// If the model's functionality returns no result, the default code runs.
			if (ret.isRetornaResultado()) {
				return ret.getObjetoRetornoAsLong();
			}
		}
		return anniadirElRegistroAlMotorRecursiva(nombreTabla, campos).getObjetoRetornoAsLong();
	}

	/**
	 * A&ntilde;ade el registro (o se coloca en el registro existente al que agregar) y establece sus campos con su formato.
	 * Si alg&uacute;n campo lleva TABLA de esta tabla, el registro lo crea ese campo al establecerse (si no tiene su valor por defecto).
	 * @return La posici&oacute;n del registro, -1 si no se cre&oacute;
	 */
	@Override
	public ITipoDatoRetornoMetodo anniadirElRegistroAlMotorRecursiva(String nombreTabla, List<ITipoDatosCampoValor> campos) throws ExceptionMotor {
		try {
			long antes = getSesion().getOperaciones().recordCount(nombreTabla);
			long id = buscaRegistroAlQueAgregar(nombreTabla, campos);
			boolean loCreanSusCampos = false;
			for (ITipoDatosCampoValor campo : campos) {
				// If a field's TABLA property names this table, setting that field creates the
				// record. The record is then not added explicitly.
				if (nombreTabla.equalsIgnoreCase(damePropiedadesCampo(nombreTabla, campo.getNombreCampo()).get("TABLA"))) {
					loCreanSusCampos = true;
				}
			}
			if (id < 0 && !loCreanSusCampos) {
				id = getSesion().getOperaciones().anniadirRegistro(nombreTabla);
			}
			for (ITipoDatosCampoValor campo : campos) {
				String partida = campo.getNombreCampo();
				// The prefix is removed only from the partida name. Properties are still looked up
				// with the full name.
				if (partida.startsWith("[FILTRO]")) {
					partida = partida.substring("[FILTRO]".length());
				}
				// These fields are never set in the session.
				if (partida.startsWith("PARTIDA_ESPECIAL_")) {
					continue;
				}
				Map<String, String> propiedades = damePropiedadesCampo(nombreTabla, campo.getNombreCampo());
				String tipoDato = propiedades.get("TIPODATO");
				String valor = formateaValor(partida, tipoDato == null ? "" : tipoDato, campo.getValor(), propiedades,
						getGestorConfiguracion().getEntrada(FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(partida)) == null ? ""
								: getGestorConfiguracion().getEntrada(FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(partida)).getTipoDato());
				establecerPartida(partida, valor);
			}
			// Without an id, a higher record count means the fields created the record. If the
			// count did not grow, -1 is returned.
			if (id < 0 && getSesion().getOperaciones().recordCount(nombreTabla) > antes) {
				id = getSesion().getOperaciones().obtenerClaveActiva(nombreTabla);
			}
			return new TipoDatoRetornoMetodo(Long.valueOf(id));
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Tabla " + nombreTabla);
		}
	}

	/**
	 * Si la tabla admite agregar, busca entre sus registros uno con los mismos valores en los campos que lo
	 * identifican (sin campos: el primero) y se coloca en &eacute;l.
	 * @return Su clave, -1 si no hay
	 */
	protected long buscaRegistroAlQueAgregar(String nombreTabla, List<ITipoDatosCampoValor> campos) throws ExceptionMotor {
		List<String> claves = camposDeTablaConPosibilidadDeAgregar.get(nombreTabla.toUpperCase());
		if (claves == null || getSesion().getOperaciones().recordCount(nombreTabla) <= 0) {
			return -1;
		}
		long id = getSesion().getOperaciones().moveFirst(nombreTabla);
		// Visits each record once, starting from the first. moveNext is skipped on the last
		// record. An empty key list matches the first record.
		for (long n = getSesion().getOperaciones().recordCount(nombreTabla); n > 0; n--) {
			boolean coincide = true;
			for (String clave : claves) {
				int i = TipoDatosCampoValor.indiceListaContieneCampo(campos, clave);
				Map<String, String> propiedades = damePropiedadesCampo(nombreTabla, clave);
				// The stored value is compared with the incoming value after the same formatting
				// used when storing it. A key field missing from the incoming fields never
				// matches.
				if (i == -1 || !getSesion().getOperaciones().obtenerPartidaString(clave).equals(
						formateaValor(clave, propiedades.get("TIPODATO") == null ? "" : propiedades.get("TIPODATO"), campos.get(i).getValor(), propiedades, ""))) {
					coincide = false;
					break;
				}
			}
			if (coincide) {
				return id;
			}
			if (n > 1) {
				id = getSesion().getOperaciones().moveNext(nombreTabla);
			}
		}
		return -1;
	}

	/**
	 * @return Las propiedades del TRANS de un campo de una tabla destino (vac&iacute;as si no est&aacute;)
	 */
	protected Map<String, String> damePropiedadesCampo(String nombreTabla, String nombreCampo) throws ExceptionMotor {
		// The TRANS fields of the target table are checked first, with field names matched
		// ignoring case. Then the global field definition. The result is never null.
		ITipoDatosTabla t = (getTablas() == null) ? null : getTablas().get(nombreTabla);
		if (t != null && t.getCampos() != null) {
			for (ITipoDatosCampos c : t.getCampos()) {
				if (c.getNombreCampo().equalsIgnoreCase(nombreCampo)) {
					return c.getPropiedadesCampos();
				}
			}
		}
		Map<String, String> propiedades = getGestor().getCampo(nombreCampo);
		return (propiedades == null) ? new HashMap<String, String>() : propiedades;
	}

	/**
	 * Da formato al valor le&iacute;do seg&uacute;n su tipo de dato; antes consulta la funcionalidad personalizada del modelo.
	 * @param partida Partida
	 * @param tipoDato TIPODATO del campo
	 * @param valor Valor le&iacute;do
	 * @param propiedades Propiedades del campo
	 * @param tDato Tipo de dato de la partida
	 * @return El valor para la sesi&oacute;n
	 */
	public String formateaValor(String partida, String tipoDato, String valor, Map<String, String> propiedades, String tDato) throws ExceptionMotor {
		try {
			IFuncionalidadPersonalizadaModelo fpm = (getModelo() == null) ? null : getModelo().getFuncionalidadPersonalizadaModelo();
			if (fpm != null) {
				ITipoDatoRetornoMetodo ret = fpm.formateaValor(this, tipoDato, valor, propiedades, tDato);
				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsString();
				}
			}
			return formateaValorRecursiva(tipoDato, valor, propiedades, tDato).getObjetoRetornoAsString();
		} catch (ExceptionMotor ex) {
			ex.setInformacionExtra(ex.getInformacionExtra() + " Partida " + partida);
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Partida " + partida);
		}
	}

	/**
	 * Formato por defecto de un valor le&iacute;do: Valores, CTE:, FUNCION, Num, NumSigno, FechaInvertida,
	 * X_a_true; el texto sin los blancos de la derecha.
	 */
	@Override
	public ITipoDatoRetornoMetodo formateaValorRecursiva(String tipoDatoCampo, String valor, Map<String, String> propiedades, String tDato) throws ExceptionMotor {
		try {
			String res = valor;
			String tipoDato = getGestor().traduceCadena(tipoDatoCampo);
			String[] p;
			String[] q;
			// The segments are split on ":". The first segment, "VALORES", has no "=" and is
			// skipped. A value that matches the decoded left side, ignoring case, becomes the
			// decoded right side.
			if (tipoDato.toUpperCase().indexOf("VALORES") == 0) {
				p = StringUtility.getStringUtility().split(tipoDato, ":");
				for (int i = 0; i < p.length; i++) {
					q = StringUtility.getStringUtility().split(p[i], "=");
					if (q.length == 2 && valor.equalsIgnoreCase(FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(q[0]))) {
						res = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(q[1]);
						break;
					}
				}
			} else if (tipoDato.toUpperCase().indexOf("CTE:") == 0) {
				res = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(tipoDato.substring("CTE:".length()));
			} else if (tipoDato.toUpperCase().indexOf("FUNCION") == 0) {
				// substring(8) skips "FUNCION" plus one separator. The rest is "class,method".
				res = ejecutaMetodoDeClase(tipoDato.substring(8).split(","), valor);
			}
			// A VALORES, CTE or FUNCION result that differs from the input is returned at once. If
			// it equals the input (compared case-sensitively), the type checks below still apply.
			if (res.compareTo(valor) != 0) {
				return new TipoDatoRetornoMetodo(res);
			}
			// The decimals are implicit. "00012345" with DECIMALES 2 gives "123.45". A blank value
			// with DECIMALES 2 gives "0.00".
			if (tipoDato.equalsIgnoreCase("Num")) {
				return new TipoDatoRetornoMetodo(formateoADecimalesBigDecimal(valor, propiedades.get("DECIMALES")));
			} else if (tipoDato.equalsIgnoreCase("NumSigno")) {
				// The first character is the sign, and 'N' means negative. "N0000150" with 2
				// decimals gives "-1.50". A zero value stays unsigned, and an empty value throws.
				res = formateoADecimalesBigDecimal(valor.substring(1), propiedades.get("DECIMALES"));
				if (valor.charAt(0) == 'N' && new BigDecimal(res).signum() != 0) {
					res = "-" + res;
				}
				return new TipoDatoRetornoMetodo(res);
			} else if (tipoDato.equalsIgnoreCase("FechaInvertida")) {
				switch (res.length()) {
				case 6:
					// Pairs are reversed: "AABBCC" becomes "CCBBAA", and "AABBCCCC" becomes
					// "CCCCBBAA". Blanks count toward the length.
					res = res.substring(4, 6) + res.substring(2, 4) + res.substring(0, 2);
					break;
				case 8:
					res = res.substring(4, 8) + res.substring(2, 4) + res.substring(0, 2);
					break;
				default:
					throw new ExceptionMotor("Longitud de dato para FechaInvertida no es ni 6 ni 8");
				}
				return new TipoDatoRetornoMetodo(res);
			} else if (tipoDato.equalsIgnoreCase("X_a_true")) {
				// Any other value, blank included, gives "false".
				return new TipoDatoRetornoMetodo(valor.trim().equalsIgnoreCase("X") ? "true" : "false");
			}
			if (valor.trim().length() == 0) {
				return new TipoDatoRetornoMetodo("");
			}
			res = StringUtility.getStringUtility().rTrim(res);
			// Only right-hand blanks are removed. Apostrophes become U+00B4.
			res = res.replaceAll("'", "\u00b4");
			return new TipoDatoRetornoMetodo(res);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Valor " + valor);
		}
	}

	/**
	 * @param valor D&iacute;gitos con los decimales impl&iacute;citos
	 * @param decimales N&uacute;mero de decimales (null: 0)
	 * @return El n&uacute;mero con punto decimal y todos sus decimales
	 */
	protected String formateoADecimalesBigDecimal(String valor, String decimales) throws ExceptionMotor {
		try {
			// Null or blank DECIMALES means 0. Anything other than digits with an optional leading
			// sign fails in BigInteger.
			int dec = (decimales == null || decimales.trim().length() == 0) ? 0 : Integer.parseInt(decimales.trim());
			String digitos = valor.trim();
			if (digitos.length() == 0) {
				digitos = "0";
			}
			return new BigDecimal(new BigInteger(digitos), dec).toPlainString();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Valor " + valor);
		}
	}

	/**
	 * Ejecuta el m&eacute;todo (de un par&aacute;metro String) que nombra un TIPODATO "FUNCION clase,metodo".
	 * @return Su resultado como cadena
	 */
	protected String ejecutaMetodoDeClase(String[] claseYMetodo, String valor) throws ExceptionMotor {
		try {
			// The model's class loader is preferred, so classes of the model can be found.
			ClassLoader cl = (getModelo() != null && getModelo().getClassLoader() != null) ? getModelo().getClassLoader() : getClass().getClassLoader();
			Class<?> clase = Class.forName(claseYMetodo[0].trim(), true, cl);
			Method m = clase.getMethod(claseYMetodo[1].trim(), String.class);
			// An instance method needs a no-argument constructor. A new instance is created on
			// every call.
			Object o = Modifier.isStatic(m.getModifiers()) ? null : clase.getDeclaredConstructor().newInstance();
			// A null result becomes the text "null".
			return String.valueOf(m.invoke(o, valor));
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Funcion " + String.join(",", claseYMetodo));
		}
	}

	/**
	 * Partida que recibe un campo de TIPODATO LAQTENGAVALOR_p1,p2...: la primera que a&uacute;n no tiene valor en el registro.
	 */
	protected String nombrePartidaAImportarCasoLaQueTengaValor(List<ITipoDatosCampoValor> camposTabla, String tipoDato) throws ExceptionMotor {
		// Removes the prefix and one leading "_" or ":". For "LAQTENGAVALOR_A,B" with A already
		// present this gives "B". If all are present it gives "A".
		String[] partidas = tipoDato.substring("LAQTENGAVALOR".length()).replaceFirst("^[_:]", "").split(",");
		for (String p : partidas) {
			if (TipoDatosCampoValor.indiceListaContieneCampo(camposTabla, p.trim()) == -1) {
				return p.trim();
			}
		}
		return partidas[0].trim();
	}

	@Override
	public void borrarCamposDeTablaConPosibilidadDeAgregar() throws ExceptionMotor {
		camposDeTablaConPosibilidadDeAgregar.clear();
	}

	@Override
	public boolean borrarCamposDeTablaConPosibilidadDeAgregar(String tabla) {
		return camposDeTablaConPosibilidadDeAgregar.remove(tabla.toUpperCase()) != null;
	}

	/**
	 * Los registros de la tabla se agregan al registro existente con los mismos valores en esos campos
	 * (sin campos: al primero) en lugar de a&ntilde;adirse
	 */
	@Override
	public void establecerCamposDeTablaConPosibilidadDeAgregar(String tabla, List<String> campos) throws ExceptionMotor {
		// The key is upper case, and the list is copied.
		camposDeTablaConPosibilidadDeAgregar.put(tabla.toUpperCase(), new ArrayList<>(campos));
	}

	/**
	 * @return Por tabla (en may&uacute;sculas) las claves de los registros creados o agregados
	 */
	@Override
	public Map<String, List<Long>> getRegistrosAgregados() {
		// Returns the live map, which resetObjetos empties.
		return registrosAgregados;
	}

	protected IGestorConfiguracion getGestorConfiguracion() throws ExceptionMotor {
		return getModelo().getGestorConfiguracion();
	}

	protected Map<String, ITipoDatosTabla> getTablas() {
		return tablas;
	}

	protected void setTablas(Map<String, ITipoDatosTabla> tablas) {
		this.tablas = tablas;
	}

	/**
	 * Las subclases dan aqu&iacute; la lista de tablas para las reglas de registro. No se guarda:
	 * esas tablas son las claves de {@link #getRegistrosAgregados()}.
	 */
	protected void setListaTablasParaRegRegistro(List<String> listaTablasParaRegRegistro) {
	}

	protected GestorTablasFragmentadas getGestorTablasFragmentadas() {
		return gestorTablasFragmentadas;
	}
}
