package es.selbezo.pftw.mtrc.gestionFicheros;

import es.selbezo.pftw.mtrc.gestionFicheros.importacion.ITransformaciones;
import es.selbezo.pftw.mtrc.utilidades.FicherosIntermedios;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.IFicherosIntermedios;
import es.selbezo.pftw.mtrc.utilidades.StringUtility;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one file-processing run: errors and warnings, translation file names, a
 * transformation chain cursor, per-table read and imported totals, and progress listeners. The
 * intermediate files manager is transient, so after deserialization it is null until
 * getGestorFichIntermediosDatos creates a new one.
 */
public final class GestorFicheros implements IGestorFicheros, Serializable {
    private static final long serialVersionUID = 1L;
    // Por defecto infinito, después la clase externa podrá ponerle un valor a
    // este límite de errores mediante el método setMaxErrores
    private int iMaxErrores = Integer.MAX_VALUE;
    /**
     * -1 means no limit. Any other negative value makes almost every size count as exceeding it,
     * because the check in superaMaxFicheros is a plain comparison.
     */
    private long maxFicheros = -1;

    private transient IFicherosIntermedios gestorFicherosIntermediosDatos = null;

    private List<IRegError> listadoErrores = new ArrayList<IRegError>();
    private List<IRegError> listadoWarning = new ArrayList<IRegError>();
    /**
     * Counts only entries of type E or H that were added with incrementarContador true, so it can
     * differ from listadoErrores.size(). It is the value compared against iMaxErrores.
     */
    private int contadorErrores = 0;
    private String rutaFicheroDatosAuxiliares = "";
    private String rutaJar = "";
    private String[] nombreFicheroTraducciones = null;
    private Object gestorTraducciones = null;
    private String[] listado = null;
    private String sValor = "";
    private int iteradorTrans = 0;
    private String coletilla = "";
    private Map<String, Integer> listadoTotalesImportados = null;
    private Map<String, Integer> listadoTotalesLeidos = null;
    private List<IProgressListener> progressListenerList = null;
    private boolean fueCancelado = false;
    private ITransformaciones claseTransformaciones = null;

    public GestorFicheros() {
        fueCancelado = false;
        listadoTotalesImportados = new HashMap<String, Integer>();
        listadoTotalesLeidos = new HashMap<String, Integer>();
        progressListenerList = new ArrayList<IProgressListener>();
    }

    @Override
    public void dispose() throws ExceptionMotor {
        // The lists and maps are cleared, not nulled, so the instance stays usable afterwards.
        // contadorErrores keeps its value; only errClear resets it.
        if (gestorFicherosIntermediosDatos != null) {
            gestorFicherosIntermediosDatos.dispose();
            gestorFicherosIntermediosDatos = null;
        }
        listadoErrores.clear();
        listadoWarning.clear();
        listadoTotalesImportados.clear();
        listadoTotalesLeidos.clear();
        progressListenerList.clear();
    }

    @Override
    public void init(Object[] parametros) throws ExceptionMotor {
        try {
            // A null or empty array, or an element of the wrong type, ends up as ExceptionMotor. A
            // null element is accepted, and transfDameSiguienteTransformacion then always returns
            // null.
            claseTransformaciones = (ITransformaciones) parametros[0];
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }

    @Override
    public InputStream[] getFicheroGestorTraducciones() throws ExceptionMotor {
        try {
            if (nombreFicheroTraducciones == null) {
                throw new ExceptionMotor("Desconozco el fichero a tratar");
            }
            return getFicheroGestorTraducciones(nombreFicheroTraducciones);
        } catch (ExceptionMotor ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }

    @Override
    public InputStream[] getFicheroGestorTraducciones(
            String[] sNombreFicheroTraducciones) throws ExceptionMotor {
        try {
            if (sNombreFicheroTraducciones == null) {
                throw new ExceptionMotor("Desconozco el fichero a tratar");
            }
            InputStream[] is = new InputStream[sNombreFicheroTraducciones.length];
            for (int i = 0; i < sNombreFicheroTraducciones.length; i++) {
                // With a blank rutaJar, each entry itself is turned into a stream as ISO-8859-1
                // text. Otherwise each entry is loaded as a resource relative to rutaJar.
                if (rutaJar.trim().length() == 0) {
                    is[i] = FuncionesUtiles
                            .getFuncionesUtiles()
                            .string2inputstream(
                                    sNombreFicheroTraducciones[i],
                                    Charset.forName("ISO-8859-1"));
                } else {
                    is[i] = FuncionesUtiles.getFuncionesUtiles().getRecurso(
                            sNombreFicheroTraducciones[i], rutaJar);
                }
            }
            // Stored only after every stream was built, so a failure leaves the previous names
            // untouched. The clone keeps later changes to the caller's array out of this object.
            nombreFicheroTraducciones = sNombreFicheroTraducciones.clone();
            return is;
        } catch (ExceptionMotor ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }

    @Override
    public Object getGestorTraducciones() {
        return gestorTraducciones;
    }

    @Override
    public void setGestorTraducciones(Object gestor) {
        gestorTraducciones = gestor;
    }

    /**
     * Asigna un máximo de errores procesados. Si se alcanza este valor los
     * errores no se añadirán al listado. Por defecto es Integer.MAX_VALUE
     * 
     * @param maxErrores
     *            número máximo de errores procesados.
     */
    @Override
    public void setMaxErrores(int maxErrores) {
        iMaxErrores = maxErrores;
    }

    @Override
    public int getMaxErrores() {
        return iMaxErrores;
    }

    @Override
    public void setRutaJar(String sRutaJar) {
        rutaJar = sRutaJar;
    }

    @Override
    public String getRutaJar() {
        return rutaJar;
    }

    @Override
    public void setRutaDatosAdicionales(String sRutaDatosAdicionales) {
        if (sRutaDatosAdicionales != null) {
            this.rutaFicheroDatosAuxiliares = sRutaDatosAdicionales;
        }
    }

    @Override
    public String getRutaDatosAdicionales() {
        return rutaFicheroDatosAuxiliares;
    }

    @Override
    public void setnombreFicheroTraducciones(String sNombreFicheroTraducciones) {
        // Resets first so the result is a one-element array holding just this name.
        nombreFicheroTraducciones = null;
        addnombreFicheroTraducciones(sNombreFicheroTraducciones);
    }

    @Override
    public void setnombresFicheroTraducciones(
            String[] sNombreFicheroTraduccionesLista) {
        // Keeps the given array itself, not a copy.
        nombreFicheroTraducciones = sNombreFicheroTraduccionesLista;
    }

    @Override
    public void addnombreFicheroTraducciones(String sNombreFicheroTraducciones) {
        // Grows by exactly one slot per call, copying the whole array each time. A null name is
        // stored as an element.
        if (nombreFicheroTraducciones == null) {
            nombreFicheroTraducciones = new String[1];
        } else {
            String[] tmp = new String[nombreFicheroTraducciones.length + 1];
            System.arraycopy(nombreFicheroTraducciones, 0, tmp, 0,
                    tmp.length - 1);
            nombreFicheroTraducciones = tmp;
            tmp = null;
        }
        nombreFicheroTraducciones[nombreFicheroTraducciones.length - 1] = sNombreFicheroTraducciones;
    }

    @Override
    public String[] getnombreFicheroTraducciones() {
        return nombreFicheroTraducciones;
    }

    /**
     * Obtenemos las transformaciones
     */
    @Override
    public ITransformaciones getClaseTransformaciones() throws ExceptionMotor {
        return claseTransformaciones;
    }

    /**
     * Genera una lista de transformaciones.
     * 
     * @param valor
     *            Valor sobre el que se aplicarán las transformaciones.
     * @param cadenaTransformaciones
     *            Cadena de transformaciones.
     */
    @Override
    public boolean transfCargaTransformaciones(String valor,
            String cadenaTransformaciones) throws ExceptionMotor {
        try {
            coletilla = "";
            // Restarts the cursor so the next transfDameSiguienteTransformacion returns the first
            // step of the new chain.
            iteradorTrans = 0;
            coletilla = "";
            sValor = valor;
            // Steps are upper-cased and split on ';'. For example, "a;b" gives the steps "A" and
            // "B". A null chain ends up as ExceptionMotor carrying the value and chain.
            listado = StringUtility.getStringUtility().split(
                    cadenaTransformaciones.toUpperCase(), ";");
            return true;
        } catch (ExceptionMotor ex) {
            ex.setInformacionExtra(ex.getInformacionExtra() + "Valor " + valor
                    + " Cadena Transf " + cadenaTransformaciones);
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex, "Valor " + valor + " Cadena Transf "
                    + cadenaTransformaciones);
        }
    }

    @Override
    public void setValor(String valor) {
        sValor = valor;
    }

    /**
     * @return Devuelve null si ya no quedan más transformaciones.
     */
    @Override
    public String transfDameSiguienteTransformacion() throws ExceptionMotor {
        try {
            int i;
            coletilla = "";
            // The cursor is 1-based after this increment. It keeps advancing even when null is
            // returned.
            iteradorTrans++;

            // Also fails (wrapped as ExceptionMotor) if transfCargaTransformaciones was never
            // called, since listado is still null.
            if (iteradorTrans > listado.length) {
                return null;
            }
            if (getClaseTransformaciones() == null) {
                return null;
            }

            // Every step runs on sValor, not on the previous step's result. To chain the results,
            // call setValor between steps.
            String tmp = getClaseTransformaciones().ejecutarTransformacion(
                    sValor, listado[iteradorTrans - 1]);
            // Lo que precede al primer ':' se guarda como coletilla
            i = tmp.indexOf(':');
            if (i == -1) {
                return tmp;
            }
            // For example, "ABC:123" gives coletilla "ABC" and returns "123". ":x" gives an empty
            // coletilla and returns "x".
            coletilla = tmp.substring(0, i);
            return tmp.substring(i + 1);
        } catch (ExceptionMotor ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }

    @Override
    public String transfDameColetilla() {
        return coletilla;
    }

    @Override
    public void borraUltimoError() {
        // The list must not be empty (IndexOutOfBoundsException). The counter is decremented even
        // if the removed entry was never counted.
        listadoErrores.remove(listadoErrores.size() - 1);
        contadorErrores--;
    }

    @Override
    public void borraUltimoWarning() {
        listadoWarning.remove(listadoWarning.size() - 1);
    }

    @Override
    public IRegError addErrorWarningComun(String localizacion, IRegError rp,
            Map<String, String> propCampos, boolean incrementarContador) {
        // A null type never counts, since equalsIgnoreCase on the constant returns false.
        if (incrementarContador && ("E".equalsIgnoreCase(rp.getTipoError()) || "H".equalsIgnoreCase(rp.getTipoError()))) {
            contadorErrores++;
        }
        // Se informa alguna columna de la que se usará en el grid (para el
        // código generico)
        if (propCampos != null && propCampos.containsKey("NOMBRE")
                && "".equals(rp.getMsg())) {
            rp.setMsg(propCampos.get("NOMBRE").toString()); // Nos quedamos con el literal del campo
        } else if (propCampos != null && propCampos.containsKey("LITERAL")
                && "".equals(rp.getMsg())) {
            rp.setMsg(propCampos.get("LITERAL").toString()); // Nos quedamos con el literal si viene
        }
        // Every error and warning gets LOCALIZACION, overwriting any previous value.
        rp.setPropiedad("LOCALIZACION", localizacion);
        return rp;
    }

    /**
     * Añade un registro con un error al listado de errores.
     * 
     * @param rp
     *            Información del error.
     */
    @Override
    public void addError(String localizacion, IRegError rp,
            Map<String, String> propCampos, boolean incrementarContador) {

        // The check runs before the type routing, so warnings passed through addError are dropped
        // too once the limit is reached. For example, with a maximum of 2, the third counted error
        // is ignored. Entries added with incrementarContador false do not raise the count, so the
        // list can grow beyond the maximum.
        if (errCount() >= getMaxErrores()) {
            return;
        }

        // An empty type defaults to E. Any type other than E or H is routed to warnings, without
        // counting.
        if (rp.getTipoError() == null || rp.getTipoError().length() == 0) {
            rp.setTipoError("E"); // Añadimos error
        } else if (!rp.getTipoError().equalsIgnoreCase("E") && !rp.getTipoError().equalsIgnoreCase("H")) {
            // Es warning, no hay forma de saber si es auto
            addWarning(localizacion, rp, propCampos, false);
            return;
        }
        rp = addErrorWarningComun(localizacion, rp, propCampos,
                incrementarContador);

        listadoErrores.add(rp);
    }

    @Override
    public void addError(String localizacion, IRegError rp,
            Map<String, String> propCampos) {
        addError(localizacion, rp, propCampos, true);
    }

    @Override
    public void addWarning(String localizacion, IRegError rp,
            Map<String, String> propCampos, boolean incrementarContador) {
        rp = addErrorWarningComun(localizacion, rp, propCampos,
                incrementarContador);

        // Runs after addErrorWarningComun, so a record that arrives with an empty type is never
        // counted as an error.
        if (rp.getTipoError() == null || rp.getTipoError().length() == 0) {
            rp.setTipoError("W"); // Añadimos warning
        }

        listadoWarning.add(rp);
    }

    @Override
    public void addWarning(String localizacion, IRegError rp,
            Map<String, String> propCampos) {
        addWarning(localizacion, rp, propCampos, true);
    }

    @Override
    public int errCount() {
        return contadorErrores;
    }

    @Override
    public List<IRegError> getListaErrores() {
        // Returns the live list. Changes made by the caller affect this object.
        return listadoErrores;
    }

    @Override
    public List<IRegError> getListaWarning() {
        return listadoWarning;
    }

    @Override
    public void errClear() {
        contadorErrores = 0;
        listadoErrores.clear();
        listadoWarning.clear();
    }

    /**
     * Obtiene los totales de la importación por tabla
     * 
     * @return Un mapeado con las claves "IMPORTADOS" y "LEIDOS". Cada valor es
     *         un mapeado cuya clave es el nombre de la tabla y el valor un
     *         entero que indica el número de registros.
     */
    @Override
    public Map<String, Map<String, Integer>> getEstadisticasTotales() {
        // The outer map is new on each call, but the inner maps are the live counters.
        Map<String, Map<String, Integer>> totales = new HashMap<String, Map<String, Integer>>();
        totales.put("IMPORTADOS", listadoTotalesImportados);
        totales.put("LEIDOS", listadoTotalesLeidos);
        return totales;
    }

    /**
     * Borra los datos estadísticos relacionados con los registros importados.
     * 
     * @return true. Siempre se ejecuta bien.
     */
    @Override
    public boolean clearRegistrosImportados() {
        listadoTotalesImportados.clear();
        return true;
    }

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
    @Override
    public boolean actualizaRegistroImportadoLeido(String nombreTabla,
            int add, boolean hashMapLeidos) throws ExceptionMotor {
        Integer obj = null;
        int cuenta;

        // Keys are upper-cased, so "clientes" and "CLIENTES" share a counter. A null table name
        // ends up as ExceptionMotor through the add/remove wrappers.
        if (hashMapLeidos) {
            obj = listadoTotalesLeidos.get(nombreTabla.toUpperCase());
        } else {
            obj = listadoTotalesImportados.get(nombreTabla.toUpperCase());
        }

        cuenta = 0;
        if (obj != null) {
            cuenta = obj;
        }
        cuenta += add;
        // Counters are never stored at zero or below. For example, 1 plus -1 gives 0 and removes
        // the key. Removing from an absent table gives -1 and stores nothing.
        if (cuenta > 0) {
            if (hashMapLeidos) {
                listadoTotalesLeidos.put(nombreTabla.toUpperCase(), cuenta);
            } else {
                listadoTotalesImportados.put(nombreTabla.toUpperCase(), cuenta);
            }
        } else {
            if (hashMapLeidos) {
                listadoTotalesLeidos.remove(nombreTabla.toUpperCase());
            } else {
                listadoTotalesImportados.remove(nombreTabla.toUpperCase());
            }
        }
        return true;
    }

    /**
     * Añade el recuento del número de registros importados para una tabla
     * determinada.
     * 
     * @param nombreTabla
     *            Nombre de la tabla a la que pertenece el registro
     * @return true.
     */
    @Override
    public boolean addRegistroImportado(String nombreTabla)
            throws ExceptionMotor {
        try {
            return actualizaRegistroImportadoLeido(nombreTabla, 1, false);
        } catch (ExceptionMotor ex) {
            ex.setInformacionExtra(ex.getInformacionExtra() + "Tabla "
                    + nombreTabla);
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex, "Tabla " + nombreTabla);
        }
    }

    /**
     * Elimina una unidad al recuento del número de registros importados.
     * 
     * @param nombreTabla
     *            Nombre de la tabla a la que pertenece el registro.
     * @return true.
     */
    @Override
    public boolean removeRegistroImportado(String nombreTabla)
            throws ExceptionMotor {
        try {
            return actualizaRegistroImportadoLeido(nombreTabla, -1, false);
        } catch (ExceptionMotor ex) {
            ex.setInformacionExtra(ex.getInformacionExtra() + "Tabla "
                    + nombreTabla);
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex, "Tabla " + nombreTabla);
        }
    }

    /**
     * Añade el recuento del número de registros leídos para una tabla
     * determinada.
     * 
     * @param nombreTabla
     *            Nombre de la tabla a la que pertenece el registro.
     * @return true.
     */
    @Override
    public boolean addRegistroLeido(String nombreTabla) throws ExceptionMotor {
        try {
            return actualizaRegistroImportadoLeido(nombreTabla, 1, true);
        } catch (ExceptionMotor ex) {
            ex.setInformacionExtra(ex.getInformacionExtra() + "Tabla "
                    + nombreTabla);
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex, "Tabla " + nombreTabla);
        }
    }

    /**
     * Elimina una unidad al recuento del número de registros leídos.
     * 
     * @param nombreTabla
     *            Nombre de la tabla a la que pertenece el registro
     * @return true.
     */
    @Override
    public boolean removeRegistroLeido(String nombreTabla)
            throws ExceptionMotor {
        try {
            return actualizaRegistroImportadoLeido(nombreTabla, -1, true);
        } catch (ExceptionMotor ex) {
            ex.setInformacionExtra(ex.getInformacionExtra() + "Tabla "
                    + nombreTabla);
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex, "Tabla " + nombreTabla);
        }
    }

    // ************* FIN GESTION DE REGISTROS IMPORTADOS ********************

    @Override
    public void addProgressListener(IProgressListener pl) {
        progressListenerList.add(pl);
    }

    @Override
    public void fireProgressEvent() {
        // Reports a step of 1.
        fireProgressEvent(1);
    }

    @Override
    public void fireProgressEvent(int encada) {
        Iterator<IProgressListener> ite = progressListenerList.iterator();
        // Listeners must not be added while events are firing, or the iterator throws
        // ConcurrentModificationException.
        while (ite.hasNext()) {
            ite.next().progressPerformed(encada);
        }
    }

    @Override
    public void fireProgressEvent(int min, int max) {
        Iterator<IProgressListener> ite = progressListenerList.iterator();
        while (ite.hasNext()) {
            // Differing bounds start a progress range and equal bounds end it. For example,
            // (0,100) calls progressInit and (100,100) calls progressEnd.
            if (min != max) {
                ite.next().progressInit(min, max);
            } else {
                ite.next().progressEnd(min, max);
            }
        }
    }

    @Override
    public IFicherosIntermedios getGestorFichIntermediosDatos() {
        // Created on first use, again after dispose, and after deserialization.
        if (gestorFicherosIntermediosDatos == null) {
            gestorFicherosIntermediosDatos = new FicherosIntermedios();
        }
        return gestorFicherosIntermediosDatos;
    }

    @Override
    public boolean eliminarFicheroVirtual() throws ExceptionMotor {
        // Does not create the manager. With none present there is nothing to delete, so it reports
        // success.
        if (gestorFicherosIntermediosDatos != null) {
            return gestorFicherosIntermediosDatos.eliminarFicheroVirtual();
        }
        return true;
    }

    @Override
    public void cancelar() {
        // Only sets the flag. Running work has to poll isFueCancelado to stop.
        setFueCancelado(true);
    }

    /**
     * Limpia los datos de los registros importados y leídos
     */
    @Override
    public void clearTotales() {
        listadoTotalesImportados.clear();
        listadoTotalesLeidos.clear();
    }

    @Override
    public Map<String, Integer> gettotalesLeidos() {
        return listadoTotalesLeidos;
    }

    @Override
    public void setFueCancelado(boolean fueCancelado) {
        this.fueCancelado = fueCancelado;
    }

    @Override
    public boolean isFueCancelado() {
        return fueCancelado;
    }

    @Override
    public boolean superaMaxFicheros(long tamActual) {
        // Strictly greater. For example, with a maximum of 100, a size of 100 does not exceed it
        // and 101 does.
        if (maxFicheros != -1 && maxFicheros < tamActual) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setMaxFicheros(long maxFicheros) {
        this.maxFicheros = maxFicheros;
    }
}
