package es.selbezo.pftw.mtrc.motor.modelo;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.IGestorTraduccionesXML;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.ITransformaciones;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.odbc.IPreviousBBDDManager;
import es.selbezo.pftw.mtrc.motor.IFuncionalidadPersonalizadaModelo;
import es.selbezo.pftw.mtrc.motor.IValidador;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.origenDatos.IPersistencia;
import es.selbezo.pftw.mtrc.procesadorReglas.IReglas;
import es.selbezo.pftw.mtrc.utilidades.ClassLoaderFromBytes;
import es.selbezo.pftw.mtrc.utilidades.IGeneradorDinamicoClases;
import es.selbezo.pftw.mtrc.utilidades.IGestorDatosAuxiliares;
import es.selbezo.pftw.mtrc.utilidades.IGestorDatosOpciones;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Interfaz de acceso a los distintos componentes y datos de un fichero modelo
 */
public interface IModelo extends IAop, Serializable {

	/**
	 * Unlike most getters here, getInfoExtra, getClassLoader and getListaBinariosClases declare no
	 * ExceptionMotor, so they cannot report failure through it.
	 */
	public Map<String, String> getInfoExtra();
	public IGestorConfiguracion getGestorConfiguracion() throws ExceptionMotor;
	public IGestorDatosAuxiliares getGestorDatosAuxiliares()
	                                                    throws ExceptionMotor;
	public IGestorDatosOpciones getGestorDatosOpciones()    throws ExceptionMotor;
	public IPreviousBBDDManager getGestorAnnioAnterior()  throws ExceptionMotor;
	public IValidador getClaseValidador()                  throws ExceptionMotor;
	public IReglas getClaseCodigoReglas()                 throws ExceptionMotor;
	/**
	 * Two loaders are exposed with separate setters: a plain ClassLoader here and a
	 * ClassLoaderFromBytes through getCloader and setCloader. Whoever replaces one must decide
	 * whether the other has to change too.
	 */
	public ClassLoader getClassLoader();
	
	/**
	 * The list argument is meant to receive log output while the loader is obtained, so pass a
	 * list that accepts additions.
	 */
	public ClassLoaderFromBytes getCloader(List<Object> logSalidaAntlp) 
											throws ExceptionMotor;
	
	public void setCloader(ClassLoaderFromBytes cLoader);
	public void setClassLoader(ClassLoader cLoader);
	
	/**
	 * The translation managers, like the file-manager binary below, are obtained per session,
	 * while the other managers here take no session argument.
	 */
	public IGestorTraduccionesBOE getGestorTraduccionesBOE(ISesion sesion) 
											throws ExceptionMotor;
	
	public IGestorTraduccionesXML getGestorTraduccionesXML(ISesion sesion) 
											throws ExceptionMotor;
	
	public byte[] getBinarioGestorFicheros(ISesion sesion)
													throws ExceptionMotor;
	
	public List<Object> getListaBinariosClases();
	
	public IGeneradorDinamicoClases getClaseGeneradorDinamicoClases()
                                                  throws ExceptionMotor;
	
	public IFuncionalidadPersonalizadaModelo
								getFuncionalidadPersonalizadaModelo()
												throws ExceptionMotor;
	
	/**
	 * SesionCloned calls obtener(sesion) on this object to get the data source it stores, so
	 * whatever obtener returns for a session ends up inside serialized session copies.
	 */
	public IPersistencia getPersistenciaObj() throws ExceptionMotor;

	/**
	 * Nombre completo del fuente del fichero modelo (.jar -> con ruta)
	 */
	public String getNombreCompletoJar() throws ExceptionMotor;
	
	/**
	 * Nombre del alias del modelo.
	 */
	public String getAlias() throws ExceptionMotor;

	/**
	 * Crea una instanciacion de una clase situada en el Jar
	 *
	 * @param nombreClase  Recibe el nombre de la clase a instanciar
	 * @param parametros   Un array con los parametros del constructor.
	 *
	 * @return objeto con la instancia de la clase solicitada
	 */
	public Object dameInstanciaDeClase(String nombreClase,
										Object[] parametros)
										throws ExceptionMotor;
	
	/**
	 * Devuelve el interface transfomaciones con datos y metodos para
	 * traducir valores de una tabla transformaciones concreta.
	 *
	 * @return ITransformaciones Interface transformaciones
	 * @throws ExceptionMotor Lanzada por cualquier error en la capa
	 */
	public ITransformaciones getClaseTransformaciones()
													throws ExceptionMotor;
	
	// ------------------------------------------------------------------
    //
	// Redefine el objeto de transformaciones en tiempo de ejecucion
    //
    // Parametros:
    //
    //     implemImportarTransPersMod
    //         Instancia de la implementacion de transformaciones a usar.
    //
    // Excepciones:
    //
    //     ExceptionMotor
    //         Captura cualquier error en el metodo.
    //
    // ------------------------------------------------------------------  	
	public void setTransformacionesPersonalizadaModelo(
							ITransformaciones implemImportarTransPersMod)
							throws ExceptionMotor;
  	
	// ------------------------------------------------------------------
    //
    // Rescata los nombres de los ficheros de transformaciones
    //
    // Excepciones
    //
    //      ExceptionMotor
    //          Excepcion general.
    //
    // ------------------------------------------------------------------  	
	public String [] getFicherosTrans(String entradaTrans)
	                                            throws ExceptionMotor;
	
	// ------------------------------------------------------------------
	//
	// Devuelve el puntero al listado de transformaciones cargado.
	//
	// Excepciones
	//
	//     ExceptionMotor
	//         Excepcion generada por cualquier error propio.
	//
	// ------------------------------------------------------------------
    public List<ITipoDatosCampoValor> getListadoTransCargados()
                                                  throws ExceptionMotor;
}
