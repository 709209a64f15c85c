/*
 * Declares a serializable contract for an intermediate file: it is opened from a byte array, which
 * yields an IFileReaderBytes, is fed lines or line breaks, each with a volcar flag, and is then
 * closed, has its virtual copy deleted and is disposed.
 */
package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;

/**
 * <p>
 * Interfaz que deber&aacute; de ser implementado por el gestor de comandos.
 * </p>
 */
public interface IFicherosIntermedios extends Serializable {

	public abstract void inicializa();

	/**
	 * The reader is built from the given bytes rather than from a path.
	 */
	public abstract IFileReaderBytes abrirFichero(byte[] original) throws ExceptionMotor;

	public abstract boolean nuevaLinea(String linea, boolean volcar) throws ExceptionMotor;

	public abstract boolean saltoDeLinea(boolean volcar) throws ExceptionMotor;

	public abstract void forzarAUsarElVirtual();

	public abstract boolean cerrarFichero() throws ExceptionMotor;

	public abstract boolean eliminarFicheroVirtual() throws ExceptionMotor;

	public abstract void dispose() throws ExceptionMotor;

}
