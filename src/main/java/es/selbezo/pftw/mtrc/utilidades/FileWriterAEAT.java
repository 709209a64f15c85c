package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Escritor de ficheros AEAT: como ByteWriterAEAT (el contenido queda tambi&eacute;n en
 * memoria) y adem&aacute;s en el fichero. Por defecto cada escritura va directamente al
 * fichero; con escribirAlCerrar el fichero se escribe entero al cerrar.
 */
public class FileWriterAEAT extends ByteWriterAEAT implements IFileWriterAEAT {

	private static final long serialVersionUID = 1L;

	/** Ruta del fichero */
	private final String fichero;

	/** Fichero abierto (escritura directa) */
	private transient OutputStream salida = null;

	private boolean escribirAlCerrar = false;

	/**
	 * Crea (vac&iacute;o) el fichero.
	 * @param fichero Ruta del fichero
	 * @throws IOException Si no se puede crear
	 * @throws ExceptionMotor Si la ruta es vac&iacute;a
	 */
	public FileWriterAEAT(String fichero) throws IOException, ExceptionMotor {
		if (fichero == null || fichero.trim().length() == 0) {
			throw new ExceptionMotor("Fichero sin nombre");
		}
		this.fichero = fichero;
		this.salida = new FileOutputStream(fichero);
	}

	@Override
	protected void anniade(byte[] bytes) throws IOException {
		super.anniade(bytes);
		if (!escribirAlCerrar) {
			dameSalida().write(bytes);
		}
	}

	private OutputStream dameSalida() throws IOException {
		if (salida == null) {
			salida = new FileOutputStream(fichero, true);
		}
		return salida;
	}

	/**
	 * Sustituye el contenido, tambi&eacute;n el ya escrito en el fichero.
	 */
	@Override
	public void sobreEscribirContenido(String cadena) throws ExceptionMotor {
		super.sobreEscribirContenido(cadena);
		if (!escribirAlCerrar) {
			try {
				vuelcaFichero();
			} catch (IOException ex) {
				throw new ExceptionMotor(ex, "Fichero " + fichero);
			}
		}
	}

	/**
	 * Reescribe el fichero con todo el contenido.
	 */
	private void vuelcaFichero() throws IOException {
		if (salida != null) {
			salida.close();
		}
		salida = new FileOutputStream(fichero);
		for (byte[] b : getCadenas()) {
			salida.write(b);
		}
	}

	@Override
	public void close() throws IOException {
		if (escribirAlCerrar) {
			vuelcaFichero();
		}
		if (salida != null) {
			salida.close();
			salida = null;
		}
	}

	public void setEscribirAlCerrar(boolean escribirAlCerrar) {
		this.escribirAlCerrar = escribirAlCerrar;
	}

	public boolean isEscribirAlCerrar() {
		return escribirAlCerrar;
	}
}
