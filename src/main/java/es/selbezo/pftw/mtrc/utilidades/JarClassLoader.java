/*
 * A SecureClassLoader that falls back to reading class bytes and resources straight out of one jar
 * file, given by path, when the normal lookup fails. findClass tries super.findClass first and
 * defines the class from the jar entry only on failure. findResource builds a jar URL when the
 * entry exists. getResourceAsStream reads the entry fully into memory without consulting the
 * parent. Each read opens and closes the jar again.
 */
package es.selbezo.pftw.mtrc.utilidades;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.security.SecureClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * ClassLoader que carga clases y recursos desde un fichero jar.
 */
public class JarClassLoader extends SecureClassLoader implements Serializable {

	/** Serial Version UID */
	private static final long	serialVersionUID	= 1L;
	// 1. Attribute declarations
	private final String		jar;

	// 2- Methods
	public JarClassLoader(ClassLoader parent, String jar) {
		super(parent);
		this.jar = jar;
	}

	@Override
	protected final Class<?> findClass(String name) throws ClassNotFoundException {
		Class<?> c = null;
		try {
			// Normal delegation
			c = super.findClass(name);
		} catch (ClassNotFoundException e) {
			// A name that starts or ends with a dot or contains ".." is rejected before it becomes
			// an entry path, chaining the first ClassNotFoundException.
			if (name.startsWith(".") || name.indexOf("..") != -1 || name.endsWith(".")) {
				throw new ClassNotFoundException(name, e);
			}
			try {
				byte[] b = getClassBytes(name);
				// Non-normal delegation.
				c = defineClass(name, b, 0, b.length);
			} catch (IOException e2) {
				// An absent entry or a read error surfaces as ClassNotFoundException with the
				// IOException as its cause.
				throw new ClassNotFoundException(name, e2);
			}
		}
		return c;
	}

	private byte[] getClassBytes(String name) throws IOException {
		// For example, "com.x.Foo" maps to the entry "com/x/Foo.class".
		return getRecurso(name.replace('.', '/').concat(".class"));
	}

	private byte[] getRecurso(String name) throws IOException {
		JarFile modeloJar = new JarFile(this.jar);
		try {
			JarEntry entrada = modeloJar.getJarEntry(name);
			// getJarEntry returns null for an absent name, and turning that into an IOException
			// lets callers map absence uniformly.
			if (entrada == null) {
				throw new IOException(name);
			}
			InputStream flujoEntrada = modeloJar.getInputStream(entrada);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int leido = 0;
			// Copies one byte at a time until read returns -1.
			while ((leido = flujoEntrada.read()) != -1) {
				out.write(leido);
			}
			out.flush();
			flujoEntrada.close();
			byte[] b = out.toByteArray();
			out.close();
			return b;
		} finally {
			// Closes the jar on every exit path, including the missing-entry IOException.
			modeloJar.close();
		}
	}

	@Override
	protected final URL findResource(String name) {
		URL url = super.findResource(name);
		// Only when super finds nothing; an IOException here leaves url null.
		if (url == null) {
			JarFile jarFile = null;
			try {
				jarFile = new JarFile(this.jar);
				final JarEntry recurso = jarFile.getJarEntry(name);
				if (recurso != null) {
					StringBuffer sb = new StringBuffer("jar:");
					sb.append(new URL("file", "", this.jar).toExternalForm());
					sb.append("!/");
					sb.append(name);
					url = new URL(sb.toString());
				}
			} catch (IOException e) {
				// not much we can do so fallthrough
			} finally {
				if (jarFile != null) {
					try {
						jarFile.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return url;
	}

	@Override
	public final InputStream getResourceAsStream(String name) {
		byte[] b = null;
		try {
			b = getRecurso(name);
			return new ByteArrayInputStream(b);
		} catch (IOException e) {
			// Null signals either a missing entry or a read failure, in line with ClassLoader's
			// convention for resources that are not found.
			return null;
		}
	}

}
