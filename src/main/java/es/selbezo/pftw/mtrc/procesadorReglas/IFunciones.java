package es.selbezo.pftw.mtrc.procesadorReglas;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * Funciones con nombre que las reglas pueden llamar
 */
public interface IFunciones extends IAop {

	/**
	 * Ejecuta la funcion indicada: primero las del modelo (validador y funcionalidad personalizada),
	 * despues las del motor (Comprobaciones)
	 * @param sesion Sesion activa
	 * @param nombreFuncion Nombre de la funcion
	 * @param parametros Argumentos
	 * @return Resultado de la funcion
	 * @throws ExceptionMotor si ninguna la tiene o falla
	 */
	public Object ejecutarFuncion(ISesion sesion, String nombreFuncion, Object[] parametros) throws ExceptionMotor;
}
