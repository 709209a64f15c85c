/*
 * Declares the hooks that a model can customise for BOE-style import validation, export line
 * generation and record navigation. Most hooks take the calling component as their first argument,
 * so one implementation can serve several callers. Every hook returns an ITipoDatoRetornoMetodo
 * and fails through ExceptionMotor, except formateaFecha, which may throw any Exception. The
 * interface also extends IValidador and Serializable, so an implementation and the state it holds
 * must be serialisable.
 */
package es.selbezo.pftw.mtrc.motor;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.IExportacionBOECaller;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.IGeneradorLineasCaller;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOECaller;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComunCaller;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.IValidacionCaracteresCaller;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.IValidacionEstructuraCaller;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.IValidacionSecuenciasCaller;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.IValidacionCaracteres;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.IValidacionEstructura;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;
import es.selbezo.pftw.mtrp.utilidades.IGestorTablas;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IFuncionalidadPersonalizadaModelo extends IValidador,
		IAop, Serializable {

	/**
	 * Takes no arguments, so whatever it judges must come from the implementation's own state, and
	 * the answer comes back wrapped rather than as a plain boolean.
	 */
	ITipoDatoRetornoMetodo isAdmitoN00000000() throws ExceptionMotor;

	ITipoDatoRetornoMetodo isEsNumeroPositivoCon0() throws ExceptionMotor;

	/**
	 * validaCampo and validaCampoEx have identical parameters, so an implementation can tell them
	 * apart only by which method was invoked.
	 */
	ITipoDatoRetornoMetodo validaCampo(IGestorTraduccionesBOECaller clase,
			Map<String, String> propiedades, String valor)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo validaCampoEx(IGestorTraduccionesBOECaller clase,
			Map<String, String> propiedades, String valor)
			throws ExceptionMotor;

	/**
	 * The record arrives as a map from names to ITablaMotorEntrada, while exportaRegistroHIJOS
	 * gets only the table name and must work from state held elsewhere.
	 */
	ITipoDatoRetornoMetodo exportaRegistro(IExportacionBOECaller clase,
			String nombreTabla, Map<String, ITablaMotorEntrada> registro)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo exportaRegistroHIJOS(IExportacionBOECaller clase,
			String nombreTabla) throws ExceptionMotor;

	ITipoDatoRetornoMetodo compruebaCampo(IGeneradorLineasCaller clase,
			ITipoDatosCampos campo, Map<String, ITablaMotorEntrada> listaCamposBD,
			String valor) throws ExceptionMotor;

	/**
	 * Receives the raw type, stored value, length and decimal count as well as the campo
	 * descriptor, so the hook does not have to derive them again.
	 */
	ITipoDatoRetornoMetodo dameCampoEx(IGeneradorLineasCaller clase,
			String tipoDato, String valorBD, int longitud,
			int numDecimales, String valorAux,
			String nombreCampo, Map<String, ITablaMotorEntrada> listaCamposBD,
			String valor, ITipoDatosCampos campo,
			Map<String, String> propiedades) throws ExceptionMotor;

	/**
	 * Two overloads: one locates the field by table and field name with an explicit value, and the
	 * other by descriptor plus the row map.
	 */
	ITipoDatoRetornoMetodo dameCampo(IGeneradorLineasCaller clase,
			String nombreTabla, String nombreCampo, String valor)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo dameCampo(IGeneradorLineasCaller clase,
			ITipoDatosCampos campo, Map<String, ITablaMotorEntrada> listaCamposBD)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo dameLinea(IGeneradorLineasCaller clase,
			Map<String, String> parametrosTabla, List<ITipoDatosCampos> campos,
			Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor;

	ITipoDatoRetornoMetodo estudiarCasosEspeciales(IGeneradorLineasCaller clase, String nombreTabla, Map<String, String> propCampos, IGestorTablas gestorTablas) throws ExceptionMotor;

	/**
	 * Its throws clause is wider than the others, so callers must catch Exception, not just
	 * ExceptionMotor.
	 */
	ITipoDatoRetornoMetodo formateaFecha(IGeneradorLineasCaller clase,
			String fecha) throws Exception;

	ITipoDatoRetornoMetodo formateaNumero(IGeneradorLineasCaller clase,
			String valor, int longitud, int decimales)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo generaLinea(IGeneradorLineasCaller clase,
			String nombreTabla, Map<String, ITablaMotorEntrada> listaCamposBD)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo tieneDatos(IGeneradorLineasCaller clase,
			List<ITipoDatosCampos> campos,
			Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor;

	/**
	 * The navigation hooks take a table name and, where relevant, a filter string; move addresses
	 * an absolute position as a long.
	 */
	ITipoDatoRetornoMetodo puedoHacerMoveNext(IGeneradorLineasCaller clase, String nombreTabla, String filtro, IGestorTablas gestorTablas) throws ExceptionMotor;

	ITipoDatoRetornoMetodo isEndOfRecordSet(IGeneradorLineasCaller clase, String nombreTabla, String filtro) throws ExceptionMotor;

	ITipoDatoRetornoMetodo obtenerClaveActiva(IGeneradorLineasCaller clase, String nombreTabla) throws ExceptionMotor;

	ITipoDatoRetornoMetodo moveFirst(IGeneradorLineasCaller clase, String nombreTabla, String filtro) throws ExceptionMotor;

	ITipoDatoRetornoMetodo moveNext(IGeneradorLineasCaller clase, String nombreTabla, String filtro) throws ExceptionMotor;

	ITipoDatoRetornoMetodo move(IGeneradorLineasCaller clase, String nombreTabla,
			long pos) throws ExceptionMotor;

	@Override
	ITipoDatoRetornoMetodo ejecutarFuncion(ISesion sesion,
			String nombreMetodo, Object[] argumentos) throws ExceptionMotor;

	ITipoDatoRetornoMetodo estimaGuardarBitacora(IValidacionCaracteresCaller clase, String partida, String valor, Map<String, String> propCampos, int numeroLineaFichero) throws ExceptionMotor;

	ITipoDatoRetornoMetodo verificaTabla(IValidacionCaracteresCaller clase, String nombreTabla, Map<Integer, String> nulos) throws ExceptionMotor;

	ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionCaracteresCaller clase, String tipoDato) throws ExceptionMotor;

	/**
	 * These four overloads differ only in the caller type, covering the original and V2 validation
	 * callers. Java picks one from the static type of the argument at compile time, so a bare null
	 * for clase would be ambiguous and fail to compile.
	 */
	ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionCaracteres clase, String tipoDato) throws ExceptionMotor;

	ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionEstructuraCaller clase, String tipoDato) throws ExceptionMotor;

	ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionEstructura clase, String tipoDato) throws ExceptionMotor;


	/**
	 * comprobarSecuencia and comprobarValidacion both receive the line text, a number and a
	 * position, and comprobarValidacion also gets an ok flag and a length. comprobacionesFinales
	 * receives only the caller.
	 */
	ITipoDatoRetornoMetodo comprobarSecuencia(IValidacionSecuenciasCaller clase, String cmd, String linea, int numero, int posicion) throws ExceptionMotor;
	ITipoDatoRetornoMetodo comprobarValidacion(IValidacionSecuenciasCaller clase, String cmd, String linea, int numero, boolean ok, int posicion, int longitud) throws ExceptionMotor;
	ITipoDatoRetornoMetodo comprobacionesFinales(IValidacionSecuenciasCaller clase) throws ExceptionMotor;
	ITipoDatoRetornoMetodo formateaValor(IComunCaller clase, String tipoDato, String valor, Map<String, String> propiedades, String tDato) throws ExceptionMotor;
	/**
	 * Receives the field values as a list of ITipoDatosCampoValor for the named table.
	 */
	ITipoDatoRetornoMetodo anniadirElRegistroAlMotor(IComunCaller clase, String nombreTabla, List<ITipoDatosCampoValor> campos) throws ExceptionMotor;

}
