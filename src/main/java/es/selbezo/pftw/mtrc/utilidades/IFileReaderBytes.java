/*
 * Declares a reader that returns one value per read call over a byte array, tracks its current
 * position and supports reset and an end-of-file test.
 */
package es.selbezo.pftw.mtrc.utilidades;

import java.io.IOException;

public interface IFileReaderBytes {

	public byte[] getBytes();

	public void reset() throws Exception ;

	public int getPosicionActual();

	public int read() throws Exception ;

	public boolean isEof() throws Exception ;

	public void close() throws IOException ;

}
