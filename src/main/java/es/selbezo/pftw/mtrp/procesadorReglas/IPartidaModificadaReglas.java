package es.selbezo.pftw.mtrp.procesadorReglas;

import java.io.Serializable;

/**
 * Partida modificada durante una ejecuci&oacute;n de reglas.
 */
public interface IPartidaModificadaReglas extends Serializable {

	/** Nombre de la partida modificada */
	public abstract String getNombrePartida();

	/** Tabla de la partida */
	public abstract String getTabla();

	/** Registro (clave activa) de la tabla en el que se modific&oacute; */
	public abstract long getRegistroActual();

	/** N&uacute;mero de registros de la tabla */
	public abstract long getNumeroRegistros();

	/** Valor escrito */
	public abstract String getValor();

	/** Estado del campo */
	public abstract int getEstado();
}
