/*
 * Contract that combines IAop with the older importacion IComunCaller and adds session access plus
 * two operations, one formatting a value and one adding a record to a table. Both return an
 * ITipoDatoRetornoMetodo and may throw ExceptionMotor.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.List;
import java.util.Map;

public interface IComunCaller extends IAop, es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComunCaller
{
	public ITipoDatoRetornoMetodo formateaValorRecursiva(String tipoDato, String valor, 
														 Map<String, String> propiedades, String tDato) throws ExceptionMotor;
	public ITipoDatoRetornoMetodo anniadirElRegistroAlMotorRecursiva(String tabla, List <ITipoDatosCampoValor> valores)throws ExceptionMotor;
	public ISesion getSesion();
	
}
