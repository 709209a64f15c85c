package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosReglasTipoYPartidas;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Clase encargada de manejar el gestor de traducciones aportado al compilador.
 */
public final class ManejadorGestorTraducciones implements Serializable
{
	/**
	 * Identificador &uacute;nico de versi&oacute;n
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Instancia intermedia del gestor de traducciones para interactuar con los datos
	 */
	private IGestorTraducciones gt = null;
	
	/**
	 * Constanto string con el literal devuelto en el error provocado por la ausencia del 
	 * gestor de traducciones
	 */
	private static final String LITERAL_ERR_GESTOR_TRADUCCIONES_NO_CREADO = "El gestor de traducciones no existe, imposible hacer nada";
	
	/**
	 * Constructor de la clase
	 * @param referenciaAlGestorDeFicheros
	 * 			Instancia del gestor de ficheros para poder acceder al gestor de traducciones
	 */
	public ManejadorGestorTraducciones(IGestorFicheros referenciaAlGestorDeFicheros)
	{
		// If the file manager returns null, gt stays null, and the table getters below report
		// LITERAL_ERR_GESTOR_TRADUCCIONES_NO_CREADO instead of failing with NullPointerException.
		gt = (IGestorTraducciones)referenciaAlGestorDeFicheros.getGestorTraducciones();
	}
	
	/**
	 * Obtiene la lista de tablas
	 * @return Lista de tablas (en formato de IGestorTraducciones)
	 * @exception ExceptionMotor
	 */
	public List<ITipoDatosTabla> getTablas() throws ExceptionMotor
	{
		try
		{
			// The null check gives a readable message. Without it, the NullPointerException would
			// reach the generic catch with no explanation.
			if (gt == null)
				throw new ExceptionMotor(LITERAL_ERR_GESTOR_TRADUCCIONES_NO_CREADO);
			
			return gt.getTablas();
		}
		catch (ExceptionMotor ex)
		{
			// ExceptionMotor from the manager passes through unchanged. Any other exception is
			// wrapped once in the catch below. Every method in this class follows this pattern.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtiene la lista de tablas auxiliares
	 * @return Lista de tablas auxiliares (en formato de IGestorTraducciones)
	 * @exception ExceptionMotor
	 */
	public List<ITipoDatosTabla> getTablasAuxiliares() throws ExceptionMotor
	{
		try
		{
			if (gt == null)
				throw new ExceptionMotor(LITERAL_ERR_GESTOR_TRADUCCIONES_NO_CREADO);
			
			return gt.getTablasAuxiliares();
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtiene las propiedades de la tabla indicada en el parámetro nombreTabla
	 * @param nombreTabla
	 * 			Nombre de la tabla
	 * @return Mapa con las propiedades de la tabla
	 * @exception ExceptionMotor
	 */
	public Map<String, String> getPropiedadesDeTabla(String nombreTabla) throws ExceptionMotor
	{
		try
		{
			if (gt == null)
				throw new ExceptionMotor(LITERAL_ERR_GESTOR_TRADUCCIONES_NO_CREADO);
			return gt.getTabla(nombreTabla);
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtiene los campos de la tabla indicada
	 * @param nombreTabla
	 * 			Nombre de la tabla
	 * @return Lista con los campos de la tabla
	 * @exception ExceptionMotor
	 */
	public List<ITipoDatosCampos> getCamposDeTabla(String nombreTabla) throws ExceptionMotor
	{
		try
		{
			if (gt == null)
				throw new ExceptionMotor(LITERAL_ERR_GESTOR_TRADUCCIONES_NO_CREADO);
			// If getTablaEntry returns null, the NullPointerException from getCampos is wrapped by
			// the generic catch, so the caller gets ExceptionMotor rather than null.
			return gt.getTablaEntry(nombreTabla).getCampos();
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtiene los campos de una tabla auxiliar
	 * @param nombreTabla
	 * 			Nombre de la tabla
	 * @return Lista de campos de la tabla auxiliar
	 * @exception ExceptionMotor
	 */
	public List<ITipoDatosCampos> getCamposDeTablaAuxiliar(String nombreTabla) throws ExceptionMotor
	{
		try
		{
			if (gt == null)
				throw new ExceptionMotor(LITERAL_ERR_GESTOR_TRADUCCIONES_NO_CREADO);
			
			// The same applies here if getTablaAuxiliarEntry returns null.
			return gt.getTablaAuxiliarEntry(nombreTabla).getCampos();
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtiene los campos de inicializaci&oacute;n de las tablas
	 * @return Mapa con los campos de inicializaci&oacute;n de las tablas
	 * @exception ExceptionMotor
	 */
	public Map<String, List<String>> getCamposInicializacionTablas() throws ExceptionMotor
	{
		try
		{
			// From here on the methods do not check gt. With no translation manager, the
			// NullPointerException reaches the generic catch and is wrapped without the
			// LITERAL_ERR_GESTOR_TRADUCCIONES_NO_CREADO message.
			return gt.getCamposInicializacionTablas();
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtiene las constantes
	 * @return Mapa con las constantes configuradas
	 * @exception ExceptionMotor
	 */
	public Map<String, String> getConstantes() throws ExceptionMotor
	{
		try
		{
			// No gt check here; see getCamposInicializacionTablas.
			return gt.getConstantes();
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtiene todas las variables
	 * @return Mapa con las variables configuradas en el componente de traducci&oacute;n
	 * @exception ExceptionMotor
	 */
	public Map<String, String> getVariables() throws ExceptionMotor
	{
		try
		{
			// No gt check here; see getCamposInicializacionTablas.
			return gt.getVariables();
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtiene la lista de todas las reglas aplicables a un fichero
	 * @return Lista de reglas que se pueden aplicar a los ficheros
	 * @exception ExceptionMotor
	 */
	public List<ITipoDatosReglasTipoYPartidas> getReglasFichero() throws ExceptionMotor
	{
		try
		{
			// No gt check here; see getCamposInicializacionTablas.
			return gt.getReglasFichero();
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtiene la lista de todas las reglas aplicables a un registro
	 * @return Lista de reglas que se pueden aplicar a los registros del fichero
	 * @exception ExceptionMotor
	 */
	public List<ITipoDatosReglasTipoYPartidas> getReglasRegistro() throws ExceptionMotor
	{
		try
		{
			// No gt check here; see getCamposInicializacionTablas.
			return gt.getReglasRegistro();
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Obtiene la lista de secuencias definidas en el componente de traducci&oacute;n
	 * @return Lista de secuencias del componente de traducci&oacute;n
	 * @exception ExceptionMotor 
	 */
	public List<Object> getSecuencias() throws ExceptionMotor
	{
		try
		{
			// No gt check here; see getCamposInicializacionTablas.
			return gt.getSecuencias();
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
}
