/*
 * Contract for a serializable validator of import files. The file can be passed by name, as bytes
 * or not at all. Errors, warnings and a correctness flag are read afterwards, and records can be
 * counted from the same inputs. It also keeps, per table, a list of fields that may accept
 * appended data, and a map from string keys to lists of ids of appended records. A session is set
 * through setSesion and resources are released with dispose.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IReglasValidacion extends Serializable
{
	public void borrarCamposDeTablaConPosibilidadDeAgregar() throws ExceptionMotor;
	/**
	 * Per-table overload that declares no ExceptionMotor and reports its outcome as a boolean
	 * instead.
	 */
	public boolean borrarCamposDeTablaConPosibilidadDeAgregar(String tabla);
	public void establecerCamposDeTablaConPosibilidadDeAgregar(String tabla, List<String> campos) throws ExceptionMotor;
	public Map<String,List<Long>> getRegistrosAgregados();
	public boolean reglasDeValidacion() throws ExceptionMotor;
	public boolean reglasDeValidacion(String fichero) throws ExceptionMotor;
	public boolean reglasDeValidacion(byte[] contenido) throws ExceptionMotor;
	public List<IRegError> getListaErrores()throws ExceptionMotor;
	public List<IRegError> getListaWarning()throws ExceptionMotor;
	public boolean isCorrecto();
	public int getNumRegistros(String fichero) throws ExceptionMotor;
	public int getNumRegistros(byte[] contenido) throws ExceptionMotor;
	public void dispose() throws ExceptionMotor;
	public void setSesion(ISesion sesion) throws ExceptionMotor;
	public String eventoCadenaAImportar(String linea) throws ExceptionMotor;
	public boolean isPermitirTransformaciones();
	public void setPermitirTransformaciones(boolean valor);

}
