package es.selbezo.pftw.mtrp.tipos;

import java.io.Serializable;
import java.util.Map;

/**
 * Definici&oacute;n de un campo de un fichero de traducci&oacute;n (trans).
 */
public interface ITipoDatosCampos extends Serializable {

	public abstract String getNombreCampo();

	public abstract void setNombreCampo(String nombreCampo);

	/**
	 * @return Las propiedades del campo (un HashMap)
	 */
	public abstract Map<String, String> getPropiedadesCampos();

	public abstract void setPropiedadesCampos(Map<String, String> propiedadesCampos);

	public abstract ITipoDatosCampos clone();
}
