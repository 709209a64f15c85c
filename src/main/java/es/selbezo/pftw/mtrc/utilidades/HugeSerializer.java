package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializador Jerarquico de objetos que permita gestionar volumetrias de
 * ilimitadas de datos.
 */
public final class HugeSerializer implements Serializable {
	/** serial Version UID */
	private static final long	serialVersionUID	= 1L;

	/** Objeto de escritura de salida */
	private transient ObjectOutputStream	writer	= null;

	/** Objeto de escritura de entrada */
	private transient ObjectInputStream	reader	= null;

	/** Para controlar el contador desendente */
	private int					contadorDescendente	= 0;

	/** Para controlar el contador ascendente */
	private int					contadorAscendente	= 0;

	/** indice del fichero actual */
	private int					indexFicheroActual	= -1;

	/** El listado de fichero parta trabajar con ellos */
	private List<String>		listaFicheros		= null;

	/** Maximo numero de registros que sera capaz de almacenar por fichero */
	private int					maxFileRecords		= 500;

	/** Para saber la página actual que se esta procesando */
	private int					paginaActual		= 0;

	/**
	 * setmaxFileRecords.<br>
	 * <p>
	 * Para establecer el Max maxFileRecords <br>
	 * </p>
	 * 
	 * @param max
	 * @return true
	 */
	public boolean setmaxFileRecords(int max) {
		// The page size can change only while no file exists, and it must be at least 1, because
		// existing files were cut using the old size. finalizaClase empties the list, which allows
		// a change again.
		if (this.listaFicheros.size() <= 0 && max >= 1) {
			this.maxFileRecords = max;
			return true;
		}
		return false;
	}

	/**
	 * guardaObjeto.<br>
	 * <p>
	 * Para guardar el objeto que deseemos <br>
	 * </p>
	 * 
	 * @param obj
	 * @return true
	 */
	public boolean guardaObjeto(Object obj) throws ExceptionMotor {
		try {
			// Writing after any read discards everything: all files are deleted and the counters
			// reset. A fresh instance also starts here, with no writer.
			if (this.reader != null) {
				finalizaClase();
				inicializaClase();
			} else if (this.writer == null)
				inicializaClase();
			// Gestionamos el fichero temporal que queremos escribir
			this.contadorDescendente++;
			// paginaActual is the number of files created so far. With maxFileRecords 500, the
			// first file holds objects 1 to 500; object 501 gives 1*500 < 501 and opens a second
			// file.
			if ((this.paginaActual * this.maxFileRecords) < this.contadorDescendente) {
				// Si se requiere un fichero nuevo
				newFile();
			}
			// Escribimos el objeto en el fichero
			this.writer.writeObject(obj);
			return true;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * recuperaObjetoInverso.<br>
	 * <p>
	 * Para obtener de nuevo el objeto en su valor inicial partiendo desde el
	 * final <br>
	 * </p>
	 * 
	 * @return el objeto recuperado, o null si no quedan mas.
	 * @throws ExceptionMotor En caso de error
	 */
	public Object recuperaObjetoInverso() throws ExceptionMotor {
		try {
			// No files means nothing was written since creation or the last finalizaClase. This is
			// treated as an error, not as end of data.
			if (this.listaFicheros.size() == 0)
				throw new ExceptionMotor("No existen datos a recuperar");
			// Cerramos el fichero de escritura
			if (this.writer != null) {
				// Closing flushes buffered objects to disk before the file is read. The null
				// writer also makes the next guardaObjeto start over.
				this.writer.flush();
				this.writer.close();
				this.writer = null;
			}
			// Si definitivamente no hay nada que mostrar no retornamos nada
			if (this.contadorDescendente == 0)
				return null;
			// Si hay algo que mostrar claro está...
			// Seleccionamos el fichero que queremos leer
			this.indexFicheroActual = (this.contadorDescendente - 1) / this.maxFileRecords;
			// Cerramos el fichero de lectura
			if (this.reader != null) {
				this.reader.close();
				this.reader = null;
			}
			// Definimos el fichero que deseamos visualizar
			File f = new File(this.listaFicheros.get(this.indexFicheroActual));
			FileInputStream fTmp = new FileInputStream(f);
			f = null;
			// Colocamos el cursor en el fichero que deseamos visualizar
			this.reader = new ObjectInputStream(fTmp);
			fTmp = null;
			// Each call reopens the file holding the last remaining object and skips the ones
			// before it. With 500 per file and 501 objects, the first call opens file 1 and skips
			// nothing; the next call reads file 0 after skipping 499.
			for (int i = 1; i < this.contadorDescendente - (this.indexFicheroActual * this.maxFileRecords); i++) {
				this.reader.readObject();
			}
			// Decrementamos el contador
			this.contadorDescendente--;
			// contadorDescendente is also the upper bound for recuperaObjeto, so reverse reads
			// shrink what forward reads can reach.
			return this.reader.readObject();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (EOFException ex) {
			// No hay más registro que mostrar, retornamos null para continuar
			return null;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * recuperaObjeto.<br>
	 * <p>
	 * Para obtener de nuevo el objeto en su valor inicial partiendo desde el
	 * inicio <br>
	 * </p>
	 * 
	 * @return el objeto recuperado, o null si no quedan mas.
	 * @throws ExceptionMotor En caso de error
	 */
	public Object recuperaObjeto() throws ExceptionMotor {
		try {
			if (this.listaFicheros.size() == 0)
				throw new ExceptionMotor("No existen datos a recuperar");
			// Cerramos el fichero de escritura
			if (this.writer != null) {
				this.writer.flush();
				this.writer.close();
				this.writer = null;
			}
			// Si definitivamente no hay nada que mostrar no retornamos nada
			if (this.contadorAscendente >= this.contadorDescendente)
				return null;
			// Si hay algo que mostrar claro está...
			// Seleccionamos el fichero que queremos leer
			if (this.indexFicheroActual != this.contadorAscendente / this.maxFileRecords) {
				// Cerramos el fichero de lectura
				if (this.reader != null) {
					// A file is reopened only when the position crosses into another file; within
					// a file the stream reads sequentially. With 500 per file, position 500 opens
					// file 1. The initial index of -1 forces an open on the first read.
					this.reader.close();
					this.reader = null;
				}
				// Definimos el fichero que deseamos visualizar
				this.indexFicheroActual = this.contadorAscendente / this.maxFileRecords;
				File f = new File(this.listaFicheros.get(this.indexFicheroActual));
				FileInputStream fTmp = new FileInputStream(f);
				f = null;
				// Colocamos el cursor en el fichero que deseamos visualizar
				this.reader = new ObjectInputStream(fTmp);
				fTmp = null;
			}
			// Incremented before reading, so the index checked above is the zero-based position
			// being read now.
			this.contadorAscendente++;
			return this.reader.readObject();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (EOFException ex) {
			// No hay más registro que mostrar, retornamos null para continuar
			return null;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * newFile.<br>
	 * <p>
	 * Para crear un fichero para almacenar los datos <br>
	 * </p>
	 * 
	 * @return true
	 * @throws ExceptionMotor En caso de fallos
	 */
	private boolean newFile() throws ExceptionMotor {
		try {
			if (this.writer != null) {
				this.writer.flush();
				this.writer.close();
				this.writer = null;
			}
			// Gestionamos el fichero temporal que queremos escribir
			File f = null;
			// Creamos un nuevo fichero temporal y lo a&#241;adimos al listado
			f = FuncionesUtiles.getFuncionesUtiles().creaArchivoTemporal("HSer", ".Tmp");
			// The path is recorded before the stream opens, so finalizaClase deletes the file even
			// if opening fails.
			this.listaFicheros.add(f.getPath());
			FileOutputStream fTmp = new FileOutputStream(f);
			this.writer = new ObjectOutputStream(fTmp);
			fTmp = null;
			f = null;
			this.paginaActual++;
			return true;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * inicializaClase.<br>
	 * <p>
	 * Para iniciar el componente de tratamiento de las listas
	 * </p>
	 * 
	 * @return estado
	 * @throws ExceptionMotor En caso de fallos
	 */
	private boolean inicializaClase() throws ExceptionMotor {
		try {
			// Ahora ponemos todos los valores a su valor inicial
			finalizaClase();
			// Ahora configuramos los contadores a sus valor inicial
			this.contadorDescendente = 0;
			this.contadorAscendente = 0;
			this.indexFicheroActual = -1;
			// finalizaClase leaves paginaActual alone, so it must be reset here or the file-switch
			// threshold in guardaObjeto would be off.
			this.paginaActual = 0;
			// Generamos el fichero de escritura y su gestion de lectura
			return newFile();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * finalizaClase.<br>
	 * <p>
	 * Para terminar el componente de tratamiento de las listas
	 * </p>
	 * 
	 * @return estado
	 * @throws ExceptionMotor En caso de fallos
	 */
	public boolean finalizaClase() throws ExceptionMotor {
		try {
			// Cerramos todos los canales abiertos
			if (this.reader != null) {
				this.reader.close();
				this.reader = null;
			}
			if (this.writer != null) {
				this.writer.flush();
				this.writer.close();
				this.writer = null;
			}
			// Ahora iremos eliminando todos los ficheros generados
			for (int i = 0; i < this.listaFicheros.size(); i++) {
				File f = new File(this.listaFicheros.get(i));
				f.delete();
				f = null;
			}
			this.contadorDescendente = 0;
			this.contadorAscendente = 0;
			this.indexFicheroActual = -1;
			this.listaFicheros.clear();
			return true;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/** Creacion del Objeto */
	public HugeSerializer() {
		// The streams are transient, so they come back null after deserialization.
		this.listaFicheros = new ArrayList<String>();
	}

}
