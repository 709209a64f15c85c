package es.selbezo.pftw.mtrc.motor.modelo.sesion.tools;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Operaciones con los datos de la sesi&oacute;n: registros de las tablas, valores y estados de las
 * partidas y posici&oacute;n en cada tabla.
 * <p>Las tablas se nombran por su nombre y las partidas por su nombre global (cada partida pertenece a
 * una tabla); se trabaja siempre sobre el registro actual de la tabla, dentro del registro actual de su
 * tabla padre, con el puntero actual de la sesi&oacute;n.
 * <p>Las posiciones son l&oacute;gicas: 1..n entre los registros que cuelgan del registro actual de la
 * tabla padre; 0 indica que no hay registro actual.
 */
public interface IGestionOperaciones extends Serializable {

	/**
	 * N&uacute;mero de registros de la tabla bajo el registro actual de su tabla padre.
	 * @param nombreTabla Nombre de la tabla.
	 * @return N&uacute;mero de registros.
	 * @throws ExceptionMotor
	 */
	public long recordCount(String nombreTabla) throws ExceptionMotor;

	/**
	 * Se coloca en el primer registro de la tabla.
	 * @param nombreTabla Nombre de la tabla.
	 * @return Posici&oacute;n (1) o 0 si la tabla no tiene registros.
	 * @throws ExceptionMotor
	 */
	public long moveFirst(String nombreTabla) throws ExceptionMotor;

	/**
	 * Se coloca en el siguiente registro de la tabla.
	 * @param nombreTabla Nombre de la tabla.
	 * @return Nueva posici&oacute;n o 0 si no hay siguiente (la posici&oacute;n no cambia).
	 * @throws ExceptionMotor
	 */
	public long moveNext(String nombreTabla) throws ExceptionMotor;

	/**
	 * Se coloca en el siguiente registro de la tabla si lo hay.
	 * @param nombreTabla Nombre de la tabla.
	 * @return Si se ha movido.
	 * @throws ExceptionMotor
	 */
	public boolean moveIfHasNext(String nombreTabla) throws ExceptionMotor;

	/**
	 * Se coloca en la posici&oacute;n indicada de la tabla.
	 * @param nombreTabla Nombre de la tabla.
	 * @param posicion Posici&oacute;n 1..n; 0 deja la tabla sin registro actual; -1 primero; -2 &uacute;ltimo.
	 * @return Posici&oacute;n en la que queda o -1 si no existe la posici&oacute;n (no se mueve).
	 * @throws ExceptionMotor
	 */
	public long move(String nombreTabla, long posicion) throws ExceptionMotor;

	/**
	 * Posici&oacute;n del registro actual de la tabla.
	 * @param nombreTabla Nombre de la tabla.
	 * @return Posici&oacute;n 1..n o 0 si no hay registro actual.
	 * @throws ExceptionMotor
	 */
	public long obtenerClaveActiva(String nombreTabla) throws ExceptionMotor;

	/**
	 * Localizaci&oacute;n del registro actual de la tabla: camino desde la tabla ra&iacute;z con la
	 * posici&oacute;n de cada tabla, p.ej. <code>DECLARACION[1]/DETALLE[2]</code>.
	 * @param nombreTabla Nombre de la tabla.
	 * @return Localizaci&oacute;n.
	 * @throws ExceptionMotor
	 */
	public String getLocalizacion(String nombreTabla) throws ExceptionMotor;

	/**
	 * A&ntilde;ade un registro a la tabla, bajo el registro actual de su tabla padre, con los valores y
	 * estados iniciales de sus partidas, y se coloca en &eacute;l.
	 * @param nombreTabla Nombre de la tabla.
	 * @return Posici&oacute;n del registro a&ntilde;adido.
	 * @throws ExceptionMotor
	 */
	public long anniadirRegistro(String nombreTabla) throws ExceptionMotor;

	/**
	 * Borra el registro actual de la tabla y los registros que cuelgan de &eacute;l.
	 * @param nombreTabla Nombre de la tabla.
	 * @return &Eacute;xito o fracaso (no hay registro actual).
	 * @throws ExceptionMotor
	 */
	public boolean borrarRegistro(String nombreTabla) throws ExceptionMotor;

	/**
	 * Fija el valor de la partida en el registro actual de su tabla (sin ejecutar reglas).
	 * @param nombrePartida Nombre de la partida.
	 * @param valor Valor.
	 * @return Si se ha fijado.
	 * @throws ExceptionMotor Si ninguna tabla tiene la partida o su tabla no tiene registro actual.
	 */
	public boolean establecerPartida(String nombrePartida, Object valor) throws ExceptionMotor;

	/**
	 * Valor de la partida en el registro actual de su tabla.
	 * @param nombrePartida Nombre de la partida.
	 * @return Valor.
	 * @throws ExceptionMotor Si ninguna tabla tiene la partida o su tabla no tiene registro actual.
	 */
	public String obtenerPartidaString(String nombrePartida) throws ExceptionMotor;

	/**
	 * Fija el estado de la partida en el registro actual de su tabla.
	 * @param nombrePartida Nombre de la partida.
	 * @param estado Estado.
	 * @return Si se ha fijado.
	 * @throws ExceptionMotor
	 */
	public boolean establecerEstado(String nombrePartida, int estado) throws ExceptionMotor;

	/**
	 * Estado de la partida en el registro actual de su tabla.
	 * @param nombrePartida Nombre de la partida.
	 * @return Estado.
	 * @throws ExceptionMotor
	 */
	public int obtenerEstado(String nombrePartida) throws ExceptionMotor;

	/**
	 * Valor inicial de la partida seg&uacute;n la configuraci&oacute;n del modelo.
	 * @param nombrePartida Nombre de la partida.
	 * @return Valor inicial (String).
	 * @throws ExceptionMotor
	 */
	public Object obtenerValorPorDefectoPartida(String nombrePartida) throws ExceptionMotor;

	/**
	 * Registro actual de la tabla: ID, IDINF y cada partida por su nombre.
	 * @param nombreTabla Nombre de la tabla.
	 * @return Mapa nombre - entrada.
	 * @throws ExceptionMotor
	 */
	public Map<String, ITablaMotorEntrada> obtenerRegistroDatosTabla(String nombreTabla) throws ExceptionMotor;

	/**
	 * Registro actual de la tabla: ID, IDINF y cada partida, en orden.
	 * @param nombreTabla Nombre de la tabla.
	 * @return Lista de entradas (vac&iacute;a si no hay registro actual).
	 * @throws ExceptionMotor
	 */
	public List<ITablaMotorEntrada> obtenerRegistroDatosTablaArrayList(String nombreTabla) throws ExceptionMotor;

	/**
	 * &Aacute;rbol de tablas del modelo (nombre de cada tabla en cada nodo).
	 * @return Nodo de la tabla ra&iacute;z.
	 * @throws ExceptionMotor
	 */
	public INodoArbol getArbolDatos() throws ExceptionMotor;

	/**
	 * Copia de los datos de la sesi&oacute;n para restaurarlos despu&eacute;s.
	 * @return Copia.
	 * @throws ExceptionMotor
	 */
	public Object clona() throws ExceptionMotor;

	/**
	 * Restaura una copia hecha con {@link #clona()}.
	 * @param documento Copia.
	 * @return &Eacute;xito o fracaso.
	 * @throws ExceptionMotor
	 */
	public boolean restauraDocumento(Object documento) throws ExceptionMotor;
}
