package es.selbezo.pftw.mtrc.utilidades;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cargador de clases a partir de los binarios (.class) de las clases en memoria.
 */
public class ClassLoaderFromBytes extends ClassLoader {

	/** Binarios pendientes de definir, por nombre de clase */
	private final Map<String, byte[]> binarios = new HashMap<String, byte[]>();

	/**
	 * @param padre Cargador padre
	 * @param listaBinarios Binarios de las clases (byte[] con el contenido de cada .class)
	 */
	public ClassLoaderFromBytes(ClassLoader padre, List<Object> listaBinarios) {
		super(padre);
		if (listaBinarios != null) {
			for (Object b : listaBinarios) {
				anniadeBinario((byte[]) b);
			}
		}
	}

	/**
	 * @param padre Cargador padre
	 * @param binario Binario de una clase (contenido del .class)
	 */
	public ClassLoaderFromBytes(ClassLoader padre, byte[] binario) {
		super(padre);
		anniadeBinario(binario);
	}

	private void anniadeBinario(byte[] binario) {
		if (binario != null) {
			binarios.put(dameNombreClase(binario), binario);
		}
	}

	@Override
	protected synchronized Class<?> findClass(String nombre) throws ClassNotFoundException {
		byte[] b = binarios.remove(nombre);
		if (b == null) {
			throw new ClassNotFoundException(nombre);
		}
		return defineClass(nombre, b, 0, b.length);
	}

	/**
	 * Lee el nombre de la clase (this_class) de la tabla de constantes del .class.
	 */
	private static String dameNombreClase(byte[] binario) {
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(binario))) {
			in.skipBytes(8); // magic, minor, major
			int n = in.readUnsignedShort();
			String[] utf8 = new String[n];
			int[] clases = new int[n];
			for (int i = 1; i < n; i++) {
				int tag = in.readUnsignedByte();
				switch (tag) {
				case 1: utf8[i] = in.readUTF(); break;
				case 7: clases[i] = in.readUnsignedShort(); break;
				case 8: case 16: case 19: case 20: in.skipBytes(2); break;
				case 15: in.skipBytes(3); break;
				case 5: case 6: in.skipBytes(8); i++; break;
				default: in.skipBytes(4); // 3, 4, 9, 10, 11, 12, 17, 18
				}
			}
			in.skipBytes(2); // access_flags
			return utf8[clases[in.readUnsignedShort()]].replace('/', '.');
		} catch (IOException | RuntimeException ex) {
			throw new IllegalArgumentException("Binario de clase no v\u00e1lido", ex);
		}
	}
}
