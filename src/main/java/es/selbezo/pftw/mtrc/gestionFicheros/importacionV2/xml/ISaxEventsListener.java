package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.xml;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.Map;

/**
 * ISaxEventsListener.java
 * Interfaz para los delegates que reciban los eventos del parseo de XML
 *
 */

public interface ISaxEventsListener {

	/**
	 * Añade una tabla y pasamos a leer los atributos de los nodos
	 * @param Tabla tabla a leer
	 * @return true si todo ha ido bien
	 */
	public boolean addTable(String Tabla) throws ExceptionMotor;

	/**
	 * Manejador de eventos para revisar un campo
	 * @param Campo Nombre del campo
	 * @param Valor Valor del campo
	 * @param esAtributo es un campo.atributo
	 * @param atributosNodo son los atributos correspondientes al NODO o TABLA en la que se encuentra el campo
	 * @return true si todo ha ido bien
	 */
	public boolean checkField(String Campo, Object Valor, boolean esAtributo, Map<String,String> atributosNodo) throws ExceptionMotor;

	/**
	 * Indica el final de la lectura de una tabla
	 * @param Tabla nombre de la tabla
	 * @return true si todo ha ido bien
	 */
	public boolean endOfTable(String Tabla) throws ExceptionMotor;

	/**
	 * Indica que se terminó el análisis del fichero
	 */
	public void endOfFile() throws ExceptionMotor;

	/**
	 * Si es true es que sólo debe contar el número de registros y no VALIDAR nada
	 * @return true si sólo se cuentan registros
	 */
	public boolean getSoloEstoyContandoNumeroDeRegistros();

}
