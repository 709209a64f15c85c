package es.selbezo.pftw.mtrc.excepciones;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * La operaci&oacute;n no est&aacute; implementada por este origen de datos.
 */
public class NotImplementedException extends ExceptionMotor {

	private static final long serialVersionUID = 1L;

	public NotImplementedException() {
		super("Operación no implementada");
	}
}
