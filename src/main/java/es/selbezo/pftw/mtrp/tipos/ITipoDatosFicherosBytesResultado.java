package es.selbezo.pftw.mtrp.tipos;

import java.io.Serializable;
import java.util.List;

/**
 * Resultado de una exportaci&oacute;n en memoria: un byte[] por volumen.
 */
public interface ITipoDatosFicherosBytesResultado extends Serializable {

	public abstract List<Object> getListaFicheros();

	public abstract List<Object> getListaFicherosAuxiliares();
}
