package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Esta clase indica la raiz de todos los datos que se podran leer desde 
 * la aplicacion 
 *
 */
public class GestorDatosGenerado implements IGestorDatosOpciones, Serializable {

	private static final long serialVersionUID = 1L;
	/* Mantiene la coleccion de opciones genericas, key es la opcion */
	protected Map<String, List<String>> coleccionGenerica = new HashMap<String, List<String>>();
	/* Mantiene la coleccion de opciones, en caso de que las haya especificas que predominen sobre las genericas*/
	protected Map<String, List<String>> coleccionEspecifica = new HashMap<String, List<String>>();
	/* Esta lista es un listado temporal y auxiliar*/
	protected List<String> arrayListTemporal = null;
	/* Listado de campos y valores */
	protected List<ITipoDatosCampoValor> listadoTrans = null;

	/**
	 * Metodo que devolvera todas las opciones dadas de alta.
	 * 
	 * @return un map cuyas keys contienen los nombres de las opciones y los valores su listado
	 * 
	 */
	public Map<String, List<String>> getOpciones() {
		// The map is new on each call, but its values are the stored lists, so changing one of
		// them changes the collection.
		Map<String, List<String>> union = new HashMap<String, List<String>>();
		//lo cargamos para que si hay colisiones con la opcion, predomine la especifica
		union.putAll(getColeccionGenerica());
		union.putAll(getColeccionEspecifica());
		return union;

	}

	/**
	 * Metodo que devolvera el listado de la requerida.
	 * 
	 * @param 	opcion 	- nombre de la opcion a recuperar
	 * 
	 * @return el listado de valores de la opcion, vacio si no existe
	 * 
	 * @exception ExceptionMotor en caso de error
	 * 
	 */
	public List<String> getOpcion(String opcion) throws ExceptionMotor {

		try {

			List<String> table = null;

			// A null name is reported as an ExceptionMotor, not as an empty list.
			if (opcion == null) {
				throw new Exception("Debe especificar opcion!!!");
			}

			// Specific options are searched before generic ones, and the first list found is
			// returned whole, with no merge. The default branch is never reached, since i only
			// takes the values 1 and 2.
			for (int i = 1; i < 3; i++) {

				switch (i) {

				case 1:
					// busco primero en opciones especificas
					table = getColeccionEspecifica().get(opcion.toUpperCase());
					break;

				case 2:
					// busco luego en opciones genericas
					table = getColeccionGenerica().get(opcion.toUpperCase());
					break;

				default:
					// salgo del bucle
					return new ArrayList<String>();
				}

				// The stored list itself is returned, so changes made by the caller affect the
				// collection. The empty list returned when nothing matches is new on every call.
				if (table != null) {
					return table;
				}

			}

			return new ArrayList<String>();

		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}

	}

	public void setColeccionGenerica(Map<String, List<String>> coleccionGenerica) {
		this.coleccionGenerica = coleccionGenerica;
	}

	public Map<String, List<String>> getColeccionGenerica() {
		return coleccionGenerica;
	}

	public void setColeccionEspecifica(Map<String, List<String>> coleccionEspecifica) {
		this.coleccionEspecifica = coleccionEspecifica;
	}

	public Map<String, List<String>> getColeccionEspecifica() {
		return coleccionEspecifica;
	}

	protected void setArrayListTemporal(List<String> arrayListTemporal) {
		this.arrayListTemporal = arrayListTemporal;
	}

	protected List<String> getArrayListTemporal() {
		return arrayListTemporal;
	}

	/**
	 * Devuelve el listado de campos y valores, creandolo si no existe
	 */
	public List<ITipoDatosCampoValor> getListadoTrans() {
		if (this.listadoTrans == null) {
			this.listadoTrans = new ArrayList<ITipoDatosCampoValor>();
		}
		return this.listadoTrans;
	}
	
	protected void setListadoTrans(List<ITipoDatosCampoValor> listadoTrans) {
		this.listadoTrans = listadoTrans;
	}

	/**
	 * Devuelve el gestor generado sin dependencias, que es este mismo
	 * @return IGestorDatosOpciones - el gestor generado sin dependencias
	 */
	public IGestorDatosOpciones getGestorDatosOpcionesGeneradoSinDependencias() {
		return this;
	}

}
