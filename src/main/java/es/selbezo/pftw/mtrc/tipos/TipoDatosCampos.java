package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.util.HashMap;
import java.util.Map;

/**
 * Definici&oacute;n de un campo de un fichero de traducci&oacute;n con sus propiedades.
 */
public class TipoDatosCampos implements ITipoDatosCampos {

	private static final long serialVersionUID = 1L;

	private String nombreCampo;
	private Map<String, String> propiedadesCampos = new HashMap<String, String>();

	public TipoDatosCampos(String nombreCampo) {
		this.nombreCampo = nombreCampo;
	}

	public String getNombreCampo() {
		return nombreCampo;
	}

	public void setNombreCampo(String nombreCampo) {
		this.nombreCampo = nombreCampo;
	}

	public Map<String, String> getPropiedadesCampos() {
		return propiedadesCampos;
	}

	/**
	 * Guarda una copia del mapa (de la misma clase), para que los cambios no alcancen al original.
	 */
	public void setPropiedadesCampos(Map<String, String> propiedadesCampos) {
		this.propiedadesCampos = copia(propiedadesCampos);
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> copia(Map<String, String> mapa) {
		if (mapa == null) {
			return new HashMap<String, String>();
		}
		if (mapa instanceof HashMap) {
			return (Map<String, String>) ((HashMap<String, String>) mapa).clone();
		}
		return new HashMap<String, String>(mapa);
	}

	public ITipoDatosCampos clone() {
		TipoDatosCampos c = new TipoDatosCampos(nombreCampo);
		c.setPropiedadesCampos(propiedadesCampos);
		return c;
	}

	public String toString() {
		return nombreCampo;
	}
}
