package es.selbezo.pftw.mtrc.gestionFicheros;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.ITransformaciones;
import es.selbezo.pftw.mtrc.utilidades.IFicherosIntermedios;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Contract for the file manager used during processing: error and warning lists, transformation
 * chain, per-table totals, progress, and cancellation.
 */
public interface IGestorFicheros extends IAop {

    public static final String CTE_MAXERRORES = "MAXERRORES";
    public static final String CTE_MAXFICHEROKB = "MAX_FICHERO_KB";
    public static final String LITERAL_CORTAR_EJECUCION = "CORTAR EJECUCION SIN MAS";

    @Override
    public void dispose() throws ExceptionMotor;

    /**
     * Inicia los parámetros para el gestor. El parámetro 0 se usa como
     * referencia a las transformaciones.
     * 
     * @param param
     *            Parámetro
     * @throws ExceptionMotor
     */
    @Override
    public void init(Object[] param) throws ExceptionMotor;

    /**
     * Obtenemos el InputStream con las traducciones. Consideraremos que
     * previamente se ha configurado la ruta del recurso.
     * 
     * @return El bloque con el InputStream con las traducciones
     * @throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor
     */
    public InputStream[] getFicheroGestorTraducciones() throws ExceptionMotor;

    /**
     * Obtenemos el InputStream con las traducciones.
     * 
     * @param sNombreFicheroTraducciones
     *            Cadena que indica el nombre del fichero a tratar.
     * @return El bloque con el InputStream con las traducciones
     * @throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor
     */
    public InputStream[] getFicheroGestorTraducciones(
            String[] sNombreFicheroTraducciones) throws ExceptionMotor;

    /**
     * The translation manager is kept as an opaque Object and returned unchanged.
     */
    public Object getGestorTraducciones();

    public void setGestorTraducciones(Object gestor);

    /**
     * Indica el número máximo de errores que se incorporarán al listado.
     * 
     * @param maxErrores
     *            Número máximo de errores que se procesarán.
     */
    public void setMaxErrores(int maxErrores);

    public int getMaxErrores();

    /**
     * Indica el la ruta de los traducciones de los formularios.
     * 
     * @param sRutaJar
     *            Ruta sin el fichero de propiedades.
     */
    public void setRutaJar(String sRutaJar);

    /**
     * Obtiene la ruta de las traducciones de los formularios.
     */
    public String getRutaJar();

    /**
     * Indica el la ruta adicional de los traducciones de los formularios.
     * 
     * @param sRutaDatos
     *            Ruta sin el fichero de propiedades.
     */
    public void setRutaDatosAdicionales(String sRutaDatos);

    public String getRutaDatosAdicionales();

    /**
     * Indica el nombre del fichero a tratar.
     * 
     * @param sNombreFicheroTraducciones
     *            Cadena que indica el nombre del fichero a tratar.
     */
    public void setnombreFicheroTraducciones(String sNombreFicheroTraducciones);

    /**
     * Replaces the whole list of names.
     */
    public void setnombresFicheroTraducciones(
            String[] sNombreFicheroTraduccionesLista);

    /**
     * Appends one name to the current list, creating it if none exists.
     */
    public void addnombreFicheroTraducciones(
            String sNombreFicheroTraducciones);

    /**
     * In GestorFicheros, this returns the stored array itself, not a copy.
     */
    public String[] getnombreFicheroTraducciones();

    /**
     * Obtenemos las transformaciones
     */
    public ITransformaciones getClaseTransformaciones() throws ExceptionMotor;

    /**
     * Genera una lista de transformaciones.
     * 
     * @param valor
     *            Valor sobre el que se aplicarán las transformaciones.
     * @param cadenaTransformaciones
     *            Cadena de transformaciones.
     */
    public boolean transfCargaTransformaciones(String valor,
            String cadenaTransformaciones) throws ExceptionMotor;

    /**
     * Replaces the input for the following steps without moving the transformation cursor.
     */
    public void setValor(String valor);

    /**
     * @return Devuelve null si ya no quedan más transformaciones.
     */
    public String transfDameSiguienteTransformacion() throws ExceptionMotor;

    /**
     * Text before the first ':' of the last step's result, or empty if there was none.
     */
    public String transfDameColetilla();

    /**
     * Cancela la última incorporación al array de errores.
     */
    public void borraUltimoError();

    /**
     * The warning list must not be empty.
     */
    void borraUltimoWarning();

    /**
     * Shared step for errors and warnings: counting, filling the message from NOMBRE or LITERAL,
     * and setting LOCALIZACION.
     */
    IRegError addErrorWarningComun(String localizacion, IRegError rp,
            Map<String, String> propCampos, boolean incrementarContador);

    /**
     * Añade un registro con un error al listado de errores.
     * 
     * @param rp
     *            Información del error.
     */
    void addError(String localizacion, IRegError rp,
            Map<String, String> propCampos, boolean incrementarContador);

    /**
     * Same as the four-argument form with incrementarContador true.
     */
    void addError(String localizacion, IRegError rp,
            Map<String, String> propCampos);

    void addWarning(String localizacion, IRegError rp,
            Map<String, String> propCampos, boolean incrementarContador);

    /**
     * Same as the four-argument form with incrementarContador true.
     */
    void addWarning(String localizacion, IRegError rp,
            Map<String, String> propCampos);

    /**
     * Number of counted errors, which is not necessarily the size of getListaErrores.
     */
    int errCount();

    /**
     * In GestorFicheros, this is the live list.
     */
    List<IRegError> getListaErrores();

    List<IRegError> getListaWarning();

    /**
     * Resets the counter and both lists. The per-table totals are kept.
     */
    void errClear();

    /**
     * Obtiene los totales de la importación por tabla
     * 
     * @return Un mapeado con las claves "IMPORTADOS" y "LEIDOS". Cada valor es
     *         un mapeado cuya clave es el nombre de la tabla y el valor un
     *         entero que indica el número de registros.
     */
    Map<String, Map<String, Integer>> getEstadisticasTotales();

    /**
     * Borra los datos estadísticos relacionados con los registros importados.
     * 
     * @return true. Siempre se ejecuta bien.
     */
    boolean clearRegistrosImportados();

    /**
     * Actualiza el número de registros leídos o importados por tabla
     * 
     * @param nombreTabla
     *            Nombre de la tabla a la que pertenece el registro
     * @param add
     *            Número de registros a añadir (+1 o -1).
     * @param hashMapLeidos
     *            True. Para los registros leídos. False. Para los importados.
     * @return true.
     */
    boolean actualizaRegistroImportadoLeido(String nombreTabla, int add,
            boolean hashMapLeidos) throws ExceptionMotor;

    /**
     * Añade el recuento del número de registros importados para una tabla
     * determinada.
     * 
     * @param nombreTabla
     *            Nombre de la tabla a la que pertenece el registro
     * @return true.
     */
    boolean addRegistroImportado(String nombreTabla) throws ExceptionMotor;

    /**
     * Elimina una unidad al recuento del número de registros importados.
     * 
     * @param nombreTabla
     *            Nombre de la tabla a la que pertenece el registro.
     * @return true.
     */
    boolean removeRegistroImportado(String nombreTabla) throws ExceptionMotor;

    /**
     * Añade el recuento del número de registros leídos para una tabla
     * determinada.
     * 
     * @param nombreTabla
     *            Nombre de la tabla a la que pertenece el registro.
     * @return true.
     */
    boolean addRegistroLeido(String nombreTabla) throws ExceptionMotor;

    /**
     * Elimina una unidad al recuento del número de registros leídos.
     * 
     * @param nombreTabla
     *            Nombre de la tabla a la que pertenece el registro
     * @return true.
     */
    boolean removeRegistroLeido(String nombreTabla) throws ExceptionMotor;

    // ************* FIN GESTION DE REGISTROS IMPORTADOS ********************
    void addProgressListener(IProgressListener pl);

    /**
     * Equivalent to fireProgressEvent(1).
     */
    void fireProgressEvent();

    void fireProgressEvent(int encada);

    /**
     * Equal bounds signal the end of progress; differing bounds signal its start.
     */
    void fireProgressEvent(int min, int max);

    /**
     * Never null. The manager is created on demand.
     */
    IFicherosIntermedios getGestorFichIntermediosDatos();

    /**
     * Returns true when no intermediate manager exists yet.
     */
    boolean eliminarFicheroVirtual() throws ExceptionMotor;

    /**
     * Only marks the run as cancelled.
     */
    void cancelar();

    /**
     * Limpia los datos de los registros importados y leídos
     */
    void clearTotales();

    /**
     * In GestorFicheros, this is the live map of read totals keyed by upper-cased table name.
     */
    Map<String, Integer> gettotalesLeidos();

    void setFueCancelado(boolean fueCancelado);

    boolean isFueCancelado();

    /**
     * Retorna true si ha superado el tamaño maximo
     * 
     * @param tamActual tamaño a comparar
     * @return true si ha superado el tamaño maximo
     */
    boolean superaMaxFicheros(long tamActual);

    /**
     * -1 disables the limit.
     */
    void setMaxFicheros(long maxFicheros);

}
