package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.InputStream;
import java.io.Serializable;

import org.xml.sax.InputSource;

/**
 * Esta clase proporciona mecanismos de acceso al jar en tiempo de ejecuci&oacute;n puesto que
 * Java no proporciona a nivel de aplicaci&oacute;n un mecanismo propio para acceder al contenido
 * del jar como en el caso tradicional haciendo uso del m&eacute;todo 
 * ClassLoader.getResourceAsStream().
 */
public final class LectorFicheroJar implements Serializable
{
	/**
	 * Identificador &uacute;nico de versi&oacute;n
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Variable de clase que mantiene una instancia de la clase JarResources que permite acceder 
	 * al jar en tiempo de ejecuci&oacute;n
	 * @see JarResources
	 */
	private JarResources jar = null;
	
	/**
	 * Constructor de la clase, recibe como par&aacute;metro la ruta del fichero a leer.
	 * @param sRutaFichero
	 * 			Path del fichero a leer
	 * @exception ExceptionMotor
	 */
	public LectorFicheroJar(String sRutaFichero) throws ExceptionMotor
	{
		try
		{
			// Any failure while building JarResources is rethrown as ExceptionMotor, so callers
			// only ever handle that one exception type.
			jar = new JarResources(sRutaFichero);
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtenemos un InputStream del recurso solicitado (por ejemplo una plantilla)
	 * @param nombreRecurso
	 * 			Ruta o id del recurso a obtener
	 * @return InputStream con el flujo de datos del recurso solicitado
	 * @exception ExceptionMotor
	 * @see InputStream
	 */
	public InputStream getInputStream(String nombreRecurso) throws ExceptionMotor
	{
		try
		{
			return jar.getResourceInputStream(nombreRecurso);
		}
		catch (Exception ex)
		{
			// Unlike the constructor and getInputSource, this wrapper passes the resource name
			// along with the cause, so the error can say which entry failed.
			throw new ExceptionMotor(ex, nombreRecurso);
		}
	}
	
	/**
	 * Obtiene un objeto InputSource del recurso interno del fichero jar solicitado
	 * @param nombreRecurso
	 * 			Ruta o id del recurso a obtener
	 * @return InputSource con los datos del fichero
	 * @exception ExceptionMotor
	 * @see InputSource
	 */
	public InputSource getInputSource(String nombreRecurso) throws ExceptionMotor
	{
		InputSource res = null;
		try
		{
			// Only the cause is wrapped here, without the resource name.
			res = jar.getResourceInputSource(nombreRecurso);
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
		return res;
	}
}
