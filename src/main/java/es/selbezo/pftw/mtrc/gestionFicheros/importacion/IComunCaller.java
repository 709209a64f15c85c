/*
 * Declares an IAop contract that turns a typed value plus a property map, or a table name plus
 * field-value pairs, into an ITipoDatoRetornoMetodo result, and exposes the session in use.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacion;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.List;

public interface IComunCaller extends IAop {

	/**
	 * Receives two type strings, tipoDato and tDato, beside the value; failures reach the caller
	 * as ExceptionMotor.
	 */
	public abstract ITipoDatoRetornoMetodo formateaValorRecursiva(
			String tipoDato, String valor,
			java.util.Map<String, String> propiedades, String tDato)
			throws ExceptionMotor;

	public abstract ITipoDatoRetornoMetodo anniadirElRegistroAlMotorRecursiva(
			String nombreTabla, List<ITipoDatosCampoValor> campos) throws ExceptionMotor;

	/**
	 * Nos da la sesion con la que se esta trabajando
	 */
	public abstract ISesion getSesion();

}
