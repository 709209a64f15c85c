/*
 * Serializable contract for one model entry: string properties set and read by name, getters for
 * its ids, data type, decimals, initial value and initial state, and checks for a default value
 * and a numeric type.
 */
package es.selbezo.pftw.mtrp.configuracion;

import java.io.Serializable;

/**
 * Definici&oacute;n de una entrada (partida) del modelo.
 */
public interface IRegEntrada extends Serializable {

	public abstract void setPropiedad(String nombrePropiedad, String valor);

	public abstract String getPropiedad(String nombrePropiedad);

	public abstract String getIdPartida();

	public abstract String getIdVariable();

	public abstract String getIdTabla();

	public abstract String getTipoDato();

	public abstract int getNumDecimales();

	public abstract String getValorInicial();

	public abstract int getEstadoInicial();

	public abstract boolean esValorPorDefecto(String valor);

	public abstract boolean esTipoNumerico();
}
