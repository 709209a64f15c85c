/*
 * Holds the engine's configuration in memory as keyed maps (entries, errors, rules, rule ids per
 * partida, related tables, tables, table fields and alias/path pairs) and answers lookups over
 * them. Subclasses supply abrirAlmacenamiento, and the protected setters, estimarLoQueGuardar,
 * sanearRelacionadas, esRuta and esInputStream are left for their use. Most name keys pass through
 * string2uppercase, so the guardarEnMayusculas flag must match the case of the keys already in the
 * maps. Error codes and the rule ids listed per partida are looked up exactly as given.
 * cerrarAlmacenamiento clears and nulls every map, after which the single-record lookups throw
 * ExceptionMotor and the list, map and alias lookups return empty values.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.configuracion.IRegRegla;
import es.selbezo.pftw.mtrp.configuracion.IRegRelacionada;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class GestorConfiguracion implements IGestorConfiguracion, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Database connection key; it is only stored and returned through setModKeyBBDD and
   * getModKeyBBDD.
   */
  protected String clave = null;

  protected boolean conexionAbierta = false;

  protected Map<String, IRegEntrada> conjuntoDeEntradas = new HashMap<String, IRegEntrada>();
  protected Map<String, IRegError> conjuntoDeErrores = new HashMap<String, IRegError>();
  protected Map<String, IRegRegla> conjuntoDeReglas = new HashMap<String, IRegRegla>();
  /**
   * Maps a partida name (case policy applied) to the ids of its rules; each id is a key into
   * conjuntoDeReglas and is used exactly as stored.
   */
  protected Map<String, List<String>> conjuntoDePartidaConReglas = new HashMap<String, List<String>>();
  protected Map<String, IRegRelacionada> conjuntoDeRelacionadas = new HashMap<String, IRegRelacionada>();
  protected Map<String, IRegTabla> conjuntoDeTablas = new HashMap<String, IRegTabla>();
  /**
   * Maps a table name to the list of its field names; addConjuntoDeCamposDeTabla installs an empty
   * list under the name as given.
   */
  protected Map<String, List<String>> conjuntoDeCamposDeTabla = new HashMap<String, List<String>>();

  /**
   * The two directions of the same alias/path pairing: getRuta reads alias-to-path, getAlias reads
   * path-to-alias, and each applies the case policy to its key.
   */
  protected Map<String, String> conjuntoDeAlias2Ruta = new HashMap<String, String>();
  protected Map<String, String> conjuntoDeRuta2Alias = new HashMap<String, String>();

  /**
   * Case policy for lookup keys; string2uppercase uppercases only while this is true.
   */
  protected boolean guardarEnMayusculas = true;

  public GestorConfiguracion() {
    // Overrides the true initializer, so every instance starts by using keys as given; a subclass
    // must call setGuardarEnMayusculas(true) to get uppercase keys.
    guardarEnMayusculas = false;
  }

  /**
   * Passes the name through dameNombrePartidaSinParentesis, then applies the case policy before
   * reading conjuntoDeEntradas; returns null when no entry matches. An ExceptionMotor from the
   * helper passes through unchanged, and any other failure, such as a null map after closing, is
   * wrapped together with the name.
   */
  public IRegEntrada getEntrada(String nombreEntrada) throws ExceptionMotor {
    try {
    	String entrada = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(nombreEntrada);
      return getConjuntoDeEntradas().get(string2uppercase(entrada));
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex,"Entrada " + nombreEntrada);
    }
  }

  /**
   * Both numeric overloads convert the number to decimal text, so error 42 is looked up under the
   * key "42".
   */
  public IRegError getError(long numeroError) throws ExceptionMotor {
    return this.getError(String.valueOf(numeroError));
  }

  public IRegError getError(int numeroError) throws ExceptionMotor {
    return this.getError(String.valueOf(numeroError));
  }

  /**
   * Reads the key exactly as given, without the case policy; returns null when it is absent and
   * wraps any failure, such as a null map after cerrarAlmacenamiento.
   */
  public IRegError getError(String numeroError) throws ExceptionMotor {
    try {
      return getConjuntoDeErrores().get(numeroError);
    } catch (Exception ex) {
      throw new ExceptionMotor(ex,"Error " + numeroError);
    }
  }

  /**
   * Same lookup as getError(String), but any failure yields null instead of an exception, so null
   * here means either absent or unreadable.
   */
  public IRegError getErrorIfExists(String numeroError) throws ExceptionMotor {
    try {
      return getConjuntoDeErrores().get(numeroError);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Linear scan over all tables that returns the first one whose getNivel equals nivel. If several
   * tables share a level, which one is returned depends on HashMap iteration order; null when none
   * matches.
   */
  public IRegTabla getTablaNivel(int nivel) throws ExceptionMotor {
    try {
      Collection<IRegTabla> col = getConjuntoDeTablas().values();
      Iterator<IRegTabla> i = col.iterator();
      IRegTabla t = null;
      while (i.hasNext()) {
    	t = i.next();
        if (t.getNivel() == nivel) {
          return t;
        }
      }
      return null;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex,"Nivel " + nivel);
    }
  }

  /**
   * Tries the policy-adjusted key first. On a miss it scans every table and compares getIdTabla
   * case-insensitively, so a table stored under "Clientes" is still found for "CLIENTES" when the
   * policy is off. Returns null when neither step finds a match.
   */
  protected IRegTabla getTable(String nombreTabla) throws ExceptionMotor {
    try {
      IRegTabla ret = getConjuntoDeTablas().get(string2uppercase(nombreTabla));
      if (ret == null) {
        Collection<IRegTabla> col = getConjuntoDeTablas().values();
        Iterator<IRegTabla> i = col.iterator();
        IRegTabla t = null;
        while (i.hasNext()) {
          t = i.next();
          if (t.getIdTabla().toUpperCase().equalsIgnoreCase(nombreTabla)) {
            return t;
          }
        }
      } else {
        return ret;
      }
      return ret;
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex,"Tabla " + nombreTabla);
    }
  }

  /**
   * Public entry point; all of the behavior lives in getTable.
   */
  public IRegTabla getTabla(String nombreTabla) throws ExceptionMotor {
    return getTable(nombreTabla);
  }

  /**
   * Returns the list held in the map, not a copy, or null when no fields are registered for the
   * table.
   */
  public List<String> getCamposDeTabla(String nombreTabla) throws ExceptionMotor {
    try {
      return getConjuntoDeCamposDeTabla().get(string2uppercase(nombreTabla));
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex,"Tabla " + nombreTabla);
    }
  }

  public IRegRegla getRegla(long numeroRegla) throws ExceptionMotor {
    return this.getRegla(String.valueOf(numeroRegla));
  }

  public IRegRegla getRegla(int numeroRegla) throws ExceptionMotor {
	return this.getRegla(String.valueOf(numeroRegla));
  }

  /**
   * Unlike getError, rule numbers go through the case policy before the lookup.
   */
  public IRegRegla getRegla(String numeroRegla) throws ExceptionMotor {
    try {
      return getConjuntoDeReglas().get(string2uppercase(numeroRegla));
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex,"Regla " + numeroRegla);
    }
  }

  /**
   * Resolves each rule id of the partida against conjuntoDeReglas in list order and drops ids that
   * have no rule. A partida with no list, or any failure, gives an empty list rather than an
   * exception.
   */
  public List<IRegRegla> getReglasDePartida(String nombrePartida) {
    try {
      List<String> res = getConjuntoDePartidaConReglas().get(string2uppercase(nombrePartida));
      if (res == null) {
        return new ArrayList<IRegRegla>();
      } else {
        List<IRegRegla> r = new ArrayList<IRegRegla>();
        for (int i=0; i<res.size(); i++) {
          r.add(getConjuntoDeReglas().get(res.get(i).toString()));
          // The element just added is removed when its id had no rule, so the result never holds
          // nulls.
          if (r.get(r.size()-1)==null) {
        	r.remove(r.size()-1);
          }
        }
        return r;
      }
    } catch (Exception ex) {
      return new ArrayList<IRegRegla>();
    }
  }

  /**
   * Groups the partida's rules by getTipoRegla().toString() and keeps list order inside each
   * group: ids [1,2,3] with types A, B, A give {A=[r1,r3], B=[r2]}. Ids without a rule are
   * skipped; an unknown partida or any failure gives an empty map.
   */
  public Map<String,List<IRegRegla>> getReglasDePartidaClasificadas(String nombrePartida) {
    try {
      List<String> res = getConjuntoDePartidaConReglas().get(string2uppercase(nombrePartida));
      if (res == null) {
        return new HashMap<String,List<IRegRegla>>();
      } else {
        List<IRegRegla> grupoTipoRegla = null;
        IRegRegla reg = null;
        Map<String,List<IRegRegla>> ret = new HashMap<String,List<IRegRegla>>();
        String tipoRegla="";
        for (int i=0; i<res.size(); i++) {
          reg = getConjuntoDeReglas().get(res.get(i));
          if (reg != null) {
        	tipoRegla = reg.getTipoRegla().toString();
            grupoTipoRegla = ret.get(tipoRegla);
            if (grupoTipoRegla == null) {
              grupoTipoRegla = new ArrayList<IRegRegla>();
            }
            grupoTipoRegla.add(reg);
            // The put matters only for a newly created group; for an existing group it stores the
            // same list again.
            ret.put(tipoRegla,grupoTipoRegla);
            grupoTipoRegla = null;
          }
        }
        return ret;
      }
    } catch (Exception ex) {
      return new HashMap<String,List<IRegRegla>>();
    }
  }

  /**
   * Returns null when the table has no related-tables record.
   */
  public IRegRelacionada getRelacionada(String nombreTabla) throws ExceptionMotor {
    try {
      return getConjuntoDeRelacionadas().get(string2uppercase(nombreTabla));
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex,"Tabla " + nombreTabla);
    }
  }

  /**
   * Devuelve el valor ajustado a la política de mayúsculas si la entrada es un
   * campo identificador; en otro caso lo devuelve sin modificar.
   *
   * @param nombreEntrada String
   * @param valor String
   * @throws Exception
   * @return String
   */
  protected String estimarLoQueGuardar(String nombreEntrada, String valor) throws Exception {
    // Only the four identifier fields IDPARTIDA, TIPODATO, IDVARIABLE and idTabla, matched
    // case-insensitively, get the case policy; every other value is kept as is. A null
    // nombreEntrada lands in the catch, which still applies the policy to the value.
    try {
      if (nombreEntrada.equalsIgnoreCase("IDPARTIDA")) {
          return string2uppercase(valor);
      } else  if (nombreEntrada.equalsIgnoreCase("TIPODATO")) {
          return string2uppercase(valor);
      } else  if (nombreEntrada.equalsIgnoreCase("IDVARIABLE")) {
          return string2uppercase(valor);
      } else if (nombreEntrada.equalsIgnoreCase("idTabla")) {
          return string2uppercase(valor);
      } else {
        return valor;
      }
    } catch (Exception ex) {
      return string2uppercase(valor);
    }
  }

  /**
   * Subclass hook that loads the maps; the meaning of each element of datos is defined by the
   * subclass.
   */
  public abstract boolean abrirAlmacenamiento(List<Object> datos) throws ExceptionMotor;

  /**
   * Returns null here; GestorConfiguracionGenerado overrides it to return itself.
   */
  public IGestorConfiguracion getGestorConfiguracionGeneradoSinDependencias() {
    return null;
  }

  /** Rutina que indica si el objeto es una ruta existente
   *
   * @param obj Object
   * @return boolean
   */
  protected boolean esRuta(Object obj) {
    File f;
    boolean ret = false;
    // True only when obj.toString() names an existing file or directory; a null obj throws inside
    // the try and gives false.
    try {
      f = new File(obj.toString());
      if (f.exists()) {
        ret = true;
        f=null;
        return ret;
      } else {
        f=null;
        ret = false;
        return ret;
      }
    } catch (Exception ex) {
      ret = false;
      return ret;
    }
  }

  /** Rutina que indica si el objeto es un "InputStream"
  *
  * @param obj Object
  * @return boolean
  */
 protected boolean esInputStream(Object obj) {
   InputStream is;
   boolean ret = false;
   // A failed cast (ClassCastException for any other type) and a null obj both give false, so true
   // means a non-null InputStream.
   try {
	 is = (InputStream)obj;

	 if (is == null) {
       ret = false;
       return ret;
     } else {
       ret = true;
       return ret;
     }
   } catch (Exception ex) {
     ret = false;
     return ret;
   }
 }

  /**
   * Clears and then nulls each of the nine maps. Clearing first also empties the map for anyone
   * still holding a reference from a getter. The null checks let a second call return true without
   * error.
   */
  public boolean cerrarAlmacenamiento() throws ExceptionMotor {
    try {
      if (getConjuntoDeTablas()!=null) {
        getConjuntoDeTablas().clear();
        setConjuntoDeTablas(null);
      }
      if (getConjuntoDePartidaConReglas()!=null) {
        getConjuntoDePartidaConReglas().clear();
        setConjuntoDePartidaConReglas(null);
      }
      if (getConjuntoDeEntradas()!=null) {
    	getConjuntoDeEntradas().clear();
    	setConjuntoDeEntradas(null);
      }
      if (getConjuntoDeErrores()!=null) {
        getConjuntoDeErrores().clear();
        setConjuntoDeErrores(null);
      }
      if (this.getConjuntoDeReglas()!=null) {
        this.getConjuntoDeReglas().clear();
        this.setConjuntoDeReglas(null);
      }
      if (this.getConjuntoDeRelacionadas()!=null) {
        this.getConjuntoDeRelacionadas().clear();
        this.setConjuntoDeRelacionadas(null);
      }
      if (this.getConjuntoDeCamposDeTabla()!=null) {
        this.getConjuntoDeCamposDeTabla().clear();
        this.setConjuntoDeCamposDeTabla(null);
      }
      if (this.getConjuntoDeAlias2Ruta()!=null) {
        this.getConjuntoDeAlias2Ruta().clear();
        this.setConjuntoDeAlias2Ruta(null);
      }
      if (this.getConjuntoDeRuta2Alias()!=null) {
        this.getConjuntoDeRuta2Alias().clear();
        this.setConjuntoDeRuta2Alias(null);
      }
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
    return true;
  }

  /**
   * Rutina que pasa el texto a mayúsculas si la política de guardado es en mayúsculas;
   * en otro caso lo devuelve sin modificar
   *
   * @param cadena String
   * @throws Exception
   * @return String
   */
  protected String string2uppercase(String cadena) throws Exception {
    // With the policy on, a null cadena throws NullPointerException; with it off, null is returned
    // unchanged.
    if (this.isGuardarEnMayusculas()) {
      return cadena.toUpperCase();
    } else {
      return cadena;
    }
  }


  /** Este método obtiene la colección de Entradas
   * @return Map
   */
  public Map<String, IRegEntrada> getConjuntoDeEntradas() {
    return conjuntoDeEntradas;
  }

  /** Este método obtiene la colección de Errores
   * @return Map
   */
  public Map<String, IRegError> getConjuntoDeErrores() {
    return conjuntoDeErrores;
  }

  /** Este método obtiene la colección de Reglas
   * @return Map
   */
  public Map<String, IRegRegla> getConjuntoDeReglas() {
    return conjuntoDeReglas;
  }

  /** Este método obtiene la colección de Partidas que contienen Reglas
   * @return Map
   */
  public Map<String, List<String>> getConjuntoDePartidaConReglas() {
    return conjuntoDePartidaConReglas;
  }

  /** Este método obtiene la colección de Tablas relacionadas
   * @return Map
   */
  public Map<String, IRegRelacionada> getConjuntoDeRelacionadas() {
    return conjuntoDeRelacionadas;
  }

  /** Este método obtiene la colección de Tablas
   * @return Map
   */
  public Map<String, IRegTabla> getConjuntoDeTablas() {
    return conjuntoDeTablas;
  }

  /** Este método obtiene la colección de campos de Tabla
   * @return Map
   */
  public Map<String, List<String>> getConjuntoDeCamposDeTabla() {
    return conjuntoDeCamposDeTabla;
  }

  /** Este método hace la equivalencia conjuntoDeCamposDeTabla.put(tabla, new ArrayList<String>())
   */
  public void addConjuntoDeCamposDeTabla(String tabla) {
    // Stores the list under tabla as given, without the case policy that getCamposDeTabla applies,
    // and replaces any list already there.
    this.getConjuntoDeCamposDeTabla().put(tabla, new ArrayList<String>());
  }

  /**
   * Returns "" both when the path has no alias and when the lookup fails, for example after
   * cerrarAlmacenamiento.
   */
  public String getAlias(String ruta) {
    String ret = "";
    try {
       ret = getConjuntoDeRuta2Alias().get(string2uppercase(ruta));
       if (ret!=null) {
         return ret;
       }
       return "";
    } catch (Exception ex) {
      return "";
    }
  }

  /**
   * Mirror of getAlias over the alias-to-path map, with the same "" result for missing or failed
   * lookups.
   */
  public String getRuta(String alias) {
    String ret = "";
    try {
      ret = getConjuntoDeAlias2Ruta().get(string2uppercase(alias));
      if (ret!=null) {
        return ret;
      }
      return "";
    } catch (Exception ex) {
      return "";
    }
  }


  /**
   * metodo para quitar los duplicados de la lista de tablas relacionadas.
   * @param nodo Map
   * @throws ExceptionMotor
   */
  protected boolean sanearRelacionadas(Map<String,IRegRelacionada> nodo) throws ExceptionMotor{
    // Removes repeated names from each record's related-table list and keeps first occurrences in
    // order: [A,B,A,C] becomes [A,B,C]. A list is replaced only when something was removed, and
    // null or single-element lists are left alone. A null record in the map makes the loop throw,
    // and the error is wrapped in ExceptionMotor.
    try {
    Set<String> s = nodo.keySet();
    String tabla = "";
    IRegRelacionada rel = null;
    List<String> relacionadas = null;
    List<String> relacionadasNueva = null;
    Iterator<String> it = s.iterator();

    while (it.hasNext()) {
      tabla = it.next().toString();

      rel = nodo.get(tabla);

      relacionadas = rel.getTablaRelacionada();

      if (relacionadas != null && relacionadas.size()>1) {
        relacionadasNueva = new ArrayList<String>();
        for (int i=0;i<relacionadas.size();i++) {
          if (!relacionadasNueva.contains(relacionadas.get(i))) {
            relacionadasNueva.add(relacionadas.get(i));
          }
        }
        if (relacionadasNueva.size() != relacionadas.size()) {
          rel.setTablaRelacionada(relacionadasNueva);
        }
      }

      relacionadasNueva = null;
      relacionadas = null;
      rel = null;
      tabla = "";
    }
    return true;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  //---------------------------- SETTERS

  protected void setConexionAbierta(boolean conexionAbierta) {
    this.conexionAbierta = conexionAbierta;
  }

  protected boolean isConexionAbierta() {
    return this.conexionAbierta;
  }


  /** Este método asigna la colección de Entradas
   */
  protected void setConjuntoDeEntradas(Map<String, IRegEntrada> conjuntoDeEntradas) {
    this.conjuntoDeEntradas = conjuntoDeEntradas;
  }

  /** Este método asigna la colección de Errores
   */
  protected void setConjuntoDeErrores(Map<String, IRegError> conjuntoDeErrores) {
    this.conjuntoDeErrores = conjuntoDeErrores;
  }

  /** Este método asigna la colección de Reglas
   */
  protected void setConjuntoDeReglas(Map<String, IRegRegla> conjuntoDeReglas) {
    this.conjuntoDeReglas = conjuntoDeReglas;
  }

  /** Este método asigna la colección de Partidas que contienen
   * Reglas
   */
  protected void setConjuntoDePartidaConReglas(Map<String, List<String>> conjuntoDePartidaConReglas) {
    this.conjuntoDePartidaConReglas = conjuntoDePartidaConReglas;
  }

  /** Este método asigna la colección de Tablas relacionadas
   */
  protected void setConjuntoDeRelacionadas(Map<String, IRegRelacionada> conjuntoDeRelacionadas) {
    this.conjuntoDeRelacionadas = conjuntoDeRelacionadas;
  }

  /** Este método asigna la colección de Tablas
   */
  protected void setConjuntoDeTablas(Map<String, IRegTabla> conjuntoDeTablas) {
    this.conjuntoDeTablas = conjuntoDeTablas;
  }

  /** Este método asigna la colección de campos de Tabla
   */
  protected void setConjuntoDeCamposDeTabla(Map<String, List<String>> conjuntoDeCamposDeTabla) {
    this.conjuntoDeCamposDeTabla = conjuntoDeCamposDeTabla;
  }

  protected void setConjuntoDeAlias2Ruta(Map<String, String> conjuntoDeAlias2Ruta) {
    this.conjuntoDeAlias2Ruta = conjuntoDeAlias2Ruta;
  }

  protected Map<String, String> getConjuntoDeAlias2Ruta() {
    return this.conjuntoDeAlias2Ruta;
  }

  protected void setConjuntoDeRuta2Alias(Map<String, String> conjuntoDeRuta2Alias) {
    this.conjuntoDeRuta2Alias = conjuntoDeRuta2Alias;
  }

  protected Map<String, String> getConjuntoDeRuta2Alias() {
    return this.conjuntoDeRuta2Alias;
  }

  /**
   * Changing the policy after the maps are filled changes how later keys are formed, so it must
   * match the case of the keys already stored.
   */
  protected void setGuardarEnMayusculas(boolean guardarEnMayusculas) {
    this.guardarEnMayusculas = guardarEnMayusculas;
  }

  protected boolean isGuardarEnMayusculas() {
    return this.guardarEnMayusculas;
  }

  //----------------------------MOD/KEY BBDD
  /**
  * getter de clave (para conexión a BBDD)
  */
 public String getModKeyBBDD() {
   return this.clave;
 }

 /**
  * setter de clave (para conexión a BBDD)
  */
 public void setModKeyBBDD(String clave) throws ExceptionMotor {
   this.clave = clave;
 }


}
