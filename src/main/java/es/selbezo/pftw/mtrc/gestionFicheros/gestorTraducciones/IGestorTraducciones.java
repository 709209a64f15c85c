package es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosReglasTipoYPartidas;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Interfaz del gestor de traducciones: la descripci&oacute;n (TRANS) de un fichero
 * en tablas (tipos de registro), campos y sus propiedades, variables, constantes,
 * reglas de registro y de fichero, secuencias y tablas auxiliares.
 */
public interface IGestorTraducciones extends IAop {

	/**
	 * Carga la descripci&oacute;n TRANS de un flujo
	 * @param ficheroTraduccion El flujo con el XML de traducciones
	 * @return Si se pudo cargar
	 */
	public boolean cargarEstructura(InputStream ficheroTraduccion) throws ExceptionMotor;

	/**
	 * Carga la descripci&oacute;n TRANS de varios flujos (se acumulan en orden)
	 * @param ficheroTraduccion Los flujos con el XML de traducciones
	 * @return Si se pudieron cargar todos
	 */
	public boolean cargarEstructura(InputStream[] ficheroTraduccion) throws ExceptionMotor;

	public IModelo getModelo();

	public void setModelo(IModelo modelo) throws ExceptionMotor;

	/**
	 * @return Las tablas (tipos de registro) en el orden del TRANS
	 */
	public List<ITipoDatosTabla> getTablas();

	/**
	 * @return Las tablas auxiliares (datos adicionales) en el orden del TRANS
	 */
	public List<ITipoDatosTabla> getTablasAuxiliares();

	/**
	 * @param nombreTabla Nombre de la tabla
	 * @return Las propiedades de la tabla, null si no existe
	 */
	public Map<String, String> getTabla(String nombreTabla);

	/**
	 * @param nombreTabla Nombre de la tabla
	 * @return La tabla, null si no existe
	 */
	public ITipoDatosTabla getTablaEntry(String nombreTabla);

	/**
	 * @param nombreTabla Nombre de la tabla auxiliar
	 * @return La tabla auxiliar, null si no existe
	 */
	public ITipoDatosTabla getTablaAuxiliarEntry(String nombreTabla);

	/**
	 * @param nombreTabla Nombre de la tabla
	 * @return El &iacute;ndice en getTablasAuxiliares() de la tabla adicional de esa tabla, -1 si no tiene
	 */
	public int getTableAdicionalIndex(String nombreTabla);

	/**
	 * @param nombreCampo Nombre del campo
	 * @return Las propiedades del campo, null si no existe
	 */
	public Map<String, String> getCampo(String nombreCampo);

	/**
	 * @return Las variables (nombre en may&uacute;sculas, valor)
	 */
	public Map<String, String> getVariables() throws ExceptionMotor;

	/**
	 * @return Las constantes (nombre, valor)
	 */
	public Map<String, String> getConstantes() throws ExceptionMotor;

	/**
	 * @return Por tabla, los campos a inicializar
	 */
	public Map<String, List<String>> getCamposInicializacionTablas() throws ExceptionMotor;

	/**
	 * @return Las reglas de fichero (registro y partidas)
	 */
	public List<ITipoDatosReglasTipoYPartidas> getReglasFichero() throws ExceptionMotor;

	/**
	 * @return Las reglas de registro (registro y partidas)
	 */
	public List<ITipoDatosReglasTipoYPartidas> getReglasRegistro() throws ExceptionMotor;

	/**
	 * @return Las secuencias (cada una un Map con sus propiedades)
	 */
	public List<Object> getSecuencias() throws ExceptionMotor;

	/**
	 * Traduce una cadena "#NOMBRE#" por su valor en el TRANS
	 * @param cadena La cadena
	 * @return El valor traducido, o la misma cadena si no se traduce
	 */
	public String traduceCadena(String cadena) throws ExceptionMotor;

	/**
	 * @return Si los n&uacute;meros positivos con signo se escriben con 0 (si no, con blanco)
	 */
	public boolean isEsNumeroPositivoCon0() throws ExceptionMotor;
}
