package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Tabla de un fichero de traducci&oacute;n: nombre, propiedades y campos.
 */
public interface ITipoDatosTabla extends Serializable {

	public abstract String getNombreTabla();

	/**
	 * @return Propiedades ("TABLABBDD", "LONGITUD", "EQUIVALENCIA", "NOIMPORTAR"...)
	 */
	public abstract Map<String, String> getPropiedadesTabla();

	public abstract List<ITipoDatosCampos> getCampos();
}
