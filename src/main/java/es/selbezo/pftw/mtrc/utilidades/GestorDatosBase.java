package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Controla la carga de datos, independientemente de donde vengan 
 *
 * Ciclo de vida de esta clase: crear, cargar(opciones) {los gestores pueden cargarse el doc}, usar y dispose!!!
 * Se recomienda no reutilizar objetos!!!
 */
public abstract class GestorDatosBase implements Serializable {

   private static final long serialVersionUID = 1L;
   /* Indica el gestor encargado de las consultas, que se generara automaticamente */
   protected IGestorDatosOpciones gestorDatosGenerado = null;
   private DocumentBuilderFactory factory = null;
   private DocumentBuilder builder = null;
   private JarResources jar = null;
   private Document docGenerico = null;
   private Document docEspecifico = null;
   private String origenDatosGenerico = "";
   private String origenDatosEspecifico = "";

   public String getOrigenDatosGenerico() throws ExceptionMotor {

      try {
         return this.origenDatosGenerico;
      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }

   }

   /**
    * Devuelve el gestor generado sin dependencias
    * 
    * @return IGestorDatosOpciones - el gestor generado sin dependencias
    */
   public IGestorDatosOpciones getGestorDatosOpcionesGeneradoSinDependencias() {
      return this.gestorDatosGenerado;
   }

   /**
    * GestorDatosXml calls this in the finally block of cargarDocument. After any load through that
    * class, the documents, the parser objects and both origin strings are back to their initial
    * values. Origins reset to "", not null.
    */
   public void dispose() {
      this.factory = null;
      this.builder = null;
      this.jar = null;
      this.docGenerico = null;
      this.docEspecifico = null;
      this.origenDatosGenerico = "";
      this.origenDatosEspecifico = "";
   }

   public String getOrigenDatosEspecifico() throws ExceptionMotor {
      try {
         return this.origenDatosEspecifico;
      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }
   }

   /**
    * Every call opens the jar at rutaJar again, replacing any previous JarResources, and parses
    * recurso from it as the generic or specific document.
    */
   public boolean setRecursoDeJar(String rutaJar, String recurso, boolean elGenerico) throws ExceptionMotor {
      try {
         setJar(null);
         setJar(new JarResources(rutaJar));
         InputStream is = getJar().getResourceInputStream(recurso);

         if (elGenerico) {
            // The old document is dropped before parsing, so if the parse throws, the generic
            // document stays null rather than keeping the previous one. The origin is written only
            // after a successful parse, and cargarDocument then sees both.
            setDocGenerico(null);

            setFactory(crearFactory());
            setBuilder(getFactory().newDocumentBuilder());

            setDocGenerico(getBuilder().parse(is));

            // The origin is the jar path followed by the resource in brackets, so "a.jar" and
            // "b.xml" give "a.jar(b.xml)".
            setOrigenDatosGenerico(rutaJar + "(" + recurso + ")");

            cargarDocument(getDocGenerico(), true);

         }
         else {
            setDocEspecifico(null);

            setFactory(crearFactory());
            setBuilder(getFactory().newDocumentBuilder());

            setDocEspecifico(getBuilder().parse(is));

            setOrigenDatosEspecifico(rutaJar + "(" + recurso + ")");

            cargarDocument(getDocEspecifico(), false);

         }
         return true;

      } catch (ExceptionMotor ex) {
         throw ex;
      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }
   }

   public boolean setFichero(String rutaFichero) throws ExceptionMotor {

      return setFichero(rutaFichero, true);

   }

   public boolean setFichero(String rutaFichero, boolean elGenerico) throws ExceptionMotor {

      // try-with-resources closes the file only after cargarDocument has run.
      try (InputStream is = new FileInputStream(rutaFichero)) {

         if (elGenerico) {
            setDocGenerico(null);

            setFactory(crearFactory());
            setBuilder(getFactory().newDocumentBuilder());

            setDocGenerico(getBuilder().parse(is));
            setOrigenDatosGenerico(rutaFichero);
            cargarDocument(getDocGenerico(), true);

         }
         else {
            setDocEspecifico(null);

            setFactory(crearFactory());
            setBuilder(getFactory().newDocumentBuilder());

            setDocEspecifico(getBuilder().parse(is));

            setOrigenDatosEspecifico(rutaFichero);

            cargarDocument(getDocEspecifico(), false);

         }
         return true;

      } catch (ExceptionMotor ex) {
         throw ex;
      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }
   }

   public boolean setEntityManager(Object em) throws ExceptionMotor {
      // The defaults are an empty modKey and generic data.
      return setEntityManager(em, "", true);
   }

   public boolean setEntityManager(Object em, String modKey) throws ExceptionMotor {
      return setEntityManager(em, modKey, true);
   }

   public boolean setEntityManager(Object em, String modKey, boolean elGenerico) throws ExceptionMotor {

      try {
         // A null entity manager loads nothing and still counts as success.
         if (em == null) {
            return true;
         }

         return cargarDesdeBBDD(em, modKey, elGenerico);

      } catch (ExceptionMotor ex) {
         throw ex;
      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }
   }

   public boolean setInputStream(InputStream is) throws ExceptionMotor {
      return setInputStream(is, true);
   }

   /**
    * The caller supplies the stream, and this method does not close it. The origin is the fixed
    * text "InputStream".
    */
   public boolean setInputStream(InputStream is, boolean elGenerico) throws ExceptionMotor {

      try {

         if (elGenerico) {
            setDocGenerico(null);

            setFactory(crearFactory());
            setBuilder(getFactory().newDocumentBuilder());

            setDocGenerico(getBuilder().parse(is));

            setOrigenDatosGenerico("InputStream");

            cargarDocument(getDocGenerico(), true);

         }
         else {
            setDocEspecifico(null);

            setFactory(crearFactory());
            setBuilder(getFactory().newDocumentBuilder());

            setDocEspecifico(getBuilder().parse(is));

            setOrigenDatosEspecifico("InputStream");

            cargarDocument(getDocEspecifico(), false);

         }
         return true;

      } catch (ExceptionMotor ex) {
         throw ex;
      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }
   }

   /**
    * The given Document is used as it is, without parsing. The method returns true whenever
    * nothing throws, because the result of cargarDocument is not checked. A null doc, which
    * GestorDatosXml answers with false, still gives true here.
    */
   public boolean setDocument(Document doc, boolean elGenerico) throws ExceptionMotor {
      try {

         if (elGenerico) {
            setDocGenerico(null);

            setDocGenerico(doc);

            setOrigenDatosGenerico("Document");

            cargarDocument(doc, true);

         }
         else {
            setDocEspecifico(null);

            setDocEspecifico(doc);

            setOrigenDatosEspecifico("Document");

            cargarDocument(doc, false);

         }
         return true;

      } catch (ExceptionMotor ex) {
         throw ex;
      } catch (Exception ex) {
         throw new ExceptionMotor(ex);
      }
   }

   /**
    * Crea la factoria de DocumentBuilder sin resolucion de entidades externas
    * 
    * @return la factoria configurada
    * @throws ParserConfigurationException si el parser no admite la configuracion
    */
   private DocumentBuilderFactory crearFactory() throws ParserConfigurationException {
      DocumentBuilderFactory nuevaFactory = DocumentBuilderFactory.newInstance();
      // A new factory is built for every load, with external general and parameter entities
      // switched off, so a parsed document cannot pull in content from outside files or URLs. If
      // the parser does not support a feature, setFeature throws ParserConfigurationException and
      // the load fails before anything is parsed.
      nuevaFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      nuevaFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return nuevaFactory;
   }

   /**
    * Carga en memoria el Document segun los datos leidos
    * 
    * @param doc - el documento a cargar
    * @param esGenerica - si se carga la generica o la especifica
    * @return true en caso de exito
    * @throws ExceptionMotor en caso de error
    */
   protected abstract boolean cargarDocument(Document doc, boolean esGenerica) throws ExceptionMotor;

   /**
    * Carga la informacion de opciones desde un repositorio de datos 
    * 
    * Si necesita mas parametros crear un metodo similar con los parametros necesarios.
    * @param em - el entityManager a proporcionar para capturar la info
    * @param modKey - una clave para usar mas de un origen de informacion desde una misma conexion
    * @param elGenerico - indica si al generar esta informacion se considera generica o no
    * @return boolean si se tiene exito o no
    * @throws ExceptionMotor en caso de error
    */
   protected boolean cargarDesdeBBDD(Object em, String modKey, boolean elGenerico) throws ExceptionMotor {
      // The base version only shows a warning and returns false. Loading from a repository needs a
      // subclass override.
      FuncionesUtiles.getFuncionesUtiles().muestraAviso("No procede...");
      return false;
   }

   /**
    * Carga la informacion de opciones desde un repositorio de datos 
    * 
    * Si necesita mas parametros crear un metodo similar con los parametros necesarios.
    * Llama al otro cargarDesdeBBDD indicandole generico=true
    * @param em - el entityManager a proporcionar para capturar la info
    * @param modKey - una clave para usar mas de un origen de informacion desde una misma conexion
    * @return boolean si se tiene exito o no
    * @throws ExceptionMotor en caso de fallo
    */
   protected boolean cargarDesdeBBDD(Object em, String modKey) throws ExceptionMotor {
      return cargarDesdeBBDD(em, modKey, true);
   }

   protected void setFactory(DocumentBuilderFactory factory) {
      this.factory = factory;
   }

   protected DocumentBuilderFactory getFactory() {
      return this.factory;
   }

   protected void setBuilder(DocumentBuilder builder) {
      this.builder = builder;
   }

   protected DocumentBuilder getBuilder() {
      return this.builder;
   }

   protected void setJar(JarResources jar) {
      this.jar = jar;
   }

   protected JarResources getJar() {
      return this.jar;
   }

   protected void setDocGenerico(Document docGenerico) {
      this.docGenerico = docGenerico;
   }

   protected Document getDocGenerico() {
      return this.docGenerico;
   }

   protected void setDocEspecifico(Document docEspecifico) {
      this.docEspecifico = docEspecifico;
   }

   protected Document getDocEspecifico() {
      return this.docEspecifico;
   }

   protected void setOrigenDatosGenerico(String origenDatosGenerico) {
      this.origenDatosGenerico = origenDatosGenerico;
   }

   protected void setOrigenDatosEspecifico(String origenDatosEspecifico) {
      this.origenDatosEspecifico = origenDatosEspecifico;
   }
}
