/*
 * Holds one field write from a rule run: field name, table, current record and record count,
 * written value and a status code. The constructor sets every field once, and no setter changes
 * them afterwards.
 */
package es.selbezo.pftw.mtrc.procesadorReglas;

import es.selbezo.pftw.mtrp.procesadorReglas.IPartidaModificadaReglas;

/**
 * Partida escrita durante una ejecucion de reglas, tal como se avisa a los listeners de la sesion
 */
public class PartidaModificadaReglas implements IPartidaModificadaReglas {
	private static final long serialVersionUID = 1L;

	private String nombrePartida;
	private String tabla;
	private long registroActual;
	private long numeroRegistros;
	private String valor;
	private int estado;

	public PartidaModificadaReglas(String nombrePartida, String tabla, long registroActual,
			long numeroRegistros, String valor, int estado) {
		this.nombrePartida = nombrePartida;
		this.tabla = tabla;
		this.registroActual = registroActual;
		this.numeroRegistros = numeroRegistros;
		this.valor = valor;
		this.estado = estado;
	}

	public String getNombrePartida() {
		return nombrePartida;
	}

	public String getTabla() {
		return tabla;
	}

	public long getRegistroActual() {
		return registroActual;
	}

	public long getNumeroRegistros() {
		return numeroRegistros;
	}

	public String getValor() {
		return valor;
	}

	public int getEstado() {
		return estado;
	}

	/**
	 * Leaves out the table, record count and status, so writes from different tables with the same
	 * name and record look alike; for example "IMPORTE", record 3 and value "100" give
	 * IMPORTE[3]=100.
	 */
	public String toString() {
		return nombrePartida + "[" + registroActual + "]=" + valor;
	}
}
