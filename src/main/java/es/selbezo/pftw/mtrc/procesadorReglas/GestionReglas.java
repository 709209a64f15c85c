package es.selbezo.pftw.mtrc.procesadorReglas;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperaciones;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoProceso;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.configuracion.IRegRegla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.procesadorReglas.IPartidaModificadaReglas;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoProceso;
import es.selbezo.pftw.mtrp.tipos.ITipoNotificacion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gestor de reglas de una sesion: escribe las partidas modificadas, ejecuta sus reglas con el
 * codigo de reglas del modelo (IReglas), recoge errores y notificaciones y avisa a los listeners
 * de la sesion de las partidas cambiadas.
 * <p>El motor tiene ademas su propia instancia, sin sesion (<code>IMotor.getClaseGestionReglas()</code>),
 * que solo sirve para <code>ejecutarFuncion</code>.</p>
 */
public class GestionReglas implements IGestionReglas {
	private static final long serialVersionUID = 1L;

	/** Maximo de errores cuando la sesion no tiene uno personalizado */
	public static final int MAX_ERRORES_POR_DEFECTO = 100;
	/** Tipo de regla que se busca por defecto: las reglas que saltan al introducir datos */
	public static final int TIPO_REGLA_POR_DEFECTO = 1;
	/** Tipo de regla de registro (validacion de cada registro) */
	public static final int TIPO_REGLA_REGISTRO = 3;
	/** Tipo de regla de declaracion (validacion del fichero o declaracion entera) */
	public static final int TIPO_REGLA_DECLARACION = 4;
	/** Error del modelo que se anade al llegar al maximo de errores */
	public static final String ERROR_MAXIMO_ERRORES = "MAXERR";

	/** Motor */
	private IMotor motor = null;
	/** Sesion a la que pertenece el gestor (null en el gestor del motor) */
	private ISesion sesion = null;

	/** Errores levantados por las reglas en la ejecucion actual */
	private List<IRegError> listaErroresEnReglas = new ArrayList<IRegError>();
	/** Notificaciones levantadas por las reglas en la ejecucion actual */
	private List<ITipoNotificacion> listaNotificaciones = new ArrayList<ITipoNotificacion>();
	/** Resultado de la ultima comprobacion de la declaracion */
	private ITipoDatoRetornoProceso erroresComprobarDeclaracion = null;

	/** Discriminantes actuales: solo saltan las reglas sin discriminante o con uno de estos */
	private List<String> discriminantes = new ArrayList<String>();
	/** Tipo de regla que se busca */
	private int tipoReglaBusqueda = TIPO_REGLA_POR_DEFECTO;
	/** Tipos de regla que se ejecutan */
	private List<Integer> listaTipoReglasBusqueda = new ArrayList<Integer>(Arrays.asList(TIPO_REGLA_POR_DEFECTO));
	private int tipoValidacionReglas = 0;

	private String partidaProcesando = "";
	private int ultimaReglaProcesada = 0;
	private String separadorDestinos = ";";
	private int numDecimales = 2;

	private boolean ejecutandoReglas = false;
	private boolean cancelaReglasEnCurso = false;
	private boolean cortarEjecucionReglas = false;
	private boolean almacenarErrorLista = true;
	private boolean extraerReglasEnHashMap = false;
	private boolean avisosSobreCamposActualizados = false;
	private boolean errorPartidaModificadaSobreCampoCerrado = false;
	private boolean empezandoPartidaModificadaDesdeImportacion = false;
	private boolean partidayTablasListenersEnabled = true;

	/** Llamadas en curso (0: ninguna; 1: la mas externa) */
	private int nivelLlamadas = 0;
	/** Partidas cuyas reglas se estan ejecutando (cadena de la cascada) */
	private List<String> partidasEnCurso = new ArrayList<String>();
	/** Chequeando: las escrituras de las reglas no se hacen salvo en modo liquidacion */
	private boolean chequeando = false;
	private boolean modoLiquidacion = false;

	/**
	 * @param parametros {IMotor} para el gestor del motor; {IMotor, ISesion} (o {ISesion}) para el de una sesion
	 */
	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			if (parametros != null) {
				for (Object o : parametros) {
					if (o instanceof ISesion)
						this.sesion = (ISesion) o;
					else if (o instanceof IMotor)
						this.motor = (IMotor) o;
				}
			}
			if (this.motor == null && this.sesion != null)
				this.motor = this.sesion.getMotor();
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public void dispose() {
		listaErroresEnReglas.clear();
		listaNotificaciones.clear();
		partidasEnCurso.clear();
		discriminantes.clear();
		erroresComprobarDeclaracion = null;
		sesion = null;
		motor = null;
	}

	/**
	 * Sesion del gestor; el gestor del motor no tiene
	 */
	protected ISesionExtendida getSesion() throws ExceptionMotor {
		if (sesion == null)
			throw new ExceptionMotor("Gestor de reglas sin sesion: use sesion.getGestionReglas()");
		return (ISesionExtendida) sesion;
	}

	// ---------------------------------------------------------------- Ejecucion

	@Override
	public boolean partidaModificada(String partidaClave, Object aPartida) throws ExceptionMotor {
		return partidaModificada(partidaClave, aPartida, null);
	}

	/**
	 * Escribe la partida y ejecuta sus reglas; las reglas que escriben otras partidas lo hacen por
	 * este mismo metodo (cascada). Al final de la llamada mas externa avisa a los listeners.
	 * @return true si no se levanto ningun error
	 */
	@Override
	public boolean partidaModificada(String partidaClave, Object aPartida, Map<String, String> atributos) throws ExceptionMotor {
		ISesionExtendida ses = getSesion();
		if (!ses.isEnabled() || isCancelaReglasEnCurso())
			return false;
		// Chequeando sin liquidar: las reglas no escriben
		if (chequeando && !modoLiquidacion)
			return true;

		boolean externa = empiezaEjecucion();
		try {
			// Campo cerrado: solo cuenta para lo que escribe el usuario, no para lo que escriben las reglas
			if (externa && !empezandoPartidaModificadaDesdeImportacion && obtenerEstado(partidaClave) == IMotor.DESHABILITADO) {
				setErrorPartidaModificadaSobreCampoCerrado(true);
				return false;
			}

			IGestionOperaciones op = ses.getOperaciones();
			String anterior = op.obtenerPartidaString(partidaClave);
			op.establecerPartida(partidaClave, aPartida);
			String actual = anotaPartidaAfectada(partidaClave);

			if (avisosSobreCamposActualizados)
				FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug("Partida " + partidaClave + " = " + actual);

			// En la cascada: sin cambio de valor o partida ya en curso, no vuelven a saltar sus reglas
			if (!externa && (igual(anterior, actual) || partidasEnCurso.contains(partidaClave.toUpperCase())))
				return true;

			int errores = listaErroresEnReglas.size();
			return ejecutaReglas(partidaClave) && listaErroresEnReglas.size() == errores;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex, "Partida " + partidaClave);
		}
		finally {
			acabaEjecucion(externa);
		}
	}

	@Override
	public boolean ejecutaReglasDePartida(String clavePartida) throws ExceptionMotor {
		getSesion();
		boolean externa = empiezaEjecucion();
		try {
			int errores = listaErroresEnReglas.size();
			return ejecutaReglas(clavePartida) && listaErroresEnReglas.size() == errores;
		}
		finally {
			acabaEjecucion(externa);
		}
	}

	@Override
	public boolean chequear(String nombreCampo) throws ExceptionMotor {
		return chequear(nombreCampo, false);
	}

	/**
	 * Ejecuta las reglas del campo sin escribirlo. Empieza con la lista de errores vacia (los
	 * importadores recogen los errores de cada campo). Sin modo liquidacion tampoco se hacen las
	 * escrituras de las reglas.
	 * @return true si no se levanto ningun error
	 */
	@Override
	public boolean chequear(String nombreCampo, boolean mModoLiquidacion) throws ExceptionMotor {
		getSesion();
		boolean externa = empiezaEjecucion();
		boolean chequeandoAnterior = chequeando;
		boolean liquidacionAnterior = modoLiquidacion;
		try {
			listaErroresEnReglasClear();
			chequeando = true;
			modoLiquidacion = mModoLiquidacion;
			return ejecutaReglas(nombreCampo) && listaErroresEnReglas.isEmpty();
		}
		finally {
			chequeando = chequeandoAnterior;
			modoLiquidacion = liquidacionAnterior;
			acabaEjecucion(externa);
		}
	}

	/**
	 * Comprueba la declaracion entera: chequea cada campo con reglas en cada registro de su tabla,
	 * con los tipos de regla actuales mas los de registro y declaracion.
	 * @param numerosSerie No se usa
	 * @param claves Campos a comprobar (null o vacio: todos los que tienen reglas)
	 * @return Los errores encontrados (como mucho getMaxErrores(), mas MAXERR si el modelo lo tiene)
	 */
	@Override
	public ITipoDatoRetornoProceso comprobarDeclaracion(String numerosSerie, String[] claves) throws ExceptionMotor {
		ISesionExtendida ses = getSesion();
		TipoDatoRetornoProceso ret = new TipoDatoRetornoProceso();
		erroresComprobarDeclaracion = ret;
		List<Integer> listaAnterior = listaTipoReglasBusqueda;
		boolean externa = empiezaEjecucion();
		try {
			List<Integer> lista = new ArrayList<Integer>(listaAnterior);
			if (!lista.contains(TIPO_REGLA_REGISTRO))
				lista.add(TIPO_REGLA_REGISTRO);
			if (!lista.contains(TIPO_REGLA_DECLARACION))
				lista.add(TIPO_REGLA_DECLARACION);
			listaTipoReglasBusqueda = lista;

			IGestorConfiguracion gc = sesion.getModelo().getGestorConfiguracion();
			List<String> campos = (claves != null && claves.length > 0)
					? Arrays.asList(claves) : new ArrayList<String>(gc.getConjuntoDePartidaConReglas().keySet());

			// Campos por tabla, en el orden de la tabla
			Map<String, List<String>> camposPorTabla = new LinkedHashMap<String, List<String>>();
			for (String campo : campos) {
				String tabla = tablaDePartida(campo);
				if (tabla == null)
					continue;
				if (!camposPorTabla.containsKey(tabla.toUpperCase()))
					camposPorTabla.put(tabla.toUpperCase(), new ArrayList<String>());
				camposPorTabla.get(tabla.toUpperCase()).add(campo);
			}
			for (final Map.Entry<String, List<String>> e : camposPorTabla.entrySet()) {
				final List<String> orden = gc.getCamposDeTabla(e.getKey());
				Collections.sort(e.getValue(), new Comparator<String>() {
					public int compare(String a, String b) {
						int ia = orden == null ? -1 : orden.indexOf(a), ib = orden == null ? -1 : orden.indexOf(b);
						return ia != ib ? Integer.compare(ia, ib) : a.compareTo(b);
					}
				});
			}

			// Se recorre el arbol de tablas de la sesion; al acabar, las posiciones quedan como estaban
			Object posiciones = ses.cloneListaNodosPrincipales();
			try {
				if (ses.getNodoPrincipal() != null)
					comprobarTabla(gc, ses.getNodoPrincipal(), camposPorTabla, ret.getListaErrores());
			}
			finally {
				ses.overwriteListaNodosPrincipales(posiciones, false);
			}
			listaErroresEnReglas.clear();
			listaErroresEnReglas.addAll(ret.getListaErrores());
			return ret;
		}
		finally {
			listaTipoReglasBusqueda = listaAnterior;
			acabaEjecucion(externa);
		}
	}

	/**
	 * Chequea los campos de la tabla del nodo en cada uno de sus registros (bajo el registro actual
	 * de su padre) y baja a sus tablas hijas.
	 * @return false si se ha llegado al maximo de errores o se ha cancelado
	 */
	protected boolean comprobarTabla(IGestorConfiguracion gc, ITablaMotor nodo, Map<String, List<String>> camposPorTabla,
			List<IRegError> errores) throws ExceptionMotor {
		String tabla = nodo.getNombreTabla();
		IGestionOperaciones op = sesion.getOperaciones();
		long n = op.recordCount(tabla);
		if (n <= 0)
			return true;
		try {
			List<String> campos = camposPorTabla.get(tabla.toUpperCase());
			op.moveFirst(tabla);
			for (long i = 1; i <= n; i++) {
				if (i > 1)
					op.moveNext(tabla);
				if (campos != null) {
					for (String campo : campos) {
						if (isCancelaReglasEnCurso())
							return false;
						chequear(campo, false);
						for (IRegError err : listaErroresEnReglas) {
							if (errores.size() >= getMaxErrores()) {
								IRegError max = gc.getErrorIfExists(ERROR_MAXIMO_ERRORES);
								if (max != null)
									errores.add(max.clone());
								return false;
							}
							err.setPropiedad("REGISTRO", tabla + "[" + i + "]");
							errores.add(err);
						}
					}
				}
				for (ITablaMotor hija : nodo.getHijas()) {
					if (!comprobarTabla(gc, hija, camposPorTabla, errores))
						return false;
				}
			}
			return true;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex, "Tabla " + tabla);
		}
	}

	/**
	 * Ejecuta las reglas de la partida (discriminante y tipo de regla actuales, por orden)
	 * @return false si se cancelo
	 */
	protected boolean ejecutaReglas(String partida) throws ExceptionMotor {
		if (isCancelaReglasEnCurso())
			return false;
		List<IRegRegla> reglas = reglasAEjecutar(FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(partida));
		if (reglas.isEmpty())
			return true;

		boolean ejecutandoAnterior = ejecutandoReglas;
		String procesandoAnterior = partidaProcesando;
		partidasEnCurso.add(partida.toUpperCase());
		try {
			setEjecutandoReglas(true);
			setPartidaProcesando(partida);
			for (IRegRegla regla : reglas) {
				if (isCancelaReglasEnCurso() || isCortarEjecucionReglas())
					break;
				procesaRegla(regla, partida);
			}
			return !isCancelaReglasEnCurso();
		}
		finally {
			partidasEnCurso.remove(partidasEnCurso.size() - 1);
			partidaProcesando = procesandoAnterior;
			ejecutandoReglas = ejecutandoAnterior;
		}
	}

	/**
	 * Reglas de la partida que tocan ahora: tipo de regla en la lista de busqueda, sin
	 * discriminante o con uno de los actuales, ordenadas por su orden
	 */
	protected List<IRegRegla> reglasAEjecutar(String campo) throws ExceptionMotor {
		IGestorConfiguracion gc = sesion.getModelo().getGestorConfiguracion();
		List<IRegRegla> reglas = new ArrayList<IRegRegla>();
		if (extraerReglasEnHashMap) {
			Map<String, List<IRegRegla>> clasificadas = gc.getReglasDePartidaClasificadas(campo);
			for (Integer tipo : listaTipoReglasBusqueda) {
				List<IRegRegla> l = clasificadas.get(String.valueOf(tipo));
				if (l != null)
					reglas.addAll(l);
			}
		}
		else {
			for (IRegRegla r : gc.getReglasDePartida(campo)) {
				if (esTipoBuscado(r))
					reglas.add(r);
			}
		}
		List<IRegRegla> ret = new ArrayList<IRegRegla>();
		for (IRegRegla r : reglas) {
			if (esDelDiscriminante(r))
				ret.add(r);
		}
		Collections.sort(ret, new Comparator<IRegRegla>() {
			public int compare(IRegRegla a, IRegRegla b) {
				return Integer.compare(a.getOrden(), b.getOrden());
			}
		});
		return ret;
	}

	private boolean esTipoBuscado(IRegRegla regla) {
		try {
			return listaTipoReglasBusqueda.contains(Integer.valueOf(regla.getTipoRegla().trim()));
		}
		catch (Exception ex) {
			return false;
		}
	}

	private boolean esDelDiscriminante(IRegRegla regla) {
		String d = regla.getDiscriminante();
		if (d == null || d.trim().length() == 0)
			return true;
		for (String actual : discriminantes) {
			if (actual.equalsIgnoreCase(d.trim()))
				return true;
		}
		return false;
	}

	/**
	 * Ejecuta una regla con el codigo de reglas del modelo (la cadena de IReglas)
	 * @return true si alguna clase de la cadena tenia la regla
	 */
	@Override
	public boolean procesaRegla(IRegRegla comp, String nombreCompleto) throws ExceptionMotor {
		try {
			setUltimaReglaProcesada(comp.getIdRegla());
			getSesion().addPartidaQueHizoSaltarRegla(comp.getIdRegla(), nombreCompleto);
			for (IReglas codigo = sesion.getModelo().getClaseCodigoReglas(); codigo != null; codigo = codigo.getSiguienteClaseDeReglas()) {
				if (codigo.ejecutaRegla(sesion, comp, nombreCompleto))
					return true;
			}
			FuncionesUtiles.getFuncionesUtiles().muestraAviso("La regla " + comp.getIdRegla() + " no tiene codigo en el modelo");
			return false;
		}
		catch (ExceptionMotor ex) {
			ex.setInformacionExtra(ex.getInformacionExtra() + "Regla " + comp.getIdRegla());
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex, "Regla " + comp.getIdRegla());
		}
	}

	/**
	 * Empieza una llamada; la mas externa vacia errores, notificaciones y partidas afectadas
	 * @return true si es la llamada mas externa
	 */
	private boolean empiezaEjecucion() throws ExceptionMotor {
		boolean externa = nivelLlamadas == 0;
		if (externa) {
			listaErroresEnReglas.clear();
			listaNotificaciones.clear();
			errorPartidaModificadaSobreCampoCerrado = false;
			cortarEjecucionReglas = false;
			partidasEnCurso.clear();
			getSesion().getMapaPartidasAfectadasEnUnaEjecucion().clear();
		}
		nivelLlamadas++;
		return externa;
	}

	/**
	 * Acaba una llamada; al acabar la mas externa avisa a los listeners de las partidas escritas
	 */
	private void acabaEjecucion(boolean externa) throws ExceptionMotor {
		nivelLlamadas--;
		if (!externa)
			return;
		nivelLlamadas = 0;
		ejecutandoReglas = false;
		ISesionExtendida ses = getSesion();
		Map<String, IPartidaModificadaReglas> mapa = ses.getMapaPartidasAfectadasEnUnaEjecucion();
		if (mapa.isEmpty())
			return;
		ses.anniadirGrupoPartidasAfectadasEnUnaEjecucion();
		if (isPartidayTablasListenersEnabled() && !ses.isModoSilencioso())
			ses.notificarPartidasModificadas(mapa, false);
	}

	/**
	 * Apunta la partida escrita en el mapa de partidas afectadas de la sesion
	 * @return El valor que ha quedado en la partida
	 */
	private String anotaPartidaAfectada(String partida) throws ExceptionMotor {
		ISesionExtendida ses = getSesion();
		IGestionOperaciones op = ses.getOperaciones();
		String valor = op.obtenerPartidaString(partida);
		String tabla = tablaDePartida(partida);
		long registro = 0, registros = 0;
		if (tabla != null) {
			registro = op.obtenerClaveActiva(tabla);
			registros = op.recordCount(tabla);
		}
		ses.getMapaPartidasAfectadasEnUnaEjecucion().put(partida,
				new PartidaModificadaReglas(partida, tabla, registro, registros, valor, obtenerEstado(partida)));
		return valor;
	}

	/**
	 * Tabla de la partida (con o sin parentesis) segun la configuracion del modelo (null si no existe)
	 */
	private String tablaDePartida(String partida) throws ExceptionMotor {
		IRegEntrada e = sesion.getModelo().getGestorConfiguracion().getEntrada(partida);
		return e == null ? null : e.getIdTabla();
	}

	/**
	 * Estado del campo en el registro actual
	 */
	private int obtenerEstado(String partida) throws ExceptionMotor {
		return getSesion().getOperaciones().obtenerEstado(partida);
	}

	private static boolean igual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public boolean establecerDatosExportacionPartida(String partida, Object valorPartida, boolean forzarModificada) throws ExceptionMotor {
		boolean ret = getSesion().getOperaciones().establecerPartida(partida, valorPartida);
		if (forzarModificada)
			anotaPartidaAfectada(partida);
		return ret;
	}

	/**
	 * Ejecuta una funcion con nombre (modelo primero, despues el motor): ver IFunciones
	 */
	@Override
	public Object ejecutarFuncion(ISesion sesionActiva, String nombreFuncion, Object[] parametros) throws ExceptionMotor {
		ISesion s = sesionActiva != null ? sesionActiva : sesion;
		IMotor m = motor != null ? motor : s.getMotor();
		return ((IFunciones) m.getClaseFunciones()).ejecutarFuncion(s, nombreFuncion, parametros);
	}

	// ---------------------------------------------------------------- Cancelacion

	@Override
	public void cancelaReglasEnCurso() throws ExceptionMotor {
		this.cancelaReglasEnCurso = true;
	}

	@Override
	public void resetCancelaReglasEnCurso() throws ExceptionMotor {
		this.cancelaReglasEnCurso = false;
	}

	@Override
	public boolean isCancelaReglasEnCurso() throws ExceptionMotor {
		return this.cancelaReglasEnCurso;
	}

	@Override
	public boolean isCortarEjecucionReglas() throws ExceptionMotor {
		return cortarEjecucionReglas;
	}

	@Override
	public void setCortarEjecucionReglas(boolean cortarEjecucionReglas) throws ExceptionMotor {
		this.cortarEjecucionReglas = cortarEjecucionReglas;
	}

	// ---------------------------------------------------------------- Errores y notificaciones

	/**
	 * Anade un error a la lista; al llegar a getMaxErrores() no se anaden mas y se corta la
	 * ejecucion de las reglas que quedan. Si no se almacenan en lista, solo se muestra el aviso.
	 */
	@Override
	public void addErrorAListaErroresEnReglas(IRegError error) throws ExceptionMotor {
		if (error == null)
			return;
		if (!almacenarErrorLista) {
			FuncionesUtiles.getFuncionesUtiles().muestraAviso("Error " + error.getIdError() + " en " + error.getCampoError() + ": " + error.getMsg());
			return;
		}
		if (listaErroresEnReglas.size() >= getMaxErrores()) {
			cortarEjecucionReglas = true;
			return;
		}
		listaErroresEnReglas.add(error);
	}

	@Override
	public List<IRegError> getListaErroresEnReglas() throws ExceptionMotor {
		return new ArrayList<IRegError>(listaErroresEnReglas);
	}

	@Override
	public List<IRegError> getRefListaErroresEnReglas() throws ExceptionMotor {
		return listaErroresEnReglas;
	}

	@Override
	public int listaErroresEnReglasSize() throws ExceptionMotor {
		return listaErroresEnReglas.size();
	}

	@Override
	public void listaErroresEnReglasClear() throws ExceptionMotor {
		listaErroresEnReglas.clear();
	}

	@Override
	public IRegError listaErroresEnReglasGet(int posicion) throws ExceptionMotor {
		return listaErroresEnReglas.get(posicion);
	}

	@Override
	public void addNotificacionAListaNotificaciones(ITipoNotificacion notificacion) throws ExceptionMotor {
		if (notificacion != null)
			listaNotificaciones.add(notificacion);
	}

	@Override
	public List<ITipoNotificacion> getNotificaciones() throws ExceptionMotor {
		return new ArrayList<ITipoNotificacion>(listaNotificaciones);
	}

	@Override
	public List<ITipoNotificacion> getRefNotificaciones() throws ExceptionMotor {
		return listaNotificaciones;
	}

	@Override
	public int listaNotificacionesSize() throws ExceptionMotor {
		return listaNotificaciones.size();
	}

	@Override
	public void listaNotificacionesClear() throws ExceptionMotor {
		listaNotificaciones.clear();
	}

	@Override
	public ITipoNotificacion listaNotificacionesGet(int posicion) throws ExceptionMotor {
		return listaNotificaciones.get(posicion);
	}

	@Override
	public ITipoDatoRetornoProceso getErroresComprobarDeclaracion() {
		return erroresComprobarDeclaracion;
	}

	/**
	 * Maximo de errores: el personalizado de la sesion o MAX_ERRORES_POR_DEFECTO
	 */
	@Override
	public int getMaxErrores() {
		Integer max = sesion == null ? null : sesion.getMaximoDeErroresPersonalizado();
		return (max != null && max.intValue() > 0) ? max.intValue() : MAX_ERRORES_POR_DEFECTO;
	}

	@Override
	public boolean isAlmacenarErrorLista() throws ExceptionMotor {
		return almacenarErrorLista;
	}

	@Override
	public void setAlmacenarErrorLista(boolean almacenarErrorLista) throws ExceptionMotor {
		this.almacenarErrorLista = almacenarErrorLista;
	}

	// ---------------------------------------------------------------- Discriminante y tipo de regla

	/**
	 * @return Los discriminantes actuales separados por ";"
	 */
	@Override
	public String getDiscriminante() throws ExceptionMotor {
		return String.join(";", discriminantes);
	}

	@Override
	public void setDiscriminante(String nDiscriminante) throws ExceptionMotor {
		discriminantes.clear();
		addDiscriminante(nDiscriminante);
	}

	@Override
	public void addDiscriminante(String nDiscriminante) throws ExceptionMotor {
		if (nDiscriminante != null && nDiscriminante.trim().length() > 0 && !discriminantes.contains(nDiscriminante.trim()))
			discriminantes.add(nDiscriminante.trim());
	}

	/**
	 * Fija el tipo de regla que se ejecuta (3 registro, 4 declaracion...): la lista queda solo con el
	 */
	@Override
	public void setTipoReglaBusqueda(int tipo) throws ExceptionMotor {
		this.tipoReglaBusqueda = tipo;
		this.listaTipoReglasBusqueda = new ArrayList<Integer>(Arrays.asList(tipo));
	}

	@Override
	public int getTipoReglaBusqueda() throws ExceptionMotor {
		return tipoReglaBusqueda;
	}

	@Override
	public List<Integer> getListaTipoReglasBusqueda() throws ExceptionMotor {
		return listaTipoReglasBusqueda;
	}

	@Override
	public void setListaTipoReglasBusqueda(List<Integer> nListaTipoReglasBusqueda) {
		this.listaTipoReglasBusqueda = nListaTipoReglasBusqueda == null ? new ArrayList<Integer>() : nListaTipoReglasBusqueda;
	}

	@Override
	public int getTipoValidacionReglas() throws ExceptionMotor {
		return tipoValidacionReglas;
	}

	@Override
	public void setTipoValidacionReglas(int tipoValidacionReglas) throws ExceptionMotor {
		this.tipoValidacionReglas = tipoValidacionReglas;
	}

	@Override
	public boolean isExtraerReglasEnHashMap() throws ExceptionMotor {
		return extraerReglasEnHashMap;
	}

	@Override
	public void setExtraerReglasEnHashMap(boolean extraerReglasEnHashMap) throws ExceptionMotor {
		this.extraerReglasEnHashMap = extraerReglasEnHashMap;
	}

	// ---------------------------------------------------------------- Estado de la ejecucion

	@Override
	public String getPartidaProcesando() throws ExceptionMotor {
		return partidaProcesando;
	}

	@Override
	public void setPartidaProcesando(String nPartidaProcesando) throws ExceptionMotor {
		this.partidaProcesando = nPartidaProcesando;
	}

	@Override
	public boolean isEjecutandoReglas() throws ExceptionMotor {
		return ejecutandoReglas;
	}

	@Override
	public void setEjecutandoReglas(boolean nEjecutandoReglas) throws ExceptionMotor {
		this.ejecutandoReglas = nEjecutandoReglas;
	}

	@Override
	public int getUltimaReglaProcesada() throws ExceptionMotor {
		return ultimaReglaProcesada;
	}

	@Override
	public void setUltimaReglaProcesada(int nUltimaReglaProcesada) throws ExceptionMotor {
		this.ultimaReglaProcesada = nUltimaReglaProcesada;
	}

	@Override
	public String partidaQueHizoSaltarRegla(int nRegla) throws ExceptionMotor {
		return getSesion().partidaQueHizoSaltarRegla(nRegla);
	}

	@Override
	public String partidaQueHizoSaltarRegla() throws ExceptionMotor {
		return partidaQueHizoSaltarRegla(ultimaReglaProcesada);
	}

	@Override
	public boolean isAvisosSobreCamposActualizados() throws ExceptionMotor {
		return avisosSobreCamposActualizados;
	}

	@Override
	public void setAvisosSobreCamposActualizados(boolean avisosSobreCamposActualizados) throws ExceptionMotor {
		this.avisosSobreCamposActualizados = avisosSobreCamposActualizados;
	}

	@Override
	public boolean isErrorPartidaModificadaSobreCampoCerrado() throws ExceptionMotor {
		return errorPartidaModificadaSobreCampoCerrado;
	}

	@Override
	public void setErrorPartidaModificadaSobreCampoCerrado(boolean errorPartModCampoCerrado) throws ExceptionMotor {
		this.errorPartidaModificadaSobreCampoCerrado = errorPartModCampoCerrado;
	}

	@Override
	public boolean isEmpezandoPartidaModificadaDesdeImportacion() {
		return empezandoPartidaModificadaDesdeImportacion;
	}

	@Override
	public void setEmpezandoPartidaModificadaDesdeImportacion(boolean estadoPimportacion) {
		this.empezandoPartidaModificadaDesdeImportacion = estadoPimportacion;
	}

	@Override
	public void setPartidayTablasListenersEnabled(boolean habilitar) {
		this.partidayTablasListenersEnabled = habilitar;
	}

	@Override
	public boolean isPartidayTablasListenersEnabled() {
		return partidayTablasListenersEnabled;
	}

	@Override
	public void setSeparadorDestinos(String separadorDestinos) {
		this.separadorDestinos = separadorDestinos;
	}

	@Override
	public String getSeparadorDestinos() {
		return separadorDestinos;
	}

	@Override
	public void setNumDecimales(int nNumDecimales) {
		this.numDecimales = nNumDecimales;
	}

	@Override
	public int getNumDecimales() {
		return numDecimales;
	}
}
