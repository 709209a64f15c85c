package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Escritor de ficheros AEAT en memoria: texto en ISO-8859-1 con saltos CR LF.
 * El contenido se puede leer (toString, getBytes) y sustituir (sobreEscribirContenido)
 * hasta el final, p.ej. para poner el sello.
 */
public class ByteWriterAEAT implements IWriterAEAT {

	private static final long serialVersionUID = 1L;

	/** Lo escrito, por trozos */
	private List<byte[]> cadenas = new ArrayList<byte[]>();

	public ByteWriterAEAT() {
	}

	public void writeln() throws ExceptionMotor {
		write(newLine);
	}

	public void writeln(String linea) throws ExceptionMotor {
		write(linea + newLine);
	}

	public void writeln(byte[] bytes) throws IOException {
		anniade(bytes);
		anniade(newLine.getBytes(charset));
	}

	public void write(String cadena) throws ExceptionMotor {
		try {
			anniade(cadena.getBytes(charset));
		} catch (IOException ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * A&ntilde;ade bytes al contenido.
	 * @param bytes Bytes
	 * @throws IOException Error al escribirlos (en las subclases con fichero)
	 */
	protected void anniade(byte[] bytes) throws IOException {
		cadenas.add(bytes);
	}

	public void close() throws IOException {
	}

	/**
	 * Sustituye todo el contenido escrito por la cadena.
	 */
	public void sobreEscribirContenido(String cadena) throws ExceptionMotor {
		try {
			cadenas = new ArrayList<byte[]>();
			cadenas.add(cadena.getBytes(charset));
		} catch (UnsupportedEncodingException ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * @return Lo escrito, por trozos
	 */
	public List<byte[]> getCadenas() {
		return cadenas;
	}

	/**
	 * @return Todo el contenido escrito
	 */
	public byte[] getBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] b : cadenas) {
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	/**
	 * @return Todo el contenido escrito como texto
	 */
	@Override
	public String toString() {
		try {
			return new String(getBytes(), charset);
		} catch (UnsupportedEncodingException ex) {
			return "";
		}
	}
}
