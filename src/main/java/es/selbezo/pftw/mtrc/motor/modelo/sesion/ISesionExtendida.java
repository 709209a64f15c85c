package es.selbezo.pftw.mtrc.motor.modelo.sesion;

import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.IPartidaModificada;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.puente.IBusquedaNodos;
import es.selbezo.pftw.mtrc.puente.IRegTablaModificada;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrc.tipos.ITipoListaRegistroDeTablasAfectadasEnUnaEjecucion;
import es.selbezo.pftw.mtrc.utilidades.ClassLoaderFromBytes;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.procesadorReglas.IPartidaModificadaReglas;
import es.selbezo.pftw.mtrp.tipos.ITipoListaPartidasAfectadasEnUnaEjecucion;

import java.util.List;
import java.util.Map;

/**
 * Define el estado que un ejecutable esta realizando en un modelo cargado en
 * memoria (objeto modelo)
 */
public interface ISesionExtendida extends ISesion {

	/**
	 * These member names contain ñ, so the file must be compiled with a source encoding that keeps
	 * that character. Other members in these interfaces spell it as anni.
	 */
	public Map<String, String> getRegistrosAñadidosPorReglasAlImportar();
	public void setRegistrosAñadidosPorReglasAlImportar(Map<String, String> registrosAñadidosPorReglasAlImportar);
	
	/**
	 * Keyed by String and holding IPartidaModificadaReglas, the same map shape that
	 * notificarPartidasModificadas takes.
	 */
	public Map<String, IPartidaModificadaReglas>
		getMapaPartidasAfectadasEnUnaEjecucion ();
	
    public void anniadirGrupoPartidasAfectadasEnUnaEjecucion()
                                    throws ExceptionMotor;
    public List<ITipoListaPartidasAfectadasEnUnaEjecucion>
    	getListaPartidasAfectadasEnUnaEjecucion();
	public  Map<String, List<IPartidaModificada>>
			getListenersPartidaModificada();
	
	/**
	 * The listener setters replace the whole map. Partida and tabla listeners both hold
	 * IPartidaModificada lists keyed by String.
	 */
	public void setListenersPartidaModificada(
			Map<String, List<IPartidaModificada>> hashListeners);
	
	public void setListenersTablaModificada(
			Map<String, List<IPartidaModificada>> hashListeners);
	
	public int getPosicionSello();
	/**
	 * Unlike the other setters, this returns a boolean, so callers should check whether the
	 * position was accepted.
	 */
	public boolean setPosicionSello(int i);
	public Map<String, List<IPartidaModificada>>
			getListenersTablaModificada();
	
	public ITablaMotor obtenerNodoPartida(String nombrePartida)
										throws ExceptionMotor;

	public Object obtenerDestino(String nodo_path) throws ExceptionMotor;

	public Map<String, IBusquedaNodos> getBusquedaNodosObj();

	/**
	 * ISesion also declares getCurrentPtr; confirm which one a caller depends on before changing
	 * either.
	 */
	public String getPunteroActual() throws ExceptionMotor;

	public String buscarPartidaEnTabla(String nombrePartida)
										throws ExceptionMotor;

	/**
	 * SesionCloned iterates this map by pointer name and clones each table, so every value must be
	 * non-null and support clone.
	 */
	public Map<String, ITablaMotor> getVarNodoPrincipal();
	  
    public boolean isModoSilencioso();
	public void setModoSilencioso(boolean modoSilencioso);
	
	public List<ITipoListaRegistroDeTablasAfectadasEnUnaEjecucion>
	getListaRegistroDeTablasAfectadasEnUnaEjecucion()
	                                  throws ExceptionMotor;
	
    /**
     * Each transaction call reports its result both as a boolean and through ExceptionMotor, so
     * callers must check both. rollbackDataBase is declared separately from rollBack.
     */
    public boolean beginTrans() throws ExceptionMotor;
    
    public boolean rollBack() throws ExceptionMotor;
    
    public boolean commitTrans() throws ExceptionMotor;

    public boolean rollbackDataBase() throws ExceptionMotor;
    public boolean inTrans() throws ExceptionMotor;

    /**
     * Clona la lista de nodos principales para poder trabajar sobre ella y
     * luego insertarla sobre la real.
     *
     * @return Object
     *          Objeto a almacenar
     */
    public Object cloneListaNodosPrincipales() throws ExceptionMotor;


	/**
     * Sustituye la lista de nodos principales por la entrante, notificando
     * opcionalmente los cambios.
     *
     * @param objListaNodosEntrante
     *         Objeto entrante a establecer
     * @param notificaCambios
     *          Notificar los posibles cambios?
     *
     * @return boolean
     *          True  -- Encontrado algun cambio
     *          False -- No hay cambios
     */
    public boolean overwriteListaNodosPrincipales(Object objListaNodosEntrante, 
    										      boolean notificaCambios)
    									     throws ExceptionMotor;
    
    /**
     * Notifica las partidas modificadas a los listener correspondientes.
     *
     * @param tablaPartidasModificada
     *      Tabla de partidas modificadas
     * @param modificarReferencias
     *      Modificar las referencias?
     * @return boolean
     *		 Se han producido cambios?
     *          True  -- Se han producido cambios
     *          False -- No hay cambios
     */
    public boolean notificarPartidasModificadas(
    					Map<String, IPartidaModificadaReglas> tablaPartidasModificada,
    					boolean modificarReferencias)
					throws ExceptionMotor;
    
    /**
     * Genera las partidas de las tablas modificadas en un listado de partidas, de esta manera
     * se diparan los listener.
     *
     * @param tablasModificadas
     *      Registros modificados por tabla
     * @return boolean
     *          True  -- Se han producido cambios
     *          False -- No hay cambios
     */
    public boolean notificarTablasModificadas(Map<String, List<IRegTablaModificada>> tablasModificadas)
		throws ExceptionMotor;
    
    public void notifica(boolean b) throws ExceptionMotor;

    /**
     * Registra la partida que ha hecho saltar una regla
     *
     * @param idRegla
     *      Identificador de la regla
     *
     * @param partida
     *      Partida que hizo saltar la regla
     */
    public void addPartidaQueHizoSaltarRegla(int idRegla, String partida) throws ExceptionMotor;

    public ITablaMotor obtenerNodoTabla(String nombreTabla) throws ExceptionMotor;

	public void actualizarPunterosTablas(ITablaMotor nodoPrincipal) throws ExceptionMotor;

	public ITablaMotor getNodoPrincipal() throws ExceptionMotor;

	public void setModelo(IModelo modelo) throws ExceptionMotor;

    public void setMotor(IMotor motor) throws ExceptionMotor;

    public void setNodoPrincipal(ITablaMotor nodoPrincipal) throws ExceptionMotor;

    /**
     * Indica si se esta invocando la funcion de batch anniadirRegistroBlanco,
     * con objeto de optimizar la inserccion.
     */
    public boolean isEjecutandoBatchAnniadirRegistro();

    /**
     * This boolean getter uses the get prefix. SesionCloned stores its value as
     * flagIgnorarRegistrosDeEstados.
     */
    public boolean getIgnorarRegistrosDeEstados() throws ExceptionMotor;
    public void setIgnorarRegistrosDeEstados(boolean i) throws ExceptionMotor;
    
    public boolean getTablaIdInfCacheHabilitada() throws ExceptionMotor;
    public void setTablaIdInfCacheHabilitada(boolean i) throws ExceptionMotor;

    /**
     * Indica si se esta invocando la funcion de batch anniadirRegistroBlanco,
     * con objeto de optimizar la inserccion.
     */
    public void setEjecutandoBatchAnniadirRegistro (boolean b);

    /**
     * Devuelve el nombre de la partida la cual ha producido el lanzamiento
     * de la regla
     *
     * @param idRegla
     *      Indice de la regla que hay que analizar
     *
     * @return String
     *      Nombre de la partida
     */
    public String partidaQueHizoSaltarRegla(int idRegla) throws ExceptionMotor;

    /**
	 * Actualiza el instante del ultimo acceso a la sesion.
	 */
	public void updateUltimaVezAccedido();

	/**
	 * Desc: Establece la informacion del swap correspondiente a la
	 *       sesion actual
	 *
	 * @param infoSwap
	 *      Ruta del fichero de swap de la sesion
	 */
	public void setInfoSwap(String infoSwap) throws ExceptionMotor;

	/**
	 * Desc: Recupera en nombre de las tablas en la que hay guardados datos
	 *
	 * @return String
	 *		Nombre de las tablas
	 */
	public String getInfoSwap() throws ExceptionMotor;

	/**
	 * Desc: Devuelve la clase de exportacion de XML. Si no la tiene cargada la
	 *         carga mediante el ClassLoader
	 *
	 * @return Object
	 *		La clase concreta de exportacion
	 */
	public Object getClaseExportacionXML() throws ExceptionMotor;
	/**
	 * Each isCreada method tells whether the matching class is already loaded. Callers can use it
	 * to check without triggering the loading that the get method performs when the class is
	 * absent.
	 */
	public boolean isCreadaClaseExportacionXML();

	/**
	 * Desc: Devuelve la clase de reglas de validacion de XML. Si no la tiene
	 *         cargada la carga mediante el ClassLoader
	 *
	 * @return Object
	 *		La clase concreta de reglas de validacion
	 */
	public Object getClaseReglasValidacionXML() throws ExceptionMotor;

	/**
	 * Setters exist for the validation classes, but none for the XML or BOE export classes, which
	 * are reached only through their get methods.
	 */
	public void setClaseReglasValidacionXML(Object clase);

	public boolean isCreadaClaseReglasValidacionXML();

	/**
	 * Desc: Devuelve la clase de exportacion de BOE. Si no la tiene cargada la
	 *         carga mediante el ClassLoader
	 *
	 * @return Object
	 *		La clase concreta de exportacion
	 */
	public Object getClaseExportacionBOE() throws ExceptionMotor;

	public boolean isCreadaClaseExportacionBOE();


	// Desc: Devuelve la clase validador del modelo. Si no la tiene cargada la
	//         carga mediante el ClassLoader
	//
	// Param: --
	//
	// Result:
	//          Object  -- Instancia de la clase solicitada.
	//
	// Lanza: ExceptionMotor

	public Object getClaseReglasValidacion() throws ExceptionMotor;

	// Desc: Permite anadir el objeto del fichero a la instancia
	//
	// Param:
	//          IN      -- Object con el objeto a anadir
	//
	// Result: --
	//
	// Lanza: Nada

	public void setClaseReglasValidacion(Object claseReglas);

	public boolean isCreadaClaseReglasValidacion();

	// Desc: Devuelve la clase validador del modelo. Si no la tiene cargada la
	//         carga mediante el ClassLoader
	//
	// Param: --
	//
	// Result:
	//          Object  -- Instancia de la clase solicitada.
	//
	// Lanza: ExceptionMotor

	public Object getClaseValidacionPrevia() throws ExceptionMotor;

	// Desc: Permite anadir el objeto del fichero a la instancia
	//
	// Param:
	//          IN      -- Object con el objeto a anadir
	//
	// Result: --
	//
	// Lanza: Nada

	public void setClaseValidacionPrevia(Object validador);

	public boolean isCreadaClaseValidacionPrevia();


	// Desc: Devuelve la clase validador del modelo. Si no la tiene cargada la
	//         carga mediante el ClassLoader
	//
	// Param: --
	//
	// Result:
	//          Object  -- Instancia de la clase solicitada.
	//
	// Lanza: ExceptionMotor

	public Object getClaseValidacionEstructura() throws ExceptionMotor;

	// Desc: Permite anadir el objeto del fichero a la instancia
	//
	// Param:
	//          IN      -- Object con el objeto a anadir
	//
	// Result: --
	//
	// Lanza: Nada

	public void setClaseValidacionEstructura(Object clase);

	public boolean isCreadaClaseValidacionEstructura();


	// Desc: Devuelve la clase validador del modelo. Si no la tiene cargada la
	//         carga mediante el ClassLoader
	//
	// Param: --
	//
	// Result:
	//          Object  -- Instancia de la clase solicitada.
	//
	// Lanza: ExceptionMotor

	public Object getClaseValidacionSecuencia() throws ExceptionMotor;

	// Desc: Permite anadir el objeto del fichero a la instancia
	//
	// Param:
	//          IN      -- Objeto a anadir
	//
	// Result: --
	//
	// Lanza: Nada

	public void setClaseValidacionSecuencias(Object objetoValidacion);

	/**
	 * The setter for this class is spelled setClaseValidacionSecuencias, plural, unlike its getter
	 * and this check.
	 */
	public boolean isCreadaClaseValidacionSecuencia();

	/**
	 * Desc: Devuelve la clase validador de caracteres del modelo. Si no la tiene cargada la
	 *         carga mediante el ClassLoader
	 *
	 * @return	Object
	 * 			Instancia de la clase solicitada.
	 *
	 * @throws ExceptionMotor
	 */
	public Object getClaseValidacionCaracteres() throws ExceptionMotor;

	/**
	 * Desc: Permite anadir el objeto del fichero a la instancia
	 *
	 * @param objetoValidacion
	 *          Objeto a anadir
	 */
	public void setClaseValidacionCaracteres(Object objetoValidacion);

	public boolean isCreadaClaseValidacionCaracteres();

	/**
	 * Passing true asks for the tree to be rebuilt even if one already exists.
	 */
	public boolean construirArbol(boolean forzarReconstruirArbol)
							throws ExceptionMotor;

	/**
	 * This session-level loader is separate from the model's getCloader, which takes a log list.
	 */
	public ClassLoaderFromBytes getCloader();
	public void setCloader(ClassLoaderFromBytes cLoader);

}
