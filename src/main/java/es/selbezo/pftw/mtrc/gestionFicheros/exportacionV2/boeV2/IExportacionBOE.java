package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2;

import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.IExportacion;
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
 * Interfaz de la exportaci&oacute;n a fichero BOE (registros de ancho fijo)
 */
public interface IExportacionBOE extends IExportacion {

	/**
	 * @return El gestor de traducciones BOE (un IGestorTraduccionesBOE)
	 */
	public Object getGestorTraduccionesBOE();

	/**
	 * @param gestor El gestor de traducciones BOE (un IGestorTraduccionesBOE)
	 */
	public void setGestorTraduccionesBOE(Object gestor);

	/**
	 * @return El &aacute;rbol de tablas de la sesi&oacute;n
	 */
	public INodoArbol getArbolDatos() throws ExceptionMotor;

	public IWriterAEAT getWriter(String cualFichero) throws ExceptionMotor;

	public boolean exportaRegistro(String nombreTabla, Map<String, ITablaMotorEntrada> registro) throws ExceptionMotor;

	public boolean exportaRegistroHIJOS(String nombreTabla) throws ExceptionMotor;

	public void setLineGen(IGeneradorLineas lineGen) throws ExceptionMotor;

	public IGeneradorLineas getLineGen();

	public void guardaBytes(IWriterAEAT fw) throws ExceptionMotor, IOException;

	public boolean exportaCOMUN(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor;

	public void eventoAntesDeGuardarDatos(IWriterAEAT fw) throws ExceptionMotor;

	/**
	 * Como exporta(), pero los vol&uacute;menes quedan en memoria (byte[])
	 */
	public ITipoDatosFicherosBytesResultado exportaBytes(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor;
}
