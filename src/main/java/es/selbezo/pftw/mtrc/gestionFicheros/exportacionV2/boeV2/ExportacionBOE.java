/*
 * Writes a session's records as fixed-width BOE output, either into temporary files (exporta, modo
 * 0) or into in-memory byte arrays (exportaBytes, modo 1). init finds the translation manager and
 * builds the line generator. exportaCOMUN then freezes the session, moves to each requested record
 * and calls exportaRegistro, which writes the generated lines and opens a new volume when the size
 * limit is passed. The mode, the current writer fw, listaFicheros and the volume counter are
 * instance fields reset by each export, so two exports running at once on one instance would
 * overwrite each other's state.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2;

import es.selbezo.pftw.mtrc.gestionFicheros.IProcessEvents;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.Exportacion;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperacionesExtendida;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosFicherosResultado;
import es.selbezo.pftw.mtrc.tipos.TipoDatosFicherosBytesResultado;
import es.selbezo.pftw.mtrc.tipos.TipoDatosFicherosResultado;
import es.selbezo.pftw.mtrc.utilidades.ByteWriterAEAT;
import es.selbezo.pftw.mtrc.utilidades.FileWriterAEAT;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.IWriterAEAT;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionTamSuperado;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosAExportar;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosFicherosBytesResultado;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Clase que genera ficheros con formato BOE (registros de ancho fijo, en el orden
 * y con los formatos del fichero de traducciones TRANS).
 */
public class ExportacionBOE extends Exportacion implements IProcessEvents, Serializable, IExportacionBOE {

	private static final long serialVersionUID = 1L;
	private IGestorTraduccionesBOE gestorBOE = null;
	private IWriterAEAT fw = null;

	private INodoArbol arbolMotor = null;
	private List<Object> listaFicheros = null;
	private long contadorVolumenActual = 0;
	private IGeneradorLineas lineGen = null;

	private int modo = 0;

	/**
	 * Modo 0 opens a file writer on cualFichero; modo 1 opens a memory writer and ignores the
	 * name. Any other modo falls through the switch to the final throw.
	 */
	@Override
	public IWriterAEAT getWriter(String cualFichero) throws ExceptionMotor {
		try {
			switch (modo) {
			case 0:
				return new FileWriterAEAT(cualFichero);
			case 1:
				return new ByteWriterAEAT();
			}
		} catch (ExceptionMotor ex) {
			// ExceptionMotor is rethrown as is so it is not wrapped twice; only the IOException
			// from opening the file is wrapped.
			throw ex;
		} catch (IOException e) {
			throw new ExceptionMotor(e);
		}
		throw new ExceptionMotor("No entiendo modo = " + modo);
	}

	/**
	 * Par&aacute;metros: la ISesion (opcional: sin ella solo sirve para formatear campos con
	 * GeneradorLineas.dameCampo), el IModelo, un Boolean (generar auxiliares) y un IGestorTraduccionesBOE (opcional)
	 */
	@Override
	public void init(Object[] params) throws ExceptionMotor {
		// Parameters are recognised by type, so their order does not matter; if two have the same
		// type, the later one wins.
		try {
			boolean generarAuxiliares = false;
			boolean haySesion = false;
			IModelo modelo = null;
			IGestorTraduccionesBOE gestor = null;
			for (Object object : params) {
				if (object instanceof ISesion)
					haySesion = true;
				else if (object instanceof IModelo)
					modelo = (IModelo) object;
				else if (object instanceof Boolean)
					generarAuxiliares = ((Boolean) object).booleanValue();
				else if (object instanceof IGestorTraduccionesBOE)
					gestor = (IGestorTraduccionesBOE) object;
			}
			// Only with a session does the base init run, and the model then defaults to the
			// session's model.
			if (haySesion) {
				super.init(params);
				if (modelo == null)
					modelo = getSesion().getModelo();
			}
			// The translation manager is looked up in this order: the explicit parameter, the one
			// the file manager already holds, the model's, and finally a new default instance.
			// That instance is loaded from the file manager's translation file and stored back in
			// the file manager, so later exports reuse it.
			if (gestor == null && getGestorFichero() != null && getGestorFichero().getGestorTraducciones() instanceof IGestorTraduccionesBOE)
				gestor = (IGestorTraduccionesBOE) getGestorFichero().getGestorTraducciones();
			if (gestor == null && modelo != null)
				gestor = modelo.getGestorTraduccionesBOE(getSesion());
			if (gestor == null) {
				if (getGestorFichero() == null)
					throw new ExceptionMotor("Imposible abrir GestorTraducciones");
				gestor = (IGestorTraduccionesBOE) FuncionesUtiles.getFuncionesUtiles().getInstancia(
						FactoriaMotor.CLASEGESTORTRADUCCIONESBOE_POR_DEFECTO, new Object[] { modelo });
				if (!gestor.cargarEstructura(getGestorFichero().getFicheroGestorTraducciones()))
					throw new ExceptionMotor("Imposible abrir GestorTraducciones");
				getGestorFichero().setGestorTraducciones(gestor);
			}
			setGestorTraduccionesBOE(gestor);

			// The line generator is requested from FuncionesUtiles with this export as its only
			// argument, and it inherits the flag for auxiliary output.
			setLineGen((IGeneradorLineas) FuncionesUtiles.getFuncionesUtiles().getInstancia(GeneradorLineas.class, new Object[] { this }));
			getLineGen().setGenerarAuxiliar(generarAuxiliares);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public Object getGestorTraduccionesBOE() {
		return gestorBOE;
	}

	@Override
	public void setGestorTraduccionesBOE(Object g) {
		gestorBOE = (IGestorTraduccionesBOE) g;
	}

	/*
	 * libera recursos
	 */
	@Override
	public void dispose() throws ExceptionMotor {
		// The base class is released first; then the generator's memory, the list of volumes, the
		// cached tree and the translation manager are dropped.
		super.dispose();
		if (getLineGen() != null) {
			getLineGen().clearMem();
			lineGen = null;
		}
		if (listaFicheros != null)
			listaFicheros.clear();
		arbolMotor = null;
		gestorBOE = null;
	}

	@Override
	public boolean exportaRegistro(String nombreTabla, Map<String, ITablaMotorEntrada> registro) throws ExceptionMotor {
		try {
			// After cancelar() this returns false, which ends the loop in exportaCOMUN.
			if (isFueCancelado())
				return false;

			List<String> lineas = getLineGen().generaLinea(nombreTabla, registro);
			// A record that yields no lines also returns false and so stops the whole export, not
			// just this record.
			if (lineas == null || lineas.size() == 0)
				return false;

			String cadena = "";
			// solo se escriben las posiciones pares de la lista
			for (int numlineas = 0; numlineas < lineas.size(); numlineas += 2) {
				cadena = lineas.get(numlineas).toString();
				// The counter holds the characters written to the current volume and is checked
				// against the file manager's overall limit before anything is written.
				contadorVolumenActual += cadena.length();
				if (getGestorFichero() != null && getGestorFichero().superaMaxFicheros(contadorVolumenActual))
					throw new ExceptionTamSuperado();
				// el tamaño de volumen se da en miles de caracteres
				if (getTamVolumenes() > 0 && contadorVolumenActual > getTamVolumenes() * CTE_MIL) {
					// The line that crosses the limit goes into the new volume, so the counter
					// restarts at its length. Example: with getTamVolumenes() = 5, once the total
					// passes 5 * CTE_MIL, the current volume is saved and a new one opened before
					// this line is written.
					contadorVolumenActual = cadena.length();
					guardaBytes(fw);
					fw = abreVolumen();
				}
				fw.write(cadena);
			}

			if (getGestorFichero() != null)
				getGestorFichero().fireProgressEvent(1);

			// exportaRegistroHIJOS decides whether the export goes on after this record.
			return exportaRegistroHIJOS(nombreTabla);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Tabla " + nombreTabla);
		}
	}

	@Override
	public boolean exportaRegistroHIJOS(String nombreTabla) throws ExceptionMotor {
		// Always continues here; an override that returns false stops the export after the current
		// record.
		return true;
	}

	@Override
	public void cancelar() {
		// Only sets the flag; the export stops when the next exportaRegistro call sees it.
		setFueCancelado(true);
	}

	@Override
	public void setLineGen(IGeneradorLineas lineGen) throws ExceptionMotor {
		this.lineGen = lineGen;
	}

	@Override
	public IGeneradorLineas getLineGen() {
		return lineGen;
	}

	@Override
	public INodoArbol getArbolDatos() throws ExceptionMotor {
		// The tree is fetched from the session's operations the first time and cached until
		// setSesion or dispose clears it.
		if (arbolMotor == null) {
			if (getSesion() == null)
				throw new ExceptionMotor("Imposible crear arbol del motor");
			arbolMotor = getSesion().getOperaciones().getArbolDatos();
		}
		return arbolMotor;
	}

	@Override
	public void setSesion(ISesion sesion) throws ExceptionMotor {
		// A new session also brings its own file manager, translation manager and seal position.
		// The cached tree is cleared so it is rebuilt from this session. A session that is not an
		// ISesionExtendida causes a ClassCastException, wrapped in ExceptionMotor.
		try {
			super.setSesion(sesion);
			arbolMotor = null;
			setGestorFichero(sesion.getGestorFicheros(sesion.getEntradaTransOpciones()));
			setGestorTraduccionesBOE(sesion.getModelo().getGestorTraduccionesBOE(sesion));
			if (getGestorFichero() != null)
				getGestorFichero().setGestorTraducciones(getGestorTraduccionesBOE());
			setPosicionSello(((ISesionExtendida) sesion).getPosicionSello());
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public void guardaBytes(IWriterAEAT f) throws ExceptionMotor, IOException {
		// In modo 0, closing is enough, since abreVolumen already put the file name in the list.
		// In modo 1 the volume's bytes are appended, so the list holds byte[] entries.
		switch (modo) {
		case 0:
			f.close();
			break;
		case 1:
			listaFicheros.add(((ByteWriterAEAT) f).getBytes());
			break;
		default:
			throw new ExceptionMotor("No entiendo modo " + modo);
		}
	}

	/*
	 * Genera el fichero o ficheros.
	 */
	@Override
	public boolean exportaCOMUN(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor {
		// The previous cache and operation flags are saved before the try block so the finally
		// block can restore them whatever happens.
		boolean flagIgnorarRegistrosDeEstadosAnterior = false;
		boolean flagTablaIdInfCacheHabilitada = false;
		if (getSesion() == null)
			throw new ExceptionMotor("Falta pasar la sesion para exportar");
		boolean cacheOrigenDatosAnterior = getSesion().getOrigenDeDatos().isCacheHabilitada();

		try {
			getSesion().getOrigenDeDatos().setCacheHabilitada(true);
			flagIgnorarRegistrosDeEstadosAnterior = ((IGestionOperacionesExtendida) getSesion().getOperaciones()).getIgnorarRegistrosDeEstados();
			flagTablaIdInfCacheHabilitada = ((IGestionOperacionesExtendida) getSesion().getOperaciones()).getTablaIdInfCacheHabilitada();

			// Per-export state is reset, and the first volume is opened before any record is read.
			setFueCancelado(false);
			contadorVolumenActual = 0;
			listaFicheros = new ArrayList<Object>();
			fw = abreVolumen();

			if (getGestorFichero() != null)
				getGestorFichero().fireProgressEvent(0, calcularPasosExportacion(listaRegistrosExportar));

			boolean ret = true;
			// The session's position is frozen for the loop and released at the end, or in the
			// finally block if an error leaves it frozen.
			getSesion().freezeSesionSoloPosicion();

			((IGestionOperacionesExtendida) getSesion().getOperaciones()).setIgnorarRegistrosDeEstados(true);
			((IGestionOperacionesExtendida) getSesion().getOperaciones()).setTablaIdInfCacheHabilitada(true);

			for (int i = 0; i < listaRegistrosExportar.size(); i++) {
				// An id above 0 moves the table to that record, and a failed move (-1) ends the
				// export with false. With an id of 0 or less, the table's current record is
				// exported without moving.
				if (listaRegistrosExportar.get(i).getId() > 0
						&& getSesion().getOperaciones().move(listaRegistrosExportar.get(i).getTabla(), listaRegistrosExportar.get(i).getId()) == -1) {
					ret = false;
					break;
				}
				ret = ret && this.exportaRegistro(listaRegistrosExportar.get(i).getTabla(),
						getSesion().getOperaciones().obtenerRegistroDatosTabla(listaRegistrosExportar.get(i).getTabla()));
				if (ret == false)
					break;
			}
			((IGestionOperacionesExtendida) getSesion().getOperaciones()).setIgnorarRegistrosDeEstados(flagIgnorarRegistrosDeEstadosAnterior);
			((IGestionOperacionesExtendida) getSesion().getOperaciones()).setTablaIdInfCacheHabilitada(flagTablaIdInfCacheHabilitada);

			// The hook runs on the last volume before guardaBytes closes it or captures its bytes.
			eventoAntesDeGuardarDatos(fw);
			guardaBytes(fw);

			// When a seal position of 0 or more is set, every volume is stamped. In modo 0 the
			// entries are file names; in modo 1 they are byte arrays.
			if (listaFicheros.size() > 0 && this.getPosicionSello() > -1) {
				for (int i = 0; i < listaFicheros.size(); i++) {
					if (modo == 0)
						FuncionesUtiles.getFuncionesUtiles().selloPos((String) listaFicheros.get(i), getPosicionSello(), getCaracterFinalSello());
					else
						FuncionesUtiles.getFuncionesUtiles().selloPos((byte[]) listaFicheros.get(i), getPosicionSello(), getCaracterFinalSello());
				}
			}

			getSesion().unfreeze();
			return ret;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		} finally {
			// The flags are restored on every path; failures while restoring are swallowed so they
			// do not hide the original exception.
			getSesion().getOrigenDeDatos().setCacheHabilitada(cacheOrigenDatosAnterior);
			try {
				((IGestionOperacionesExtendida) getSesion().getOperaciones()).setIgnorarRegistrosDeEstados(flagIgnorarRegistrosDeEstadosAnterior);
			} catch (Exception e) {
			}
			try {
				((IGestionOperacionesExtendida) getSesion().getOperaciones()).setTablaIdInfCacheHabilitada(flagTablaIdInfCacheHabilitada);
			} catch (Exception e) {
			}
			if (getSesion().isFreezed())
				getSesion().unfreeze();
			// The writer is closed and dropped on every path, including when an exception
			// interrupted the export.
			if (fw != null)
				try {
					fw.close();
				} catch (IOException e) {
				}
			fw = null;
		}
	}

	/**
	 * Abre el escritor de un volumen nuevo; en modo fichero, sobre un temporal que se apunta en la lista de ficheros.
	 */
	private IWriterAEAT abreVolumen() throws ExceptionMotor {
		// In modo 0 the temporary file name is recorded before the writer opens, so exporta can
		// delete it if the export fails. In modo 1 the name stays empty and nothing is added until
		// guardaBytes.
		String nombreFichero = "";
		if (modo == 0) {
			nombreFichero = getFicheroTemporal();
			if (nombreFichero.length() == 0)
				throw new ExceptionMotor("Imposible generar " + nombreFichero + " compruebe la ruta o la protección contra escritura");
			listaFicheros.add(nombreFichero);
		}
		return getWriter(nombreFichero);
	}

	@Override
	public void eventoAntesDeGuardarDatos(IWriterAEAT fw) throws ExceptionMotor {

	}

	@Override
	public ITipoDatosFicherosResultado exporta(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor {
		try {
			// The mode must be set before exportaCOMUN, since getWriter, guardaBytes and
			// abreVolumen all switch on it.
			modo = 0;
			getLineGen().clearMem();
			boolean ret = false;
			try {
				ret = exportaCOMUN(listaRegistrosExportar);
			} finally {
				// When the result is false or an exception was thrown (ret is still false), the
				// temporary files are deleted and the list emptied, so a failed export returns no
				// files.
				if (ret == false && listaFicheros != null) {
					// borrar ficheros temporales creados
					for (int i = 0; i < listaFicheros.size(); i++)
						new File((String) listaFicheros.get(i)).delete();
					listaFicheros.clear();
				}
			}
			// la exportación BOE no genera ficheros auxiliares
			return new TipoDatosFicherosResultado(listaFicheros, null);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public ITipoDatosFicherosBytesResultado exportaBytes(List<ITipoDatosAExportar> listaRegistrosExportar) throws ExceptionMotor {
		try {
			// On a false result the captured byte arrays are discarded, so the caller gets an
			// empty list. The generator's memory is cleared before and after the run.
			modo = 1;
			getLineGen().clearMem();
			if (!exportaCOMUN(listaRegistrosExportar))
				listaFicheros.clear();
			getLineGen().clearMem();
			return new TipoDatosFicherosBytesResultado(listaFicheros, null);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
}
