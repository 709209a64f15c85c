package es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml;

import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.Map;

/**
 * Definición de los literales e interfaz para el XML de GestorTraduccionesXML
 *
 */
public interface IGestorTraduccionesXML extends IGestorTraducciones{

    /**
     * Literal de fecha invertida en fichero
     */
    public static final String LITERAL_FECHAINVERTIDAFICHERO = "FechaInvertidaF";

    /**
     * Atributo de prelectura
     */
    public static final String LITERAL_ATRIBUTO_PRELECTURA = "PRELECTURA";

    /**
     * Etiqueta de campos en atributos
     */
    public static final String LITERAL_ETIQUETA_CAMPOSENATRIBUTOS = "CAMPOSENATRIBUTOS";

    /**
     * Etiqueta de NameSpaces
     */
    public static final String LITERAL_ETIQUETA_NAMESPACES = "NAMESPACES";

    /**
     * Etiqueta de XMLNS
     */
    public static final String LITERAL_ETIQUETA_XMLNS = "XMLNS";

    /**
     * Etiqueta de XSI
     */
    public static final String LITERAL_ETIQUETA_XSI = "XSI";

    /**
     * Atributo de nodo
     */
    public static final String LITERAL_NODO = "NODO";

    /**
     * Atributo con el nombre al que se referenciará
     */
    public static final String LITERAL_ETIQUETA_NOMBRE = "NOMBRE";

    /**
     * Identificador especial para namespaces XSI
     */
    public static final String LITERAL_CASO_ESPECIAL = "CASO_ESPECIAL_NAMESPACES";

    /**
     * Atributo de campo en atributos
     */
    public static final String LITERAL_ETIQUETA_CAMPOATRIBUTO = "CAMPO_ATRIBUTO";

    /**
     * Atributo de atributo de tabla
     */
    public static final String LITERAL_ETIQUETA_ATRIBUTOPARATABLA = "ATRIBUTO_PARA_TABLA";

    /**
     * Constante que indica el campo al que está referenciado
     */
    public static final String LITERAL_ETIQUETA_CORRESPONDENCIA_ATRIBUTO = "CORRESPONDENCIA_ATRIBUTO";

    /**
     * Constante que identifica el atributo de la equivalencia
     */
    public static final String LITERAL_EQUIVALENCIA = "EQUIVALENCIA";

	/**
	 * Attribute map of a field declared under CAMPOSENATRIBUTOS, or null if it was not declared.
	 */
	public Map<String, String> getListaCamposEnAtributos(String nombreCampo) throws ExceptionMotor;

	/**
	 * Same map reached through the field's PARTIDA value, or null if no field declares that
	 * PARTIDA.
	 */
	public Map<String, String> getPropPartidaEnAtributo(String partida) throws ExceptionMotor;

	/**
	 * First path segment of the EQUIVALENCIA of the first TABLA, or empty if none was found.
	 */
	public String getTablaRaiz() throws ExceptionMotor;

	public void addNombreYRutaXmlNS(String nombreXmlNS, String rutaXmlNS) throws ExceptionMotor;

	public String getNodoNamespaces() throws ExceptionMotor;

	/**
	 * Full path registered for a namespace prefix, or null if that prefix is not registered.
	 */
	public String getRutaXmlNS(String nombreXmlNS) throws ExceptionMotor;

	public String getNombreXmlNS(String rutaXmlNS) throws ExceptionMotor;

	/**
	 * Table or field whose EQUIVALENCIA matches once namespace prefixes are expanded. Empty string
	 * when there is no match.
	 */
	public String getTablaConEquivalencia(String equivalencia) throws ExceptionMotor;

	public String getCampoConEquivalencia(String equivalencia) throws ExceptionMotor;
	
	public Map<String, String> getListadoAtributosTransXXX();
	
	public Map<String, String> getListaXmlNS() throws ExceptionMotor;



}
