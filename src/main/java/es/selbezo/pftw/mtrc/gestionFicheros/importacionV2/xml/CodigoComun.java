/*
 * Provides shared groundwork for XML import steps. init must run first: it takes the XML
 * translation manager cached on the file manager, or loads one and caches it there, and then
 * registers it as this step's manager. The error and warning lists are read from the file manager.
 * At most one read stream is held, and any previous stream is closed before a new one is stored.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.xml;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.GestorTraduccionesXML;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.Comun;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * CodigoComun.java
 */
public abstract class CodigoComun extends Comun implements IAop  {
	private static final long serialVersionUID = 1L;
	/**
	 * Manejador para leer el fichero XML
	 */	
	protected InputStream isFicheroLectura = null;
	/**
	 * Nombre del XML que estamos leyendo
	 */	
	protected String nombreFicheroLectura = "";
	/**
	 * Tabla de la que estamos leyendo
	 */	
	protected String tablaActual = "";
	/**
	 * Clase que parsea los ficheros XML
	 */	
	protected GestorTraduccionesXML gestorXML = null;


	/**
	 * The cache on the file manager lets later steps reuse one loaded structure. If loading fails,
	 * the field is cleared and nothing is cached before the exception is thrown.
	 */
	public void init(Object[] parametros) throws ExceptionMotor {
		super.init(parametros);
		this.gestorXML = (GestorTraduccionesXML)getGestorFichero().getGestorTraducciones();
		if (this.gestorXML == null) {
			this.gestorXML = new GestorTraduccionesXML();
			if (!this.gestorXML.cargarEstructura(getGestorFichero().getFicheroGestorTraducciones())) {
				this.gestorXML = null;
				throw new ExceptionMotor("Imposible abrir GestorTraducciones");
			} else {
				getGestorFichero().setGestorTraducciones(this.gestorXML);
			}
		}
		setGestor(this.gestorXML);
		
	}
	public boolean getSuperoNumeroMaximoErrores() {
		return isSuperoNumeroMaximoErrores();
	}
	
	public List<IRegError> getListaErrores() throws ExceptionMotor{
		try {
			return getGestorFichero().getListaErrores();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	public List<IRegError> getListaWarning() throws ExceptionMotor{
		try {
			return getGestorFichero().getListaWarning();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * The stream passed in becomes owned here and is released by cerrarFichero, including on the
	 * next open.
	 */
	protected boolean abrirFichero(InputStream is) throws ExceptionMotor {
		try {
			cerrarFichero();
			this.isFicheroLectura = is;

			return true;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Abre un fichero para leerlo
	 * @param ficheroTXT fichero a abrir
	 */
	protected boolean  abrirFichero(String ficheroTXT) throws ExceptionMotor{
		try {
			cerrarFichero();
			this.nombreFicheroLectura = ficheroTXT;
			// If the file cannot be opened, the error surfaces as ExceptionMotor, but
			// nombreFicheroLectura already holds the new name.
			return abrirFichero(new FileInputStream(ficheroTXT));
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	/**
	 * Cierra el fichero que se este leyendo
	 */
	public void cerrarFichero() throws ExceptionMotor {
		try {
			if (this.isFicheroLectura != null) {
				try {
					// Close failures are ignored so the field is still reset to null and the next
					// open is not blocked.
					this.isFicheroLectura.close();
				} catch (Exception Ex) {
				}
				this.isFicheroLectura = null;
			}
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
}
