package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2;

import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosFicherosResultado;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosAExportar;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public abstract class Exportacion implements IExportacion, Serializable {

	private static final long serialVersionUID = 1L;
	
	protected static final int CTE_MIL = 1000;
	private long 			tamVolumenes = 0;
	/**
	 * Stays -1 until setPosicionSello is called.
	 */
	private int posicionSello = -1;
	private char caracterFinalSello = 'M';
	private String rutaFichero = "";
	/**
	 * Transient, so a deserialized exporter has no session until init or setSesion runs again.
	 */
	private transient ISesion sesion = null;
	private IGestorFicheros gestorFichero = null;
	private boolean fueCancelado = false;
	
	
	/**
	 * Only the session is released; the file manager, path and flags keep their values.
	 */
	public void dispose() throws ExceptionMotor {
		sesion = null;
	}

	/**
	 * The last ISesion found in params wins. A session left by an earlier init or setSesion passes
	 * the null check even if params holds none. The file manager is replaced only when the session
	 * has a model. ExceptionMotor passes through unchanged, anything else is wrapped.
	 */
	public void init(Object[] params) throws ExceptionMotor {
		try {
			for (final Object object : params) {
	 			if (object instanceof ISesion){
	 				sesion = (ISesion)object;
	 			}
			}
			if (sesion == null)
				throw new Exception("Falta pasar la sesion en el init!!!");
			if (sesion!=null && sesion.getModelo()!=null)
				gestorFichero = sesion.getGestorFicheros(sesion.getEntradaTransOpciones());
		} catch (ExceptionMotor ex){
			throw ex;
		} catch (Exception ex){
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Devuelve el nombre del archivo temporal en el que se puede almacenar el resultado de la exportacion
	 * (Por defecto, si no se implementa un metodo especifico, tira del que nos da FuncionesUtiles)
	 * @return El nombre de un archivo temporal en el que volcar el resultado de la exportacion
	 */
	public String getFicheroTemporal(){
		// Returns an empty string when the file cannot be created or is not writable, so callers
		// must test for it.
		try {
			File f = FuncionesUtiles.getFuncionesUtiles().creaArchivoTemporal("EXPT", ".Tmp");
			final String nombreFichero = f.getAbsolutePath();
			f = null;
			return (FuncionesUtiles.getFuncionesUtiles().ficheroEscribible(nombreFichero)) ? nombreFichero : "";
		}
		catch (Exception ex){
			return "";
		}
	}
	
	/**
	 * Le establece al objeto exportador la posición donde se debe escribir el sello de integridad
	 * El sello lo utiliza la comparadora como identificación unívoca del registro concreto
	 * La posición de un registro puede cambiar entre versiones, por lo que se debe calcular en la 
	 * llamada al método exportador exclusivamente
	 * @param posSello La posición del sello en el registro
	 * @return Si fue posible establecerla o no
	 */
	public boolean setPosicionSello(int posSello){
		posicionSello = posSello;
		return true;
	}
	
	/**
	 * Se le pregunta al objeto exportador en que posición esta escrito el sello de integridad, 
	 * El sello lo utiliza la comparadora como identificación unívoca del registro concreto
	 * La posición de un registro puede cambiar entre versiones, por lo que se debe calcular en la 
	 * llamada al método exportador exclusivamente
	 * @return La posición del sello en el registro
	 */
	public int getPosicionSello(){
		return posicionSello;
	}
	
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
	public boolean setCaracterFinalSello(char chr){
		caracterFinalSello = chr;
		return true;
	}
	
	/**
	 * Obtiene el último caracter del sello de integridad
	 * El sello lo utiliza la comparadora como identificación unívoca del registro concreto
	 * La posición de un registro puede cambiar entre versiones, por lo que se debe calcular en la 
	 * llamada al método exportador exclusivamente
	 * @return El caracter
	 */
	public char getCaracterFinalSello(){
		return caracterFinalSello;
	}

	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.IExportacion#setTamVolumenes(long)
	 */
	public boolean setTamVolumenes(long tamVol) {
		// Stored multiplied by CTE_MIL and divided back in getTamVolumenes, so setTamVolumenes(5)
		// stores 5000 and getTamVolumenes returns 5.
		tamVolumenes = tamVol * CTE_MIL;
		return true;
	}

	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.IExportacion#getTamVolumenes()
	 */
	public long getTamVolumenes() {
		return tamVolumenes/CTE_MIL;
	}

	public abstract ITipoDatosFicherosResultado exporta(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor;
	
	/**
	 * A leaf table counts one step per record. Otherwise each record counts one step plus the
	 * steps of every child table as seen at that record. For example, 3 records each with a leaf
	 * child of 2 records gives 3 + 3*2 = 9. The cursor is moved back to its starting key. On any
	 * exception the error is shown and 0 is returned, with the cursor left wherever it stopped.
	 */
	public int calculaPasosTabla(INodoArbol arbolMotor, String nombreTabla) {
		try {
			int ret = 0;
			INodoArbol n = arbolMotor.buscaHijo(nombreTabla);
			if (n.numeroHijos() == 0) {
				return (int)getSesion().getOperaciones().recordCount(nombreTabla);
			}

			long pos = getSesion().getOperaciones().obtenerClaveActiva(nombreTabla);
			long actual = getSesion().getOperaciones().moveFirst(nombreTabla);
			long anterior = 0;
			final long rc =getSesion().getOperaciones().recordCount(nombreTabla);
			// anterior starts at 0, so a moveFirst result of 0 runs no pass and gives 0 steps. The
			// walk ends when moveNext leaves the key unchanged or the key reaches the record
			// count.
			while (anterior != actual){
				ret++;		
				for (int j = 0; j < n.numeroHijos(); j++) {
					ret += calculaPasosTabla(arbolMotor, n.getHijo(j).getNombreNodo());
				}
				anterior = actual;
				if (actual == rc)
					break;
				actual =getSesion().getOperaciones().moveNext(nombreTabla);
				
				
			}
			getSesion().getOperaciones().move(nombreTabla, pos);
			return ret;
		} catch (Exception ex) {
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
		}
		return 0;
	}

	/**
	 * Session positions stay frozen during the walk and are unfrozen on both success and failure.
	 * Each entry counts one step plus its child tables' steps. Its table's cursor is restored
	 * afterwards.
	 */
	public int calcularPasosExportacion(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor {
		try {
			int ret = 0;
			long pos = 0;
			long posIni = 0;
			final INodoArbol arbolMotor = getSesion().getOperaciones().getArbolDatos();
			getSesion().freezeSesionSoloPosicion();
			for (int i = 0; i < listaRegistrosExportar.size(); i++) {
				final String nombreTabla = listaRegistrosExportar.get(i).getTabla();
				pos = getSesion().getOperaciones().obtenerClaveActiva(nombreTabla);
				// Ids are 1-based: id 3 moves to position 2. An id of 0 or less leaves the cursor
				// on the current record.
				posIni = (listaRegistrosExportar.get(i).getId()-1);
				if (posIni > -1){
					getSesion().getOperaciones().moveFirst(nombreTabla);
					if (getSesion().getOperaciones().move(nombreTabla, posIni) == -1){
						// A position that cannot be reached resets the whole count to 0, dropping
						// earlier entries, and ends the walk.
						ret = 0;
						getSesion().getOperaciones().move(nombreTabla, pos);
						break;
					}
					
				}
				
				ret++;
				final INodoArbol n = arbolMotor.buscaHijo(nombreTabla);
				for (int j = 0; j < n.numeroHijos(); j++) {
					ret +=calculaPasosTabla(arbolMotor, n.getHijo(j).getNombreNodo());
				}
				getSesion().getOperaciones().move(nombreTabla, pos);
				
			}
			getSesion().unfreeze();
			return ret;
		} catch (final Exception ex) {
			if (getSesion().isFreezed())
				getSesion().unfreeze();
			if (ex instanceof ExceptionMotor)
				throw (ExceptionMotor)ex;
			throw new ExceptionMotor(ex);
		}
	}
	
	
	public void setRutaFichero(String rutaFichero) {
		this.rutaFichero = rutaFichero;
	}

	public String getRutaFichero() {
		return rutaFichero;
	}

	public void setGestorFichero(IGestorFicheros gestorFichero) {
		this.gestorFichero = gestorFichero;
	}

	public IGestorFicheros getGestorFichero() {
		return gestorFichero;
	}

	public void setFueCancelado(boolean fueCancelado) {
		this.fueCancelado = fueCancelado;
	}

	public boolean isFueCancelado() {
		return fueCancelado;
	}

	public ISesion getSesion() {
		return sesion;
	}

	public void setSesion(ISesion sesion) throws ExceptionMotor{
		this.sesion = sesion;
	}
	
}
