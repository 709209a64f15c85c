/*
 * Abstract validator that gives subclasses no-op init and dispose plus a default function dispatch
 * returning one fixed code.
 */
package es.selbezo.pftw.mtrc.motor;

import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;

/**
 * Implementacion de la interfaz para las validaciones
 */
public abstract class ValidadorBase implements IValidador {
	private static final long serialVersionUID = 1L;

	/**
	 * Parameters are ignored, so any array, including null, is accepted.
	 */
	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		
	}

	@Override
	public void dispose() throws ExceptionMotor {
		
	}

	@Override
	public ITipoDatoRetornoMetodo ejecutarFuncion(ISesion sesion, String nombreFuncion, Object[] vParametros) throws ExceptionMotor {
        // Every call returns the same -99998 code without reading the session, name or parameters.
        return new TipoDatoRetornoMetodo(-99998);
    }
}
