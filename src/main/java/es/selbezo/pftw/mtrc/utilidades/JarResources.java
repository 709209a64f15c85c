package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.xml.sax.InputSource;

/**
 * Acceso a los recursos (entradas) de un fichero jar.
 * <p>Cada lectura abre el jar, copia la entrada a memoria y lo cierra, de modo que
 * el objeto s&oacute;lo guarda la ruta y se puede serializar.</p>
 */
public class JarResources implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Ruta del jar */
	private final String rutaJar;

	/**
	 * @param rutaJar Ruta del jar
	 * @throws ExceptionMotor Si el jar no existe
	 */
	public JarResources(String rutaJar) throws ExceptionMotor {
		if (rutaJar == null || !new File(rutaJar).isFile()) {
			throw new ExceptionMotor("No existe el jar " + rutaJar);
		}
		this.rutaJar = rutaJar;
	}

	/**
	 * @param recurso Nombre de la entrada (con o sin "/" inicial)
	 * @return Su contenido
	 * @throws ExceptionMotor Si no existe la entrada o no se puede leer
	 */
	public byte[] getResource(String recurso) throws ExceptionMotor {
		String nombre = (recurso != null && recurso.startsWith("/")) ? recurso.substring(1) : recurso;
		try (JarFile jar = new JarFile(rutaJar)) {
			ZipEntry entrada = (nombre == null) ? null : jar.getEntry(nombre);
			if (entrada == null) {
				throw new ExceptionMotor("No existe el recurso " + recurso + " en " + rutaJar);
			}
			try (InputStream is = jar.getInputStream(entrada)) {
				return is.readAllBytes();
			}
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Recurso " + recurso + " en " + rutaJar);
		}
	}

	/**
	 * @param recurso Nombre de la entrada
	 * @return Flujo con su contenido
	 * @throws ExceptionMotor Si no existe la entrada o no se puede leer
	 */
	public InputStream getResourceInputStream(String recurso) throws ExceptionMotor {
		return new ByteArrayInputStream(getResource(recurso));
	}

	/**
	 * @param recurso Nombre de la entrada
	 * @return InputSource (para SAX/DOM) con su contenido
	 * @throws ExceptionMotor Si no existe la entrada o no se puede leer
	 */
	public InputSource getResourceInputSource(String recurso) throws ExceptionMotor {
		InputSource is = new InputSource(getResourceInputStream(recurso));
		is.setSystemId(recurso);
		return is;
	}
}
