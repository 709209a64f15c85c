package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Esta clase es el gestor de datos auxiliares cargados desde Xml
 * 
 */
public class GestorDatosXml extends GestorDatosBase implements IGestorDatosAuxiliares {

   private static final long serialVersionUID = 1L;
   /* Mantiene la coleccion generica de tablas */
   private Map<String, List<ITipoDatosCampoValor>> coleccionGenerica = new HashMap<String, List<ITipoDatosCampoValor>>();
   /* Mantiene la coleccion especifica de tablas, que ganaran a las genericas */
   private Map<String, List<ITipoDatosCampoValor>> coleccionEspecifica = new HashMap<String, List<ITipoDatosCampoValor>>();
   /* Mantiene un listado auxiliar usado durante la carga*/
   private List<ITipoDatosCampoValor> arrayListTemporal = null;
   /* Indica el gestor encargado de las consultas, que se generara automaticamente */
   protected IGestorDatosAuxiliares gestorDatosAuxiliaresGenerado = null;

   /**
    * This is null unless a subclass assigns gestorDatosAuxiliaresGenerado.
    */
   public IGestorDatosAuxiliares getGestorDatosAuxiliaresGeneradoSinDependencias() {
      return this.gestorDatosAuxiliaresGenerado;
   }

   /**
    * Devuelve el registro cuyo identificador o clave es clave de la tabla
    * @param tabla - la tabla a buscar
    * @param clave - el identificador o clave a recuperar
    * @return el dato
    * @throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor en caso de error
    */
   public String getRegistro(String tabla, String clave) throws ExceptionMotor {
      try {

         List<ITipoDatosCampoValor> table = null;
         // A null tabla fails on toUpperCase and is reported as ExceptionMotor.
         for (int i = 1; i < 3; i++) {

            switch (i) {

               case 1:

                  // busco primero en opciones especificas
                  table = getColeccionEspecifica().get(tabla.toUpperCase());
                  break;

               case 2:

                  // busco luego en opciones genericas
                  table = getColeccionGenerica().get(tabla.toUpperCase());
                  break;

               default:
                  // salgo del bucle
                  return "";
            }

            // Once the specific collection has the table, only that table is searched. A key
            // missing there gives "" without looking in the generic table of the same name.
            if (table != null) {
               int indice = TipoDatosCampoValor.indiceListaContieneCampo(table, clave);
               if (indice != -1) {
                  return table.get(indice).getValor();
               }
               else {
                  return "";
               }
            }
         }

         return "";
      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }
   }
   
   /**
    * When a generated manager is set, loaded tables go into its maps and not into this object's
    * own maps, which getTabla, getRegistro and the other readers here use. The manager must be a
    * GestorDatosAuxiliaresGenerado, or the cast fails and comes back as ExceptionMotor.
    */
   protected Map<String, List<ITipoDatosCampoValor>> getColeccion(boolean generica) throws ExceptionMotor {
      try {

         if (getGestorDatosAuxiliaresGeneradoSinDependencias() != null) {
            if (generica) {
               return ((GestorDatosAuxiliaresGenerado) getGestorDatosAuxiliaresGeneradoSinDependencias())
                  .getColeccionGenerica();
            }
            else {
               return ((GestorDatosAuxiliaresGenerado) getGestorDatosAuxiliaresGeneradoSinDependencias())
                  .getColeccionEspecifica();
            }

         }
         else {
            if (generica) {
               return getColeccionGenerica();
            }
            else {
               return getColeccionEspecifica();
            }
         }

      } catch (Exception e) {

         throw new ExceptionMotor(e);
      }
   }

   @Override
   protected boolean cargarDocument(Document doc, boolean generica) throws ExceptionMotor {
      try {
         // A null document returns false without clearing anything, but the finally block still
         // runs dispose.
         if (doc == null) {
            return false;
         }
         Map<String, List<ITipoDatosCampoValor>> coleccion = getColeccion(generica);
         NodeList listaNodos = doc.getChildNodes();
         NodeList listaNodosHijos = null;
         NodeList listaNodosNietos = null;
         NodeList listaNodosBisNietos = null;
         String valorLeido = "";
         String claveLeida = "";
         // Each load replaces every table on its side. The generic or specific collection is
         // emptied before the new document is read.
         coleccion.clear();
         listaNodos = doc.getDocumentElement().getChildNodes();
         for (int i = 0; i < listaNodos.getLength(); i++) {
            if (listaNodos.item(i).getNodeType() == Node.ELEMENT_NODE) {
               // The table name is the element name upper-cased, replaced by the upper-cased "id"
               // attribute when there is one, so <Colores id="paleta"> gives "PALETA". If the
               // element has attributes but no id, getNamedItem returns null, the failure is
               // swallowed by the empty catch, and <Colores lang="es"> keeps "COLORES".
               String nombreTabla = listaNodos.item(i).getNodeName().toUpperCase();
               if (listaNodos.item(i).hasAttributes()) {
                  try {
                     nombreTabla = listaNodos.item(i).getAttributes().getNamedItem("id").getNodeValue().toUpperCase();
                  } catch (Exception ex) {
                  }
               }
               // A fresh list is needed for each table because the list object itself is stored in
               // the collection.
               setArrayListTemporal(null);
               setArrayListTemporal(new ArrayList<ITipoDatosCampoValor>());
               listaNodosHijos = listaNodos.item(i).getChildNodes();// contendra la lista de Entradas
               for (int j = 0; j < listaNodosHijos.getLength(); j++) {
                  if (listaNodosHijos.item(j).getNodeName().equalsIgnoreCase("Entrada")) {
                     listaNodosNietos = listaNodosHijos.item(j).getChildNodes();
                     for (int k = 0; k < listaNodosNietos.getLength(); k++) {
                        // <Relacionada>01</Relacionada><Relacionada>02</Relacionada> gives
                        // "01;02", the format getTablaFiltrada splits.
                        if (listaNodosNietos.item(k).getNodeName().equalsIgnoreCase("Relacionada")) {
                           listaNodosBisNietos = listaNodosNietos.item(k).getChildNodes();
                           // los textos de las Relacionadas se acumulan separados por ";"
                           for (int l = 0; l < listaNodosBisNietos.getLength(); l++) {
                              if (listaNodosBisNietos.item(l).getNodeType() == Node.TEXT_NODE)
                              {
                                 if (valorLeido.length() > 0) {
                                    valorLeido = valorLeido +
                                       ";";
                                 }
                                 valorLeido = valorLeido + listaNodosBisNietos.item(l).getNodeValue();
                              }
                           }
                        }
                        // The Entrada's own text is taken only while nothing has been read yet,
                        // and only if it is not blank, so whitespace between child elements is
                        // skipped. The text is kept untrimmed.
                        if (valorLeido.length() == 0 &&
                           listaNodosNietos.item(k).getNodeType() == Node.TEXT_NODE &&
                           listaNodosNietos.item(k).getNodeValue().trim().length() > 0)
                        {
                           valorLeido = listaNodosNietos.item(k).getNodeValue();
                        }
                     }
                     claveLeida = FuncionesUtiles.getFuncionesUtiles().dameValorAtributo(
                        listaNodosHijos.item(j).getAttributes(), "Clave");
                     getArrayListTemporal().add(new TipoDatosCampoValor(claveLeida, valorLeido));
                     // The value is reset for each Entrada so it never carries into the next
                     // record.
                     valorLeido = "";
                  }
               }
               // Two tables with the same final name in one document are rejected, including an id
               // equal to another element's name. The ExceptionMotor thrown here is wrapped again
               // by the catch below.
               if (coleccion.get(nombreTabla) != null) {
                  throw new ExceptionMotor("Se esta sobreescribiendo la tabla " + nombreTabla + " !!!!!");
               }
               coleccion.put(nombreTabla, getArrayListTemporal());
            }
         }

         return true;
      } catch (Exception ex) {

         throw new ExceptionMotor(ex);
      } finally {
         // Runs on success, on failure and on the null return alike. It clears the base class
         // documents, parser objects and origin strings.
         dispose();
      }
   }

   /**
    * Metodo que devuelve el listado solicitado
    * 
    * @param tabla - nombre de la tabla a obtener
    * @param ordenar - sin uso en esta clase
    * 
    * @return el listado solicitado, seguro que no habra casos de null, en caso de que no exista sera un array de 0
    * @throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor en caso de error
    */
   public List<ITipoDatosCampoValor> getTabla(String tabla, boolean ordenar) throws ExceptionMotor {
      try {

         List<ITipoDatosCampoValor> table = null;

         for (int i = 1; i < 3; i++) {

            switch (i) {

               case 1:

                  // busco primero en opciones especificas
                  table = getColeccionEspecifica().get(tabla.toUpperCase());
                  break;

               case 2:

                  // busco luego en opciones genericas
                  table = getColeccionGenerica().get(tabla.toUpperCase());
                  break;

               default:

                  // salgo del bucle
                  return new ArrayList<ITipoDatosCampoValor>();
            }
            // The stored list itself is returned, so changes made by the caller reach the
            // collection. A specific table wins whole over a generic one. ordenar is not used.
            if (table != null) {
               return table;
            }

         }

         return new ArrayList<ITipoDatosCampoValor>();

      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }
   }

   /**
    * Metodo que devuelve el listado solicitado
    *
    * @return el listado solicitado, seguro que no habra casos de null, en caso de que no exista sera un array de 0
    */
   public List<ITipoDatosCampoValor> getTabla(String tabla) throws ExceptionMotor {

      return getTabla(tabla, false);
   }

   /**
    * Metodo que devuelve el listado devolviendolo convertido en un HashMap
    * @param tabla - nombre de la tabla que se quiere recuperar como hashmap 
    * @return el hashmap correspondiente a la tabla indicada
    * @exception ExceptionMotor en caso de error
    */
   public Map<String, String> getTablaHashMap(String tabla) throws ExceptionMotor {
      try {

         List<ITipoDatosCampoValor> tablaLista = null;

         for (int i = 1; i < 3; i++) {

            switch (i) {

               case 1:

                  // busco primero en opciones especificas
                  tablaLista = getColeccionEspecifica().get(tabla.toUpperCase());
                  break;

               case 2:

                  // busco luego en opciones genericas
                  tablaLista = getColeccionGenerica().get(tabla.toUpperCase());
                  break;

               default:
                  // salgo del bucle
                  return new HashMap<String, String>();
            }
            if (tablaLista != null) {
               Map<String, String> tablaHashMap = new HashMap<String, String>();
               // When several records share a field name, the last one wins. The map is new on
               // every call.
               for (ITipoDatosCampoValor tipoDatosCampoValor : tablaLista) {
                  tablaHashMap.put(tipoDatosCampoValor.getNombreCampo(), tipoDatosCampoValor.getValor());
               }
               return tablaHashMap;
            }

         }

         return new HashMap<String, String>();

      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }
   }

   /**
    * The relation table is "RELACION_" + padre + "_" + hija, upper-cased, so ("Provincia",
    * "Municipio") reads RELACION_PROVINCIA_MUNICIPIO. Each key in the entry for claveAjena becomes
    * a record whose value comes from getRegistro on tablaHija, or "" if that key is absent.
    * ordenar is not used.
    */
   public List<ITipoDatosCampoValor> getTablaFiltrada(String tablaPadre, String tablaHija, String claveAjena,
      boolean ordenar) throws ExceptionMotor {
      try {

         /* Devolvemos la tabla de nombre indicado pero unicamente con registros que relacionen a clave ajena*/
         List<ITipoDatosCampoValor> res = new ArrayList<ITipoDatosCampoValor>();
         String[] claves = null;
         List<ITipoDatosCampoValor> table = null;

         for (int i = 1; i < 3; i++) {

            switch (i) {

               case 1:
                  // busco primero en opciones especificas
                  table = getColeccionEspecifica().get("RELACION_" + tablaPadre.toUpperCase() + "_" +
                     tablaHija.toUpperCase());
                  break;

               case 2:
                  // busco luego en opciones genericas
                  table = getColeccionGenerica().get("RELACION_" + tablaPadre.toUpperCase() + "_" +
                     tablaHija.toUpperCase());
                  break;

               default:
                  // salgo del bucle
                  return new ArrayList<ITipoDatosCampoValor>();
            }
            if (table != null) {
               int indice = TipoDatosCampoValor.indiceListaContieneCampo(table, claveAjena);
               if (indice != -1) {
                  // split keeps spaces and drops only trailing empty parts. So "01; 02" gives the
                  // keys "01" and " 02", and an empty value gives one record with key "".
                  claves = table.get(indice).getValor().split(";");
                  for (int j = 0; j < claves.length; j++) {
                     res.add(new TipoDatosCampoValor(claves[j], getRegistro(tablaHija, claves[j])));
                  }
                  return res;
               }

               // The relation table exists but has no entry for claveAjena, so the result is
               // empty, with no fallback to the generic relation table.
               return res;
            }
         }

         return new ArrayList<ITipoDatosCampoValor>();

      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }
   }

   /**
    * Metodo que devuelve los registros de la tabla hija relacionados con el registro de clave indicada de la tabla padre
    *
    * La relacion se lee de la tabla RELACION_PADRE_HIJA, cuyo valor para la clave contiene las claves de la
    * tabla hija separadas por ";"
    * @param tablaPadre - la tabla cuyos registros relacionan los de la tablaHija
    * @param tablaHija - la tabla cuyos registros son referenciados por los registros de la tabla padre
    * @param clave - la clave del registro de la tablaPadre cuya relacion se recupera
    * @return el listado especifico de la tabla hija que cumple lo anterior
    * @exception ExceptionMotor en caso de error
    */
   public List<ITipoDatosCampoValor> getTablaFiltrada(String tablaPadre, String tablaHija, String clave)
      throws ExceptionMotor {
      return getTablaFiltrada(tablaPadre, tablaHija, clave, true);
   }

   protected void setColeccionGenerica(Map<String, List<ITipoDatosCampoValor>> coleccionGenerica) {
      this.coleccionGenerica = coleccionGenerica;
   }

   protected Map<String, List<ITipoDatosCampoValor>> getColeccionGenerica() {
      return coleccionGenerica;
   }

   protected void setColeccionEspecifica(Map<String, List<ITipoDatosCampoValor>> coleccionEspecifica) {
      this.coleccionEspecifica = coleccionEspecifica;
   }

   protected Map<String, List<ITipoDatosCampoValor>> getColeccionEspecifica() {
      return coleccionEspecifica;
   }

   protected void setArrayListTemporal(List<ITipoDatosCampoValor> arrayListTemporal) {
      this.arrayListTemporal = arrayListTemporal;
   }

   protected List<ITipoDatosCampoValor> getArrayListTemporal() {
      return arrayListTemporal;
   }

   /**
    * This does nothing in this class.
    */
   public void cargaFicheros(List<ITipoDatosCampoValor> listado) throws ExceptionMotor {

      // sin implementacion en esta clase
   }
}
