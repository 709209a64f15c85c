package es.selbezo.pftw.mtrp;

import java.io.Serializable;

/**
 * Interacci&oacute;n de la sesi&oacute;n con el usuario (la aporta el programa que usa el motor).
 */
public interface IInteraccionConUsuario extends Serializable {
}
