package es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.puente.TablaMotorEntrada;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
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
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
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
 * Implementa las funcionalidades para generar una fichero plano.
 *
 */
public class GeneradorLineas implements
		IAop, Serializable, IGeneradorLineas {
	
	private static final long serialVersionUID = 1L;

	/**
	 * clase principal de esportación
	 */
	private IExportacionBOE claseExportacionBOE = null;
	
	/**
	 * Capacidad máxima de la caché del generador.
	 */
	private static final int CACHE_GENERADOR_MAX_CAPACITY = 1000;
	/**
	 * Parsed "Valores:" maps keyed by their list text. Created in init, so it is null before init
	 * and after dispose.
	 */
	private Map<String, Map<String, String>> cacheGenerador = null;

	/**
	 * variable que indica si se va a devolver el opcional o no.
	 */
	private boolean generarAuxiliar = true;

	/**
	 * nombre de tabla actual que estamos generando.
	 */
	private String nombreTablaActual = "";

	/**
	 * fichero de logeo.
	 * 
	 * SOLO SE USARA PARA DEBUG YA QUE DISMINUYE EL RENDIMIENTO BESTIALMENTE.
	 */
	private String ficheroLogPrivado = "";

	/**
	 * Log writer, set by setFicheroLogPrivado; null when logging was never enabled.
	 */
	private IFileWriterAEAT fw = null;

	/**
	 * Created on first use by dameTablasHijasDe; a table without related tables is stored with a
	 * null list.
	 */
	private Map<String, List<String>> cacheParaDameTablasHijasDe = null;

	/**
	 * Librería de utilidades genéricas para la gestión de la grabación de las
	 * tablas.
	 */
	private transient IGestorTablas gestorTablas = null;

	/**
	 * Libera las referencias y reinicia el gestor de tablas.
	 */
	public void dispose() throws ExceptionMotor {
		this.claseExportacionBOE = null;
		this.cacheGenerador = null;
		this.fw = null;
		this.cacheParaDameTablasHijasDe = null;
		// The tables manager is reset before being dropped. Afterwards getSesion and getArbolDatos
		// fail until claseExportacionBOE is set again.
		if (this.gestorTablas != null)
			this.gestorTablas.init();
		this.gestorTablas = null;
	}

	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			// parametros[0] must be the IExportacionBOE; a wrong type or an empty array ends in
			// ExceptionMotor. The cache is created only here.
			this.claseExportacionBOE = (IExportacionBOE) parametros[0];
			this.cacheGenerador = new HashMap<String, Map<String, String>>();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Each clear has its own try, so a null field before init or after dispose does not stop the
	 * others.
	 */
	public void clearMem() {
		try {
			this.cacheGenerador.clear();
		} catch (Exception ex) {
			// No hacemos nada...
		}
		try {
			this.gestorTablas.init();
		} catch (Exception ex) {
			// No hacemos nada...
		}
		try {
			this.cacheParaDameTablasHijasDe.clear();
		} catch (Exception ex) {
			// No hacemos nada...
		}
	}

	/**
	 * Devuelve el gestor de tablas, creándolo la primera vez a partir del
	 * árbol de datos.
	 * 
	 * @return Librería de utilidades genéricas para la gestión de la grabación
	 *         de las tablas.
	 */
	public IGestorTablas getGestorTablas() throws ExceptionMotor {
		// The field is transient, so after deserialization it is null and is rebuilt here from the
		// data tree on first use.
		if (gestorTablas == null) {
			gestorTablas = new GestorTablas(this.getArbolDatos());
		}

		return gestorTablas;
	}

	/**
	 * Permite hacer que se exporte o no la parte opcional
	 * 
	 * @param bol
	 *            True o false en función de si queremos exportar o no la parte
	 *            optativa.
	 */
	public void setGenerarAuxiliar(boolean bol) {
		this.generarAuxiliar = bol;
	}

	/**
	 * Indica si se tiene que generar parte opcional o no
	 */
	public boolean getGenerarAuxiliar() {
		return isGenerarAuxiliar();
	}

	/**
	 * Da el interlocutor para las traducciones.
	 * 
	 * @param g
	 *            Librería de traducción de campos dentro del BOE.
	 * @return True.
	 */
	public boolean setGestorTraducciones(IGestorTraduccionesBOE g)
			throws ExceptionMotor {
		try {
			getClaseExportacionBOE().setGestorTraduccionesBOE(g);
			return true;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Elimina la notación exponencial de ficheros creados desde Access
	 * 
	 * <br />
	 * <br />
	 * <b>Ejemplo:</b>
	 * 
	 * <pre>
	 *         eliminaNotacionExponencial(10E-2,2)
	 * </pre>
	 * 
	 * Nos dará 0,10
	 * 
	 * <br />
	 * <br />
	 * <br />
	 * <br />
	 * <br /> <b>Ejemplo:</b>
	 * 
	 * <pre>
	 *         eliminaNotacionExponencial(0,4E-2,2)
	 * </pre>
	 * 
	 * Nos dará 0,00
	 * 
	 * @param num
	 *            Número.
	 * @param numDecimales
	 *            Número de decimales.
	 * @return Número formateado.
	 */
	public String eliminaNotacionExponencial(String num, int numDecimales) {
		// The point is turned into a comma because the Spanish symbols use ',' as the decimal
		// separator, whatever the default locale. The mask is "#0" followed by a point and
		// numDecimales zeros, so "3.14159" with 2 gives "3.14" and with 0 gives "3".
		// DecimalFormat.parse reads the longest leading number; when none is found the result is
		// "".
		String numero = num;
		// Sustituimos el punto por coma
		numero = numero.replace('.', ',');
		// Con esto conseguimos, que para cualquier pais se formatee el número
		// con
		// comas y no puntos
		Locale esp = new Locale("es", "ES");
		// Creamos los simbolos decimales
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(esp);

		DecimalFormat df = null;
		// Realizarla mascara
		String formatear = "#0";
		for (int i = 1; i <= numDecimales; i++) {
			if (i == 1)
				formatear += ".";
			formatear += "0";
		}

		df = new DecimalFormat(formatear, dfs);
		try {
			// Como se recibe como String hay que hacer el parse al numero
			numero = df.format(df.parse(numero));
		} catch (Exception e) {
			numero = "";
		}
		// Sustituimos la coma por el punto
		numero = numero.replace(',', '.');
		return numero;
	}

	/**
	 * Formatea el número dependiendo de los campos si va un símbolo delante o
	 * no ponemos tablas al finalizar la tabla por debajo decimales números
	 * enteros etc etc
	 * 
	 * @param val
	 *            Número.
	 * @param longitudTotal
	 *            Longitud del número final.
	 * @param numDecimales
	 *            Número de decimales en dicho número.
	 * @return Número formateado.
	 */
	public String formateaNumero(String val, int longitudTotal, int numDecimales)
			throws ExceptionMotor {

		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				// Every public entry point first offers the call to the model's custom
				// functionality. If that reports a result it is returned as is; otherwise the
				// matching ...Recursiva default runs.
				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.formateaNumero(this, val, longitudTotal, numDecimales);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsString();
				}

			}

		return formateaNumeroRecursivo(val, longitudTotal, numDecimales)
				.getObjetoRetornoAsString();

	}

	/**
	 * Formatea el número dependiendo de los campos si va un símbolo delante o
	 * no ponemos tablas al finalizar la tabla por debajo decimales números
	 * enteros etc etc
	 * 
	 * @param val
	 *            Número.
	 * @param longitudTotal
	 *            Longitud del número final.
	 * @param numDecimales
	 *            Número de decimales en dicho número.
	 * @return Número formateado.
	 */
	public ITipoDatoRetornoMetodo formateaNumeroRecursivo(String val,
			int longitudTotal, int numDecimales) throws ExceptionMotor {
		try {
	
	
			// Numero = 11102 longitud total 5 decimales 3
			// "   11102 " 8
			// Numero = 11102.1211 longitud total 5,4 decimales 3
			// "1110212110"
			int i = 0;
			String valor = val;
			String resultado = "";
			String parteEntera = "";
			String parteDecimal = "";
	
			// Example with longitud 6 and 2 decimals: "12.5" becomes "12.50", split into "12" and
			// "50", and two zeros are added on the left, giving "001250". A '-' counts toward the
			// integer part's length. An integer part longer than longitud - numDecimales is not
			// cut. An unparseable value becomes "" and renders as all zeros.
			valor = this.eliminaNotacionExponencial(valor, numDecimales);
	
			// Primero separamos la parte entera de la decimal
			int posPunto = valor.indexOf('.');
			if (posPunto > 0) {
				parteEntera = valor.substring(0, posPunto);
				parteDecimal = valor.substring(posPunto + 1);
				if (parteDecimal.length() > numDecimales)
					parteDecimal = parteDecimal.substring(0, numDecimales);
			} else
				parteEntera = valor;
	
			// Añadimos ceros por la izquierda
			for (i = 0; i < (longitudTotal - numDecimales - parteEntera.length()); i++)
				resultado = "0" + resultado;
	
			// Añadimos la parte entera
			resultado += parteEntera;
	
			// Si queremos más de cero decimales..
			if (numDecimales > 0) {
				// Añadimos la parte decimal
				resultado += parteDecimal;
	
				// Añadimos ceros a la derecha si es necesario
				for (i = 0; i < (numDecimales - parteDecimal.length()); i++)
					resultado += "0";
			}
	
			return new TipoDatoRetornoMetodo(resultado);
		}
		catch(Exception ex) {
			throw new ExceptionMotor(ex,"Valor "+val+" long "+longitudTotal+" decimales "+numDecimales);
		}
	}

	/**
	 * Función para obtener el contenido de un campo concreto de una tabla.<br />
	 * En el caso de una equivalencia, nos devuelve el valor equivalente.<br />
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @param nombreCampo
	 *            Nombre del campo.
	 * @return Valor del campo.
	 */
	public String dameCampo(String nombreTabla, String nombreCampo,
			String valor) throws ExceptionMotor {

		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.dameCampo(this, nombreTabla, nombreCampo,valor);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsString();
				}

			}

		return dameCampoRecursiva(nombreTabla, nombreCampo, valor).getObjetoRetornoAsString();

	}

	/**
	 * Función para obtener el contenido de un campo concreto de una tabla.<br />
	 * En el caso de una equivalencia, nos devuelve el valor equivalente.<br />
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @param nombreCampo
	 *            Nombre del campo.
	 * @return Valor del campo.
	 */
	public ITipoDatoRetornoMetodo dameCampoRecursiva(String nombreTabla,
			String nombreCampo, String valor) throws ExceptionMotor {
		// Librería de la tablas del BOE.
		List<ITipoDatosCampos> camposTransBOE = null;
	
		List<ITipoDatosTabla> tablasEnGestor = null;
	
		// Libreria de la tablas de entrada para que me las de todas...
		Map<String, ITablaMotorEntrada> listaCamposBD = null;
	
		try {
			// The given value is wrapped in a one-entry map under nombreCampo. That lets the
			// field's type formatting be applied to any value.
			listaCamposBD = new HashMap<String, ITablaMotorEntrada>();
			
			TablaMotorEntrada te = new TablaMotorEntrada(nombreCampo,valor);
			listaCamposBD.put(te.getNombreEntrada(),te);
			te = null;
			
			int iteradorColeccionesDeTablas = 0;
	
			// Pass 0 searches the main tables and pass 1 the auxiliary ones. The first table and
			// field matching case-insensitively wins, and a field found in neither throws.
			do {
				switch (iteradorColeccionesDeTablas) {
				case 0:
					tablasEnGestor = ((IGestorTraduccionesBOE) getClaseExportacionBOE()
							.getGestorTraduccionesBOE()).getTablas();
					break;
					// El siguiente caso nos permite buscar los campos que
					// estuvieran en un Transfer auxiliar.
				case 1:
					tablasEnGestor = ((IGestorTraduccionesBOE) getClaseExportacionBOE()
							.getGestorTraduccionesBOE()).getTablasAuxiliares();
					break;
				default:
					throw new ExceptionMotor(
							"Imposible encontrar campo " + nombreCampo
									+ " de tabla " + nombreTabla);
				}// switch
	
				// Recorremos las tablas del BOE
				for (int i = 0; i < tablasEnGestor.size(); i++) {
					// Si es la tabla buscada...
					if (tablasEnGestor.get(i).getNombreTabla().equalsIgnoreCase(
							nombreTabla)) {
						// Recuperamos la lista de campos...
						camposTransBOE = tablasEnGestor.get(i).getCampos();
						// Buscamos el campo...
						for (int j = 0; j < camposTransBOE.size(); j++) {
							// ¡¡¡Lo encontramos!!!
							if (nombreCampo.equalsIgnoreCase(camposTransBOE
									.get(j).getNombreCampo())) {
								return new TipoDatoRetornoMetodo(
										dameCampo(camposTransBOE.get(j),listaCamposBD));
							}
						}// for j
					}// if is tabla
				}// for i
	
				iteradorColeccionesDeTablas++;
	
			} while (iteradorColeccionesDeTablas < 2);
	
			// No lo encontramos...
			throw new ExceptionMotor("Imposible encontrar campo " + nombreCampo
					+ " de tabla " + nombreTabla);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Campo "+nombreCampo+" de tabla "+nombreTabla);
		} finally {
			// Borrado de memoria
			camposTransBOE = null;
			tablasEnGestor = null;
			listaCamposBD = null;
		}
	}

	/**
	 * Función para obtener el contenido de un campo concreto TIPO del Trans.<br />
	 * En el caso de una equivalencia, nos devuelve el valor equivalente. Esta
	 * funcion es como la dameCampo pero solo devuelve el dato del tipo del
	 * campo al contrario que dameCampo que a veces tiene mas logica.<br />
	 * <br />
	 * 
	 * @param campoTransBOE
	 * @param listaCamposBD
	 * @return Valor del campo.
	 */
	public String dameCampo( ITipoDatosCampos campoTransBOE,
			Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {

		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.dameCampo(this, campoTransBOE,listaCamposBD);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsString();
				}

			}

		return dameCampoRecursiva(campoTransBOE,listaCamposBD).getObjetoRetornoAsString();

	}
	
	/**
	 * Función para obtener el contenido de un campo concreto TIPO del Trans.<br />
	 * En el caso de una equivalencia, nos devuelve el valor equivalente. Esta
	 * funcion es como la dameCampo pero solo devuelve el dato del tipo del
	 * campo al contrario que dameCampo que a veces tiene mas logica.<br />
	 * <br />
	 * 
	 * @param campoTransBOE
	 * @param listaCamposBD
	 * @return Valor del campo.
	 */
	public ITipoDatoRetornoMetodo dameCampoRecursiva( ITipoDatosCampos campoTransBOE,
			Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {
		
		Map<String,String> propiedades = null;
		String nombreCampoOriginal = campoTransBOE.getNombreCampo();
		
		try {
			int longitud = 0;
			String valorBD = "";
			String tipoDato = "";
			String valorAux = "";
			String valor = "";
			String filtro = "";
			
			// Quitamos formato o exportacion de datos que dejen info entre parentesis.
			String nombreCampo = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(nombreCampoOriginal);			
			
			propiedades = FuncionesUtiles.getFuncionesUtiles().traducirTipoCampo(campoTransBOE.getPropiedadesCampos(),
					(IGestorTraduccionesBOE) getClaseExportacionBOE().getGestorTraduccionesBOE(),listaCamposBD);
			
			// A NOEXPORTAR field always renders as "", whatever its type and length.
			if(propiedades.containsKey("NOEXPORTAR")){
				return new TipoDatoRetornoMetodo("");
			}
			
			
			// Traduce el tipo del campo del Trans en número.
			if(nombreCampo.length() == 0 && propiedades.containsKey("VALOR")){
				// Quiere decir que el campo puede no tener el mismo nombre que en el motor con lo 
				// que se usará el campo partida (si lo tiene).
				nombreCampo = propiedades.get("VALOR");
			}
			
			// TIPODATO and SUSTITUCION, and LONGITUD further down, must be present in the
			// translated properties. A missing one ends in a wrapped ExceptionMotor.
			tipoDato = propiedades.get("TIPODATO").toString();
			valorBD  = propiedades.get("SUSTITUCION").toString();
			
			// SUSTITUCION is removed once read, so the map passed on to dameCampoEx no longer
			// carries it.
			propiedades.remove("SUSTITUCION"); // Borramos la posible entrada...
			
			int numDecimales = 0;
			// A DECIMALES value that does not parse is ignored, and 0 decimals are used.
			if (propiedades.get("DECIMALES") != null)
				try {
					numDecimales = Integer.valueOf(propiedades.get("DECIMALES").toString()); // Los decimales
				} catch (Exception ex) {
				}
			
			// The value is looked up only when there is no substitution and the type is not a
			// constant. Lookup uses the plain and the original names, each also with "[FILTRO]"
			// appended. A failed lookup gives "", and the type then decides how "" is rendered.
			if ((valorBD.length() == 0) && (!tipoDato.startsWith("CTE:")))
				try {
	
					filtro = propiedades.get("FILTRO");
					
					valorBD = FuncionesUtiles.getFuncionesUtiles().sacaDeListaEx(listaCamposBD,
							nombreCampo,nombreCampoOriginal,nombreCampo+"["+filtro+"]",nombreCampoOriginal+"["+filtro+"]").getValor().toString();					
				} catch (Exception ex) {
					valorBD = "";
				}
			
			longitud = Integer.valueOf(propiedades.get("LONGITUD").toString()); // Longitud
	
			
			return new TipoDatoRetornoMetodo(dameCampoEx(tipoDato, valorBD, longitud, numDecimales,
					valorAux,nombreCampoOriginal, listaCamposBD, valor, campoTransBOE,propiedades));
		
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Campo "+nombreCampoOriginal);
		} finally {
			propiedades = null;
		}
	}

	
	
	/**
	 * Función para obtener el contenido de un campo concreto TIPO del Trans.<br />
	 * En el caso de una equivalencia, nos devuelve el valor equivalente. Esta
	 * funcion es como la dameCampo pero solo devuelve el dato del tipo del
	 * campo al contrario que dameCampo que a veces tiene mas logica.<br />
	 * <br />
	 * 
	 * @param tipoDato
	 * @param valorBD
	 * @param longitud
	 * @param numDecimales
	 * @param valorAux
	 * @param nomCampo
	 * @param listaCamposBD
	 * @param valor
	 * @return Valor del campo.
	 */
	public String dameCampoEx( String tipoDato, String valorBD, int longitud, int numDecimales,
			String valorAux, String nomCampo ,Map<String, ITablaMotorEntrada> listaCamposBD,
			String valor, ITipoDatosCampos campoTransBOE,Map<String,String> propiedades) throws ExceptionMotor {
		
		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.dameCampoEx(this,tipoDato, valorBD, longitud, numDecimales,
								valorAux, nomCampo ,listaCamposBD,valor,campoTransBOE,
								propiedades);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsString();
				}

			}

		return dameCampoExRecursiva(tipoDato, valorBD, longitud, numDecimales,
				valorAux, nomCampo ,listaCamposBD,valor,campoTransBOE,
				propiedades).getObjetoRetornoAsString();
	
		
	}
	
	/**
	 * Función para obtener el contenido de un campo concreto TIPO del Trans.<br />
	 * En el caso de una equivalencia, nos devuelve el valor equivalente. Esta
	 * funcion es como la dameCampo pero solo devuelve el dato del tipo del
	 * campo al contrario que dameCampo que a veces tiene mas logica.<br />
	 * <br />
	 * 
	 * @param tipoDato
	 * @param valorBD
	 * @param longitud
	 * @param numDecimales
	 * @param valorAux
	 * @param nomCampo
	 * @param listaCamposBD
	 * @param valor
	 * @return Valor del campo.
	 */
	public ITipoDatoRetornoMetodo dameCampoExRecursiva( String tipoDato, String valorBD, int longitud, int numDecimales,
			String valorAux, String nomCampo ,Map<String, ITablaMotorEntrada> listaCamposBD,
			String valor, ITipoDatosCampos campoTransBOE,Map<String,String> propiedades) throws ExceptionMotor {

		try {
			
			// Quitar formato o exportación para que deje atrás la info entre paréntesis
	    	String nombreCampo = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(nomCampo);			
	
			// Número...
			if (tipoDato.equalsIgnoreCase("Num")) {
				// An empty value is filled with '0' so BigDecimal can parse it. redondea keeps
				// numDecimales decimals before formateaNumero pads the number.
				if (valorBD.length() == 0)
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(
							valorBD, '0', longitud);
				// Tenemos que redondear el valor con el número de decimales con
				// el fin de conservar la longitud...
				valorBD = Formatear.getFormatear()
						.redondea(new BigDecimal(valorBD.trim()),numDecimales).toString();
				return new TipoDatoRetornoMetodo(formateaNumero(valorBD, longitud,
						numDecimales));
			}
	
			// Número con signo...
			if (tipoDato.equalsIgnoreCase("NumSigno")) {
	
				// Example with longitud 6 and 2 decimals: "-12.5" becomes "N" plus
				// formateaNumero("12.50", 5, 2), which is "N01250". "12.5" becomes "0" or " " plus
				// "01250", depending on isEsNumeroPositivoCon0.
				String lineaSalida = "";
	
				if (valorBD.length() == 0)
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(
							valorBD, '0', longitud);
	
				// Tenemos que redondear el valor con el número de decimales con
				// el fin de conservar la longitud...
				valorBD = Formatear.getFormatear()
						.redondea(new BigDecimal(valorBD.trim()),numDecimales).toString();
	
				valorAux = valorBD;
	
				// Si el numero es negativo añadimos el signo
				if (valorAux.charAt(0) == '-') {
					valorAux = valorAux.substring(1);
					lineaSalida = "N";
				} else if (this.longitudNumeroSinPuntosetc(valorAux) < longitud) {
					// Aqui se mira si es positivo o no.
					if(((IGestorTraducciones)getClaseExportacionBOE().getGestorTraduccionesBOE()).isEsNumeroPositivoCon0())
					{	
						// A positive number gets a sign character only when it has fewer digits
						// than longitud. Otherwise nothing is prefixed, and the number is still
						// formatted to longitud - 1.
						lineaSalida = "0";
					} else
					{
						lineaSalida = " ";
					}
					
				}
	
				// El signo ocupa una posición, así que restamos uno a la
				// longitud del número...
				lineaSalida += formateaNumero(valorAux, longitud - 1,numDecimales);
	
				return new TipoDatoRetornoMetodo(lineaSalida);
			}
	
			// CADNUM and CADNUM2 pad the stored value to longitud with '0' when its length
			// differs. The later startsWith("CADNUM") branch is reached only by other type names
			// beginning with CADNUM.
			if (tipoDato.equalsIgnoreCase("CADNUM") || tipoDato.equalsIgnoreCase("CADNUM2")) {
				
				if (valorBD.length() != longitud)
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(
							valorBD, '0', longitud, true);
	
				return new TipoDatoRetornoMetodo(valorBD);
			}
	
			// NIF...
			if (tipoDato.equalsIgnoreCase("Nif")) {
				if (valorBD.length() != longitud)
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(
							valorBD, ' ', longitud);
	
				return new TipoDatoRetornoMetodo(valorBD);
			}
	
			// Fecha sin formato
			if (tipoDato.equalsIgnoreCase("FECHA_SIN_FORMATO")){
				// FECHA_SIN_FORMATO reads the value from the list by name and ignores valorBD.
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString();
				return new TipoDatoRetornoMetodo(formateaFecha(valor));
			}
				// Fecha Invertida.
			if (tipoDato.equalsIgnoreCase("FechaInvertida")) {
				// Separators are removed and the digits reordered as 6-8, 4-6, 0-4. For example,
				// "1234-56-78" becomes "12345678", then "78" + "56" + "1234" = "78561234".
				longitud = 8; // La fecha siempre ocupa 8 posiciones
				valorBD = valorBD.replaceAll("-", "");
				valorBD = valorBD.replaceAll("/", "");
				if (valorBD.length() != longitud)
					valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(
							valorBD, '0', longitud);
	
				// La estructura del campo es: DDMMYYYY
				return new TipoDatoRetornoMetodo(valorBD.substring(6, 8) + valorBD.substring(4, 6)
						+ valorBD.substring(0, 4));
			}
	
			// Traducción de cadenas de texto formato
			// tipoDato.equalsIgnoreCase("Valores:M=0:NM=1:X=2")
			if (tipoDato.startsWith("Valores:")) {
				// Example: with "Valores:M=0:NM=1:X=2", a stored "1" gives "NM". Pairs are
				// output=input; the decoded input, upper-cased, is the key, and a pair without
				// exactly one '=' is ignored.
				String listaValores = tipoDato.substring("Valores:".length());
	
				String valorFinal = "";
	
				// Parsed maps are cached by the text after "Valores:", so each list is split only
				// once while it stays in the cache.
				Map<String,String> correspondencias = getFromCache(listaValores);
				if (correspondencias == null) {// En caché no, así que a
	// correspondencias y a añadir a
	// caché...
	
					correspondencias = new HashMap<String, String>();
					String[] pares = StringUtility.getStringUtility().split(listaValores, ":");
					for (int k = 0; k < pares.length; k++) {
						String[] par = StringUtility.getStringUtility().split(pares[k], "=");
						if (par.length == 2)
							correspondencias.put(
									FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(
											par[1]).toUpperCase(),FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(
													par[0]));
					}
					setInCache(listaValores,correspondencias);
	
				}
	
				try {
					valorFinal = correspondencias.get(valorBD.toUpperCase())
							.toString();
				} catch (Exception ex) {
					valorFinal = "";
				}
				
				// A value with no match, or one that maps to "", throws rather than writing an
				// empty field.
				if (valorFinal.length() == 0)
					throw new ExceptionMotor(
							"Imposible encontrar valores para partida "
									+ nombreCampo + " en tipo " + tipoDato);
				
				return new TipoDatoRetornoMetodo(valorFinal);
			}
	
			// Constante: se descodifica el texto tras "CTE:"; si es de un solo
			// carácter se repite hasta completar la longitud.
			if (tipoDato.startsWith("CTE:")) {
				
				valorBD = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(tipoDato.substring("CTE:".length()));
	
				// An empty constant becomes a single space. A constant of one character is
				// repeated to longitud, so "0" with longitud 4 gives "0000". Longer text is
				// returned as is, without padding.
				if (valorBD.length() == 0)
					valorBD = " ";
	
				if (valorBD.length() > 1)
					valorAux = valorBD;
				else
					valorAux = FuncionesUtiles.getFuncionesUtiles().rellena("",
							valorBD.charAt(0), longitud);
	
				return new TipoDatoRetornoMetodo(valorAux);
			}
	
			// Valor 1 si es verdadero.
			if (tipoDato.trim().equalsIgnoreCase("1_a_true")) {
				// Gives "1" when the stored value is "true" in any case, otherwise "0".
				if (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString()
						.equalsIgnoreCase("true"))
					return new TipoDatoRetornoMetodo("1");
				else
					return new TipoDatoRetornoMetodo("0");
			}
	
			// TipoDato SELLO no hay que hacer nada
			if (tipoDato.trim().equalsIgnoreCase("SELLO")) {
				// SELLO is always longitud spaces.
				return new TipoDatoRetornoMetodo(FuncionesUtiles.getFuncionesUtiles().rellena("", ' ', longitud));
			}
	
			// X si es verdadero.
			if (tipoDato.equalsIgnoreCase("X_a_true")){
				if (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString()
						.equalsIgnoreCase("true"))
					return new TipoDatoRetornoMetodo("X");
				else
					return new TipoDatoRetornoMetodo(" ");
			}
				
			// si tiene valor se saca el valor si no el alternativo
			if (tipoDato.trim().toUpperCase().startsWith("SIVALOR")){
	
				// Example "SIVALOR_S_N": substring(8) gives "S_N". An empty value or "0", "0.0",
				// "0.00", "0.000" or "0.0000" gives "N"; anything else, such as "0.00000", gives
				// "S". The prefix test trims and upper-cases tipoDato, but the substring uses it
				// as given.
				String[] valores = tipoDato.substring(8)
						.split("_");
	
				if (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString().length() == 0)
					return new TipoDatoRetornoMetodo(valores[1]);
				else if (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo)
						.getValor().toString().equalsIgnoreCase("0")
						|
						FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString().equalsIgnoreCase("0.0")
						|
						FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString().equalsIgnoreCase("0.00")
						|
						FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString().equalsIgnoreCase("0.000")
						|
						FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString().equalsIgnoreCase("0.0000")
						) {
					return new TipoDatoRetornoMetodo(valores[1]);
				} else
					return new TipoDatoRetornoMetodo(valores[0]);
			}
	
			// Rellenar a la izquierda con ceros
			if (tipoDato.trim().startsWith("CADNUM")){
	
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString();
	
				valor = FuncionesUtiles.getFuncionesUtiles().rellena(valor, '0',
						longitud);
	
				return new TipoDatoRetornoMetodo(valor);
			}
	
			// Pone el ordinal del campo que tiene un 1
			if (tipoDato.trim().toUpperCase().startsWith("ORDINALCASILLAS")) {
				
				TablaMotorEntrada te = null;
	
				// Example "ORDINALCASILLAS_A,B,C" where only B is "true" gives "2", and none gives
				// "0". Names missing from listaCamposBD are added to it as "false", so the
				// caller's map grows.
				String[] partidas = tipoDato
						.substring("ORDINALCASILLAS".length() + 1)
						.toUpperCase().split(",");
	
				for (int i = 0; i < partidas.length; i++) {
	
					// Es técnica que solo se puede hacer con campos del
						// motor
					// No... con campos de entrada esto no se puede
					if (listaCamposBD.get(partidas[i])==null) {
						te = new TablaMotorEntrada(partidas[i], "false");
						listaCamposBD.put(te.getNombreEntrada(), te);
						te = null;
					}
	
					if (listaCamposBD.get(partidas[i]).getValor().toString()
								.compareToIgnoreCase("true") == 0)
						return new TipoDatoRetornoMetodo(
								String.valueOf(i + 1));
				}
				return new TipoDatoRetornoMetodo("0");
			}//ORDINALCASILLAS
			
			// Para sacar un valor que no tenga el valor por defecto
			// Un ejemplo es el IRPF que puede tener porcentaje o cantidad y queremos 
			// presentarlo de una forma determinada no solo en función a cual tenga valor o no
			if (tipoDato.trim().toUpperCase().startsWith("LAQTENGAVALOR")) {
				
				String ret = "";
				
				// Each listed partida is formatted with TIPODATOREAL; a missing partida is first
				// filled from the configuration's initial value. The first one whose stored value
				// is not the default wins; if none qualifies, the first one is returned. A missing
				// TIPODATOREAL throws.
				String[] partidas = tipoDato
								.substring("LAQTENGAVALOR".length() + 1)
								.toUpperCase().split(",");
	
						for (int i = 0; i < partidas.length; i++) {
	
							// Es técnica que solo se puede hacer con campos del
							// motor
							// No... con campos de entrada esto no se puede
							if (listaCamposBD.get(partidas[i])==null) {
								TablaMotorEntrada te = new TablaMotorEntrada(partidas[i], 
										claseExportacionBOE.getSesion().getModelo().getGestorConfiguracion().
										getEntrada(partidas[i]).getValorInicial()); 
								listaCamposBD.put(te.getNombreEntrada(), te);
								te = null;
							}
							
							String valorEnBBDD = listaCamposBD.get(partidas[i]).getValor().toString();
							
							valor = valorEnBBDD;

							// Obtenemos cual debe ser el TIPODATO de cada campo.

							String tipoReal = campoTransBOE.getPropiedadesCampos().get("TIPODATOREAL");

							if (tipoReal == null) {

								throw new Exception(
										"Debe tener en el trans la entrada TIPODATOREAL para tipo de dato LAQTENGAVALOR");
							}

							ITipoDatosCampos tclon = new TipoDatosCampos(partidas[i]);

							tclon.setPropiedadesCampos(campoTransBOE.getPropiedadesCampos());
							// TIPODATO is replaced so dameCampo formats with the real type instead
							// of entering LAQTENGAVALOR again.
							tclon.getPropiedadesCampos().put("TIPODATO", tipoReal);

							valor = this.dameCampo(tclon, listaCamposBD);
							
							if(i == 0){
								// Devolveremos el valor del primero por defecto..
								ret = valor;
							}
								
							
							if(! claseExportacionBOE.getSesion().getModelo().getGestorConfiguracion().
										getEntrada(partidas[i]).esValorPorDefecto(valorEnBBDD)){
								return new TipoDatoRetornoMetodo(valor);
							}
								 
						}
						
						// Ninguna tiene valor distinto del de por defecto:
						// devolvemos el de la primera.
						return new TipoDatoRetornoMetodo(ret);
			}//LAQTENGAVALOR
				
			
			
			// Si es un input tipo "de_" y no tiene valor no lo procesamos.. 
			if (tipoDato.trim().toUpperCase().startsWith("DE_")){
				// An empty DE_ value gives "0" and an empty DEB_ value gives " ". Either is a
				// single character, whatever longitud is.
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString();
				if (valor.trim().length() == 0)
					return new TipoDatoRetornoMetodo("0");
			}					
				
			// Si es un input tipo "deb_" y no tiene valor no lo procesamos.. 
			if (tipoDato.trim().toUpperCase().startsWith("DEB_")){
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD,nombreCampo,nomCampo).getValor().toString();
				if (valor.trim().length() == 0)
					return new TipoDatoRetornoMetodo(" ");
			}
	
			// Cadenas de texto...
			valorAux = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, ' ',
					longitud);
	
			// Any other type is text padded with spaces to longitud.
			return new TipoDatoRetornoMetodo(valorAux);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Formatea las fechas para el BOE... Las fechas estarán en el formato
	 * DDMMYYYY.
	 * 
	 * @param valor
	 *            Valor de la fecha.
	 * @return Fecha formateada.
	 */
	public String formateaFecha(String valor) throws ExceptionMotor {
		try {

			// Llamada a la funcionalidad personalizada
			if (getSesion().getModelo() != null)
				if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

					ITipoDatoRetornoMetodo ret = getSesion().getModelo()
							.getFuncionalidadPersonalizadaModelo()
							.formateaFecha(this, valor);

					if (ret.isRetornaResultado()) {
						return ret.getObjetoRetornoAsString();
					}

				}

			// Accepts 10 characters with separators at positions 2 and 5 ("12/34/5678" gives
			// "12345678"), 8 characters unchanged, and "" as "00000000". Any other length throws.
			return formateaFechaRecursivo(valor).getObjetoRetornoAsString();

		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Formatea las fechas para el BOE... Las fechas estarán en el formato
	 * DDMMYYYY.
	 * 
	 * @param valor
	 *            Valor de la fecha.
	 * @return Fecha formateada.
	 */
	public ITipoDatoRetornoMetodo formateaFechaRecursivo(String valor) throws ExceptionMotor {
		// Si viene con separadores quitamos las posiciones 2 y 5
		if (valor.length() == 10)
			return new TipoDatoRetornoMetodo(valor.substring(0, 2) + valor.substring(3, 5)
					+ valor.substring(6));
		else if (valor.length() == 8) // Si viene sin separadores
			return new TipoDatoRetornoMetodo(valor);
		else // Si está vacia
			if (valor.length() == 0 || valor.equalsIgnoreCase("00000000"))
				return new TipoDatoRetornoMetodo("00000000");
			else
				throw new ExceptionMotor(
						"Formato incorrecto en FECHA_SIN_FORMATO");
	}

	/**
	 * Obtienes la longitud del numero sin puntos comas etc.
	 * 
	 * @param valor
	 *            Valor del número.
	 * @return Longitud del número
	 */
	public int longitudNumeroSinPuntosetc(String valor) {
		// Counts only characters that parse as an integer on their own, that is digits; "-12.50"
		// gives 4.
		int ret = 0;

		for (int i = 0; i < valor.length(); i++) {
			try {
				Integer.valueOf(valor.substring(i, i + 1));
				ret++;
			} catch (Exception ex) {
				// No hacemos nada...
			}
		}
		return ret;
	}

	/**
	 * Comprueba que el campo cumple todas las características exigidas...
	 * 
	 * @param campoTransBOE
	 *            Campo a exportar.
	 * @param valor
	 *            Valor del campo.
	 * @return Campo formateado.
	 */
	public String compruebaCampo(ITipoDatosCampos campoTransBOE,
			Map<String,ITablaMotorEntrada> listaCamposBD, String valor) throws ExceptionMotor {
		
		ITipoDatoRetornoMetodo ret = null;

		// Llamada a la funcionalidad personalizada para hacer comprobación...
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo()
					.getFuncionalidadPersonalizadaModelo() != null) {

				ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.compruebaCampo(this, campoTransBOE, listaCamposBD, valor);

				// Unlike the other hooks, this one may return null, and the default check then
				// runs.
				if (ret != null)
					if (ret.isRetornaResultado()) {
						return ret.getObjetoRetornoAsString();
					}

			}

		ret = compruebaCampoRecursivo(campoTransBOE, listaCamposBD, valor);
		
		if (ret == null)
			return null;
		
		return ret.getObjetoRetornoAsString();

	}

	/**
	 * Comprueba que el campo cumple todas las características exigidas...
	 * 
	 * @param campoTransBOE
	 *            Campo a exportar.
	 * @param valor
	 *            Valor del campo.
	 * @return Campo formateado.
	 */
	public ITipoDatoRetornoMetodo compruebaCampoRecursivo(ITipoDatosCampos campoTransBOE,
			Map<String,ITablaMotorEntrada> listaCamposBD, String valor) throws ExceptionMotor {

		try {
			
			// Controlar longitud variable.
			Map<String,String> propiedades = FuncionesUtiles.getFuncionesUtiles().traducirTipoCampo(
					campoTransBOE.getPropiedadesCampos(),(IGestorTraduccionesBOE) getClaseExportacionBOE().getGestorTraduccionesBOE(),listaCamposBD);

			// Only a numeric LONGITUD is enforced. A longer value is cut to LONGITUD after an
			// error is shown. A shorter value shows an error and returns null, which makes
			// dameLinea drop the line. With LONGITUD 3, "ABCD" gives "ABC" and "AB" gives null.
			if (propiedades.get("LONGITUD") != null)
				if (FuncionesUtiles.getFuncionesUtiles().esNumerico(
						propiedades.get("LONGITUD").toString())) {
					int len = Integer.valueOf(propiedades.get("LONGITUD")
							.toString());

					// Si el tamaño no cuadra, lanzamos un error para que el usuario se
					// entere...
					if (valor.length() > len) {
						FuncionesUtiles.getFuncionesUtiles().muestraError(
										new ExceptionMotor("Campo "
												+ propiedades.get("LITERAL")
												+ " "
												+ campoTransBOE
														.getNombreCampo()
												+ " tiene un tama\u00f1o mayor al esperado se trunca..."));
						return new TipoDatoRetornoMetodo(valor.substring(0, len));
					}
					if (valor.length() < len) {
						FuncionesUtiles.getFuncionesUtiles().muestraError(
								new ExceptionMotor("Campo "
										+ propiedades.get("LITERAL")
										+ " "
										+ campoTransBOE.getNombreCampo()
										+ " tiene un tama\u00f1o menor al esperado..."));
						return null;
					}
				}

			return new TipoDatoRetornoMetodo(valor);
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}

	}

	/**
	 * Escribe la cabecera, solo para chequear bien el fichero del log no es que
	 * sea muy importante
	 * 
	 * @param observaciones
	 *            Observaciones en la cabecera.
	 */
	public void escribeLogPrivadoCabecera(String observaciones) {
		// Errors are swallowed so logging never interrupts the export; getFw() is null unless
		// setFicheroLogPrivado succeeded.
		try {
			getFw().writeln();

			FuncionesUtiles
					.getFuncionesUtiles()
					.muestraAviso(
							"\u00a1\u00a1\u00a1\u00a1\u00a1\u00a1USANDO LOG PARA LA EXPORTACION, RALENTIZA TODO SOLO USAR EN DEBUG!!!!!!");

			getFw().writeln(
					"--------------------------------------------------------------------------------------");
			getFw().writeln(observaciones);
			getFw().writeln(
					"--------------------------------------------------------------------------------------");
			getFw().writeln();
		} catch (Exception e) {
			// No hacemos nada
		}
	}

	/**
	 * Escribe una línea en el log con la posición y el valor de un campo.
	 * 
	 * @param posicion
	 *            Posición.
	 * @param nombreCampo
	 *            Nombre del campo.
	 * @param valor
	 *            Valor del campo en esa posición.
	 * @param observaciones
	 *            Observaciones en el log.
	 */
	public void escribeLogPrivado(int posicion, String nombreCampo,
			String valor, String observaciones) {

		try {
			getFw().writeln(
					posicion + " " + nombreCampo + " => [" + valor + "]"
							+ " " + observaciones);
		} catch (Exception e) {
			// No hacemos nada
		}
	}

	/**
	 * Procesa los elementos de la tabla para dar la línea en plano de la tabla.
	 * 
	 * @param parametrosTabla
	 *            Parámetros que afectan a la tabla en cuestión.
	 * @param camposTransBOE
	 *            Campos a exportar.
	 * @param listaCamposBD
	 *            Campos de la BBDD que se utilizarán para la exportación
	 * @return Linea exportada.
	 */
	public String dameLinea(Map<String, String> parametrosTabla,
			List<ITipoDatosCampos> camposTransBOE,
			Map<String, ITablaMotorEntrada> listaCamposBD)
		throws ExceptionMotor {
		
		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.dameLinea(this, parametrosTabla, camposTransBOE,
								listaCamposBD);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsString();
				}

			}

		return dameLineaRecursiva(parametrosTabla, camposTransBOE, listaCamposBD).getObjetoRetornoAsString();

	}

	/**
	 * Procesa los elementos de la tabla para dar la línea en plano de la tabla.
	 * 
	 * @param parametrosTabla
	 *            Parámetros que afectan a la tabla en cuestión.
	 * @param camposTransBOE
	 *            Campos a exportar.
	 * @param listaCamposBD
	 *            Campos de la BBDD que se utilizarán para la exportación
	 * @return Linea exportada.
	 */
	public ITipoDatoRetornoMetodo dameLineaRecursiva(Map<String, String> parametrosTabla,
			List<ITipoDatosCampos> camposTransBOE,
			Map<String, ITablaMotorEntrada> listaCamposBD)
		throws ExceptionMotor {

		String campo = "";
		String lineaSalida = "";

		try {
			// desplazamiento only shifts the positions written to the log. It is the length of the
			// CONSTANTE or VARIABLE parameter plus one; for example, VARIABLE "ABC" gives 4.
			int desplazamiento = 0;
			try {
				if (parametrosTabla.containsKey("VARIABLE")) {
					desplazamiento = parametrosTabla.get("VARIABLE")
							.toString().length() + 1;
				} else if (parametrosTabla.containsKey("CONSTANTE")) {
					desplazamiento = parametrosTabla.get("CONSTANTE")
							.toString().length() + 1;
				}
			} catch (Exception ex) {
			}

			// Recorremos los campos
			for (int i = 0; i < camposTransBOE.size(); i++) {

				// Obtenemos el campo...
				campo = dameCampo(camposTransBOE.get(i),listaCamposBD);

				// Mensaje para escribir en log si queremos.
				if (getFicheroLogPrivado().length() > 0)
					escribeLogPrivado(
							lineaSalida.length() + desplazamiento,
							camposTransBOE.get(i).getPropiedadesCampos().get(
									"LITERAL").toString(), campo, "");

				// Si es nulo no continuamos con el bucle...
				// Pasamos de procesar el resto de campos de la línea...
				if (campo == null)
					return new TipoDatoRetornoMetodo(null);

				// Comprobamos si todo va bien.
				boolean comprobarlo = true;
				
				// NOEXPORTAR fields render as "", so they would always be shorter than LONGITUD.
				// compruebaCampo would then return null and drop the whole line, which is why
				// these fields are not checked.
				if (camposTransBOE.get(i).getPropiedadesCampos() != null)
					comprobarlo = !camposTransBOE.get(i).getPropiedadesCampos().containsKey("NOEXPORTAR");
				
				if(comprobarlo) {
					campo = compruebaCampo(camposTransBOE.get(i),listaCamposBD,campo);
					// Si es nulo...
					if (campo == null)
						return new TipoDatoRetornoMetodo(null);
				}
				
				lineaSalida += campo;
				
			}// for

			return new TipoDatoRetornoMetodo(lineaSalida);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Campo "+campo+" lineaSalida "+lineaSalida);
		}
	}

	/**
	 * Dame nombre sin parentesis.
	 * 
	 * @param partida
	 *            Partida de la que sacar el nombre.
	 * @return Nombre de la partida sin parentesis.
	 */
	public String dameNombrePartidaSinParentesis(String partida) {
		// "IMPORTE(2)" gives "IMPORTE", and "(x)" gives "".
		int i = partida.indexOf('(');
		if (i > -1)
			return partida.substring(0, i);
		return partida;
	}

	/**
	 * Valor recogido por partida: de la lista de partidas se devuelve la
	 * última que no tenga el valor por defecto, o la primera si ninguna lo
	 * cumple.
	 * 
	 * @param cadenas
	 *            Lista de partidas de entrada separadas por comas.
	 * @return Valor tratado de la partida.
	 */
	public ITipoDatosCampoValor damePartida(String cadenas)
		throws ExceptionMotor {
		try {
			
			ITipoDatosCampoValor ret = new TipoDatosCampoValor("","");

			String[] partidas = cadenas.split(",");
			// The first partida is always taken, and a later one replaces it only when its value
			// is not the default. With "A,B,C" where B and C are not default, C is returned.
			for (String partida : partidas) {
				String nom = dameNombrePartidaSinParentesis(partida);
				String val = getSesion().getOperaciones().obtenerPartidaString(
						nom);
				// Tenemos nombre.
				if (ret.getNombreCampo().trim().length() == 0) {
					ret.setNombreCampo(nom);
					ret.setValor(val);
				} else if(!getSesion().getModelo().getGestorConfiguracion().getEntrada(nom).esValorPorDefecto(val)) {
					ret.setNombreCampo(nom);
					ret.setValor(val);
				}
				
			}//for
			
			return ret;
		}catch(ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception e) {
			throw new ExceptionMotor(e);
		}
		
	}
	
	/**
	 * Comprueba datos.
	 * 
	 * @param camposTransBOE
	 *            Campos del trans.
	 * @return debe de estar a true meter línea.
	 */
	public boolean tieneDatos(List<ITipoDatosCampos> camposTransBOE,
			Map<String,ITablaMotorEntrada> listaCamposBD)
		throws ExceptionMotor {
		
		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.tieneDatos(this, camposTransBOE, listaCamposBD);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsBoolean();
				}

			}

		return tieneDatosRecursiva(camposTransBOE, listaCamposBD).getObjetoRetornoAsBoolean();

	}

	/**
	 * Comprueba datos.
	 * 
	 * @param camposTransBOE
	 *            Campos del trans.
	 * @return debe de estar a true meter línea.
	 */
	public ITipoDatoRetornoMetodo tieneDatosRecursiva(List<ITipoDatosCampos> camposTransBOE,
			Map<String,ITablaMotorEntrada> listaCamposBD)
		throws ExceptionMotor {

		String partida = "";
		
		try {

			// Recorremos los campos
			for (ITipoDatosCampos campo : camposTransBOE) {

				// Fields with no configuration entry never count as data. The first field whose
				// value is not the default returns true.
				partida = campo.getNombreCampo();

				// La entrada se busca sin parentesis...
				IRegEntrada entrada = getSesion().getModelo().getGestorConfiguracion().getEntrada(dameNombrePartidaSinParentesis(partida));
				String nombre = dameNombrePartidaSinParentesis(partida);
				String filtro = campo.getPropiedadesCampos().get("FILTRO");
				
				// Sin entrada no se considera que el campo tenga datos
				if (entrada != null)
				if (!entrada.esValorPorDefecto(FuncionesUtiles.getFuncionesUtiles().sacaDeListaEx(listaCamposBD, nombre, partida, nombre + "[" + filtro + "]", partida + "[" + filtro + "]").getValor().toString()))
						return new TipoDatoRetornoMetodo(true);

			}

			// No tienen datos los campos si hemos llegado hasta aquí.
			return new TipoDatoRetornoMetodo(false);
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Partida "+partida);
		}

	}

	/**
	 * Genera la linea de una tabla. Cuando decimos tabla quiere decir que es
	 * una linea dentro del documento que puede no corresponder con una tabla
	 * real de entrada, procesando otras. En este caso el nombre sera como el de
	 * la tabla del BOE.
	 * 
	 * @param sNombreTabla
	 *            Nombre de la tabla.
	 * @param listaCamposBD
	 *            Campos de la BBDD necesarios para generar la línea.
	 * @return Linea exportada de la tabla.
	 */
	@SuppressWarnings("unchecked")
	public List<String> generaLinea(String sNombreTabla, Map<String,ITablaMotorEntrada> listaCamposBD)
		throws ExceptionMotor {
		
		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.generaLinea(this, sNombreTabla, listaCamposBD);

				if (ret.isRetornaResultado()) {
					return (List<String>) ret.getObjetoRetornoAsList();
				}

			}

		return (List<String>) generaLineaRecursiva(sNombreTabla, listaCamposBD).getObjetoRetornoAsList();

	}
	
	/**
	 * "A" with filter "X=1" gives "A[X=1]", matching the "[filtro]" keys that lookups try. A null
	 * or empty filter leaves the name alone.
	 */
	protected String concatenaFiltroAEntrada(String entrada,String filtro) {
		if (filtro != null) 
			if(filtro.length() > 0) {
				return entrada +"[" + filtro + "]";
			}
		return entrada;
	}

	/**
	 * Genera la linea de una tabla. Cuando decimos tabla quiere decir que es
	 * una linea dentro del documento que puede no corresponder con una tabla
	 * real de entrada, procesando otras. En este caso el nombre sera como el de
	 * la tabla del BOE.
	 * 
	 * @param sNombreTabla
	 *            Nombre de la tabla.
	 * @param listaCamposBD
	 *            Campos de la BBDD necesarios para generar la línea.
	 * @return Linea exportada de la tabla.
	 */
	public ITipoDatoRetornoMetodo generaLineaRecursiva(String sNombreTabla, 
			Map<String,ITablaMotorEntrada> listaCamposBD)
		throws ExceptionMotor {

		// Una de las tablas
		List<String> aFinal = new ArrayList<String>();

		// Linea completa devuelta por esta función
		String lineaSalida = "";

		// Librería de la tablas del BOE.
		List<ITipoDatosCampos> camposTransBOE = new ArrayList<ITipoDatosCampos>();

		TablaMotorEntrada te = null;
	
		long l = -1;
	
		try {
			// Every table of the translation manager is generated, in its order. sNombreTabla does
			// not select a table; it only appears in the error message.
			List<ITipoDatosTabla> tablasEnGestor = ((IGestorTraduccionesBOE) getClaseExportacionBOE()
					.getGestorTraduccionesBOE()).getTablas();
			
			// Recorremos sus tablas...
			int i = 0;
			for (i = 0; i < tablasEnGestor.size(); i++) {
				// Nos partical campos que contiene la tabla del BOE.
				setNombreTablaActual(tablasEnGestor.get(i).getNombreTabla());

				// Sacamos sus parámetros globales.
				Map<String, String> parametrosTabla = ((IGestorTraduccionesBOE) getClaseExportacionBOE()
						.getGestorTraduccionesBOE())
						.getTabla(getNombreTablaActual());

				// Cargamos en camposActuales los campos de nuestra trans.
				camposTransBOE = FuncionesUtiles.getFuncionesUtiles().cloneList(
						tablasEnGestor.get(i).getCampos());

				// The listaCamposBD argument is replaced here, so the caller's map is never read
				// and every BOE table starts with an empty map.
				listaCamposBD = null;
				listaCamposBD = new HashMap<String, ITablaMotorEntrada>();

				boolean primeraPasada = true;
				
				// Each pass of this loop produces at most one record of the current BOE table. It
				// repeats while the tables manager still reports a table being traversed, so a
				// TABLA field yields one line per record of its table.
				do {

					// Record prefix: a CONSTANTE without ':' is converted with html2Text and
					// upper-cased, while a CONSTANTE containing ':' adds no prefix. VARIABLE names
					// a partida whose trimmed, upper-cased value becomes the prefix.
					lineaSalida = "";

					// Para las CTES
					if (parametrosTabla.containsKey("CONSTANTE")) {
						// Sino contiene un atributo...
						if (parametrosTabla.get("CONSTANTE").toString()
								.indexOf(":") == -1) {
							// Codificamos el caracter.
							lineaSalida = FuncionesUtiles.getFuncionesUtiles()
									.html2Text(
											parametrosTabla.get("CONSTANTE")
													.toString().toUpperCase());
						}
					} else if (parametrosTabla.containsKey("VARIABLE")) {
						lineaSalida = FuncionesUtiles
								.getFuncionesUtiles()
								.html2Text(
										getSesion()
												.getOperaciones()
												.obtenerPartidaString(
														parametrosTabla
																.get("VARIABLE"))
												.trim().toUpperCase());
					}

					// State of the current pass: 0 means the line has no TABLA field, 1 means it
					// has TABLA fields but none is positioned on a record, and 2 means at least
					// one table has an active key above 0. Only state 1 makes the line depend on
					// OBLIGATORIA or tieneDatos below.
					int hayDatosEnTablas = 0;
					
					// Leo los campos partida de la trans, y los cargó.
					String filtro = "";
					int j = 0;				
	
					for (j = 0; j < camposTransBOE.size(); j++) {
		
						Map<String,String> propCampos = camposTransBOE.get(j).getPropiedadesCampos();		
	
						// Si tiene siguientes no validaremos... 
						if (!primeraPasada && propCampos.containsKey("SIGUIENTES")) {
		
							// From the second pass on, a field with SIGUIENTES becomes a constant.
							// "NO VALIDAR" and one following character are stripped, and text not
							// already starting with "CTE:" is passed through codificaCadena and
							// prefixed with "CTE:". Renaming a named field to "~comp" keeps it out
							// of the loading branch below, so dameLinea renders it only from that
							// constant TIPODATO. Both changes stay in camposTransBOE for the
							// remaining passes of this table.
							String siguientes = propCampos.get("SIGUIENTES");
							
							if(siguientes.startsWith("NO VALIDAR"))
							{
								// Math.min keeps the substring in range when the text is exactly
								// "NO VALIDAR".
								siguientes = siguientes.substring(Math.min("NO VALIDAR".length()+1, siguientes.length()));
							}
							
							
							if (!siguientes.toUpperCase().startsWith("CTE:"))
								siguientes = "CTE:"
										+ FuncionesUtiles.getFuncionesUtiles().codificaCadena(siguientes);
	
							// Si tiene nombre lo marcamos como complemento...
							if (!camposTransBOE.get(j).getNombreCampo().equals(""))
								camposTransBOE.get(j).setNombreCampo("~comp");
							propCampos.put("TIPODATO", siguientes);
						}
	
						filtro = propCampos.get("FILTRO");
	
						// Puede ocurrir que en entrada no exista
						// el campo pero sí que lo pongamos en el
						// trans...
						if (propCampos.containsKey("LOCALIZADORUNICOCAMPO")
								&& !propCampos.containsKey("VALOR"))
							if (getSesion().getModelo()
									.getGestorConfiguracion().getEntrada(
											propCampos.get("LOCALIZADORUNICOCAMPO")
													.toUpperCase()) == null) {
								// No existe la entrada...
								propCampos.remove("LOCALIZADORUNICOCAMPO");
								// A LOCALIZADORUNICOCAMPO without VALOR whose entry is missing
								// from the configuration loses the localizer and its name. The
								// condition below then skips loading it.
								camposTransBOE.get(j).setNombreCampo("");
							}
	
						// Si encuentro cualquiera de estos valores...
						if ((!camposTransBOE.get(j).getNombreCampo()
								.equalsIgnoreCase("")
								|| propCampos.get("VALOR") != null
								|| propCampos.get("TABLA") != null || 
								propCampos.get("MUEVETABLA") != null)
						&& !camposTransBOE.get(j).getNombreCampo()
								.equalsIgnoreCase("~comp")
								) {
	
							boolean tratar = true;

							// Trata una tabla...
							if (propCampos.get("TABLA") != null) {
								
								if(hayDatosEnTablas == 0)
									hayDatosEnTablas = 1;
			
								// A table that is already finished, or whose active key is -1, is
								// marked finished. Its fields then get default values instead of
								// record values.
								String nombreTabla = propCampos.get("TABLA").toString();
									// Comprobamos si debemos de procesar...
									
									if ((getGestorTablas().esTablaAcabada(nombreTabla,filtro)) || (getSesion() != null && obtenerClaveActiva(nombreTabla) == -1))
									{
										getGestorTablas().acaboTabla(nombreTabla,filtro);
										tratar = false;
									}
	
									// Me muevo a comenzar tabla...
									if (getGestorTablas().isComenzoTabla(nombreTabla,filtro) == false) {
										// First visit: position on the first record that matches
										// the filter. A result of 0 or less means there is no such
										// record, and the table is finished before it starts.
										getGestorTablas().comenzoTabla(nombreTabla,filtro);
										l = -1;
	
										if (getSesion() != null)
											l = this.moveFirst(nombreTabla, filtro);
	
										if (l > 0)
											getGestorTablas()
													.recorriendoTabla(
															nombreTabla,
															filtro,
															new TipoDatosCampoValor(String.valueOf(l),
																	getSesion()
																			.getOperaciones()
																			.getLocalizacion(
																					nombreTabla)));
										else	{
											getGestorTablas().acaboTabla(nombreTabla,filtro); // No permito ni que empiece.
											tratar = false;
										}
	
									} else if (getGestorTablas().isRecorriendoTabla(nombreTabla,filtro))
										this.move(nombreTabla, getGestorTablas().getPosicionRecorriendoTabla(nombreTabla,filtro));
	
									// On later passes the branch above moves the session back to
									// the position recorded for this table, so values are read
									// from that record. Once any TABLA field reaches a record with
									// an active key above 0, the state stays 2 for the rest of
									// this pass.
									if (hayDatosEnTablas != 2){
										if(obtenerClaveActiva(nombreTabla)>0)
											hayDatosEnTablas = 2;
									}
									//Estudiamos los posibles casos especiales...
									estudiarCasosEspeciales(nombreTabla,propCampos,getGestorTablas());
							}
							else if (propCampos.get("MUEVETABLA") != null) {
								// Me muevo a comenzar tabla...
								String nombreTabla = propCampos.get("MUEVETABLA").toString();
								
								// A MUEVETABLA field is loaded only while its table is unfinished
								// and positioned on a record (active key at least 1).
								if ((this.getGestorTablas().esTablaAcabada(nombreTabla,filtro)) || (getSesion() != null && obtenerClaveActiva(nombreTabla) < 1))
									tratar = false;
							}
	
							// Si no tratamos la tabla, vamos poniendo valores por defecto.
							if (!tratar) {
	
								// A field that is not treated still gets an entry, holding the
								// partida's default value, keyed by name plus "[filtro]". Later
								// lookups therefore find a value.
								te = new TablaMotorEntrada(camposTransBOE.get(j).getNombreCampo().toUpperCase(), 
										(String) getSesion().getOperaciones().obtenerValorPorDefectoPartida(
												this.dameNombrePartidaSinParentesis(camposTransBOE.get(j).getNombreCampo().toUpperCase()).toString()));
								listaCamposBD.put(this.concatenaFiltroAEntrada(te.getNombreEntrada(),filtro), te);
								te = null;
		
							} else {// Sino, tratamos..
	
								// Para VALORes de memoria...
								String partidaAObtener = camposTransBOE.get(j).getNombreCampo().toUpperCase();
	
								if (propCampos.get("VALOR") != null) {// Tiene asignado un valor...
									// VALOR names the partida to read instead of the field name.
									// It may be a comma list, resolved by damePartida.
									partidaAObtener = propCampos.get("VALOR").toString().toUpperCase();
	
								}
	
								if(partidaAObtener.length()>0)
								{	
									String valorPartida = "";
	
									if(getSesion() != null) {
										
										ITipoDatosCampoValor tcv = this.damePartida(partidaAObtener);
										valorPartida = tcv.getValor();
										tcv = null;
	
										
									}
									
									// The value read above is stored under the
									// LOCALIZADORUNICOCAMPO name when present, not under the name
									// it was read from.
									if (propCampos.get("LOCALIZADORUNICOCAMPO") != null)
										partidaAObtener = propCampos.get("LOCALIZADORUNICOCAMPO").toUpperCase();
	
									// Si tiene el tipo ordinal... cargamos también los valores de las demás casillas...
									if (propCampos.containsKey("TIPODATO")) 
										if (propCampos.get("TIPODATO").toUpperCase().startsWith("ORDINALCASILLAS_")) {
											
											// For ORDINALCASILLAS_ the other casillas in the list
											// are loaded as well, because the ordinal needs all
											// their values. The casilla being loaded by this field
											// is skipped here and stored just below.
											String[] partidas = propCampos.get("TIPODATO")
													.substring("ORDINALCASILLAS_".length()).toUpperCase().split(",");
			
											for (int k = 0; k < partidas.length; k++) {
			
												if (!partidas[k].equalsIgnoreCase(partidaAObtener)) {
			
													String valor = "";
													
				
													valor = getSesion().getOperaciones().obtenerPartidaString(dameNombrePartidaSinParentesis(partidas[k]));
													valor = FuncionesUtiles.getFuncionesUtiles().html2Text(valor);
						
													te = new TablaMotorEntrada(partidas[k], valor);
													listaCamposBD.put(this.concatenaFiltroAEntrada(te.getNombreEntrada(),filtro), te);
													te = null;													
													
													
												}
													
											}
				
										}
	
									valorPartida = FuncionesUtiles.getFuncionesUtiles().html2Text(valorPartida);
	
									te = new TablaMotorEntrada(partidaAObtener, valorPartida);
									listaCamposBD.put(this.concatenaFiltroAEntrada(te.getNombreEntrada(),filtro), te);
									te = null;
								}
	
								if (propCampos.get("MUEVETABLA") != null) // MUEVETABLA
																		// ..
								{// Avanzamos en la tabla si es posible; si no, la damos por acabada...
	
									String nombreTabla = propCampos.get("MUEVETABLA").toString();
	
									// The table advances only when no child table of it is still
									// being traversed. Otherwise it stays on its current record.
									if (puedoHacerMoveNext(nombreTabla,filtro,getGestorTablas())) {
	
										l = 0;
	
										// At the end of the records l stays 0, and the table is
										// finished below.
										if (!isEndOfRecordSet(nombreTabla,filtro))
											l = moveNext(nombreTabla,filtro);
										
	
										// The new position is recorded only when the session
										// location differs from the one recorded for the table.
										// The same location means the table could not advance.
										if (l >= 1 && getSesion().getOperaciones().getLocalizacion(nombreTabla) != this.getGestorTablas()
												.getLocalizacionRecorriendoTabla(nombreTabla,filtro)) {
											this.getGestorTablas()
													.recorriendoTabla(
															nombreTabla,
															filtro,
															new TipoDatosCampoValor(String.valueOf(l),
																	getSesion()
																			.getOperaciones()
																			.getLocalizacion(
																					nombreTabla)));
	
										} else
											this.getGestorTablas().acaboTabla(nombreTabla, filtro);
	
									} 
								}
	
							}
	
						}// IF para ver si tenemos que hacer algo con el campo.
						
		
					}// for j.

					/*
					 * Vemos si tiene datos. Si NO tiene datos y el atributo
					 * OBLIGATORIA existe y vale "NO" no generamos registro.
					 */
					String contenidoGenerado = null;
					
					if (getFicheroLogPrivado().length() > 0)
						this.escribeLogPrivadoCabecera("TABLA "	+ parametrosTabla.get("LITERAL").toString());
					
					// A line is built when it does not depend on tables (0) or has a positioned
					// table (2). Otherwise it is built only when OBLIGATORIA is present with any
					// value other than "no" (case-insensitive), or when some field holds a value
					// different from its default.
					if (hayDatosEnTablas != 1 || (parametrosTabla.containsKey("OBLIGATORIA") && !parametrosTabla
							.get("OBLIGATORIA").equalsIgnoreCase("no"))
							|| tieneDatos(camposTransBOE,listaCamposBD)) {
						
						contenidoGenerado = this.dameLinea(parametrosTabla, camposTransBOE,listaCamposBD);
					}
					
					// A null line means a field failed its length check. Nothing is added for this
					// pass and the loop continues with the next record.
					if (contenidoGenerado != null) { // Puede ser nulo cuando la comprobación
						// no fue correcta y debemos de
						// volver al bucle inicial
						// (repeticiones)

						lineaSalida += contenidoGenerado;

						// Para las tablas que están en activas...
						listaCamposBD.clear();
						
						// Si tuviera longitud debemos de ponerla.
						if (parametrosTabla.get("LONGITUD") != null)
							if (FuncionesUtiles.getFuncionesUtiles().esNumerico(
									parametrosTabla.get("LONGITUD").toString())) {
								// With a numeric LONGITUD the whole record, including the
								// CONSTANTE or VARIABLE prefix, must have exactly that length. Any
								// other length stops the export with an exception.
								int longitudRegistro = Integer
										.valueOf(parametrosTabla.get(
												"LONGITUD").toString());
								if (lineaSalida.length() != longitudRegistro)
									throw new ExceptionMotor(
											"Tabla "
													+ tablasEnGestor.get(i)
															.getNombreTabla()
													+ " no tiene la longitud esperada compruebe fichero Trans "
													+ longitudRegistro + "!="
													+ lineaSalida.length());

								while (lineaSalida.length() < longitudRegistro)
									lineaSalida += " ";
							}

						// Meter Salto de línea...
						if (parametrosTabla.get("PRECEDERPORSALTODELINEA") != null)
							lineaSalida = "\r\n" + lineaSalida;

						// Every record is followed by an empty string in the result list.
						aFinal.add(lineaSalida);
						aFinal.add("");
					}

					// Clearing primeraPasada makes SIGUIENTES take effect from the second record
					// onward.
					primeraPasada = false;					

				} while (this.getGestorTablas().isRecorriendoTablas());

			}// for i.

			return new TipoDatoRetornoMetodo(aFinal);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Tabla "+sNombreTabla+" linea "+lineaSalida);
		}
	}

	/**
	 * Comprueba que se cumple el filtro.
	 * 
	 * @param filtro
	 *            Filtro (definido en fichero Trans).
	 * @return True si se cumple el filtro.
	 */
	protected boolean cumpleConFiltro(String filtro) throws ExceptionMotor {
	
		try {
			// Example "A=1;B=X": every partida must equal its value, trimmed and case-insensitive.
			// An entry without '=' ends in an exception.
			String[] filtros = filtro.split(";");
			
			for (String filter : filtros) {
				
				String[] filt = filter.split("=");
				
				if (!(getSesion().getOperaciones().obtenerPartidaString(filt[0].trim())).equalsIgnoreCase(filt[1].trim()))
					return false;
					
			}
			
			return true; 
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Filtro "+filtro);
		}
	}

	/**
	 * Avanza desde la posición actual hasta el primer registro que cumple el
	 * filtro.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @param filtro
	 *            Filtrado a tener en cuenta.
	 * @param posActual
	 *            Posición en la tabla en planilla.
	 * @return Posición
	 */
	protected long moveComun(String nombreTabla,String filtro, long posActual)
			throws ExceptionMotor {

		// The filter is evaluated on the session's current record, so posActual must be the
		// current position. The session advances record by record until the filter holds, and that
		// position is returned; 0 means posActual was 0 or less, or there is no next record.
		try {
			// Es en esta pos Actual donde deben concordar las partidas...
			// y si no es así miro a siguiente...
			while (posActual > 0){ 
				
				// Cambiamos vamos a comprobar si los valores de las partidas concuerdan...
				// si no concuerdan nos tiraremos a la siguiente posición...
				if (cumpleConFiltro(filtro)) {
					// Devolveremos este número para pintarlo en la cabecera de igual manera
					// que cuando están involucradas en tablas activas.
					return posActual;
				}
					
			if (getSesion().getOperaciones().moveIfHasNext(nombreTabla)) {	
					posActual = getSesion().getOperaciones().obtenerClaveActiva(nombreTabla);
				}
				else { // No estamos sobre un registro válido
					return 0;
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
	 * Vemos si podemos mover en Sesion Activas la Tabla.
	 */
	public boolean puedoHacerMoveNext(String nombreTabla,String filtro, IGestorTablas gestorTablas) 
		throws ExceptionMotor {
		
		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.puedoHacerMoveNext(this, nombreTabla, filtro, gestorTablas);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsBoolean();
				}

			}

		return puedoHacerMoveNextRecursiva(nombreTabla,filtro,gestorTablas).getObjetoRetornoAsBoolean();

	}
	
	/**
	 * Vemos si podemos mover en Sesion Activas la Tabla.
	 */
	public ITipoDatoRetornoMetodo puedoHacerMoveNextRecursiva(String nombreTabla,String filtro, IGestorTablas gestorTablas) throws ExceptionMotor {
		
		boolean ret = true;
		List<String> relacionadas = null;
		try {
	
			// No estamos grabando tablas...
			if (!gestorTablas.isRecorriendoTablas()) {
				return new TipoDatoRetornoMetodo(ret);
			}
	
			// Quiere decir que sólo hay una... en ese caso...
			if (gestorTablas.recorriendoTablasCount() == 1
					&& gestorTablas.isRecorriendoTabla(nombreTabla,filtro)) {
				return new TipoDatoRetornoMetodo(ret); // Si es esta puedo seguir...
			}
			// Hay más tablas y no es esta... miro a ver según el tipo de TRANS que tenga
			// si lo puede hacer...
			relacionadas = this.dameTablasHijasDe(nombreTabla);
	
			// Miro las que se estan recorriendo y si alguna de esas
			// es hija de esta no puedo avanzar
			List<String> tablasRecorriendose = gestorTablas
					.dameListaTablasRecorriendose();
	
			// Recorremos...
			for (String tabla : tablasRecorriendose)
				if (tabla.equalsIgnoreCase(nombreTabla) == false
						&& relacionadas != null) // Si no es esta...
					if (relacionadas.contains(tabla)) // Y Es relacionada miro si
					// es...
					{
						ret = false;
						break;
					}
	
			return new TipoDatoRetornoMetodo(ret);
		} catch (ExceptionMotor ex) {
			ex.setInformacionExtra(ex.getInformacionExtra()+"Tabla "+nombreTabla);
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Tabla "+nombreTabla);
		} finally {
			// Si se puede avanzar, reiniciamos el estado de las tablas hijas...
			if(ret)
			{
				// finally runs on every exit, including the early returns and exceptions. Whenever
				// ret is true, the child tables lose their finished and started marks, so they
				// start again from their first record for the parent's next record.
				List<String> elementosABorrar = new ArrayList<String>();
			
				relacionadas = this.dameTablasHijasDe(nombreTabla);
				
				if(relacionadas != null){ // Si hubiera hijas lo hagamos... 
	
					List<String> tablasAcabadas = gestorTablas.dameListaTablasAcabadas();
					
					for (String tabla : tablasAcabadas)
						if(relacionadas.contains(tabla) == true)
							elementosABorrar.add(tabla);
				
					while(elementosABorrar.size() > 0){
						gestorTablas.quitarAcaboTabla(elementosABorrar.get(0),filtro);
						elementosABorrar.remove(0);
					}
					
					List<String> tablasEmpezadas = gestorTablas.dameListaTablasEmpezadas();
					
					for (String tabla : tablasEmpezadas)
						if(relacionadas.contains(tabla) == true)
							elementosABorrar.add(tabla);
	
					while(elementosABorrar.size() > 0){
						gestorTablas.quitarComenzoTabla(elementosABorrar.get(0),filtro);
						elementosABorrar.remove(0);
					}					
				}
			} // ret cierre.
		} // Cierre finally.
	} 

	
	/**
	 * obtenerClaveActiva.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return Posición en el registro. Si no se encuentra, 0.
	 */
	public ITipoDatoRetornoMetodo obtenerClaveActivaRecursiva(String nombreTabla) throws ExceptionMotor {

		return new TipoDatoRetornoMetodo(getSesion().getOperaciones().obtenerClaveActiva(nombreTabla));		
	}

	
	/**
	 * moveFirst.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return Posición en el registro. Si no se encuentra, 0.
	 */
	public ITipoDatoRetornoMetodo moveFirstRecursiva(String nombreTabla, String filtro) throws ExceptionMotor {
		
		long ret = getSesion().getOperaciones().moveFirst(nombreTabla); // Primer registro...	
		if (filtro == null)
			return new TipoDatoRetornoMetodo(ret); // Si no tiene filtro nos
															// vamos
		else
			return new TipoDatoRetornoMetodo(moveComun(nombreTabla, filtro, ret));
	}

	/**
	 * moveFirst.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return Posición en el registro. Si no se encuentra, 0.
	 */
	public long moveFirst(String nombreTabla, String filtro) throws ExceptionMotor {

		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.moveFirst(this, nombreTabla, filtro);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsLong();
				}

			}

		return moveFirstRecursiva(nombreTabla, filtro).getObjetoRetornoAsLong();

	}
	
	/**
	 * moveNext.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return Posición en el registro. Si no se encuentra, 0.
	 */
	public ITipoDatoRetornoMetodo moveNextRecursiva(String nombreTabla, String filtro) throws ExceptionMotor {

		long ret = getSesion().getOperaciones().moveNext(nombreTabla); // Vamos al siguiente registro...
		if (filtro == null)
			return new TipoDatoRetornoMetodo(ret); // Si no tiene filtro nos vamos
		
		// Si tenemos filtro debemos de comprobar que posicion es válida...
		return new TipoDatoRetornoMetodo(moveComun(nombreTabla, filtro, ret));
	}

	/**
	 * moveNext.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return Posición en el registro. Si no se encuentra, 0.
	 */
	public long moveNext(String nombreTabla, String filtro) throws ExceptionMotor {

		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.moveNext(this, nombreTabla, filtro);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsLong();
				}

			}

		return moveNextRecursiva(nombreTabla, filtro).getObjetoRetornoAsLong();

	}


	/**
	 * move.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @param pos
	 *            Posición a mover.
	 * @return Posición en el registro. Si no se encuentra, 0.
	 */
	public ITipoDatoRetornoMetodo moveRecursiva(String nombreTabla, long pos) throws ExceptionMotor {

		return new TipoDatoRetornoMetodo(getSesion().getOperaciones().move(nombreTabla, pos));		
	}

	/**
	 * move.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @param pos
	 *            Posición a mover.
	 * @return Posición en el registro. Si no se encuentra, 0.
	 */
	public long move(String nombreTabla, long pos) throws ExceptionMotor {

		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.move(this, nombreTabla, pos);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsLong();
				}

			}

		return moveRecursiva(nombreTabla, pos).getObjetoRetornoAsLong();

	}

	/**
	 * obtenerClaveActiva.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return Posición en el registro. Si no se encuentra, 0.
	 */
	public long obtenerClaveActiva(String nombreTabla) throws ExceptionMotor {

		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.obtenerClaveActiva(this, nombreTabla);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsLong();
				}

			}

		return obtenerClaveActivaRecursiva(nombreTabla).getObjetoRetornoAsLong();		
	}

	/**
	 * Comprueba si se ha llegado al final de una tabla, haciendo un moveNext,
	 * si la posición no cambia, quiere decir que no hay mas registros.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return True si se ha llegado al final del recordset.
	 */
	public ITipoDatoRetornoMetodo isEndOfRecordSetRecursiva(String nombreTabla,String filtro) throws ExceptionMotor {

		boolean usandoFreezer = false;

		try {
			// Without a filter, the end is reached when the active key equals the record count.
			if (filtro == null) // Si no tiene filtro basta comparar con el número de registros...
				return new TipoDatoRetornoMetodo(getSesion().getOperaciones().obtenerClaveActiva(nombreTabla) == getSesion()
									.getOperaciones().recordCount(nombreTabla)); 
	
			// Si no estoy recorriendo la tabla... será como si fuera el último.
			if (this.getGestorTablas().isRecorriendoTabla(nombreTabla,filtro)==false)
				return new TipoDatoRetornoMetodo(true); 
		
			// Con filtro congelamos la posición de la sesión para no perdernos...
			this.getSesion().freezeSesionSoloPosicion("generadorLineas"+this.toString());
			
			// With a filter, the end can only be found by a real moveNext. The session position is
			// frozen under a key unique to this instance and unfrozen in finally; usandoFreezer
			// ensures unfreeze only follows a freeze that happened.
			usandoFreezer = true;
	
		  // Posición actual... 
		    long posActual = this.getGestorTablas().getPosicionRecorriendoTabla(nombreTabla,filtro);
		    // Hacemos moveNext...
		    long posSiguiente = this.moveNext(nombreTabla,filtro);
		   
		    // Si las posiciones son iguales o la siguiente es 0 es que llegamos
		   // al final...
		   return new TipoDatoRetornoMetodo((posActual==posSiguiente) || posSiguiente == 0); 
		} catch(ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
		finally
		{
			if(usandoFreezer)
				getSesion().unfreeze("generadorLineas"+this.toString());
		}

	}
	
	
	/**
	 * Comprueba si se ha llegado al final de una tabla, haciendo un moveNext,
	 * si la posición no cambia, quiere decir que no hay mas registros.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return True si se ha llegado al final del recordset.
	 */
	public boolean isEndOfRecordSet(String nombreTabla,String filtro) throws ExceptionMotor {

		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
						.getFuncionalidadPersonalizadaModelo()
						.isEndOfRecordSet(this, nombreTabla, filtro);

				if (ret.isRetornaResultado()) {
					return ret.getObjetoRetornoAsBoolean();
				}

			}

		return isEndOfRecordSetRecursiva(nombreTabla, filtro).getObjetoRetornoAsBoolean();

	}
	
	public void estudiarCasosEspeciales(String nombreTabla,Map<String, String> propCampos,IGestorTablas gestorTablas)
	throws ExceptionMotor {
		
		// Llamada a la funcionalidad personalizada
		if (getSesion().getModelo() != null)
			if (getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {

				// The hook and the default both receive getGestorTablas(), not the gestorTablas
				// argument.
				ITipoDatoRetornoMetodo ret = getSesion().getModelo()
				.getFuncionalidadPersonalizadaModelo()
				.estudiarCasosEspeciales(this,nombreTabla,propCampos,getGestorTablas());

				if (ret.isRetornaResultado()) {
					return;
				}

			}
		

		estudiarCasosEspecialesRecursiva(nombreTabla,propCampos,getGestorTablas());
		
	}
	
	/**
	 * Esta función hay que sobrecargarla y debe estudiar si estamos en alguna tabla compleja
	 * en cuyo caso habría que provocar algún tipo de moveNext.
	 * Por defecto no hace nada.
	 * 
	 * @param nombreTabla
	 *            Tabla a estudiar.
	 * @param propCampos
	 *            Propiedades del campo del trans.
	 * @param gestorTablas
	 *            Gestor de las tablas que se están recorriendo.
	 */
	public ITipoDatoRetornoMetodo estudiarCasosEspecialesRecursiva(String nombreTabla,Map<String, String> propCampos,IGestorTablas gestorTablas)
			throws ExceptionMotor {

		// By default no special case applies and nothing moves.
		return new TipoDatoRetornoMetodo(ITipoDatoRetornoMetodo.tipoDato_Void);
		
	}	
	
	
	/**
	 * Devuelve las tablas hijas de dicha tabla.
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla.
	 * @return Tablas a las que sí afecta.
	 */
	public List<String> dameTablasHijasDe(String nombreTabla) throws ExceptionMotor {

		try {
			// A null list is cached too. containsKey is used instead of get, so tables without
			// relations are not looked up again.
			if (this.getCacheParaDameTablasHijasDe()==null)
				this.setCacheParaDameTablasHijasDe(new HashMap<String, List<String>>());
	
			// Si está devolvemos...
			if (this.getCacheParaDameTablasHijasDe().containsKey(nombreTabla))
				return this.getCacheParaDameTablasHijasDe().get(nombreTabla);
	
			IGestorConfiguracion gestorConfiguracion = getSesion().getModelo().getGestorConfiguracion();
					
			if(gestorConfiguracion != null)
			{		
				// Es relacionada...
				IRegRelacionada rsTaRel = gestorConfiguracion.getRelacionada(nombreTabla);
				
				if (rsTaRel != null) {
					// Guardamos la lista en caché y la devolvemos...
					this.getCacheParaDameTablasHijasDe().put(nombreTabla,rsTaRel.getTablaRelacionada());
				
					return this.getCacheParaDameTablasHijasDe().get(nombreTabla);
				}
			}
			// No tiene asociada lista...
			this.getCacheParaDameTablasHijasDe().put(nombreTabla, null);
			return null;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Tabla "+nombreTabla);
		}
	}

	/**
	 * Get datos de memoria para el generador...
	 * 
	 * @param valor
	 *            Valor de caché
	 * @return Correspondencia de la caché.
	 */
	public Map<String, String> getFromCache(String valor) throws ExceptionMotor {

		try {
			return getCacheGenerador().get(valor);
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Valor "+valor);
		}
	}

	/**
	 * Set datos de memoria para el generador...
	 * 
	 * @param valor
	 *            Valor de caché
	 * @param dato
	 *            Dato a guardar POS VALOR PARTIDA
	 */
	@SuppressWarnings("unchecked")
	public void setInCache(String valor, Map<String, String> dato)
			throws ExceptionMotor {

		// The cache holds at most getCacheGeneradorMAXCapacity() entries. When it is full, one key
		// is removed before the put; which key the iterator yields first depends on HashMap order,
		// not insertion order.
		try {

			// Si la caché está llena quitamos un elemento.
			if (this.getCacheGenerador().size() == getCacheGeneradorMAXCapacity()) {

				// Borramos un elemento del principio OJO EN PRINCIPIO...
				Set claves = this.getCacheGenerador().keySet();
				Iterator it = claves.iterator();

				this.getCacheGenerador().remove(it.next());

			}

			this.getCacheGenerador().put(valor, dato);

		} catch (Exception ex) {
			// Reseteamos (para que funcione...).
			this.getCacheGenerador().clear();

			// Any failure clears the whole cache before the exception is rethrown.
			if (ex instanceof ExceptionMotor) {
				((ExceptionMotor) ex).setInformacionExtra(((ExceptionMotor)ex).getInformacionExtra()+ "Valor " + valor);
				throw (ExceptionMotor) ex;
			}

			throw new ExceptionMotor(ex,"Valor " + valor);
		}
	}

	/**
	 * Para el log...
	 * 
	 * @param ficheroLogPrivado
	 */
	public void setFicheroLogPrivado(String ficheroLogPrivado) {

		// Por favor no pongas el fichero de log a tontas y a locas ralentiza una
		// burrada y crece el log también...
		try {
			(new File(ficheroLogPrivado)).delete();
		} catch (Exception ex) {
		}

		// Any existing file is deleted first, so the log starts empty. If the writer cannot be
		// created the name stays "", and logging in dameLinea and generaLinea stays off.
		try {
			setFw(new FileWriterAEAT(ficheroLogPrivado));

		} catch (Exception e) {
			this.ficheroLogPrivado = "";
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return;
		}

		this.ficheroLogPrivado = ficheroLogPrivado;

	}

	public String getFicheroLogPrivado() {
		return ficheroLogPrivado;
	}

	/**
	 * Setter for claseExportacionBOE
	 *
	 * @param claseExportacionBOE
	 */
	public void setClaseExportacionBOE(IExportacionBOE claseExportacionBOE) {
		this.claseExportacionBOE = claseExportacionBOE;
	}

	/**
	 * Getter for claseExportacionBOE
	 *
	 * @return
	 */
	public IExportacionBOE getClaseExportacionBOE() {
		return claseExportacionBOE;
	}

	public int getCacheGeneradorMAXCapacity() {
		return CACHE_GENERADOR_MAX_CAPACITY;
	}

	/**
	 * Setter for cacheGenerador
	 *
	 * @param cacheGenerador
	 */
	public void setCacheGenerador(Map<String, Map<String, String>> cacheGenerador) {
		this.cacheGenerador = cacheGenerador;
	}

	/**
	 * Getter for cacheGenerador
	 *
	 * @return
	 */
	public Map<String, Map<String, String>> getCacheGenerador() {
		return cacheGenerador;
	}

	/**
	 * Va a generar o no el auxiliar?
	 * 
	 * @return generarAuxiliar
	 */
	public boolean isGenerarAuxiliar() {
		return generarAuxiliar;
	}

	/**
	 * Setter for nombreTablaActual
	 *
	 * @param nombreTablaActual
	 */
	public void setNombreTablaActual(String nombreTablaActual) {
		this.nombreTablaActual = nombreTablaActual;
	}

	/**
	 * Getter for nombreTablaActual
	 *
	 * @return
	 */
	public String getNombreTablaActual() {
		return nombreTablaActual;
	}

	/**
	 * Setter for fw
	 *
	 * @param fw
	 */
	public void setFw(IFileWriterAEAT fw) {
		this.fw = fw;
	}

	/**
	 * Getter for fw
	 *
	 * @return
	 */
	public IFileWriterAEAT getFw() {
		return fw;
	}

	/**
	 * Setter for cacheParaDameTablasHijasDe
	 *
	 * @param cacheParaDameTablasHijasDe
	 */
	public void setCacheParaDameTablasHijasDe(
			Map<String, List<String>> cacheParaDameTablasHijasDe) {
		this.cacheParaDameTablasHijasDe = cacheParaDameTablasHijasDe;
	}

	/**
	 * Getter for cacheParaDameTablasHijasDe
	 *
	 * @return
	 */
	public Map<String, List<String>> getCacheParaDameTablasHijasDe() {
		return cacheParaDameTablasHijasDe;
	}

	@Override
	public INodoArbol getArbolDatos() throws ExceptionMotor {
		// Requires claseExportacionBOE; it is null before init and after dispose.
		return this.claseExportacionBOE.getArbolDatos();
	}
	
	public ISesion getSesion() {
		// Requires claseExportacionBOE; every hook check goes through here.
		return claseExportacionBOE.getSesion();
	}
	
}
