/*
 * Walks one of the five named collections of an IGestorConfiguracion element by element, keeping
 * the current collection, its iterator and its name as state between calls. init must run first to
 * supply the manager as objetos[0]. getPrimerElemento then picks a collection and starts a fresh
 * iteration, and getSiguienteElemento continues it until it returns null. dispose drops all
 * references.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.Collection;
import java.util.Iterator;

public class GestorConfiguracionLooper implements IGestorConfiguracionLooper{

  private static final long serialVersionUID = 1L;

  private Iterator<?> iterador = null;
  private Collection<?> coleccionActual = null;
  private String nombreColeccionActual = "";
  private IGestorConfiguracion gc = null;

  public GestorConfiguracionLooper() {

  }

  /**
   * Takes the manager from objetos[0]; an empty array or an object of another type is wrapped in
   * ExceptionMotor, and extra elements are ignored.
   */
  public void init(Object[] objetos) throws ExceptionMotor {
    try {
      gc = (IGestorConfiguracion)objetos[0];
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * After this, getPrimerElemento fails until init is called again, because the manager reference
   * is gone.
   */
  public void dispose() throws ExceptionMotor{
    gc = null;
    this.iterador = null;
    this.coleccionActual = null;
    this.nombreColeccionActual = null;
  }

  protected void setIterador(Iterator<?> iterador) {
    this.iterador = iterador;
  }

  protected Iterator<?> getIterador() {
    return this.iterador;
  }

  protected void setColeccionActual(Collection<?> coleccionActual) {
    this.coleccionActual = coleccionActual;
  }

  protected Collection<?> getColeccionActual() {
    return this.coleccionActual;
  }

  protected void setNombreColeccionActual(String nombreColeccionActual) {
    this.nombreColeccionActual = nombreColeccionActual;
  }

  protected String getNombreColeccionActual() {
    return this.nombreColeccionActual;
  }

  /**
   * Chooses the collection by case-insensitive name among the five LITERAL_* names and iterates
   * over the map's values() view, so elements come in the map's iteration order. The previous
   * iteration is cleared first, so an unknown name or a failure leaves no iteration and a later
   * getSiguienteElemento returns null. Returns the first element, or null for an empty collection.
   */
  public Object getPrimerElemento(String nomColeccion) throws ExceptionMotor {
    String nombreColeccion = nomColeccion;
    try {
      nombreColeccion = nombreColeccion.toUpperCase();
      this.setColeccionActual(null);
      this.setIterador(null);
      if (nombreColeccion.equalsIgnoreCase(IGestorConfiguracion.LITERAL_ENTRADAS)) {
        this.setColeccionActual(gc.getConjuntoDeEntradas().values());
      } else if (nombreColeccion.equalsIgnoreCase(IGestorConfiguracion.LITERAL_REGLAS)) {
        this.setColeccionActual(gc.getConjuntoDeReglas().values());
      } else if (nombreColeccion.equalsIgnoreCase(IGestorConfiguracion.LITERAL_TABLAS)) {
        this.setColeccionActual(gc.getConjuntoDeTablas().values());
      } else if (nombreColeccion.equalsIgnoreCase(IGestorConfiguracion.LITERAL_RELACIONADAS)) {
        this.setColeccionActual(gc.getConjuntoDeRelacionadas().values());
      } else if (nombreColeccion.equalsIgnoreCase(IGestorConfiguracion.LITERAL_ERRORES)) {
        this.setColeccionActual(gc.getConjuntoDeErrores().values());
      } else {
        throw new Exception("No se encuentra colección");
      }
      this.setNombreColeccionActual(nombreColeccion);
      this.setIterador(getColeccionActual().iterator());
      return this.getSiguienteElemento();
    } catch (Exception ex) {
      this.setIterador(null);
      this.setColeccionActual(null);
      // An ExceptionMotor from the manager keeps its type and gets the collection name appended to
      // its extra information; any other failure is wrapped together with the name.
      if (ex instanceof ExceptionMotor) {
        ((ExceptionMotor)ex).setInformacionExtra(((ExceptionMotor)ex).getInformacionExtra() + "Coleccion " + nombreColeccion);
        throw (ExceptionMotor)ex;
      } else {
        throw new ExceptionMotor(ex,"Coleccion " + nombreColeccion);
      }
    }
  }

  /**
   * Returns null when no iteration is active or the collection is exhausted, so a null element
   * cannot be told apart from the end.
   */
  public Object getSiguienteElemento() throws ExceptionMotor {
    try {
      if (getIterador() == null || getColeccionActual() == null) {
        return null;
      } else {
        if (!getIterador().hasNext()) {
          return null;
        } else {
          return getIterador().next();
        }
      }
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

}
