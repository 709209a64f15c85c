package es.selbezo.pftw.mtrp.tipos;

import java.io.Serializable;

/**
 * Lista de partidas afectadas en una ejecuci&oacute;n de reglas.
 */
public interface ITipoListaPartidasAfectadasEnUnaEjecucion extends Serializable {
}
