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
	 * @param tipoDato Tipo de dato del campo en el TRANS
	 * @param valorBD Valor del campo en la BBDD
	 * @param longitud Longitud del campo
	 * @param numDecimales Número de decimales
	 * @param valorAux Valor auxiliar
	 * @param nomCampo Nombre del campo
	 * @param listaCamposBD Campos de la BBDD con sus valores
	 * @param valor Valor del campo
	 * @param campoTransBOE Campo del TRANS
	 * @param propiedades Propiedades del campo en el TRANS
	 * @return Cadena con el valor del campo
	 * @throws ExceptionMotor Se lanza si se produce algún error en el cálculo del campo especial
	 */
	public String dameCampoEx(String tipoDato, String valorBD, int longitud, int numDecimales, String valorAux, String nomCampo,
			Map<String, ITablaMotorEntrada> listaCamposBD, String valor, ITipoDatosCampos campoTransBOE,
			Map<String, String> propiedades) throws ExceptionMotor;

	/**
	 * Calcula el valor de un campo con formato normal
	 * @param nombreTabla Nombre de la tabla a la que pertenece el campo
	 * @param nombreCampo Nombre del campo
	 * @param valor Valor del campo
	 * @return Cadena con el valor del campo
	 * @throws ExceptionMotor Se lanza si se produce algún error en el cálculo del campo normal
	 */
	public String dameCampo(String nombreTabla, String nombreCampo, String valor)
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
	 * @param longitudTotal Longitud del número final
	 * @param numDecimales Número de digitos de la parte fraccional
	 * @return Cadena con el valor formateado
	 * @throws ExceptionMotor Se lanza cuando Ocurre un error en el formateo del número
	 */
	public String formateaNumero(String numero, int longitudTotal,
			int numDecimales) throws ExceptionMotor;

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
	 * @param parametrosTabla
	 *            Parámetros de la tabla del TRANS
	 * @param registro
	 *            Definción del Registro a Generar
	 * @param registroActual
	 *            Contenido del registro traducido
	 * @return Cadena con el valor del registro formateado
	 * @throws ExceptionMotor
	 *             Error generando la linea de datos
	 */
	public String dameLinea(Map<String, String> parametrosTabla,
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
	 * @param nombreTabla
	 * @param propCampos
	 * @param gestorTablas
	 * @throws ExceptionMotor
	 */
	public void estudiarCasosEspeciales(String nombreTabla,
			Map<String, String> propCampos,
			IGestorTablas gestorTablas) throws ExceptionMotor;
	
	/**
	 * Determina si en base de datos se tiene que avanzar (movenext) 
	 * en la tabla de registros 
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param nombreTabla
	 * @param filtro
	 * @param gestorTablas
	 * @return
	 * @throws ExceptionMotor
	 */
	public boolean puedoHacerMoveNext(String nombreTabla, String filtro,
			IGestorTablas gestorTablas) throws ExceptionMotor;

	/**
	 * Determina si estoy a final de recordset en la tabla de registros 
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param nombreTabla
	 * @param filtro
	 * @return boolean
	 * @throws ExceptionMotor
	 */
	public boolean isEndOfRecordSet(String nombreTabla, String filtro)	throws ExceptionMotor;

	/**
	 * Devuelve la clave activa de un registro 
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param nombreTabla Nombre de un registro
	 * @return
	 * @throws ExceptionMotor
	 */
	public long obtenerClaveActiva(String nombreTabla) throws ExceptionMotor;

	/**
	 * Se mueve al primer registro
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param table Tabla en la que hay q realizar el movefirst()
	 * @param filtro Filtro (campo=valor[;campo=valor]) que ha de cumplir el registro
	 * @return la clave del registro "actual" después del movenext()
	 * @throws ExceptionMotor
	 */
	public long moveFirst(String table, String filtro)	throws ExceptionMotor;
	
	
	/**
	 * Se mueve al siguiente registro
	 * (Sólo tiene sentido con la opción entrtadaSalida-> Concatenar Registros)
	 * @param table Tabla en la que hay q realizar el movenext()
	 * @param filtro Filtro (campo=valor[;campo=valor]) que ha de cumplir el registro
	 * @return la clave del registro "actual" después del movenext()
	 * @throws ExceptionMotor
	 */
	public long moveNext( String table, String filtro)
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
