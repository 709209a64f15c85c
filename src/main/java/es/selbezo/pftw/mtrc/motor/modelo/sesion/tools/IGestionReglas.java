/*
 * Declares the contract of a rule manager: methods that take a partida key and its value, run or
 * check rules by key or field name, return the accumulated errors and notifications, and read or
 * set flags such as cancellation, discriminante and listener enabling. Because it extends
 * Serializable, every implementation must itself be serializable, together with any object that
 * holds it. No behaviour is defined here, so the order of calls and the state shared between them
 * belong to the implementing class.
 */
package es.selbezo.pftw.mtrc.motor.modelo.sesion.tools;

import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoProceso;
import es.selbezo.pftw.mtrp.tipos.ITipoNotificacion;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IGestionReglas extends Serializable {
	
	public boolean partidaModificada(String partidaClave, Object aPartida) throws ExceptionMotor;
	
	/**
	 * Takes the same key and value as the two-argument overload and adds a String-to-String
	 * attribute map. Both forms answer with a boolean and may throw ExceptionMotor.
	 */
	public boolean partidaModificada(String partidaClave, Object aPartida, Map<String, String> atributos) throws ExceptionMotor;	

	public String getPartidaProcesando() throws ExceptionMotor;
	
	public boolean ejecutaReglasDePartida(String clavePartida) throws ExceptionMotor;
	
	public boolean chequear(String nombreCampo) throws ExceptionMotor;
	
	public boolean isEjecutandoReglas() throws ExceptionMotor;
	
	public void cancelaReglasEnCurso() throws ExceptionMotor;
	
	public void resetCancelaReglasEnCurso() throws ExceptionMotor;
	
	public boolean isCancelaReglasEnCurso() throws ExceptionMotor;	
	
	/**
	 * Takes the same field name as the one-argument chequear plus a boolean mode flag.
	 */
	public boolean chequear(String nombreCampo, boolean mModoLiquidacion) throws ExceptionMotor;
	
	public ITipoDatoRetornoProceso comprobarDeclaracion(String numerosSerie, String[] claves) throws ExceptionMotor;
	
	public List<IRegError> getListaErroresEnReglas() throws ExceptionMotor;
	
	public List<ITipoNotificacion> getNotificaciones() throws ExceptionMotor;
	
	public String getDiscriminante() throws ExceptionMotor;	

	public void setDiscriminante(String nDiscriminante) throws ExceptionMotor;
	
	public void addDiscriminante(String nDiscriminante) throws ExceptionMotor;
	
	public boolean isAvisosSobreCamposActualizados() throws ExceptionMotor;
	
	public void setAvisosSobreCamposActualizados(boolean avisosSobreCamposActualizados) throws ExceptionMotor;
	
	public boolean isErrorPartidaModificadaSobreCampoCerrado() throws ExceptionMotor;
	
	/**
	 * This getter, its setter, the two listener-enabling methods and getMaxErrores are the only
	 * members that declare no ExceptionMotor, so callers need not handle it for them.
	 */
	public boolean isEmpezandoPartidaModificadaDesdeImportacion();	
	
	public void setErrorPartidaModificadaSobreCampoCerrado(boolean errorPartModCampoCerrado) throws ExceptionMotor;

	public Object ejecutarFuncion(ISesion sesionActiva, String nombreFuncion, Object[] parametros) throws ExceptionMotor;

	public boolean establecerDatosExportacionPartida(String partida, Object valorPartida, boolean forzarModificada)
			throws ExceptionMotor;	

	void setEmpezandoPartidaModificadaDesdeImportacion(boolean estadoPimportacion);
	
	public void setPartidayTablasListenersEnabled(boolean habilitar);

	public boolean isPartidayTablasListenersEnabled();
	
	/**
	 * This lookup is overloaded: one form takes a rule number as an int and the other takes no
	 * argument.
	 */
	public String partidaQueHizoSaltarRegla(int nRegla) throws ExceptionMotor;
	
	public String partidaQueHizoSaltarRegla() throws ExceptionMotor;
	
	public int getUltimaReglaProcesada() throws ExceptionMotor;

	public int getMaxErrores();
}
