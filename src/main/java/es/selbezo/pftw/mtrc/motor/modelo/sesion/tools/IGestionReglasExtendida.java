/*
 * Extends the rule-manager contract with setters for state the base only reads, such as the
 * partida being processed, the running flag and the last rule processed. It also adds
 * position-based access to the error and notification lists and settings for search rule type,
 * validation type, destination separator and decimal count. Rules can be processed one IRegRegla
 * at a time, and there is a dispose hook. The interface stays Serializable through its parent.
 */
package es.selbezo.pftw.mtrc.motor.modelo.sesion.tools;

import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.configuracion.IRegRegla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoProceso;
import es.selbezo.pftw.mtrp.tipos.ITipoNotificacion;

import java.util.List;

public interface IGestionReglasExtendida extends IGestionReglas {

	public ITipoDatoRetornoProceso getErroresComprobarDeclaracion();

	public void setTipoReglaBusqueda(int tipo) throws ExceptionMotor;

	public List<Integer> getListaTipoReglasBusqueda() throws ExceptionMotor;

	public void setListaTipoReglasBusqueda(List<Integer> nListaTipoReglasBusqueda);

	public int getTipoValidacionReglas() throws ExceptionMotor;
	
	public void setTipoValidacionReglas(int tipoValidacionReglas) throws ExceptionMotor;

	public int getTipoReglaBusqueda() throws ExceptionMotor;

	/**
	 * Unlike most members here, dispose declares no checked exception.
	 */
	public void dispose();

	/**
	 * Both getUltimaReglaProcesada and isEjecutandoReglas repeat the base declarations with
	 * identical signatures, so an implementing class still writes each of them only once.
	 */
	public int getUltimaReglaProcesada() throws ExceptionMotor;

	public void setUltimaReglaProcesada(int nUltimaReglaProcesada) throws ExceptionMotor;

	public void setSeparadorDestinos(String separadorDestinos);

	public String getSeparadorDestinos();

	public void setNumDecimales(int nNumDecimales);

	public int getNumDecimales();

	/**
	 * Together with the size, clear and get methods below, these give add, count, clear and index
	 * access to the errors and notifications without using the List-returning getters.
	 */
	public void addErrorAListaErroresEnReglas(IRegError error) throws ExceptionMotor;

	public void addNotificacionAListaNotificaciones(ITipoNotificacion notificacion) throws ExceptionMotor;

	public int listaErroresEnReglasSize() throws ExceptionMotor;

	public int listaNotificacionesSize() throws ExceptionMotor;

	public void listaErroresEnReglasClear() throws ExceptionMotor;

	public void listaNotificacionesClear() throws ExceptionMotor;

	public IRegError listaErroresEnReglasGet(int posicion) throws ExceptionMotor;

	public ITipoNotificacion listaNotificacionesGet(int posicion) throws ExceptionMotor;

	public boolean isAlmacenarErrorLista() throws ExceptionMotor;

	public void setAlmacenarErrorLista(boolean almacenarErrorLista) throws ExceptionMotor;

	public void setPartidaProcesando(String nPartidaProcesando) throws ExceptionMotor;

	public boolean isEjecutandoReglas() throws ExceptionMotor;

	public void setEjecutandoReglas(boolean nEjecutandoReglas) throws ExceptionMotor;

	public boolean isCortarEjecucionReglas() throws ExceptionMotor;

	public void setCortarEjecucionReglas(boolean cortarEjecucionReglas) throws ExceptionMotor;
	
	public boolean isExtraerReglasEnHashMap() throws ExceptionMotor;
	
	public void setExtraerReglasEnHashMap(boolean extraerReglasEnHashMap) throws ExceptionMotor;
	
	/**
	 * Takes a single rule record plus a String name and answers with a boolean.
	 */
	public boolean procesaRegla(IRegRegla comp, String nombreCompleto) throws ExceptionMotor;
	
	public List<IRegError> getRefListaErroresEnReglas() throws ExceptionMotor;
	
	public List<ITipoNotificacion> getRefNotificaciones() throws ExceptionMotor;
}
