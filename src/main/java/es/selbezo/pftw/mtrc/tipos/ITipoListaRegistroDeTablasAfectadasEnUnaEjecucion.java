package es.selbezo.pftw.mtrc.tipos;

import java.io.Serializable;

/**
 * Lista de registros de tablas afectados en una ejecuci&oacute;n de reglas.
 */
public interface ITipoListaRegistroDeTablasAfectadasEnUnaEjecucion extends Serializable {
}
