package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosFicherosResultado;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosAExportar;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.util.List;

/**
 * Contract for exporters; Exportacion is its abstract base. The step totals from
 * calcularPasosExportacion and calculaPasosTabla are the scale against which the progress of
 * exporta is reported.
 */
public interface IExportacion extends IAop {

	/**
	 * Devuelve el nombre del archivo temporal en el que se puede almacenar el resultado de la exportacion
	 * (Por defecto, si no se implementa un metodo especifico, tira del que nos da FuncionesUtiles)
	 * @return El nombre de un archivo temporal en el que volcar el resultado de la exportacion
	 */
	public String getFicheroTemporal();
	
	/**
	 * Le establece al objeto exportador la posición donde se debe escribir el sello de integridad
	 * El sello lo utiliza la comparadora como identificación unívoca del registro concreto
	 * La posición de un registro puede cambiar entre versiones, por lo que se debe calcular en la 
	 * llamada al método exportador exclusivamente
	 * @param posSello La posición del sello en el registro
	 * @return Si fue posible establecerla o no
	 */
	public boolean setPosicionSello(int posSello);
	
	/**
	 * Se le pregunta al objeto exportador en que posición esta escrito el sello de integridad, 
	 * El sello lo utiliza la comparadora como identificación unívoca del registro concreto
	 * La posición de un registro puede cambiar entre versiones, por lo que se debe calcular en la 
	 * llamada al método exportador exclusivamente
	 * @return La posición del sello en el registro
	 */
	public int getPosicionSello();
	
	/**
	 * Le establece al objeto exportador cual ha de ser el último caracter del sello de integridad
	 * El motivo es simple, el valor del sello puede variar en su longitud, porque son posiciones decrecientes 
	 * de tipo hexadecimal:<br>
	 * 	- ZZ<br>
	 * 	- FF
	 * 	- 01
	 * @param chr El caracter
	 * @return Si fue posible establecerlo
	 */
	public boolean setCaracterFinalSello(char chr);
	
	/**
	 * Obtiene el último caracter del sello de integridad
	 * El sello lo utiliza la comparadora como identificación unívoca del registro concreto
	 * La posición de un registro puede cambiar entre versiones, por lo que se debe calcular en la 
	 * llamada al método exportador exclusivamente
	 * @return El caracter
	 */
	public char getCaracterFinalSello();
	
	/**
	 * Nos permite establecer el tamaño límite máximo de cada volumen
	 * @param tamVol El tamaño máximo de cada volumen
	 * @return Si se pudo o no establecer el tamaño
	 */
	public boolean setTamVolumenes(long tamVol);
	
	/**
	 * Devolvemos el tamaño máximo de cada volumen
	 * @return El tamaño máximo de cada volumen
	 */
	public long getTamVolumenes();
	
	/**
	 * Se encarga de "exportar", aproximadamente datos. El tipo de exportación depende absolutamente de la implementación
	 * de la misma en la clase derivada.
	 * @return Un tipo con toda la información relativa al proceso de exportación:<br>
	 * - Control de errores de la misma.<br>
	 * - El listado de volúmenes exportados.<br>
	 * El objeto irá sin rellenar si algún fallo catastrófico hubiese imposibilitado la generación correcta de los volúmenes.
	 */
	public ITipoDatosFicherosResultado exporta(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor;

	/**
	 * Se encarga de calcular el número de "pasos" totales del recorrido. Es importante en el momento de informar de 
	 * la progresión de la función exporta()
	 * @param arbolMotor El árbol de registros
	 * @param nombreTabla Nombre de la tabla a consultar
	 * @return El número de pasos del recorrido del árbol a partir de una determinada tabla
	 */
	public int calculaPasosTabla(INodoArbol arbolMotor, String nombreTabla);

	/**
	 * Se encarga de calcular el número de "pasos" del recorrido. Es importante en el momento de informar de 
	 * la progresión de la función exporta()
	 * @param listaRegistrosExportar lista de elementos a exportar
	 * @return int con el número total de pasos
	 */
	public int calcularPasosExportacion(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor;

	/**
	 * Path of the output file; Exportacion starts it as an empty string.
	 */
	public void setRutaFichero(String rutaFichero);

	public String getRutaFichero();

	/**
	 * In Exportacion, init overwrites this with the session's file manager whenever the session
	 * has a model.
	 */
	public void setGestorFichero(IGestorFicheros gestorFichero);

	public IGestorFicheros getGestorFichero();

	/**
	 * Exportacion only stores this flag; acting on it is up to implementations.
	 */
	public void setFueCancelado(boolean fueCancelado);
	
	public boolean isFueCancelado();

	/**
	 * In Exportacion, this is null before init or setSesion and again after dispose.
	 */
	public ISesion getSesion();

	/**
	 * Declared to throw ExceptionMotor, though the Exportacion version only assigns the field.
	 */
	public void setSesion(ISesion sesion) throws ExceptionMotor;
	
}
