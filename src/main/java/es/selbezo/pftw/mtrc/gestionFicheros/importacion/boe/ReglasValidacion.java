package es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe;

import es.selbezo.pftw.mtrc.gestionFicheros.importacion.ComunReglasValidacion;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosIdentificarTabla;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.StringUtility;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contenedor de comportamiento reglas de validación.
 */
public class ReglasValidacion
							extends
							ComunReglasValidacion {

	/**
	 * 	Serial UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This helper holds the file being read and its line state. It stays null until init, so every
	 * file method needs init first.
	 */
	protected reglasValidacionComun instanciaReglasValidacionComun = null;

	/**
	 * En el uso desde multithread, dejamos nombre de tabla en
	 * curso en la instancia que hereda por generalidad, al igual que la lista
	 * de tablas para el registro informativo.
	 */
	private String tablaEnCurso = "";

	/**
	 * 	Valor LITERAL por defecto para mensajes.
	 */
	private static final String	LITERAL_LONGITUD_ERRONEA = "Longitud de dato para FechaInvertida no es ni 4 ni 8";

	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.ComunReglasValidacion#init(java.lang.Object[])
	 */
	@Override
	public void init(
				final Object[] parametros)
										throws
											ExceptionMotor {
		try {
			// The parent must be initialised before the helper, which receives the same
			// parameters.
			super.init(parametros);

			this.instanciaReglasValidacionComun = new reglasValidacionComun();
			this.instanciaReglasValidacionComun.init(parametros);

			// Starts each run with an empty list of tables for the informative record.
			setListaTablasParaRegRegistro(new ArrayList<>()); 
			
			// Clears errors left in the file manager by any earlier run.
			this.getGestorFichero().errClear();


		}
		catch (ExceptionMotor ex) {
			throw(ex);
		}
		catch (Exception ex) {
			throw(new ExceptionMotor(ex));
		}
	}

	/**
	 * Formatea el valor de un campo según su tipo de dato.
	 * 
	 * @param valor valor leído del fichero.
	 * @param propiedades propiedades del campo.
	 * @return el valor formateado.
	 * @throws ExceptionMotor en caso de error al formatear.
	 */
	protected String formateaValor(
				String		valor,
				Map<String,String>	propiedades)
										throws
											ExceptionMotor {
		try {
			String ret = super.formateaValor(valor, propiedades, "");

			// Whatever the parent formatting changes is returned as is. Only values it leaves
			// untouched go on to the type-specific handling below.
			if (ret.compareTo(valor) != 0) {
				return ret;
			}

			String tipoDato = "";
			try {
				// A missing TIPODATO makes toString fail. The value is then returned without type
				// formatting.
				tipoDato = this.getGestor().traduceCadena(propiedades.get("TIPODATO").toString());
			}
			catch (	Exception ex) {
				return ret;
			}

			if (tipoDato.equalsIgnoreCase("Num")) {
				return formateoADecimales(valor, propiedades.get("DECIMALES"));
			}
			else if (tipoDato.equalsIgnoreCase("NumSigno")) {
				// A leading 'N' marks a negative number. It is removed and "-" is put in front of
				// the formatted result. An empty valor fails at charAt and ends up as
				// ExceptionMotor.
				if (valor.charAt(0) == 'N') {
					ret = ("-" + formateoADecimales(valor.substring(1),
												propiedades.get("DECIMALES")));
					return ret;
				}

				/*Si no tiene N al principio se formatea el valor completo*/
				ret = formateoADecimales(valor, propiedades.get("DECIMALES"));

				return ret;
			}
			else if (tipoDato.equalsIgnoreCase("FechaInvertida")) {
				// Reverses the date in two-character groups. "311224" becomes "241231", and
				// "31122024" becomes "20241231". Any other length throws.
				switch (ret.length()) {
					case 6 :
						ret = ret.substring(4, 6) +
								ret.substring(2, 4) +
								ret.substring(0, 2);

						return ret;
					case 8 :
						ret = ret.substring(4, 8) +
								ret.substring(2, 4) +
								ret.substring(0, 2);
						return ret;
					default :
						throw(new ExceptionMotor(LITERAL_LONGITUD_ERRONEA));
				}
			}
			else {
				if (valor.trim().length() == 0) {
					return "";
				}

				// Only trailing spaces are removed. A blank value has already been returned as "".
				ret = StringUtility.getStringUtility().rTrim(ret);

				/* acento agudo --> comilla simple */
				ret = ret.replaceAll("\u00B4", "'");
			}
			return ret;
		}
		catch (ExceptionMotor ex) {
			throw(ex);
		}
		catch (Exception ex) {
			throw(new ExceptionMotor(ex));
		}
	}

	/**
	 * Formatea el valor de un campo según su tipo de dato, usando decimales
	 * de precisión BigDecimal.
	 * 
	 * @param valor valor leído del fichero.
	 * @param propiedades propiedades del campo.
	 * @return el valor formateado.
	 * @throws ExceptionMotor en caso de error al formatear.
	 */
	protected String formateaValorBigDecimal(
			final String valor,
			final Map<String, String> propiedades)
			throws ExceptionMotor {
		try {
			String ret = valor;
			
			String tipoDato = "";
			try {
				tipoDato = this.getGestor().traduceCadena(propiedades.get("TIPODATO").toString());

			}catch (	Exception ex) {
				return ret;
			}

			// Format is "VALORES:" followed by key=value pairs separated by ':'. The leading
			// "VALORES" piece has no '=' so it never matches. The first pair whose decoded key
			// equals valor supplies the decoded result. With no match, valor goes on unchanged.
			if (tipoDato.toUpperCase().indexOf("VALORES") == 0) {
				String[] p = StringUtility.getStringUtility().split(tipoDato, ":");
				for (int i = 0; i < p.length; i++) {
					String[] q = StringUtility.getStringUtility().split(p[i], "=");
					if (q.length == 2
						&& valor.compareTo(
								FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(q[0])) == 0) {
						ret = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(q[1]);
						break;

					}
				}
			}
			else if (tipoDato.toUpperCase().indexOf("CTE:") == 0) {
				ret = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(tipoDato.substring("CTE:".length()));
			}
			else if (tipoDato.toUpperCase().indexOf("FUNCION") == 0) {
				// The substring skips the seven letters of "FUNCION" plus one separator character.
				// The rest is split on commas and passed with valor to ejecutaMetodoDeClase.
				ret = this.ejecutaMetodoDeClase(tipoDato.substring(8).split(","), valor);
			}

			// A mapping that happens to return valor itself is treated as no change and falls
			// through to the type formatting.
			if (ret.compareTo(valor) != 0) {
				return ret;
			}

			tipoDato = "";
			try {
				tipoDato = this.getGestor().traduceCadena(propiedades.get("TIPODATO").toString());
			}
			catch (	Exception ex) {
				return ret;
			}

			if (tipoDato.equalsIgnoreCase("Num")) {
				return formateoADecimalesBigDecimal(valor, propiedades.get("DECIMALES"));
			}
			else if (tipoDato.equalsIgnoreCase("NumSigno")) {

				/*Si no tiene N al principio se formatea el valor completo*/
				ret= formateoADecimalesBigDecimal(valor.charAt(0) == 'N' ? valor.substring(1) : valor,
						propiedades.get("DECIMALES"));

				if (valor.charAt(0) == 'N') {
					ret = "-" + ret;
				}
			
				return ret;
			}
			else if (tipoDato.equalsIgnoreCase("FechaInvertida")) {
				switch (ret.length()) {
				case 6 :
					ret = ret.substring(4, 6) +
							ret.substring(2, 4) +
							ret.substring(0, 2);

					return ret;
				case 8 :
					ret = ret.substring(4, 8) +
							ret.substring(2, 4) +
							ret.substring(0, 2);


					return ret;
				default :
					throw(new ExceptionMotor(LITERAL_LONGITUD_ERRONEA));
				}
			}
			else {
				if (valor.trim().length() == 0) {
					return "";
				}

				// Here an apostrophe becomes an acute accent, the opposite of formateaValor.
				ret = StringUtility.getStringUtility().rTrim(ret);
				/* comilla simple --> acento agudo */
				ret = ret.replaceAll("'","\u00B4");

			}
			return ret;
		}
		catch (ExceptionMotor ex) {
			throw(ex);
		}
		catch (Exception ex) {
			throw(new ExceptionMotor(ex));
		}
	}
	
	/**
	 * Deja todo preparado con el path del fichero TXT para que lo analice la aplicación de reglas de validación
	 * 
	 * @param ficheroTXT
	 *            path del fichero TXT
	 * @return boolean true cuando todo finaliza Ok y false cuando encuentra un
	 *         error.
	 * @throws ExceptionMotor
	 *             cuando ocurre un error irrecuperable.
	 */
	public boolean reglasDeValidacion(
				final String ficheroTXT)
									 throws
										ExceptionMotor {
		try {
			// Table definitions come from the translation manager, so without one nothing can be
			// identified.
			if (this.getGestor() == null) {
				throw (new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor"));
			}

			// The file must be open before the pass and is closed once it finishes.
			abrirFichero(ficheroTXT);

			final boolean ret = reglasDeValidacion();

			cerrarFichero();

			return ret;
		}
		catch (ExceptionMotor ex) {
			throw(ex);
		}
		catch (Exception ex) {
			throw(new ExceptionMotor(ex));
		}
	}

	/**
	 * Cierra el acceso sobre el fichero.
	 * 
	 * Tras finalizar el proceso de reglas de validación, cerraremos el acceso al
	 * fichero con el fin de liberarlo y poder realizar otras operaciones si procede.
	 * 
	 * @throws ExceptionMotor En caso de error al cerrar.
	 */
	public void cerrarFichero() throws ExceptionMotor {
		this.instanciaReglasValidacionComun.cerrarFichero();
	}

	/**
	 * Abrir autonomo.
	 * 
	 * @param bytes Bytes a procesar por la lógica de Reglas de validación.
	 * 
	 * @throws ExceptionMotor En caso de error al abrir fichero.
	 */
	public void abrirFichero(final byte[] bytes) throws ExceptionMotor {
		this.instanciaReglasValidacionComun.abrirFichero(bytes);
	}	
	
	/**
	 * Abrimos el fichero de entrada.
	 * 
	 * @param ficheroTXT
	 *            nombre del fichero de entrada.
	 * 
	 * @throws ExceptionMotor
	 *             If there is an error.
	 */
	public void abrirFichero(final String ficheroTXT)
			throws ExceptionMotor {
		try {
			// The whole file is loaded into memory as bytes, and the helper then reads from those
			// bytes.
			this.abrirFichero(
					FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroTXT));
		}	catch (final FileNotFoundException e) {
			throw new ExceptionMotor(e);
		}	catch (final IOException e) {
			throw new ExceptionMotor(e);
		}
	}

	/**
	 * Devuelve la siguiente linea.
	 * 
	 * @return the next line.
	 * @throws ExceptionMotor If there is an error reading the line.
	 */
	public String lineaSiguiente() throws ExceptionMotor {
		return this.instanciaReglasValidacionComun.lineaSiguiente();
	}

	/**
	 * Recorre las líneas del fichero, identifica la tabla de cada una y
	 * registra sus campos.
	 * 
	 * @throws ExceptionMotor
	 */
	@Override
	protected void recorridoFicheroReglasValidacion() throws ExceptionMotor {

		String cadena = "";
		List<ITipoDatosCampos> campos = null;
		Map<String, String> propCampos = null;
		final List<ITipoDatosTabla> listaTablas = getGestor()
				.getTablas();
		final List<ITipoDatosTabla> listaTablasAdicionales = getGestor()
				.getTablasAuxiliares();
		String cad = "";

		/*para los campos normales de la tabla*/
		List<ITipoDatosCampoValor> camposTabla = null;

		int longitudRegistro = 0;
		int i = 0, j = 0;

		ITipoDatosIdentificarTabla ret = null;
		int accesoDirectoTablaAdicional = 0;

		while ((cadena = lineaSiguiente()) != null) {
			// Cortamos si se ha cancelado
			if (this.getGestorFichero().isFueCancelado()) {
				getSesion().
					getOrigenDeDatos().
						rollBack(true);
				throw(new ExceptionMotor("CORTAR EJECUCION SIN MAS"));
			}
			// Lines that consist only of the line separator are skipped.
			if (cadena.compareTo(this.instanciaReglasValidacionComun.getSaltoDeLinea()) != 0) {
				// miramos que tabla es
				ret = instanciaReglasValidacionComun.identificameTablaDeCadena(cadena);

				// Lines that match no table are ignored.
				if (ret != null) {
					// The index refers to the order of the manager's table list.
					i = ret.getIndice();
					// consumimos caracteres
					cadena = instanciaReglasValidacionComun.consumeDeCadena(
							cadena, ret.getPosicionesAConsumir());

					/*Instanciamos nuevo objeto para ir añadiendo cada campo y tabla para montar el registro*/
					camposTabla = null;
					camposTabla = new ArrayList<ITipoDatosCampoValor>();

					// sacamos toda la lista de campos
					campos = listaTablas.get(i)
							.getCampos();
					propCampos = null;

					// recorremos cada campo de la tabla
					for (j = 0; j < campos.size(); j++) {
						// Cogemos propiedades del campo
						propCampos = campos.get(j)
								.getPropiedadesCampos();
						if (propCampos != null) {
							// The forced length is written into the field's own property map, so
							// it stays in place for every later line of this table.
							if (propCampos.containsKey("NOEXPORTAR")) {
								// si tiene esta propiedad forzamos para que no consuma caracteres
								propCampos.put("LONGITUD", "0");
							}
						}
						// Once the line is used up, a field marked EVITARSALTODELINEA keeps
						// reading lines until it gets a non-empty one. The field then continues on
						// the next physical line instead of coming out empty.
						if (cadena.length() == 0) {
							// Si la cadena en curso tiene longitud cero (no
							// consume
							// caracteres al no exportar), los vamos a comer a
							// lo bestia hasta...
							if (propCampos.get("EVITARSALTODELINEA") != null) {
								while ((cadena != null)
										&& (cadena.length() == 0)) {
									cadena = lineaSiguiente();
								}
								if (cadena == null) {
									// fin de fichero: el campo queda vacío, como al final de una línea
									cadena = "";
								}
							}

						}
						// sacamos la longitud
						longitudRegistro = instanciaReglasValidacionComun
								.sacarLongitud(cadena, propCampos
										.get("LONGITUD"));

						// sacamos los caracteres correspondientes al campo
						if (longitudRegistro == -1) {
							cad = cadena;
						}
						else {
							cad = cadena.substring(0, longitudRegistro);
						}

						// consumimos caracteres
						cadena = instanciaReglasValidacionComun
								.consumeDeCadena(cadena, cad.length());

						// Only fields already declared as variables, keyed by their upper-case
						// name, get the raw value stored.
						if (this.getGestor()
								.getVariables()
								.containsKey(
										campos.get(j)
												.getNombreCampo()
												.toUpperCase())) {
							this.getGestor()
									.getVariables()
									.put(campos.get(j)
											.getNombreCampo()
											.toUpperCase(),
												cad);
						}

						// A field enters the record under its own name only if it is named and has
						// neither NOIMPORTAR nor IMPORTARESPECIAL. IMPORTARESPECIAL fields are
						// added further down even when NOIMPORTAR is set.
						if ((campos.get(j)
								.getNombreCampo().length() != 0)
								&& (propCampos.get("NOIMPORTAR") == null)
								&& (propCampos.get("IMPORTARESPECIAL") == null)) {
							// importa el campo con su valor
							camposTabla
									.add(new TipoDatosCampoValor(
												campos.get(j)
													.getNombreCampo(),
														cad));
						}
						else if (propCampos.get("IMPORTARESPECIAL") != null) {
							// A value other than "true" becomes the suffix of the agreed name.
							// With "true" the suffix comes from TIPODATO instead.
							if (!propCampos
									.get("IMPORTARESPECIAL")
									.equalsIgnoreCase("true")) {
								// se incluye el campo IMPORTARESPECIAL con
								// un nombre pactado
								camposTabla
										.add(new TipoDatosCampoValor(
											"PARTIDA_ESPECIAL_"
												+ propCampos
														.get(
															"IMPORTARESPECIAL")
															.toString(),
																cad));
							}
							else {
								//se incluye el campo IMPORTARESPECIAL con el nombre que indique el tipo de dato
								camposTabla
										.add(new TipoDatosCampoValor(
											"PARTIDA_ESPECIAL_"
												+ propCampos
														.get(
															"TIPODATO")
															.toString(),
																cad));
							}
						}
					}

					/* Si hay ruta de datos adicionales, consumimos los campos de la tabla adicional*/
					if (this.getGestorFichero()
							.getRutaDatosAdicionales()
							.length() > 0) {
						// At most one line of the additional file is read per record, and only for
						// tables that have an additional table. Its fields are appended to the
						// same record.
						accesoDirectoTablaAdicional = getGestor()
								.getTableAdicionalIndex(
									listaTablas.get(i)
										.getNombreTabla());
						if (accesoDirectoTablaAdicional > -1) {
							cadena =  this.instanciaReglasValidacionComun
											.lineaSiguienteAdicional();
							// sacamos todos los campos de la tabla adicional
							campos = listaTablasAdicionales
										.get(accesoDirectoTablaAdicional)
											.getCampos();
							propCampos = null;
							for (j = 0; j < campos.size(); j++) {
								// Cogemos propiedades del campo
								propCampos = campos.get(j)
										.getPropiedadesCampos();
								// sacamos la longitud
								longitudRegistro = this.instanciaReglasValidacionComun
										.sacarLongitud(cadena,
												propCampos.get("LONGITUD"));

								// sacamos los caracteres correspondientes al
								// campo
								if (longitudRegistro == -1) {
									cad = cadena;
								}
								else {
									cad = cadena.substring(0,
											longitudRegistro);
								}

								// consumimos caracteres
								cadena = this.instanciaReglasValidacionComun
										.consumeDeCadena(cadena,
												cad.length());

								if ((campos.get(j)
										.getNombreCampo().length() != 0)
										&& (propCampos.get("NOIMPORTAR") == null)) {
									/*Para cada campo, con su valor, se incluye el campo en la lista de campos del registro*/
									camposTabla
											.add(new TipoDatosCampoValor(
															campos.get(j)
																.getNombreCampo(),
																	cad));
								}
							}
						}

					}
					// One record is registered per identified line, including its additional
					// fields.
					this.comunRegistroNuevo(listaTablas.get(i),camposTabla,null,null);
					camposTabla = null;
				}
			}

		}
	}

	protected boolean esValorPorDefecto(
				String valor,
				final IRegEntrada ent) {
		String valorInicial = ent.getValorInicial();
		try {

			// Numbers are compared first, so "1.00" matches an initial value of "1". Only when
			// parsing fails are the trimmed texts compared, ignoring case.
			return Double.parseDouble(valor) == Double.parseDouble(valorInicial);
		}
		catch (Exception ex) {}

		return (valor.trim().equalsIgnoreCase(valorInicial.trim()));
	}

	/**
	 * Parte común de partidaModificada y establecerPartida: gestiona la tabla
	 * en curso y decide si la partida debe tratarse.
	 * 
	 * @param campo nombre de la partida.
	 * @param valor valor de la partida.
	 * @return false si la partida no debe tratarse por tener su valor por defecto.
	 * @throws ExceptionMotor si falla el alta del registro o la consulta de la partida.
	 */
	protected boolean parteComunPartidaModificadaOEstablecerPartida(
			final String campo, final String valor)
			throws ExceptionMotor {

		final String campoSinParentesis = FuncionesUtiles.getFuncionesUtiles()
				.dameNombrePartidaSinParentesis(campo);

		try {

			String muevetabla = "";
			String tabla = "";

			// A field without MUEVETABLA or TABLA reads as "" here.
			try {
				muevetabla = ((String) this.getGestor().getCampo(campo)
						.get("MUEVETABLA")).toString();
			}
			catch (final Exception ex) {
				muevetabla = "";
			}
			try {
				tabla = ((String) this.getGestor().getCampo(campo)
						.get("TABLA")).toString();
			}
			catch (final Exception ex) {
				tabla = "";
			}
			// Applies when the field belongs to a table other than the one in progress. A default
			// value skips the field and opens no record. Otherwise a record is added, unless
			// ACCION is set, and the table becomes current.
			if ((tabla.length() > 0)
					&& !this.getTablaEnCurso()
							.equalsIgnoreCase(tabla)) {
				if (esValorPorDefecto(valor, this.getGestorConfiguracion()
						.getEntrada(campoSinParentesis))) {
					return false;
				}
				if (this.getGestor().getCampo(campo)
						.get("ACCION") == null) {
					this.getSesion()
							.getOperaciones()
							.anniadirRegistro(tabla);
				}
					setTablaEnCurso(tabla);
			}
			if (muevetabla.length() <= 0) {
				return true;
			}
			// Reaching the MUEVETABLA table closes the current one. The next field of another
			// table then opens a new record.
			if (this.getTablaEnCurso()
					.equalsIgnoreCase(muevetabla)) {
				setTablaEnCurso("");
				return true;
			}
			// When the current table differs from MUEVETABLA, the field is handled only if its
			// value is not the default.
			if (!esValorPorDefecto(valor,
					this.getGestorConfiguracion().getEntrada(
							campoSinParentesis))) {
				return true;
			}

			return false;
		} catch (final ExceptionMotor ex) {
			throw(ex);
		} catch (final Exception ex) {
			throw(new ExceptionMotor(ex));
		}
	}

	@Override
	protected boolean partidaModificada(
			final String campo, final String valor)
			throws ExceptionMotor {
		// A field skipped by the common check still counts as a success. The rules engine is not
		// called for it.
		if (!(this.parteComunPartidaModificadaOEstablecerPartida(campo, valor))) {
			return true;
		}

		return this.getSesion().getGestionReglas()
				.partidaModificada(campo, valor);
	}

	@Override
	protected boolean establecerPartida(
			final String campo, final String valor)
			throws ExceptionMotor {
		// A field skipped by the common check still counts as a success. Nothing is set for it.
		if (!(this.parteComunPartidaModificadaOEstablecerPartida(campo, valor))) {
			return true;
		}

		return this.getSesion().getOperaciones()
				.establecerPartida(campo, valor);
	}

	/**
	 * @param tablaEnCurso
	 *            the tablaEnCurso to set
	 */
	protected void setTablaEnCurso(
			final String tablaEnCurso) {
		this.tablaEnCurso = tablaEnCurso;
	}

	/**
	 * @return the tablaEnCurso
	 */
	protected String getTablaEnCurso() {
		return this.tablaEnCurso;
	}

	/**
	 * Datos comunes para el Multithread.
	 * 
	 */
	protected class reglasValidacionComun extends CodigoComun{

		/**
		 * Serial UID.
		 */
		private static final long  serialVersionUID = 1L;

	}

	/**
	 * Formatea el valor con la implementación de la clase padre y lo
	 * devuelve envuelto en un {@link ITipoDatoRetornoMetodo}.
	 */
	@Override
	public ITipoDatoRetornoMetodo formateaValorRecursiva(
			final String tipoDato,
			final String valor, 
			final Map<String,String> propiedades,
			final String concepto)
				throws ExceptionMotor {
		return new TipoDatoRetornoMetodo(super.formateaValor(tipoDato, valor, propiedades, concepto));
	}

	/**
	 * Añade el registro al motor con la implementación de la clase padre y
	 * devuelve el resultado envuelto en un {@link ITipoDatoRetornoMetodo}.
	 */
	@Override
	public ITipoDatoRetornoMetodo anniadirElRegistroAlMotorRecursiva(
				final String nombreTabla,
				final List<ITipoDatosCampoValor> campos)
			throws ExceptionMotor {
		return new TipoDatoRetornoMetodo(super.anniadirElRegistroAlMotor(nombreTabla, campos));
	}

	/**
	 * The line is kept by the helper, so setting it here has no effect and reads go to the helper.
	 */
	@Override
	protected void setLineaFichero(final String linea) {}

	@Override
	protected String getLineaFichero() {
		return this.instanciaReglasValidacionComun.getLineaFichero();
	}
}
