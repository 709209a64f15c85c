package es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;
import es.selbezo.pftw.mtrp.utilidades.IGestorTablas;

import java.util.List;
import java.util.Map;

/**
 * Se encarga de Generar las líneas del fichero a exportar con formato BOE
 * 
 */
public interface IGeneradorLineas extends IGeneradorLineasCaller {	
	/**
	 * Se encarga de Liberar memoría
	 */
	public void clearMem();
	
	/**
	 * Calcula el valor de un campo con formato de fecha
	 * @param tabla Nombre de la tabla a la que pertenece el campo
	 * @param seccion Nombre de la sección a la que pertenece
	 * @param nombreCampo Nombre del campo
	 * @param numColumna Número de columnas de la tabla
	 * @param numFila Número de filas de la tabla
	 * @param formato Formato con el que se quiere exportar
	 * @param tabActual Tabla con el nombre de la tabla a la que pertenece el campo
	 * @param registroActual Tabla temporal con el valor de los campos de la fila actual
	 * @return Cadena con el valor del campo
	 * @throws ExceptionMotor Se lanza si se produce algún error en el cálculo del campo especial
	 */
	public String dameCampoEx(String tabla, String seccion, int nombreCampo, int numColumna, String numFila, String formato,
			Map<String, ITablaMotorEntrada> tabActual, String expresion, ITipoDatosCampos datosCampo,
			Map<String, String> registroActual) throws ExceptionMotor;

	/**
	 * Calcula el valor de un campo con formato normal
	 * @param tabla Nombre de la tabla a la que pertenece el campo
	 * @param seccion Nombre de la sección a la que pertenece
	 * @param nombreCampo Nombre del campo
	 * @return Cadena con el valor del campo
	 * @throws ExceptionMotor Se lanza si se produce algún error en el cálculo del campo normal
	 */
	public String dameCampo(String tabla, String seccion, String nombreCampo)
			throws ExceptionMotor;

	/**
	 * Calcula el valor de un campo 
	 * @param ds Valor del campo con formato especial ó normal
	 * @param tabActual Nombre de la tabla a la que pertenece el campo (Los campos especiales no necesitan tabActual)
	 * @return Cadena con el valor del campo
	 * @throws ExceptionMotor Se lanza si se produce algún error en el cálculo del campo normal ó especial
	 */
	public String dameCampo(ITipoDatosCampos ds,
			Map<String, ITablaMotorEntrada> tabActual) throws ExceptionMotor;

	/**
	 * Comprueba un campo 
	 * @param ds Valor del campo
	 * @param tabActual Nombre de la tabla a la que pertenece el campo
	 * @param datoActual Cadena con el valor del campo
	 * @return Cadena con el valor del campo
	 * @throws ExceptionMotor Se lanza cuando no existe algún campo especial
	 */
	public String compruebaCampo(ITipoDatosCampos ds,
			Map<String, ITablaMotorEntrada> tabActual, String datoActual)
			throws ExceptionMotor;

	/**
	 * Formatea un número
	 * @param numero Número susceptible de ser formateado
	 * @param parteEntera Número de digitos de la parte entera
	 * @param parteFraccional Número de digitos de la parte fraccional
	 * @return Cadena con el valor formateado
	 * @throws ExceptionMotor Se lanza cuando Ocurre un error en el formateo del número
	 */
	public String formateaNumero(String numero, int parteEntera,
			int parteFraccional) throws ExceptionMotor;

	/**
	 * Formatea una fecha
	 * @param Fecha Fecha a formatear en formato yyyyMMdd
	 * @return Cadena con el valor formateado en ddMMyyyy
	 * @throws ExceptionMotor Se lanza cuando Ocurre un error en el formateo de la fecha
	 */
	public String formateaFecha(String Fecha) throws ExceptionMotor;

	/**
	 * Genera una linea de datos a partium de los datos que le vengan y de los
	 * registros formato, registros y tablas que le indiquen
	 * 
	 * @param tabActual
	 *            Registro con datos
	 * @param registro
	 *            Definción del Registro a Generar
	 * @param registroActual
	 *            Contenido del registro traducido
	 * @return Cadena con el valor del registro formateado
	 * @throws ExceptionMotor
	 *             Error generando la linea de datos
	 */
	public String dameLinea(Map<String, String> tabActual,
			List<ITipoDatosCampos> registro,
			Map<String, ITablaMotorEntrada> registroActual)
			throws ExceptionMotor;

	
	/**
	 * Genera linea de registro
	 * @param tabla Nombre de la tabla a la que pertenece el registro
	 * @param dns Tablas con los datos del registro
	 * @return el array de Cadenas con el valor del registro y de otros registros que cuelgan de el ( caso de los hijos )
	 * @throws ExceptionMotor Error generando la linea de datos
	 */
	public List<String> generaLinea( String tabla, Map<String, ITablaMotorEntrada> dns)
			throws ExceptionMotor;
	/**
	 * Indica si el registro generado tiene datos o no.
	 * Para ello, recibe un registro y ve sido TODOS sus campos y subregistros van a salir vacíos o no.
	 * En caso de ser así, este método devolverá un valor false, indicando al registro "padre" que no 
	 * considere algunos de sus campos
	 * (sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param registro Definición del Registro a Generar
	 * @param registroActual Contenido del registro traducido
	 * @return boolean
	 * @throws ExceptionMotor Error intentando averiguar si el registro va a tener datos y/o subregistros con datos
	 */
	public boolean tieneDatos( List<ITipoDatosCampos> registro, Map<String, ITablaMotorEntrada> registroActual) throws ExceptionMotor;

	/**
	 * Propiciado por la inclusión de tablas en la tabla "registros_mtrp" del fichero de COMANDOS. 
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * Se eliminan los valores de una clave anterior en la tabla "miCache", y así, poder almacenar
	 * los valores de la siguiente clave activa
	 * @param claveSeccion
	 * @param registroActual
	 * @param coleccion
	 * @throws ExceptionMotor
	 */
	public void estudiarCasosEspeciales(String claveSeccion,
			Map<String, String> registroActual,
			IGestorTablas coleccion) throws ExceptionMotor;
	
	/**
	 * Determina si en base de datos se tiene que avanzar (movenext) 
	 * en la tabla de registros 
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param nTabla
	 * @param seccion
	 * @param coleccion
	 * @return
	 * @throws ExceptionMotor
	 */
	public boolean puedoHacerMoveNext(String nTabla, String seccion,
			IGestorTablas coleccion) throws ExceptionMotor;

	/**
	 * Determina si estoy a final de recordset en la tabla de registros 
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param nTabla
	 * @param seccion
	 * @return boolean
	 * @throws ExceptionMotor
	 */
	public boolean isEndOfRecordSet(String nTabla, String seccion)	throws ExceptionMotor;

	/**
	 * Devuelve la clave activa de un registro 
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param seccion Nombre de un registro
	 * @return
	 * @throws ExceptionMotor
	 */
	public long obtenerClaveActiva(String seccion) throws ExceptionMotor;

	/**
	 * Se mueve al primer registro
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param table Tabla en la que hay q realizar el movefirst()
	 * @param nombreCampo Campo de la tabla pasado como parámetro para que el generador de cabeceras haga una "query"
	 * 					  y sepa si el movenext va a ser válido o no
	 * @return la clave del registro "actual" después del movenext()
	 * @throws ExceptionMotor
	 */
	public long moveFirst(String table, String nombreCampo)	throws ExceptionMotor;
	
	
	/**
	 * Se mueve al siguiente registro
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param table Tabla en la que hay q realizar el movenext()
	 * @param nombreCampo Campo de la tabla pasado como parámetro, para que el generador de cabeceras haga una "query"
	 * 					  y invoque al método del objeto "cabecera" que le toque
	 * @return la clave del registro "actual" después del movenext()
	 * @throws ExceptionMotor
	 */
	public long moveNext( String table, String nombreCampo)
	throws ExceptionMotor;
	
	/**
	 * Se mueve al siguiente registro
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param table Tabla en la que hay q realizar el movenext()
	 * @param posicion La posición a la que hay que ir
	 * @return la clave del registro "actual" después del movenext()
	 * @throws ExceptionMotor
	 */
	public long move( String table, long posicion) throws ExceptionMotor;
	}
