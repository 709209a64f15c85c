package es.selbezo.pftw.mtrc.formateador;

import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;

import java.io.Serializable;

/**
 * Rellena un texto por la derecha con un car&aacute;cter hasta una longitud.
 */
public class FormateadorRellenarCadenaConCaracterDefinido implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * El car&aacute;cter y la longitud se indican en cada llamada a formatearHaciaMotor.
	 * @param caracter Car&aacute;cter de relleno
	 * @param longitud Longitud
	 */
	public FormateadorRellenarCadenaConCaracterDefinido(char caracter, int longitud) {
	}

	/**
	 * @param cadena Texto
	 * @param caracter Car&aacute;cter de relleno
	 * @param longitud Longitud final (si el texto ya la alcanza se deja igual)
	 * @return El texto relleno
	 */
	public String formatearHaciaMotor(String cadena, char caracter, int longitud) {
		return FuncionesUtiles.getFuncionesUtiles().rellena(cadena, caracter, longitud);
	}
}
