package es.selbezo.pftw.mtrc.motor.modelo.sesion;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracionLooper;
import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperaciones;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionReglas;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;
import es.selbezo.pftw.mtrp.IInteraccionConUsuario;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoListaPartidasAfectadasEnUnaEjecucion;

import java.util.List;
import java.util.Map;

/**
 * Define el estado que un ejecutable esta realizando en un modelo cargado en
 * memoria (objeto modelo)
 */
public interface ISesion extends IAop {

    public String   getId()             throws ExceptionMotor;
    public long     getCreadoTimeStamp() throws ExceptionMotor;
    /**
     * The last-access value is refreshed through ISesionExtendida.updateUltimaVezAccedido. The
     * creation value is copied into SesionCloned along with the id.
     */
    public long     getUltimoAccesoTimeStamp() throws ExceptionMotor;
    /**
     * getModelo declares no ExceptionMotor. SesionCloned relies on it to reach the model's
     * persistence object.
     */
    public IModelo  getModelo();
    /**
     * entradaTrans names a transformations entry of the options file, as in
     * IModelo.getFicherosTrans. setEntradaTransOpciones stores the entry a session loaded its
     * transformations from, and getEntradaTransOpciones returns it.
     */
    public IGestorFicheros getGestorFicheros (String entradaTrans)
                                        throws ExceptionMotor;
    public IMotor   getMotor()          throws ExceptionMotor;
	public IOrigenDatos getOrigenDeDatos() throws ExceptionMotor;
	public IGestionReglas getGestionReglas() throws ExceptionMotor;
	
	public IGestionOperaciones getOperaciones();
	
	/**
	 * Indica si se usa un contador de registros.
	 */
	public boolean isUsarContadorRegistros();
	
	/**
	 * @see #isUsarContadorRegistros()
	 */
	public void setUsarContadorRegistros(boolean b);
	    
	/**
	 * Libera la sesion.
	 *
	 * @throws ExceptionMotor
	 */
	@Override
	public void dispose() throws ExceptionMotor;

	// Cierra la base de datos
    //
    // Desc: Metodo para cerrar la base de datos cacheada
    //
    // Param: --
    //
    // Result:
    //          True  -- Todo correcto
    //          False -- Error inesperado
    //
    // Lanza: ExceptionMotor
    //
    // -----------------------------------------------------------
    public boolean cerrarConexionOrigenDatos() throws ExceptionMotor;
    
    /**
	 * Establece la entrada de opciones en la que se han rescatado las
	 * transformaciones.
	 *
	 * Parametros:
	 *
	 *  entradaOpcion
	 *      Entrada en la que se han cargado las transformaciones.
	 *
	 * Excepciones
	 *
	 *      Ninguna
	 *
	 */
	public void setEntradaTransOpciones(String entradaOpcion);
	
	/**
	 * Devuelve la entrada del fichero de opciones que contiene las
	 * transformaciones importadas en el importador de ficheros planos.
	 *
	 * Excepciones
	 *
	 *      Ninguna
	 *
	 * @return String
	 *      Entrada del fichero opciones
	 */
	public String getEntradaTransOpciones();

    /**
     * Desc: Metodo de acceso al origen de datos. Inicia la operacion para
     *        que el gestor de turno realice lo que necesite.
     *
     * @return boolean
     *          True  -- Todo correcto
     *          False -- Error inesperado
     * @throws ExceptionMotor
     */
    public boolean abrirConexionOrigenDatos()    throws ExceptionMotor;
    
    /**
     * These overloads pass an extra object, and optionally a map, to the data-source opener. They
     * keep the boolean result of the no-argument form, so a false return must be handled as well
     * as an exception.
     */
    public boolean abrirConexionOrigenDatos(Object objetoAbrirConexion) 
	                                                throws ExceptionMotor;
    
    /**
     * The map is named as output parameters, so pass one the implementation can write to.
     */
    public boolean abrirConexionOrigenDatos(
                                Object objetoAbrirConexion,
                                Map<String, String> parametrosSalida)
                                throws ExceptionMotor;

    /**
     * Crea un puntero dentro del listado de punteros.
     *
     * @param nombrePtr
     *          Nombre logico del puntero
     * @param nombreTable
     *          Nombre de la tabla donde crear el puntero
     *
     * @throws ExceptionMotor
     */
    public void createPtr(String nombrePtr, String nombreTable)
    	throws ExceptionMotor;
    
    /**
     * Desc: Borra un puntero de la lista de punteros.
     *
     * @param nombrePuntero
     *          Nombre logico del puntero.
     *
     * @throws ExceptionMotor
     */
    public void removePtr(String nombrePuntero) throws ExceptionMotor;
    
    /**
     * The name given should be one created with createPtr; existsPtr can check it first, and
     * getCurrentPtr returns the active name afterwards.
     */
    public void setCurrentPtr(String nombrePuntero) throws ExceptionMotor;
    
    /**
     * Comprueba que existe un puntero con el mismo nombre.
     *
     * @param nombrePuntero
     *          Nombre del puntero.
     * @return boolean
     *          Existe ptr?
     *          True  -- Existe puntero
     *          False -- NO Existe puntero
     *
     * @throws ExceptionMotor
     */
    public boolean existsPtr(String nombrePuntero) throws ExceptionMotor;
    
    /**
     * Devuelve la lista con la relacion puntero nombre de la tabla.
     *
     * @return List<ITipoDatosCampoValor>
     * 			Devuelve una lista con la inf de los punteros.
     *
     * @throws ExceptionMotor
     */
    public List<ITipoDatosCampoValor> getPtrList() throws ExceptionMotor;
    
    /**
     * Devuelve el nombre del puntero activo, el actual
     *
     * @return String
     * 			Nombre del puntero
     *
     * @throws ExceptionMotor
     */
    public String getCurrentPtr() throws ExceptionMotor;
    
    /**
     * Desc: Es sesion esta activa?.
     * @return boolean
     *          True  -- Activada
     *          False -- Desactivada
     *
     * @throws ExceptionMotor
     */
    public boolean isEnabled() throws ExceptionMotor;
    
    
    /**
     * Activa la sesion.
     * @param b
     *
     * @throws ExceptionMotor
     */
    public void setEnabled(boolean b) throws ExceptionMotor;
    
    /**
     * Permite establecer si la sesion esta trabajando con
     * funciones con comportamiento especial ante error
     */
    public void setFuncionesErrorComportamientoEspecial(boolean b)
                                                           throws ExceptionMotor;
    
    /**
     * Permite consultar si la sesion esta trabajando con
     * funciones con comportamiento especial ante error
     */
    public boolean isFuncionesErrorComportamientoEspecial()
                                                           throws ExceptionMotor;
    
	public void setControlOverflow(boolean b) throws ExceptionMotor;
	    
    public boolean isControlOverflow() throws ExceptionMotor;
    
    public void cancelaReglasEnCurso() throws ExceptionMotor;

	/**
	 * Activa la comprobacion de caracteres en las partidas modificadas.
	 */
    public void setComprobarCaracteresEnPartidaModificada (boolean b) throws ExceptionMotor;
	/**
	 * @see #setComprobarCaracteresEnPartidaModificada(boolean)
	 */
    public boolean isComprobarCaracteresEnPartidaModificada ();

    /**
	 * Devuelve el objeto IGestorConfiguracionLooper para esta sesion.
	 */
    public IGestorConfiguracionLooper getGestorConfiguracionLooper () throws ExceptionMotor;

    /**
	 * Devuelve el alias del modelo correspondiente a la sesion.
	 */
	public String getAliasModelo () throws ExceptionMotor;

	// Funcionalidad relativa al mecanismo de notificaciones
    // ----------------------------------------------------------------------
    public ITipoListaPartidasAfectadasEnUnaEjecucion
            getListaPartidasAfectadasPorPartidaModificada()throws ExceptionMotor;
    // ----------------------------------------------------------------------
    // Freeze
    public void freezeSesionSoloPosicion  () throws ExceptionMotor;
    /**
     * Freezing has two levels, position only and complete session. Every freeze operation also has
     * an overload taking varDeSalidaBERR; when changing one form, keep its pair consistent.
     */
    public void freezeSesionCompleta      () throws ExceptionMotor;
    public void unfreeze                  () throws ExceptionMotor;
    public void cancelfreeze              () throws ExceptionMotor;
    public boolean isFreezed              () throws ExceptionMotor;
    public void freezeSesionSoloPosicion  (String varDeSalidaBERR) throws ExceptionMotor;
    public void freezeSesionCompleta      (String varDeSalidaBERR) throws ExceptionMotor;
    public void unfreeze                  (String varDeSalidaBERR) throws ExceptionMotor;
    public void cancelfreeze              (String varDeSalidaBERR) throws ExceptionMotor;
    public boolean isFreezed              (String varDeSalidaBERR) throws ExceptionMotor;
    // ----------------------------------------------------------------------

	/**
	 * Sirve como interface de acceso entre funciones de usuario en la sesion
	 * que necesitan comunicarse con el usuario.
	 * Ver implementacion en IInteraccionConUsuario.
	 */
	public void setInstanciaInteraccionConUsuario (IInteraccionConUsuario i);
	/**
	 * @see #setInstanciaInteraccionConUsuario (IInteraccionConUsuario)
	 */
	public IInteraccionConUsuario getInstanciaInteraccionConUsuario ();
	
	/**
	 * Numero maximo de errores personalizado de la sesion.
	 */
	public Integer getMaximoDeErroresPersonalizado ();
	/**
	 * The value is an Integer, not an int, so null can be stored and returned. Unboxing the
	 * getter's result without a null check throws NullPointerException.
	 */
	public void setMaximoDeErroresPersonalizado (Integer valor);

	/**
	 * Elimina los ficheros temporales de importacion y exportacion.
	 */
	public void eliminaTemporalesImportacionExportacion  () throws ExceptionMotor;

}
