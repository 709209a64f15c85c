package es.selbezo.pftw.mtrc.tipos;

import java.io.Serializable;

/**
 * Modelo devuelto por el gestor de persistencia de la configuraci&oacute;n.
 */
public interface ITipoRetornoEjbModelo extends Serializable {
}
