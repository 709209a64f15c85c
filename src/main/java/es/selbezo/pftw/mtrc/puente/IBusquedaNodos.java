package es.selbezo.pftw.mtrc.puente;

import java.io.Serializable;

/**
 * Buscador de nodos de la tabla motor.
 */
public interface IBusquedaNodos extends Serializable {
}
