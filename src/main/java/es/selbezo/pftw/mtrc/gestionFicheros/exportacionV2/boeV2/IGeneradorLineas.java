/*
 * Declares the line generator that the export classes use to turn table records into output lines.
 * ExportacionXML creates a GeneradorLineas, passing itself, and sets the auxiliary-output flag
 * from its init parameters. For each record it calls generaLinea and writes only the even-indexed
 * entries of the result. The interface also declares cursor movement over tables (moveFirst,
 * moveNext, move), a string-keyed cache of property maps, a private log file, and hooks for
 * formatted fields and table traversal.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.utilidades.IFileWriterAEAT;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;
import es.selbezo.pftw.mtrp.utilidades.IGestorTablas;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.util.List;
import java.util.Map;

public interface IGeneradorLineas extends IAop {
	
	/**
	 * ExportacionXML.exportaBytes calls this both before and after a byte-mode export.
	 */
	public void clearMem();
	public String dameCampoEx(String tipoDato, String valorBD, int longitud, int numDecimales, String valorAux,String nomCampo, Map<String, ITablaMotorEntrada> listaCamposBD, String valor, ITipoDatosCampos campoTransBOE, Map<String, String> propiedades ) throws ExceptionMotor;
	public String dameCampo(String nombreTabla, String nombreCampo, String valor) throws ExceptionMotor;
	public String dameCampo( ITipoDatosCampos datosCampo, Map<String, ITablaMotorEntrada> registros) throws ExceptionMotor;
	public String compruebaCampo( ITipoDatosCampos datosCampo, Map<String, ITablaMotorEntrada> registros, String contenido) throws ExceptionMotor;
	public String formateaNumero( String numero, int longitudTotal, int numDecimales) throws ExceptionMotor;
	public String formateaFecha( String fecha ) throws ExceptionMotor;
	public String dameLinea(Map<String, String> parametrosTabla, List<ITipoDatosCampos> listaCampos, Map<String, ITablaMotorEntrada> registros) throws ExceptionMotor;
	/**
	 * ExportacionXML writes only the entries at indexes 0, 2, 4 and so on. A null or empty list
	 * makes its exportaRegistro return false, which ends the whole export loop.
	 */
	public List<String> generaLinea(String nombreTabla, Map<String, ITablaMotorEntrada> registros )throws ExceptionMotor;
	public boolean tieneDatos( List<ITipoDatosCampos> listaCampos , Map<String, ITablaMotorEntrada> listaRegistros ) throws ExceptionMotor;
	public void estudiarCasosEspeciales(String nombreTabla, Map<String, String> propCampos, IGestorTablas gestorTablas) throws ExceptionMotor;
	public boolean puedoHacerMoveNext(String nombreTabla, String filtro,IGestorTablas gestorTablas) throws ExceptionMotor;
	public boolean isEndOfRecordSet(String tabla,String condicion) throws ExceptionMotor;
	public long obtenerClaveActiva(String nombreTabla) throws ExceptionMotor;
	public long moveFirst( String tabla,String condicion) throws ExceptionMotor;
	public long moveNext( String tabla,String condicion) throws ExceptionMotor;
	public long move(String tabla, long id) throws ExceptionMotor;
	/**
	 * ExportacionXML.init passes the last Boolean found among its parameters, or false when there
	 * is none.
	 */
	public void setGenerarAuxiliar(boolean b);
	public boolean getGenerarAuxiliar();
	public boolean setGestorTraducciones(IGestorTraduccionesBOE gestor) throws ExceptionMotor;
	public String eliminaNotacionExponencial( String numero, int numDecimales);
	public int longitudNumeroSinPuntosetc(String numero);
	public void escribeLogPrivadoCabecera(String msg);
	public void escribeLogPrivado( int posicion, String nombreCampo, String valor, String observaciones);
	public String dameNombrePartidaSinParentesis(String s);


	/**
	 * Takes a compound item name, the kind dameNombrePartidaSinParentesis strips the brackets
	 * from, and returns its field-value data.
	 */
	public ITipoDatosCampoValor damePartida(String nombrePartidaCompuesta) throws ExceptionMotor;
	public List<String> dameTablasHijasDe( String tablaPadre) throws ExceptionMotor;	
	/**
	 * Works as a pair with setInCache, with one property map stored per key string.
	 * getCacheGenerador and setCacheGenerador expose the backing map.
	 */
	public Map<String, String> getFromCache (String cadenaClave) throws ExceptionMotor;
	public void setInCache(String cadenaClave, Map<String, String> mapa) throws ExceptionMotor;
	/**
	 * ExportacionXML forwards its own private-log accessors here, so the generator must be created
	 * by init before they are used.
	 */
	public void setFicheroLogPrivado(String fichero);
	public String getFicheroLogPrivado();	
	/**
	 * Ties the generator back to a BOE export object, much as ExportacionXML passes itself when it
	 * builds a generator.
	 */
	public void setClaseExportacionBOE(IExportacionBOE claseBOE);
	public IExportacionBOE getClaseExportacionBOE();
	public int getCacheGeneradorMAXCapacity();
	public void setCacheGenerador(Map<String, Map<String, String>> cacheGenerador);
	public Map<String, Map<String, String>> getCacheGenerador();
	public boolean isGenerarAuxiliar();
	public void setNombreTablaActual(String nombreTabla);
	public String getNombreTablaActual();
	public void setFw(IFileWriterAEAT fw);
	public IFileWriterAEAT getFw();
	
	public void setCacheParaDameTablasHijasDe(Map<String, List<String>> cacheParaDameTablasHijasDe);
	public Map<String, List<String>> getCacheParaDameTablasHijasDe();
	
	public INodoArbol getArbolDatos() throws ExceptionMotor;
	public ISesion getSesion();
	
	
	public String eventoCampoLeidoYFormateado(String contenido, ITipoDatosCampos datosCampoAux, Map<String, ITablaMotorEntrada> listaRegistros) throws ExceptionMotor;
	public boolean tratarInicioTablas( Map<String, String> propCampos,int hayDatosEnTablas, String filtro) throws ExceptionMotor;
	public void tratarRecorridoTablas(Map<String, String> propCampos,String filtro) throws ExceptionMotor;

	
}
