package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * Esta clase permite leer ficheros planos, 
 * si fuera necesario almacena el contenido del fichero.
 * <p>Hace uso de la clase BufferedReaderEx</p>
 * @see BufferedReaderEx
 */
public final class LectorFicherosPlanos implements Serializable
{
	/**
	 * Identificador &uacute;nico de versi&oacute;n
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Variable donde se almacenara el nombre del fichero a recorrer
	 */
	private String nombreFichero = "";
	/**
	 * Flag para saber si hay un fichero abierto o no
	 */
	private boolean ficheroAbierto = false;
	/**
	 * Flag para almacenar si hemos llegado al final del fichero o no
	 */
	private boolean eof = false ;
	/**
	 * Variable para controlar si leemos o no con o sin retornos de carro, saltos de linea y
	 * tabuladores, en definitiva si se cargan los datos "tal cual" o "se eliminan los 
	 * caracteres no imprimibles (\t\n\d)"
	 */
	private boolean leercllf = false;
	/**
	 * Aqui Guardaremos un stream para los ficheros a los que estemos accediendo
	 */
	private FileInputStream fis = null;
	/**
	 * Aqui Guardaremos un stream para los ficheros a los que estemos accediendo
	 */
	private DataInputStream dis = null;
	/**
	 * Lector de ficheros con buffer de lectura
	 * {@link BufferedReaderEx}
	 */
	private BufferedReaderEx brd = null;
	/**
	 * Contador de l&iacute;neas le&iacute;das del fichero, para poder informar adecuadamente
	 * del error a los desarrolladores que usen la utilidad.
	 */
	private int numLinea = 0;
	
	/**
	 * Constructor de la clase
	 */
	public LectorFicherosPlanos()
	{
		super();
	}
	
	/**
	 * Constructor de la clase pasandole la ruta al fichero a leer
	 * @param rutaFicheroTXT
	 * 			Ruta o path del fichero a leer
	 */
	public LectorFicherosPlanos(String rutaFicheroTXT)
	{
		super();
		nombreFichero = rutaFicheroTXT;
	}
	
	/**
	 * Abre el fichero indicado en el constructor, si se esta leyendo y a&uacute;n no se ha cerrado
	 * generara un error, no se puede abrir el mismo fichero dos veces.
	 * <p>La variable this.nombreFichero contendrá el nombre exacto del fichero abierto o dicho 
	 * de otra forma la ruta completa del fichero.</p>
	 * @return El devuelve verdadero o falso si se ha podido realizar o no la operaci&oacute;n.
	 * @throws ExceptionMotor
	 */
	public boolean abrirFichero() throws ExceptionMotor
    {
		try
		{
			// One file per instance: opening again before cerrarFichero would leave the previous
			// streams unreachable and never closed.
			if (ficheroAbierto == true)
				throw new ExceptionMotor("Ya existe un fichero abierto cierrelo primero");
			// An empty name is rejected here. A null name throws NullPointerException on length(),
			// which the generic catch wraps into ExceptionMotor.
			if ( nombreFichero.length() == 0 )
				throw new ExceptionMotor("Indique que fichero hay que abrir");
			
			fis = new FileInputStream(new File(nombreFichero));
	        dis = new DataInputStream(fis);
	        // Always decoded as ISO-8859-1, whatever the platform default. Every byte maps to
	        // exactly one character, so decoding never fails on unexpected bytes.
	        brd = new BufferedReaderEx (new InputStreamReader (dis,Charset.forName("ISO-8859-1")));
	        ficheroAbierto = true;
	        eof = false ;
	        numLinea = 0;
	        return true;
		}
		catch (ExceptionMotor ex)
		{
			// ExceptionMotor is rethrown untouched so the generic catch below does not wrap it a
			// second time.
			throw ex;
		}
		catch (Exception e)
		{
			throw new ExceptionMotor(e);
		}
    }
	
	/**
	 * Sobrecarga del m&eacute;todo abrirFichero, pero en este caso se le pasa el nombre del fichero
	 * a leer, que sustituye al pasado en el constructor.
	 * @param rutaFicheroTXT
	 * 			Ruta o path del fichero
	 * @return Verdadero o falso en funcion de los resultados de la operaci&oacute;n.
	 * @throws ExceptionMotor
	 * @see #abrirFichero()
	 */
	public boolean abrirFichero(String rutaFicheroTXT) throws ExceptionMotor
    {
		try
		{
			if (ficheroAbierto == true)
				throw new ExceptionMotor("Ya existe un fichero abierto cierrelo primero");
			
			// The name is replaced only after the open-file check. A call made while a file is
			// still open leaves the current name intact.
			nombreFichero = rutaFicheroTXT;
			return this.abrirFichero();
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception e)
		{
			throw new ExceptionMotor(e);
		}
    }
	
	/**
	 * Cierra el fichero abierto actualmente.
	 * @return Verdadero o falso en funcion de los resultados de la operaci&oacute;n.
	 * @throws ExceptionMotor
	 */
	public boolean cerrarFichero() throws ExceptionMotor
	{
		try
		{
			if (ficheroAbierto == false)
				throw new ExceptionMotor("No hay ningun fichero abierto");
			
			// The reader is closed first, then the streams it wraps. The references are then
			// cleared so a later abrirFichero builds fresh ones.
			brd.close () ;
			dis.close() ;
		    fis.close ();
		    brd = null ;
		    dis = null ;
		    fis = null ;
		    ficheroAbierto = false;
		    // After closing, getLineaFichero returns 0 and isEOF returns false until the next
		    // open.
		    numLinea = 0;
		    eof = false;
		    return true;
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception e)
		{
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Obtiene el n&uacute;mero de l&iacute;neas le&iacute;das del fichero.
	 * @return N&uacute;mero de l&iacute;neas leidas
	 */
	public int getLineaFichero()
    {
    	return this.numLinea;
    }
    
	/**
	 * Devuelve si hemos llegado o no al final del fichero
	 * @return Verdadero si se ha llegado al final del archivo, falso en caso contrario
	 */
	public boolean isEOF()
	{
		return this.eof;
	}
	
	/**
	 * Devuelve si se esta leyendo o no con o sin retornos de carro, saltos de linea y tabuladores,
	 * en definitiva si se cargan los datos "tal cual" o "se eliminan los caracteres no imprimibles
	 * (\t\n\d)"
	 * @return Verdadero o falso en funcion si se da el caso
	 */
	public boolean getleercllf()
	{
		return this.leercllf;
	}
	
	/**
	 * Determina si leemos o no con o sin retornos de carro, saltos de linea y tabuladores, en 
	 * definitiva si se cargan los datos "tal cual" o "se eliminan los caracteres no 
	 * imprimibles (\t\n\d)"
	 * @param habilitar true o false 
	 */
	public void setleercllf(boolean habilitar)
	{
		this.leercllf = habilitar;
		if (brd != null)
			brd.setIncludeCrLf(this.leercllf);
	}
	
	/**
	 * Lee el resto del fichero concatenando todas sus l&iacute;neas y marca el final del fichero.
	 * @return Contenido le&iacute;do o null si ya se hab&iacute;a llegado al final o no queda nada
	 * @exception ExceptionMotor una excepci&oacute;n
	 * @exception IOException Error de E/S
	 */
	public String lineaSiguiente() throws ExceptionMotor, IOException
	{
		if (ficheroAbierto == false)
			throw new ExceptionMotor("No hay ningun fichero abierto");
		
		// The first call consumes the whole file. Every later call returns null until the file is
		// closed and reopened.
		if ( eof == true)
			return null;
		
		// cadena stays null when no line is read, so an exhausted or empty file gives null, while
		// a file holding one blank line gives "". For example, lines "ab" and "cd" give "abcd" and
		// numLinea 2, unless the reader itself keeps the line endings.
		String cadena = null, cadenaAux = null;
		while ((cadenaAux = brd.readLine()) != null)
		{
			if ( cadena == null )
				cadena = "";
			
			cadena += cadenaAux;
			numLinea ++ ;
		}
		
		// End of file is marked as soon as the loop finishes, even when lines were returned in
		// this same call.
		eof = true;
		return cadena;
	}
	
	/**
	 * Establece el FileInputStream para la lectura
	 * @param fr
	 * 			FileInputStream
	 */
	public void setFileReader(FileInputStream fr)
	{
		// Only fis is replaced. The reader used by lineaSiguiente is built in abrirFichero, which
		// also overwrites this field.
		fis = fr;
	}
}
