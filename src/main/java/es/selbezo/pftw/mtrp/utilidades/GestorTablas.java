/*
 * Tracks how each table is walked during an export, using four insertion-ordered maps that share
 * one key built from table name and filter. The maps hold the tables started, the tables finished,
 * the tables being traversed and the current position of each traversal. recorriendoTabla fills
 * the last two; acaboTabla moves a table out of them into the finished set but leaves it started
 * until quitarComenzoTabla removes it. init empties every map.
 */
package es.selbezo.pftw.mtrp.utilidades;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementaci&oacute;n del estado del recorrido de las tablas.
 * <p>Acabar una tabla deja de recorrerla, pero la tabla sigue "comenzada" hasta que se quita.</p>
 */
public class GestorTablas implements IGestorTablas {

	private static final long serialVersionUID = 1L;

	private INodoArbol arbolDatos = null;
	/** Clave de la tabla -> nombre de la tabla */
	private Map<String, String> comenzadas = new LinkedHashMap<String, String>();
	private Map<String, String> acabadas = new LinkedHashMap<String, String>();
	private Map<String, String> recorriendose = new LinkedHashMap<String, String>();
	/** Clave de la tabla -> posici&oacute;n (nombreCampo) y localizaci&oacute;n (valor) */
	private Map<String, ITipoDatosCampoValor> posiciones = new LinkedHashMap<String, ITipoDatosCampoValor>();

	/**
	 * @param arbolDatos &Aacute;rbol de tablas de la sesi&oacute;n
	 */
	public GestorTablas(INodoArbol arbolDatos) {
		this.arbolDatos = arbolDatos;
	}

	/**
	 * Upper-cases the name (null becomes empty) and joins it to the filter with a NUL character,
	 * so ("clientes", "A") gives "CLIENTES\0A"; the name matches regardless of case, but the
	 * filter must match exactly, and a null filter is appended as the text null.
	 */
	private String clave(String nombreTabla, String filtro) {
		return (nombreTabla == null ? "" : nombreTabla.toUpperCase()) + "\0" + filtro;
	}

	public void init() {
		comenzadas.clear();
		acabadas.clear();
		recorriendose.clear();
		posiciones.clear();
	}

	public void comenzoTabla(String nombreTabla, String filtro) {
		comenzadas.put(clave(nombreTabla, filtro), nombreTabla);
	}

	public boolean isComenzoTabla(String nombreTabla, String filtro) {
		return comenzadas.containsKey(clave(nombreTabla, filtro));
	}

	public void quitarComenzoTabla(String nombreTabla, String filtro) {
		comenzadas.remove(clave(nombreTabla, filtro));
	}

	public void acaboTabla(String nombreTabla, String filtro) {
		String c = clave(nombreTabla, filtro);
		acabadas.put(c, nombreTabla);
		recorriendose.remove(c);
		posiciones.remove(c);
	}

	public boolean esTablaAcabada(String nombreTabla, String filtro) {
		return acabadas.containsKey(clave(nombreTabla, filtro));
	}

	public void quitarAcaboTabla(String nombreTabla, String filtro) {
		acabadas.remove(clave(nombreTabla, filtro));
	}

	/**
	 * Replaces any position stored earlier for the same table and filter.
	 */
	public void recorriendoTabla(String nombreTabla, String filtro, ITipoDatosCampoValor posicion) {
		String c = clave(nombreTabla, filtro);
		recorriendose.put(c, nombreTabla);
		posiciones.put(c, posicion);
	}

	public boolean isRecorriendoTabla(String nombreTabla, String filtro) {
		return recorriendose.containsKey(clave(nombreTabla, filtro));
	}

	public boolean isRecorriendoTablas() {
		return !recorriendose.isEmpty();
	}

	public int recorriendoTablasCount() {
		return recorriendose.size();
	}

	/**
	 * Reads the position from the pair's name: -1 when nothing is stored or the name is null,
	 * while a non-numeric name throws NumberFormatException.
	 */
	public long getPosicionRecorriendoTabla(String nombreTabla, String filtro) {
		ITipoDatosCampoValor p = posiciones.get(clave(nombreTabla, filtro));
		if (p == null || p.getNombreCampo() == null) {
			return -1;
		}
		return Long.parseLong(p.getNombreCampo());
	}

	public String getLocalizacionRecorriendoTabla(String nombreTabla, String filtro) {
		ITipoDatosCampoValor p = posiciones.get(clave(nombreTabla, filtro));
		return p == null ? null : p.getValor();
	}

	/**
	 * Returns a fresh list of the names last passed for each key, in insertion order; changing it
	 * leaves the map untouched.
	 */
	public List<String> dameListaTablasAcabadas() {
		return new ArrayList<String>(acabadas.values());
	}

	public List<String> dameListaTablasEmpezadas() {
		return new ArrayList<String>(comenzadas.values());
	}

	public List<String> dameListaTablasRecorriendose() {
		return new ArrayList<String>(recorriendose.values());
	}

}
