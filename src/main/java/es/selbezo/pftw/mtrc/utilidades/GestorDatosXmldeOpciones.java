package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads "opcion" elements from an XML document into one of two maps, generic or specific, keyed by
 * the upper-cased option name, and then rebuilds the generated manager from them.
 */
public class GestorDatosXmldeOpciones extends GestorDatosBase implements IGestorDatosOpciones {

	/** Serial Version UID */
	private static final long 		serialVersionUID 			= 1L;

	/** Estructura que va a retener los datos genericos del fichero sobre un modelo reglas */
	protected Map<String, List<String>> 	coleccionGenerica 			= new HashMap<String, List<String>>();

	/** Estructura que va a retener los datos especificos del modelo reglas */
	protected Map<String, List<String>>		coleccionEspecifica			= new HashMap<String, List<String>>();

	/** Array para cargar las tabla en nueva version */
	protected List<String>					arrayListTemporal			= null;

	/** para saber el path del fichero Jar */
	private String rutaJar = null;

	/**	ListaSalida para la Lectura en Informes	 	*/
	protected List<ITipoDatosCampoValor>	listadoTrans				= null;

	/**
	 * Importancion de datos representados mediante el documento xml.
	 * 
	 * @param doc El documento con el que se trabajara.
	 * 
	 * @return Devuelve true si es todo correcto, false en caso contrario.
	 * 
	 * @throws ExceptionMotor En caso de que se produzca fallo al realizar
	 *         alguna tarea.
	 */

	@Override
	protected boolean cargarDocument(Document doc, boolean generica) throws ExceptionMotor {
		try {
			if (doc == null)
				return false;

			// Recupera el mapa para trabajar
			Map<String, List<String>> coleccion = getColeccionEspecifica();
			// Only the selected map is cleared and refilled; the other keeps whatever an earlier
			// load put there.
			if (generica)
				coleccion = getColeccionGenerica();

			// Datos del Document.
			NodeList listaNodos = doc.getChildNodes();
			NodeList listaNodosHijos = null;
			NodeList listaNodosNietos = null;

			String valor = "";
			List<String> listaValores = null;
			// Each load replaces the selected map's contents entirely instead of merging into
			// them.
			coleccion.clear();

			String clave = "";
			int j = 0;
			int i = 0;
			int k = 0;

			// Finds the first element child of the document, the root, and continues with its
			// children. The counter j is reused below for the VALOR loop.
			for (j = 0; j < listaNodos.getLength(); j++) {
				if (listaNodos.item(j).getNodeType() == Node.ELEMENT_NODE) {
					listaNodos = listaNodos.item(j).getChildNodes();
					break;
				}
			}

			// Only direct children of the root named "opcion", in any case, are read; deeper ones
			// are ignored.
			for (; i < listaNodos.getLength(); i++) {

				if (listaNodos.item(i).getNodeType() == Node.ELEMENT_NODE
						&& listaNodos.item(i).getNodeName().equalsIgnoreCase("opcion")) {
					// The key is upper-cased when stored, so names differing only in case collide
					// and the last one in document order wins.
					clave = FuncionesUtiles.getFuncionesUtiles().dameValorAtributo(listaNodos.item(i).getAttributes(),
							"nombre");
					listaValores = new ArrayList<String>();
					listaNodosHijos = listaNodos.item(i).getChildNodes();
					valor = "";
					// Every text node inside each VALOR child adds one value, and an option
					// without VALOR gets an empty list. CDATA sections are a different node type
					// and are skipped.
					for (j = 0; j < listaNodosHijos.getLength(); j++) {
						if (listaNodosHijos.item(j).getNodeName().equalsIgnoreCase("VALOR")) {

							listaNodosNietos = listaNodosHijos.item(j).getChildNodes();

							for (k = 0; k < listaNodosNietos.getLength(); k++) {

								if (listaNodosNietos.item(k).getNodeType() == Node.TEXT_NODE) {
									valor = listaNodosNietos.item(k).getNodeValue();
									listaValores.add(valor);
								}

							}

						}
					}
					// tengo seteo de clave y la lista de valores
					coleccion.put(clave.toUpperCase(), listaValores);

					listaValores = null;
				}// if
			}

			// Runs only after the map is filled, since the generated manager is built from both
			// maps.
			return cargaDesdeXML(generica);

		} catch (Exception ex) {
			// Exceptions from cargaDesdeXML, already ExceptionMotor, are wrapped a second time.
			throw new ExceptionMotor(ex);
		} finally {
			// Runs on every exit, including the null-document return.
			dispose();
		}
	}

	/**
	 * Carga los ficheros DOCUMENT de tipo XML SCANNER que corresponden a las TRANS.<BR>
	 * 
	 * @return true
	 * @throws ExceptionMotor .
	 */
	protected boolean cargaDesdeXML(boolean esGenerica) throws ExceptionMotor {
		try {

			// Se crea de nuevo el gestor generado y se le pasan las colecciones
			gestorDatosGenerado = new GestorDatosGenerado();
			// The cast requires the returned manager to be a GestorDatosGenerado.
			GestorDatosGenerado gsinDep = (GestorDatosGenerado) getGestorDatosOpcionesGeneradoSinDependencias();
			gsinDep.setColeccionEspecifica(getColeccionEspecifica());
			gsinDep.setColeccionGenerica(getColeccionGenerica());

			// Recupera el mapa para trabajar
			Map<String, List<String>> coleccion = gsinDep.getColeccionEspecifica();
			if (esGenerica)
				coleccion = gsinDep.getColeccionGenerica();

			Iterator<String> i = coleccion.keySet().iterator();

			while (i.hasNext()) {
				String opcion = i.next();

				// Accediendo al TRANS
				if (opcion.startsWith("TRANS")) {
					List<String> opciones = coleccion.get(opcion);
					for (String op : opciones)
						gsinDep.getListadoTrans().add(
							new TipoDatosCampoValor(
								op,
								new String(FuncionesUtiles.getFuncionesUtiles().inputStream2byteArray(
									FuncionesUtiles.getFuncionesUtiles().getRecurso(op, getRutaJar())))));

				}
			}

		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}

		// Always true; failures surface only as exceptions.
		return true;
	}

	@Override
	public Map<String, List<String>> getOpciones() {
		// Specific entries go in last, so they override generic ones with the same key.
		Map<String, List<String>> union = new HashMap<String, List<String>>();
		union.putAll(getColeccionGenerica());
		union.putAll(getColeccionEspecifica());
		return union;
	}

	/**
	 * getOpcion.<br>
	 * 
	 * @param opcion El Opcion con el que se trabajara.
	 * 
	 * @return La lista de valores de la opcion, vacia si no existe.
	 * 
	 * @throws ExceptionMotor En caso de que se produzca fallo al realizar
	 *         alguna tarea.
	 */
	@Override
	public List<String> getOpcion(String opcion) throws ExceptionMotor {
		try {
			// A null name is rejected and comes out wrapped in ExceptionMotor.
			if (opcion == null)
				throw new Exception("Debe especificar opcion!!!");

			List<String> table = null;

			// Specific values take precedence over generic ones. The name is upper-cased to match
			// how keys are stored.
			for (int i = 1; i <= 2; i++) {
				switch (i) {
					case 1:
						table = getColeccionEspecifica().get(opcion.toUpperCase());
						break;
					case 2:
						table = getColeccionGenerica().get(opcion.toUpperCase());
						break;
				}
				if (table != null) {
					return table;
				}
			}
			// Returns a fresh empty list on each miss, so adding to it stores nothing.
			return new ArrayList<String>();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}

	}

	protected void setColeccionGenerica(Map<String, List<String>> coleccionGenerica) {
		this.coleccionGenerica = coleccionGenerica;
	}

	protected Map<String, List<String>> getColeccionGenerica() {
		return coleccionGenerica;
	}

	protected void setColeccionEspecifica(Map<String, List<String>> coleccionEspecifica) {
		this.coleccionEspecifica = coleccionEspecifica;
	}

	protected Map<String, List<String>> getColeccionEspecifica() {
		return coleccionEspecifica;
	}

	protected void setArrayListTemporal(List<String> arrayListTemporal) {
		this.arrayListTemporal = arrayListTemporal;
	}

	protected List<String> getArrayListTemporal() {
		return arrayListTemporal;
	}

	/**
	 * Obtener Lista de listadoTrans.<br />
	 * - retorna el listadoTrans<br />
	 * 
	 * @return listadoTrans
	 */
	@Override
	public List<ITipoDatosCampoValor> getListadoTrans() {
		// Created lazily so callers never get null.
		if (listadoTrans == null)
			listadoTrans = new ArrayList<ITipoDatosCampoValor>();
		return this.listadoTrans;
	}

	/**
	 * Establecer o definir Lista listadoTrans.<br />
	 * - Define el listadoTrans. <br />
	 * 
	 * @param listadoTrans Listado de campos con valores obtenidos basico.
	 */
	protected void setListadoTrans(List<ITipoDatosCampoValor> listadoTrans) {
		this.listadoTrans = listadoTrans;
	}

	public String getRutaJar() {
		return rutaJar;
	}

	public void setRutaJar(String rutaJar) {
		this.rutaJar = rutaJar;
	}

}
