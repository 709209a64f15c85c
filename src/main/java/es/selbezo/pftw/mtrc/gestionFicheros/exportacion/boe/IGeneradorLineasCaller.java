package es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.utilidades.IFileWriterAEAT;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;
import es.selbezo.pftw.mtrp.utilidades.IGestorTablas;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.util.List;
import java.util.Map;

/**
 * Call-level contract behind IGeneradorLineas, which extends it. Each method ending in Recursiva
 * or Recursivo takes the same parameters, in the same order, as the like-named method there. It
 * returns an ITipoDatoRetornoMetodo instead of the plain String, boolean, long or list.
 */
public interface IGeneradorLineasCaller extends IAop{

	/**
	 * Counterpart of compruebaCampo; datoActual is the value already computed for the field.
	 */
	public ITipoDatoRetornoMetodo compruebaCampoRecursivo(ITipoDatosCampos ds,
			Map<String, ITablaMotorEntrada> tabActual,
			String datoActual) throws ExceptionMotor;
	/**
	 * Counterpart of formateaNumero; longitudTotal is the final width and numDecimales the digits
	 * after the separator.
	 */
	public ITipoDatoRetornoMetodo formateaNumeroRecursivo(String Numero,
			int longitudTotal, int numDecimales)
			throws ExceptionMotor;
	/**
	 * Counterpart of dameCampoEx. The ten arguments keep that method's exact order, so forwarding
	 * callers must not swap the adjacent String or int parameters.
	 */
	public ITipoDatoRetornoMetodo dameCampoExRecursiva(String tipoDato, String valorBD,
			int longitud, int numDecimales, String valorAux,
			String nomCampo,
			Map<String, ITablaMotorEntrada> listaCamposBD, String valor,
			ITipoDatosCampos campoTransBOE,
			Map<String, String> propiedades)
			throws ExceptionMotor;
	/**
	 * Counterpart of dameCampo by table and field name.
	 */
	public ITipoDatoRetornoMetodo dameCampoRecursiva(String nombreTabla, String nombreCampo,
			String valor) throws ExceptionMotor;
	/**
	 * Counterpart of dameCampo by field definition; special fields do not need tabActual.
	 */
	public ITipoDatoRetornoMetodo dameCampoRecursiva(ITipoDatosCampos ds,
			Map<String, ITablaMotorEntrada> tabActual)
			throws ExceptionMotor;
	/**
	 * Counterpart of formateaFecha: input in yyyyMMdd, result in ddMMyyyy.
	 */
	public ITipoDatoRetornoMetodo formateaFechaRecursivo(String Fecha)
	throws ExceptionMotor;


	/**
	 * Counterpart of dameLinea.
	 */
	public ITipoDatoRetornoMetodo dameLineaRecursiva(Map<String, String> parametrosTabla,
			List<ITipoDatosCampos> registro,
			Map<String, ITablaMotorEntrada> registroActual)
			throws ExceptionMotor;

	/**
	 * Genera linea de registro
	 * 
	 * @param tabla
	 *            Nombre de la tabla cuya caracteristica "hijo" se esta tratando
	 * @param dns
	 *            Tablas con los datos del registro
	 * @return el string de salida
	 * @throws ExceptionMotor
	 *             Error generando linea de datos
	 */
	public ITipoDatoRetornoMetodo generaLineaRecursiva(String tabla, Map<String, ITablaMotorEntrada> dns)
			throws ExceptionMotor;
	/**
	 * Counterpart of tieneDatos; only meaningful with the concatenate-records option.
	 */
	public ITipoDatoRetornoMetodo tieneDatosRecursiva(List<ITipoDatosCampos> registro, Map<String, ITablaMotorEntrada> registroActual) throws ExceptionMotor;
	/**
	 * Counterpart of estudiarCasosEspeciales, which drops the cached values of the previous key so
	 * the next active key's values can be stored.
	 */
	public ITipoDatoRetornoMetodo estudiarCasosEspecialesRecursiva(String nombreTabla, Map<String, String> propCampos, IGestorTablas gestorTablas) throws ExceptionMotor;
	/**
	 * Pone q generarAuxiliar sea ciertoSi se desea recoger valores de todos los registros
	 * @param generarAuxiliar The generarAuxiliar to set.
	 */
	public void setGenerarAuxiliar(boolean generarAuxiliar) ;

	/**
	 * @return Returns the generarAuxiliar.
	 */
	public boolean getGenerarAuxiliar() ;
	
	/**
	 * @param gestorTraducciones The gestorTraducciones to set.
	 * @return
	 */
	public boolean setGestorTraducciones(IGestorTraduccionesBOE gestorTraducciones) throws ExceptionMotor;
	
	  /**
	   * "Formatea" un número, eliminado su notación exponencial,
	   * turnicándole los decimales que se indique
	   * @param numero El número a formatear
	   * @param decimales El número de decimales a mostrar del número
	   */
	  public String eliminaNotacionExponencial(String numero,int decimales);
	  /**
	   * Devuelve el tamaño que deberá tener un campo numérico coherente con los formatos indicados en el FPO,
	   * sin tener en cuenta los caracteres que separen la parte entera de la fraccional
	   * <br>Si el número fuese de más de 20 dígitos se devolverá 20
	   * <br> Si el número fuese de más de 14 dígitos y el número de decimales fuese más de 6 se devolverá 14+6
	   * @param numero
	   * @return El tamaño
	   */
	  public int longitudNumeroSinPuntosetc(String numero);
	  
	  /**
	   * Escribe una cabecera en el log de la exportación
	   * @param c Una cabecera con formato de log
	   */
	  public void escribeLogPrivadoCabecera(String c);
	  
	  /**
	   * Escribe una línea de log durante un exportación BOE
	   * @param posicion La posición del campo en la línea
	   * @param nombreCampo El nombre del campo
	   * @param valor El valor del campo
	   * @param observaciones Observaciones de la traza
	   */
	  public void escribeLogPrivado(int posicion, String nombreCampo, String valor,
				String observaciones);
	  
	  public	String dameNombrePartidaSinParentesis(String nombreNodo);
	  
	  public ITipoDatosCampoValor damePartida(String cadenas) throws ExceptionMotor;
	  
	/**
	 * Devuelve la lista de tablas hijas asociadas a una tabla
	 * @param tabla Nombre de la tabla
	 * @return La lista del nombre de las tablas
	 * @throws ExceptionMotor
	 */
	public List<String> dameTablasHijasDe(String tabla) throws ExceptionMotor;
	/**
	 * Cached maps are read and stored under a String key; both calls may fail with ExceptionMotor.
	 */
	public Map<String, String> getFromCache(String valor) throws ExceptionMotor;
	public void setInCache(String valor, Map<String, String> dato) throws ExceptionMotor;
	public void setFicheroLogPrivado(String ficheroLogPrivado);
	public String getFicheroLogPrivado();
	public void setClaseExportacionBOE(IExportacionBOE claseExportacionBOE);
	public IExportacionBOE getClaseExportacionBOE();
	
	  /**
	   * @return retorna el CacheGeneradorMAXCapacity
	   */
	  public int getCacheGeneradorMAXCapacity();
	  /**
	   * Same shape as the entries handled by getFromCache and setInCache: a String key to a map of
	   * String values.
	   */
	  public void setCacheGenerador(Map<String, Map<String, String>> cacheGenerador);
	  public Map<String, Map<String, String>> getCacheGenerador();
	  public boolean isGenerarAuxiliar();
	  public void setNombreTablaActual(String nombreTablaActual);
	  public String getNombreTablaActual();
	  public void setFw(IFileWriterAEAT fw);
		/**
		 * Devuelve el atributo fw local
		 * @return El objeto file writer asociado al objeto
		 */
		public IFileWriterAEAT getFw();
		/**
		 * Almacena la caché para los DameTablas "hijas de..." 
		 * @param cacheParaDameTablasHijasDe Cache correspondiente
		 */
		public void setCacheParaDameTablasHijasDe(Map<String, List<String>> cacheParaDameTablasHijasDe);
		/**
		 * Obtiene la caché para los DameTablas "hijas de..." 
		 * @return la caché de DameTablas "Hijas de.."
		 */
		public Map<String, List<String>> getCacheParaDameTablasHijasDe();
		public INodoArbol getArbolDatos() throws ExceptionMotor;
		public ISesion getSesion();
		
		/**
		 * These cursor methods mirror puedoHacerMoveNext, isEndOfRecordSet, obtenerClaveActiva,
		 * moveFirst, moveNext and move. Like them, they only apply with the concatenate-records
		 * option.
		 */
		public ITipoDatoRetornoMetodo puedoHacerMoveNextRecursiva(String nombreTabla, String filtro,
				IGestorTablas gestorTablas) throws ExceptionMotor;
		public ITipoDatoRetornoMetodo isEndOfRecordSetRecursiva(String nombreTabla, String filtro)
		throws ExceptionMotor;

		public ITipoDatoRetornoMetodo obtenerClaveActivaRecursiva(String nombreTabla) throws ExceptionMotor;

		public ITipoDatoRetornoMetodo moveFirstRecursiva(String table, String filtro)	throws ExceptionMotor;
		/**
		 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)* Se mueve al siguiente registro
		 * 
		 * @param table
		 *            Tabla en la que hay q realizar el movenext()
		 * @param filtro
		 *            Filtro (campo=valor[;campo=valor]) que ha de cumplir el
		 *            registro
		 * @return la clave del registro "actual" después del movenext()
		 * @throws ExceptionMotor
		 */
		public ITipoDatoRetornoMetodo moveNextRecursiva(String table, String filtro) 
		throws ExceptionMotor;
		
		/**
		 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)* Se mueve al siguiente registro
		 * 
		 * @param table
		 *            Tabla en la que hay q realizar el movenext()
		 * @param posicion
		 *            La posición a la que hay que ir
		 * @return la clave del registro "actual" después del movenext()
		 * @throws ExceptionMotor
		 */
		public ITipoDatoRetornoMetodo moveRecursiva(String table, long posicion) throws ExceptionMotor;
}
