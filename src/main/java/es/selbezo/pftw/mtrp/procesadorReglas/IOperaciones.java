package es.selbezo.pftw.mtrp.procesadorReglas;

import java.io.Serializable;

/**
 * Clase de operaciones aritm&eacute;ticas y de comparaci&oacute;n que usan las reglas.
 */
public interface IOperaciones extends Serializable {
}
