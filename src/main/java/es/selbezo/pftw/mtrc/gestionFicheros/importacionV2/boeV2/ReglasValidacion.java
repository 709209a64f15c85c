package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.ComunReglasValidacion;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.IReglasValidacion;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosIdentificarTabla;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.tipos.TipoDatosRegistroApiladoImportacion;
import es.selbezo.pftw.mtrc.tipos.TipoDatosTabla;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.StringUtility;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Modulo de importacion para el interprete de ficheros BOE 
 * 
 */
public class ReglasValidacion extends ComunReglasValidacion  implements IReglasValidacion {

	private static final long serialVersionUID = 1L;

	/** Instanciamos objetos sobre demanda desde la clase C&oacute;digo Com&uacute;n */
	protected  reglasValidacionComun instanciaReglasValidacionComun = null;
	
	/** Tabla en curso */
	private String tablaEnCurso = "";

	/** Campos a comprobar */
	List<ITipoDatosCampoValor> camposTabla = null;
	
	private static final String LITERAL_LONGITUD_ERRONEA = "Longitud de dato para FechaInvertida no es ni 4 ni 8";

	/** Listado de registros apilados */
	private Map<Integer,List<TipoDatosRegistroApiladoImportacion>> pilaRegistrosQueNoSePuedenCrearAun 
		= null;

	/** Parametros de inicializacion, usados al crear la instancia de la clase comun */
	protected Object [] parametrosConstructor = null;

	/**
	 * Inicializamos.
	 * 
	 * @param parametros
	 *            Pasamos parametros, hay distintas configuraciones.
	 * @throws ExceptionMotor
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		// ExceptionMotor passes through unchanged. Any other exception is wrapped, as in the other
		// methods of this class.
		try {
			super.init(parametros);
			parametrosConstructor = parametros;
			setListaTablasParaRegRegistro(new ArrayList<>());
			getGestorFichero().errClear();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public void dispose() throws ExceptionMotor {
		super.dispose();

		// The common instance is disposed before the local objects are reset. The pile and table
		// list are nulled last.
		if (instanciaReglasValidacionComun != null) {
			instanciaReglasValidacionComun.dispose();
			instanciaReglasValidacionComun = null;
		}
		resetObjetos();		
		pilaRegistrosQueNoSePuedenCrearAun = null;
		setListaTablasParaRegRegistro(null);
	}
	
	@Override
	public void resetObjetos() throws ExceptionMotor {
		try {
			super.resetObjetos();
			// The pile is cleared and nulled, and its getter recreates it empty on next use.
			if (pilaRegistrosQueNoSePuedenCrearAun != null) {
				getPilaRegistrosQueNoSePuedenCrearAun().clear();
				pilaRegistrosQueNoSePuedenCrearAun = null;
			}
			setListaTablasParaRegRegistro(new ArrayList<>());
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}		
	
	/**
	 * @return la instancia de la clase com&uacute;n.
	 * @throws ExceptionMotor
	 * 
	 */
	protected reglasValidacionComun getInstanciaReglasValidacionComun() throws ExceptionMotor {
		// The common instance is created lazily with the parameters stored by init. Calling any
		// file method before init passes null parameters.
		if (instanciaReglasValidacionComun == null) {
			instanciaReglasValidacionComun = new reglasValidacionComun();
			instanciaReglasValidacionComun.init(parametrosConstructor);
		}
		return instanciaReglasValidacionComun;
	}
	
	
	/**
	 * Formatea una cadena.
	 * 
	 * @param partida
	 *            nombre de la partida.
	 * @param tipoDato
	 *            tipo de dato a aplicar.
	 * @param valor
	 *            valor a  formatear.
	 * @param propiedades
	 *            map con las propiedades del parseo.
	 * @param tDato
	 *            tipo de dato de la partida.
	 * @return la cadena formateada.
	 */	
	@Override
	public String formateaValor(String partida, String tipoDato, String valor, 
	                            Map<String, String> propiedades,
	                        	String tDato) throws ExceptionMotor {
		try {
			// TIPODATOREAL overrides the type passed in. For "1_a_true" only "1" and "0" are
			// accepted, and anything else, including blank, throws.
			if (propiedades.containsKey("TIPODATOREAL")) {
				tipoDato = propiedades.get("TIPODATOREAL");
			}		
			if (tipoDato.equalsIgnoreCase("1_a_true")) {
				if (valor.equalsIgnoreCase("1")) {
					return "true";
				} else if (valor.equalsIgnoreCase("0")) {
					return "false";
				} else {
					throw new ExceptionMotor("Valor (" + valor 
			      	     + ") no valido para tipo '" + "1_a_true" + "'");
				}
			}
			return super.formateaValor(partida, tipoDato, valor, propiedades, tDato);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Formatea una cadena pero que se encuentra en un Big String.
	 * 
	 * @param valor
	 *            valor
	 * @param propiedades
	 *            Map con las propidades del parseo.
	 * @return La cadena formateada.
	 */
	protected String formateaValorBigDecimal(String valor, Map <String, String> propiedades)
							throws ExceptionMotor {

		try {
			String res = valor;
			String [] p;
			String [] q;
			String tipoDato = "";
			// If TIPODATO is missing or cannot be translated, the value is returned unchanged.
			try {
				tipoDato = getGestor()
					.traduceCadena(propiedades.get("TIPODATO").toString());
			} catch (Exception ex){
				return res;
			}
			// The first ":" piece is the "VALORES" keyword itself, which has no "=" and is
			// skipped. The first pair whose decoded key matches the value, ignoring case, wins.
			if (tipoDato.toUpperCase().indexOf("VALORES") == 0) {
				p = StringUtility.getStringUtility().split(tipoDato, ":");
				for (int i = 0; i < p.length; i++){
					q = StringUtility.getStringUtility().split(p[i], "=");
					if (q.length == 2) {
						if (valor.equalsIgnoreCase(FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(q[0]))){
							res = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(q[1]);
							break;
						}
					}
				}
			} else if (tipoDato.toUpperCase().indexOf("CTE:") == 0) {
				res = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(tipoDato.substring("CTE:".length()));
			} else if (tipoDato.toUpperCase().indexOf("FUNCION") == 0) {
				// substring(8) skips "FUNCION" (7 chars) plus one separator. The remainder is
				// split on ",".
				res = ejecutaMetodoDeClase(tipoDato.substring(8).split(","), valor);
			}
			
			// When VALORES, CTE or FUNCION changed the value, it is returned as is and skips the
			// numeric and date formatting below.
			if (res.compareTo(valor) !=0)  {
				return res;
			}
			
			tipoDato = "";
			try{
				tipoDato = getGestor()
					.traduceCadena(propiedades.get("TIPODATO").toString());
			} catch (Exception ex){

				return res;
			}
			if (tipoDato.equalsIgnoreCase("Num")) {
				return formateoADecimalesBigDecimal(valor, propiedades.get("DECIMALES"));
			}else if (tipoDato.equalsIgnoreCase("NumSigno")) {
				// NumSigno takes the first character as the sign. Only 'N' gives a negative:
				// "N0012345" formats "0012345" and prepends "-".
				res = formateoADecimalesBigDecimal(valor.substring(1), propiedades.get("DECIMALES"));
				if (valor.charAt(0) == 'N') {
					res = "-" + res;
				}
				return res;
			}else if (tipoDato.equalsIgnoreCase("FechaInvertida")) {
				// The date is reversed in two-character groups, with a four-character group for 8
				// digits: "123456" becomes "563412" and "12345678" becomes "56783412". Any other
				// length throws.
				switch (res.length()) {
					case 6 :
						res = res.substring(4, 6) + res.substring(2, 4) + res.substring(0, 2);
						break;
					case 8 :
						res = res.substring(4, 8) + res.substring(2, 4) + res.substring(0, 2);
						break;
					default:
						throw new ExceptionMotor(LITERAL_LONGITUD_ERRONEA);
				}				
				return res;
			}
			
			// Only plain values reach this point. A blank one returns "", otherwise trailing
			// spaces are trimmed.
			if (valor.trim().length() == 0) {
				return "";
			}
			
			res = StringUtility.getStringUtility().rTrim(res);
			// Para quitar los apostrofes negros por los rojos..
			res = res.replaceAll("'", "\u00b4"); /* Si se quita mantiene la comilla simple, si se añade la remplaza por otra */
			return res;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Funcion que sirve de ayuda para retornar el nombre de una tabla
	 * 
	 * @param tdt
	 *            para el objeto ITipoDatosTabla que contiene el nombre de la
	 *            tabla y lo propiedades de la instancia.
	 */
	protected String getNombreTabla(ITipoDatosTabla tdt)
						throws ExceptionMotor {
		try {
			String nombreTabla = tdt.getNombreTabla();
			
			// A name unknown to the configuration is discarded, and TABLABBDD (trimmed, upper
			// case) is used instead. If neither is a known table, the method throws.
			if (getGestorConfiguracion().getTabla(nombreTabla) == null) {
				nombreTabla = null;
			}
			
			if (nombreTabla == null) {
				// Si el nombre no es una tabla conocida, tiene que tener el
				// atributo 'TABLABBDD'
				if (tdt.getPropiedadesTabla().get("TABLABBDD") != null) {
					nombreTabla = 
						tdt.getPropiedadesTabla().get("TABLABBDD").trim()
							.toUpperCase();
				}
			}
			if ((nombreTabla == null) || (getGestorConfiguracion().getTabla(nombreTabla) == null)) {
				throw new ExceptionMotor("No se a que tabla se refiere trans BOE con nombre " 
					+ tdt.getNombreTabla() + " use el nombre o el atributo '" + "TABLABBDD" 
					+ "'");
			}
			return nombreTabla;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Metodo para crear una tabla en getTablas()
	 * 
	 * @param tdt
	 *            pasar el objeto con los datos para crear en este objeto la
	 *            tabla.
	 * @return devuelve el nombre de la tabla creada
	 */
	protected String creaTabla(ITipoDatosTabla tdt) throws ExceptionMotor {
		try {
			String nomTabla = null;
			
			// Tables marked NOIMPORTAR are never created.
			if (tdt.getPropiedadesTabla().containsKey("NOIMPORTAR")) {
				throw new ExceptionMotor("No se puede crear una tabla con el atributo de no ser importada!!!");
			}
			
			nomTabla = getNombreTabla(tdt);
			
			// Only the first definition for a name creates the table and sets its properties.
			// Later ones just return the name.
			if (getTablas().get(nomTabla) == null) {
				getTablas().put(nomTabla, new TipoDatosTabla(nomTabla));
				((TipoDatosTabla) 
					getTablas().get(nomTabla)).setPropiedadesTabla(tdt.getPropiedadesTabla());
			}		
			return nomTabla;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Metodo para guardar un campo en getTablas()
	 * 
	 * @param nomTabla
	 *            Nombre de la tabla.
	 * @param campo
	 *            Datos del campo.
	 */
	protected void guardaCampo(String nomTabla, ITipoDatosCampos campo) 
							throws ExceptionMotor {
		try {
			String tabla = null;
			String[] partidas;
			ITipoDatosCampos clon = null;

			if (campo.getNombreCampo().trim().length() > 0) {
				// TABLA wins over MUEVETABLA. A missing target table is created with TABLABBDD set
				// to its own name.
				if ((campo.getPropiedadesCampos().get("TABLA") != null) || 
					(campo.getPropiedadesCampos().get("MUEVETABLA") != null)){
					tabla = campo.getPropiedadesCampos().get("TABLA");
					if (tabla == null) {
						tabla = campo.getPropiedadesCampos().get("MUEVETABLA");
					}
					tabla = tabla.trim().toUpperCase();
					if (getTablas().get(tabla) == null) {
						TipoDatosTabla t = new TipoDatosTabla(tabla);
						t.setPropiedadesTabla(new HashMap<>());
						t.getPropiedadesTabla().put("TABLABBDD", tabla);
						creaTabla(t);
					}
					nomTabla = tabla;
				}
				if (getTablas().get(nomTabla).getCampos() == null) {
					((TipoDatosTabla) getTablas().get(nomTabla)).setCampos(new ArrayList<>());
				}
				getTablas().get(nomTabla).getCampos().add(campo);
			} else if (campo.getPropiedadesCampos().containsKey("VALOR")) {
				// Sin nombre: se guarda un clon por cada partida indicada en VALOR
				partidas = campo.getPropiedadesCampos().get("VALOR").split(",");
				for (String p : partidas) {
					clon = campo.clone();
					clon.setNombreCampo(p);
					guardaCampo(nomTabla, clon);
				}
			}
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Funcion para cargar las estrucuturas de las tablas
	 */
	protected void cargarEstructuras() throws ExceptionMotor {
		try {
			String nomTabla = null;
			// The structures are rebuilt from scratch on every validation.
			setTablas(new HashMap<>());
			//Extraemos los datos de las transmisiones y los camposs
			List<ITipoDatosTabla> listaTablas = getGestor().getTablas();
			for (ITipoDatosTabla tdt: listaTablas) {
				// Si la propiedad no es noimportar se procede a añadir la tabla
				if (!tdt.getPropiedadesTabla().containsKey("NOIMPORTAR")) {
					nomTabla = creaTabla(tdt);
					//Añadimos los campos para la instancia en curso
					for (ITipoDatosCampos campo: tdt.getCampos()) {
						//Guardamos el campo en la tabla correspondiente
						guardaCampo(nomTabla, campo);
					}
				}
			}
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	
	@Override
	public boolean reglasDeValidacion(byte[] ficheroAValidar) throws ExceptionMotor {
		try {
			if (getGestor() == null) {
				throw new ExceptionMotor("No dispongo de gestor de traducciones, " + "llame primero a establecerGestor");
			}
			// The file is opened before the structures are loaded and validated. Closing always
			// runs, and a close error is swallowed so the first exception is the one thrown.
			abrirFichero(ficheroAValidar);
			// Preparar las estructuras
			cargarEstructuras();
			return reglasDeValidacion();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		} finally {
			try{
				cerrarFichero();
			} catch (ExceptionMotor e){
			}
		}
	}
	
	@Override
	public boolean reglasDeValidacion(String ficheroAValidar) throws ExceptionMotor {
		try {
			return reglasDeValidacion(FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroAValidar));
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Cerramos el fichero sobre el que se aplican las reglas de validacion.
	 * 
	 * @throws ExceptionMotor
	 * 
	 */
	public void cerrarFichero() throws ExceptionMotor {
		getInstanciaReglasValidacionComun().cerrarFichero();
	}
	
	/**
	 * Abrimos el fichero sobre el que queremos aplicar las reglas de
	 * validacion, eliminando saltos de linea y preparandolo.
	 * 
	 * @param bytes
	 *            Contenido del fichero a validar.
	 * @throws ExceptionMotor
	 * 
	 */
	public void abrirFichero(byte[] bytes) throws ExceptionMotor {
		getInstanciaReglasValidacionComun().abrirFichero(bytes);
	}

	/**
	 * Abrimos el fichero sobre el que queremos aplicar las reglas de
	 * validacion, eliminando saltos de linea y preparandolo.
	 * 
	 * @param ficheroTXT
	 *            Nombre del fichero a validar.
	 * @throws ExceptionMotor
	 * 
	 */
	public void abrirFichero(String ficheroTXT) throws ExceptionMotor {
		try {
			abrirFichero(FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroTXT));
		} catch (FileNotFoundException e) {
			throw new ExceptionMotor(e);
		} catch (IOException e) {
			throw new ExceptionMotor(e);
		}		
	}

	/**
	 * @return La siguiente linea de fichero.
	 */
	public String lineaSiguiente() throws ExceptionMotor {
		return getInstanciaReglasValidacionComun().lineaSiguiente();
	}
	
	/**
	 * Procedimiento para leer fichero a validar y poder aplicar las reglas.
	 * 
	 */
	@Override
	protected void recorridoFicheroReglasValidacion() throws ExceptionMotor {
		try {
			String cadena = "";
			List<ITipoDatosCampos> campos = null;
			int accesoDirectoTablaAdicional = -1;
			Map<String, String> propCampos = null;
			List<ITipoDatosTabla> listaTablas = getGestor().getTablas();
			List<ITipoDatosTabla> listaTablasAdicionales = getGestor().getTablasAuxiliares();
			//Longitudes
			String cad = "";
			int longitudRegistro = 0;			
			//Posiciones
			String nombreTablaActual = "";
			int i = 0;
			int j = 0;
			ITipoDatosIdentificarTabla ret;
			while ((cadena = lineaSiguiente()) != null) {
				// Cancellation rolls back the session before aborting with a fixed message.
				if (getGestorFichero().isFueCancelado()) {
					getSesion().getOrigenDeDatos().rollBack(true);
					throw new ExceptionMotor("CORTAR EJECUCION SIN MAS");
				}
				
				// Lines equal to the line separator are skipped without counting as records.
				if (cadena.compareTo(getInstanciaReglasValidacionComun().getSaltoDeLinea()) == 0) {
					continue;
				}
				// Lines that match no table definition are ignored.
				ret = getInstanciaReglasValidacionComun().identificameTablaDeCadena(cadena, false);
				if (ret == null) {
					continue;
				}
				// The hook sees the whole line, before the identifying prefix is removed.
				cadena = eventoCadenaAImportar(cadena);

				i = ret.getIndice();

				// TABLABBDD, when present, overrides the definition name as the destination table.
				if ((listaTablas.get(i).getPropiedadesTabla() != null) &&
					(listaTablas.get(i).getPropiedadesTabla().containsKey("TABLABBDD"))) {
					nombreTablaActual = listaTablas.get(i).getPropiedadesTabla().get("TABLABBDD");
				} else {
					nombreTablaActual = listaTablas.get(i).getNombreTabla();
				}
					
				// This strips the positions used to identify the table, so field slicing starts
				// after them.
				cadena = getInstanciaReglasValidacionComun().consumeDeCadena(cadena, 
							ret.getPosicionesAConsumir());
				
				camposTabla = null;
				// A fresh list for every record gives each line its own identity key in the pile
				// of pending records. Reusing one list across lines would mix pending fields from
				// different records.
				camposTabla = new ArrayList<ITipoDatosCampoValor>();
							
				campos = listaTablas.get(i).getCampos();
				propCampos = null;
				// recorremos todos los campos de cada tabla para anniadir los que
				// esten explicitamente para hacerlo.
				for (j = 0; j < campos.size(); j++) {
					propCampos = campos.get(j).getPropiedadesCampos();		
					if (propCampos != null) {
						// The properties are cloned so that the LONGITUD and TIPODATO changes
						// below apply only to this line.
						propCampos = (Map) ((HashMap<String, String>) propCampos).clone();
					}
					// Se hace sobre la copia para no alterar las propiedades originales
					if ((propCampos != null) && (propCampos.containsKey("NOEXPORTAR"))) {
						// NOEXPORTAR fields are read with a LONGITUD of "0" on the copy only.
						propCampos.put("LONGITUD", "0");
					}					
					// With EVITARSALTODELINEA, an exhausted line is refilled from the next
					// non-empty lines of the file. At end of file the rest of the record reads as
					// "".
					if ((cadena.length() == 0) && (propCampos.get("EVITARSALTODELINEA") != null)) {
						while ((cadena != null) && (cadena.length() == 0)) {
							cadena = lineaSiguiente();
						}
						// El fichero acaba: lo que queda del registro viene vacío
						if (cadena == null) {
							cadena = "";
						}
					}

					longitudRegistro = getInstanciaReglasValidacionComun()
						.sacarLongitud(cadena, propCampos.get("LONGITUD"));

					// -1 from sacarLongitud means the field takes the whole rest of the line.
					if (longitudRegistro == -1) {
						cad = cadena;
					} else {
						cad = cadena.substring(0,longitudRegistro);
					}
					// The slice is consumed before the skip checks below. Unnamed, NOIMPORTAR and
					// IMPORTARESPECIAL fields still advance the position, so later fields stay
					// aligned.
					cadena = getInstanciaReglasValidacionComun().consumeDeCadena(cadena, cad.length());

					// Validacion Parametros Internos (NOMBRE)
					if (getGestor().getVariables().containsKey(
							campos.get(j).getNombreCampo().toUpperCase())) {
						getGestor().getVariables().put(
							campos.get(j).getNombreCampo().toUpperCase(), cad);
					}
					
					if ((propCampos != null) && (propCampos.containsKey("TIPODATO"))) {
						if (propCampos.get("TIPODATO").trim().toUpperCase().startsWith("LAQTENGAVALOR")){
							// This renames the shared field definition, not the copy. The original
							// properties still start with LAQTENGAVALOR, so the name is worked out
							// again on every line.
							campos.get(j).setNombreCampo(nombrePartidaAImportarCasoLaQueTengaValor(
									camposTabla, propCampos.get("TIPODATO").trim().toUpperCase()));
							//Se sustituye el tipo de dato por el real para quitar lo de laquetengavalor
							propCampos.put("TIPODATO", propCampos.get("TIPODATOREAL"));
						}
					}				

					//Esto para evitar el error de voces si viene vacio el nombre del campo
					if ((campos.get(j).getNombreCampo().length() == 0) 
						|| (propCampos.get("NOIMPORTAR") != null)
						|| (propCampos.get("IMPORTARESPECIAL") != null)) {
						// IMPORTARESPECIAL "true" names the extra field after TIPODATO. Any other
						// value is used as the suffix itself, e.g. IMPORTARESPECIAL=X adds
						// PARTIDA_ESPECIAL_X.
						if (propCampos.get("IMPORTARESPECIAL") != null) { 
							//Hay que crear un campo a mayores.
							if (!propCampos.get("IMPORTARESPECIAL").equalsIgnoreCase("true")){
								addCampoATabla(nombreTablaActual, propCampos, 
									"PARTIDA_ESPECIAL_" + propCampos.get("IMPORTARESPECIAL").toString(),
											cad, listaTablas.get(i));
							} else {
								addCampoATabla(nombreTablaActual, propCampos, 
									"PARTIDA_ESPECIAL_" + propCampos.get("TIPODATO").toString(), 
											cad, listaTablas.get(i));
							}
						}
						continue;
					}

					addCampoATabla(nombreTablaActual, propCampos, 
							campos.get(j).getNombreCampo(), cad, listaTablas.get(i));
				}

				//Proceso para los datos adicionales
				if (getGestorFichero().getRutaDatosAdicionales().length() > 0) {
					accesoDirectoTablaAdicional = 
							getGestor().getTableAdicionalIndex(listaTablas.get(i).getNombreTabla());
					if (accesoDirectoTablaAdicional > -1) {
						cadena = getInstanciaReglasValidacionComun().lineaSiguienteAdicional();
						campos = listaTablasAdicionales.get(accesoDirectoTablaAdicional).getCampos();
						propCampos = null;
						for (j = 0; j < campos.size(); j++) {
							propCampos = campos.get(j).getPropiedadesCampos();
							
							longitudRegistro = getInstanciaReglasValidacionComun()
								.sacarLongitud(
									cadena, 
									propCampos.get("LONGITUD")
								);
	
							if (longitudRegistro == -1) {
								cad = cadena;
							} else {
								cad = cadena.substring(0,longitudRegistro);
							}
							cadena = getInstanciaReglasValidacionComun().consumeDeCadena(cadena, cad.length());
							
							// As in the main loop, skipped fields have already consumed their
							// slice.
							if ((campos.get(j).getNombreCampo().length() == 0) || 
								 (propCampos.get("NOIMPORTAR") != null)) {
								continue;
							}
							
							addCampoATabla(nombreTablaActual, propCampos, 
										campos.get(j).getNombreCampo(), cad, listaTablas.get(i));
						}
					}
				}			
				// Fragmented tables are checked before the current record is created. A table that
				// no later definition continues is stored first.
				comprobarFragmentadas(listaTablas, i);
				// Pending fields for other tables are flushed only when this record was actually
				// created.
				if (comunRegistroNuevo(listaTablas.get(i), 
						camposTabla, null, null, false)) {
					//Mirar si alguno de estos campos es a su vez para una tabla no anidada sino destino
					comprobarTablasAnidadas(camposTabla);
				}
				camposTabla = null;
			}

			// Meter lo que hubiera en la lista de las tablas con
			// registros al final.
			comprobarFragmentadas(listaTablas, Integer.MAX_VALUE);			
		} catch (ExceptionMotor e){
			throw e;
		} catch (Exception ee){
			throw new ExceptionMotor(ee);
		}
	}

	@Override
	public String eventoCadenaAImportar(String cadena) throws ExceptionMotor {
		return cadena;
	}
	
	protected void comprobarFragmentadas(List<ITipoDatosTabla> listaTablas, int i) 
								throws Exception {
		if (getGestorTablasFragmentadas().size() > 0) {
			List<String> nombresTablas =  getGestorTablasFragmentadas().getNombresTablas();
			for (String tb: nombresTablas) {
				//Recorrer para ver si sigue...
				boolean terminarTabla = true;
				// The scan starts at the current table index. A fragmented table stays open while
				// any table at index i or later maps to it through TABLABBDD. Once none does, it
				// is saved and removed.
				for(int k = i; k < listaTablas.size(); k++) {
					if ((listaTablas.get(k).getPropiedadesTabla().containsKey("TABLABBDD")) &&
						listaTablas.get(k).getPropiedadesTabla().get("TABLABBDD").equalsIgnoreCase(tb)) {
						terminarTabla = false;
						break;
					}
				}

				if (terminarTabla) {
					//Guardar la anterior...
					if (comunRegistroNuevo(
							getGestorTablasFragmentadas().getTipoDatosTabla(tb), 
							getGestorTablasFragmentadas().getListaCamposTabla(tb), null, null, true)) {
						comprobarTablasAnidadas(getGestorTablasFragmentadas().getListaCamposTabla(tb));
					}
					getGestorTablasFragmentadas().remove(tb);
				}
			}
		}
	}
	
	/**
	 * An empty preferred value is still returned; only null falls back.
	 */
	protected String dameLaqueTengaValor(String preferente, String alternativo) throws Exception {
		if (preferente == null) {
			return alternativo;
		}
		
		return preferente;
	}
	
	/**
	 * Guarda los campos en las correspondientes tablas teniendo en cuenta si es
	 * necesario mover dichos campos o no a otra tabla, para ello se tienen
	 * muchas cosas en cuenta:
	 * <ul>
	 * <li>Saber si hay valor en esa partida</li>
	 * <li>Comparar donde esta la partida</li>
	 * <li>Saber donde se ha de meter</li>
	 * </ul>
	 * <p>
	 * 
	 * @param tablaActual
	 *            Tabla donde se encontraban los campos. Establecer a cadenaVacia
	 *            si el proceso se da por concluido.
	 * @param propCampos
	 *            Propiedades del objeto.
	 * @param nombre
	 *            Nombre del campo.
	 * @param valor
	 *            Valor.
	 * @param tablaDondeSeEncuentraParaTrans 
	 * 			  Objeto con la tabla que esta en el BOE o formato MT...
	 */	
	protected void addCampoATabla(String tablaActual,  
            					  Map <String,String> propCampos, 
            					  String nombre, String valor, ITipoDatosTabla tablaDondeSeEncuentraParaTrans)
				throws ExceptionMotor {
		
		try {
			if (((propCampos != null) && propCampos.containsKey("TABLA"))
					|| propCampos.containsKey("MUEVETABLA")) {
				String tabla = propCampos.get("TABLA");
				String mueveTabla = propCampos.get("MUEVETABLA");
			
				// If the field's target is the table being read, it stays in the current record.
				// Otherwise it waits in the pile until this record exists.
				if (tablaActual.equalsIgnoreCase(tabla) || tablaActual.equalsIgnoreCase(mueveTabla)) {
					camposTabla.add(
						new TipoDatosCampoValor (
								nombre, valor, getLineaFichero()
						)
					);
				} else {	
					// A null filter becomes "", so lookups compare equal strings.
					String filtro = nuloACadena(propCampos.get("FILTRO"));
					
					// Pending fields are keyed by the identity hash of the current camposTabla
					// list, not by table name. They are later found again only through that same
					// list instance (comprobarTablasAnidadas). The field is stored without a file
					// line number.
					addRegistrosQueNoSePuedenCrearAun(System.identityHashCode(camposTabla),
							dameLaqueTengaValor(tabla, mueveTabla), filtro, 
							new TipoDatosCampoValor(
									nombre, valor), tablaDondeSeEncuentraParaTrans
					); 
					
					if (mueveTabla != null) {
						if ((filtro != null) && (filtro.trim().length() > 0)) {
							// Filters are separated by ";" and each must have the form name=value.
							// For example, a filter "CODIGO=346" with the first pending field
							// "X(2)" adds "[FILTRO]CODIGO(2)" = "346".
							String[] filtros = filtro.split(";");
							
							TipoDatosRegistroApiladoImportacion tda = 
								dameUltimoRegistroQueNoSePuedenCrearAunDeTipo(
										System.identityHashCode(camposTabla),
										dameLaqueTengaValor(tabla, mueveTabla), filtro);
							String partida = tda.getCampos().get(0).getNombreCampo();
							
							// Se conserva el indice de la partida para los campos del filtro
							String indice = "";
							if (partida.endsWith(")")) {
								indice = partida.substring(partida.indexOf("("));
							}
							
							for (String filter: filtros) {
								String[] filt = filter.split("=");
								tda.getCampos().add(
									new TipoDatosCampoValor(
										"[FILTRO]" + filt[0].trim() + indice, filt[1].trim()
									)
								); 
							}
						}
						//Ya se ha importado.
						dameUltimoRegistroQueNoSePuedenCrearAunDeTipo(
									System.identityHashCode(camposTabla), dameLaqueTengaValor(tabla, mueveTabla), 
									filtro).setTablaCompletada(true);
					}
				}
			} else {
				camposTabla.add(
					new TipoDatosCampoValor(
							nombre, valor, getLineaFichero()
					)
				);
			}
		} catch (Exception e){
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Comprueba si el valor recibido es igual al establecido en el campo o no.
	 * 
	 * @param valor	
	 * 				Valor recibido.
	 * @param ent
	 * 				Su campo correspondiente.
	 * @return	Valor true si son iguales, o valor falso en caso contrario.
	 */
	protected boolean esValorPorDefecto(String valor, IRegEntrada ent) {
		String valorInicial = ent.getValorInicial();

		try {
			// A numeric comparison comes first, so "0.00" equals "0". Non-numeric values fall back
			// to a trimmed, case-insensitive comparison.
			return (Double.parseDouble(valor) 
				== Double.parseDouble(valorInicial));
		} catch (Exception ex) {
			return valor.trim().equalsIgnoreCase(valorInicial.trim());
		}
	}
	
	/**
	 * Comprueba las partidas que son modificadas.
	 * 
	 * @param campo
	 *            Nombre del campo.
	 * @param valor
	 *            Valor asociado.
	 * @return valor cierto si debe continuar el proceso.
	 * @throws ExceptionMotor si falla el alta del registro o la consulta de la partida.
	 */	
	protected boolean parteComunPartidaModificadaOEstablecerPartida(String campo, String valor) throws ExceptionMotor {
		String campoSinParentesis =
			FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(campo);
		try {
			String muevetabla = "";
			String tabla = "";
			
			try{
				muevetabla = getGestor().getCampo(campo).get("MUEVETABLA")
									.toString();
			} catch (Exception ex) {
				muevetabla = "";
			}
			try{
				tabla = getGestor().getCampo(campo).get("TABLA").toString();
			} catch (Exception ex) {
				tabla = "";
			}
			
			// A field for another table whose value is the default is skipped. Otherwise a record
			// is added to that table unless the field has ACCION, and it becomes the table in
			// course.
			if ((tabla.length() > 0) && (!getTablaEnCurso().equalsIgnoreCase(tabla))){
				if (esValorPorDefecto(valor, getGestorConfiguracion().getEntrada(campoSinParentesis))) {
					return false;
				}
				if (getGestor().getCampo(campo).get("ACCION") == null){
					getSesion().getOperaciones().anniadirRegistro(tabla);
				}
				setTablaEnCurso(tabla);
			}
			// Reaching the MUEVETABLA table closes the table in course. Otherwise the field goes
			// on only with a non-default value.
			if ((muevetabla.length() > 0)) {
				if (getTablaEnCurso().equalsIgnoreCase(muevetabla)){
					setTablaEnCurso("");
					return true;
				}
				if (!esValorPorDefecto(valor, getGestorConfiguracion().getEntrada(campoSinParentesis))){
					return true;					
				}
				return false;
			}
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
		
		return true;
	}
	
	/**
	 * Comprobamos si la partida ha sido modificada.<br>
	 * Se encarga tambi&eacute;n de reiniciarla si es necesario.
	 * 
	 * @param campo
	 *            Nombre del campo.
	 * @param valor
	 *            Valor asociado.
	 * @return el valor cierto si se debe continuar.
	 * 
	 */
	@Override
	protected boolean partidaModificada(String campo, String valor) throws ExceptionMotor {
		// A false result from the common part means the field is skipped, but processing
		// continues.
		if (!parteComunPartidaModificadaOEstablecerPartida(campo, valor)) {
			return true;
		}
		return getSesion().getGestionReglas().partidaModificada(campo, valor);
	}

	/**
	 * Establecemos una partida con un determinado valor.
	 * 
	 * @param campo
	 *            Nombre del campo que se va a establecer.
	 * @param valor
	 *            Valor del campo.
	 * @return el valor devuelto por el metodo de establecer partida.
	 * 
	 */
	@Override
	protected boolean establecerPartida(String campo, String valor) throws ExceptionMotor {
		if (!parteComunPartidaModificadaOEstablecerPartida(campo, valor)) {
			return true;
		}
		return getSesion().getOperaciones().establecerPartida(campo, valor);
	}	
	
	protected void setTablaEnCurso(String tablaEnCurso) {
		this.tablaEnCurso = tablaEnCurso;
	}

	protected String getTablaEnCurso() {
		return tablaEnCurso;
	}


	protected class reglasValidacionComun extends CodigoComun {
		private static final long serialVersionUID = 1L;
	}
	
	@Override
	protected String getLineaFichero() throws ExceptionMotor {
		return getInstanciaReglasValidacionComun().getLineaFichero();
	}
	
	/**
	 * This does nothing; the line always comes from the common instance.
	 */
	@Override
	protected void setLineaFichero(String linea) {
	}

	@Override
	public int getNumRegistros(String ficheroAValidar) throws ExceptionMotor {
		try {
			return getNumRegistros(FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroAValidar));
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}		
	}

	/**
	 * Obtenemos el numero de registros del fichero.
	 * 
	 * @param ficheroAValidar
	 *            Contenido del fichero
	 * @return Un entero con el numero de registros del fichero
	 */

	@Override	
	public int getNumRegistros(byte[] ficheroAValidar) throws ExceptionMotor {
		return getInstanciaReglasValidacionComun().getNumRegistros(ficheroAValidar);
	}

	/**
	 * EXPERIMENTAL
	 * 
	 * @return the pilaRegistrosQueNoSePuedenCrearAun
	 */
	public Map<Integer, List<TipoDatosRegistroApiladoImportacion>> getPilaRegistrosQueNoSePuedenCrearAun()
	throws ExceptionMotor {
	  try {
	    if (pilaRegistrosQueNoSePuedenCrearAun == null) {
	      pilaRegistrosQueNoSePuedenCrearAun = 
	        new HashMap<Integer, List<TipoDatosRegistroApiladoImportacion>>();
	    }
	    return pilaRegistrosQueNoSePuedenCrearAun;
	  } catch (Exception e) {
	    throw new ExceptionMotor(e);
	  }
	}

	/**
	 * EXPERIMENTAL
	 * 
	 * @param hashTabla
	 *            el hash del objeto que llama al metodo que vamos a guardar y de
	 *            esa manera retornar correctamente el objeto
	 * @return si hay registros apilados para ese hash
	 */
	public boolean hasRegistrosQueNoSePuedenCrearAun(int hashTabla)
	throws ExceptionMotor {
	  return getPilaRegistrosQueNoSePuedenCrearAun().containsKey(hashTabla);
	}

	/**
	 * 
	 * @param hashTabla
	 * @param nombreTabla
	 * @param filtro
	 * El filtro son cosas como CODIGO = 346 si existe la partida se usara para comprobar
	 * si ya esta importada la tabla.
	 * 
	 * @param campo
	 * @param tablaDondeSeEncuentraParaTrans 
	 * @throws ExceptionMotor
	 */
	public void addRegistrosQueNoSePuedenCrearAun(int hashTabla, String nombreTabla, 
			String filtro, ITipoDatosCampoValor campo,
			ITipoDatosTabla tablaDondeSeEncuentraParaTrans)	throws ExceptionMotor {
	  try {
	    TipoDatosRegistroApiladoImportacion tda = 
		  dameUltimoRegistroQueNoSePuedenCrearAunDeTipo(hashTabla, nombreTabla, filtro);
		// An open record with the same table and filter is reused. Otherwise a new one is
		// appended, and the list for this hash is created on first use.
		if (tda == null) {
		  if (hasRegistrosQueNoSePuedenCrearAun(hashTabla) == false) {
		    List<TipoDatosRegistroApiladoImportacion> listaTda = 
		    	new ArrayList<TipoDatosRegistroApiladoImportacion>();
		    getPilaRegistrosQueNoSePuedenCrearAun().put(hashTabla, listaTda);
		  }
		  tda = new TipoDatosRegistroApiladoImportacion(filtro, 
				  nombreTabla, tablaDondeSeEncuentraParaTrans);
		  getPilaRegistrosQueNoSePuedenCrearAun().get(hashTabla).add(tda);
		}
	    // Guardamos el registro
	    tda.getCampos().add(campo);
	  } catch (ExceptionMotor e) {
	    throw e;
	  } catch (Exception e) {
		throw new ExceptionMotor(e);
	  }
	}
	
	protected String nuloACadena(String cadena) {
		if (cadena == null) {
			return "";
		} else {
			return cadena;
		}
	}

	/**
	 * EXPERIMENTAL
	 * 
	 * @param hashTabla
	 * @param nombreTabla
	 * @param filtro 
	 * @return el ultimo registro apilado no completado de esa tabla y filtro
	 */
	public TipoDatosRegistroApiladoImportacion dameUltimoRegistroQueNoSePuedenCrearAunDeTipo(
			int hashTabla, String nombreTabla, String filtro)
						throws ExceptionMotor {
	  try {
	    if (hasRegistrosQueNoSePuedenCrearAun(hashTabla) == false) {
	      return null;
	    }

	    List<TipoDatosRegistroApiladoImportacion> todas = 
	    	getPilaRegistrosQueNoSePuedenCrearAun().get(hashTabla);
	 
	    if ((todas == null) || (todas.size() <= 0)) {
			return null;
		}
		// The search runs from the newest entry. It returns the last record not yet completed
		// whose table name and filter match, ignoring case, with null treated as "".
		for (int i = todas.size() - 1; i > -1; i--) {
			if (todas.get(i).getTabla().getNombreTabla()
					.equalsIgnoreCase(nombreTabla) && 
					nuloACadena(todas.get(i).getFiltro()).equalsIgnoreCase(nuloACadena(filtro)) && 
						(todas.get(i).isTablaCompletada() == false)) {
		        return todas.get(i);
		    }
		}
		return null;
	  } catch (ExceptionMotor e) {
	    throw e;
	  } catch (Exception e) {
	    throw new ExceptionMotor(e);
	  }
	}

	/**
	 * EXPERIMENTAL
	 * 
	 * @param hashTabla
	 * @return lista de registros pendientes de asignar.
	 */
	public List<TipoDatosRegistroApiladoImportacion> dameRegistrosQueNoSePuedenCrearAun(int hashTabla) 
	throws ExceptionMotor {
	  try {
	    if (hasRegistrosQueNoSePuedenCrearAun(hashTabla) == false) {
		  // An empty group is an error here, so callers check hasRegistrosQueNoSePuedenCrearAun
		  // first.
		  throw new ExceptionMotor("No hay registros apilados!!!");
		}
	    return getPilaRegistrosQueNoSePuedenCrearAun().get(hashTabla);
	  } catch (ExceptionMotor e) {
		throw e;
	  } catch (Exception e) {
	    throw new ExceptionMotor(e);
	  }
	}

	/**
	 * EXPERIMENTAL
	 * 
	 * @param hashTabla
	 *            entrada que indica que tipo de tabla es la que lo llama
	 * @throws ExceptionMotor .
	 */
	public void borraRegistrosQueNoSePuedenCrearAun(int hashTabla) 
			throws ExceptionMotor {
	  try {
	    if (hasRegistrosQueNoSePuedenCrearAun(hashTabla) == false) {
		  throw new ExceptionMotor("No hay registros apilados!!!");
		}
	    getPilaRegistrosQueNoSePuedenCrearAun().remove(hashTabla);
	  } catch (ExceptionMotor e) {
	    throw e;
	  } catch (Exception e) {
	    throw new ExceptionMotor(e);
	  }
	}

	/**
	 * Rellena si hay valores
	 * 
	 * @param camposTablaAMirar
	 * @throws Exception
	 */
	protected void comprobarTablasAnidadas(List<ITipoDatosCampoValor> camposTablaAMirar) 
							throws Exception {
		//Mirar si alguno de estos campos es a su vez para una tabla no anidada sino destino
		if (hasRegistrosQueNoSePuedenCrearAun(System.identityHashCode(camposTablaAMirar))) {
			
			List<TipoDatosRegistroApiladoImportacion> tablasARecorrer = 
			
			dameRegistrosQueNoSePuedenCrearAun(System.identityHashCode(camposTablaAMirar));
						
			// Each pending group becomes its own record. The whole group is dropped afterwards,
			// whether or not each record was created.
			for (TipoDatosRegistroApiladoImportacion tab: tablasARecorrer) {
				comunRegistroNuevo(tab.getTabla(), tab.getCampos(), null, null, false);
			}
			borraRegistrosQueNoSePuedenCrearAun(System.identityHashCode(camposTablaAMirar));
		}
	}
	
	
	
}
