/*
 * Declares a serializable text writer with writeln, write, close and replacement of the whole
 * content.
 */
package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.IOException;
import java.io.Serializable;

public interface IWriterAEAT extends Serializable {

	/**
	 * CR LF and the ISO-8859-1 charset name are interface constants, so every implementing class
	 * inherits them.
	 */
	public static final String	newLine		= "\r\n";

	public static final String	charset		= "ISO-8859-1";

	public abstract void writeln() throws ExceptionMotor;

	public abstract void writeln(String linea) throws ExceptionMotor;

	public abstract void write(String cadena) throws ExceptionMotor;

	public abstract void close() throws IOException;

	public abstract void sobreEscribirContenido(String cadena) throws ExceptionMotor;

}
