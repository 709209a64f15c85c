package es.selbezo.pftw.mtrc.puente;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperacionesExtendida;

/**
 * Gestor de operaciones con los datos de una sesi&oacute;n, tal como lo crea el motor.
 */
public interface IGestionOperaciones extends IGestionOperacionesExtendida, IAop {
}
