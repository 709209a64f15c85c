/*
 * Adds one operation to IAop and the older ITransformaciones: apply a named transformation to a
 * string value.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

public interface ITransformaciones extends IAop, es.selbezo.pftw.mtrc.gestionFicheros.importacion.ITransformaciones
{
	public String ejecutarTransformacion(String valor, String transformacion) throws ExceptionMotor;

}
