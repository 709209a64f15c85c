package es.selbezo.pftw.mtrc.origenDatos;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.excepciones.NotImplementedException;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.puente.ITablaMotor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosRegistro;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Interfaz IOrigenDatos.
 * <p>Es una interfaz general para representar un origen de datos ya sea en local, ya sea en bases de datos
 * no relacionales (xml, json, etc.), ya sea en bases de datos relacionales.
 * <p>Por tanto todos los tipos relacionados con el origen de datos implementarán esta interfaz aunque no
 * sean para bases de datos, si no para capa de presentacion, por ejemplo mantienen xml, json, etc.
 */		
public interface IOrigenDatos extends IAop {
	/**
	 * Values for setModoTransacciones and getModoTransacciones. The parameter is a plain int, so
	 * the type does not stop other numbers from being passed; callers should use these constants
	 * and not literals.
	 */
	public static final int ORIGENDATOS_TRANSACCIONES_CLONANDO = 0;
	/**
	 * The two modes differ only in this number (0 and 1), so code that compares the mode must use
	 * the constants.
	 */
	public static final int ORIGENDATOS_TRANSACCIONES_BITACORA = 1;

	/**
	 * Values for setDifferedWrite and getDifferedWrite. ON is 1 and OFF is 0, so the mode works as
	 * a flag. While it is ON, changes go to a working set of tables and reach the original only
	 * through an explicit dump.
	 */
	public static final int ORIGENDATOS_DIFFEREDWRITE_ON = 1;
	/**
	 * OFF (0) is the immediate-write mode. getDifferedWrite returns an int, so compare the result
	 * with these constants and do not treat it as a boolean.
	 */
	public static final int ORIGENDATOS_DIFFEREDWRITE_OFF = 0;

	/**
	 *  Nombre del campo que identifica el id de la primera tabla de una estructura de BBDD.
	 */
	public static final String IDRAIZ = "IDRAIZ";
	
	/**
	 * Obtiene el ID de la tabla Raiz
	 * @return Valor del ID de la tabla Raiz.
	 */
	public long getIdTablaRaiz();
	
	/**
	 * Obtiene si el almacenamiento da soporte a sentencias SQL.
	 * <p>Indica si da o no soporte a sentencias SQL, por ejemplo si es Xml es que no da soporte y
	 * por lo tanto la lógica debe evitar hacer operaciones más que en local o simplemente
	 * dejar en valor null, es decir, dejar el campo sin asignar valor.
	 * <p>En cambio, si es un almacenamiento de BBDD si que puede hacerse ya que tiene interfaz JDBC y, 
	 * por lo tanto, tiene soporte a SQL.
	 * @return Si el almacenamiento da soporte a sentencias SQL.
	 */
	public boolean getSopportsSQL();
	
	/**
	 * Obtiene si está en modo escritura diferida. 
	 * En este modo los cambios se rigen por esta lógica:
	 * <ul>
	 *   <li>Se usará un conjunto de tablas para hacer las operaciones de cambio y no se sobrescribiráa al original.</li>
	 *   <li>Las tablas que se han usado para hacer las operaciones de cambio sí sufrirán commit o rollback.</li>
	 *   <li>Para que se vuelquen los cambios en el original debe llamarse explícitamente al método para ello.</li>
	 * </ul> 
	 * <p>Por ejemplo, con un xml, si está habilitado guardaría en memoria los cambios por lotes.
	 * @return Valor con el modo escritura diferida.
	 */
	public int getDifferedWrite();
	
	/**
	 * Establece si se hará el volcado inmediato en los cambios o si se trabajará sobre una copia hasta que
	 * explícitamente se le indique.
	 * En este modo los cambios se rigen por esta lógica:
	 * <ul>
	 *   <li>Se usará un conjunto de tablas para hacer las operaciones de cambio y no se sobrescribiráa al original.</li>
	 *   <li>Las tablas que se han usado para hacer las operaciones de cambio sí sufrirán commit o rollback.</li>
	 *   <li>Para que se vuelquen los cambios en el original debe llamarse explícitamente al método para ello.</li>
	 * </ul> 
	 * <p>Por ejemplo, con un xml, si está habilitado guardaría en memoria los cambios por lotes.
	 * @param n Nuevo modo: valor entero constante ORIGENDATOS_DIFFEREDWRITE_ON/ORIGENDATOS_DIFFEREDWRITE_OFF.
	 */
	public void setDifferedWrite(int n);
	
	/**
	 * Abrir almacenamiento.
	 * @return Éxito o fracaso al abrir almacenamiento.
     * @throws ExceptionMotor
	 */
	public boolean abrirAlmacenamiento() throws ExceptionMotor;

	/**
	 * Abrir almacenamiento.
	 * @param mapConfGlobal Configuración cargada, con dos claves:
	 *   <ul>
	 *   <li>clave CONFIGURACION_GLOBAL: XML en String.</li>
	 *   <li>clave CONFIGURACION_LOCAL: XML de configuración local, vacío si no se ha definido específico.</li>
	 *   </ul>
	 *   <p>El método getGestorConfiguracion retorna el gestor con la configuración que hay en mapConfGlobal.
	 * @return Éxito o fracaso al abrir almacenamiento.
     * @throws ExceptionMotor
	 */
	public boolean abrirAlmacenamiento(Object mapConfGlobal) throws ExceptionMotor;

	/**
	 * Abrir almacenamiento.
	 * @param mapConfGlobal Configuración cargada, con dos claves:
	 *   <ul>
	 *   <li>clave CONFIGURACION_GLOBAL: XML en String.</li>
	 *   <li>clave CONFIGURACION_LOCAL: XML de configuración local, vacío si no se ha definido específico.</li>
	 *   </ul>
	 *   <p>El método getGestorConfiguracion retorna el gestor con la configuración que hay en mapConfGlobal.
	 * <p>En mapConfLocal, el string que tiene el XML de su configuración local con las conexiones jdbc.
	 * @return Éxito o fracaso al abrir almacenamiento.
     * @throws ExceptionMotor
	 */
	public boolean abrirAlmacenamiento(Object mapConfGlobal, Map<String, String> mapConfLocal) throws ExceptionMotor;

	/**
	 * Liberación de recursos.
     * @throws ExceptionMotor
	 */
	@Override
	public void dispose() throws ExceptionMotor;
	
	/**
	 * Obtiene la sesion de trabajo.
	 * @return Sesion de trabajo actual.
	 */
	public ISesion getSesion();
	
	/**
	 * Establecer el valor de la sesión.
	 * @param sesion Parametro con valor sesion.
	 */
	public void setSesion(ISesion sesion);
	
	/**
	 * Cerrar almacenamiento.
	 * @return Éxito o fracaso al cerrar almacenamiento.
     * @throws ExceptionMotor
	 */
	public boolean cerrarAlmacenamiento() throws ExceptionMotor;
	
	/**
	 * Obtiene el gestor de configuracion.
	 * @return Gestor de configuración asociado al origen de datos.
     * @throws ExceptionMotor
	 */
	public IGestorConfiguracion getGestorConfiguracion() throws ExceptionMotor;
	
	/**
	 * Inicializamos la transacción de trabajo con la BBDD.
	 * @return Si realiza o no BeginTran.
     * @throws ExceptionMotor
	 */
	public boolean beginTrans() throws ExceptionMotor;
	
	/**
	 * Realiza el commit de la transacción de trabajo contra la BBDD.
	 * @return Si realiza o no Transaccion.
     * @throws ExceptionMotor
	 */
	public boolean commitTrans() throws ExceptionMotor;	

	/**
	 * En transacción.
	 * @return Si está en una transacción.
     * @throws ExceptionMotor
	 */
	public boolean inTrans() throws ExceptionMotor;

	/**
	 * Rollback a la transacción de trabajo con la BBDD.
     * @throws ExceptionMotor
	 */
	public boolean rollBack() throws ExceptionMotor;

	/**
	 * Obtiene recordCountTotal.
	 * @return Total de registros.
	 */
	public int getRecordCountTotal() throws ExceptionMotor;
	
	/**
	 * Define si rollback realizará la operación o no.
	 * @param bForzar Si forzar rollback <b>true</b> siempre se realizará <b>rollBack</b>.
	 * @return Si realiza o no <b>rollBack</b>.
     * @throws ExceptionMotor
	 */
	public boolean rollBack(boolean bForzar) throws ExceptionMotor;
	
	/**
	 * Añadir de registro.
	 * <p>Realiza o no la inserción de un nuevo elemento en la tabla donde está posicionada.
	 * @param tabla Tabla.
	 * @return Registro insertado.
     * @throws ExceptionMotor
	 */
	public long anniadirRegistro(ITablaMotor tabla) throws ExceptionMotor;
	
	/**
	 * Borrar el registro de la tabla indicada.
	 * @param tabla Tabla.
	 * @return Éxito o fracaso al borrar el registro.
     * @throws ExceptionMotor
	 */
	public boolean borrarRegistro(ITablaMotor tabla) throws ExceptionMotor;
	
	/**
	 * Devuelve el numero de registros que hay en la tabla.
	 * @param tabla Tabla.
	 * @return Nº de filas de la tabla.
     * @throws ExceptionMotor
	 */
	public long recordCount(ITablaMotor tabla) throws ExceptionMotor;

	/**
	 * Establece el estado indicado al campo indicado. Devuelve true si ha podido actualizarlo.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @param nuevoEstado Estado a fijar.
	 * @return Éxito o fracaso al fijar el estado.
     * @throws ExceptionMotor
	 */
	public boolean establecerEstado(ITablaMotor tabla, String campo, int nuevoEstado) throws ExceptionMotor;
	
	/**
	 * Establece el estado indicado al campo indicado. Devuelve true si ha podido actualizarlo.
	 * El estado indicado es un String.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @param nuevoEstado Estado a fijar.
	 * @return Éxito o fracaso al fijar el estado.
     * @throws ExceptionMotor
	 */
	public boolean establecerEstado(ITablaMotor tabla, String campo, String nuevoEstado) throws ExceptionMotor;

	/**
	 * Establecer todas las partidas de la tabla indicada.
	 * @param tabla Tabla.
	 * @return Si pudo o no fijar campos.
     * @throws ExceptionMotor, NotImplementedException
	 */
	public boolean establecerPartidas(ITablaMotor tabla) throws ExceptionMotor, NotImplementedException;

	/**
	 * Establecer el valor al campo indicado dentro del registro actual.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @param val Valor a fijar.
	 * @return true si lo ha actualizado
     * @throws ExceptionMotor
	 */
	public boolean establecerPartida(ITablaMotor tabla, String campo, double val) throws ExceptionMotor;	

	/**
	 * Establecer el valor al campo indicado dentro del registro actual.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @param val Valor a fijar.
	 * @return true si lo ha actualizado
     * @throws ExceptionMotor
	 */
	public boolean establecerPartida(ITablaMotor tabla, String campo, int val) throws ExceptionMotor;	

	/**
	 * Establecer el valor al campo indicado dentro del registro actual.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @param val Valor a fijar.
	 * @return true si lo ha actualizado
     * @throws ExceptionMotor
	 */
	public boolean establecerPartida(ITablaMotor tabla, String campo, long val) throws ExceptionMotor;	

	/**
	 * Establecer el valor al campo indicado dentro del registro actual.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @param val Valor a fijar.
	 * @return true si lo ha actualizado
     * @throws ExceptionMotor
	 */
	public boolean establecerPartida(ITablaMotor tabla, String campo, String val) throws ExceptionMotor;

	/**
	 * Establecer el valor al campo indicado dentro del registro actual.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @param val Valor a fijar.
	 * @return true si lo ha actualizado
     * @throws ExceptionMotor
	 */
	public boolean establecerPartida(ITablaMotor tabla, String campo, boolean val) throws ExceptionMotor;	

	/**
	 * Fija el campo indicado con el valor pasado como parametro.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @param valor Valor a colocar en el campo indicado.
	 * @return retorna true si lo ha actualizado
     * @throws ExceptionMotor
	 */
	public boolean establecerPartida(ITablaMotor tabla, String campo, Object valor) throws ExceptionMotor;	

	/**
	 * Obtiene el valor del campo indicado
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @return Valor devuelto.
     * @throws ExceptionMotor
	 */
	public Object obtenerPartida(ITablaMotor tabla, String campo) throws ExceptionMotor;
	
	/**
	 * Obtiene el valor del campo indicado
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @return Valor devuelto.
     * @throws ExceptionMotor
	 */
	public String obtenerPartidaString(ITablaMotor tabla, String campo) throws ExceptionMotor;
	
	/**
	 * Obtiene el valor del campo indicado.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo
	 * @param idNum ID de la tabla a la que hay que leer el campo.
	 * @return Valor devuelto.
     * @throws ExceptionMotor
	 */
	public String obtenerPartidaString(ITablaMotor tabla, String campo, int idNum) throws ExceptionMotor;
	
	/**
	 * Obtiene el valor del campo indicado
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @return Valor devuelto.
     * @throws ExceptionMotor
	 */
	public Integer obtenerPartidaInteger(ITablaMotor tabla, String campo) throws ExceptionMotor;
	
	/**
	 * Obtiene el valor del campo indicado.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @return Valor devuelto.
     * @throws ExceptionMotor
	 */
	public Double obtenerPartidaDouble(ITablaMotor tabla, String campo) throws ExceptionMotor;
	
	/**
	 * Obtiene el valor del campo indicado.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @return Valor devuelto.
     * @throws ExceptionMotor
	 */
	public BigDecimal obtenerPartidaBigDecimal(ITablaMotor tabla, String campo) throws ExceptionMotor;
	
	/**
	 * Obtiene el valor del campo indicado.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @return Valor devuelto.
     * @throws ExceptionMotor
	 */
	public Boolean obtenerPartidaBoolean(ITablaMotor tabla, String campo) throws ExceptionMotor;
	
	/**
	 * Obtiene el estado del campo indicado.
	 * @param tabla Tabla.
	 * @param campo Nombre del campo.
	 * @return Valor obtenido.
     * @throws ExceptionMotor
	 */
	public int obtenerEstado(ITablaMotor tabla, String campo) throws ExceptionMotor;
	
	/**
	 * Carga el registro de una tabla en un mapa para entrar en los campos accediendo por el nombre del campo.
	 * @param tabla Tabla.
	 * @return Mapa con los campos y valores devueltos.
     * @throws ExceptionMotor
	 */
	public Map<String,ITablaMotorEntrada> obtenerRegistroFiltroEnPosicion(ITablaMotor tabla) throws ExceptionMotor;
	
	/**
	 * Cargar tabla.
	 * Cargar todos los datos de la tabla indicada en una lista de mapas, para acceder a los datos entra
	 * con el nombre del campo, campo en el listado. En cada entrada del listado tenemos un registro de la tabla
	 * por lo que si añadimos el número de fila (0..n) ya tendremos tratados los datos con acceso directo a 
	 * campo y fila.
     * <p>Por ejemplo, con la lista obtenida en <code>arr</code>:
     * <pre class="code">arr.get(15).get(&quot;ID&quot;);
     * arr.get(15).get(&quot;IDINF&quot;);
     * arr.get(25).get(&quot;DESCRIPCION&quot;);
     * arr.get(35).get(&quot;SUMATOTAL&quot;);</pre>
     * @param tabla Tabla.
     * @return Lista de registros de una tabla.
     * @throws ExceptionMotor
     */
	public List<Map<String,ITablaMotorEntrada>> obtenerTablaHashMap(ITablaMotor tabla) throws ExceptionMotor;
	
	/**
	 * Obtiene la tabla.
	 * @param tabla Tabla.
	 * @return Lista doble con todos los registros de la tabla.
     * @throws ExceptionMotor
	 */
	public List<List<ITipoDatosRegistro>> obtenerTabla(ITablaMotor tabla) throws ExceptionMotor;
	
	/**
	 * Clona el documento contenido en el origen de datos para restaurarlo más adelante
	 * @return Objeto con el "clon" de la tabla.
     * @throws ExceptionMotor
     */
	public Object clona() throws ExceptionMotor;

	/**
	 * Restaura el clon para tener bien copiada
	 * @param documento Documento a restaurar.
	 * @return Éxito o fracaso.
     * @throws ExceptionMotor
	 */
	public boolean restauraDocumento(Object documento) throws ExceptionMotor;

	/**
	 * Limpiar registro.
     * <p>Limpia el registro actual. Rellena los campos con los valores iniciales que hayan definidos 
     * en la configuración del campo. Establece el estado para cada campo al estado inicial. 
	 * @param tabla Tabla.
	 * @return Éxito o fracaso.
     * @throws ExceptionMotor
     */
	public boolean limpiaRegistro(ITablaMotor tabla) throws ExceptionMotor;

	/**
	 * Fija el modo de transacciones que puede ser: clonando, con bitacora o ninguna.
	 * @param modo Modo de transacciones.
     * @throws ExceptionMotor
     */
	public void setModoTransacciones(int modo) throws ExceptionMotor;
	
	/**
	 * Obtiene el modo de transacciones que puede ser: clonando, con bitacora o ninguna.
	 * @return Modo de transacciones.
     * @throws ExceptionMotor
     */
	public int getModoTransacciones() throws ExceptionMotor;
	
	/**
	 * Obtiene el puntero a los datos, esto es un puntero para memoria u otro tipo.
	 * @return Puntero a los datos.
     * @throws ExceptionMotor
     */
	public Object getPunteroADatos() throws ExceptionMotor;

	/**
	 * Listado de valores del campo ID de la tabla indicada.
	 * @param stTabla Tabla.
	 * @return Listado con el total de IDs en la tabla.
     * @throws ExceptionMotor
     */
	public List<Long> listaIdsTabla(ITablaMotor stTabla) throws ExceptionMotor;

	/**
	 * Establece si el origen de datos estará ordenado por cierto criterio
	 * @param bValor Valor a fijar.
     * @throws ExceptionMotor
     */
	public void setOrigenDeDatosOrdenadoPorCriterio(boolean bValor) throws ExceptionMotor;

	/**
	 * Obtiene si el origen de datos está ordenado por cierto criterio.
	 * @return Valor obtenido.
     * @throws ExceptionMotor
     */
	public boolean isOrigenDeDatosOrdenadoPorCriterio() throws ExceptionMotor;
	
	/**
	 * Establece si se hará control de desbordamiento o no.
	 * @param bValor Valor a fijar.
     * @throws ExceptionMotor
     */
	public void setControlOverflow(boolean bValor) throws ExceptionMotor;

	/**
	 * Obtiene si se hará control de desbordamiento o no.
	 * @return Valor obtenido.
     * @throws ExceptionMotor
     */
	public boolean isControlOverflow() throws ExceptionMotor;

	/**
	 * Obtiene si la caché está habilitada.
	 * @return Valor obtenido.
     * @throws ExceptionMotor
     */
	public boolean isCacheHabilitada() throws ExceptionMotor;
	/**
	 * Fija si la caché está habilitada o no.
	 * @param bValor Valor a fijar.
     * @throws ExceptionMotor
     */
	public void setCacheHabilitada(boolean bValor) throws ExceptionMotor;


	/**
	 * Obtiene si habilitar caché para tabla ID.
	 * @return Obtiene si la caché está habilitada.
     * @throws ExceptionMotor
     */
	public boolean getTablaIdInfCacheHabilitada() throws ExceptionMotor;
	
	/**
	 * Fija si se habilitará la caché para tabla ID.
	 * @param bValor Valor a fijar.
	 */
	public void setTablaIdInfCacheHabilitada(boolean bValor);
	
	/**
	 * Se utiliza para realizar alguna ejecucion de sentencia SQL y se utiliza
	 * desde las operaciones para poder FUNCION: EJECUTASQL.
	 * @param strQueryExec Sentencia SQL.
	 * @return Devuelve el valor ejecutado.
     * @throws ExceptionMotor
     */
	public Object ejecutaSQL(String strQueryExec) throws ExceptionMotor;

	/**
	 * Se utiliza para realizar alguna ejecucion de sentencia SQL.
	 * @param strQueryExec Sentencia SQL.
	 * @return Éxito o fracaso de la ejecución.
     * @throws ExceptionMotor
     */
	public boolean ejecutaAccion(String strQueryExec) throws ExceptionMotor;

	/**
	 * Obtiene si está autoactivado el ID único automático.
	 * @return Valor sobre si está o no activo el ID único automático.
	 */
	public boolean isCreacionIDUnicoAutomatico();
	
}
