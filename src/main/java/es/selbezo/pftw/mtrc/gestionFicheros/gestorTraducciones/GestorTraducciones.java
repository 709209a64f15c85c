/*
 * Parses one or more TRANS XML streams into tables, auxiliary tables, field properties, variables,
 * constants, record and file rules, sequences and root attributes, all kept in instance
 * collections. cargarEstructura empties every collection, parses each stream with DOM, merges the
 * root element's attributes and passes each top-level element to examinarNodo. examinarNodo picks
 * a reader by tag name, ignoring case, and returns false for tags it does not know, so a subclass
 * can override it and still fall back on it. The getters hand out the live collections themselves.
 * traduceCadena resolves "#NAME#" against the constants first, then the variables.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones;

import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosReglasTipoYPartidas;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampos;
import es.selbezo.pftw.mtrc.tipos.TipoDatosTabla;
import es.selbezo.pftw.mtrc.utilidades.HashMapNoCase;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Gestor de traducciones: analiza la descripci&oacute;n TRANS (XML) de un fichero en
 * tablas (tipos de registro), campos y sus propiedades, variables, constantes,
 * reglas de registro y de fichero, secuencias y tablas auxiliares.<br>
 * Las etiquetas de primer nivel se tratan en examinarNodo(), que las subclases
 * pueden ampliar (GestorTraduccionesXML).
 */
public class GestorTraducciones implements IGestorTraducciones, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is null after deserialization until init or setModelo sets it again.
	 */
	private transient IModelo modelo = null;
	private List<ITipoDatosTabla> listaTablas = new ArrayList<ITipoDatosTabla>();
	private List<ITipoDatosTabla> listaTablasAuxiliares = new ArrayList<ITipoDatosTabla>();
	/**
	 * Keyed by field name alone, across every table: a later field with the same name in another
	 * table replaces the properties stored for the earlier one.
	 */
	private Map<String, Map<String, String>> listaCampos = new HashMapNoCase<String, Map<String, String>>();
	/**
	 * A plain HashMap, which is why names are upper-cased both when stored and when traduceCadena
	 * looks them up.
	 */
	private Map<String, String> variables = new HashMap<String, String>();
	private Map<String, String> constantes = new HashMapNoCase<String, String>();
	private Map<String, List<String>> camposInicializacionTablas = new HashMapNoCase<String, List<String>>();
	private List<ITipoDatosReglasTipoYPartidas> reglasFichero = new ArrayList<ITipoDatosReglasTipoYPartidas>();
	private List<ITipoDatosReglasTipoYPartidas> reglasRegistro = new ArrayList<ITipoDatosReglasTipoYPartidas>();
	/**
	 * Each entry is a map of one SECUENCIA's attributes plus a "VALOR" key holding its text.
	 */
	private List<Object> secuencias = new ArrayList<Object>();
	/**
	 * Merged from the root element of every stream loaded in one call; a later stream overwrites a
	 * key that an earlier stream also set.
	 */
	private Map<String, String> listadoAtributosTrans = new HashMapNoCase<String, String>();

	/**
	 * Una regla de registro o de fichero: el registro (tabla) y sus partidas
	 */
	private static class ReglaTipoYPartidas implements ITipoDatosReglasTipoYPartidas {

		private static final long serialVersionUID = 1L;
		private final String nombreRegistro;
		private final List<String> partidas;

		ReglaTipoYPartidas(String nombreRegistro, List<String> partidas) {
			this.nombreRegistro = nombreRegistro;
			this.partidas = partidas;
		}

		public String getNombreRegistro() {
			return nombreRegistro;
		}

		public List<String> getPartidas() {
			return partidas;
		}
	}

	/**
	 * A null array is ignored, as are elements that are not an IModelo; if several are, the last
	 * one is kept.
	 */
	public void init(Object[] params) throws ExceptionMotor {
		if (params == null)
			return;
		for (Object object : params) {
			if (object instanceof IModelo)
				modelo = (IModelo) object;
		}
	}

	public void dispose() throws ExceptionMotor {
		limpiar();
		modelo = null;
	}

	/**
	 * Vac&iacute;a todas las estructuras cargadas
	 */
	protected void limpiar() {
		listaTablas.clear();
		listaTablasAuxiliares.clear();
		listaCampos.clear();
		variables.clear();
		constantes.clear();
		camposInicializacionTablas.clear();
		reglasFichero.clear();
		reglasRegistro.clear();
		secuencias.clear();
		listadoAtributosTrans.clear();
	}

	public boolean cargarEstructura(InputStream ficheroTraduccion) throws ExceptionMotor {
		return cargarEstructura(new InputStream[] { ficheroTraduccion });
	}

	public boolean cargarEstructura(InputStream[] ficheroTraduccion) throws ExceptionMotor {
		try {
			// Clearing first makes each call replace what an earlier load held; within one call
			// the streams add up in array order.
			limpiar();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			for (InputStream is : ficheroTraduccion) {
				Document doc = dbf.newDocumentBuilder().parse(is);
				Node raiz = doc.getDocumentElement();
				// Root attributes go in before the child tags are read, so isEsNumeroPositivoCon0
				// already sees them once the load ends.
				listadoAtributosTrans.putAll(dameAtributos(raiz));
				NodeList hijos = raiz.getChildNodes();
				for (int i = 0; i < hijos.getLength(); i++) {
					// Text and comment nodes between tags are skipped; a tag that examinarNodo
					// does not recognise is ignored without error.
					if (hijos.item(i).getNodeType() == Node.ELEMENT_NODE)
						examinarNodo(hijos.item(i));
				}
			}
			// Success is always reported as true; any failure comes back as an exception instead.
			return true;
		} catch (ExceptionMotor ex) {
			// An ExceptionMotor raised by the readers is passed on unchanged; other failures, such
			// as XML parse or I/O errors, are wrapped with a loading message.
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Cargando fichero de traducciones");
		}
	}

	/**
	 * Trata una etiqueta de primer nivel del TRANS
	 * @param nodo La etiqueta
	 * @return true si se ha tratado
	 */
	protected boolean examinarNodo(Node nodo) throws ExceptionMotor {
		String nombre = nodo.getNodeName();
		if (nombre.equalsIgnoreCase("TABLA")) {
			leerTabla(nodo, listaTablas);
		} else if (nombre.equalsIgnoreCase("TABLAAUXILIAR")) {
			leerTabla(nodo, listaTablasAuxiliares);
		} else if (nombre.equalsIgnoreCase("VARIABLES")) {
			for (Node n : dameHijos(nodo, "VARIABLE"))
				variables.put(dameAtributo(n, "NOMBRE").toUpperCase(), dameTexto(n));
		} else if (nombre.equalsIgnoreCase("CONSTANTES")) {
			for (Node n : dameHijos(nodo, "CONSTANTE"))
				constantes.put(dameAtributo(n, "NOMBRE"), dameTexto(n));
		} else if (nombre.equalsIgnoreCase("REGLASREGISTRO")) {
			leerReglas(nodo, reglasRegistro);
		} else if (nombre.equalsIgnoreCase("REGLASFICHERO")) {
			leerReglas(nodo, reglasFichero);
		} else if (nombre.equalsIgnoreCase("SECUENCIAS")) {
			for (Node n : dameHijos(nodo, "SECUENCIA")) {
				HashMap<String, String> secuencia = dameAtributos(n);
				// For example, SECUENCIA NOMBRE="S1" with text 5 becomes {NOMBRE=S1, VALOR=5}; a
				// VALOR attribute would be overwritten by the text.
				secuencia.put("VALOR", dameTexto(n));
				secuencias.add(secuencia);
			}
		} else if (nombre.equalsIgnoreCase("INICIALIZACIONTABLAS")) {
			for (Node n : dameHijos(nodo, "INICIALIZACION"))
				camposInicializacionTablas.put(dameAtributo(n, "TABLA"), dameLista(dameTexto(n)));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Lee una tabla: &lt;NOMBRE props&gt;nombre&lt;/NOMBRE&gt; y sus &lt;CAMPO props&gt;partida&lt;/CAMPO&gt;
	 */
	protected void leerTabla(Node nodo, List<ITipoDatosTabla> tablas) throws ExceptionMotor {
		// Holds the table opened by the latest NOMBRE; a further NOMBRE inside the same tag starts
		// a new table, and later CAMPO tags go to that new table.
		TipoDatosTabla tabla = null;
		NodeList hijos = nodo.getChildNodes();
		for (int i = 0; i < hijos.getLength(); i++) {
			Node n = hijos.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (n.getNodeName().equalsIgnoreCase("NOMBRE")) {
				tabla = new TipoDatosTabla(dameTexto(n));
				tabla.setPropiedadesTabla(dameAtributos(n));
				tablas.add(tabla);
			} else if (n.getNodeName().equalsIgnoreCase("CAMPO")) {
				if (tabla == null)
					throw new ExceptionMotor("Campo " + dameTexto(n) + " antes de la etiqueta NOMBRE de su tabla");
				HashMap<String, String> hashCampos = dameAtributos(n);
				TipoDatosCampos cmp = null;
				// A CAMPO with empty text gets no name here; anniadirCampo then adds it nameless
				// with its attributes, so it keeps its place in the table's field list.
				if (dameTexto(n).length() > 0) {
					cmp = new TipoDatosCampos(dameTexto(n));
					cmp.setPropiedadesCampos(hashCampos);
				}
				anniadirCampo(tabla, tabla.getCampos(), cmp, hashCampos);
			}
		}
	}

	/**
	 * A&ntilde;ade un campo a su tabla y a la lista de campos
	 * @param cmp El campo, null si no tiene nombre (se a&ntilde;ade sin nombre con sus propiedades)
	 */
	protected void anniadirCampo(ITipoDatosTabla tablaActual, List<ITipoDatosCampos> camposDeTabla, TipoDatosCampos cmp,
		HashMap<String, String> hashCampos) throws ExceptionMotor {
		if (cmp == null) {
			cmp = new TipoDatosCampos("");
			cmp.setPropiedadesCampos(hashCampos);
		}
		camposDeTabla.add(cmp);
		// Nameless fields remain in their table but cannot be found through getCampo.
		if (cmp.getNombreCampo().length() > 0)
			listaCampos.put(cmp.getNombreCampo(), cmp.getPropiedadesCampos());
	}

	private void leerReglas(Node nodo, List<ITipoDatosReglasTipoYPartidas> reglas) {
		// For example, REGLA REGISTRO="R1" with text "P1,P2" becomes a rule for record R1 with
		// partidas [P1, P2].
		for (Node n : dameHijos(nodo, "REGLA"))
			reglas.add(new ReglaTipoYPartidas(dameAtributo(n, "REGISTRO"), dameLista(dameTexto(n))));
	}

	private List<Node> dameHijos(Node nodo, String etiqueta) {
		List<Node> ret = new ArrayList<Node>();
		NodeList hijos = nodo.getChildNodes();
		for (int i = 0; i < hijos.getLength(); i++) {
			if (hijos.item(i).getNodeType() == Node.ELEMENT_NODE && hijos.item(i).getNodeName().equalsIgnoreCase(etiqueta))
				ret.add(hijos.item(i));
		}
		return ret;
	}

	/**
	 * @return Los atributos del nodo (claves en may&uacute;sculas, sin distinguir may&uacute;sculas)
	 */
	protected HashMap<String, String> dameAtributos(Node nodo) {
		HashMap<String, String> ret = new HashMapNoCase<String, String>();
		NamedNodeMap attr = nodo.getAttributes();
		// getAttributes returns null for nodes that are not elements, so the loop guard handles
		// that case.
		for (int k = 0; attr != null && k < attr.getLength(); k++)
			ret.put(attr.item(k).getNodeName().toUpperCase(), attr.item(k).getNodeValue());
		return ret;
	}

	private String dameAtributo(Node nodo, String nombre) {
		String valor = dameAtributos(nodo).get(nombre);
		// A missing attribute gives "", so later lookups and put calls never get a null key.
		return (valor == null) ? "" : valor.trim();
	}

	private String dameTexto(Node nodo) {
		// getTextContent joins the text of every descendant node, and the result is trimmed at
		// both ends.
		return nodo.getTextContent().trim();
	}

	private List<String> dameLista(String texto) {
		List<String> ret = new ArrayList<String>();
		// Blank items are dropped, so an empty text gives an empty list and "A,,B" gives [A, B].
		for (String s : texto.split(","))
			if (s.trim().length() > 0)
				ret.add(s.trim());
		return ret;
	}

	private ITipoDatosTabla buscaTabla(List<ITipoDatosTabla> tablas, String nombreTabla) {
		for (ITipoDatosTabla tabla : tablas) {
			// Names are compared ignoring case and the first match in TRANS order wins.
			if (tabla.getNombreTabla().equalsIgnoreCase(nombreTabla))
				return tabla;
		}
		return null;
	}

	protected List<ITipoDatosTabla> getListaTablas() {
		return listaTablas;
	}

	protected Map<String, Map<String, String>> getListaCampos() {
		return listaCampos;
	}

	/**
	 * @return Los atributos de la etiqueta ra&iacute;z del TRANS
	 */
	public Map<String, String> getListadoAtributosTransXXX() {
		return listadoAtributosTrans;
	}

	public IModelo getModelo() {
		return modelo;
	}

	public void setModelo(IModelo modelo) throws ExceptionMotor {
		this.modelo = modelo;
	}

	public List<ITipoDatosTabla> getTablas() {
		return listaTablas;
	}

	public List<ITipoDatosTabla> getTablasAuxiliares() {
		return listaTablasAuxiliares;
	}

	public Map<String, String> getTabla(String nombreTabla) {
		ITipoDatosTabla tabla = getTablaEntry(nombreTabla);
		return (tabla == null) ? null : tabla.getPropiedadesTabla();
	}

	public ITipoDatosTabla getTablaEntry(String nombreTabla) {
		return buscaTabla(listaTablas, nombreTabla);
	}

	public ITipoDatosTabla getTablaAuxiliarEntry(String nombreTabla) {
		return buscaTabla(listaTablasAuxiliares, nombreTabla);
	}

	public int getTableAdicionalIndex(String nombreTabla) {
		for (int i = 0; i < listaTablasAuxiliares.size(); i++) {
			ITipoDatosTabla tabla = listaTablasAuxiliares.get(i);
			// An auxiliary table matches either by its own name or by its TABLA property: one
			// named AUX with TABLA="DETALLE" is found for "AUX" and for "DETALLE". If it has no
			// TABLA property, equalsIgnoreCase(null) is false and only the name can match.
			if (tabla.getNombreTabla().equalsIgnoreCase(nombreTabla)
				|| nombreTabla.equalsIgnoreCase(tabla.getPropiedadesTabla().get("TABLA")))
				return i;
		}
		return -1;
	}

	public Map<String, String> getCampo(String nombreCampo) {
		return listaCampos.get(nombreCampo);
	}

	public Map<String, String> getVariables() throws ExceptionMotor {
		return variables;
	}

	public Map<String, String> getConstantes() throws ExceptionMotor {
		return constantes;
	}

	public Map<String, List<String>> getCamposInicializacionTablas() throws ExceptionMotor {
		return camposInicializacionTablas;
	}

	public List<ITipoDatosReglasTipoYPartidas> getReglasFichero() throws ExceptionMotor {
		return reglasFichero;
	}

	public List<ITipoDatosReglasTipoYPartidas> getReglasRegistro() throws ExceptionMotor {
		return reglasRegistro;
	}

	public List<Object> getSecuencias() throws ExceptionMotor {
		return secuencias;
	}

	public String traduceCadena(String cadena) throws ExceptionMotor {
		// Anything that is not wrapped in '#' at both ends is returned as is; a lone "#" is too
		// short to count.
		if (cadena == null || cadena.length() < 2 || !cadena.startsWith("#") || !cadena.endsWith("#"))
			return cadena;
		String nombre = cadena.substring(1, cadena.length() - 1);
		if (constantes.containsKey(nombre))
			return constantes.get(nombre);
		// Variables are looked up in upper case, so "#ejercicio#" finds a variable stored as
		// EJERCICIO; with no match the original "#...#" text is returned.
		if (variables.containsKey(nombre.toUpperCase()))
			return variables.get(nombre.toUpperCase());
		return cadena;
	}

	public boolean isEsNumeroPositivoCon0() throws ExceptionMotor {
		// The key is upper case because dameAtributos upper-cased it; "si" or "true" in any case,
		// or "1", gives true, and a missing attribute gives false.
		String valor = listadoAtributosTrans.get("NUMEROPOSITIVOCON0");
		return valor != null && (valor.equalsIgnoreCase("si") || valor.equalsIgnoreCase("true") || valor.equals("1"));
	}
}
