/*
 * Declares a single hook that runs a routine, chosen by method name, against an ISesion.
 */
package es.selbezo.pftw.mtrc.motor;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;

import java.io.Serializable;

/**
 * Interface <code>IValidador</code>
 */
public interface IValidador extends IAop, Serializable {
	/**
	 * The compiler checks neither the argument count nor the argument types.
	 */
	ITipoDatoRetornoMetodo ejecutarFuncion(ISesion sesion, String nombreMetodo,
			Object[] argumentos) throws ExceptionMotor;
}
