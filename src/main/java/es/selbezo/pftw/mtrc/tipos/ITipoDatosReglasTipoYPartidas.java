package es.selbezo.pftw.mtrc.tipos;

import java.io.Serializable;
import java.util.List;

/**
 * Partidas de un registro de un fichero a las que se ejecutan las reglas.
 */
public interface ITipoDatosReglasTipoYPartidas extends Serializable {

	public abstract String getNombreRegistro();

	public abstract List<String> getPartidas();
}
