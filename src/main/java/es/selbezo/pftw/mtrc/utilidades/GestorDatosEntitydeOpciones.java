/*
 * Fills the generated options holder from database tables instead of XML files. cargarDesdeBBDD
 * reads ApPf04Config rows for a module key into either the specific or the generic option map,
 * then appends ApPf13Tran rows as name/text pairs to the transaction list. Loading from an XML
 * Document is refused in this class.
 */
package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.configuracion.jpa.ApPf04Config;
import es.selbezo.pftw.mtrc.configuracion.jpa.ApPf13Tran;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.w3c.dom.Document;

public final class GestorDatosEntitydeOpciones extends GestorDatosXmldeOpciones
    implements IGestorDatosOpciones {

  private static final long serialVersionUID = 1L;

  protected boolean cargarDesdeBBDD(Object objEM, String modKey, boolean esGenerica) throws ExceptionMotor {
    try {
      EntityManager em = (EntityManager)objEM;
      Query query = null;
      // A fresh holder replaces any earlier one, while the options themselves are written into the
      // map obtained from getGestorDatosOpcionesGeneradoSinDependencias.
      this.gestorDatosGenerado = new GestorDatosGenerado();
      GestorDatosGenerado gsinDep = (GestorDatosGenerado)getGestorDatosOpcionesGeneradoSinDependencias();
      Map<String, List<String>> coleccion = gsinDep.getColeccionEspecifica();
      // esGenerica selects the generic map; otherwise options go into the specific one.
      if (esGenerica) coleccion = gsinDep.getColeccionGenerica();
      query = em.createQuery("SELECT e FROM " + ApPf04Config.class.getName() + " e where e.id.modKey = :clave");
      query.setParameter("clave", modKey);

      String clave = "";
      String valor = "";
      List<ApPf04Config> listadoOpciones = (List<ApPf04Config>) query.getResultList();
      for (ApPf04Config config : listadoOpciones) {
        // Names are trimmed and upper-cased, so " maxItems " with "5" and "MAXITEMS" with "7"
        // merge into MAXITEMS → ["5","7"]; values are trimmed but keep their case.
        clave = config.getNombreOp().trim().toUpperCase();
        valor = config.getValor().trim();
        // Repeated names accumulate every value in query order instead of overwriting.
        if (coleccion.containsKey(clave)) {
          coleccion.get(clave).add(valor);
        } else {
          List<String> listado = new ArrayList<String>();
          listado.add(valor);
          coleccion.put(clave, listado);
          listado = null;
        }

      }
      listadoOpciones = null;
      query = em.createQuery("SELECT e FROM " + ApPf13Tran.class.getName() + " e where e.id.modKey = :clave");
      query.setParameter("clave", modKey);
      List<ApPf13Tran> listadoTrans = (List<ApPf13Tran>) query.getResultList();
      for (ApPf13Tran tran : listadoTrans) {
        // Transaction bytes are decoded with the platform default charset and trimmed; entries are
        // appended, so repeated loads add to the existing list.
        gsinDep.getListadoTrans().add(
            new TipoDatosCampoValor(tran.getId().getNombTrn().trim(),
            (new String(tran.getMtrrDatos())).trim()));
      }
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
    return true;
  }

  /**
   * Database-backed options have no XML source here, so any call ends in ExceptionMotor.
   */
  protected boolean cargarDocument(Document doc, boolean generica) throws ExceptionMotor {
    throw new ExceptionMotor("No procede...");
  }
}
