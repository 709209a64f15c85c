/*
 * Holds one validation error as a map from upper-cased keys to strings: number, field, type and
 * optional, recommended and plain messages. The number, field and type keys are seeded with empty
 * strings on creation and on each reset, and getters turn a missing or null value into an empty
 * string.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrp.configuracion.IRegError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class RegError implements Serializable, IRegError
{

  private static final long serialVersionUID = 1L;
  private Map<String, String> arrayDePropiedades = null;

  public RegError()
  {
    arrayDePropiedades = new HashMap<String, String>();
    arrayDePropiedades.put("NUM ERROR", "");
    arrayDePropiedades.put("CAMPO ERROR", "");
    arrayDePropiedades.put("TIPO ERROR", "");
  }


  /**
   * Drops every property, messages included, then reseeds the three base keys with empty strings.
   */
  public void borrarTodosLosCampos()
  {
    arrayDePropiedades.clear();
    setPropiedad("NUM ERROR", "");
    setPropiedad("CAMPO ERROR", "");
    setPropiedad("TIPO ERROR", "");
  }

  /**
   * Copies each entry into a new error through setPropiedad; the keys are already upper-case so
   * they stay the same, and the maps share only the string values.
   */
  public IRegError clone() throws CloneNotSupportedException
  {
    IRegError r = new RegError();
    Set<String> s = this.arrayDePropiedades.keySet();
    String campo = "";
    Iterator<String> it = s.iterator();
    while(it.hasNext())
    {
      campo = it.next().toString();
      r.setPropiedad(campo, this.arrayDePropiedades.get(campo));
    }
    return r;
  }


  /**
   * Replaces the backing map before clearing it, so a map obtained earlier from getPropiedades no
   * longer reflects this error. A null idErr is stored as null and read back as an empty string; a
   * null field becomes empty.
   */
  public void inicializaRegError(String idErr, String campoError)
  {
    arrayDePropiedades = new HashMap<String, String>();
    this.borrarTodosLosCampos();
    setPropiedad("NUM ERROR", idErr);
    if(campoError == null) setPropiedad("CAMPO ERROR", "");
    else setPropiedad("CAMPO ERROR", campoError);
  }

  public void setPropiedad(String nombrePropiedad, String valor)
  {
    this.arrayDePropiedades.put(nombrePropiedad.toUpperCase(), valor);
  }

  public Object getPropiedad(String nombrePropiedad)
  {
    return this.arrayDePropiedades.get(nombrePropiedad.toUpperCase());
  }
  
  /**
   * Returns the live backing map; writes through it skip upper-casing.
   */
  public Map<String,String> getPropiedades() {
  	return this.arrayDePropiedades;
  }

  public String getIdError()
  {
    try
    {
      return getPropiedad("NUM ERROR").toString();
    }
    catch(Exception ex)
    {
      return "";
    }
  }


  public void setIdError(String valor)
  {
    setPropiedad("NUM ERROR", valor);
  }


  public String getCampoError()
  {
    try
    {
      return getPropiedad("CAMPO ERROR").toString();
    }
    catch(Exception ex)
    {
      return "";
    }
  }


  public void setCampoError(String valor)
  {
    if(valor == null) this.setPropiedad("CAMPO ERROR", "");
    else this.setPropiedad("CAMPO ERROR", valor);
  }


  public String getTipoError()
  {
    try
    {
      // Unlike the other getters, the type is trimmed on read.
      return getPropiedad("TIPO ERROR").toString().trim();
    }
    catch(Exception ex)
    {
      return "";
    }
  }


  public void setTipoError(String valor)
  {
    if(valor == null) setPropiedad("TIPO ERROR", "");
    else setPropiedad("TIPO ERROR", valor);
  }

  /**
   * Returns only the field name, so two errors on the same field give the same string.
   */
  public String toString()
  {
    return this.getCampoError();
  }
  
 
  public String getMensajeOpcional()
  {
    try
    {
      return getPropiedad("MENSAJE OPCIONAL").toString();
    }
    catch(Exception ex)
    {
      return "";
    }
  }
  
  public String getMsg()
  {
    try
    {
      return getPropiedad("MENSAJE").toString();
    }
    catch(Exception ex)
    {
      return "";
    }
  }

  public void setMensajeOpcional(String valor)
  {
    setPropiedad("MENSAJE OPCIONAL", valor);
  }
  
  public void setMsg(String valor) {
	  setPropiedad("MENSAJE", valor);
  }


  public String getMensajeRecomendado()
  {
    try
    {
      return getPropiedad("MENSAJE RECOMENDADO").toString();
    }
    catch(Exception ex)
    {
      return "";
    }
  }

  public void setMensajeRecomendado(String valor)
  {
    setPropiedad("MENSAJE RECOMENDADO", valor);
  }


}
