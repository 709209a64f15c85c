package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.puente.IBusquedaNodos;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;

/**
 * Clase para salvar el contenido de una sesion. Con esta clase, podemos
 * fotografiar en un momento los nodos y los datos de la sesion y
 * restaurarlos posteriormente.
 */
public class FreezerMotor implements Serializable {
    /** Version serializacion. */
    private static final long serialVersionUID = 1L;
    /**
     * Buscador de nodos de la tabla motor.
     */
    private IBusquedaNodos buscadorDeNodosTablaMotor = null;
    /**
     * Atributo que indica si se ha salvado el modelo.
     */
    private boolean isfreezed = false;
    /**
     * Objeto que referencia el nodo salvado.
     */
    private Object nodoSalvado = null;
    /**
     * Objeto que referencia el objeto salvado del origen de datos.
     */
    private Object datosSalvados = null;

    /**
     * Constructor de la clase FreezerMotor.
     *
     * @param sesion Objeto que implementa la interfaz ISesion.
     */
    public FreezerMotor(final ISesion sesion) {
        // The sesion field is declared further down, but its initializer runs before this body, so
        // the assignment here is not overwritten.
        this.sesion = sesion;
        isfreezed = false;
    }

    /**
     * Sesion.
     */
    private ISesion sesion = null;

    protected ISesion getSesion() {
        return sesion;
    }

    /**
     * Metodo de congelacion total de los datos del motor.
     * Este metodo tambien guarda el modelo de arbol del motor.
     *
     * @throws ExceptionMotor Excepci&oacute;n propia del motor.
     */
    public void freezeCompleto() throws ExceptionMotor {
        // Both freeze methods refuse a second call. The snapshot must first be consumed by
        // unfreeze or dropped by cancelfreeze.
        if (this.isIsfreezed()) {
            throw new ExceptionMotor(
            "no se puede freeze dos veces, llame a unfreeze o a cancelfreeze");
        }
        try {
            // freeze takes the node snapshot and sets the flag. The data copy is added after it,
            // and that is what makes unfreeze also restore the data source.
            freeze();
            datosSalvados = this.getSesion().getOperaciones().clona();
            // A null clone counts as a failure, the same as an exception thrown by clona.
            if (datosSalvados == null) {
                throw new Exception("Error al clonar!!!");
            }
        } catch (Exception ex) {
            // Clears the flag so freeze can be called again after a failed attempt.
            this.setIsfreezed(false);
            throw new ExceptionMotor(ex);
        }
    }

    /**
     * Hace una foto del modelo y lo salva, permitiendo recuperarla con un
     * <code>unfreeze</code>.
     *
     * @throws ExceptionMotor Excepci&oacute;n propia del motor.
     */
    public void freeze() throws ExceptionMotor {
        if (this.isIsfreezed()) {
            throw new ExceptionMotor(
            "no se puede freeze dos veces, llame a unfreeze o a cancelfreeze");
        }
        try {
            // Drops any data copy left by an earlier freezeCompleto, so a plain freeze restores
            // only the nodes.
            datosSalvados = null;
            // Drops the previous snapshot before cloning, so a failing clone leaves nothing from
            // an earlier freeze.
            this.setNodoSalvado(null);
            // The session must also implement ISesionExtendida; otherwise the ClassCastException
            // is wrapped in ExceptionMotor below.
            this.setNodoSalvado(((ISesionExtendida) this.getSesion())
            .cloneListaNodosPrincipales());
            // Set only once the clone has succeeded.
            this.setIsfreezed(true);
        } catch (Exception ex) {
            this.setIsfreezed(false);
            if (ex instanceof ExceptionMotor) {
                throw (ExceptionMotor) ex;
            } else {
                throw new ExceptionMotor(ex);
            }
        }
    }

    /**
     * Metodo para limpiar el toque que se hizo al congelar el modelo.
     *
     * @throws ExceptionMotor Excepci&oacute;n propia del motor.
     */
    public void cancelfreeze() throws ExceptionMotor {
        try {
            // Calling without a prior freeze throws, and the flag ends false either way.
            if (!this.isIsfreezed()) {
                throw new ExceptionMotor("llame antes a freeze");
            }
            this.setNodoSalvado(null);
            datosSalvados = null;
            this.setIsfreezed(false);
        } catch (Exception ex) {
            this.setIsfreezed(false);
            if (ex instanceof ExceptionMotor) {
                throw (ExceptionMotor) ex;
            } else {
                throw new ExceptionMotor(ex);
            }
        }
    }

    /**
     * Recuperar el contenido guardado anteriormente.
     *
     * @throws ExceptionMotor Excepci&oacute;n propia del motor.
     */
    public void unfreeze() throws ExceptionMotor {
        try {
            if (!this.isIsfreezed()) {
                throw new ExceptionMotor("llame antes a freeze");
            }
            // The flag is cleared before restoring, so a snapshot is restored at most once, even
            // when restoring fails. The boolean passed next tells the session whether data will
            // also be restored.
            this.setIsfreezed(false);
            ((ISesionExtendida) this.getSesion()).overwriteListaNodosPrincipales(
                    this.getNodoSalvado(), (datosSalvados != null));
            this.setNodoSalvado(null);
            if (datosSalvados != null) {
                // A false result becomes an exception, raised after the node list has already been
                // overwritten.
                if (!this.getSesion().getOperaciones()
                        .restauraDocumento(datosSalvados)) {
                    throw new Exception(
                    "Error al restaurar los datos sobre el origen de datos!!!");
                }
                datosSalvados = null;
            }
        } catch (Exception ex) {
            this.setIsfreezed(false);
            if (ex instanceof ExceptionMotor) {
                throw (ExceptionMotor) ex;
            } else {
                throw new ExceptionMotor(ex);
            }
        }
    }

    /**
     * Borrado de referencias.
     */
    public void dispose() {
        // Only releases references; the freeze flag keeps its value.
        sesion = null;
        buscadorDeNodosTablaMotor = null;
        nodoSalvado = null;
        datosSalvados = null;
    }

    /**
     * Devuelve el estado de congelaci&oacute;n de la sesi&oacute;n.
     *
     * @return boolean cierto si est&aacute; congelado y falso en caso
     * contrario.
     */
    public boolean isFreezed() {
        return this.isIsfreezed();
    }

    /**
     * Establecer el buscador de nodos de la tabla motor.
     *
     * @param buscadorDeNodosTablaMotor Objeto
     * 	que implementa la interfaz para buscar nodos de la tabla motor.
     */
    protected void setBuscadorDeNodosTablaMotor(
            final IBusquedaNodos buscadorDeNodosTablaMotor) {
        this.buscadorDeNodosTablaMotor = buscadorDeNodosTablaMotor;
    }

    /**
     * Devuelve la referencia al buscador de nodos de la tabla de motor.
     *
     * @return IBusquedaNodos Objeto que implementa la interfaz buscador de
     * nodos del motor.
     */
    protected IBusquedaNodos getBuscadorDeNodosTablaMotor() {
        return this.buscadorDeNodosTablaMotor;
    }

    /**
     * Establecer si la sesi&oacute;n est&aacute; congelada.
     *
     * @param isfreezed Cierto si est&aacute; congelado y falso en caso
     * contrario.
     */
    protected void setIsfreezed(final boolean isfreezed) {
        this.isfreezed = isfreezed;
    }

    /**
     * Propiedad que devuelve si congelado.
     *
     * @return boolean cierto si est&aacute; congelado
     */
    protected boolean isIsfreezed() {
        return this.isfreezed;
    }

    /**
     * Establece el nodo salvado.
     *
     * @param nodoSalvado Objeto nodo salvado.
     */
    protected void setNodoSalvado(final Object nodoSalvado) {
        this.nodoSalvado = nodoSalvado;
    }

    /**
     * Recupera la referencia al nodo salvado.
     *
     * @return Object Objeto que implementa el nodo salvado.
     */
    protected Object getNodoSalvado() {
        return this.nodoSalvado;
    }
}
