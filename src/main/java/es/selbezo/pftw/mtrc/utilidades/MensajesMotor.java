package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Esta clase permite devolver el mensaje correspondiente al c&oacute;digo (identificador del 
 * mensaje)
 * <p>Es el corazón de la implementación de la internacionalización</p>
 */
public class MensajesMotor
{
	
	/**
	 * Cadena de texto con el nombre del fichero properties
	 */
	private  String nombreFicheroPropiedades = "mensajes.properties";
	/**
	 * Ruta donde se almacenan los distintos idiomas de los mensajes, si se cambiara el nombre 
	 * solo habr&aacute; que cambiar esta variable.
	 */
	private final String PAQUETE_BASE = "/es/selbezo/pftw/mtrc/mensajes";
	/**
	 * Loaded files are cached by file name, so switching back to a language already used does not
	 * read its file again.
	 */
	private Map<String, Properties> cacheProperties = new HashMap<String, Properties>();
	
	/**
	 * Constructor
	 * @param i18n
	 * 			Cadena con el identificativo del idioma
	 */
	public MensajesMotor(String i18n)
	{
		/*
		 * Asignamos el fichero de mensajes correspondiente al idioma indicado o el fichero 
		 * por defecto mensajes.properties si no se indica idioma.
		 */
		if (i18n != null && i18n.length() > 0)
	       nombreFicheroPropiedades = "mensajes" + i18n + ".properties";
		else
		   nombreFicheroPropiedades = "mensajes.properties"; // idioma por defecto
	}
	
	/**
	 * Cambia el idioma por defecto
	 * @param cadenaIdioma
	 * 		  Codigo del idioma
	 * @exception ExceptionMotor
	 */
	public void setIdioma(String cadenaIdioma) throws ExceptionMotor
	{
		// Unlike the constructor, null or empty is not mapped to the default: null gives
		// "mensajesnull.properties". The file is loaded at once, so a missing file fails here
		// rather than on the first get.
		nombreFicheroPropiedades = "mensajes" + cadenaIdioma + ".properties";
		cargaFicheroPropiedades();
	}
	
    /**
     * Obtiene el mensaje correspondiente al c&oacute;digo pasado como argumento y leyendo la 
     * informaci&oacute;n del fichero correspondiente a los mensajes del sistema (properties)
     * @param claveMensaje
     *        Clave del mensaje en el fichero properties
     * @return Cadena de texto con el mensaje correspondiente a la clave
     * @exception ExceptionMotor
     */
	public String get(String claveMensaje) throws ExceptionMotor
	{
		try
		{
			String resultado = null;
			
			// Every lookup goes through the cache, so only the first get per language reads the
			// file.
			Properties props = cargaFicheroPropiedades();
			resultado = props.getProperty(claveMensaje);			
			// Si no se encuentra la clave se lanza una excepcion
			if (resultado == null) 
			{
				throw new ExceptionMotor("No está configurada la clave de mensaje " + claveMensaje + " del fichero de mensajes del componente " + "mensajes");
			}		
	        return resultado;
		}
		catch (ExceptionMotor em)
		{
			throw em;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
    
	/**
	 * Funcion encargada de cargar una sola vez el contenido de cada fichero de propiedades
	 * @return Properties cargado.
	 * @exception ExceptionMotor
	 */
	private Properties cargaFicheroPropiedades() throws ExceptionMotor
	{
		try
		{			
            Properties props = null;
            if(cacheProperties.containsKey(nombreFicheroPropiedades)) {
                props = cacheProperties.get(nombreFicheroPropiedades);
            }else{
            	// getResourceAsStream returns null for a missing file. Properties.load(null) then
            	// throws NullPointerException, which is reported below as an unconfigured messages
            	// file.
            	InputStream inputStream = MensajesMotor.class.getResourceAsStream(PAQUETE_BASE + "/" + nombreFicheroPropiedades);		
				props = new Properties();			
				try {
	                props.load(inputStream);
	                // The file is cached only after a successful load, so a failed load is
	                // attempted again on the next call.
	                cacheProperties.put(nombreFicheroPropiedades, props);
	            } catch (Exception e) {
	                throw new ExceptionMotor("No se ha configurado el fichero de mensajes del motor", e);
	            }
				finally
				{
					try
					{
						// An exception thrown while closing replaces any exception already thrown
						// by the load.
						if (inputStream != null) inputStream.close();
					} catch (IOException e)
					{
						throw new ExceptionMotor("No se ha configurado el fichero de mensajes del motor", e);
					}					
				}
            }
            return props;			
		}
		catch (ExceptionMotor em)
		{
			throw em;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Destruye el objeto actual liberando los recursos ocupados
	 */
	public void dispose(){
		// After dispose the cache is null: get then fails with ExceptionMotor, and getTamanoCache
		// fails with NullPointerException.
		if( cacheProperties != null)
		{
			cacheProperties.clear();
			cacheProperties = null;
		}
	}
	
	/**
	 * Number of message files loaded so far, one per language used.
	 */
	public int getTamanoCache(){
		return cacheProperties.size();
	}
	
}
