package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.xml;

import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.IExportacion;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.IGestorTraduccionesXML;
import es.selbezo.pftw.mtrc.utilidades.IWriterAEAT;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosAExportar;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosFicherosBytesResultado;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Exportación de una declaración con formato XML.
 */
public interface IExportacionXML extends IExportacion {

	/**
	 * Devuelve el escritor donde se vuelca el XML (fichero o memoria, según el modo).
	 * @param cualFichero Nombre del fichero (solo en modo fichero)
	 * @return El escritor
	 */
	public IWriterAEAT getWriter(String cualFichero) throws ExceptionMotor;

	public Object getGestorTraduccionesXML();

	public void setGestorTraduccionesXML(Object g);

	public void setCrLf(boolean valor);

	public boolean getCrLf();

	/**
	 * Escribe los fragmentos XML que genera un registro.
	 * @param nombreTabla Tabla del registro
	 * @param registro Datos del registro
	 * @return Si se pudo escribir
	 */
	public boolean exportaRegistro(String nombreTabla, Map<String, ITablaMotorEntrada> registro) throws ExceptionMotor;

	public boolean exportaRegistroHIJOS(String nombreTabla) throws ExceptionMotor;

	public void setFicheroLogPrivado(String fichero);

	public String getFicheroLogPrivado();

	public void setLineGen(IGeneradorLineas lineGen) throws ExceptionMotor;

	public IGeneradorLineas getLineGen();

	public void setGestorXML(IGestorTraduccionesXML gestorXML);

	public IGestorTraduccionesXML getGestorXML();

	public void setArbolMotor(INodoArbol arbolMotor);

	public INodoArbol getArbolDatos() throws ExceptionMotor;

	public void guardaBytes(IWriterAEAT f) throws ExceptionMotor, IOException;

	/**
	 * Genera el XML de la lista de registros (en fichero o en memoria).
	 * @param listaRegistrosExportar Registros a exportar
	 * @return Si se generó
	 */
	public boolean exportaCOMUN(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor;

	/**
	 * Evento que se lanza antes de cerrar el elemento raíz y guardar los datos.
	 * @param fw Escritor
	 */
	public void eventoAntesDeGuardarDatos(IWriterAEAT fw) throws ExceptionMotor;

	/**
	 * Exporta a memoria: cada volumen es un byte[].
	 * @param listaRegistrosExportar Registros a exportar
	 * @return Los volúmenes
	 */
	public ITipoDatosFicherosBytesResultado exportaBytes(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor;

	public void cancelar();

}
