package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.nio.charset.StandardCharsets;

/**
 * Fichero intermedio ("virtual", en memoria) de la importaci&oacute;n BOE.
 * <p>Cada paso de la validaci&oacute;n lee el fichero con abrirFichero y va grabando con
 * nuevaLinea / saltoDeLinea las l&iacute;neas que acepta, ya transformadas. Cuando alguna
 * l&iacute;nea se graba con volcar (la transformaci&oacute;n la ha cambiado) o se llama a
 * forzarAUsarElVirtual, los pasos siguientes leen lo grabado en lugar del fichero original.</p>
 */
public class FicherosIntermedios implements IFicherosIntermedios {

	private static final long serialVersionUID = 1L;

	private static final String SALTO_DE_LINEA = "\r\n";

	/** L&iacute;neas que graba el paso actual (ISO-8859-1: un car&aacute;cter por byte) */
	private StringBuilder grabado = new StringBuilder();

	/** Contenido virtual que leen los pasos (null: se lee el original) */
	private byte[] virtual = null;

	/** Si hay que leer el virtual en lugar del original */
	private boolean usarVirtual = false;

	public FicherosIntermedios() {
	}

	public void inicializa() {
		grabado = new StringBuilder();
		virtual = null;
		usarVirtual = false;
	}

	/**
	 * Abre para lectura el fichero virtual, si se usa, o el original. Lo grabado por el
	 * paso anterior pasa a ser el virtual y se empieza a grabar de nuevo.
	 * @param original Contenido del fichero original
	 * @return Lector del contenido
	 */
	public IFileReaderBytes abrirFichero(byte[] original) throws ExceptionMotor {
		cerrarFichero();
		grabado = new StringBuilder();
		return new LectorBytes((usarVirtual && virtual != null) ? virtual : original);
	}

	/**
	 * Graba una l&iacute;nea.
	 * @param linea La l&iacute;nea
	 * @param volcar Si la l&iacute;nea est&aacute; transformada: a partir de aqu&iacute; se usa el virtual
	 * @return true
	 */
	public boolean nuevaLinea(String linea, boolean volcar) throws ExceptionMotor {
		grabado.append(linea == null ? "" : linea).append(SALTO_DE_LINEA);
		usarVirtual = usarVirtual || volcar;
		return true;
	}

	/**
	 * Graba una l&iacute;nea vac&iacute;a.
	 * @param volcar Como en nuevaLinea
	 * @return true
	 */
	public boolean saltoDeLinea(boolean volcar) throws ExceptionMotor {
		return nuevaLinea("", volcar);
	}

	public void forzarAUsarElVirtual() {
		usarVirtual = true;
	}

	/**
	 * Termina el paso actual: lo grabado pasa a ser el virtual si se usa.
	 * @return true
	 */
	public boolean cerrarFichero() throws ExceptionMotor {
		if (usarVirtual && grabado.length() > 0) {
			virtual = grabado.toString().getBytes(StandardCharsets.ISO_8859_1);
			grabado = new StringBuilder();
		}
		return true;
	}

	/**
	 * Descarta el fichero virtual: se vuelve a leer el original.
	 * @return true
	 */
	public boolean eliminarFicheroVirtual() throws ExceptionMotor {
		inicializa();
		return true;
	}

	public void dispose() throws ExceptionMotor {
		inicializa();
	}

	/**
	 * Lector secuencial de un array de bytes.
	 */
	private static class LectorBytes implements IFileReaderBytes {

		private final byte[] bytes;

		private int posicion = 0;

		LectorBytes(byte[] bytes) {
			this.bytes = (bytes == null) ? new byte[0] : bytes;
		}

		public byte[] getBytes() {
			return bytes;
		}

		public void reset() {
			posicion = 0;
		}

		public int getPosicionActual() {
			return posicion;
		}

		public int read() {
			return (posicion < bytes.length) ? (bytes[posicion++] & 0xFF) : -1;
		}

		public boolean isEof() {
			return posicion >= bytes.length;
		}

		public void close() {
		}
	}
}
