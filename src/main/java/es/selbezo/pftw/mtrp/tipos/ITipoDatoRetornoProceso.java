package es.selbezo.pftw.mtrp.tipos;

import es.selbezo.pftw.mtrp.configuracion.IRegError;

import java.io.Serializable;
import java.util.List;

/**
 * Resultado de un proceso (comprobaci&oacute;n de la declaraci&oacute;n).
 */
public interface ITipoDatoRetornoProceso extends Serializable {

	/** Errores encontrados por el proceso */
	public abstract List<IRegError> getListaErrores();
}
