package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.configuracion.IRegRegla;
import es.selbezo.pftw.mtrp.configuracion.IRegRelacionada;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Contract for configuration managers. The LITERAL_ collection names are what
 * GestorConfiguracionLooper accepts, compared without case. In GestorConfiguracion, a lookup for a
 * missing key gives null rather than throwing. The numeric getError and getRegla overloads look up
 * the decimal text of the number. getErrorIfExists gives null even when the lookup itself fails.
 * getAlias and getRuta give "" rather than null. getReglasDePartida and
 * getReglasDePartidaClasificadas give empty results instead of exceptions. After
 * cerrarAlmacenamiento, every map getter gives null. getGestorConfiguracionGeneradoSinDependencias
 * gives null except in GestorConfiguracionGenerado, which returns itself and always refuses
 * abrirAlmacenamiento. Keys for entries, tables, rules, related tables and aliases follow the
 * implementation's upper-case policy, so callers should pass names in the same form used when
 * loading.
 */
public interface IGestorConfiguracion extends Serializable {

  /**
   * nombre de colección que agrupa todas las entradas de configuración del motor.
   */
  public static final String LITERAL_ENTRADAS = "Entradas";

  /**
   * nombre de colección que agrupa todas las reglas de motor.
   */
  public static final String LITERAL_REGLAS = "Reglas";

  /**
   * nombre de colección que agrupa todas las tablas de motor.
   */
  public static final String LITERAL_TABLAS = "Tablas";

  /**
   * nombre de colección que agrupa todas las relaciones entre tablas de motor.
   */
  public static final String LITERAL_RELACIONADAS = "Relacionadas";

  /**
   * nombre de colección que agrupa todos los códigos de errores de motor.
   */
  public static final String LITERAL_ERRORES = "Errores";

  /**
   * nombre del parámetro "ID".
   */
  public static final String LITERAL_ID = "ID";

  /** Nombre de constante InfoID.
   */
  public static final String LITERAL_IDINF = "IDINF";

  /** Nombre de la entrada que contiene el número de error
   */
  public static final String LITERAL_IDERROR = "idError";

  /**
   * Nombre de la entrada que contiene el campo de error
   */
  public static final String LITERAL_CAMPOERROR = "campoError";

  /**
   * Este método obtiene la colección de Entradas
   * @throws ExceptionMotor
   * @return Map
   */
  public Map<String, IRegEntrada> getConjuntoDeEntradas() throws ExceptionMotor;

  /**
   * Este método obtiene la colección de Reglas
   * @throws ExceptionMotor
   * @return Map
   */
  public Map<String, IRegRegla> getConjuntoDeReglas() throws ExceptionMotor;

  /**
   * Este método obtiene la colección de Tablas
   * @throws ExceptionMotor
   * @return Map
   */
  public Map<String, IRegTabla> getConjuntoDeTablas() throws ExceptionMotor;

  /**
   * Este método obtiene la colección de Tablas relacionadas
   * @throws ExceptionMotor
   * @return Map
   */
  public Map<String, IRegRelacionada> getConjuntoDeRelacionadas() throws ExceptionMotor;

  /**
   * Este método hace la equivalencia conjuntoDeCamposDeTabla.put(tabla, new ArrayList<String>())
   */
  public void addConjuntoDeCamposDeTabla(String tabla);

  /**
   * Este método obtiene la colección de Partidas que contienen Reglas
   * @throws ExceptionMotor
   * @return Map
   */
  public Map<String, List<String>> getConjuntoDePartidaConReglas() throws ExceptionMotor;

  /**
   * Este método obtiene la colección de campos de Tabla
   * @throws ExceptionMotor
   * @return Map
   */
  public Map<String, List<String>> getConjuntoDeCamposDeTabla() throws ExceptionMotor;

  /**
   * Este método obtiene la colección de Errores
   * @throws ExceptionMotor
   * @return Map
   */
  public Map<String, IRegError> getConjuntoDeErrores() throws ExceptionMotor;

  /**
   * Obtiene la entrada del motor
   * @param nombreEntrada String
   * @throws ExceptionMotor
   * @return IRegEntrada
   */
  public IRegEntrada getEntrada(String nombreEntrada) throws ExceptionMotor;

  /**
   * Obtiene el mensaje del error del motor
   * @param numeroError long
   * @throws ExceptionMotor
   * @return IRegError
   */
  public IRegError getError(long numeroError) throws ExceptionMotor;

  /**
   * Obtiene el mensaje del error del motor
   * @param numeroError int
   * @throws ExceptionMotor
   * @return IRegError
   */
  public IRegError getError(int numeroError) throws ExceptionMotor;

   /**
    * Obtiene el mensaje del error del motor
    * @param numeroError String
    * @throws ExceptionMotor
    * @return IRegError
    */
   public IRegError getError(String numeroError) throws ExceptionMotor;

  /**
   * Obtiene el mensaje del error del motor, null si no
   * esta definido en la tabla
   * @param numeroError String
   * @throws ExceptionMotor
   * @return IRegError
   */
  public IRegError getErrorIfExists(String numeroError) throws ExceptionMotor;

  /**
   * Obtiene la tabla de configuración del nivel indicado.
   * @param nivel int
   * @throws ExceptionMotor
   * @return IRegTabla
   */
  public IRegTabla getTablaNivel(int nivel) throws ExceptionMotor;

  /**
   * Obtiene la tabla del motor
   * @param nombreTabla String
   * @throws ExceptionMotor
   * @return IRegTabla
   */
  public IRegTabla getTabla(String nombreTabla) throws ExceptionMotor;

  /**
   * Obtiene una lista de objetos String
   * <p>De todos los campos que se tienen parametrizados en los metadatos para esa tabla
   * @param nombreTabla String
   * @throws ExceptionMotor
   * @return List
   */
  public List<String> getCamposDeTabla(String nombreTabla) throws ExceptionMotor;

  /**
   * Obtiene la regla del motor del numero indicado
   * @param numero long
   * @throws ExceptionMotor
   * @return IRegRegla
   */
  public IRegRegla getRegla(long numero) throws ExceptionMotor;

  /**
   * Obtiene la regla del motor del numero indicado
   * @param numero int
   * @throws ExceptionMotor
   * @return IRegRegla
   */
  public IRegRegla getRegla(int numero) throws ExceptionMotor;

  /**
   * Obtiene la regla del motor del numero indicado
   * @param numero String
   * @throws ExceptionMotor
   * @return IRegRegla
   */
  public IRegRegla getRegla(String numero) throws ExceptionMotor;

  /**
   * Obtiene una lista de objetos IRegReglas
   * <p>De todas las reglas que se tienen parametrizadas en los metadatos para la partida indicada
   * @param nombrePartida String
   * @throws ExceptionMotor
   * @return List
   */
  public List<IRegRegla> getReglasDePartida(String nombrePartida) throws ExceptionMotor;

  /**
   * Obtiene una lista de objetos IRegReglas clasificadas por tipo
   * <p>De todas las reglas que se tienen parametrizadas en los metadatos para la partida indicada
   * @param nombrePartida String
   * @throws ExceptionMotor
   * @return Map
   */
  public Map<String,List<IRegRegla>> getReglasDePartidaClasificadas(String nombrePartida) throws ExceptionMotor;

  /**
   * Obtiene el registro de las tablas que están relacionadas con la tabla especificada
   * @param nombreTabla String
   * @throws ExceptionMotor
   * @return IRegRelacionada
   */
  public IRegRelacionada getRelacionada(String nombreTabla) throws ExceptionMotor;

  /**
   * Rutina para abrir un Gestor de configuración
   * <p>Si es posible se lanzarán excepciones en caso que no sea correcto el ejemplar de Gestor de configuración
   * @param datos List
   * @throws ExceptionMotor
   * @return boolean, true=ENTORNO OK
   */
  public boolean abrirAlmacenamiento(List<Object> datos) throws ExceptionMotor;

  /**
   * Rutina para cerrar un Gestor de configuración
   * @throws ExceptionMotor
   * @return boolean, true=CIERRE OK
   */
  public boolean cerrarAlmacenamiento() throws ExceptionMotor;

  /**
   * Rutina para obtener el Alias de la tabla
   * <p>Se le pasará la ruta y devolverá el Alias con el que se parametriza
   *
   * @param ruta String
   * @return String
   * @throws ExceptionMotor
   */
  public String getAlias(String ruta) throws ExceptionMotor;

  /**
   * Rutina para obtener la Ruta de la tabla
   * <p>Se le pasará el alias y devolverá la ruta correspondiente
   *
   * @param alias String
   * @throws ExceptionMotor
   * @return String
   */
  public String getRuta(String alias) throws ExceptionMotor;

  /**
   * <p>Devuelve la clave de conexión a BBDD</p>
   *
   * @return String
   * @throws ExceptionMotor
   */
  public String getModKeyBBDD() throws ExceptionMotor;

  /**
   * <p>Podrá ser utilizado para establecer cual es la clave para conexión con BBDD</p>
   *
   * @param clave String
   * @throws ExceptionMotor
   */
  public void setModKeyBBDD(String clave) throws ExceptionMotor;

  /**
   * Devuelve el gestor de configuración generado sin dependencias.
   *
   * @return IGestorConfiguracion, nulo si no es gestor de configuración generado.
   */
  public IGestorConfiguracion getGestorConfiguracionGeneradoSinDependencias();

}
