package es.selbezo.pftw.mtrc.motor.modelo.sesion;

import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Copia serializable del estado de una sesion, con sus nodos principales
 * clonados.
 */
public class SesionCloned
  implements
	  Serializable {
	/**
	 * Serialized copies depend on this value; change it when field changes make older streams
	 * unreadable. Every stored object, including the data source and the cloned tables, must
	 * itself be serializable at runtime.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	private long   creadoTimeStamp  = 0;
	private String  aliasModelo = "";
	private Object origenDeDatos = null;
	private boolean enabled = true;
	private List<String> nombrePunteros = new ArrayList<String>();
	private List<String> nombreTablaPunteros = new ArrayList<String>();
	private boolean cacheHabilitada = false;
	private Map<String, ITablaMotor> nodoPrincipal = null;

	private boolean flagIgnorarRegistrosDeEstados = false;

	private boolean modoSilencioso = false;

	/** Indica si los listener deben de estar habilitados o no. */
	private boolean partidayTablasListenersEnabled = true;

	private Map<Integer, String> partidaQueInvocaRegla = new HashMap<Integer, String>();

	/**
	 * Indica si se esta invocando la funcion de batch anniadirRegistroBlanco,
	 * con objeto de optimizar la inserccion.
	 */
	private boolean ejecutandoBatchAnniadirRegistro = false;

	/** Indica si la sesion esta trabajando con funciones con comportamiento especial ante error. */
	private boolean funcionesErrorComportamientoEspecial = false;

	/**
	 * Takes the concrete Sesion because it reads members that ISesion does not declare, such as
	 * the pointer lists and the rule map.
	 */
	public SesionCloned(Sesion sesion) throws Exception{
		this.id = sesion.getId();
		this.creadoTimeStamp = sesion.getCreadoTimeStamp();
		this.aliasModelo = sesion.getAliasModelo();
		this.origenDeDatos = sesion.getModelo().getPersistenciaObj().obtener(sesion);
		this.enabled = sesion.isEnabled();
		//Clonamos los punteros
		this.nombrePunteros = (List<String>)((ArrayList<String>)sesion.getNombrePunteros()).clone();
		// Both pointer lists are cast to ArrayList before cloning, so Sesion must return ArrayList
		// instances. The copies are shallow and share the String elements.
		this.nombreTablaPunteros = (List<String>)((ArrayList<String>)sesion.getNombreTablaPunteros()).clone();
		this.cacheHabilitada = sesion.isCacheHabilitada();
		this.flagIgnorarRegistrosDeEstados = sesion.getIgnorarRegistrosDeEstados();
		this.modoSilencioso = sesion.isModoSilencioso();
		this.partidayTablasListenersEnabled = sesion.isPartidayTablasListenersEnabled();
		// The rule map is copied so later changes in the session do not appear here; keys and
		// values are shared.
		this.partidaQueInvocaRegla = (Map<Integer, String>)sesion.getPartidaQueInvocaRegla().clone();
		this.ejecutandoBatchAnniadirRegistro = sesion.isEjecutandoBatchAnniadirRegistro();
		this.funcionesErrorComportamientoEspecial = sesion.isFuncionesErrorComportamientoEspecial();
		
		//Clonamos los nodos principales para trabajar por referencia y no por valor
		//Cuando tengamos una referencia a algo del nodo clonado podremos 
		//trabajar sin afectar a otros thread
		this.nodoPrincipal = new HashMap<>();
		Iterator<String> it = sesion.getVarNodoPrincipal().keySet().iterator();
		String ptr = "";
		ITablaMotor tablaMotor = null;
		ITablaMotor clon = null;
		while (it.hasNext()){
			ptr = it.next();
			tablaMotor = sesion.getVarNodoPrincipal().get(ptr);
			// Each table is cloned so this copy can be worked on without affecting other threads.
			// A null table in the session map throws NullPointerException here.
			clon = tablaMotor.clone(null);
			this.nodoPrincipal.put(ptr, clon);
			clon = null;
		}
	}
	
	public String getId() throws ExceptionMotor {
		return this.id;
	}
	
	public long getCreadoTimeStamp() throws ExceptionMotor {
		return this.creadoTimeStamp;
	}

	public String getAliasModelo() throws ExceptionMotor {
		return aliasModelo;
	}
	
	public Object getOrigenDeDatos() throws ExceptionMotor {
		return origenDeDatos;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public List<String> getNombrePunteros() {
		return nombrePunteros;
	}
	
	public List<String> getNombreTablaPunteros() {
		return nombreTablaPunteros;
	}

	public boolean isCacheHabilitada() {
		return cacheHabilitada;
	}

	/**
	 * The getters return the internal lists and maps directly, so changes made by callers alter
	 * this copy.
	 */
	public Map<String, ITablaMotor> getNodoPrincipal() {
		return nodoPrincipal;
	}

	public boolean isFlagIgnorarRegistrosDeEstados() {
		return flagIgnorarRegistrosDeEstados;
	}

	public boolean isModoSilencioso() {
		return modoSilencioso;
	}

	public boolean isPartidayTablasListenersEnabled() {
		return partidayTablasListenersEnabled;
	}

	public Map<Integer, String> getPartidaQueInvocaRegla() {
		return partidaQueInvocaRegla;
	}

	public boolean isEjecutandoBatchAnniadirRegistro() {
		return ejecutandoBatchAnniadirRegistro;
	}

	/**
	 * Indica si la sesion esta trabajando con funciones con
	 * comportamiento especial ante error
	 */
	public boolean isFuncionesErrorComportamientoEspecial()throws ExceptionMotor{

		return this.funcionesErrorComportamientoEspecial;
	}

}
