/*
 * Loads class bytecode stored in database rows for a module key and turns it into live objects
 * through ClassLoaderFromBytes, with the caller's class loader as the delegate. Validators come
 * from ApPf12Validador rows: getListadoBinarios collects every row's bytes, dameClase defines a
 * named class from them, and obtenValidador instantiates each class named by the "ClaseValidador"
 * option. Rules come from ApPf05Regla rows, each carrying its own bytes and class name, and
 * obtenReglas links the resulting instances into a chain. Failures surface as ExceptionMotor.
 */
package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.configuracion.jpa.ApPf05Regla;
import es.selbezo.pftw.mtrc.configuracion.jpa.ApPf12Validador;
import es.selbezo.pftw.mtrc.motor.IValidador;
import es.selbezo.pftw.mtrc.procesadorReglas.IReglas;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public final class ClasesDinamicasJpa implements Serializable {

  private static final long serialVersionUID = 1L;
  /**
   * Created lazily by the first getInstanciaClasesDinamicasJpa call and returned unchanged
   * afterwards.
   */
  private static ClasesDinamicasJpa instanciaClasesDinamicasJpa = null;
  
  private ClasesDinamicasJpa() {}
  
  public static ClasesDinamicasJpa getInstanciaClasesDinamicasJpa() {
    if(instanciaClasesDinamicasJpa == null) {
      instanciaClasesDinamicasJpa = new ClasesDinamicasJpa();
    }
    return instanciaClasesDinamicasJpa;
  }
  
  /**
   * Accepts an untyped entity manager so callers need no JPA types; a non-EntityManager argument
   * fails with ClassCastException before the try, so it is not wrapped.
   */
  public List<Object> getListadoBinarios(Object em , String modKey) throws ExceptionMotor {
    return getListadoBinarios((EntityManager)em,modKey);
  }
  
  public List<Object> getListadoBinarios(EntityManager em , String modKey) throws ExceptionMotor {
    try {
      List<Object> listadoBinarios = new ArrayList<Object>();
      // Returns one payload per ApPf12Validador row whose key modKey matches, in result order; no
      // rows gives an empty list rather than null.
      Query query = em.createQuery("SELECT e FROM " + ApPf12Validador.class.getName() + " e where e.id.modKey = :clave");
      
      query.setParameter("clave", modKey);
      List<ApPf12Validador> listadoValidadores = (List<ApPf12Validador>)query.getResultList();
      if(listadoValidadores.size() > 0) {
        for(ApPf12Validador validador: listadoValidadores) {
          listadoBinarios.add(validador.getMtrrDatos());
        }
      }
      return listadoBinarios;
    } catch (Exception e) {
      throw new ExceptionMotor(e);
    } 
  }

  public Class<?> dameClase(ClassLoader cl, String rutaClase, List<Object> listadoBinarios) throws ExceptionMotor {
    try {
      // All payloads go into a single loader, so a validator class can resolve helper classes
      // stored in other rows of the same module.
      ClassLoaderFromBytes c = new ClassLoaderFromBytes(cl,listadoBinarios);
      // Paths written with slashes are accepted, e.g. "a/b/Val " becomes "a.b.Val"; passing true
      // runs static initialisers at load time.
      return Class.forName(rutaClase.replace('/', '.').trim(), true, c);
    } catch (Exception e) {
      throw new ExceptionMotor(e);
    }
  }
  
  /**
   * Returns the first listed class whose instance is an IValidador; later classes are still loaded
   * and instantiated but discarded. If none casts, the result is null.
   */
  public IValidador obtenValidador(Object emanager,IGestorConfiguracion gc,ClassLoader cl,IGestorDatosOpciones config) throws ExceptionMotor {
    IValidador claseValidador = null;
    List<String> listadoValidadores = null;
    IValidador ptrValidadorAuxiliar = null;
    try {
      // All binaries are fetched once and reused for every class name in the option list.
      List<Object> listadoBinarios = this.getListadoBinarios((EntityManager)emanager, gc.getModKeyBBDD());
      claseValidador = null;
      listadoValidadores = config.getOpcion("ClaseValidador");
      if(listadoValidadores.size() > 0) {
        int contador = 0;
        ptrValidadorAuxiliar = null;
        for(String rutaClase: listadoValidadores) {
          Class<?> clase = this.dameClase(cl, rutaClase, listadoBinarios);
          try {
            ptrValidadorAuxiliar = (IValidador)clase.newInstance();
            if(contador == 0) { 
              claseValidador = ptrValidadorAuxiliar;
              ptrValidadorAuxiliar = null;
            } else {
              ptrValidadorAuxiliar = null;
            }
            ++ contador; 
          } catch(ClassCastException ce) { 
          } catch(InstantiationException ie) {
          // Instantiation or access errors are only rethrown when FuncionesUtiles reports a
          // default constructor; otherwise the class is skipped.
          if (FuncionesUtiles.getFuncionesUtiles().existeConstructorPorDefecto(clase)) {
            throw ie;
          }
          } catch(IllegalAccessException iaex) {
            if (FuncionesUtiles.getFuncionesUtiles().existeConstructorPorDefecto(clase)) {
              throw iaex;
            }
          }
        }
      } else {
        // An empty "ClaseValidador" option is reported as an error rather than returning null.
        throw new ExceptionMotor("No existe!!!");
      }
    }  catch (ExceptionMotor ex) {
      throw ex;
    }  catch (Exception e) {
      throw new ExceptionMotor(e);
    }
    ptrValidadorAuxiliar = null;
    listadoValidadores = null;
    return claseValidador;
  }
  
  
  /**
   * Builds a singly linked chain in query order and returns its head, e.g. rows A, B, C give A→B→C
   * and return A; no rows returns null. Unlike validators, a class that is not IReglas aborts the
   * whole load.
   */
  public IReglas obtenReglas(Object emanager,IGestorConfiguracion gc,ClassLoader cl) throws ExceptionMotor {
    IReglas claseCodigoReglas = null;
    List<ApPf05Regla> listadoReglas = null;
    IReglas ptrReglasAuxiliar = null;
    IReglas ptrReglasAnterior = null;
    
    try {
      claseCodigoReglas = null;     
      EntityManager em = (EntityManager)emanager;
      Query query = em.createQuery("SELECT e FROM " + ApPf05Regla.class.getName() + " e where e.id.modKey = :clave");
      query.setParameter("clave", gc.getModKeyBBDD());
      listadoReglas = (List<ApPf05Regla>)query.getResultList();
      int contador = 0;
      ptrReglasAuxiliar = null;
      ptrReglasAnterior = null;
      for(ApPf05Regla regla: listadoReglas) {
        // Each rule gets its own loader built from that row's bytes only.
        ClassLoaderFromBytes c = new ClassLoaderFromBytes(cl,regla.getMtrrDatos());
        Class<?> clase = Class.forName(regla.getId().getNomClase().replace('/', '.').trim(), true, c);
        ptrReglasAuxiliar = (IReglas)clase.newInstance();
        if(contador == 0) {
          claseCodigoReglas = ptrReglasAuxiliar;
          ptrReglasAnterior = claseCodigoReglas;
          ptrReglasAuxiliar = null;
        } else {
          ptrReglasAnterior.setSiguienteClaseDeReglas(ptrReglasAuxiliar);
          ptrReglasAnterior = ptrReglasAuxiliar;
          ptrReglasAuxiliar = null;
        }
        ++contador;
      }
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception e) {
      throw new ExceptionMotor(e);
    }
    ptrReglasAuxiliar = null;
    ptrReglasAnterior = null;
    listadoReglas = null;
    return claseCodigoReglas;
  }
}
