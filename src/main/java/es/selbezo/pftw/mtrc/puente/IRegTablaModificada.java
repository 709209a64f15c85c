package es.selbezo.pftw.mtrc.puente;

import java.io.Serializable;

/**
 * Registro de una tabla modificada, para notificar a los listeners de tablas.
 */
public interface IRegTablaModificada extends Serializable {
}
