package es.selbezo.pftw.mtrc.gestionFicheros.importacion;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * As an IAop, an implementation goes through init and dispose, and its transformation state
 * carries over between calls.
 */
public interface ITransformaciones extends IAop{
	
	/**
	 * Hace una transformacion individual
	 * La primera vez que se indica una transformacion NO debe dar
	 * error si se pasa una transformacion vacia. Las siguientes si que
	 * deben de resetear la transformacion
	 * @param valor
	 * @param transformacion
	 * @return
	 * @throws ExceptionMotor
	 */
	public abstract String ejecutarTransformacion(final String valor,
			final String transformacion) throws ExceptionMotor;
}
