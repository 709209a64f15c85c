package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Interface IGestorDatosOpciones
 */
public interface IGestorDatosOpciones extends Serializable {

	/**
	 * getOpcion.<br>
	 * 
	 * @param opcion
	 * @return opcion
	 */
	public List<String> getOpcion(String opcion) throws ExceptionMotor;

	/**
	 * getOpciones.<br>
	 * 
	 * @return hashMap
	 */
	public Map<String, List<String>> getOpciones();

	/**
	 * getListadoTrans.<br>
	 * 
	 * @return listado de TRANS
	 */
	public List<ITipoDatosCampoValor> getListadoTrans();

	/**
	 * getGestorDatosOpcionesGeneradoSinDependencias.<br>
	 * 
	 * @return el gestor de opciones generado
	 */
	public IGestorDatosOpciones getGestorDatosOpcionesGeneradoSinDependencias();

}
