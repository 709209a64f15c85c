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

	ITipoDatoRetornoMetodo isAdmitoN00000000() throws ExceptionMotor;

	ITipoDatoRetornoMetodo isEsNumeroPositivoCon0() throws ExceptionMotor;

	ITipoDatoRetornoMetodo validaCampo(IGestorTraduccionesBOECaller clase,
			Map<String, String> valores, String nombreDLL)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo validaCampoEx(IGestorTraduccionesBOECaller clase,
			Map<String, String> valores, String nombreDLL)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo exportaRegistro(IExportacionBOECaller clase,
			String tipoRegistro, Map<String, ITablaMotorEntrada> tablas)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo exportaRegistroHIJOS(IExportacionBOECaller clase,
			String nombreModelo) throws ExceptionMotor;

	ITipoDatoRetornoMetodo compruebaCampo(IGeneradorLineasCaller clase,
			ITipoDatosCampos campo, Map<String, ITablaMotorEntrada> tablas,
			String clave) throws ExceptionMotor;

	ITipoDatoRetornoMetodo dameCampoEx(IGeneradorLineasCaller clase,
			String nombreCampo, String registro, int longitud,
			int posicionAbsoluta, String nombreCampoDBF,
			String funcionPersonalizada, Map<String, ITablaMotorEntrada> tablas,
			String nombreFormulario, ITipoDatosCampos campo,
			Map<String, String> valores) throws ExceptionMotor;

	ITipoDatoRetornoMetodo dameCampo(IGeneradorLineasCaller clase,
			String nombreCampo, String nombreDato, String clave)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo dameCampo(IGeneradorLineasCaller clase,
			ITipoDatosCampos campo, Map<String, ITablaMotorEntrada> tablas)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo dameLinea(IGeneradorLineasCaller clase,
			Map<String, String> valores, List<ITipoDatosCampos> campos,
			Map<String, ITablaMotorEntrada> tablas) throws ExceptionMotor;

	ITipoDatoRetornoMetodo estudiarCasosEspeciales(IGeneradorLineasCaller clase, String nombreRegistro, Map<String, String> valores, IGestorTablas tablas) throws ExceptionMotor;

	ITipoDatoRetornoMetodo formateaFecha(IGeneradorLineasCaller clase,
			String fecha) throws Exception;

	ITipoDatoRetornoMetodo formateaNumero(IGeneradorLineasCaller clase,
			String valor, int longitud, int decimales)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo generaLinea(IGeneradorLineasCaller clase,
			String nombreFormulario, Map<String, ITablaMotorEntrada> tablas)
			throws ExceptionMotor;

	ITipoDatoRetornoMetodo tieneDatos(IGeneradorLineasCaller clase,
			List<ITipoDatosCampos> campos,
			Map<String, ITablaMotorEntrada> tablas) throws ExceptionMotor;

	ITipoDatoRetornoMetodo puedoHacerMoveNext(IGeneradorLineasCaller clase, String nombreCampo, String registro, IGestorTablas tablas) throws ExceptionMotor;

	ITipoDatoRetornoMetodo isEndOfRecordSet(IGeneradorLineasCaller clase, String nombreCampo, String registro) throws ExceptionMotor;

	ITipoDatoRetornoMetodo obtenerClaveActiva(IGeneradorLineasCaller clase, String nombreCampo) throws ExceptionMotor;

	ITipoDatoRetornoMetodo moveFirst(IGeneradorLineasCaller clase, String nombreCampo, String registro) throws ExceptionMotor;

	ITipoDatoRetornoMetodo moveNext(IGeneradorLineasCaller clase, String nombreCampo, String registro) throws ExceptionMotor;

	ITipoDatoRetornoMetodo move(IGeneradorLineasCaller clase, String nombreCampo,
			long valor) throws ExceptionMotor;

	@Override
	ITipoDatoRetornoMetodo ejecutarFuncion(ISesion sesion,
			String nombreMetodo, Object[] argumentos) throws ExceptionMotor;

	ITipoDatoRetornoMetodo estimaGuardarBitacora(IValidacionCaracteresCaller clase, String cmd, String nombreCampo, Map<String, String> valores, int longitud) throws ExceptionMotor;

	ITipoDatoRetornoMetodo verificaTabla(IValidacionCaracteresCaller clase, String nombreTabla, Map<Integer, String> campos) throws ExceptionMotor;

	ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionCaracteresCaller clase, String valor) throws ExceptionMotor;

	ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionCaracteres clase, String valor) throws ExceptionMotor;

	ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionEstructuraCaller clase, String valor) throws ExceptionMotor;

	ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionEstructura clase, String valor) throws ExceptionMotor;


	ITipoDatoRetornoMetodo comprobarSecuencia(IValidacionSecuenciasCaller clase, String cmd, String linea, int numero, int posicion) throws ExceptionMotor;
	ITipoDatoRetornoMetodo comprobarValidacion(IValidacionSecuenciasCaller clase, String cmd, String linea, int numero, boolean ok, int posicion, int longitud) throws ExceptionMotor;
	ITipoDatoRetornoMetodo comprobacionesFinales(IValidacionSecuenciasCaller clase) throws ExceptionMotor;
	ITipoDatoRetornoMetodo formateaValor(IComunCaller clase, String nombre, String valor, Map<String, String> camposPendientesAlta, String generico) throws ExceptionMotor;
	ITipoDatoRetornoMetodo anniadirElRegistroAlMotor(IComunCaller clase, String nombreRegistro, List<ITipoDatosCampoValor> camposPendientesAlta) throws ExceptionMotor;

}
