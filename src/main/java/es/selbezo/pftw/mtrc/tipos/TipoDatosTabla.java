/*
 * Describes a translation-file table by a fixed name, a property map and a field list.
 */
package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tabla de un fichero de traducci&oacute;n.
 */
public class TipoDatosTabla implements ITipoDatosTabla {

	private static final long serialVersionUID = 1L;

	private final String nombreTabla;
	private Map<String, String> propiedadesTabla = new HashMap<String, String>();
	private List<ITipoDatosCampos> campos = new ArrayList<ITipoDatosCampos>();

	public TipoDatosTabla(String nombreTabla) {
		this.nombreTabla = nombreTabla;
	}

	public String getNombreTabla() {
		return nombreTabla;
	}

	public Map<String, String> getPropiedadesTabla() {
		return propiedadesTabla;
	}

	/**
	 * Guarda una copia del mapa.
	 */
	public void setPropiedadesTabla(Map<String, String> propiedadesTabla) {
		// Copies through TipoDatosCampos.copia, so a null map becomes an empty one and later
		// changes to the caller's map never reach this table.
		this.propiedadesTabla = TipoDatosCampos.copia(propiedadesTabla);
	}

	public List<ITipoDatosCampos> getCampos() {
		return campos;
	}

	public void setCampos(List<ITipoDatosCampos> campos) {
		// Unlike the properties, the list is stored as given and stays shared with the caller.
		this.campos = campos;
	}

	public String toString() {
		return nombreTabla;
	}
}
