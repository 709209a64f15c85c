/*
 * Declares a line-oriented writer that accepts text or raw bytes, can have its whole content
 * replaced, exposes what it holds as a list of byte arrays, and carries an escribirAlCerrar flag.
 */
package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.IOException;
import java.util.List;

public interface IFileWriterAEAT {

	public abstract void writeln() throws ExceptionMotor;

	public abstract void writeln(String texto) throws ExceptionMotor;

	/**
	 * Unlike the String overloads, this byte-array variant declares IOException instead of
	 * ExceptionMotor.
	 */
	public abstract void writeln(byte[] bytes) throws IOException;

	public abstract void write(String texto) throws ExceptionMotor;

	public abstract void close() throws IOException;

	public abstract void setEscribirAlCerrar(boolean escribirAlCerrar);

	public abstract boolean isEscribirAlCerrar();

	public abstract List<byte[]> getCadenas();

	public abstract void sobreEscribirContenido(String contenido) throws ExceptionMotor;

	/**
	 * Redeclaring toString adds no real obligation, because every object already inherits one from
	 * Object.
	 */
	public abstract String toString();

}
