package es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe;

import es.selbezo.pftw.mtrc.configuracion.RegError;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.ExportacionBOE;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.GeneradorLineas;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.IExportacionBOE;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.IGeneradorLineas;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosAnotacionBitacora;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosIdentificarTabla;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrc.tipos.TipoDatosAnotacionBitacora;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidacionCaracteres extends CodigoComun implements IValidacionCaracteres, IValidacionCaracteresCaller {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds table marks, each followed by the field entries of its group.
	 */
	protected List<ITipoDatosAnotacionBitacora> bitacora = null;
	protected String ultimaTabla = "";
	/**
	 * Maps each table to the name of the field that opened its latest group.
	 */
	protected Map<String, String> primerCampoTabla = null;
	protected boolean usarPosteriormenteBitacora = false;
	private boolean errores2ValorPorDefecto = false;

	/**
	 * Characters of the current line consumed so far.
	 */
	protected int contadorPosicionActualLinea = 0;

	/***
	 * Inicializa la validación previa de los datos por bloques.
	 * 
	 * @throws ExceptionMotor
	 ****/
	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			super.init(parametros);
			// Every init switches error-to-default substitution off again.
			this.errores2ValorPorDefecto = false;
			bitacora = new ArrayList<ITipoDatosAnotacionBitacora>();
		} catch (ExceptionMotor exc) {
			throw exc;
		} catch (Exception e2) {
			throw new ExceptionMotor(e2);
		}
	}

	/***
	 * Función que pasado el path de un fichero, valida los datos contra la
	 * estructura BOE del mismo.
	 * 
	 * @param ficheroTXT
	 * @return Devuelve TRUE si no ve errores y FALSE si es lo contrario.
	 * @throws ExceptionMotor
	 ****/
	@Override
	public boolean validaCaracteres(String ficheroTXT) throws ExceptionMotor {

		boolean ret = false;
		try {
			if (getGestorBOE() == null) {
				throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");
			}

			ret = validaCaracteres(FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroTXT));
		} catch (ExceptionMotor exc) {
			throw exc;
		} catch (Exception e2) {
			throw new ExceptionMotor(e2, "Fichero " + ficheroTXT);
		}
		return ret;
	}

	/***
	 * Función que pasado un array de bytes, valida los datos contra la estructura
	 * BOE del mismo.
	 * 
	 * @param bytes
	 * @return Devuelve TRUE si no ve errores y FALSE si es lo contrario.
	 * @throws ExceptionMotor
	 ****/
	@Override
	public boolean validaCaracteres(byte[] bytes) throws ExceptionMotor {
		boolean ret = false;
		try {
			if (getGestorBOE() == null) {
				throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");
			}

			getGestorFichero().errClear();
			abrirFichero(bytes);
			ret = validaCaracteres();
			cerrarFichero();
		} catch (Exception ex) {
			// The file is closed only if it was opened, so a failed open does not fail again on
			// close.
			if (isFicheroAbierto()) {
				cerrarFichero();
			}
			if (ex instanceof ExceptionMotor) {
				throw (ExceptionMotor) ex;
			} else {
				throw new ExceptionMotor(ex);
			}
		}
		return ret;
	}

	/***
	 * Estima si las partidas han de ir guardadas en la bitacora.
	 * 
	 * @param partida
	 * @param valor
	 * @param propCampos
	 * @param numeroLineaFichero
	 * @throws ExceptionMotor
	 ****/
	@Override
	public void estimaGuardarBitacora(String partida, String valor, Map<String, String> propCampos,
			int numeroLineaFichero) throws ExceptionMotor {

		try {
			if (!isUsarPosteriormenteBitacora()) {
				return;
			}

			// Custom model functionality may handle the call. If it returns a result, the default
			// logic is skipped.
			if (getModelo() != null && getModelo().getFuncionalidadPersonalizadaModelo() != null) {
				ITipoDatoRetornoMetodo ret = getModelo().getFuncionalidadPersonalizadaModelo()
						.estimaGuardarBitacora(this, partida, valor, propCampos, numeroLineaFichero);
				if (ret.isRetornaResultado()) {
					return;
				}
			}

			estimaGuardarBitacoraRecursivo(partida, valor, propCampos, numeroLineaFichero);

		} catch (ExceptionMotor exc) {
			throw exc;
		} catch (Exception e2) {
			throw new ExceptionMotor(e2, partida);
		}
	}

	/***
	 * Indica si el campo es para la tabla del cual se conoce el primer campo
	 * 
	 * @param partida
	 * @param tabla
	 * @return
	 * @throws ExceptionMotor
	 ****/
	protected boolean esPrimerCampoDeTabla(String partida, String tabla) throws ExceptionMotor {
		try {

			// Indexed names are compared after dameNombrePartidaSinParentesis is applied to both
			// sides.
			if (partida.contains("(")) {
				// Sacar el nombre de campo sin los parentesis...
				return FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(partida)
						.equalsIgnoreCase(FuncionesUtiles.getFuncionesUtiles()
								.dameNombrePartidaSinParentesis(primerCampoTabla.get(tabla)));
			} else {
			return (partida.equalsIgnoreCase(primerCampoTabla.get(tabla)));
			}
		} catch (Exception ex) {

			throw new ExceptionMotor(ex, partida + "(" + tabla + ")");
		}
	}

	/***
	 * Quita el identificador de filtro en las entradas de bitacora, para que no
	 * cuenten como campos normales y poder recorrer la bitacora correctamente.
	 * 
	 * @param entradaBitacora
	 * @return
	 ****/
	protected String quitaFiltroAEntradaBitacora(String entradaBitacora) {
		String ret = entradaBitacora;
		// Filter entries are stored with this prefix by estimaGuardarBitacoraRecursivo.
		if (entradaBitacora.startsWith("[FILTRO]")) {
			ret = entradaBitacora.substring("[FILTRO]".length());
		}
		return ret;
	}

	/***
	 * Estima si las partidas han de ir guardadas en la bitacora y las anota en
	 * ella.
	 * 
	 * @param partida
	 * @param valor
	 * @param propCampos
	 * @param numeroLineaFichero
	 * @throws ExceptionMotor
	 ****/
	@Override
	public ITipoDatoRetornoMetodo estimaGuardarBitacoraRecursivo(String partida, String valor,
			Map<String, String> propCampos, int numeroLineaFichero) throws ExceptionMotor {
		try {
			if (!isUsarPosteriormenteBitacora()) {
				return new TipoDatoRetornoMetodo(ITipoDatoRetornoMetodo.tipoDato_Void);
			}
			if (propCampos != null) {
				if (propCampos.containsKey("NOIMPORTAR")) {
					return new TipoDatoRetornoMetodo(ITipoDatoRetornoMetodo.tipoDato_Void);
				}
			}
			// A field with no name must carry NOIMPORTAR.
			if (partida.trim().length() == 0) {
				throw new Exception("¿Deberia llevar NOIMPORTAR? Campo " + propCampos);
			} else {
				String tabla = getModelo().getGestorConfiguracion().getEntrada(partida).getIdTabla();
				boolean esPrimerCampoDeTabla = false;
				// A new group opens when the log is empty, when the table changes, or when this
				// field is the first one of its table, which marks a new repetition.
				if (bitacora.size() == 0 || !tabla.equalsIgnoreCase(ultimaTabla)
						|| esPrimerCampoDeTabla(partida, tabla)) {
					/*
					 * Hay que añadir marca de inicio de tabla o bien se trata del primer codigo o
					 * bien es la primera vez que accedo a esta tabla o el campo es el primero de la
					 * tabla
					 */
					if (bitacora.size() > 0 && primerCampoTabla.get(tabla) != null
							&& !tabla.equalsIgnoreCase(ultimaTabla) && !esPrimerCampoDeTabla(partida, tabla)) {
						// pero resulta que hay que añadir una tabla que en su día se omitió el primer
						// campo, ordenar la bitacora
						int i = bitacora.size() - 1;
						// The table was seen before but this field is not its first, so no new
						// mark is opened. The field is inserted right after the last entry
						// belonging to that table, which is its mark or any of its fields. If none
						// exists, the loop throws below.
						boolean guarda = false;
						while (i >= 0) {
							if (bitacora.get(i).isEsTabla() && bitacora.get(i).getNombreCampo().equalsIgnoreCase(tabla)) {
								guarda = true;
							}
							// Filter entries carry the [FILTRO] prefix and must be stripped before
							// their configuration entry can be looked up.
							if (!guarda && !bitacora.get(i).isEsTabla() && tabla.equalsIgnoreCase(getModelo()
									.getGestorConfiguracion()
									.getEntrada(quitaFiltroAEntradaBitacora(bitacora.get(i).getNombreCampo())).getIdTabla())) {
								guarda = true;
							}
							if (guarda) {
								// Indico estar en la posicion i+1
								ITipoDatosAnotacionBitacora td = new TipoDatosAnotacionBitacora(partida, tabla, valor,
										numeroLineaFichero);
								if (primerCampoTabla.get(tabla) != null && esPrimerCampoDeTabla(partida, tabla)) {
									td.setEsPrimerCampoDeTabla(true);
								}
								// i + 1 is at most the size, so the insert stays in range.
								bitacora.add(i + 1, td);
								return new TipoDatoRetornoMetodo(ITipoDatoRetornoMetodo.tipoDato_Void);
							}
							i--;
						}
						throw new ExceptionMotor("Error al ordenar partida " + partida + " de tabla " + tabla);
					}
					// Marca de inicio de tabla
					bitacora.add(new TipoDatosAnotacionBitacora(tabla, numeroLineaFichero));
					esPrimerCampoDeTabla = true;
					ultimaTabla = tabla;
					primerCampoTabla.put(tabla, partida);
				}

				ITipoDatosAnotacionBitacora td = new TipoDatosAnotacionBitacora(partida, tabla, valor,
						numeroLineaFichero);
				if (esPrimerCampoDeTabla) {
					// Vemos si determinado por lo filtros faltan partidas por añadir, para que en
					// el borrado no se borre la tabla...
					td.setEsPrimerCampoDeTabla(true);

					// FILTRO has the form NAME=VALUE;NAME=VALUE, and every item needs an '='.
					// Partida CAMPO(3) with FILTRO A=1;B=2 adds [FILTRO]A(3) with value 1 and
					// [FILTRO]B(3) with value 2, both ahead of the field itself. propCampos must
					// not be null here.
					String filtro = propCampos.get("FILTRO");
					if (filtro != null && filtro.trim().length() > 0) {
						String[] filtros = filtro.split(";");
						String indice = "";
						if (partida.endsWith(")")) {
							// The index suffix runs from the first '(' to the end, parentheses
							// included.
							indice = partida.substring(partida.indexOf("("));
						}
						for (String filter : filtros) {
							String[] filt = filter.split("=");
							ITipoDatosAnotacionBitacora tdFiltro = new TipoDatosAnotacionBitacora(
									"[FILTRO]" + filt[0].trim() + indice, tabla, filt[1].trim(), numeroLineaFichero);
							bitacora.add(tdFiltro);
						}
					}
				}
				bitacora.add(td);
			}
		} catch (ExceptionMotor exc) {
			throw exc;
		} catch (Exception e2) {
			throw new ExceptionMotor(e2, partida);
		}
		return new TipoDatoRetornoMetodo(ITipoDatoRetornoMetodo.tipoDato_Void);
	}

	/***
	 * Función que calcula la TRANSF que suele ir aproximadamente en función del
	 * TIPODATO.
	 * 
	 * @return Si fue correcto el cálculo, se podrá leer la propiedad TRANSF.
	 ****/
	@Override
	public String getTransformacionSegunTipoDato(String tipoDato) throws ExceptionMotor {
		try {
			// Custom model functionality may supply the transformation first.
			if (getModelo() != null && getModelo().getFuncionalidadPersonalizadaModelo() != null) {
				ITipoDatoRetornoMetodo ret = getModelo().getFuncionalidadPersonalizadaModelo()
						.getTransformacionSegunTipoDato(this, tipoDato);
				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsString();
				}
			}

			return getTransformacionSegunTipoDatoRecursivo(tipoDato).getObjetoRetornoAsString();
		} catch (ExceptionMotor exc) {
			throw exc;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/***
	 * Función que valida el contenido actual del fichero (con respecto al BOE). Esta
	 * función realiza verdaderamente la validación y llama a addError o addWarning
	 * si encuentra problemas, no esperes una lista de errores.
	 * 
	 * @see validaCaracteres(String ficheroTXT)
	 * @return Devuelve TRUE si no ve errores y FALSE si es lo contrario.
	 * @throws ExceptionMotor
	 ****/
	@Override
	public boolean validaCaracteres() throws ExceptionMotor {
		try {
			// Log, cancel flag, error limit, error list and result are reset on every run.
			bitacora.clear();
			ultimaTabla = "";
			primerCampoTabla = new HashMap<>();

			getGestorFichero().setFueCancelado(false);
			setSuperoNumeroMaximoErrores(false);
			getGestorFichero().errClear();
			setCorrecto(true);

			if (getGestorFichero() == null) {
				throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");
			}

			String cadena = "";
			List<ITipoDatosCampos> campos = null;
			List<String> errores = null;
			Map<String, String> propCamposOriginal = null, propCampos = null;
			int accesoDirectoTablaAdicional;
			List<ITipoDatosTabla> listaTablas = getGestorBOE().getTablas();
			List<ITipoDatosTabla> listaTablasAdicionales = getGestorBOE().getTablasAuxiliares();
			Map<String, String> variables = getGestorBOE().getVariables();

			String cad = "", cadenaLeida = "";
			String cadenaAGrabar = "";
			boolean grabarCadenaAGrabar = false;
			String sustitucionLectura = "";
			int longitudRegistro = 0;
			String registroAnterior = "";
			boolean esSiguiente = false;
			// Read-record totals are filled only when empty, so validating again does not count
			// twice.
			boolean introducirLeidos = (getGestorFichero().gettotalesLeidos().size() == 0);
			while ((cadenaLeida = lineaSiguiente()) != null) {
				if (getGestorFichero().isFueCancelado()) {
					throw new ExceptionMotor("Cancelado...");
				}
				// The position counter is per line and feeds POSICIONFICHERO in errors.
				contadorPosicionActualLinea = 0;
				cadena = cadenaLeida;
				cadenaAGrabar = "";
				grabarCadenaAGrabar = false;
				// A line equal to the line separator is written through as a line break.
				if (cadena.compareTo(getSaltoDeLinea()) == 0) {
					// Introducir salto de linea
					cadenaAGrabar = cadena;
				} else {
					ITipoDatosIdentificarTabla ret = identificameTablaDeCadena(cadena);
					if (ret != null) {
						int i = ret.getIndice();

						// Cargar registro...
						cad = cadena.substring(0, ret.getPosicionesAConsumir());
						// The record key is compared case-insensitively with the key of the
						// previous recognised line. The first line is never a repetition.
						esSiguiente = (registroAnterior.length() != 0) && cad.equalsIgnoreCase(registroAnterior);
						contadorPosicionActualLinea += ret.getPosicionesAConsumir();
						if (introducirLeidos) {
							getGestorFichero()
									.addRegistroLeido(listaTablas.get(i).getNombreTabla().toUpperCase());
						}

						cadena = consumeDeCadena(cadena, cad.length());
						cadenaAGrabar += cad;

						campos = listaTablas.get(i).getCampos();
						errores = new ArrayList<String>();
						propCampos = null;
						for (int j = 0; j < campos.size(); j++) {
							errores.clear();

							propCamposOriginal = FuncionesUtiles.getFuncionesUtiles()
									.traducirTipoCampo(campos.get(j).getPropiedadesCampos(), getGestorBOE());

							if (propCamposOriginal == null) {
								propCampos = null;
							} else {
								// The translated properties are cloned, so ESSIGUIENTE, the
								// LONGITUD override and the SUSTITUCION removal do not alter the
								// shared definition. This relies on traducirTipoCampo returning a
								// HashMap.
								propCampos = (Map<String, String>) ((HashMap<String, String>) propCamposOriginal)
										.clone();
							}
							if (propCampos != null && esSiguiente) {
								propCampos.put("ESSIGUIENTE", "true");
							}
							if (propCampos != null) {
								// A NOEXPORTAR field consumes nothing from the line.
								if (propCampos.containsKey("NOEXPORTAR")) {
									propCampos.put("LONGITUD", "0");
								}
							}

							// SUSTITUCION must be present. A non-empty value replaces the field on
							// output even when the field validated.
							sustitucionLectura = propCampos.get("SUSTITUCION").toString();
							propCampos.remove("SUSTITUCION");
							// A length of -1 takes the rest of the line.
							longitudRegistro = sacarLongitud(cadena, propCampos.get("LONGITUD"));
							if (longitudRegistro == -1) {
								cad = cadena;
							} else {
								cad = cadena.substring(0, longitudRegistro);
							}
							cadena = consumeDeCadena(cadena, cad.length());

							// Only variables already declared are updated, and they get the raw
							// slice.
							if (variables.containsKey(campos.get(j).getNombreCampo().toUpperCase())) {
								variables.put(campos.get(j).getNombreCampo().toUpperCase(), cad);
							}

							// The coletilla is reset for each field. A non-empty one later means a
							// transformation fixed the value.
							setColetillaWarning("");
							// NI VALIDAR skips validation, leaving errores empty from the clear
							// above.
							if (propCampos.get("NOIMPORTAR") == null || !propCampos.get("NOIMPORTAR").toString()
									.equalsIgnoreCase("NI VALIDAR")) {
								// For a repeated record, NO VALIDAR replaces the value with the
								// constant and skips validation. Otherwise the value must match
								// the SIGUIENTES constant.
								if (propCampos.containsKey("SIGUIENTES") && propCampos.containsKey("ESSIGUIENTE")) {
									// Es un registro que tenia que ser anterior al siguiente
									if (propCampos.get("SIGUIENTES").toString().toUpperCase()
											.startsWith("NO VALIDAR")) {
										// con esto me aseguro de que videnciará errores desde fuera, algo de que es
										// CONSTANTE pero vacío...
										cad = dameCadenaCte(propCampos);
									} else {
										// Validar contra determinada constante el valor, o sea contra un patrón...
										Map<String, String> clon = (Map<String, String>) ((HashMap<String, String>) propCampos)
												.clone();
										// The clone was taken before this rewrite, so only its
										// TIPODATO carries the CTE: form. SIGUIENTES is removed
										// from the clone so the value is checked against that
										// constant alone.
										if (!propCampos.get("SIGUIENTES").startsWith("CTE:")) {
											propCampos.put("SIGUIENTES", "CTE:"
													+ FuncionesUtiles.getFuncionesUtiles().codificaCadena(propCampos.get("SIGUIENTES")));
										}

										clon.put("TIPODATO", propCampos.get("SIGUIENTES"));
										clon.remove("SIGUIENTES");
										errores = getGestorBOE().validaCampo(clon, cad);
									}
								} else {
									// Comprobar patrones define en el campo...
									errores = getGestorBOE().validaCampo(propCampos, cad);
								}
							}

							// Candidate transformations come from TIPODATO and TRANSVC, joined
							// with ';'.
							if (errores.size() > 0) {

								setTransf("");
								if (((propCampos.get("TIPODATO")) != null)) {
									setTransf(getTransformacionSegunTipoDato(propCampos.get("TIPODATO").toString()));
								}
								if (((propCampos.get("TRANSVC")) != null)) {
									if (getTransf().length() > 0)
										setTransf(getTransf() + ";");
									setTransf(getTransf() + propCampos.get("TRANSVC").toString());
								}

								// Each candidate transformation is validated in turn, and the
								// first one with no warnings sets the coletilla.
								if (getTransf().length() > 0 && isPermitirTransformaciones()) {
									getGestorFichero().transfCargaTransformaciones(cad, getTransf());
									// Probar las transformaciones hasta dar con una que valide
									while (setTransf(getGestorFichero().transfDameSiguienteTransformacion()) != null) {
										setWarning(getGestorBOE().validaCampo(propCampos, getTransf()));
										if (getWarning().size() == 0) {
											setColetillaWarning(getGestorFichero().transfDameColetilla());
											break;
										}
										setColetillaWarning("");
										// Sigue siendo erróneo probar con el siguiente...
										getGestorFichero().setValor(getTransf());
									}

								}

								// With no coletilla each error counts as an error. When
								// errores2ValorPorDefecto is on, the configured initial value
								// rendered by GeneradorLineas replaces the field, and the run
								// stays correct unless that rendering is empty. With a coletilla
								// the error becomes a warning and the line is flagged for writing.
								for (int k = 0; k < errores.size(); k++) {
									if (getColetillaWarning().length() == 0) {
										if (isErrores2ValorPorDefecto()) {
											// introducir censura, se debe sustituir el valor leido...
											IRegEntrada re = getModelo().getGestorConfiguracion()
													.getEntrada(campos.get(j).getNombreCampo());

											IExportacionBOE expBOE = (IExportacionBOE) FuncionesUtiles
													.getFuncionesUtiles()
													.getInstancia(ExportacionBOE.class, new Object[] { getModelo(),
															Boolean.valueOf(false) });
											IGeneradorLineas genLinOBJ = (IGeneradorLineas) FuncionesUtiles
													.getFuncionesUtiles()
													.getInstancia(GeneradorLineas.class, new Object[] { expBOE });
											sustitucionLectura = genLinOBJ.dameCampo(
													listaTablas.get(i).getNombreTabla(),
													campos.get(j).getNombreCampo(), re.getValorInicial());
											if (sustitucionLectura.length() == 0)
												setCorrecto(false);

											re = null;
											genLinOBJ = null;
										} else {
											setCorrecto(false);
										}
										addError(errores.get(k).toString(), campos.get(j).getNombreCampo(), propCampos,
												"");
									} else {
										grabarCadenaAGrabar = true;
										addWarning(errores.get(k).toString(), campos.get(j).getNombreCampo(),
												propCampos, getColetillaWarning());
									}

									// Once the limit is reached, both lists are trimmed to the
									// maximum and the run stops without reading further lines or
									// reviewing the log.
									if (getGestorFichero().errCount() >= getGestorFichero().getMaxErrores()) {
										setSuperoNumeroMaximoErrores(true);
										FuncionesUtiles.getFuncionesUtiles().dejaSoloNerroresEntreListas(getListaErrores(), getListaWarning(),
												getGestorFichero().getMaxErrores());
										return false;
									}

								}
							}
							// The value written and logged is the transformed one if a
							// transformation validated, otherwise the substitution if any,
							// otherwise the raw slice.
							String valorAGuardar;
							if (getColetillaWarning().length() > 0) {
								cadenaAGrabar += getTransf();
								valorAGuardar = getTransf();
							} else {
								if (sustitucionLectura.length() == 0) {
									cadenaAGrabar += cad;
									valorAGuardar = cad;
								} else {
									cadenaAGrabar += sustitucionLectura;
									valorAGuardar = sustitucionLectura;
									grabarCadenaAGrabar = true;
								}
							}

							if (isUsarPosteriormenteBitacora()) {
								estimaGuardarBitacora(campos.get(j).getNombreCampo().toUpperCase(), valorAGuardar,
										propCampos, getLineaReal());
							}
							// The position advances by the raw slice length even when a
							// substitution of another length is written.
							contadorPosicionActualLinea += cad.length();
						}
						// One line of the additional file is read for each main record that has an
						// additional table. Its errors are never transformed, and reaching the
						// limit throws instead of returning false.
						if (getGestorFichero().getRutaDatosAdicionales().length() > 0) {
							accesoDirectoTablaAdicional = getGestorBOE()
									.getTableAdicionalIndex(listaTablas.get(i).getNombreTabla());
							if (accesoDirectoTablaAdicional > -1) {
								// Voy a recorrer tablas adicionales... aunque siempre de 1 en 1
								String restoLinea = cadena; // lo que queda sin consumir de la linea principal
								cadena = lineaSiguienteAdicional();
								campos = listaTablasAdicionales.get(accesoDirectoTablaAdicional)
										.getCampos();
								errores = new ArrayList<String>();
								propCampos = null;
								for (int j = 0; j < campos.size(); j++) {
									errores.clear();
									propCampos = campos.get(j).getPropiedadesCampos();
									longitudRegistro = sacarLongitud(cadena, propCampos.get("LONGITUD"));
									if (longitudRegistro == -1) {
										cad = cadena;
									} else {
										cad = cadena.substring(0, longitudRegistro);
									}
									cadena = consumeDeCadena(cadena, cad.length());
									if (propCampos.get("NOIMPORTAR") == null || !propCampos.get("NOIMPORTAR")
											.toString().equalsIgnoreCase("NI VALIDAR")) {
										errores = getGestorBOE().validaCampo(propCampos, cad);
									}
									if (errores.size() > 0) {
										setCorrecto(false);
										for (int k = 0; k < errores.size(); k++) {
											addError(errores.get(k).toString(), campos.get(j).getNombreCampo(),
													propCampos, "");
											if (getGestorFichero().errCount() >= getGestorFichero().getMaxErrores()) {
												setSuperoNumeroMaximoErrores(true);
												throw new ExceptionMotor("CORTAR EJECUCION SIN MAS");
											}
										}
									}
								}
								cadena = restoLinea;
							}
						}
						// The key is taken from the original line, not the consumed remainder.
						registroAnterior = cadenaLeida.substring(0, ret.getPosicionesAConsumir());
					}
				}
				// For an unrecognised line cadenaAGrabar is empty, so the whole line is written
				// unchanged.
				if (cadenaAGrabar != null) {
					if (cadenaAGrabar.equalsIgnoreCase(getSaltoDeLinea())) {
						getgestorFicherosIntermediosDatos().saltoDeLinea(grabarCadenaAGrabar);
					} else {
						// Se graba el registro completo con lo que quede sin consumir
						cadenaAGrabar += cadena;
						getgestorFicherosIntermediosDatos().nuevaLinea(cadenaAGrabar, grabarCadenaAGrabar);
					}
				}
			}
			// A cancellation seen after the last line still throws, so it is never reported as
			// valid.
			if (getGestorFichero().isFueCancelado()) {
				throw new ExceptionMotor("Cancelado");
			}

			// The log is only reviewed when the whole file validated.
			if (!isCorrecto()) {
				return false;
			}

			revisarBitacora(listaTablas);

			return true;
		} catch (ExceptionMotor exc) {
			throw exc;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/***
	 * Devuelve si el gestor debe o no registrar metadatos de la bitacora para su
	 * posterior depuración.
	 * 
	 * @return
	 ****/
	@Override
	public boolean isUsarPosteriormenteBitacora() {
		return usarPosteriormenteBitacora;
	}

	/***
	 * Fija si el gestor debe o no registrar metadatos de la bitacora para su
	 * posterior depuración. Por defecto no lo activará, pero si lo activas tendrás
	 * que realizar una depuración posteriormente para que afecte los cambios.
	 * 
	 * @see public List<ITipoDatosAnotacionBitacora> getBitacora()
	 * @param usarPosteriormenteBitacora
	 ****/
	@Override
	public void setUsarPosteriormenteBitacora(boolean usarPosteriormenteBitacora) {
		this.usarPosteriormenteBitacora = usarPosteriormenteBitacora;
	}

	/***
	 * Devuelve la cadena constante completa
	 * 
	 * @param campo
	 * @return
	 ****/
	@Override
	public String dameCadenaCte(Map<String, String> campo) {
		// SIGUIENTES must be present. NO VALIDAR is followed by one separator character, so NO
		// VALIDAR CTE:x yields CTE:x; Math.min covers the bare NO VALIDAR. LONGITUD must parse as
		// an integer.
		String siguientes = campo.get("SIGUIENTES").toString();
		if (siguientes.toUpperCase().startsWith("NO VALIDAR")) {
			siguientes = siguientes.substring(Math.min("NO VALIDAR".length() + 1, siguientes.length()));
		}

		if (siguientes.toUpperCase().startsWith("CTE:")) {
			siguientes = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(siguientes.substring("CTE:".length()));
			if (siguientes.length() == 1 && campo.containsKey("LONGITUD")) {
				// Un único carácter se repite hasta la longitud del campo
				siguientes = FuncionesUtiles.getFuncionesUtiles().rellena(siguientes, siguientes.charAt(0),
						Integer.parseInt(campo.get("LONGITUD")));
			}
		}
		return siguientes;
	}

	/***
	 * Procedimiento que una vez leido el fichero, realizará una optimización en la
	 * bitacora retirando de en medio aquellos registros seguidos que no lleven
	 * información significativa. Se conoce como registros no significativos a
	 * aquellos cuyos campos coinciden con su constante de SIGUIENTES.
	 * 
	 * @throws ExceptionMotor
	 ****/
	@Override
	public void revisarBitacora(List<ITipoDatosTabla> listaTablas) throws ExceptionMotor {
		try {
		if (!isUsarPosteriormenteBitacora()) {
			return;
		}

		Map<Integer, String> nulos = new HashMap<Integer, String>();
		Map<String, String> campo = null;
		// An entry whose value equals its SIGUIENTES constant is recorded as empty by index. The
		// entry just before each table mark is flagged as the last of its group.
		for (int i = 0; i < bitacora.size(); i++) {
			if (!bitacora.get(i).isEsTabla()) {
				campo = getGestorBOE().getCampo(bitacora.get(i).getNombreCampo());
				if (campo != null && campo.containsKey("SIGUIENTES")) {
					String siguientes = dameCadenaCte(campo);
					if (bitacora.get(i).getValor().equals(siguientes)) {
						nulos.put(Integer.valueOf(i), "Siguientes");
					}
				}
			} else {
				// es tabla
				if (i > 0) {
					bitacora.get(i - 1).setEsUltimoCampoDeTabla(true);
				}
			}
		}
		// The last group ends with the list.
		if (bitacora.size() > 0) {
			// el último grupo acaba con la lista
			bitacora.get(bitacora.size() - 1).setEsUltimoCampoDeTabla(true);
		}
		if (nulos.size() == 0) {
			return;
		}

		// Recorrer de tabla en tabla, por si se puede optimizar...
		List<String> tablasHechas = new ArrayList<String>();
		boolean bucle = true;
		// Each distinct table is verified once; the loop ends after a pass finds no unvisited
		// table.
		while (bucle) {
			bucle = false;
			for (int i = 0; i < bitacora.size(); i++) {
				if (bitacora.get(i).isEsTabla() && !tablasHechas.contains(bitacora.get(i).getTabla())) {
					bucle = true;
					tablasHechas.add(bitacora.get(i).getTabla());
					verificaTabla(bitacora.get(i).getTabla(), nulos);
				}
			}
		}

		// The nulos indexes stop matching the list once removal starts, so they are dropped first.
		nulos.clear();
		bucle = true;
		// Removing entries shifts indexes, so the scan restarts after each LIMPIAR mark is
		// handled. Only entries of the marked table are removed, up to and including the one
		// flagged last of its group, so interleaved entries of other tables stay.
		while (bucle) {
			bucle = false;
			for (int i = 0; i < bitacora.size(); i++) {
				if (bitacora.get(i).isEsTabla() && bitacora.get(i).getValor().equalsIgnoreCase("LIMPIAR")) {
					String tabla = bitacora.get(i).getTabla();
					bitacora.remove(i);
					// Me recorro toda la bitacora hasta quitar los que sean de la tabla
					for (int j = i; j < bitacora.size(); j++) {
						if (bitacora.get(j).getTabla().equalsIgnoreCase(tabla)) {
							if (bitacora.get(j).isEsUltimoCampoDeTabla()) {
								// Es el último registro que quito y salgo, despues del bucle for
								bitacora.remove(j);
								break;
							}
							bitacora.remove(j);
							j--;
						}
					}
					// Procedo a ejecutar de nuevo toda la bitacora por esta ejecución
					bucle = true;
					break;
				}
			}
		}
		} catch (ExceptionMotor exc) {
			throw exc;
		} catch (Exception e2) {
			throw new ExceptionMotor(e2);
		}
	}

	/***
	 * Determina por una tabla concreta si tiene registros significantes o no.
	 * 
	 * @param tabla
	 * @param nulos
	 ****/
	@Override
	public void verificaTabla(String tabla, Map<Integer, String> nulos) throws ExceptionMotor {

		// Custom model functionality may take over verification.
		if (getModelo() != null && getModelo().getFuncionalidadPersonalizadaModelo() != null) {
			ITipoDatoRetornoMetodo ret = getModelo().getFuncionalidadPersonalizadaModelo().verificaTabla(this, tabla,
					nulos);
			if (ret.isRetornaResultado()) {
				return;
			}
		}

		verificaTablaRecursivo(tabla, nulos);
	}

	@Override
	public ITipoDatoRetornoMetodo verificaTablaRecursivo(String tabla, Map<Integer, String> nulos)
			throws ExceptionMotor {
		try {

			// A group is marked LIMPIAR only when every field in it is in nulos and some earlier
			// group of the same table had content; the flag is never reset. Groups [content,
			// empty, empty] clean the second and third; groups [empty, content] clean none.
			boolean hayAlgunaConContenido = false;
			boolean actualConContenido = false;
			int inicioTablaActual = -1;
			for (int i = 0; i < bitacora.size(); i++) {
				if (bitacora.get(i).isEsTabla()) {
					if (bitacora.get(i).getTabla().equalsIgnoreCase(tabla)) {
						actualConContenido = false;
						inicioTablaActual = i;
					}
				} else {
					if (bitacora.get(i).getTabla().equalsIgnoreCase(tabla)) {
						if (!nulos.containsKey(i)) {
							hayAlgunaConContenido = true;
							actualConContenido = true;
						}
						if (bitacora.get(i).isEsUltimoCampoDeTabla()) {
							if (hayAlgunaConContenido && !actualConContenido) {
								// Si en algún momento hubo contenido y el actual no, lo marco para limpiar
								bitacora.get(inicioTablaActual).setValor("LIMPIAR");
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
		return new TipoDatoRetornoMetodo(ITipoDatoRetornoMetodo.tipoDato_Void);
	}

	/***
	 * rutina propia para la definicion de los mensajes de error / aviso. En caso de
	 * necesitar hacer algo más, sobreescribe está o agrega la llamada a estas rutinas en
	 * addError o addWarning.
	 * 
	 * @param codError
	 * @param nombreCampo
	 * @param propCampos
	 * @param coletilla
	 * @return
	 ****/
	@Override
	public IRegError addErrorWarningComun(String codError, String nombreCampo,
			Map<String, String> propCampos, String coletilla) {
		IRegError err = new RegError();
		err.setIdError(codError);
		// Reported positions are 1-based. After a 2-character key and a 5-character first field,
		// an error on the second field reports 8.
		err.setPropiedad("POSICIONFICHERO", String.valueOf(contadorPosicionActualLinea + 1));
		if (propCampos != null && propCampos.containsKey("TIPODATO")) {
			err.setPropiedad("TIPODATO", propCampos.get("TIPODATO"));
		}
		err.setTipoError("E");

		err.setCampoError(nombreCampo);
		// coletilla must not be null. A non-empty coletilla is appended to the id and turns the
		// entry into a warning.
		if (coletilla.length() > 0) {
			// Tengo coletilla, se registra como aviso
			err.setIdError(err.getIdError() + coletilla);
			err.setPropiedad("CLASE_ORIGEN_ERROR", "VALIDACIONEXTRA");
			err.setTipoError("W");
		}

		return err;
	}

	@Override
	public void addError(String codError, String nombreCampo, Map<String, String> propCampos, String coletilla) {
		getGestorFichero().addError(String.valueOf(getLineaSinSaltos()), addErrorWarningComun(codError, nombreCampo, propCampos, coletilla),
				propCampos);
	}

	@Override
	public void addWarning(String codError, String nombreCampo, Map<String, String> propCampos, String coletilla) {
		getGestorFichero().addWarning(String.valueOf(getLineaSinSaltos()), addErrorWarningComun(codError, nombreCampo, propCampos, coletilla),
				propCampos);
	}

	@Override
	public void cancelar() {
		getGestorFichero().cancelar();
	}

	@Override
	public String formateaValor(String valor, Map<String, String> propiedades) {
		return valor;
	}

	// Se sobrecarga para poder poner a true el sustituir. Por defecto nada.
	@Override
	public boolean getErrores2ValorPorDefecto() {
		return isErrores2ValorPorDefecto();
	}

	@Override
	public void setErrores2ValorPorDefecto(boolean sustituir) {
		this.errores2ValorPorDefecto = sustituir;
	}

	@Override
	public boolean isErrores2ValorPorDefecto() {
		return errores2ValorPorDefecto;
	}

	@Override
	public List<ITipoDatosAnotacionBitacora> getBitacora() {
		// This is the list itself, which is cleared and refilled by every validation run.
		return bitacora;
	}

}
