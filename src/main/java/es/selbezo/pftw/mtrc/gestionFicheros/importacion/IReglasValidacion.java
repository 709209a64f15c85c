package es.selbezo.pftw.mtrc.gestionFicheros.importacion;

import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * getRegistrosAgregados returns tables mapped to record ids, the same shape as the filter that
 * ComunChequear.validar takes. reglasDeValidacion reports through its boolean as well as through
 * the warning list.
 */
public interface IReglasValidacion extends java.io.Serializable {

	/**
	 * Borra los campos tra la tabla que su campoId lo indique (deberia)
	 */
	public abstract void borrarCamposDeTablaConPosibilidadDeAgregar()
			throws ExceptionMotor;

	/**
	 * Borra los campos tra la tabla indicada, si se devuelve true es porque
	 * encontro tabla si devuelve false es porque no habia nada con dicha tabla
	 * 
	 * @param nombreTabla
	 */
	public abstract boolean borrarCamposDeTablaConPosibilidadDeAgregar(
			String nombreTabla);

	/**
	 * Pasa a reglas las tablas que debe validar
	 * 
	 * @param nombreTabla
	 * @param campos
	 */
	public abstract void establecerCamposDeTablaConPosibilidadDeAgregar(
			String nombreTabla, java.util.List<String> campos)
			throws ExceptionMotor;

	/**
	 * Nos da map con los valores para validar
	 */
	public abstract java.util.Map<String, java.util.List<java.lang.Long>> getRegistrosAgregados();

	/**
	 * Hace las validaciones y las añade como errores en warning
	 * 
	 * @throws ExceptionMotor
	 */
	public abstract boolean reglasDeValidacion() throws ExceptionMotor;

	/**
	 * Valida por tablas y añade los resultados como errores en warning
	 * 
	 * @param nombreTabla
	 * @throws ExceptionMotor
	 */
	public abstract boolean reglasDeValidacion(String nombreTabla)
			throws ExceptionMotor;

	/**
	 * Errors and warnings are kept as separate lists, and the validation methods put their results
	 * among the warnings.
	 */
	public abstract java.util.List<IRegError> getListaErrores() throws ExceptionMotor;

	public abstract java.util.List<IRegError> getListaWarning() throws ExceptionMotor;

	/**
	 * Nos da el numero de registros de tal tipo
	 * 
	 * @param nombreTabla
	 * @throws ExceptionMotor
	 */ 
	public abstract int getNumRegistros(String nombreTabla)
			throws ExceptionMotor;

	
}
