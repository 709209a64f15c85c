package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Guarda objetos serializados en ficheros temporales (swap de sesiones) y los recupera.
 */
public class Serializer {

	/** Identificador (de la sesi&oacute;n) que forma parte del nombre del fichero */
	private final String id;

	/**
	 * @param id Identificador de la sesi&oacute;n
	 */
	public Serializer(String id) {
		this.id = id;
	}

	/**
	 * Serializa el objeto en un fichero temporal nuevo.
	 * @param objeto Objeto serializable
	 * @return Ruta del fichero
	 * @throws ExceptionMotor Si no se puede escribir
	 */
	public String guardaObjeto(Object objeto) throws ExceptionMotor {
		File f = FuncionesUtiles.getFuncionesUtiles().creaArchivoTemporal("SWAP" + id + "_", ".ser");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(objeto);
			return f.getAbsolutePath();
		} catch (Exception ex) {
			f.delete();
			throw new ExceptionMotor(ex, "Swap de " + id);
		}
	}

	/**
	 * Lee el objeto guardado con guardaObjeto (el fichero se queda: lo borra quien lo restaura).
	 * @param ruta Ruta del fichero
	 * @return El objeto
	 * @throws ExceptionMotor Si no se puede leer
	 */
	public Object recuperaObjeto(String ruta) throws ExceptionMotor {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ruta))) {
			return in.readObject();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Recuperando swap de " + id + " de " + ruta);
		}
	}
}
