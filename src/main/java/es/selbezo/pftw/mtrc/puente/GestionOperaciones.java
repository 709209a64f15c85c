package es.selbezo.pftw.mtrc.puente;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.motor.IPartidaModificada;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;
import es.selbezo.pftw.mtrc.utilidades.NodoArbol;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Operaciones con los datos de una sesi&oacute;n.
 * <p>Traduce los nombres de tabla y de partida a los nodos {@link ITablaMotor} del puntero actual de la
 * sesi&oacute;n, lleva la posici&oacute;n de cada tabla en esos nodos y delega en el origen de datos
 * de la sesi&oacute;n la lectura y escritura de los registros.
 */
public class GestionOperaciones implements IGestionOperaciones {

	private static final long serialVersionUID = 1L;

	/** Sesi&oacute;n cuyos datos se manejan (null en la instancia del motor). */
	private ISesionExtendida sesion = null;

	/**
	 * Inicializaci&oacute;n.
	 * @param objetos Sin par&aacute;metros (instancia del motor) o {ISesion}.
	 */
	@Override
	public void init(Object[] objetos) throws ExceptionMotor {
		if (objetos != null) {
			for (Object o : objetos) {
				if (o instanceof ISesion) {
					sesion = (ISesionExtendida) o;
				}
			}
		}
	}

	@Override
	public void dispose() throws ExceptionMotor {
		sesion = null;
	}

	protected ISesionExtendida getSesion() throws ExceptionMotor {
		if (sesion == null) {
			throw new ExceptionMotor("Operaciones sin sesion");
		}
		return sesion;
	}

	protected IOrigenDatos getOrigen() throws ExceptionMotor {
		return getSesion().getOrigenDeDatos();
	}

	protected IGestorConfiguracion getGestorConfiguracion() throws ExceptionMotor {
		return getSesion().getModelo().getGestorConfiguracion();
	}

	/**
	 * Nodo de la tabla en el puntero actual.
	 * @param nombreTabla Nombre de la tabla.
	 * @return Nodo.
	 * @throws ExceptionMotor Si la tabla no existe.
	 */
	protected ITablaMotor nodoTabla(String nombreTabla) throws ExceptionMotor {
		return getSesion().obtenerNodoTabla(nombreTabla);
	}

	/**
	 * Nodo de la tabla de la partida en el puntero actual.
	 * @param nombrePartida Nombre de la partida.
	 * @return Nodo.
	 * @throws ExceptionMotor Si ninguna tabla tiene la partida.
	 */
	protected ITablaMotor nodoPartida(String nombrePartida) throws ExceptionMotor {
		return getSesion().obtenerNodoPartida(nombrePartida);
	}

	protected IRegEntrada entrada(String nombrePartida) throws ExceptionMotor {
		IRegEntrada ent = getGestorConfiguracion().getEntrada(nombrePartida);
		if (ent == null) {
			throw new ExceptionMotor("Partida " + nombrePartida + " no existe en ninguna tabla");
		}
		return ent;
	}

	/**
	 * Coloca las tablas hijas (recursivamente) en su primer registro bajo el registro actual.
	 * @param od Origen de datos.
	 * @param nodo Nodo cuyas hijas se colocan.
	 * @throws ExceptionMotor
	 */
	protected static void colocaHijas(IOrigenDatos od, ITablaMotor nodo) throws ExceptionMotor {
		for (ITablaMotor hija : nodo.getHijas()) {
			List<Long> ids = od.listaIdsTabla(hija);
			hija.setClaveActiva(ids.isEmpty() ? 0 : 1);
			hija.setIdFisico(ids.isEmpty() ? 0 : ids.get(0));
			colocaHijas(od, hija);
		}
	}

	/**
	 * Revisa las posiciones del nodo y sus descendientes tras cambiar los datos (borrado, rollback,
	 * restauraci&oacute;n): si el registro actual sigue existiendo recalcula su posici&oacute;n; si no,
	 * se coloca en el primer registro (o sin registro actual).
	 * @param od Origen de datos.
	 * @param nodo Nodo a revisar.
	 * @throws ExceptionMotor
	 */
	public static void recolocaNodos(IOrigenDatos od, ITablaMotor nodo) throws ExceptionMotor {
		if (nodo.getIdFisico() > 0) {
			List<Long> ids = od.listaIdsTabla(nodo);
			int i = ids.indexOf(nodo.getIdFisico());
			if (i < 0) {
				i = ids.isEmpty() ? -1 : 0;
			}
			nodo.setClaveActiva(i + 1);
			nodo.setIdFisico(i < 0 ? 0 : ids.get(i));
		}
		for (ITablaMotor hija : nodo.getHijas()) {
			recolocaNodos(od, hija);
		}
	}

	@Override
	public long recordCount(String nombreTabla) throws ExceptionMotor {
		return getOrigen().recordCount(nodoTabla(nombreTabla));
	}

	@Override
	public long moveFirst(String nombreTabla) throws ExceptionMotor {
		long ret = move(nombreTabla, 1);
		return ret > 0 ? ret : 0;
	}

	@Override
	public long moveNext(String nombreTabla) throws ExceptionMotor {
		long ret = move(nombreTabla, nodoTabla(nombreTabla).getClaveActiva() + 1);
		return ret > 0 ? ret : 0;
	}

	@Override
	public boolean moveIfHasNext(String nombreTabla) throws ExceptionMotor {
		return moveNext(nombreTabla) > 0;
	}

	@Override
	public long move(String nombreTabla, long posicion) throws ExceptionMotor {
		ITablaMotor nodo = nodoTabla(nombreTabla);
		List<Long> ids = getOrigen().listaIdsTabla(nodo);
		long pos = posicion;
		if (pos == -1) {
			pos = 1;
		} else if (pos == -2) {
			pos = ids.size();
		}
		if (pos < 0 || pos > ids.size() || (pos == 0 && posicion != 0)) {
			return -1;
		}
		nodo.setClaveActiva(pos);
		nodo.setIdFisico(pos == 0 ? 0 : ids.get((int) pos - 1));
		colocaHijas(getOrigen(), nodo);
		return pos;
	}

	@Override
	public long obtenerClaveActiva(String nombreTabla) throws ExceptionMotor {
		return nodoTabla(nombreTabla).getClaveActiva();
	}

	@Override
	public String getLocalizacion(String nombreTabla) throws ExceptionMotor {
		String ret = "";
		for (ITablaMotor nodo = nodoTabla(nombreTabla); nodo != null; nodo = nodo.getPadre()) {
			ret = nodo.getNombreTabla() + "[" + nodo.getClaveActiva() + "]" + (ret.length() == 0 ? "" : "/" + ret);
		}
		// Se devuelve la misma instancia para la misma localización (los llamantes comparan con !=)
		return ret.intern();
	}

	@Override
	public long anniadirRegistro(String nombreTabla) throws ExceptionMotor {
		ITablaMotor nodo = nodoTabla(nombreTabla);
		if (nodo.getPadre() != null && nodo.getPadre().getIdFisico() < 1) {
			throw new ExceptionMotor("La tabla " + nodo.getPadre().getNombreTabla() + " no tiene registro actual para añadir en " + nombreTabla);
		}
		long id = getOrigen().anniadirRegistro(nodo);
		long pos = getOrigen().listaIdsTabla(nodo).indexOf(id) + 1;
		nodo.setClaveActiva(pos);
		nodo.setIdFisico(id);
		colocaHijas(getOrigen(), nodo);
		avisaListenersTabla(nodo, true);
		return pos;
	}

	/**
	 * Avisa a los listeners de la tabla del registro a&ntilde;adido o eliminado, con el registro actual y
	 * el n&uacute;mero de registros tras el cambio (nada en modo silencioso o con los listeners deshabilitados).
	 * @param nodo Nodo de la tabla.
	 * @param aniadido true si se ha a&ntilde;adido, false si se ha eliminado.
	 * @throws ExceptionMotor
	 */
	protected void avisaListenersTabla(ITablaMotor nodo, boolean aniadido) throws ExceptionMotor {
		ISesionExtendida ses = getSesion();
		List<IPartidaModificada> listeners = ses.getListenersTablaModificada().get(nodo.getNombreTabla());
		if (listeners == null || ses.isModoSilencioso() || !ses.getGestionReglas().isPartidayTablasListenersEnabled()) {
			return;
		}
		long numeroRegistros = getOrigen().recordCount(nodo);
		for (IPartidaModificada l : listeners) {
			if (aniadido) {
				l.registroAniadido(nodo.getNombreTabla(), nodo.getClaveActiva(), numeroRegistros);
			} else {
				l.registroEliminado(nodo.getNombreTabla(), nodo.getClaveActiva(), numeroRegistros);
			}
		}
	}

	@Override
	public boolean borrarRegistro(String nombreTabla) throws ExceptionMotor {
		ITablaMotor nodo = nodoTabla(nombreTabla);
		long pos = nodo.getClaveActiva();
		if (nodo.getIdFisico() < 1 || !getOrigen().borrarRegistro(nodo)) {
			return false;
		}
		move(nombreTabla, Math.min(pos, getOrigen().recordCount(nodo)));
		for (ITablaMotor raiz : getSesion().getVarNodoPrincipal().values()) {
			recolocaNodos(getOrigen(), raiz);
		}
		avisaListenersTabla(nodo, false);
		return true;
	}

	@Override
	public boolean establecerPartida(String nombrePartida, Object valor) throws ExceptionMotor {
		return getOrigen().establecerPartida(nodoPartida(nombrePartida), nombrePartida, valor);
	}

	@Override
	public String obtenerPartidaString(String nombrePartida) throws ExceptionMotor {
		return getOrigen().obtenerPartidaString(nodoPartida(nombrePartida), nombrePartida);
	}

	@Override
	public boolean establecerEstado(String nombrePartida, int estado) throws ExceptionMotor {
		return getOrigen().establecerEstado(nodoPartida(nombrePartida), nombrePartida, estado);
	}

	@Override
	public int obtenerEstado(String nombrePartida) throws ExceptionMotor {
		return getOrigen().obtenerEstado(nodoPartida(nombrePartida), nombrePartida);
	}

	@Override
	public Object obtenerValorPorDefectoPartida(String nombrePartida) throws ExceptionMotor {
		return entrada(nombrePartida).getValorInicial();
	}

	@Override
	public Map<String, ITablaMotorEntrada> obtenerRegistroDatosTabla(String nombreTabla) throws ExceptionMotor {
		return getOrigen().obtenerRegistroFiltroEnPosicion(nodoTabla(nombreTabla));
	}

	@Override
	public List<ITablaMotorEntrada> obtenerRegistroDatosTablaArrayList(String nombreTabla) throws ExceptionMotor {
		return new ArrayList<ITablaMotorEntrada>(obtenerRegistroDatosTabla(nombreTabla).values());
	}

	@Override
	public INodoArbol getArbolDatos() throws ExceptionMotor {
		return creaNodoArbol(getSesion().getNodoPrincipal());
	}

	protected INodoArbol creaNodoArbol(ITablaMotor nodo) {
		INodoArbol ret = new NodoArbol(nodo.getNombreTabla());
		for (ITablaMotor hija : nodo.getHijas()) {
			ret.appendHijo(creaNodoArbol(hija));
		}
		return ret;
	}

	@Override
	public Object clona() throws ExceptionMotor {
		return getOrigen().clona();
	}

	@Override
	public boolean restauraDocumento(Object documento) throws ExceptionMotor {
		return getOrigen().restauraDocumento(documento);
	}

	@Override
	public boolean getIgnorarRegistrosDeEstados() throws ExceptionMotor {
		return getSesion().getIgnorarRegistrosDeEstados();
	}

	@Override
	public void setIgnorarRegistrosDeEstados(boolean b) throws ExceptionMotor {
		getSesion().setIgnorarRegistrosDeEstados(b);
	}

	@Override
	public boolean getTablaIdInfCacheHabilitada() throws ExceptionMotor {
		return getSesion().getTablaIdInfCacheHabilitada();
	}

	@Override
	public void setTablaIdInfCacheHabilitada(boolean b) throws ExceptionMotor {
		getSesion().setTablaIdInfCacheHabilitada(b);
	}
}
