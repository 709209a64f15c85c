package es.selbezo.pftw.mtrc.origenDatos;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * Interfaz IPersistencia.
 * <p>Interfaz general de la capa de persistencia. La capa de persistencia implementa las operaciones que debe
 * hacer una clase de persistencia para cada origen de datos que hay que manejar.
 */	
public interface IPersistencia extends IAop {
	/**
	 * Establece el objeto en el origen de datos.
	 * @param objAPersistir Objeto con la información a persistir.
	 * @param objOrigenDatos Objeto que contiene el origen de datos donde persistir.
	 * @param oEsquemas Objeto con información adicional para la operación.
	 * @return Éxito o fracaso de la operación.
	 * @throws ExceptionMotor
	 */
	public boolean establece(IOrigenDatos objAPersistir, IOrigenDatos objOrigenDatos, Object oEsquemas) throws ExceptionMotor;

	/**
	 * Obtiene el objeto desde el origen de datos.
	 * @param sesion Sesión de trabajo.
	 * @return Objeto con la información a persistir
	 * @throws ExceptionMotor.
	 */
	public Object obtener(ISesion sesion) throws ExceptionMotor;

}
