/*
 * Extends the parent IComun for boeV2, adding a record count over a file byte array and a flag for
 * the error limit, and restating the error and warning list getters.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.List;

public interface IComun extends es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.IComun {
   int getNumRegistros(byte[] ficheroPostBd) throws ExceptionMotor;

   @Override
   List<IRegError> getListaErrores() throws ExceptionMotor;

   @Override
   List<IRegError> getListaWarning() throws ExceptionMotor;

   boolean getSuperoNumeroMaximoErrores();
}
