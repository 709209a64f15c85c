/*
 * Checks the records of the engine data tree against the rules held by the translation manager.
 * init captures the session, its file manager and the data tree. validar resets the error state,
 * stores an optional per-table record filter and calls comunValidacionReglas, which picks
 * file-level or record-level rules and hands each rule table to ejecutarPartidasDeTabla. That
 * method builds the path from the tree root to the table, and ejecutarRecursivo walks the records
 * along that path, running the table's rule checks on each selected record. Rule errors are
 * collected in the file manager and reported as a single ExceptionMotor once a table has been
 * walked.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.GestorTraducciones;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosReglasTipoYPartidas;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ComunChequear implements IAop, Serializable
{
  private static final long serialVersionUID = 1L;
  private ISesion sesion = null;
  private INodoArbol prvArbolDelMotor = null;
  /**
   * Filter of record ids per upper-case table name; null means every record is checked.
   */
  private Map<String, List<Long>> mRegistrosAValidar = null;
  private boolean superoNumeroMaximoErrores = false;
  private IGestorFicheros gestorFichero = null;

  @Override
  public void dispose() throws ExceptionMotor
  {
    sesion = null;
    prvArbolDelMotor = null;
    mRegistrosAValidar = null;
    gestorFichero = null;
  }

  @Override
  public void init(Object[] parametros) throws ExceptionMotor
  {
    try
    {
      
      for (Object object : parametros)
      {
        // Only session parameters are used; the last one passed sets both the session and the file
        // manager.
        if(object instanceof ISesion)
        {
          sesion = (ISesion)object;
          gestorFichero = sesion.getGestorFicheros(sesion.getEntradaTransOpciones());
        }
      }
      if(getSesion() == null) throw new Exception("Falta por pasar la sesion al init!!!!");
      // The engine data tree is captured once here from the session operations.
      prvArbolDelMotor = getSesion().getOperaciones().getArbolDatos();
    }
    catch (ExceptionMotor ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Walks the records of listaTablas[0], the path from the current level down to nombreTabla, and
   * recurses into the rest of the path for each record. The target's rules therefore run once per
   * record under every ancestor record. localizacionPadre is empty only in the root call.
   */
  protected void ejecutarRecursivo(List<String> listaTablas, String nombreTabla, List<String> partidas, String localizacionPadre) throws ExceptionMotor
  {
    // Este recursivo es muy puñetero

    try
    {
      List<IRegError> erroresPartida = null;
      String localizacion = localizacionPadre;

      // Builds the location text: from "" and table A it is "A"; for A's second record the child
      // call receives "A[2]" and makes "A[2]/B".
      if (localizacion.length() == 0)
        localizacion = listaTablas.get(0).toString();
      else
        localizacion += "/" + listaTablas.get(0).toString();
      long con = 0, idActual = -1;
      String tabla = "";
      List<Long> ids = null;
      boolean ejecutaRegistro = false;
      tabla = listaTablas.get(0).toString();
      // The count and the first move are taken anew on every call, so a child table is read again
      // for each parent record.
      con = getSesion().getOperaciones().recordCount(tabla);
      if (con > 0)
      {
        idActual = getSesion().getOperaciones().moveFirst(tabla);
        // numReg empieza en 1; con cuenta los registros que quedan tras el actual
        for (int numReg = 1; con >= 1; numReg++)
        {
          // con holds the records left after the current one, and moveNext at the end runs only
          // while con > 0; with 3 records the cursor moves twice and never past the last.
          con--;
          // The target table comes at the end of the path; the tables before it only lead the
          // descent.
          if (tabla.equalsIgnoreCase(nombreTabla))
          {
            ejecutaRegistro = false;
            // With no filter every record runs; with a filter, a table missing from the map runs
            // none, and otherwise only the listed ids run.
            if (getmRegistrosAValidar() == null)
              ejecutaRegistro = true;
            else
            {
              // Map keys must be upper case; the current cursor id is compared as a Long.
              ids = getmRegistrosAValidar().get(nombreTabla.toUpperCase());
              if (ids != null)
                ejecutaRegistro = ids.contains(idActual);
            } // if (ids == null)
            if (ejecutaRegistro)
            {
              // Ejecuto las partidas de esta tabla y registro
              for (int j = 0; j < partidas.size(); j++)
              {
                // Chequear las partidas de ese registro
                // Vemos si hay errores en las reglas
                getSesion().getGestionReglas().chequear(partidas.get(j).toString());
                // Errors from each rule check are copied to the file manager, which the root level
                // tests after the walk.
                erroresPartida = getSesion().getGestionReglas().getListaErroresEnReglas();
                if (erroresPartida.size() > 0)
                {
                  // Añado los errores de las reglas al gestor de ficheros
                  for (int k = 0; k < erroresPartida.size(); k++)
                    getGestorFichero().addError("", erroresPartida.get(k), null);
                }
              }
            }
          }
          else
          {
            // No estoy en la tabla, me busco en el arbol donde estoy.
            List<String> subTablas = new ArrayList<>();
            // Drops the current table from the path so the recursive call works one level deeper;
            // at the last element nothing is left and no call is made.
            for (int k = 1; k < listaTablas.size(); k++)
              subTablas.add(listaTablas.get(k));
            if (subTablas.size() > 0)
              ejecutarRecursivo(subTablas, nombreTabla, partidas, localizacion + "[" + (numReg) + "]");
          }
          if (con > 0)
            idActual = getSesion().getOperaciones().moveNext(tabla);
        } // for registros de esa tabla
      }
      // Los errores se dan al acabar la tabla desde la raiz, no en cada registro padre
      if (localizacionPadre.length() == 0 && getGestorFichero().errCount() != 0)
      {
        throw new ExceptionMotor("Hay errores...");
      }
    }
    catch (ExceptionMotor ex)
    {
      // Each level appends its table and parent location, so an exception from deep in the tree
      // carries one entry per level it passed through.
      ex.setInformacionExtra(ex.getInformacionExtra() + " Tabla " + nombreTabla + " localizacion " + localizacionPadre);
      throw ex;
    }
    catch (Exception ex)
    {
      throw new ExceptionMotor(ex, "Tabla " + nombreTabla + " localizacion " + localizacionPadre);
    }
  }

  protected void ejecutarPartidasDeTabla(String nombreTabla, List<String> partidas) throws ExceptionMotor
  {
    /**
     * A partir de una tabla, hay que descender desde el nodo raiz a través de los nodos hijos hasta llegar a la tabla parámetro y
     * ejecutar las partidas en esa tabla.
     */
    try
    {
      if (getArbolDelMotor() == null)
        throw new ExceptionMotor("Arbol del motor nulo");

      // Obtengo desde esta tabla hasta el padre de todo el tinglado
      INodoArbol n = getArbolDelMotor().buscaHijo(nombreTabla);
      List<String> listaTablas = new ArrayList<>();
      listaTablas.add(nombreTabla);
      while (true)
      {
        // Inserta cada padre al principio de la lista, dejando la raiz en la posicion 0
        n = n.getParent(); // Aupo al padre
        if (n == null)
          break; // He llegado al tope del arbol
        // For a tree R > A > B and table B, the list grows [B], [A, B], [R, A, B], so position 0
        // is the root.
        listaTablas.add(0, n.getNombreNodo());
      }
      // Ahora tengo que ejecutar recursivamente las partidas.
      // Empiezo por la raiz del arbol posicion (0)
      ejecutarRecursivo(listaTablas, nombreTabla, partidas, "");

    }
    catch (ExceptionMotor ex)
    {
      ex.setInformacionExtra(ex.getInformacionExtra() + " Tabla " + nombreTabla);
      throw ex;
    }
    catch (Exception ex)
    {
      throw new ExceptionMotor(ex, "Tabla " + nombreTabla);
    }
  }

  /**
   * Public alias of the protected isSuperoNumeroMaximoErrores; within this class only validar sets
   * the flag, to false.
   */
  public boolean getSuperoNumeroMaximoErrores()
  {
    return isSuperoNumeroMaximoErrores();
  }

  protected void comunValidacionReglas(String claveBusqueda) throws ExceptionMotor
  {
    try
    {
      // A translation manager missing from the file manager is built with the session's model and
      // stored there only if its structure loads; it is used for this run either way.
      IGestorTraducciones gestor = (IGestorTraducciones)this.getGestorFichero().getGestorTraducciones();
      if(gestor == null)
      {
        gestor = (IGestorTraducciones)FuncionesUtiles.getFuncionesUtiles().getInstancia(GestorTraducciones.class, new Object[]
            {getSesion().getModelo()});
        if(gestor.cargarEstructura(this.getGestorFichero().getFicheroGestorTraducciones()))
        {
          this.getGestorFichero().setGestorTraducciones(gestor);          
        }
      }
      List<ITipoDatosReglasTipoYPartidas> datos = null;
      // "Fichero" in any case selects file-level rules; any other key selects record-level rules.
      if (claveBusqueda.equalsIgnoreCase("Fichero"))
        datos = gestor.getReglasFichero();
      else
        datos = gestor.getReglasRegistro();

      if(datos == null)
        throw new ExceptionMotor("Error al cargar las estructuras del fichero de traducciones");
      // With no rules there is nothing to check and no progress event is fired.
      if (datos.size() == 0)
        return;
      // Progress starts at 0, with half the rule count as second argument (5 rules give 2), and
      // advances once per rule table.
      getGestorFichero().fireProgressEvent(0, datos.size()/2);

      for (int i = 0; i < datos.size(); i++)
      {
        // The first table with rule errors throws from the root walk and stops the remaining
        // tables.
        ejecutarPartidasDeTabla(datos.get(i).getNombreRegistro(), datos.get(i).getPartidas());
        getGestorFichero().fireProgressEvent();
      }
      // Any error still counted after all tables fails the validation as a whole.
      if (getGestorFichero().errCount() != 0)
      {
        throw new ExceptionMotor("Hay errores...");
      }
    }
    catch (ExceptionMotor ex)
    {
      // The key is appended here and again in validar, so it appears twice in the extra
      // information.
      ex.setInformacionExtra(ex.getInformacionExtra() + " Clave " + claveBusqueda);
      throw ex;
    }
    catch (Exception ex)
    {
      throw new ExceptionMotor(ex, "Clave " + claveBusqueda);
    }
  }

  /**
   * Método de getListaErrores
   * 
   * @return List
   * @throws ExceptionMotor
   */
  public List<IRegError> getListaErrores() throws ExceptionMotor
  {
    try
    {
      return getGestorFichero().getListaErrores();
    }
    catch (Exception ex)
    {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Valida los registros indicados
   * 
   * @param claveBusqueda
   *          String
   * @param registrosAValidar
   *          Map
   * @throws ExceptionMotor
   */
  public void validar(String claveBusqueda, Map<String, List<Long>> registrosAValidar) throws ExceptionMotor
  {
    try
    {
      // The filter is stored before the checks, so it stays in place until the next call even if
      // this one fails.
      this.setmRegistrosAValidar(registrosAValidar);
      if (getSesion() == null)
        throw new ExceptionMotor("Sesion no válida");
      if (getArbolDelMotor() == null)
        throw new ExceptionMotor("Arbol del Motor no válido");
      // The max-errors flag and the previous errors are reset, so each validation starts from zero
      // errors.
      setSuperoNumeroMaximoErrores(false);
      getGestorFichero().errClear();
      
      comunValidacionReglas(claveBusqueda);
    }
    catch (ExceptionMotor ex)
    {
      ex.setInformacionExtra(ex.getInformacionExtra() + " Clave " + claveBusqueda);
      throw ex;
    }
    catch (Exception ex)
    {
      throw new ExceptionMotor(ex, "Clave " + claveBusqueda);
    }
  }

  /**
   * Package-private variant without a search key, implemented by subclasses.
   */
  abstract void validar(Map<String, List<Long>> registrosAValidar) throws ExceptionMotor;

  /**
   * Asigna el arbol del motor
   * 
   * @param pArbolDelMotor
   *          INodoArbol
   */
  protected void setArbolDelMotor(INodoArbol pArbolDelMotor)
  {
    // Goes through setPrvArbolDelMotor, so both accessor pairs share the one tree field.
    this.setPrvArbolDelMotor(pArbolDelMotor);
  }

  protected INodoArbol getArbolDelMotor()
  {
    return getPrvArbolDelMotor();
  }

  private void setmRegistrosAValidar(Map<String, List<Long>> pmRegistrosAValidar)
  {
    mRegistrosAValidar = pmRegistrosAValidar;
  }

  private Map<String, List<Long>> getmRegistrosAValidar()
  {
    return mRegistrosAValidar;
  }

  protected void setSuperoNumeroMaximoErrores(boolean pSuperoNumeroMaximoErrores)
  {
    superoNumeroMaximoErrores = pSuperoNumeroMaximoErrores;
  }

  protected boolean isSuperoNumeroMaximoErrores()
  {
    return superoNumeroMaximoErrores;
  }

  protected void setGestorFichero(IGestorFicheros gestorFichero)
  {
    this.gestorFichero = gestorFichero;
  }

  protected IGestorFicheros getGestorFichero()
  {
    return gestorFichero;
  }

  protected void setSesion(ISesion sesion)
  {
    this.sesion = sesion;
  }

  protected ISesion getSesion()
  {
    return sesion;
  }

  protected void setPrvArbolDelMotor(INodoArbol prvArbolDelMotor)
  {
    this.prvArbolDelMotor = prvArbolDelMotor;
  }

  protected INodoArbol getPrvArbolDelMotor()
  {
    return prvArbolDelMotor;
  }
}
