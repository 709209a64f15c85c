/*
 * Holds the state shared by import steps: the file manager, the translation manager, the model and
 * the session, plus result flags and text. init takes these from a parameter array in any order
 * and fills each gap from the others: the model from the session, and the translation manager from
 * the file manager or the model. It then links the chosen translation manager back into the model
 * and the file manager. setSesion and setModelo follow a fixed chain from session to model to BOE
 * translation manager, and error and warning lists are read from the file manager.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.util.List;

public abstract class Comun implements IAop, Serializable, IComun
{
  private static final long serialVersionUID = 1L;

  private boolean correcto = true;
  private String coletillaWarning = "";
  private String transf = "";
  private IGestorFicheros gestorFichero = null;
  private boolean superoNumeroMaximoErrores = false;
  private IGestorTraducciones gestor = null;

  /**
   * Transient, so after deserialization the model and session are null until init, setModelo or
   * setSesion runs again.
   */
  transient private IModelo modelo = null;
  transient private ISesion sesion = null;
  private boolean permitirTransformaciones = true;

  @Override
  public void dispose() throws ExceptionMotor
  {
    // Disposes and drops both owned managers; nulling them means a second dispose call does not
    // dispose them again.
    if (gestorFichero != null)
    {
      gestorFichero.dispose();
      gestorFichero = null;
    }
    if (gestor != null)
    {
      gestor.dispose();
      gestor = null;
    }
    modelo = null;
    sesion = null;
  }

  @Override
  public void init(Object[] parametros) throws ExceptionMotor
  {
    try
    {
      // Default translation manager class name; any String parameter replaces it, and the last one
      // wins.
      String clase = IGestorTraduccionesBOE.class.getName();
      for (Object object : parametros)
      {
        // If several sessions are passed, the last one sets both the session and the file manager.
        if (object instanceof ISesion)
        {
          sesion = (ISesion) object;
          setGestorFichero(sesion.getGestorFicheros(sesion.getEntradaTransOpciones()));
        }
        else if (object instanceof IModelo)
          modelo = (IModelo) object;
        else if (object instanceof IGestorTraducciones)
          gestor = (IGestorTraducciones) object;
        else if (object instanceof String)
          clase = object.toString();
      }
      // At least a session or a model is required; everything else can be derived from them.
      if(getSesion() == null && modelo == null)
        throw new ExceptionMotor("Init incompleto!!!");
            
      if (modelo == null && getSesion() != null )
        modelo = getSesion().getModelo();
      // A translation manager already held by the file manager takes precedence over building one
      // from the model.
      if (gestor == null && getGestorFichero() != null)
        gestor = (IGestorTraducciones) getGestorFichero().getGestorTraducciones();
      if (gestor == null && modelo != null)
      {
        // With a session present, its TRANS entry options must be set, since they choose between
        // the XML and BOE managers.
        if (getSesion() != null && getSesion().getEntradaTransOpciones() == null)
          throw new ExceptionMotor("No ha definido Fichero TRANS a tratar!!!!");
        // A case-sensitive substring test: options containing "XML" select the XML manager, and
        // all others select the BOE one.
        if (getSesion() != null && getSesion().getEntradaTransOpciones().contains("XML"))
          gestor = modelo.getGestorTraduccionesXML(sesion);
        else
          gestor = modelo.getGestorTraduccionesBOE(sesion);
      }
      // Reached with a model only when the model returned no manager. One is then built by
      // reflection from the class name, with the model as constructor argument, and kept only if
      // its structure file loads; otherwise the error is shown and gestor stays null.
      if(gestor == null && modelo != null)
      {
        gestor = (IGestorTraducciones) FuncionesUtiles.getFuncionesUtiles().getInstancia(Class.forName(clase), new Object[]
        {modelo});
        if (gestor.cargarEstructura(getGestorFichero().getFicheroGestorTraducciones()))
          getGestorFichero().setGestorTraducciones(gestor);
        else
        {
          gestor = null;
          FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Imposible abrir GestorTraducciones"));
        }
      }
      // Backfills the links so the translation manager knows the model and the file manager knows
      // the translation manager, without replacing links already set.
      if(gestor != null && gestor.getModelo() == null && modelo != null)
        gestor.setModelo(modelo);
      if(getGestorFichero() != null && getGestorFichero().getGestorTraducciones() == null && gestor != null)
        getGestorFichero().setGestorTraducciones(gestor);
    }
    catch (ExceptionMotor ex)
    {
      // Engine exceptions pass through unchanged; any other failure, such as an unknown class
      // name, is wrapped.
      throw ex;
    }
    catch (Exception ex)
    {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * @return the permitirTransformaciones
   */
  public boolean isPermitirTransformaciones()
  {
    return permitirTransformaciones;
  }

  /**
   * @param permitirTransformaciones
   *          the permitirTransformaciones to set
   */
  public void setPermitirTransformaciones(boolean permitirTransformaciones)
  {
    this.permitirTransformaciones = permitirTransformaciones;
  }

  public IGestorFicheros getGestorFichero()
  {
    return gestorFichero;
  }

  public void setGestorFichero(IGestorFicheros pGestorFichero)
  {
    gestorFichero = pGestorFichero;
  }

  public void setSuperoNumeroMaximoErrores(boolean pSuperoNumeroMaximoErrores)
  {
    superoNumeroMaximoErrores = pSuperoNumeroMaximoErrores;
    try
    {
      // MAXERR is appended only when the flag is set and the list is either empty or does not
      // already end with MAXERR (case-insensitive), so repeated calls add it once: with [E1,
      // MAXERR] nothing is added.
      if (pSuperoNumeroMaximoErrores && (getGestorFichero().getListaErrores().size() == 0 || !getGestorFichero().getListaErrores().get(getGestorFichero().getListaErrores().size() - 1).getIdError().equalsIgnoreCase("MAXERR"))) // Solo una vez
      {
        // The record comes from the configuration manager, and nothing is added if it has no
        // MAXERR entry. Any exception in this block, such as a missing file manager or model, is
        // ignored and the flag stays set.
        IRegError errMax = getModelo().getGestorConfiguracion().getError("MAXERR");
        if (errMax != null)
          getGestorFichero().getListaErrores().add(errMax);
      }
    }
    catch (Exception e)
    {
    }
  }

  public boolean isSuperoNumeroMaximoErrores()
  {
    return superoNumeroMaximoErrores;
  }

  public void setGestor(IGestorTraducciones pGestor)
  {
    gestor = pGestor;
  }

  public IGestorTraducciones getGestor()
  {
    return gestor;
  }

  public void setColetillaWarning(String pColetillaWarning)
  {
    coletillaWarning = pColetillaWarning;
  }

  public String getColetillaWarning()
  {
    return coletillaWarning;
  }

  /**
   * Returns the value just stored, so callers can assign it and use it in one expression.
   */
  public String setTransf(String pTransf)
  {
    transf = pTransf;
    return transf;
  }

  public String getTransf()
  {
    return transf;
  }

  public void setCorrecto(boolean pCorrecto)
  {
    correcto = pCorrecto;
  }

  public boolean isCorrecto()
  {
    return correcto;
  }

  @Override
  public IModelo getModelo()
  {
    return modelo;
  }

  @Override
  public void setModelo(IModelo pModelo) throws ExceptionMotor
  {
    try
    {
      modelo = pModelo;
      // The BOE translation manager is used here whatever the session's TRANS options are, unlike
      // in init. A null model, or a null manager from the model, ends in a wrapped exception.
      setGestor(pModelo.getGestorTraduccionesBOE(sesion));
      getGestor().setModelo(pModelo);
      // The file manager receives the result of a separate call to the model rather than
      // getGestor().
      if(getGestorFichero() != null) getGestorFichero().setGestorTraducciones(pModelo.getGestorTraduccionesBOE(sesion));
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

  public void setSesion(ISesion pSesion) throws ExceptionMotor
  {
    try
    {
      sesion = pSesion;
      // Setting the session also resets the model and translation manager from it; a null session
      // ends in a wrapped exception.
      setModelo(sesion.getModelo());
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

  public ISesion getSesion()
  {
    return sesion;
  }

  @Override
  public List<IRegError> getListaErrores() throws ExceptionMotor
  {
    try
    {
      // Errors live in the file manager; if none is set, the resulting NullPointerException is
      // wrapped in ExceptionMotor.
      return getGestorFichero().getListaErrores();
    }
    catch (Exception ex)
    {
      throw new ExceptionMotor(ex);
    }
  }
  
  @Override
  public List<IRegError> getListaWarning() throws ExceptionMotor
  {
    try
    {
      return getGestorFichero().getListaWarning();
    }
    catch (Exception ex)
    {
      throw new ExceptionMotor(ex);
    }
  }
}
