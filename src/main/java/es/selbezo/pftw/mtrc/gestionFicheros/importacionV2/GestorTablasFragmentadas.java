/*
 * Keeps a registry of tables keyed by upper-cased name, each with a table descriptor and a growing
 * list of field values. Three lists run in parallel: an entry's name, descriptor and field list
 * share one index, and add, remove and every lookup rely on that. add registers a table with an
 * empty field list, append adds fields to it, and lookups ignore case by upper-casing the name.
 * After dispose the lists are null, so every later call fails.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.ArrayList;
import java.util.List;

public class GestorTablasFragmentadas implements IAop
{
  private static final long serialVersionUID = 1L;

  /**
   * Parallel lists: index i in each of the three belongs to the same table.
   */
  private List<String> nombresTablas = null;
  private List<ITipoDatosTabla> tablasTrans = null;
  private List<List<ITipoDatosCampoValor>> camposTabla = null;

  public GestorTablasFragmentadas()
  {
    nombresTablas = new ArrayList<>();
    tablasTrans = new ArrayList<>();
    camposTabla = new ArrayList<>();
  }

  @Override
  public void init(Object[] parametros) throws ExceptionMotor
  {
  }

  @Override
  public void dispose() throws ExceptionMotor
  {
    nombresTablas.clear();
    tablasTrans.clear();
    camposTabla.clear();
    nombresTablas = null;
    tablasTrans = null;
    camposTabla = null;
  }

  public boolean containsTabla(String pTabla) throws ExceptionMotor
  {
    // Case-insensitive because names are stored upper-cased; a null name, or any call after
    // dispose, throws an unwrapped NullPointerException here.
    return nombresTablas.contains(pTabla.toUpperCase());
  }

  public ITipoDatosTabla getTipoDatosTabla(String pTabla) throws ExceptionMotor
  {
    try
    {
      int pos = nombresTablas.indexOf(pTabla.toUpperCase());
      // indexOf returns -1 for a missing name, so this is the not-found case.
      if (pos <= -1)
        throw new  ExceptionMotor("No existe la tabla " + pTabla);
      return tablasTrans.get(pos);
    }
    catch (ExceptionMotor e)
    {
      throw e;
    }
    catch (Exception ee)
    {
      throw new ExceptionMotor(ee);
    }
  }

  public List<ITipoDatosCampoValor> getListaCamposTabla(String pTabla) throws ExceptionMotor
  {
    try
    {
      int pos = nombresTablas.indexOf(pTabla.toUpperCase());
      if (pos <= -1)
        throw new  ExceptionMotor("No existe la tabla " + pTabla);
      return camposTabla.get(pos);
    }
    catch (ExceptionMotor e)
    {
      throw e;
    }
    catch (Exception ee)
    {
      throw new ExceptionMotor(ee);
    }
  }

  public void add(String pTabla, ITipoDatosTabla pTablaTrans) throws ExceptionMotor
  {
    try
    {
      int pos = nombresTablas.indexOf(pTabla.toUpperCase());
      // Duplicate names in any case are rejected: add("clientes") after add("CLIENTES") throws.
      if (pos > -1)
        throw new  ExceptionMotor("Ya existe la tabla " + pTabla);
      nombresTablas.add(pTabla.toUpperCase());
      tablasTrans.add(pTablaTrans);
      // Each table starts with an empty field list, so append can add to it at the same index.
      List<ITipoDatosCampoValor> registro = new ArrayList<>();
      camposTabla.add(registro);
    }
    catch (ExceptionMotor e)
    {
      throw e;
    }
    catch (Exception ee)
    {
      throw new ExceptionMotor(ee);
    }
  }

  public void append(String pTabla, List<ITipoDatosCampoValor> camposAAgregar) throws ExceptionMotor
  {
    try
    {
      int pos = nombresTablas.indexOf(pTabla.toUpperCase());
      if (pos == -1)
        throw new  ExceptionMotor("No existe la tabla " + pTabla);
      // Fields are added in order to the table's existing list; a null list argument is wrapped as
      // ExceptionMotor.
      for(ITipoDatosCampoValor i : camposAAgregar)
        camposTabla.get(pos).add(i);
    }
    catch (ExceptionMotor e)
    {
      throw e;
    }
    catch (Exception ee)
    {
      throw new ExceptionMotor(ee);
    }
  }

  public void remove(String pTabla) throws ExceptionMotor
  {
    try
    {
      int pos = nombresTablas.indexOf(pTabla.toUpperCase());
      if (pos == -1)
        throw new  ExceptionMotor("No existe la tabla " + pTabla);

      // The same index is removed from all three lists, so the remaining entries stay aligned.
      nombresTablas.remove(pos);
      tablasTrans.remove(pos);
      camposTabla.remove(pos);
    }
    catch (ExceptionMotor e)
    {
      throw e;
    }
    catch (Exception ee)
    {
      throw new ExceptionMotor(ee);
    }
  }

  public List<String> getNombresTablas()
  {
    // Returns the internal list itself; adding to it or removing from it would break the alignment
    // with the other two lists.
    return nombresTablas;
  }

  public int size()
  {
    return nombresTablas.size();
  }
}
