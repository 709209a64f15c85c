package es.selbezo.pftw.mtrc.motor;

import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clase FactoriaMotor.
 * 
 * Clase para la factoría de motor y los m&eacute;todos de los fabricadores.
 */

public final class FactoriaMotor implements Serializable
{
    /** Identificador de versi&oacute;n de la clase. */
    private static final long serialVersionUID = 1;

    /**
     * Tabla hash con la relaci&oacute;n entre los nombres de modelos y los
     * objeto de acceso de los modelos. Compartido por todas las sesiones.
     */
    private static volatile ConcurrentHashMap<String, IModelo> mapModelos = new ConcurrentHashMap<String, IModelo>();

    /**
     * Tabla hash con la relaci&oacute;n entre los nombres de modelos y la clave
     * de modificaci&oacute;n del modelo. Compartido por todas las sesiones.
     */
    private static volatile ConcurrentHashMap<String, String> mapModelosModKey = new ConcurrentHashMap<String, String>();

    /**
     * A&ntilde;ade en un mapa de modelos un acceso a un modelo del gestor de
     * configuraci&oacute;n. Si el modelo ya est&aacute; en
     * mapModelos lo sustituye.
     * 
     * @param nombreModelo
     *            Nombre del modelo.
     * @param modelo
     *            El modelo.
     * @param idModelo
     *            Clave de modificaci&oacute;n del modelo.
     * @throws ExceptionMotor
     *             Excepci&oacute;n del motor.
     */
    public static synchronized void addMapModelos(String nombreModelo,
            IModelo modelo, String idModelo) throws ExceptionMotor
    {
        // ConcurrentHashMap rejects null keys and values. A null name, model or key raises
        // NullPointerException here, and it reaches the caller wrapped in an ExceptionMotor.
        try
        {
            // Both maps are written under the same class lock, so the other synchronized methods
            // here never see a model without its modification key or the reverse. An existing
            // entry under the same name is replaced in both maps.
            FactoriaMotor.mapModelos.put(nombreModelo, modelo);
            // Keyed by the same name as the model, so borraMapModelos and limpiaEstaticosModelos
            // can keep the two maps aligned.
            FactoriaMotor.mapModelosModKey.put(nombreModelo, idModelo);
        }
        catch (Exception ex)
        {
            // Wraps the failure so callers only have to handle ExceptionMotor.
            throw new ExceptionMotor(ex);
        }
    }

    /**
     * Constructor privado para que no se pueda
     * utilizar el constructor de esta clase.
     */
    private FactoriaMotor()
    {
    }

    
    
    /**
     * Literal de la clase pueente para las operaciones con datos contra la BBDD.
     * 
     * @see IFabricadorPuente
     */
    public static final String LITERAL_CLASEPUENTEOPERACIONESCONDATOS =
        "ClasePuenteOperacionesConDatos";

    /**
     * Clase pueente para las operaciones con datos contra la BBDD por defecto en el MTRC.
     * 
     * @see LITERAL_CLASEPUENTEOPERACIONESCONDATOS
     * @see IFabricadorPuente
     */
    public static final String CLASEPUENTEOPERACIONESCONDATOS_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.puente.PuenteOperacionesConDatos";
        
        
    /**
     * Literal de la clase del motor.
     * 
     * @see Motor
     */
    public static final String LITERAL_CLASEMOTOR = "ClaseMotor";

    /**
     * Clase del motor por defecto en el MTRC.
     * 
     * @see LITERAL_CLASEMOTOR
     * @see Motor
     */
    public static final String CLASEMOTOR_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.motor.Motor";

        
    /**
     * Literal de la clase del gestor de la configuraci&oacute;n.
     * 
     * @see Motor
     */
    public static final String LITERAL_CLASEGESTORCONFIGURACION = 
        "ClaseGestorConfiguracion";

    /**
     * Clase del gestor de la configuraci&oacute;n por defecto en el MTRC.
     * 
     * @see LITERAL_CLASEGESTORCONFIGURACION
     * @see Motor
     */
    public static final String CLASEGESTORCONFIGURACION_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.configuracion.xml.GestorConfiguracionXML";

    
    /**
     * Literal de la clase del motor para la persistencia de la configuraci&oacute;n.
     * 
     * @see Motor
     */
    public static final String LITERAL_CLASEPERSISTENCIACONFIGMANAGER = 
        "ClasePersistenciaConfigManager";

    /**
     * Clase del motor para la persistencia de la configuraci&oacute;n.
     * 
     * @see LITERAL_CLASEPERSISTENCIACONFIGMANAGER
     * @see Motor
     */
    public static final String CLASEPERSISTENCIACONFIGMANAGER_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.configuracion.jpa.BBDDPersistenciaConfigManagerJPA";
    
    
    
    
    /**
     * Literal de los par&aacute;metros de la configuraci&oacute;n.
     * 
     * @see IParametrosGestorConfiguracion
     */
    public static final String LITERAL_PARAMETROSINPUTSTREAMGESTORCONFIGURACION =
        "ParametrosInputStreamGestorConfiguracion";

    /* Literal de los par&aacute;metros para el gestor de configuraci&oacute;n.
    */
    public static final String LITERAL_PARAMETROSGESTORCONFIGURACION =
        "ParametrosGestorConfiguracion";
    
    
    /**
     * Literal de los par&aacute;metros de rutas del gestor de configuraci&oacute;n.
     */
    public static final String LITERAL_PARAMETROSRUTASGESTORCONFIGURACION =
        "ParametrosRutasGestorConfiguracion";
    
    
    
    
    
    
    
    
    /**
     * Literal de la clase de persistencia.
     * 
     * @see Persistencia
     */
    public static final String LITERAL_CLASEPERSISTENCIA = "ClasePersistencia";

    /**
     * Clase de persistencia por defecto en el MTRC.
     * 
     * @see LITERAL_CLASEPERSISTENCIA
     */
    public static final String CLASEPERSISTENCIA_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.origenDatos.bbdd.jdbc.Persistencia";


    
    
    /**
     * Literal de la clase del gestor de origen de datos.
     */
    public static final String LITERAL_CLASEORIGENDATOS =
        "ClaseOrigenDatos";

    /**
     * Clase del gestor de origen de datos por defecto en el MTRC.
     * 
     * @see LITERAL_CLASEORIGENDATOS
     * @see IOrigenDatos
     */
    public static final String CLASEORIGENDATOS_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.origenDatos.mem.OrigenDatosMem";

    
    
    /**
     * Literal de la clase del gestor de transformaciones en la importación de
     * datos.
     * 
     * @see Transformaciones
     */
    public static final String LITERAL_CLASETRANSFORMACIONES =
        "ClaseTransformaciones";

    /**
     * Clase del gestor de transformaciones en la importación de datos por
     * defecto en el MTRC.
     * 
     * @see LITERAL_CLASETRANSFORMACIONES
     * @see Transformaciones
     */
    public static final String CLASETRANSFORMACIONES_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.Transformaciones";

    
    /**
     * Literal de la clase del gestor de datos auxiliares.
     * 
     * @see GestorDatosXml
     */
    public static final String LITERAL_CLASEGESTORDATOSAUXILIARES =
        "ClaseGestorDatosAuxiliares";

    /**
     * Clase del gestor de datos auxiliares por defecto en el MTRC.
     * 
     * @see LITERAL_CLASEGESTORDATOSAUXILIARES
     * @see GestorDatosXml
     */
    public static final String CLASEGESTORDATOSAUXILIARES_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.utilidades.GestorDatosXml";
    
    
    
    /**
     * Literal para las opciones.
     * 
     * @see IGestorDatosXml
     */
    public static final String LITERAL_OPCIONES =
        "OPCIONES";

    /**
     * Literal del recurso del jar con las tablas de datos auxiliares.
     * 
     * @see GestorDatosXml
     */
    public static final String LITERAL_DATOSAUXILIARES =
        "DATOSAUXILIARES";

    /**
     * Literal de la clase del gestor de opciones.
     * 
     * @see IGestorDatosXml
     */
    public static final String LITERAL_CLASEGESTOROPCIONES =
        "ClaseGestorOpciones";

    /**
     * Clase del gestor de opciones por defecto en el MTRC.
     * 
     * @see LITERAL_CLASEGESTOROPCIONES
     * @see GestorDatosXml
     */
    public static final String CLASEGESTOROPCIONES_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.utilidades.GestorDatosXmldeOpciones";

    
    
    /**
     * Literal de la clase del gestor de datos de a&ntilde;os anteriores de un
     * modelo.
     * 
     * @see IGestorDatosXml
     */
    public static final String LITERAL_CLASEGESTORANNIOANTERIOR =
        "ClaseGestorAnnioAnterior";

    
    
    
    /**
     * Literal de la clase del validador de c&oacute;digos de reglas.
     * 
     * @see IValidador
     */
    public static final String LITERAL_CLASEVALIDADOR =
        "ClaseValidador";

    /**
     * Literal de la clase del c&oacute;digo de reglas.
     * 
     * @see ICodigoReglas
     */
    public static final String LITERAL_CLASECODIGOREGLAS =
        "ClaseCodigoReglas";

    /**
     * Literal de la clase de funciones.
     * 
     * @see Funciones
     */
    public static final String LITERAL_CLASEFUNCIONES =
        "ClaseFunciones";

    /**
     * Clase de funciones por defecto en el MTRC.
     * 
     * @see LITERAL_CLASEFUNCIONES
     * @see Funciones
     */
    public static final String LITERAL_CLASEFUNCIONES_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.procesadorReglas.Funciones";

    /**
     * Literal de la clase de funcionalidad personalizada del modelo.
     * 
     * @see IFuncionalidadPersonalizadaModelo
     */
    public static final String LITERAL_CLASEFUNCIONALIDADPERSONALIZADAMODELO =
        "ClaseFuncionalidadPersonalizadaModelo";

    /**
     * Clase de funcionalidad personalizada del modelo por defecto en el MTRC.
     * 
     * @see LITERAL_CLASEFUNCIONALIDADPERSONALIZADAMODELO
     */
    public static final String CLASEFUNCIONALIDADPERSONALIZADAMODELO_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.motor.FuncionalidadPersonalizadaModelo";

    
    
    
    /**
     * Literal de error imposible abrir fichero.
     */
    public static final String LITERAL_IMPOSIBLE_ABRIR_FICHERO =
        "Imposible abrir fichero ";
    
    /**
     * Literal de error imposible consultar a bbdd.
     */
    public static final String LITERAL_IMPOSIBLE_ABRIR_BBDD =
        "Imposible consultar a base de datos ";
    
    
    /**
     * Literal de error imposible leer xml.
     */
    public static final String LITERAL_IMPOSIBLE_ABRIR_XML =
        "Imposible leer xml ";
    
    
    
    /**
     * Literal de la clase del gestor de traducciones en la importaci&oacute;n de
     * datos.
     * 
     * @see GestorTraduccionesBOE
     */
    public static final String LITERAL_CLASEGESTORTRADUCCIONESBOE =
        "ClaseGestorTraduccionesBOE";

    /**
     * Clase del gestor de traducciones en la importaci&oacute;n de datos por
     * defecto en el MTRC.
     * 
     * @see LITERAL_CLASEGESTORTRADUCCIONESBOE
     * @see GestorTraduccionesBOE
     */
    public static final String CLASEGESTORTRADUCCIONESBOE_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.GestorTraduccionesBOE";

    
    /**
     * Literal de la clase del gestor de traducciones en la importaci&oacute;n de
     * datos.
     * 
     * @see GestorTraduccionesXML
     */
    public static final String LITERAL_CLASEGESTORTRADUCCIONESXML =
        "ClaseGestorTraduccionesXML";

    
    /**
     * Clase del gestor de traducciones en la importaci&oacute;n de datos por
     * defecto en el MTRC.
     * 
     * @see LITERAL_CLASEGESTORTRADUCCIONESXML
     * @see GestorTraduccionesXML
     */
    public static final String CLASEGESTORTRADUCCIONESXML_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.GestorTraduccionesXML";

    
    
    /**
     * Literal de la clase de exportaci&oacute;n de BOE.
     * 
     * @see ExportacionBOE
     */
    public static final String LITERAL_CLASEEXPORTACIONBOE =
        "ClaseExportacionBOE";
    
    
    /**
     * Clase de exportaci&oacute;n de BOE por defecto en el MTRC.
     * 
     * @see ExportacionBOE
     */
    public static final String CLASEEXPORTACIONBOE_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.ExportacionBOE";
    
    
    /**
     * Clase de exportaci&oacute;n de BOE por defecto en el MTRC (versi&oacute;n 2).
     * 
     * @see ExportacionBOE
     */
    public static final String CLASEEXPORTACIONBOE_POR_DEFECTO_V2 =
        "es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2.ExportacionBOE";
    
    
    /**
     * Literal de la clase de validaciones previas.
     * 
     * @see ValidacionPrevia
     */
    public static final String LITERAL_CLASEVALIDACIONPREVIA =
        "ClaseValidacionPrevia";

    /**
     * Clase de las validaciones previas por defecto en el MTRC.
     * 
     * @see CLASEVALIDACIONPREVIA_POR_DEFECTO
     * @see ValidacionPrevia
     */
    public static final String CLASEVALIDACIONPREVIA_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.ValidacionPrevia";

    /**
     * Clase de las validaciones previas por defecto en el MTRC.
     * 
     * @see CLASEVALIDACIONPREVIA_POR_DEFECTO
     * @see ValidacionPrevia
     */
    public static final String CLASEVALIDACIONPREVIA_POR_DEFECTO_V2 =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.ValidacionPrevia";
    

    /**
     * Literal de la clase de las validaciones de secuencia.
     * 
     * @see ValidacionSecuencia
     */
    public static final String LITERAL_CLASEVALIDACIONSECUENCIAS =
        "ClaseValidacionSecuencias";

    /**
     * Clase de las validaciones de secuencia por defecto en el MTRC.
     * 
     * @see CLASEVALIDACIONSECUENCIAS_POR_DEFECTO
     * @see ValidacionSecuencia
     */
    public static final String CLASEVALIDACIONSECUENCIAS_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.ValidacionSecuencias";

    /**
     * Clase de las validaciones de secuencia por defecto en el MTRC.
     * 
     * @see CLASEVALIDACIONSECUENCIAS_POR_DEFECTO
     * @see ValidacionSecuencia
     */
    public static final String CLASEVALIDACIONSECUENCIAS_POR_DEFECTO_V2 =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.ValidacionSecuencias";
    

    /**
     * Literal de la clase de las validaciones de estructura.
     * 
     * @see ValidacionEstructura
     */
    public static final String LITERAL_CLASEVALIDACIONESTRUCTURA =
        "ClaseValidacionEstructura";

    /**
     * Clase de las validaciones de estructura por defecto en el MTRC.
     * 
     * @see CLASEVALIDACIONESTRUCTURA_POR_DEFECTO
     * @see ValidacionEstructura
     */
    public static final String CLASEVALIDACIONESTRUCTURA_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.ValidacionEstructura";

    /**
     * Clase de las validaciones de estructura por defecto en el MTRC.
     * 
     * @see CLASEVALIDACIONESTRUCTURA_POR_DEFECTO
     * @see ValidacionEstructura
     */
    public static final String CLASEVALIDACIONESTRUCTURA_POR_DEFECTO_V2 =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.ValidacionEstructura";

    
    
    
    /**
     * Literal de la clase de las validaciones de caracteres.
     * 
     * @see ValidacionCaracteres
     */
    public static final String LITERAL_CLASEVALIDACIONCARACTERES =
        "ClaseValidacionCaracteres";

    /**
     * Clase de las validaciones de caracteres por defecto en el MTRC.
     * 
     * @see CLASEVALIDACIONCARACTERES_POR_DEFECTO
     * @see ValidacionCaracteres
     */
    public static final String CLASEVALIDACIONCARACTERES_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.ValidacionCaracteres";

    /**
     * Clase de las validaciones de caracteres por defecto en el MTRC.
     * 
     * @see CLASEVALIDACIONCARACTERES_POR_DEFECTO
     * @see ValidacionCaracteres
     */
    public static final String CLASEVALIDACIONCARACTERES_POR_DEFECTO_V2 =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.ValidacionCaracteres";

    
    
    
    /**
     * Literal de la clase de las reglas de validacion de la bitacora.
     * 
     * @see ReglasValidacionBitacora
     * @see ReglasValidacion
     */
    public static final String LITERAL_CLASEREGLASVALIDACION =
        "ClaseReglasValidacion";

    /**
     * Clase de las reglas de validaci&oacute;n en el BOE por defecto en el
     * MTRC.
     * 
     * @see CLASEREGLASVALIDACION_POR_DEFECTO
     * @see ReglasValidacionBitacora
     */
    public static final String CLASEREGLASVALIDACION_POR_DEFECTO =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.ReglasValidacionBitacora";

    /**
     * Clase de las reglas de validaci&oacute;n en el BOE por defecto en el
     * MTRC.
     * 
     * @see CLASEREGLASVALIDACION_POR_DEFECTO
     * @see ReglasValidacion
     */
    public static final String CLASEREGLASVALIDACION_POR_DEFECTO_V2 =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.ReglasValidacion";
    
    
    
    /**
     * Literal de la clase de las reglas de validacion de la bitacora de XML.
     * 
     * @see ReglasValidacionXML
     */
    public static final String LITERAL_CLASEREGLASVALIDACIONXML =
        "ClaseReglasValidacionXML";

    /**
     * Clase de las reglas de validaci&oacute;n en el XML por defecto en el
     * MTRC.
     * 
     * @see ReglasValidacionXML
     */
    public static final String CLASEREGLASVALIDACIONXML_POR_DEFECTO_V2 =
        "es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.xml.ReglasValidacion";

    
    /**
     * Literal de la clase de la exportaci&oacute;n para los XML.
     * 
     * @see ExportacionXML
     */
    public static final String LITERAL_CLASEEXPORTACIONXML =
        "ClaseExportacionXML";
    
    
    /**
     * Clase de exportaci&oacute;n en XML por defecto en el MTRC.
     * 
     * @see ExportacionXML
     */
    public static final String CLASEEXPORTACIONXML_POR_DEFECTO_V2 =
        "es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.xml.ExportacionXML";
    
    
    /**
     * Single engine shared by all callers of getMotor, created lazily by getMotor(int). Being
     * static, it is not part of the serialized form of this class.
     */
    private static Motor motor = null;

    /**
     * Permite obtener el motor con la configuraci&oacute;n por defecto.
     * @return El motor.
     * @throws ExceptionMotor Excepci&oacute;n producida.
     */
    public static Motor getMotor() throws ExceptionMotor{
    	// Passes 0 as timeOutSwap, but that value only takes effect if no motor exists yet.
    	return getMotor(0);
    }

    /**
     * Permite obtener el motor indicando el tiempo para swap.
     *
     * @param timeOutSwap Tiempo para swap.
     * @return El motor.
     * @throws ExceptionMotor Excepci&oacute;n producida.
     */
    public static synchronized Motor getMotor(int timeOutSwap) throws ExceptionMotor{
    	try{
	  		// The null check and the assignment run under the class lock of this synchronized
	  		// method, so concurrent first calls build a single Motor. If construction throws,
	  		// motor stays null and the next call tries again.
	  		if(motor == null) {
	  			// Built only on the first call. The timeOutSwap of that call is boxed to an
	  			// Integer and passed as the only constructor argument. Later calls return this
	  			// same instance and ignore their own timeOutSwap, so getMotor(30) after getMotor()
	  			// still yields the motor built with 0.
	  			motor = (Motor)FuncionesUtiles.getFuncionesUtiles().getInstancia(Motor.class,
    					new Object[]{timeOutSwap});
    			}
    			return motor;
		} catch (ExceptionMotor ex) {
            // Rethrown unchanged so an ExceptionMotor raised during construction is not wrapped a
            // second time.
            throw ex;
        }catch (Exception ex) {
            // Any other failure, including a ClassCastException if the created instance is not a
            // Motor, reaches the caller as an ExceptionMotor.
            throw new ExceptionMotor(ex);
        }
	}


    /**
     * Registra un escuchador de mensajes.
     * 
     * @param escuchador
     *            El componente escuchador.
     * @throws ExceptionMotor
     *             Excepci&oacute;n del motor.
     * @see IEventosMensajes
     */
    public static void addEventosMensajes(IEventosMensajes escuchador)
            throws ExceptionMotor
    {
        // The registration is kept by the object returned from
        // FuncionesUtiles.getFuncionesUtiles(), not by this class.
        FuncionesUtiles.getFuncionesUtiles().addEventosMensajes(escuchador);
    }

    /**
     * Quita el escuchador de mensajes.
     * 
     * @throws ExceptionMotor
     *             Excepci&oacute;n del motor.
     * @see IEventosMensajes
     */
    public static void removeEventosMensajes() throws ExceptionMotor
    {
        // Takes no listener argument, so which listener is removed is decided by FuncionesUtiles.
        FuncionesUtiles.getFuncionesUtiles().removeEventosMensajes();
    }

    /**
     * Devuelve el mapa con la relaci&oacute;n entre los nombres de modelos y la
     * clave de modificaci&oacute;n del modelo.
     * 
     * @return El mapa.
     * @throws ExceptionMotor
     *             Excepci&oacute;n del motor.
     */
    public static synchronized ConcurrentHashMap<String, String>
        getMapModelosModKey() throws ExceptionMotor
    {
        try
        {
            // Returns the shared map itself, not a copy. Changes a caller makes are seen by every
            // session and bypass the lock that keeps this map paired with mapModelos.
            return FactoriaMotor.mapModelosModKey;
        }
        catch (Exception ex)
        {
            throw new ExceptionMotor(ex);
        }
    }

    /**
     * Obtiene el modelo correspondiente al nombre indicado.
     * 
     * @param idModelo
     *            Nombre del modelo.
     * @return El modelo correspondiente.
     * @throws ExceptionMotor
     *             Excepci&oacute;n del motor.
     * @see IModelo
     */
    public static synchronized IModelo getModeloEstatico(String idModelo)
        throws ExceptionMotor
    {
        try
        {
            // The key is the same one passed as nombreModelo to addMapModelos, whatever the
            // parameter name says. Returns null when nothing is registered under it. A null key
            // makes ConcurrentHashMap throw NullPointerException, which is rethrown as
            // ExceptionMotor.
            return FactoriaMotor.mapModelos.get(idModelo);
        }
        catch (Exception ex)
        {
            throw new ExceptionMotor(ex);
        }
    }

    /**
     * Borra un modelo de los mapas de modelos.
     * 
     * @param nombreModelo
     *            Nombre del modelo.
     * @throws ExceptionMotor
     *             Excepci&oacute;n del motor.
     * @see #addMapModelos
     */
    public static synchronized void borraMapModelos(String nombreModelo)
            throws ExceptionMotor
    {
        try
        {
            // Removing a name that is not registered changes nothing in either map. A null name
            // fails with NullPointerException, which is wrapped below.
            FactoriaMotor.mapModelos.remove(nombreModelo);
            FactoriaMotor.mapModelosModKey.remove(nombreModelo);
        }
        catch (Exception ex)
        {
            throw new ExceptionMotor(ex);
        }
    }

    /**
     * Limpia el conjunto de modelos.
     * 
     * @throws ExceptionMotor
     *             Excepci&oacute;n del motor.
     * @see #addMapModelos
     */
    public static synchronized void limpiaEstaticosModelos()
            throws ExceptionMotor
    {
        try
        {
        	// The maps are static, so this empties them for every session at once. Lookups then
        	// return null until models are registered again.
        	FactoriaMotor.mapModelos.clear();
        	FactoriaMotor.mapModelosModKey.clear();
        }
        catch (Exception ex)
        {
            throw new ExceptionMotor(ex);
        }
    }
}
