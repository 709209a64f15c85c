/*
 * Declares a serializable factory that produces instances from a class name and is configured
 * through a property string, a jar path and a class loader.
 */
package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;

/**
 * Generador dinamico de clases en base al nombre de las Anotaciones
 * pre-compiladas.
 */

public interface IGeneradorDinamicoClases extends Serializable {

	public Object crearInstanciaClase(String nombre) throws ExceptionMotor;

	public String getPropiedad();

	public void setPropiedad(String propiedad);

	public String getRutaFicheroJar();

	public void setRutaFicheroJar(String rutaFicheroJar);

	public boolean setClassLoader(ClassLoader cargador);

	public Class<?>[] clasesConstructor(Class<?> clase, Object[] parametros);

	/**
	 * The four loadClassFromJarFile overloads differ only in whether constructor arguments and a
	 * parent class loader are supplied, and none of them declares a checked exception, unlike
	 * crearInstanciaClase.
	 */
	public Object loadClassFromJarFile(String nombreClase, Object[] parametros, ClassLoader padre);

	public Object loadClassFromJarFile(String nombreClase, ClassLoader padre);

	public Object loadClassFromJarFile(String nombreClase, Object[] parametros);

	public Object loadClassFromJarFile(String nombreClase);
}
