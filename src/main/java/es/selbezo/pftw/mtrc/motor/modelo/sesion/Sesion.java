/*
 * Holds the working state of one session over a loaded model and routes most calls to the objects
 * it builds. init stores the motor, model and id, builds the main table-node tree, opens the data
 * origin named by the model, and creates the operations and rules managers. The restoring
 * constructor also goes through init. Many delegating methods read those fields directly, so init
 * must run before them. Named pointers map to separate node trees, and the current pointer chooses
 * the tree that node lookups search. Listener maps, affected-partida groups, freezers and lazily
 * built helper objects hang off the session, and dispose releases them in a fixed order.
 */
package es.selbezo.pftw.mtrc.motor.modelo.sesion;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.GestorConfiguracionLooper;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracionLooper;
import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.IPartidaModificada;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperaciones;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;
import es.selbezo.pftw.mtrc.procesadorReglas.GestionReglas;
import es.selbezo.pftw.mtrc.procesadorReglas.IGestionReglas;
import es.selbezo.pftw.mtrc.puente.GestionOperaciones;
import es.selbezo.pftw.mtrc.puente.IBusquedaNodos;
import es.selbezo.pftw.mtrc.puente.IRegTablaModificada;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrc.puente.TablaMotor;
import es.selbezo.pftw.mtrc.tipos.ITipoListaRegistroDeTablasAfectadasEnUnaEjecucion;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.utilidades.ClassLoaderFromBytes;
import es.selbezo.pftw.mtrc.utilidades.FreezerMotor;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.IInteraccionConUsuario;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.procesadorReglas.IPartidaModificadaReglas;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoListaPartidasAfectadasEnUnaEjecucion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementacion de ISesionExtendida: el estado de trabajo de un ejecutable
 * sobre un modelo cargado (origen de datos, arbol de nodos de tablas por
 * puntero, gestor de reglas, gestor de operaciones e indicadores).
 */
public class Sesion implements ISesionExtendida {
	private static final long serialVersionUID = 1L;

	/** Nombre del puntero por defecto */
	public static final String PUNTERO_PRINCIPAL = "PRINCIPAL";

	private String id = null;
	private long creadoTimeStamp = 0;
	private long ultimoAccesoTimeStamp = 0;
	private IMotor motor = null;
	private IModelo modelo = null;
	private IOrigenDatos origenDeDatos = null;
	private IGestionOperaciones operaciones = null;
	private IGestionReglas gestionReglas = null;
	private IGestorConfiguracionLooper gestorConfiguracionLooper = null;
	private IGestorFicheros gestorFicheros = null;
	private String entradaGestorFicheros = null;
	/**
	 * Path of the swap file when this session lives on disk. dispose deletes the file at this
	 * path.
	 */
	private String infoSwap = null;
	/**
	 * Marked transient, so Java serialization leaves the class loader out; it is only set and read
	 * through setCloader and getCloader.
	 */
	private transient ClassLoaderFromBytes cloader = null;

	/** Arbol de nodos de tablas de cada puntero */
	private Map<String, ITablaMotor> varNodoPrincipal = new LinkedHashMap<String, ITablaMotor>();
	/**
	 * Chooses which entry of varNodoPrincipal is returned by getNodoPrincipal and replaced by
	 * setNodoPrincipal. It falls back to PRINCIPAL whenever its pointer is removed or missing.
	 */
	private String punteroActual = PUNTERO_PRINCIPAL;
	/**
	 * Parallel to nombreTablaPunteros: index i in both lists describes the same pointer. Only
	 * createPtr adds entries, so PRINCIPAL never appears here.
	 */
	private ArrayList<String> nombrePunteros = new ArrayList<String>();
	private ArrayList<String> nombreTablaPunteros = new ArrayList<String>();
	private Map<String, IBusquedaNodos> busquedaNodosObj = new HashMap<String, IBusquedaNodos>();
	/**
	 * One freezer per output variable, created on demand by dameFreezer. The overloads without a
	 * parameter use the empty-string key.
	 */
	private Map<String, FreezerMotor> freezers = new HashMap<String, FreezerMotor>();

	private boolean enabled = true;
	private boolean usarContadorRegistros = false;
	private boolean funcionesErrorComportamientoEspecial = false;
	private boolean comprobarCaracteresEnPartidaModificada = false;
	private boolean modoSilencioso = false;
	private boolean ignorarRegistrosDeEstados = false;
	private boolean ejecutandoBatchAnniadirRegistro = false;
	private int posicionSello = 0;
	private String entradaTransOpciones = null;
	/**
	 * Null means no limit is pushed to the file manager. The value is applied only when
	 * getGestorFicheros builds a new manager.
	 */
	private Integer maximoDeErroresPersonalizado = null;
	private IInteraccionConUsuario instanciaInteraccionConUsuario = null;

	private Map<String, String> registrosAñadidosPorReglasAlImportar = new HashMap<String, String>();
	/**
	 * Insertion-ordered map of the partidas touched in the current run.
	 * anniadirGrupoPartidasAfectadasEnUnaEjecucion copies it into a new group.
	 */
	private Map<String, IPartidaModificadaReglas> mapaPartidasAfectadasEnUnaEjecucion = new LinkedHashMap<String, IPartidaModificadaReglas>();
	/**
	 * Groups in the order they were added. The last one is treated as the current group by
	 * getListaPartidasAfectadasPorPartidaModificada.
	 */
	private List<ITipoListaPartidasAfectadasEnUnaEjecucion> listaPartidasAfectadasEnUnaEjecucion = new ArrayList<ITipoListaPartidasAfectadasEnUnaEjecucion>();
	private List<ITipoListaRegistroDeTablasAfectadasEnUnaEjecucion> listaRegistroDeTablasAfectadasEnUnaEjecucion = new ArrayList<ITipoListaRegistroDeTablasAfectadasEnUnaEjecucion>();
	/**
	 * Keyed by partida name. dameListeners tries the key exactly and then upper-cased.
	 */
	private Map<String, List<IPartidaModificada>> listenersPartidaModificada = new HashMap<String, List<IPartidaModificada>>();
	private Map<String, List<IPartidaModificada>> listenersTablaModificada = new HashMap<String, List<IPartidaModificada>>();
	/**
	 * Rule id to the partida that triggered it. A later call with the same id overwrites the
	 * earlier partida.
	 */
	private HashMap<Integer, String> partidaQueInvocaRegla = new HashMap<Integer, String>();

	/** Clases de exportacion e importacion de la sesion */
	private Object claseExportacionXML = null;
	/**
	 * These validators and exporters are built lazily on first get and cached; dispose releases
	 * any of them that implement IAop.
	 */
	private Object claseReglasValidacionXML = null;
	private Object claseExportacionBOE = null;
	private Object claseReglasValidacion = null;
	private Object claseValidacionPrevia = null;
	private Object claseValidacionEstructura = null;
	private Object claseValidacionSecuencia = null;
	private Object claseValidacionCaracteres = null;

	/**
	 * Grupo de partidas afectadas en una ejecucion de reglas (partida, datos).
	 */
	public static class ListaPartidasAfectadas extends LinkedHashMap<String, IPartidaModificadaReglas>
			implements ITipoListaPartidasAfectadasEnUnaEjecucion {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Constructor para getInstancia (despues init({motor, modelo, id}))
	 */
	public Sesion() {
	}

	/**
	 * Sesion en el swap: solo guarda la ruta del fichero de swap.
	 * @param ruta Ruta del fichero con la sesion clonada
	 */
	public Sesion(String ruta) {
		// Only the swap path is stored; init is not called, so the model, data origin and managers
		// stay null.
		this.infoSwap = ruta;
	}

	/**
	 * Sesion recuperada del swap.
	 * @param cloned Copia de la sesion
	 * @param motor Motor
	 * @param modelo Modelo de la sesion
	 */
	public Sesion(SesionCloned cloned, IMotor motor, IModelo modelo) throws ExceptionMotor {
		// init must run first because the following lines write into the data origin and rules
		// manager it creates. init also sets the creation time to now, which the next line
		// replaces with the clone's.
		init(new Object[] {motor, modelo, cloned.getId()});
		this.creadoTimeStamp = cloned.getCreadoTimeStamp();
		this.enabled = cloned.isEnabled();
		// new ArrayList copies the elements, so later pointer changes here do not alter the
		// clone's lists.
		this.nombrePunteros = new ArrayList<String>(cloned.getNombrePunteros());
		this.nombreTablaPunteros = new ArrayList<String>(cloned.getNombreTablaPunteros());
		// The LinkedHashMap copy constructor copies entries only, so the node trees themselves are
		// shared with the clone.
		this.varNodoPrincipal = new LinkedHashMap<String, ITablaMotor>(cloned.getNodoPrincipal());
		// Loads the saved document into the origin that init has just opened.
		this.getOrigenDeDatos().restauraDocumento(cloned.getOrigenDeDatos());
		// Banderas
		this.setCacheHabilitada(cloned.isCacheHabilitada());
		this.ignorarRegistrosDeEstados = cloned.isFlagIgnorarRegistrosDeEstados();
		this.modoSilencioso = cloned.isModoSilencioso();
		// The listeners-enabled flag is kept inside the rules manager, not in a field of this
		// class.
		this.gestionReglas.setPartidayTablasListenersEnabled(cloned.isPartidayTablasListenersEnabled());
		this.partidaQueInvocaRegla = new HashMap<Integer, String>(cloned.getPartidaQueInvocaRegla());
		this.ejecutandoBatchAnniadirRegistro = cloned.isEjecutandoBatchAnniadirRegistro();
		this.funcionesErrorComportamientoEspecial = cloned.isFuncionesErrorComportamientoEspecial();
	}

	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			this.motor = (IMotor) parametros[0];
			this.modelo = (IModelo) parametros[1];
			this.id = (String) parametros[2];
			this.creadoTimeStamp = System.currentTimeMillis();
			this.ultimoAccesoTimeStamp = this.creadoTimeStamp;

			// Needs modelo already set, because the tree is built from the model's configuration.
			// It also resets the current pointer to PRINCIPAL.
			construirArbol(true);

			// Origen de datos: el que nombre el modelo o el de por defecto
			String claseOrigen = this.modelo.getInfoExtra().get(FactoriaMotor.LITERAL_CLASEORIGENDATOS);
			this.origenDeDatos = (IOrigenDatos) this.modelo.dameInstanciaDeClase(
					claseOrigen != null ? claseOrigen : FactoriaMotor.CLASEORIGENDATOS_POR_DEFECTO, new Object[] {this});
			// Storage is opened right away, so a new session has an open origin.
			this.origenDeDatos.abrirAlmacenamiento();

			this.operaciones = (IGestionOperaciones) FuncionesUtiles.getFuncionesUtiles().getInstancia(
					GestionOperaciones.class, new Object[] {this});
			this.gestionReglas = (IGestionReglas) FuncionesUtiles.getFuncionesUtiles().getInstancia(
					GestionReglas.class, new Object[] {this.motor, this});
		}
		catch (ExceptionMotor ex) {
			// ExceptionMotor is rethrown unchanged; any other exception is wrapped, so callers
			// only ever see ExceptionMotor.
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public void dispose() throws ExceptionMotor {
		// Sesion en el swap: se borra su fichero
		if (this.infoSwap != null)
			new File(this.infoSwap).delete();
		// Lo que se ha ido enganchando a la sesion no impide liberarla
		for (FreezerMotor f : this.freezers.values())
			f.dispose();
		this.freezers.clear();
		// The array can hold nulls for helpers never built. instanceof is false for null, so those
		// entries are skipped.
		for (Object o : new Object[] {this.claseExportacionXML, this.claseReglasValidacionXML,
				this.claseExportacionBOE, this.claseReglasValidacion, this.claseValidacionPrevia,
				this.claseValidacionEstructura, this.claseValidacionSecuencia, this.claseValidacionCaracteres,
				this.gestorConfiguracionLooper, this.gestorFicheros}) {
			try {
				if (o instanceof IAop)
					((IAop) o).dispose();
			}
			catch (Exception ex) {
				// A failure in one helper is only reported, and the loop goes on to release the
				// others. o is non-null here because instanceof passed.
				FuncionesUtiles.getFuncionesUtiles().muestraAviso(ex, "No se pudo liberar " + o.getClass().getName());
			}
		}
		// Clearing these lets getGestorFicheros and getGestorConfiguracionLooper build fresh
		// instances if the session is used again.
		this.gestorFicheros = null;
		this.gestorConfiguracionLooper = null;

		// Unlike the loop above, a failure here stops the remaining releases and is rethrown.
		try {
			if (this.gestionReglas != null)
				this.gestionReglas.dispose();
			if (this.operaciones instanceof IAop)
				((IAop) this.operaciones).dispose();
			if (this.origenDeDatos != null)
				this.origenDeDatos.dispose();
			this.varNodoPrincipal.clear();
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/** Refresca la marca del ultimo acceso */
	@Override
	public void updateUltimaVezAccedido() {
		this.ultimoAccesoTimeStamp = System.currentTimeMillis();
	}

	// ---------------------------------------------------------------- identidad

	@Override
	public String getId() throws ExceptionMotor {
		return this.id;
	}

	@Override
	public long getCreadoTimeStamp() throws ExceptionMotor {
		return this.creadoTimeStamp;
	}

	@Override
	public long getUltimoAccesoTimeStamp() throws ExceptionMotor {
		return this.ultimoAccesoTimeStamp;
	}

	@Override
	public IModelo getModelo() {
		// The getters for model, operations, rules and origin count as an access and refresh the
		// timestamp. getId and getMotor do not.
		updateUltimaVezAccedido();
		return this.modelo;
	}

	@Override
	public void setModelo(IModelo modelo) throws ExceptionMotor {
		this.modelo = modelo;
	}

	@Override
	public IMotor getMotor() throws ExceptionMotor {
		return this.motor;
	}

	@Override
	public void setMotor(IMotor motor) throws ExceptionMotor {
		this.motor = motor;
	}

	@Override
	public String getAliasModelo() throws ExceptionMotor {
		// Null before a model is set, instead of failing.
		return this.modelo == null ? null : this.modelo.getAlias();
	}

	@Override
	public void setInfoSwap(String infoSwap) throws ExceptionMotor {
		this.infoSwap = infoSwap;
	}

	@Override
	public String getInfoSwap() throws ExceptionMotor {
		return this.infoSwap;
	}

	// ---------------------------------------------------------------- gestores

	@Override
	public IGestionOperaciones getOperaciones() {
		updateUltimaVezAccedido();
		return this.operaciones;
	}

	@Override
	public es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionReglas getGestionReglas() throws ExceptionMotor {
		updateUltimaVezAccedido();
		return this.gestionReglas;
	}

	@Override
	public IOrigenDatos getOrigenDeDatos() throws ExceptionMotor {
		updateUltimaVezAccedido();
		return this.origenDeDatos;
	}

	@Override
	public IGestorConfiguracionLooper getGestorConfiguracionLooper() throws ExceptionMotor {
		// Built once from the model's configuration and then reused, even if setModelo later
		// changes the model.
		if (this.gestorConfiguracionLooper == null)
			this.gestorConfiguracionLooper = (IGestorConfiguracionLooper) FuncionesUtiles.getFuncionesUtiles()
					.getInstancia(GestorConfiguracionLooper.class, new Object[] {getModelo().getGestorConfiguracion()});
		return this.gestorConfiguracionLooper;
	}

	/**
	 * Gestor de ficheros de la sesion para la entrada TRANS indicada.
	 */
	@Override
	public IGestorFicheros getGestorFicheros(String entradaTrans) throws ExceptionMotor {
		updateUltimaVezAccedido();
		// A new manager is built when there is none, or when the TRANS entry differs from the
		// cached one, comparing nulls safely. With "A" cached, a call with "B" or with null
		// rebuilds, while a call with "A" reuses the manager. Null with null cached also reuses
		// it.
		if (this.gestorFicheros == null || (entradaTrans == null ? this.entradaGestorFicheros != null
				: !entradaTrans.equals(this.entradaGestorFicheros))) {
			// The old manager is disposed before being replaced, so its resources are not held
			// twice.
			if (this.gestorFicheros != null)
				this.gestorFicheros.dispose();
			// Built by class name from the model's transformation class, then given the jar path.
			this.gestorFicheros = (IGestorFicheros) FuncionesUtiles.getFuncionesUtiles().getInstancia(
					"es.selbezo.pftw.mtrc.gestionFicheros.GestorFicheros",
					new Object[] {this.modelo.getClaseTransformaciones()});
			this.gestorFicheros.setRutaJar(this.modelo.getNombreCompletoJar());
			// The translation files are set only when the entry lists at least one; otherwise the
			// manager keeps its own default.
			String[] trans = this.modelo.getFicherosTrans(entradaTrans);
			if (trans.length > 0)
				this.gestorFicheros.setnombresFicheroTraducciones(trans);
			// Applied only here, so a limit set after creation takes effect only when the manager
			// is rebuilt.
			if (this.maximoDeErroresPersonalizado != null)
				this.gestorFicheros.setMaxErrores(this.maximoDeErroresPersonalizado.intValue());
			// Recorded so the next call can decide whether the cached manager still matches.
			this.entradaGestorFicheros = entradaTrans;
		}
		return this.gestorFicheros;
	}

	@Override
	public void eliminaTemporalesImportacionExportacion() throws ExceptionMotor {
		// Does nothing when no file manager has been built yet.
		if (this.gestorFicheros != null)
			this.gestorFicheros.eliminarFicheroVirtual();
	}

	@Override
	public void setEntradaTransOpciones(String entradaOpcion) {
		this.entradaTransOpciones = entradaOpcion;
	}

	@Override
	public String getEntradaTransOpciones() {
		return this.entradaTransOpciones;
	}

	@Override
	public ClassLoaderFromBytes getCloader() {
		return this.cloader;
	}

	@Override
	public void setCloader(ClassLoaderFromBytes cLoader) {
		this.cloader = cLoader;
	}

	// ---------------------------------------------------------------- origen de datos

	@Override
	public boolean abrirConexionOrigenDatos() throws ExceptionMotor {
		// The three overloads pass their arguments straight through to the origin's
		// abrirAlmacenamiento.
		return getOrigenDeDatos().abrirAlmacenamiento();
	}

	@Override
	public boolean abrirConexionOrigenDatos(Object objetoAbrirConexion) throws ExceptionMotor {
		return getOrigenDeDatos().abrirAlmacenamiento(objetoAbrirConexion);
	}

	@Override
	public boolean abrirConexionOrigenDatos(Object objetoAbrirConexion, Map<String, String> parametrosSalida)
			throws ExceptionMotor {
		return getOrigenDeDatos().abrirAlmacenamiento(objetoAbrirConexion, parametrosSalida);
	}

	@Override
	public boolean cerrarConexionOrigenDatos() throws ExceptionMotor {
		return getOrigenDeDatos().cerrarAlmacenamiento();
	}

	/**
	 * This method and the ones down to setTablaIdInfCacheHabilitada read the origin field
	 * directly. They need init to have run, and they do not refresh the access time.
	 */
	public boolean isCacheHabilitada() throws ExceptionMotor {
		return this.origenDeDatos.isCacheHabilitada();
	}

	public void setCacheHabilitada(boolean b) throws ExceptionMotor {
		this.origenDeDatos.setCacheHabilitada(b);
	}

	@Override
	public void setControlOverflow(boolean b) throws ExceptionMotor {
		this.origenDeDatos.setControlOverflow(b);
	}

	@Override
	public boolean isControlOverflow() throws ExceptionMotor {
		return this.origenDeDatos.isControlOverflow();
	}

	@Override
	public boolean getTablaIdInfCacheHabilitada() throws ExceptionMotor {
		return this.origenDeDatos.getTablaIdInfCacheHabilitada();
	}

	@Override
	public void setTablaIdInfCacheHabilitada(boolean i) throws ExceptionMotor {
		this.origenDeDatos.setTablaIdInfCacheHabilitada(i);
	}

	@Override
	public boolean beginTrans() throws ExceptionMotor {
		// Transaction calls go through getOrigenDeDatos, so each one also refreshes the access
		// time.
		return getOrigenDeDatos().beginTrans();
	}

	@Override
	public boolean rollBack() throws ExceptionMotor {
		return getOrigenDeDatos().rollBack();
	}

	@Override
	public boolean commitTrans() throws ExceptionMotor {
		return getOrigenDeDatos().commitTrans();
	}

	@Override
	public boolean rollbackDataBase() throws ExceptionMotor {
		// Differs from rollBack only by passing true to the origin.
		return getOrigenDeDatos().rollBack(true);
	}

	@Override
	public boolean inTrans() throws ExceptionMotor {
		return getOrigenDeDatos().inTrans();
	}

	// ---------------------------------------------------------------- arbol de nodos

	@Override
	public boolean construirArbol(boolean forzarReconstruirArbol) throws ExceptionMotor {
		// Without forcing, an existing PRINCIPAL tree is kept and false is returned. A rebuild
		// replaces only that tree, leaves other pointers' trees untouched, and moves the current
		// pointer back to PRINCIPAL.
		if (!forzarReconstruirArbol && this.varNodoPrincipal.get(PUNTERO_PRINCIPAL) != null)
			return false;
		this.varNodoPrincipal.put(PUNTERO_PRINCIPAL, TablaMotor.construirArbol(this.modelo.getGestorConfiguracion()));
		this.punteroActual = PUNTERO_PRINCIPAL;
		return true;
	}

	@Override
	public Map<String, ITablaMotor> getVarNodoPrincipal() {
		// Returns the live map; changes made through it act directly on the session's trees.
		return this.varNodoPrincipal;
	}

	@Override
	public ITablaMotor getNodoPrincipal() throws ExceptionMotor {
		// Null when the current pointer has no tree.
		return this.varNodoPrincipal.get(this.punteroActual);
	}

	@Override
	public void setNodoPrincipal(ITablaMotor nodoPrincipal) throws ExceptionMotor {
		// Replaces the tree of the current pointer only; actualizarPunterosTablas does exactly the
		// same.
		this.varNodoPrincipal.put(this.punteroActual, nodoPrincipal);
	}

	@Override
	public void actualizarPunterosTablas(ITablaMotor nodoPrincipal) throws ExceptionMotor {
		this.varNodoPrincipal.put(this.punteroActual, nodoPrincipal);
	}

	@Override
	public ITablaMotor obtenerNodoTabla(String nombreTabla) throws ExceptionMotor {
		// A missing root and a missing table both end in the same exception, so callers never
		// receive null.
		ITablaMotor nodo = getNodoPrincipal() == null ? null : getNodoPrincipal().buscaTabla(nombreTabla);
		if (nodo == null)
			throw new ExceptionMotor("Tabla " + nombreTabla + " no existe");
		return nodo;
	}

	@Override
	public String buscarPartidaEnTabla(String nombrePartida) throws ExceptionMotor {
		// Maps a partida to the id of its table through the model's configuration.
		IRegEntrada entrada = this.modelo.getGestorConfiguracion().getEntrada(nombrePartida);
		if (entrada == null)
			throw new ExceptionMotor("Partida " + nombrePartida + " no existe");
		return entrada.getIdTabla();
	}

	@Override
	public ITablaMotor obtenerNodoPartida(String nombrePartida) throws ExceptionMotor {
		// Two lookups: partida to table id, then table id to node. Either one can throw.
		return obtenerNodoTabla(buscarPartidaEnTabla(nombrePartida));
	}

	/**
	 * Nodo de la tabla del final de la ruta ("TABLA[n]/TABLA[n]...").
	 */
	@Override
	public Object obtenerDestino(String nodo_path) throws ExceptionMotor {
		// Keeps the last path segment and drops its index. "A[1]/B[2]" becomes "B[2]" and then
		// "B". A path without '/' gives lastIndexOf -1, so the whole string is kept.
		String nombre = nodo_path.substring(nodo_path.lastIndexOf('/') + 1);
		if (nombre.indexOf('[') >= 0)
			nombre = nombre.substring(0, nombre.indexOf('['));
		return obtenerNodoTabla(nombre);
	}

	@Override
	public Map<String, IBusquedaNodos> getBusquedaNodosObj() {
		return this.busquedaNodosObj;
	}

	@Override
	public Object cloneListaNodosPrincipales() throws ExceptionMotor {
		// Each tree is cloned with clone(null), and key order is kept. The result is the kind of
		// map overwriteListaNodosPrincipales accepts back.
		Map<String, ITablaMotor> copia = new LinkedHashMap<String, ITablaMotor>();
		for (Map.Entry<String, ITablaMotor> e : this.varNodoPrincipal.entrySet())
			copia.put(e.getKey(), e.getValue().clone(null));
		return copia;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean overwriteListaNodosPrincipales(Object objListaNodosEntrante, boolean notificaCambios)
			throws ExceptionMotor {
		// Stores the given map itself, not a copy. The unchecked cast only checks that the object
		// is a Map.
		this.varNodoPrincipal = (Map<String, ITablaMotor>) objListaNodosEntrante;
		// If the current pointer has no tree in the new map, the session falls back to PRINCIPAL.
		if (!this.varNodoPrincipal.containsKey(this.punteroActual))
			this.punteroActual = PUNTERO_PRINCIPAL;
		return true;
	}

	// ---------------------------------------------------------------- punteros

	@Override
	public void createPtr(String nombrePtr, String nombreTable) throws ExceptionMotor {
		updateUltimaVezAccedido();
		// Called only to check that the table exists; it throws otherwise, and the node it returns
		// is not used.
		obtenerNodoTabla(nombreTable);
		// PRINCIPAL is always a key of the map, so it can never be reused as a pointer name.
		if (this.varNodoPrincipal.containsKey(nombrePtr))
			throw new ExceptionMotor("Puntero " + nombrePtr + " ya existe");
		// The new pointer gets a clone of the whole current tree, not of the named table.
		// createPtr("P1","T") with PRINCIPAL current stores a copy of PRINCIPAL's tree under P1
		// and records the pair (P1, T). The current pointer is not changed.
		this.varNodoPrincipal.put(nombrePtr, getNodoPrincipal().clone(null));
		this.nombrePunteros.add(nombrePtr);
		this.nombreTablaPunteros.add(nombreTable);
	}

	@Override
	public void removePtr(String nombrePuntero) throws ExceptionMotor {
		updateUltimaVezAccedido();
		// Only pointers made by createPtr are in this list, so removePtr("PRINCIPAL") throws.
		int i = this.nombrePunteros.indexOf(nombrePuntero);
		if (i < 0)
			throw new ExceptionMotor("Puntero " + nombrePuntero + " no existe");
		// The same index is removed from both lists to keep them aligned.
		this.nombrePunteros.remove(i);
		this.nombreTablaPunteros.remove(i);
		this.varNodoPrincipal.remove(nombrePuntero);
		if (nombrePuntero.equals(this.punteroActual))
			this.punteroActual = PUNTERO_PRINCIPAL;
	}

	@Override
	public void setCurrentPtr(String nombrePuntero) throws ExceptionMotor {
		updateUltimaVezAccedido();
		// Any key of the tree map is accepted, including PRINCIPAL.
		if (!this.varNodoPrincipal.containsKey(nombrePuntero))
			throw new ExceptionMotor("Puntero " + nombrePuntero + " no existe");
		this.punteroActual = nombrePuntero;
	}

	@Override
	public boolean existsPtr(String nombrePuntero) throws ExceptionMotor {
		return this.varNodoPrincipal.containsKey(nombrePuntero);
	}

	@Override
	public List<ITipoDatosCampoValor> getPtrList() throws ExceptionMotor {
		List<ITipoDatosCampoValor> ret = new ArrayList<ITipoDatosCampoValor>();
		// Pairs each pointer name with its table through the shared index. PRINCIPAL is not
		// listed.
		for (int i = 0; i < this.nombrePunteros.size(); i++)
			ret.add(new TipoDatosCampoValor(this.nombrePunteros.get(i), this.nombreTablaPunteros.get(i)));
		return ret;
	}

	@Override
	public String getCurrentPtr() throws ExceptionMotor {
		return this.punteroActual;
	}

	@Override
	public String getPunteroActual() throws ExceptionMotor {
		return this.punteroActual;
	}

	/** Nombres de los punteros creados */
	public List<String> getNombrePunteros() {
		// Returns the live list; the restoring constructor copies it from a SesionCloned.
		return this.nombrePunteros;
	}

	/** Tablas de los punteros creados */
	public List<String> getNombreTablaPunteros() {
		return this.nombreTablaPunteros;
	}

	// ---------------------------------------------------------------- freeze

	/** Congelador de la variable indicada */
	protected FreezerMotor dameFreezer(String var) {
		// A freezer created here is kept until dispose, which disposes it and clears the map.
		FreezerMotor f = this.freezers.get(var);
		if (f == null) {
			f = new FreezerMotor(this);
			this.freezers.put(var, f);
		}
		return f;
	}

	@Override
	public void freezeSesionSoloPosicion() throws ExceptionMotor {
		// The overloads without a parameter work on the freezer stored under the empty-string key.
		freezeSesionSoloPosicion("");
	}

	@Override
	public void freezeSesionCompleta() throws ExceptionMotor {
		freezeSesionCompleta("");
	}

	@Override
	public void unfreeze() throws ExceptionMotor {
		unfreeze("");
	}

	@Override
	public void cancelfreeze() throws ExceptionMotor {
		cancelfreeze("");
	}

	@Override
	public boolean isFreezed() throws ExceptionMotor {
		return isFreezed("");
	}

	@Override
	public void freezeSesionSoloPosicion(String varDeSalidaBERR) throws ExceptionMotor {
		dameFreezer(varDeSalidaBERR).freeze();
	}

	@Override
	public void freezeSesionCompleta(String varDeSalidaBERR) throws ExceptionMotor {
		dameFreezer(varDeSalidaBERR).freezeCompleto();
	}

	@Override
	public void unfreeze(String varDeSalidaBERR) throws ExceptionMotor {
		dameFreezer(varDeSalidaBERR).unfreeze();
	}

	@Override
	public void cancelfreeze(String varDeSalidaBERR) throws ExceptionMotor {
		dameFreezer(varDeSalidaBERR).cancelfreeze();
	}

	@Override
	public boolean isFreezed(String varDeSalidaBERR) throws ExceptionMotor {
		// Checks the key first, so asking about an unknown variable creates no freezer and returns
		// false.
		return this.freezers.containsKey(varDeSalidaBERR) && this.freezers.get(varDeSalidaBERR).isFreezed();
	}

	// ---------------------------------------------------------------- reglas y notificaciones

	@Override
	public void cancelaReglasEnCurso() throws ExceptionMotor {
		getGestionReglas().cancelaReglasEnCurso();
	}

	/** Indica si los listeners de partidas y tablas estan habilitados (se guarda en el gestor de reglas) */
	public boolean isPartidayTablasListenersEnabled() {
		// Reports true while no rules manager exists, for example before init.
		return this.gestionReglas == null || this.gestionReglas.isPartidayTablasListenersEnabled();
	}

	@Override
	public void notifica(boolean b) throws ExceptionMotor {
		// Requires init, because the flag is stored in the rules manager.
		this.gestionReglas.setPartidayTablasListenersEnabled(b);
	}

	@Override
	public Map<String, IPartidaModificadaReglas> getMapaPartidasAfectadasEnUnaEjecucion() {
		return this.mapaPartidasAfectadasEnUnaEjecucion;
	}

	@Override
	public void anniadirGrupoPartidasAfectadasEnUnaEjecucion() throws ExceptionMotor {
		// Takes a copy, so later changes to the running map do not alter this group; the values
		// themselves are shared.
		ListaPartidasAfectadas grupo = new ListaPartidasAfectadas();
		grupo.putAll(this.mapaPartidasAfectadasEnUnaEjecucion);
		this.listaPartidasAfectadasEnUnaEjecucion.add(grupo);
	}

	@Override
	public List<ITipoListaPartidasAfectadasEnUnaEjecucion> getListaPartidasAfectadasEnUnaEjecucion() {
		return this.listaPartidasAfectadasEnUnaEjecucion;
	}

	@Override
	public ITipoListaPartidasAfectadasEnUnaEjecucion getListaPartidasAfectadasPorPartidaModificada()
			throws ExceptionMotor {
		// With no groups, a new empty group is returned but not stored.
		if (this.listaPartidasAfectadasEnUnaEjecucion.isEmpty())
			return new ListaPartidasAfectadas();
		return this.listaPartidasAfectadasEnUnaEjecucion.get(this.listaPartidasAfectadasEnUnaEjecucion.size() - 1);
	}

	@Override
	public List<ITipoListaRegistroDeTablasAfectadasEnUnaEjecucion> getListaRegistroDeTablasAfectadasEnUnaEjecucion()
			throws ExceptionMotor {
		return this.listaRegistroDeTablasAfectadasEnUnaEjecucion;
	}

	@Override
	public Map<String, List<IPartidaModificada>> getListenersPartidaModificada() {
		return this.listenersPartidaModificada;
	}

	@Override
	public void setListenersPartidaModificada(Map<String, List<IPartidaModificada>> hashListeners) {
		// Null is replaced by an empty map so that later lookups never meet a null map.
		this.listenersPartidaModificada = hashListeners == null ? new HashMap<String, List<IPartidaModificada>>() : hashListeners;
	}

	@Override
	public Map<String, List<IPartidaModificada>> getListenersTablaModificada() {
		return this.listenersTablaModificada;
	}

	@Override
	public void setListenersTablaModificada(Map<String, List<IPartidaModificada>> hashListeners) {
		this.listenersTablaModificada = hashListeners == null ? new HashMap<String, List<IPartidaModificada>>() : hashListeners;
	}

	/** Listeners de la clave indicada (tal cual o en mayusculas) */
	protected List<IPartidaModificada> dameListeners(Map<String, List<IPartidaModificada>> listeners, String clave) {
		// Exact key first, then upper-cased, so "total" also finds listeners under "TOTAL".
		// Returns a new empty list, not stored, when neither key matches.
		List<IPartidaModificada> ret = listeners.get(clave);
		if (ret == null && clave != null)
			ret = listeners.get(clave.toUpperCase());
		return ret == null ? new ArrayList<IPartidaModificada>() : ret;
	}

	@Override
	public boolean notificarPartidasModificadas(Map<String, IPartidaModificadaReglas> tablaPartidasModificada,
			boolean modificarReferencias) throws ExceptionMotor {
		// Every partida's own listeners are called first. Then each table's listeners are called
		// once, with the data of the last partida of that table. With A and B in table T and C in
		// table U, T's listeners get B's data and U's get C's. Returns whether any listener ran.
		boolean avisado = false;
		Map<String, IPartidaModificadaReglas> ultimaDeTabla = new LinkedHashMap<String, IPartidaModificadaReglas>();
		for (IPartidaModificadaReglas pm : tablaPartidasModificada.values()) {
			for (IPartidaModificada l : dameListeners(this.listenersPartidaModificada, pm.getNombrePartida())) {
				l.refrescaPartida(pm.getNombrePartida(), pm.getRegistroActual(), pm.getNumeroRegistros(),
						pm.getValor(), pm.getEstado());
				avisado = true;
			}
			// put replaces the value for a table but keeps the table's first position, so tables
			// are notified in the order they first appear. Partidas without a table take no part
			// in table notification.
			if (pm.getTabla() != null)
				ultimaDeTabla.put(pm.getTabla(), pm);
		}
		for (Map.Entry<String, IPartidaModificadaReglas> e : ultimaDeTabla.entrySet()) {
			IPartidaModificadaReglas pm = e.getValue();
			for (IPartidaModificada l : dameListeners(this.listenersTablaModificada, e.getKey())) {
				l.refrescaPartida(e.getKey(), pm.getRegistroActual(), pm.getNumeroRegistros(), pm.getValor(),
						pm.getEstado());
				avisado = true;
			}
		}
		return avisado;
	}

	@Override
	public boolean notificarTablasModificadas(Map<String, List<IRegTablaModificada>> tablasModificadas)
			throws ExceptionMotor {
		boolean avisado = false;
		for (Map.Entry<String, List<IRegTablaModificada>> e : tablasModificadas.entrySet()) {
			// Null or empty lists are skipped; table listeners get the call without arguments.
			if (e.getValue() == null || e.getValue().isEmpty())
				continue;
			for (IPartidaModificada l : dameListeners(this.listenersTablaModificada, e.getKey())) {
				l.refrescaPartida();
				avisado = true;
			}
		}
		return avisado;
	}

	@Override
	public void addPartidaQueHizoSaltarRegla(int idRegla, String partida) throws ExceptionMotor {
		this.partidaQueInvocaRegla.put(idRegla, partida);
	}

	@Override
	public String partidaQueHizoSaltarRegla(int idRegla) throws ExceptionMotor {
		// Null when no partida was recorded for that rule.
		return this.partidaQueInvocaRegla.get(idRegla);
	}

	/** Partida que hizo saltar cada regla */
	public HashMap<Integer, String> getPartidaQueInvocaRegla() {
		return this.partidaQueInvocaRegla;
	}

	@Override
	public Map<String, String> getRegistrosAñadidosPorReglasAlImportar() {
		return this.registrosAñadidosPorReglasAlImportar;
	}

	@Override
	public void setRegistrosAñadidosPorReglasAlImportar(Map<String, String> registrosAñadidosPorReglasAlImportar) {
		// Stored as given, with no copy and no null check.
		this.registrosAñadidosPorReglasAlImportar = registrosAñadidosPorReglasAlImportar;
	}

	// ---------------------------------------------------------------- indicadores

	@Override
	public boolean isEnabled() throws ExceptionMotor {
		return this.enabled;
	}

	@Override
	public void setEnabled(boolean b) throws ExceptionMotor {
		this.enabled = b;
	}

	@Override
	public boolean isUsarContadorRegistros() {
		return this.usarContadorRegistros;
	}

	@Override
	public void setUsarContadorRegistros(boolean b) {
		this.usarContadorRegistros = b;
	}

	@Override
	public void setFuncionesErrorComportamientoEspecial(boolean b) throws ExceptionMotor {
		this.funcionesErrorComportamientoEspecial = b;
	}

	@Override
	public boolean isFuncionesErrorComportamientoEspecial() throws ExceptionMotor {
		return this.funcionesErrorComportamientoEspecial;
	}

	@Override
	public void setComprobarCaracteresEnPartidaModificada(boolean b) throws ExceptionMotor {
		this.comprobarCaracteresEnPartidaModificada = b;
	}

	@Override
	public boolean isComprobarCaracteresEnPartidaModificada() {
		return this.comprobarCaracteresEnPartidaModificada;
	}

	@Override
	public boolean isModoSilencioso() {
		return this.modoSilencioso;
	}

	@Override
	public void setModoSilencioso(boolean modoSilencioso) {
		this.modoSilencioso = modoSilencioso;
	}

	@Override
	public boolean getIgnorarRegistrosDeEstados() throws ExceptionMotor {
		return this.ignorarRegistrosDeEstados;
	}

	@Override
	public void setIgnorarRegistrosDeEstados(boolean i) throws ExceptionMotor {
		this.ignorarRegistrosDeEstados = i;
	}

	@Override
	public boolean isEjecutandoBatchAnniadirRegistro() {
		return this.ejecutandoBatchAnniadirRegistro;
	}

	@Override
	public void setEjecutandoBatchAnniadirRegistro(boolean b) {
		this.ejecutandoBatchAnniadirRegistro = b;
	}

	@Override
	public int getPosicionSello() {
		return this.posicionSello;
	}

	@Override
	public boolean setPosicionSello(int i) {
		// Always returns true.
		this.posicionSello = i;
		return true;
	}

	@Override
	public void setInstanciaInteraccionConUsuario(IInteraccionConUsuario i) {
		this.instanciaInteraccionConUsuario = i;
	}

	@Override
	public IInteraccionConUsuario getInstanciaInteraccionConUsuario() {
		return this.instanciaInteraccionConUsuario;
	}

	@Override
	public Integer getMaximoDeErroresPersonalizado() {
		return this.maximoDeErroresPersonalizado;
	}

	@Override
	public void setMaximoDeErroresPersonalizado(Integer valor) {
		this.maximoDeErroresPersonalizado = valor;
	}

	// ---------------------------------------------------------------- clases de exportacion e importacion

	/**
	 * Crea la clase que nombra el modelo con la clave indicada (o la de por
	 * defecto) con init({sesion, modelo}).
	 */
	protected Object dameClase(String literal, String porDefecto) throws ExceptionMotor {
		// The model can name a replacement class under the given key; otherwise the default is
		// used. The instance receives this session and the model.
		String clase = getModelo().getInfoExtra().get(literal);
		return getModelo().dameInstanciaDeClase(clase != null ? clase : porDefecto, new Object[] {this, getModelo()});
	}

	@Override
	public Object getClaseExportacionXML() throws ExceptionMotor {
		// Built on first use and cached. isCreadaClaseExportacionXML tells whether that has
		// happened.
		if (this.claseExportacionXML == null)
			this.claseExportacionXML = dameClase(FactoriaMotor.LITERAL_CLASEEXPORTACIONXML,
					FactoriaMotor.CLASEEXPORTACIONXML_POR_DEFECTO_V2);
		return this.claseExportacionXML;
	}

	@Override
	public boolean isCreadaClaseExportacionXML() {
		return this.claseExportacionXML != null;
	}

	@Override
	public Object getClaseReglasValidacionXML() throws ExceptionMotor {
		if (this.claseReglasValidacionXML == null)
			this.claseReglasValidacionXML = dameClase(FactoriaMotor.LITERAL_CLASEREGLASVALIDACIONXML,
					FactoriaMotor.CLASEREGLASVALIDACIONXML_POR_DEFECTO_V2);
		return this.claseReglasValidacionXML;
	}

	@Override
	public void setClaseReglasValidacionXML(Object clase) {
		// Replaces the cached object. Setting null makes the next get build the model's class
		// again.
		this.claseReglasValidacionXML = clase;
	}

	@Override
	public boolean isCreadaClaseReglasValidacionXML() {
		return this.claseReglasValidacionXML != null;
	}

	@Override
	public Object getClaseExportacionBOE() throws ExceptionMotor {
		if (this.claseExportacionBOE == null)
			this.claseExportacionBOE = dameClase(FactoriaMotor.LITERAL_CLASEEXPORTACIONBOE,
					FactoriaMotor.CLASEEXPORTACIONBOE_POR_DEFECTO_V2);
		return this.claseExportacionBOE;
	}

	@Override
	public boolean isCreadaClaseExportacionBOE() {
		return this.claseExportacionBOE != null;
	}

	@Override
	public Object getClaseReglasValidacion() throws ExceptionMotor {
		if (this.claseReglasValidacion == null)
			this.claseReglasValidacion = dameClase(FactoriaMotor.LITERAL_CLASEREGLASVALIDACION,
					FactoriaMotor.CLASEREGLASVALIDACION_POR_DEFECTO_V2);
		return this.claseReglasValidacion;
	}

	@Override
	public void setClaseReglasValidacion(Object claseReglas) {
		this.claseReglasValidacion = claseReglas;
	}

	@Override
	public boolean isCreadaClaseReglasValidacion() {
		return this.claseReglasValidacion != null;
	}

	@Override
	public Object getClaseValidacionPrevia() throws ExceptionMotor {
		if (this.claseValidacionPrevia == null)
			this.claseValidacionPrevia = dameClase(FactoriaMotor.LITERAL_CLASEVALIDACIONPREVIA,
					FactoriaMotor.CLASEVALIDACIONPREVIA_POR_DEFECTO_V2);
		return this.claseValidacionPrevia;
	}

	@Override
	public void setClaseValidacionPrevia(Object validador) {
		this.claseValidacionPrevia = validador;
	}

	@Override
	public boolean isCreadaClaseValidacionPrevia() {
		return this.claseValidacionPrevia != null;
	}

	@Override
	public Object getClaseValidacionEstructura() throws ExceptionMotor {
		if (this.claseValidacionEstructura == null)
			this.claseValidacionEstructura = dameClase(FactoriaMotor.LITERAL_CLASEVALIDACIONESTRUCTURA,
					FactoriaMotor.CLASEVALIDACIONESTRUCTURA_POR_DEFECTO_V2);
		return this.claseValidacionEstructura;
	}

	@Override
	public void setClaseValidacionEstructura(Object clase) {
		this.claseValidacionEstructura = clase;
	}

	@Override
	public boolean isCreadaClaseValidacionEstructura() {
		return this.claseValidacionEstructura != null;
	}

	@Override
	public Object getClaseValidacionSecuencia() throws ExceptionMotor {
		if (this.claseValidacionSecuencia == null)
			this.claseValidacionSecuencia = dameClase(FactoriaMotor.LITERAL_CLASEVALIDACIONSECUENCIAS,
					FactoriaMotor.CLASEVALIDACIONSECUENCIAS_POR_DEFECTO_V2);
		return this.claseValidacionSecuencia;
	}

	@Override
	public void setClaseValidacionSecuencias(Object objetoValidacion) {
		this.claseValidacionSecuencia = objetoValidacion;
	}

	@Override
	public boolean isCreadaClaseValidacionSecuencia() {
		return this.claseValidacionSecuencia != null;
	}

	@Override
	public Object getClaseValidacionCaracteres() throws ExceptionMotor {
		// Same lazy pattern as the others: built once from the model's class name or the default,
		// then cached until a setter replaces it.
		if (this.claseValidacionCaracteres == null)
			this.claseValidacionCaracteres = dameClase(FactoriaMotor.LITERAL_CLASEVALIDACIONCARACTERES,
					FactoriaMotor.CLASEVALIDACIONCARACTERES_POR_DEFECTO_V2);
		return this.claseValidacionCaracteres;
	}

	@Override
	public void setClaseValidacionCaracteres(Object objetoValidacion) {
		this.claseValidacionCaracteres = objetoValidacion;
	}

	@Override
	public boolean isCreadaClaseValidacionCaracteres() {
		return this.claseValidacionCaracteres != null;
	}
}
