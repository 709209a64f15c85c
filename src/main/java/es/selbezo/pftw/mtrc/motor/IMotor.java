package es.selbezo.pftw.mtrc.motor;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.ITransformaciones;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.procesadorReglas.IGestionReglas;
import es.selbezo.pftw.mtrc.puente.IGestionOperaciones;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.procesadorReglas.IOperaciones;

import java.io.Serializable;

/**
 * Fields declared here are implicitly public static final. The int and String ones are
 * compile-time constants copied into each class that reads them, so changing a value requires
 * recompiling those classes as well.
 */
public interface IMotor extends IAop, Serializable {

	String LITERAL_DEFAULT = "DEFAULT";
	/**
	 * HABILITADO, DESHABILITADO, INVISIBLE and FICTICIA take the distinct values 255, 254, 253 and
	 * 252. TIMEOUTSWAP sits among them but is not part of that run.
	 */
	int HABILITADO = 255;
	int DESHABILITADO = 254;
	int TIMEOUTSWAP = 2000;
	int INVISIBLE = 253;
	int FICTICIA = 252;
	String LITERAL_ERR_ESTOY_EN_BATCH_ANNIADIR_REGISTRO = "Imposible realizar esta operación mientras existan comandos batch_AñadirRegistro(...) pendientes";
	String CADENA_CERO = "0";
	String CADENA_FALSE = "false";
	String CADENA_TRUE = "true";

	/*
	 * Constantes
	 */
	/*
	 * Prefijos o sufijos de las variables internas que usa el modelo
	 */
	/** Cadena usada para utilizar variables booleanas de estados */
	String NOMBRE_ESTADO_PARTIDA = "_E";
	/**
	 * Estado interno que obtendremos para conocer si el registro actual es el
	 * ultimo de la partida actual
	 */
	String PARTIDA_MAX_REG = "MAX_REG";
	/**
	 * Estado interno que obtendremos para conocer si la partida actual contiene
	 * algun registro
	 */
	String PARTIDA_CON_REG = "CON_REG";
	String CTE_ANTES_BORRAR = "_ANTES_BORRAR";
	String CTE_DESPUES_BORRAR = "_DESPUES_BORRAR";

	ISesion getSesion(String idSesion, String nombreModelo) throws Exception;

	ISesion getSesion() throws Exception;

	String addSesion(IModelo modelo) throws Exception;

	void disposeSesion(String idSesion) throws Exception;

	void disposeModelo(String nombreModelo) throws Exception;

	void addModelo(IModelo modelo) throws Exception;

	void addModeloClonado(String nombreModelo, IModelo modelo) throws Exception;

	void addModelo(String nombreModelo, Object[] argumentos) throws Exception;

	IModelo getModelo(String nombreModelo) throws Exception;

	IGestionOperaciones getClaseGestionOperaciones() throws ExceptionMotor;

	IGestionReglas getClaseGestionReglas() throws ExceptionMotor;

	Object getClaseComprobaciones() throws ExceptionMotor;

	Object getClaseFunciones() throws ExceptionMotor;

	IOperaciones getClaseOperaciones() throws ExceptionMotor;

	ITransformaciones getClaseTransformaciones() throws ExceptionMotor;

	int getTimeOutSwap();

	void unSwap(String idSesion, String nombreModelo);

	void checkSwap();
}
