/*
 * Builds one synthetic XML document from auxiliary files stored as ApPf14Datosxml rows and exposes
 * it through setInputStream. For every name/version pair passed to cargaFicheros, the matching
 * rows are fetched, each row's root wrapper is cut away and its inner markup is appended under a
 * single Raiz element. setEntityManager must be called before cargaFicheros, since the queries run
 * on that field.
 */
package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.configuracion.jpa.ApPf14Datosxml;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.nio.charset.Charset;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.w3c.dom.Document;

public final class GestorDatosEntitydeFicherosAuxiliares extends
    GestorDatosXml implements IGestorDatosAuxiliares {

  private static final long serialVersionUID = 1L;

  private EntityManager em = null;

  @Override
  public void cargaFicheros(List<ITipoDatosCampoValor> listado)
      throws ExceptionMotor {
    // The parent's loading runs first; the aggregated document built here is then installed on top
    // of it.
    super.cargaFicheros(listado);
    try {
      gestorDatosAuxiliaresGenerado = new GestorDatosAuxiliaresGenerado();
      String documento = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\" ?><Raiz>";
      for (ITipoDatosCampoValor tipoDatosCampoValor : listado) {
        // Names longer than 20 characters are ignored and never queried.
        if (tipoDatosCampoValor.getNombreCampo().length() > 20) {
          continue;
        }
        Query query = null;
        query = em.createQuery("SELECT e FROM " + ApPf14Datosxml.class.getName() + " e where e.id.nomTabla = :nombre and e.id.verCfg = :version");
        query.setParameter("nombre",tipoDatosCampoValor.getNombreCampo());
        // The value is the configuration version and must parse as a long; a non-numeric value
        // ends the load as a wrapped ExceptionMotor.
        query.setParameter("version",Long.valueOf(tipoDatosCampoValor.getValor()));
        
        List<ApPf14Datosxml> listadoOpciones = (List<ApPf14Datosxml>) query.getResultList();
        for (ApPf14Datosxml datosXml : listadoOpciones) {
          String datos = "";
          // Bytes are decoded with the platform default charset, while the combined document is
          // declared and encoded as ISO-8859-1.
          datos = new String(datosXml.getMtrrDatos());
          // Parsing serves only to learn the root element name.
          Document doc = FuncionesUtiles.getFuncionesUtiles().documentFromString(datos);
          String nombreNodo = doc.getDocumentElement().getNodeName();
          String inicioNodo = "<" + nombreNodo;
          String finNodo =    "</" + nombreNodo + ">";
          doc = null;
          // Keeps what lies between the first opening tag of that name and the first closing tag,
          // e.g. "<?xml…?><Datos a='1'><x/></Datos>" yields "<x/>".
          datos = datos.substring(datos.indexOf(">", datos.indexOf(inicioNodo)) + 1);
          datos = datos.substring(0,datos.indexOf(finNodo));
          documento += datos;
        }
      }
      documento += "</Raiz>";
      setInputStream(FuncionesUtiles.getFuncionesUtiles().string2inputstream(documento, Charset.forName("ISO-8859-1")));
    } catch (es.selbezo.pftw.mtrp.excepciones.ExceptionMotor ex) {
      throw ex;
    } catch (java.lang.Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public boolean setEntityManager(Object em) {
    this.em = (EntityManager)em;
    return true;
  }
}
