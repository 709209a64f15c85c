/*
 * Exports a list of records as XML, either to temporary files (modo 0) or to in-memory byte arrays
 * (modo 1), splitting the output into volumes once a size limit is passed. exporta and
 * exportaBytes set modo and then call exportaCOMUN. That method writes the XML declaration and the
 * root element, moves the session to each record and lets exportaRegistro write the lines from the
 * line generator. It then closes the root, splices in the namespaces and the SELLO value, and
 * stamps every volume. init must run first to set up the translation manager and the line
 * generator. The shared state (fw, listaFicheros, contadorVolumenActual, modo) is reset or
 * released on every export.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.xml;

import es.selbezo.pftw.mtrc.gestionFicheros.IProcessEvents;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.Exportacion;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.IGestorTraduccionesXML;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clase que genera ficheros con formato XML.
 * 
 */
public class ExportacionXML extends Exportacion implements
		IProcessEvents, Serializable, IExportacionXML {

	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the root table name, the namespace map, the node that receives the namespaces and
	 * the attribute list checked for SELLO.
	 */
	private IGestorTraduccionesXML gestorXML = null;
	/**
	 * Writer for the volume being filled. Each split replaces it, and exportaCOMUN sets it to null
	 * in its finally block.
	 */
	private IWriterAEAT fw = null;
	/**
	 * Saved and then closed at the end of exportaCOMUN whenever it is non-null.
	 */
	private IWriterAEAT fwAuxiliar = null;

	/**
	 * Loaded lazily by getArbolDatos and cleared by dispose.
	 */
	private INodoArbol arbolMotor = null;
	/**
	 * Holds Objects because modo 0 stores temporary file paths (String) and modo 1 stores one
	 * byte[] per saved volume. List order matches volume order.
	 */
	private List<Object> listaFicheros = null;
	private List<Object> listaFicherosAuxiliares = null;
	/**
	 * Counts the characters written to the current volume. exportaCOMUN resets it to 0, and a
	 * split sets it to the length of the line that opened the new volume.
	 */
	private long contadorVolumenActual = 0;
	private IGeneradorLineas lineGen = null;
	/**
	 * When true, every line is written with writeln instead of write.
	 */
	private boolean crlf = false;

	
	
	public final static String CHRTABULADO = " ";
	/**
	 * Rebuilt by exportaCOMUN on each call from the translation manager's namespace map.
	 */
	private String namespaces = "";
	
	/**
	 * Set by exporta to 0 and by exportaBytes to 1. Any other value makes getWriter, guardaBytes
	 * and the stamping loop throw.
	 */
	private int modo = 0;

	@Override
	public IWriterAEAT getWriter(String cualFichero) throws ExceptionMotor {
		// In modo 1 the file name is ignored and a memory writer is returned.
		try {
			switch (modo) {
			case 0:
				return new FileWriterAEAT(cualFichero);
			case 1:
				return new ByteWriterAEAT();
			}
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (IOException e) {
			throw new ExceptionMotor(e);
		}
		// Reached only when modo matches neither case of the switch.
		throw new ExceptionMotor("No entiendo modo = " + modo);
	}

	@Override
	public void init(Object[] params) throws ExceptionMotor {
		try {
			super.init(params);
			boolean generarAuxiliares = false;
			IModelo modelo = null;
			// If several IModelo or Boolean parameters are passed, the last of each kind wins.
			for (Object object : params) {
				if (object instanceof IModelo)
					modelo = (IModelo) object;
				else if (object instanceof Boolean)
					generarAuxiliares = ((Boolean) object).booleanValue();
			}
			// With a session and no model among the parameters, the data tree is loaded and the
			// model is taken from the session.
			if (getSesion() != null && modelo == null) {
				arbolMotor = getArbolDatos();
				modelo = getSesion().getModelo();
			}
			// The translation manager is looked up in order: the file manager's own, then the
			// model's, then a default instance loaded from the configured file.
			gestorXML = (IGestorTraduccionesXML) getGestorFichero()
					.getGestorTraducciones();
			if (gestorXML == null && modelo != null)
				gestorXML = modelo.getGestorTraduccionesXML(getSesion());
			if (gestorXML == null) {
				gestorXML = (IGestorTraduccionesXML) FuncionesUtiles
						.getFuncionesUtiles().getInstancia(FactoriaMotor.CLASEGESTORTRADUCCIONESXML_POR_DEFECTO,
								new Object[] { modelo });

				// If loading fails, gestorXML is cleared so no half-built manager stays in the
				// field.
				if (!gestorXML.cargarEstructura(getGestorFichero()
						.getFicheroGestorTraducciones())) {
					gestorXML = null;
					throw new ExceptionMotor("Imposible abrir GestorTraducciones");
				}

			
				// Stored back so the next init finds it at the first lookup.
				getGestorFichero().setGestorTraducciones(gestorXML);

			}

			

			// Each init builds a new generator with this exporter as its constructor argument,
			// replacing any earlier one.
			setLineGen((IGeneradorLineas) FuncionesUtiles.getFuncionesUtiles()
					.getInstancia(GeneradorLineas.class, 
								new Object[] {this}));
			getLineGen().setGenerarAuxiliar(generarAuxiliares);
			

		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public Object getGestorTraduccionesXML() {
		return getGestorXML();
	}

	@Override
	public void setGestorTraduccionesXML(Object g) {
		setGestorXML((IGestorTraduccionesXML) g);

	}

	@Override
	public void setCrLf(boolean valor) {
		this.crlf = valor;
	}

	@Override
	public boolean getCrLf() {
		return this.crlf;
	}

	@Override
	/*
	 * libera recursos
	 */
	public void dispose() throws ExceptionMotor {
		// Releases the generator, the file lists, the tree and the translation manager after the
		// parent has disposed. The lists are only cleared, not deleted from disk.
		super.dispose();
		if (getLineGen() != null) {
			getLineGen().dispose();
			lineGen = null;
		}

		if (listaFicheros != null)
			listaFicheros.clear();
		if (listaFicherosAuxiliares != null)
			listaFicherosAuxiliares.clear();
		arbolMotor = null;

		if (gestorXML != null) {
			gestorXML.dispose();
			gestorXML = null;
		}
	}


	@Override
	public boolean exportaRegistro(String nombreTabla,
			Map<String, ITablaMotorEntrada> registro) throws ExceptionMotor {
		try {
			// Cancellation is checked once per record, so a record already being written is
			// finished.
			if (isFueCancelado())
				return false;
			
			List<String> lineas = getLineGen().generaLinea(nombreTabla,
					registro);
			if (lineas == null || lineas.size() == 0)
				return false;

			String cadena = "";
			String nombreFichero;
			// solo se escriben las posiciones pares de la lista
			for (int numlineas = 0; numlineas < lineas.size(); numlineas += 2) {
				cadena = lineas.get(numlineas).toString();
				// The count grows before the checks, so the line that overflows starts the next
				// volume. For example, with a limit of 100, a count of 90 and a 20-character line,
				// the total of 110 triggers a split and the count restarts at 20.
				contadorVolumenActual += cadena.length();
				// ExceptionTamSuperado is rethrown unchanged and aborts the whole export.
				if (getGestorFichero().superaMaxFicheros(contadorVolumenActual))
					throw new ExceptionTamSuperado();
				// A volume size of 0 or less turns splitting off.
				if (getTamVolumenes() > 0
						&& contadorVolumenActual > getTamVolumenes()) {
					contadorVolumenActual = cadena.length();

					// cerrar ficheros
					guardaBytes(fw);
					nombreFichero = "";
					// nuevo fichero

					if (modo == 0) {
						// Only file mode needs a new path. In modo 1 getWriter ignores the empty
						// name.
						nombreFichero = getFicheroTemporal();
						if (nombreFichero.length() == 0)
							throw new ExceptionMotor("Imposible generar "
									+ nombreFichero
									+ " compruebe la ruta o la protección contra escritura");
						listaFicheros.add(nombreFichero);
					}

					fw = getWriter(nombreFichero);
				}
				if (crlf)
					fw.writeln(cadena);
				else
					fw.write(cadena);

			} // fin for

			// One progress step per exported record, matching the total announced in exportaCOMUN.
			getGestorFichero().fireProgressEvent(1);

			// Here exportaRegistroHIJOS always returns true, so a record that produced lines
			// returns true.
			return exportaRegistroHIJOS(nombreTabla);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Tabla " + nombreTabla);
		}

	}

	@Override
	public boolean exportaRegistroHIJOS(String nombreTabla)
			throws ExceptionMotor {
		return true;
	}

	@Override
	public void cancelar() {
		// Only raises the flag. The running export stops at the next exportaRegistro.
		setFueCancelado(true);
	}

	@Override
	public void setFicheroLogPrivado(String fichero) {
		getLineGen().setFicheroLogPrivado(fichero);
	}

	@Override
	public String getFicheroLogPrivado() {
		return getLineGen().getFicheroLogPrivado();
	}


	@Override
	public void setLineGen(IGeneradorLineas lineGen)  throws ExceptionMotor{
		this.lineGen = lineGen;
	}

	@Override
	public IGeneradorLineas getLineGen() {
		return lineGen;
	}


	@Override
	public void setGestorXML(IGestorTraduccionesXML gestorXML) {
		this.gestorXML = gestorXML;
	}

	@Override
	public IGestorTraduccionesXML getGestorXML() {
		return gestorXML;
	}

	@Override
	public void setArbolMotor(INodoArbol arbolMotor) {
		this.arbolMotor = arbolMotor;
	}

	@Override
	public INodoArbol getArbolDatos() throws ExceptionMotor {
		// Built on first use from the session's operations and then cached. Without a session it
		// throws.
		if (arbolMotor == null) {
			if (getSesion() == null)
				throw new ExceptionMotor("Imposible crear arbol del motor");
			
				arbolMotor = getSesion().getOperaciones().getArbolDatos();
			
		}
		return arbolMotor;
	}

	@Override
	public void setSesion(ISesion sesion) throws ExceptionMotor {
		try {
			super.setSesion(sesion);
			// The file manager comes from the session's translation options and receives the same
			// XML translation manager as this exporter.
			setGestorFichero(sesion.getGestorFicheros(sesion
					.getEntradaTransOpciones()));
			setGestorXML(sesion.getModelo()
					.getGestorTraduccionesXML(sesion));
			if (getGestorFichero() != null)
				getGestorFichero().setGestorTraducciones(
						sesion.getModelo().getGestorTraduccionesXML(
								sesion));
			// The session must be an ISesionExtendida. Any other type fails the cast, and the
			// error is wrapped in ExceptionMotor.
			setPosicionSello(((ISesionExtendida) sesion).getPosicionSello());
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}

	}

	@Override
	public void guardaBytes(IWriterAEAT f) throws ExceptionMotor, IOException {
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
	public boolean exportaCOMUN(
			List<ITipoDatosAExportar> listaRegistrosExportar)
			throws ExceptionMotor {
		// These two operation flags and the data-source cache state are captured first so both the
		// normal path and the finally block can restore them.
		boolean flagIgnorarRegistrosDeEstadosAnterior = false;

		boolean flagTablaIdInfCacheHabilitada = false;
		boolean cacheOrigenDatosAnterior = getSesion().getOrigenDeDatos()
				.isCacheHabilitada();

		try {
			// The data-source cache stays on for the whole export and is put back in finally.
			getSesion().getOrigenDeDatos().setCacheHabilitada(true);
			flagIgnorarRegistrosDeEstadosAnterior = ((IGestionOperacionesExtendida) getSesion()
					.getOperaciones()).getIgnorarRegistrosDeEstados();
			flagTablaIdInfCacheHabilitada = ((IGestionOperacionesExtendida) getSesion()
					.getOperaciones()).getTablaIdInfCacheHabilitada();

			setFueCancelado(false);
			contadorVolumenActual = 0;
			// Fresh lists on each call. exporta and exportaBytes read them after this method
			// returns.
			listaFicheros = new ArrayList<Object>();
			listaFicherosAuxiliares = new ArrayList<Object>();

			

			String nombreFichero = "";
			
			// obtener nombre fichero temporal

			if (modo == 0) {

				nombreFichero = getFicheroTemporal();
				if (nombreFichero.length() == 0)
					throw new ExceptionMotor("Imposible generar "
							+ nombreFichero
							+ " compruebe la ruta o la protección contra escritura");

				listaFicheros.add(nombreFichero);
			}

			// Announces the total number of steps before any record is written.
			getGestorFichero().fireProgressEvent(0,
					calcularPasosExportacion(listaRegistrosExportar));

			boolean ret = true;
			int i = 0;

			namespaces = "";
			Map<String, String> listaXmlNS = this.getGestorXML()
					.getListaXmlNS();
			if (listaXmlNS.size() > 0) {
				Iterator<String> it = listaXmlNS.keySet().iterator();
				String nombre = "";
				while (it.hasNext()) {
					nombre = it.next();
					// The special key's value is appended as it is. Any other entry becomes a
					// prefix declaration; for example, prefix a with URI u yields xmlns:a="u".
					if (nombre.equalsIgnoreCase("CASO_ESPECIAL_NAMESPACES")) {
						namespaces += " " + listaXmlNS.get(nombre);
					} else {
						namespaces += " xmlns:" + nombre + "=\""
								+ listaXmlNS.get(nombre) + "\"";
					}
				}
			}

			fw = getWriter(nombreFichero);
			// el raíz queda en el primer volumen
			IWriterAEAT fwRaiz = fw;

			fw.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\" ?>");

			String sello="";
			// Reserves a 13-character placeholder, matching the +13 used when the stamp replaces
			// it.
			if (((IGestorTraduccionesXML)this.getGestorTraduccionesXML()).getListadoAtributosTransXXX().containsKey("SELLO")){
				sello=" SELLO=\"             \"";
				
			}
			
			// Namespaces go on the root element when no namespace node is set or when it names the
			// root. Otherwise they are spliced in after the loop.
			if (this.getGestorXML().getNodoNamespaces().length()  == 0 || this.getGestorXML().getNodoNamespaces().equalsIgnoreCase(((IGestorTraduccionesXML)this.getGestorTraduccionesXML()).getTablaRaiz())){
				fw.write("<"+ ((IGestorTraduccionesXML)this.getGestorTraduccionesXML()).getTablaRaiz() + namespaces +sello+">");
			}else{
				fw.write("<"+ ((IGestorTraduccionesXML)this.getGestorTraduccionesXML()).getTablaRaiz()+sello+">");
			}
			// Freezes the session position during the loop. It is unfrozen after the loop and
			// again in finally if an exception left it frozen.
			getSesion().freezeSesionSoloPosicion();
			
			((IGestionOperacionesExtendida) getSesion().getOperaciones())
			.setIgnorarRegistrosDeEstados(true);
			
			((IGestionOperacionesExtendida) getSesion().getOperaciones())
			.setTablaIdInfCacheHabilitada(true);

			for (i = 0; i < listaRegistrosExportar.size(); i++) {

				// Records with a positive id are first positioned by move, and a result of -1 ends
				// the export with false. An id of 0 or less exports whatever record is current.
				if (
							listaRegistrosExportar.get(i).getId() > 0 
								&& getSesion()
									.getOperaciones()
										.move(
												listaRegistrosExportar.get(i).getTabla(),
												listaRegistrosExportar.get(i).getId()) 
							== -1 ) {
					ret = false;
					break;
				}
				// The first false from exportaRegistro, from cancellation or an empty line list,
				// stops the loop.
				ret = ret
						&& this.exportaRegistro(listaRegistrosExportar.get(i)
								.getTabla(), getSesion().getOperaciones()
								.obtenerRegistroDatosTabla(
										listaRegistrosExportar.get(i)
												.getTabla()));
				if (ret == false)
					break;

			}
			((IGestionOperacionesExtendida) getSesion().getOperaciones())
			.setIgnorarRegistrosDeEstados(flagIgnorarRegistrosDeEstadosAnterior);
			((IGestionOperacionesExtendida) getSesion().getOperaciones())
			.setTablaIdInfCacheHabilitada(flagTablaIdInfCacheHabilitada);
			
			// Hook that subclasses can use to write before the root closes. Here it does nothing.
			eventoAntesDeGuardarDatos(fw);
			fw.write("</"+ ((IGestorTraduccionesXML)this.getGestorTraduccionesXML()).getTablaRaiz()+">");
			
			// The namespaces are inserted right after the first occurrence of the node name in the
			// first volume. For example, a node name of 8 characters found at 50 gets the text
			// inserted at 58.
			if (this.getGestorXML().getNodoNamespaces().length()  > 0 && !this.getGestorXML().getNodoNamespaces().equalsIgnoreCase(((IGestorTraduccionesXML)this.getGestorTraduccionesXML()).getTablaRaiz())){
				String cadena = fwRaiz.toString();
				int pos = cadena.indexOf(this.getGestorXML().getNodoNamespaces());
			
				if (pos == -1){
					throw new ExceptionMotor("Error al incrustar los namespaces!!!");
				}
			
				cadena = cadena.substring(0,pos+this.getGestorXML().getNodoNamespaces().length()) + namespaces + cadena.substring(pos+this.getGestorXML().getNodoNamespaces().length());
				
				fwRaiz.sobreEscribirContenido(cadena);
			}
			
		
			// The stamp is computed over the bytes of the first volume's text, starting just after
			// SELLO=", and replaces exactly the 13 placeholder characters.
			if (sello.length()>0){
				String cadena = fwRaiz.toString();
				int posSello = cadena.indexOf("SELLO=\"");
				if (posSello == -1){
					throw new ExceptionMotor("Error al buscar posicion del sello!!!");
				}
				posSello+="SELLO=\"".length();
				
				String cadenaSello = FuncionesUtiles
						.getFuncionesUtiles().selloPos(cadena.getBytes(),posSello, ' ');
				
				
				
				cadena = cadena.substring(0,posSello) + cadenaSello + cadena.substring(posSello+13);
				
				fwRaiz.sobreEscribirContenido(cadena);
				
				
				
			}
			// After a split the first volume has already been saved, so it is saved again with the
			// edits.
			if (fwRaiz != fw) {
				// el primer volumen ya se guardó: se guarda otra vez con los cambios
				if (modo == 1)
					listaFicheros.set(0, ((ByteWriterAEAT) fwRaiz).getBytes());
				else
					fwRaiz.close();
			}
			// Saves the last volume, which in single-volume output is also the root one.
			guardaBytes(fw);	
			
			
			// A stamp position above -1 turns on stamping of every volume, by path in modo 0 and
			// in place on the byte array in modo 1.
			if (listaFicheros != null && listaFicheros.size() > 0
					&& this.getPosicionSello() > -1) {
				for (i = 0; i < listaFicheros.size(); i++) {
					switch (modo) {
					case 0:
						FuncionesUtiles.getFuncionesUtiles().selloPos(
								(String) listaFicheros.get(i),
								getPosicionSello(),
								getCaracterFinalSello());
						break;
					case 1:
						FuncionesUtiles.getFuncionesUtiles().selloPos(
								(byte[]) listaFicheros.get(i),
								getPosicionSello(),
								getCaracterFinalSello());
						break;
					default:
						throw new Exception(
								"Modo de generacion de ficheros no definido!!!");
					} // fin switch
				} // fin for
			}// fin if

			if (fwAuxiliar != null)
				guardaBytes(fwAuxiliar);

			getSesion().unfreeze();

			
			return ret;


		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		} finally {

			
			// Runs on success and failure alike, so the session's cache and flags never stay in
			// their export settings.
			getSesion().getOrigenDeDatos().setCacheHabilitada(
					cacheOrigenDatosAnterior);
			try {
				((IGestionOperacionesExtendida) getSesion().getOperaciones())
						.setIgnorarRegistrosDeEstados(flagIgnorarRegistrosDeEstadosAnterior);
			} catch (Exception e) {
			}
			try {
				((IGestionOperacionesExtendida) getSesion().getOperaciones())
						.setTablaIdInfCacheHabilitada(flagTablaIdInfCacheHabilitada);
			} catch (Exception e) {
			}

			// On the normal path the session is already unfrozen. This covers exits by exception.
			if (getSesion().isFreezed()) getSesion().unfreeze();
			// Close failures are ignored, and both writer fields are cleared so the next export
			// starts without stale writers.
			if (fw != null)
				try {
					fw.close();
				} catch (IOException e) {

				}
			if (fwAuxiliar != null) {
				try {
					fwAuxiliar.close();
				} catch (IOException e) {

				}
			}
			fwAuxiliar = null;
			fw = null;
		
		}
	}

	/**
	 * Empty hook called just before the root closing tag is written.
	 */
	@Override
	public void eventoAntesDeGuardarDatos(IWriterAEAT fw) throws ExceptionMotor {
		
	}

	@Override
	public ITipoDatosFicherosResultado exporta(
			List<ITipoDatosAExportar> listaRegistrosExportar)
			throws ExceptionMotor {
		try {
			// File mode. The lists filled by exportaCOMUN hold temporary file paths.
			modo = 0;
			boolean ret = false;
			try {
				ret = exportaCOMUN(listaRegistrosExportar);
			} finally {
				// ret stays false both on an incomplete export and on an exception, so in either
				// case every listed temporary file is deleted before returning or rethrowing.
				if (ret == false && listaFicheros != null) {
					// borrar ficheros temporales creados
					File fl = null;
					for (int i = 0; i < listaFicheros.size(); i++) {
						fl = new File((String) listaFicheros.get(i));
						fl.delete();
						fl = null;
					}
					listaFicheros.clear();

					for (int i = 0; i < listaFicherosAuxiliares.size(); i++) {
						fl = new File((String) listaFicherosAuxiliares.get(i));
						fl.delete();
						fl = null;
					}
					listaFicherosAuxiliares.clear();

					fl = null;

				}
			}

			// Returns the paths of the generated volumes, or empty lists when the export was
			// incomplete.
			return new TipoDatosFicherosResultado(listaFicheros,
					listaFicherosAuxiliares);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public ITipoDatosFicherosBytesResultado exportaBytes(
			List<ITipoDatosAExportar> listaRegistrosExportar)
			throws ExceptionMotor {
		try {
			// Byte mode. The generator's memory is cleared before and after so nothing carries
			// over between exports.
			modo = 1;
			getLineGen().clearMem();
			if (!exportaCOMUN(listaRegistrosExportar)) {
				// exportación incompleta: no se devuelve nada
				listaFicheros.clear();
				listaFicherosAuxiliares.clear();
			}
			getLineGen().clearMem();
			return new TipoDatosFicherosBytesResultado(listaFicheros,
					listaFicherosAuxiliares);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}



}
