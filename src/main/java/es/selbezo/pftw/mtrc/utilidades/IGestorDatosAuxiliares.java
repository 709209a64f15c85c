/*
 * Declares a serializable lookup service over named tables. It returns a single record as a
 * String, a whole table as a list of ITipoDatosCampoValor or as a String map, or a child table
 * filtered through claveAjena from a parent table. Its data comes in through cargaFicheros or
 * setEntityManager.
 */
package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IGestorDatosAuxiliares extends Serializable {

	public String getRegistro(String tabla, String registro) throws ExceptionMotor;

	/**
	 * Each getTabla and getTablaFiltrada form has a twin without especificoTransversal, and every
	 * lookup reports failure through ExceptionMotor.
	 */
	public List<ITipoDatosCampoValor> getTabla(String tabla, boolean especificoTransversal) throws ExceptionMotor;

	public List<ITipoDatosCampoValor> getTabla(String tabla) throws ExceptionMotor;

	public Map<String, String> getTablaHashMap(String tabla) throws ExceptionMotor;

	public List<ITipoDatosCampoValor> getTablaFiltrada(String tablaPadre, String tablaHija, String claveAjena,
			boolean especificoTransversal) throws ExceptionMotor;

	public List<ITipoDatosCampoValor> getTablaFiltrada(String tablaPadre, String tablaHija, String claveAjena)
			throws ExceptionMotor;

	public boolean setEntityManager(Object entityManager) throws ExceptionMotor;

	public void cargaFicheros(List<ITipoDatosCampoValor> ficherosEntidades) throws ExceptionMotor;

	/**
	 * The return type is this same interface, so callers can swap in the generated instance
	 * wherever the original is used.
	 */
	public IGestorDatosAuxiliares getGestorDatosAuxiliaresGeneradoSinDependencias();
}
