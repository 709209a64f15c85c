package es.selbezo.pftw.mtrc.tipos;

import java.io.Serializable;
import java.util.List;

/**
 * Resultado de una exportaci&oacute;n a ficheros.
 */
public interface ITipoDatosFicherosResultado extends Serializable {

	public abstract List<Object> getListaFicheros();

	public abstract List<Object> getListaFicherosAuxiliares();
}
