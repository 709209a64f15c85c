package es.selbezo.pftw.mtrp.tipos;

import java.io.Serializable;

/**
 * Dato de un registro de una tabla del origen de datos.
 */
public interface ITipoDatosRegistro extends Serializable {
}
