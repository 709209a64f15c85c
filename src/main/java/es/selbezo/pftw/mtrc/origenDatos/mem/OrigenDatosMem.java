package es.selbezo.pftw.mtrc.origenDatos.mem;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.excepciones.NotImplementedException;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;
import es.selbezo.pftw.mtrc.puente.GestionOperaciones;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrc.puente.TablaMotorEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosRegistro;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Origen de datos en memoria (el origen por defecto de las sesiones).
 * <p>Por cada tabla guarda sus registros ordenados por ID; cada registro tiene su ID, su IDINF (ID del
 * registro padre en la tabla padre; en la tabla ra&iacute;z, {@link #getIdTablaRaiz()}) y el valor y el
 * estado de cada partida de la tabla.
 * <p>Las transacciones (en cualquier modo) guardan una copia de los datos al empezar y la restauran en
 * el rollback. No da soporte a SQL.
 */
public class OrigenDatosMem implements IOrigenDatos {

	private static final long serialVersionUID = 1L;

	/** ID que tienen como IDINF los registros de la tabla ra&iacute;z. */
	public static final long ID_TABLA_RAIZ = 1;

	/**
	 * Registro de una tabla.
	 */
	protected static class Registro implements Serializable {
		private static final long serialVersionUID = 1L;
		protected long id;
		protected long idInf;
		protected Map<String, String> valores = new LinkedHashMap<String, String>();
		protected Map<String, Integer> estados = new HashMap<String, Integer>();

		protected Registro(long id, long idInf) {
			this.id = id;
			this.idInf = idInf;
		}

		/**
		 * Values and states are immutable String and Integer objects, so copying the maps is
		 * enough to make the records independent.
		 */
		protected Registro copia() {
			Registro r = new Registro(id, idInf);
			r.valores.putAll(valores);
			r.estados.putAll(estados);
			return r;
		}
	}

	/**
	 * Documento: todos los datos del origen.
	 */
	protected static class Documento implements Serializable {
		private static final long serialVersionUID = 1L;
		/** Tabla (en may&uacute;sculas) - registros por ID. */
		protected Map<String, TreeMap<Long, Registro>> tablas = new HashMap<String, TreeMap<Long, Registro>>();
		/** Tabla (en may&uacute;sculas) - &uacute;ltimo ID asignado. */
		protected Map<String, Long> ultimosIds = new HashMap<String, Long>();

		/**
		 * Each record is copied, so edits made after the copy do not reach the snapshot and the
		 * other way round.
		 */
		protected Documento copia() {
			Documento d = new Documento();
			for (Map.Entry<String, TreeMap<Long, Registro>> t : tablas.entrySet()) {
				TreeMap<Long, Registro> regs = new TreeMap<Long, Registro>();
				for (Registro r : t.getValue().values()) {
					regs.put(r.id, r.copia());
				}
				d.tablas.put(t.getKey(), regs);
			}
			d.ultimosIds.putAll(ultimosIds);
			return d;
		}
	}

	private ISesion sesion = null;
	/** Datos; null con el almacenamiento cerrado. */
	private Documento datos = null;
	/** Copia de los datos al empezar la transacci&oacute;n en curso; null si no hay transacci&oacute;n. */
	private Documento copiaTransaccion = null;
	/** Tabla (en may&uacute;sculas) - nombres de sus partidas. */
	private transient Map<String, List<String>> camposPorTabla = null;

	/**
	 * Stored for callers only. Transactions here always work by copying the data, whatever mode is
	 * set.
	 */
	private int modoTransacciones = ORIGENDATOS_TRANSACCIONES_CLONANDO;
	private int differedWrite = ORIGENDATOS_DIFFEREDWRITE_OFF;
	private boolean ordenadoPorCriterio = false;
	private boolean controlOverflow = false;
	private boolean cacheHabilitada = false;
	private boolean tablaIdInfCacheHabilitada = false;

	/**
	 * Inicializaci&oacute;n.
	 * @param objetos {ISesion}.
	 */
	@Override
	public void init(Object[] objetos) throws ExceptionMotor {
		if (objetos != null) {
			for (Object o : objetos) {
				// Ignores objects of other types. If several sessions are passed, the last one
				// wins.
				if (o instanceof ISesion) {
					setSesion((ISesion) o);
				}
			}
		}
	}

	@Override
	public void dispose() throws ExceptionMotor {
		cerrarAlmacenamiento();
		sesion = null;
		camposPorTabla = null;
	}

	@Override
	public ISesion getSesion() {
		return sesion;
	}

	@Override
	public void setSesion(ISesion sesion) {
		this.sesion = sesion;
	}

	@Override
	public long getIdTablaRaiz() {
		return ID_TABLA_RAIZ;
	}

	@Override
	public boolean getSopportsSQL() {
		return false;
	}

	@Override
	public int getDifferedWrite() {
		return differedWrite;
	}

	@Override
	public void setDifferedWrite(int n) {
		differedWrite = n;
	}

	@Override
	public boolean abrirAlmacenamiento() throws ExceptionMotor {
		if (datos == null) {
			datos = new Documento();
			// Los punteros de la sesion quedan como en un almacenamiento vacio
			recolocaPunteros();
		}
		return true;
	}

	@Override
	public boolean abrirAlmacenamiento(Object mapConfGlobal) throws ExceptionMotor {
		return abrirAlmacenamiento();
	}

	@Override
	public boolean abrirAlmacenamiento(Object mapConfGlobal, Map<String, String> mapConfLocal) throws ExceptionMotor {
		return abrirAlmacenamiento();
	}

	/**
	 * Cierra el almacenamiento descartando sus datos.
	 */
	@Override
	public boolean cerrarAlmacenamiento() throws ExceptionMotor {
		// Closing also drops any open transaction, so a later rollback returns false.
		datos = null;
		copiaTransaccion = null;
		return true;
	}

	@Override
	public IGestorConfiguracion getGestorConfiguracion() throws ExceptionMotor {
		if (sesion == null || sesion.getModelo() == null) {
			throw new ExceptionMotor("Origen de datos sin sesion");
		}
		return sesion.getModelo().getGestorConfiguracion();
	}

	// ---------------------------------------------------------------- Transacciones

	@Override
	public boolean beginTrans() throws ExceptionMotor {
		// Transactions do not nest. A second begin keeps the first snapshot and returns false.
		if (copiaTransaccion != null) {
			return false;
		}
		copiaTransaccion = getDatos().copia();
		return true;
	}

	@Override
	public boolean commitTrans() throws ExceptionMotor {
		if (copiaTransaccion == null) {
			return false;
		}
		copiaTransaccion = null;
		return true;
	}

	@Override
	public boolean inTrans() throws ExceptionMotor {
		return copiaTransaccion != null;
	}

	@Override
	public boolean rollBack() throws ExceptionMotor {
		return rollBack(false);
	}

	/**
	 * Deshace la transacci&oacute;n en curso: restaura los datos copiados en {@link #beginTrans()} y
	 * recoloca las posiciones de los punteros de la sesi&oacute;n.
	 * @param bForzar Sin efecto: en memoria siempre se deshace si hay transacci&oacute;n.
	 * @return Si hab&iacute;a transacci&oacute;n que deshacer.
	 */
	@Override
	public boolean rollBack(boolean bForzar) throws ExceptionMotor {
		if (copiaTransaccion == null) {
			return false;
		}
		// The snapshot becomes the live data as is. It needs no copy because the reference is
		// cleared just after.
		datos = copiaTransaccion;
		copiaTransaccion = null;
		// Restored data may no longer contain the records the pointers were on, so their positions
		// are recomputed.
		recolocaPunteros();
		return true;
	}

	@Override
	public void setModoTransacciones(int modo) throws ExceptionMotor {
		modoTransacciones = modo;
	}

	@Override
	public int getModoTransacciones() throws ExceptionMotor {
		return modoTransacciones;
	}

	// ---------------------------------------------------------------- Copias

	/**
	 * Copia de todos los datos.
	 */
	@Override
	public Object clona() throws ExceptionMotor {
		return getDatos().copia();
	}

	/**
	 * Restaura los datos de una copia hecha con {@link #clona()} o de un documento XML de
	 * persistencia ({@code Persistencia.obtener}), y recoloca las posiciones de los punteros.
	 * @param documento Copia o {@link Document}.
	 * @return false si el objeto no es de ninguno de esos tipos.
	 */
	@Override
	public boolean restauraDocumento(Object documento) throws ExceptionMotor {
		try {
			if (documento instanceof Documento) {
				// Copied so the caller's snapshot can be restored again later, unaffected by edits
				// to the live data.
				datos = ((Documento) documento).copia();
			} else if (documento instanceof Document) {
				Documento d = new Documento();
				Element raiz = ((Document) documento).getDocumentElement();
				// A root element without ID gives an empty document instead of an error.
				if (hijo(raiz, "ID") != null) {
					leeRegistro(d, raiz);
				}
				// The parsed document replaces the data only after the whole XML has been read. A
				// parse or field error leaves the previous data in place.
				datos = d;
			} else {
				return false;
			}
			copiaTransaccion = null;
			recolocaPunteros();
			return true;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Carga en el documento el registro del elemento XML (y los registros hijos que contiene).
	 */
	protected void leeRegistro(Documento d, Element elemento) throws Exception {
		String tabla = elemento.getNodeName();
		// A missing or non-numeric ID or IDINF fails here. The failure reaches the caller as an
		// ExceptionMotor.
		Registro r = nuevoRegistro(tabla, Long.parseLong(hijo(elemento, "ID").getTextContent().trim()),
				Long.parseLong(hijo(elemento, "IDINF").getTextContent().trim()));
		tablaDe(d, tabla).put(r.id, r);
		// Keeps ultimosIds at the largest ID read, so records added after a restore never collide
		// with loaded IDs. For example, loading IDs 3 and 9 makes the next ID 10.
		if (d.ultimosIds.get(tabla.toUpperCase()) == null || d.ultimosIds.get(tabla.toUpperCase()) < r.id) {
			d.ultimosIds.put(tabla.toUpperCase(), r.id);
		}
		for (Node n = elemento.getFirstChild(); n != null; n = n.getNextSibling()) {
			// ID and IDINF were already read above, and text or whitespace nodes carry no data.
			if (!(n instanceof Element) || n.getNodeName().equalsIgnoreCase("ID") || n.getNodeName().equalsIgnoreCase("IDINF")) {
				continue;
			}
			Element e = (Element) n;
			// A child element with its own ID child is a nested record of a child table. Any other
			// element is a field of this record.
			if (hijo(e, "ID") != null) {
				leeRegistro(d, e);
			} else {
				// An element that is not a field of the table makes nombreCampo throw, which
				// aborts the whole restore.
				String campo = nombreCampo(tabla, e.getNodeName());
				r.valores.put(campo, e.getTextContent());
				if (e.hasAttribute("ESTADO")) {
					r.estados.put(campo, Integer.valueOf(e.getAttribute("ESTADO").trim()));
				}
			}
		}
	}

	protected Element hijo(Element e, String nombre) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equalsIgnoreCase(nombre)) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * Recoloca las posiciones de todos los punteros de la sesi&oacute;n tras cambiar los datos.
	 */
	protected void recolocaPunteros() throws ExceptionMotor {
		// Only extended sessions that have a main node map have pointers to move. For any other
		// session this does nothing.
		if (sesion instanceof ISesionExtendida && ((ISesionExtendida) sesion).getVarNodoPrincipal() != null) {
			for (ITablaMotor raiz : ((ISesionExtendida) sesion).getVarNodoPrincipal().values()) {
				GestionOperaciones.recolocaNodos(this, raiz);
			}
		}
	}

	// ---------------------------------------------------------------- Estructura

	protected Documento getDatos() throws ExceptionMotor {
		if (datos == null) {
			throw new ExceptionMotor("Origen de datos cerrado");
		}
		return datos;
	}

	protected TreeMap<Long, Registro> tablaDe(Documento d, String nombreTabla) {
		TreeMap<Long, Registro> t = d.tablas.get(nombreTabla.toUpperCase());
		if (t == null) {
			t = new TreeMap<Long, Registro>();
			d.tablas.put(nombreTabla.toUpperCase(), t);
		}
		return t;
	}

	/**
	 * IDINF de los registros de la tabla del nodo: el ID del registro actual de la tabla padre.
	 */
	protected long idInf(ITablaMotor tabla) {
		// Child tables depend on the parent's current record. Root tables use the fixed root
		// IDINF.
		return tabla.getPadre() == null ? getIdTablaRaiz() : tabla.getPadre().getIdFisico();
	}

	/**
	 * Nombres de las partidas de la tabla, seg&uacute;n la configuraci&oacute;n del modelo.
	 */
	protected List<String> camposDeTabla(String nombreTabla) throws ExceptionMotor {
		// The cache is transient and so is null after deserialization; it is rebuilt on first use.
		if (camposPorTabla == null) {
			camposPorTabla = new HashMap<String, List<String>>();
		}
		List<String> ret = camposPorTabla.get(nombreTabla.toUpperCase());
		if (ret == null) {
			IGestorConfiguracion gc = getGestorConfiguracion();
			ret = new ArrayList<String>();
			List<String> orden = null;
			try {
				// Any failure reading the configured field order counts as having no order.
				orden = gc.getCamposDeTabla(nombreTabla);
			} catch (Exception ex) {
				orden = null;
			}
			if (orden != null && !orden.isEmpty()) {
				ret.addAll(orden);
			} else {
				// Without a configured order, the fields are the entries whose table matches,
				// sorted by entry name through the TreeMap so the order is stable.
				for (Map.Entry<String, IRegEntrada> e : new TreeMap<String, IRegEntrada>(gc.getConjuntoDeEntradas()).entrySet()) {
					if (nombreTabla.equalsIgnoreCase(e.getValue().getIdTabla())) {
						ret.add(e.getKey());
					}
				}
			}
			// Cached per upper-case table name until dispose. Configuration changes after the
			// first read are not seen.
			camposPorTabla.put(nombreTabla.toUpperCase(), ret);
		}
		return ret;
	}

	/**
	 * Nombre de la partida tal como est&aacute; en la tabla.
	 * @throws ExceptionMotor Si la tabla no tiene la partida.
	 */
	protected String nombreCampo(String nombreTabla, String campo) throws ExceptionMotor {
		List<String> campos = camposDeTabla(nombreTabla);
		for (String c : campos) {
			if (c.equalsIgnoreCase(campo)) {
				return c;
			}
		}
		// Second chance: campo may be an entry name whose idPartida is the field name used in the
		// table.
		IRegEntrada ent = getGestorConfiguracion().getEntrada(campo);
		if (ent != null) {
			for (String c : campos) {
				if (c.equalsIgnoreCase(ent.getIdPartida())) {
					return c;
				}
			}
		}
		throw new ExceptionMotor("La tabla " + nombreTabla + " no tiene la partida " + campo);
	}

	/**
	 * Registro nuevo con los valores y estados iniciales de las partidas de la tabla.
	 */
	protected Registro nuevoRegistro(String nombreTabla, long id, long idInf) throws ExceptionMotor {
		Registro r = new Registro(id, idInf);
		for (String campo : camposDeTabla(nombreTabla)) {
			ponValoresIniciales(r, campo);
		}
		return r;
	}

	protected void ponValoresIniciales(Registro r, String campo) throws ExceptionMotor {
		IRegEntrada ent = getGestorConfiguracion().getEntrada(campo);
		// A field with no configuration entry starts empty and HABILITADO.
		r.valores.put(campo, ent == null || ent.getValorInicial() == null ? "" : ent.getValorInicial());
		r.estados.put(campo, ent == null ? IMotor.HABILITADO : ent.getEstadoInicial());
	}

	/**
	 * Registro actual de la tabla del nodo.
	 * @throws ExceptionMotor Si la tabla no tiene registro actual.
	 */
	protected Registro registroActual(ITablaMotor tabla) throws ExceptionMotor {
		Registro r = tablaDe(getDatos(), tabla.getNombreTabla()).get(tabla.getIdFisico());
		if (r == null) {
			throw new ExceptionMotor("La tabla " + tabla.getNombreTabla() + " no tiene registro actual");
		}
		return r;
	}

	protected Map<String, ITablaMotorEntrada> registroEnMapa(Registro r) {
		Map<String, ITablaMotorEntrada> ret = new LinkedHashMap<String, ITablaMotorEntrada>();
		// ID and IDINF always come first, then the fields in the record's insertion order.
		ret.put(IGestorConfiguracion.LITERAL_ID, new TablaMotorEntrada(IGestorConfiguracion.LITERAL_ID, String.valueOf(r.id)));
		ret.put(IGestorConfiguracion.LITERAL_IDINF, new TablaMotorEntrada(IGestorConfiguracion.LITERAL_IDINF, String.valueOf(r.idInf)));
		for (Map.Entry<String, String> v : r.valores.entrySet()) {
			ret.put(v.getKey(), new TablaMotorEntrada(v.getKey(), v.getValue(), r.estados.get(v.getKey())));
		}
		return ret;
	}

	// ---------------------------------------------------------------- Registros

	/**
	 * A&ntilde;ade un registro bajo el registro actual de la tabla padre.
	 * @return ID del registro a&ntilde;adido.
	 */
	@Override
	public long anniadirRegistro(ITablaMotor tabla) throws ExceptionMotor {
		long idInf = idInf(tabla);
		// A parent without a current record has ID 0 (see ITablaMotor), which is rejected here.
		// Root tables always get ID_TABLA_RAIZ, which is 1.
		if (idInf < 1) {
			throw new ExceptionMotor("La tabla padre de " + tabla.getNombreTabla() + " no tiene registro actual");
		}
		String clave = tabla.getNombreTabla().toUpperCase();
		Long ultimo = getDatos().ultimosIds.get(clave);
		// IDs come from the highest ID ever assigned in the table, not from the records still
		// present, so a deleted ID is never reused. For example, with IDs 1..7, deleting 7 and
		// adding again gives 8. A table with no entry in ultimosIds starts at 1.
		long id = (ultimo == null ? 0 : ultimo) + 1;
		getDatos().ultimosIds.put(clave, id);
		tablaDe(getDatos(), tabla.getNombreTabla()).put(id, nuevoRegistro(tabla.getNombreTabla(), id, idInf));
		return id;
	}

	/**
	 * Borra el registro actual y los registros de las tablas hijas que cuelgan de &eacute;l.
	 */
	@Override
	public boolean borrarRegistro(ITablaMotor tabla) throws ExceptionMotor {
		borra(tabla, registroActual(tabla).id);
		return true;
	}

	protected void borra(ITablaMotor tabla, long id) throws ExceptionMotor {
		tablaDe(getDatos(), tabla.getNombreTabla()).remove(id);
		for (ITablaMotor hija : tabla.getHijas()) {
			// The list is a copy because the recursive call removes entries from this same table
			// map. Iterating the live values while removing would fail.
			for (Registro r : new ArrayList<Registro>(tablaDe(getDatos(), hija.getNombreTabla()).values())) {
				// Only children of the deleted record are matched. The recursion then removes
				// their own descendants, table by table down the node tree.
				if (r.idInf == id) {
					borra(hija, r.id);
				}
			}
		}
	}

	@Override
	public long recordCount(ITablaMotor tabla) throws ExceptionMotor {
		// Counts only the records under the parent's current record. getRecordCountTotal counts
		// every table.
		return listaIdsTabla(tabla).size();
	}

	/**
	 * IDs de los registros de la tabla que cuelgan del registro actual de la tabla padre, en orden.
	 */
	@Override
	public List<Long> listaIdsTabla(ITablaMotor stTabla) throws ExceptionMotor {
		List<Long> ret = new ArrayList<Long>();
		long idInf = idInf(stTabla);
		// The TreeMap keeps records sorted, so the IDs come out in ascending order.
		for (Registro r : tablaDe(getDatos(), stTabla.getNombreTabla()).values()) {
			if (r.idInf == idInf) {
				ret.add(r.id);
			}
		}
		return ret;
	}

	@Override
	public int getRecordCountTotal() throws ExceptionMotor {
		int ret = 0;
		for (TreeMap<Long, Registro> t : getDatos().tablas.values()) {
			ret += t.size();
		}
		return ret;
	}

	@Override
	public boolean limpiaRegistro(ITablaMotor tabla) throws ExceptionMotor {
		Registro r = registroActual(tabla);
		// Resets only the fields already in the record to their initial value and state.
		for (String campo : new ArrayList<String>(r.valores.keySet())) {
			ponValoresIniciales(r, campo);
		}
		return true;
	}

	// ---------------------------------------------------------------- Partidas y estados

	@Override
	public boolean establecerEstado(ITablaMotor tabla, String campo, int nuevoEstado) throws ExceptionMotor {
		registroActual(tabla).estados.put(nombreCampo(tabla.getNombreTabla(), campo), nuevoEstado);
		return true;
	}

	@Override
	public boolean establecerEstado(ITablaMotor tabla, String campo, String nuevoEstado) throws ExceptionMotor {
		try {
			// Text states are trimmed. Anything that is not an integer is reported as an
			// ExceptionMotor.
			return establecerEstado(tabla, campo, Integer.parseInt(nuevoEstado.trim()));
		} catch (NumberFormatException ex) {
			throw new ExceptionMotor(ex, "Estado " + nuevoEstado);
		}
	}

	@Override
	public int obtenerEstado(ITablaMotor tabla, String campo) throws ExceptionMotor {
		Integer ret = registroActual(tabla).estados.get(nombreCampo(tabla.getNombreTabla(), campo));
		// A field without a stored state reads as HABILITADO.
		return ret == null ? IMotor.HABILITADO : ret;
	}

	@Override
	public boolean establecerPartidas(ITablaMotor tabla) throws ExceptionMotor, NotImplementedException {
		throw new NotImplementedException();
	}

	@Override
	public boolean establecerPartida(ITablaMotor tabla, String campo, double val) throws ExceptionMotor {
		// BigDecimal.valueOf goes through the shortest decimal text of the double, and
		// toPlainString avoids exponents. For example, 1e10 is stored as "10000000000" and 0.1 as
		// "0.1".
		return establecerPartida(tabla, campo, (Object) BigDecimal.valueOf(val).toPlainString());
	}

	@Override
	public boolean establecerPartida(ITablaMotor tabla, String campo, int val) throws ExceptionMotor {
		return establecerPartida(tabla, campo, (Object) String.valueOf(val));
	}

	@Override
	public boolean establecerPartida(ITablaMotor tabla, String campo, long val) throws ExceptionMotor {
		return establecerPartida(tabla, campo, (Object) String.valueOf(val));
	}

	@Override
	public boolean establecerPartida(ITablaMotor tabla, String campo, String val) throws ExceptionMotor {
		return establecerPartida(tabla, campo, (Object) val);
	}

	@Override
	public boolean establecerPartida(ITablaMotor tabla, String campo, boolean val) throws ExceptionMotor {
		return establecerPartida(tabla, campo, (Object) String.valueOf(val));
	}

	/**
	 * Fija el valor (como texto) de la partida en el registro actual.
	 */
	@Override
	public boolean establecerPartida(ITablaMotor tabla, String campo, Object valor) throws ExceptionMotor {
		// Null is stored as an empty string, which the numeric getters read as zero.
		String v = valor == null ? "" : (valor instanceof BigDecimal ? ((BigDecimal) valor).toPlainString() : valor.toString());
		registroActual(tabla).valores.put(nombreCampo(tabla.getNombreTabla(), campo), v);
		return true;
	}

	@Override
	public Object obtenerPartida(ITablaMotor tabla, String campo) throws ExceptionMotor {
		return obtenerPartidaString(tabla, campo);
	}

	@Override
	public String obtenerPartidaString(ITablaMotor tabla, String campo) throws ExceptionMotor {
		return registroActual(tabla).valores.get(nombreCampo(tabla.getNombreTabla(), campo));
	}

	@Override
	public String obtenerPartidaString(ITablaMotor tabla, String campo, int idNum) throws ExceptionMotor {
		// idNum is a physical ID in the whole table, not a position among siblings, and the parent
		// record is not checked.
		Registro r = tablaDe(getDatos(), tabla.getNombreTabla()).get((long) idNum);
		if (r == null) {
			throw new ExceptionMotor("La tabla " + tabla.getNombreTabla() + " no tiene el registro " + idNum);
		}
		return r.valores.get(nombreCampo(tabla.getNombreTabla(), campo));
	}

	@Override
	public Integer obtenerPartidaInteger(ITablaMotor tabla, String campo) throws ExceptionMotor {
		String v = obtenerPartidaString(tabla, campo).trim();
		try {
			// An empty or blank value reads as 0 instead of failing.
			return v.length() == 0 ? 0 : Integer.valueOf(v);
		} catch (NumberFormatException ex) {
			throw new ExceptionMotor(ex, "Partida " + campo);
		}
	}

	@Override
	public Double obtenerPartidaDouble(ITablaMotor tabla, String campo) throws ExceptionMotor {
		String v = obtenerPartidaString(tabla, campo).trim();
		try {
			return v.length() == 0 ? 0d : Double.valueOf(v);
		} catch (NumberFormatException ex) {
			throw new ExceptionMotor(ex, "Partida " + campo);
		}
	}

	@Override
	public BigDecimal obtenerPartidaBigDecimal(ITablaMotor tabla, String campo) throws ExceptionMotor {
		String v = obtenerPartidaString(tabla, campo).trim();
		try {
			return v.length() == 0 ? BigDecimal.ZERO : new BigDecimal(v);
		} catch (NumberFormatException ex) {
			throw new ExceptionMotor(ex, "Partida " + campo);
		}
	}

	@Override
	public Boolean obtenerPartidaBoolean(ITablaMotor tabla, String campo) throws ExceptionMotor {
		// Only "true" in any letter case gives true. Empty or other text gives false.
		return Boolean.valueOf(obtenerPartidaString(tabla, campo).trim());
	}

	// ---------------------------------------------------------------- Lecturas de registros

	/**
	 * Registro actual: ID, IDINF y cada partida; vac&iacute;o si no hay registro actual.
	 */
	@Override
	public Map<String, ITablaMotorEntrada> obtenerRegistroFiltroEnPosicion(ITablaMotor tabla) throws ExceptionMotor {
		// Unlike registroActual, a table without a current record gives an empty map here instead
		// of an exception.
		Registro r = tablaDe(getDatos(), tabla.getNombreTabla()).get(tabla.getIdFisico());
		return r == null ? new LinkedHashMap<String, ITablaMotorEntrada>() : registroEnMapa(r);
	}

	/**
	 * Todos los registros de la tabla (de cualquier registro padre), en orden de ID.
	 */
	@Override
	public List<Map<String, ITablaMotorEntrada>> obtenerTablaHashMap(ITablaMotor tabla) throws ExceptionMotor {
		List<Map<String, ITablaMotorEntrada>> ret = new ArrayList<Map<String, ITablaMotorEntrada>>();
		for (Registro r : tablaDe(getDatos(), tabla.getNombreTabla()).values()) {
			ret.add(registroEnMapa(r));
		}
		return ret;
	}

	/**
	 * Todos los registros de la tabla, cada uno como lista de sus entradas ({@link TablaMotorEntrada}).
	 */
	@Override
	public List<List<ITipoDatosRegistro>> obtenerTabla(ITablaMotor tabla) throws ExceptionMotor {
		List<List<ITipoDatosRegistro>> ret = new ArrayList<List<ITipoDatosRegistro>>();
		for (Map<String, ITablaMotorEntrada> r : obtenerTablaHashMap(tabla)) {
			List<ITipoDatosRegistro> fila = new ArrayList<ITipoDatosRegistro>();
			for (ITablaMotorEntrada e : r.values()) {
				// The cast holds because registroEnMapa only creates TablaMotorEntrada objects.
				fila.add((TablaMotorEntrada) e);
			}
			ret.add(fila);
		}
		return ret;
	}

	@Override
	public Object getPunteroADatos() throws ExceptionMotor {
		// Returns the live data, not a copy, and null while the store is closed.
		return datos;
	}

	// ---------------------------------------------------------------- Indicadores

	@Override
	public void setOrigenDeDatosOrdenadoPorCriterio(boolean bValor) throws ExceptionMotor {
		ordenadoPorCriterio = bValor;
	}

	@Override
	public boolean isOrigenDeDatosOrdenadoPorCriterio() throws ExceptionMotor {
		return ordenadoPorCriterio;
	}

	@Override
	public void setControlOverflow(boolean bValor) throws ExceptionMotor {
		controlOverflow = bValor;
	}

	@Override
	public boolean isControlOverflow() throws ExceptionMotor {
		return controlOverflow;
	}

	@Override
	public boolean isCacheHabilitada() throws ExceptionMotor {
		return cacheHabilitada;
	}

	@Override
	public void setCacheHabilitada(boolean bValor) throws ExceptionMotor {
		cacheHabilitada = bValor;
	}

	@Override
	public boolean getTablaIdInfCacheHabilitada() throws ExceptionMotor {
		return tablaIdInfCacheHabilitada;
	}

	@Override
	public void setTablaIdInfCacheHabilitada(boolean bValor) {
		tablaIdInfCacheHabilitada = bValor;
	}

	/**
	 * Sin soporte a SQL.
	 * @throws NotImplementedException Siempre.
	 */
	@Override
	public Object ejecutaSQL(String strQueryExec) throws ExceptionMotor {
		throw new NotImplementedException();
	}

	/**
	 * Sin soporte a SQL.
	 * @throws NotImplementedException Siempre.
	 */
	@Override
	public boolean ejecutaAccion(String strQueryExec) throws ExceptionMotor {
		throw new NotImplementedException();
	}

	/**
	 * Los IDs los asigna el origen al a&ntilde;adir registros.
	 */
	@Override
	public boolean isCreacionIDUnicoAutomatico() {
		return true;
	}
}
