package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.xml;

import es.selbezo.pftw.mtrc.configuracion.RegError;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.IGestorTraduccionesXML;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.ComunReglasValidacion;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.IReglasValidacion;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Modulo de importacion para el interprete de ficheros XML: recibe los eventos del
 * XMLReaderSAX y lleva cada tabla del XML, con sus campos, a un registro de la sesi&oacute;n.
 */
public class ReglasValidacion extends ComunReglasValidacion implements IReglasValidacion, ISaxEventsListener {

	private static final long serialVersionUID = 1L;

	/** Instanciamos objetos sobre demanda desde la clase C&oacute;digo Com&uacute;n */
	protected reglasValidacionComun instanciaReglasValidacionComun = null;

	/** Parametros de inicializacion, usados al crear la instancia de la clase comun */
	protected Object [] parametrosConstructor = null;

	/** Contenido del XML que se importa */
	protected byte [] fichero = null;

	/** Lector del XML en curso */
	protected transient XMLReaderSAX lector = null;

	/** Tablas abiertas (la del final es la actual) */
	protected Stack<ITipoDatosTabla> pilaTablas = null;

	/** Campos le&iacute;dos de cada tabla abierta */
	protected Stack<List<ITipoDatosCampoValor>> pilaCampos = null;

	/** Si s&oacute;lo se cuentan los registros */
	private boolean soloContando = false;

	/** Registros contados */
	private int numRegistros = 0;

	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			super.init(parametros);
			// Kept so the common instance can be initialised with them on first use.
			parametrosConstructor = parametros;
			getGestorFichero().errClear();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public void dispose() throws ExceptionMotor {
		super.dispose();
		if (instanciaReglasValidacionComun != null) {
			instanciaReglasValidacionComun.dispose();
			instanciaReglasValidacionComun = null;
		}
		lector = null;
		fichero = null;
	}

	@Override
	public void resetObjetos() throws ExceptionMotor {
		super.resetObjetos();
		pilaTablas = new Stack<>();
		pilaCampos = new Stack<>();
	}

	/**
	 * @return la instancia de la clase com&uacute;n (fichero abierto y gestor XML).
	 */
	protected reglasValidacionComun getInstanciaReglasValidacionComun() throws ExceptionMotor {
		if (instanciaReglasValidacionComun == null) {
			instanciaReglasValidacionComun = new reglasValidacionComun();
			instanciaReglasValidacionComun.init(parametrosConstructor);
		}
		return instanciaReglasValidacionComun;
	}

	/**
	 * Los n&uacute;meros del XML llevan el punto decimal (y los NumSigno negativos una N delante).
	 */
	@Override
	public ITipoDatoRetornoMetodo formateaValorRecursiva(String tipoDatoCampo, String valor, Map<String, String> propiedades, String tDato) throws ExceptionMotor {
		// Only Num and NumSigno, after translating the type, are handled here. A blank value is 0,
		// and a leading N (upper case only) is a minus sign only for NumSigno. Examples: NumSigno
		// "N12.50" gives "-12.5", Num "1.0E3" gives "1000", and Num "N5" fails.
		String tipoDato = getGestor().traduceCadena(tipoDatoCampo);
		if (!tipoDato.equalsIgnoreCase("Num") && !tipoDato.equalsIgnoreCase("NumSigno")) {
			return super.formateaValorRecursiva(tipoDatoCampo, valor, propiedades, tDato);
		}
		try {
			String numero = valor.trim();
			boolean negativo = tipoDato.equalsIgnoreCase("NumSigno") && numero.startsWith("N");
			if (negativo) {
				numero = numero.substring(1);
			}
			BigDecimal d = new BigDecimal(numero.length() == 0 ? "0" : numero);
			// Every zero gives "0", whatever its scale, e.g. "0.00".
			if (d.signum() == 0) {
				return new TipoDatoRetornoMetodo("0");
			}
			return new TipoDatoRetornoMetodo((negativo ? d.negate() : d).stripTrailingZeros().toPlainString());
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Valor " + valor + " no es un numero");
		}
	}

	@Override
	public boolean reglasDeValidacion(byte[] ficheroAValidar) throws ExceptionMotor {
		try {
			// The gestor must be set before validating.
			if (getGestor() == null) {
				throw new ExceptionMotor("No dispongo de gestor de traducciones, " + "llame primero a establecerGestor");
			}
			// Cada fichero empieza sin los errores y avisos del anterior
			getGestorFichero().errClear();
			fichero = ficheroAValidar;
			getInstanciaReglasValidacionComun().abrirFichero(new ByteArrayInputStream(ficheroAValidar));
			return reglasDeValidacion();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		} finally {
			// The common instance closes the file even when validation fails.
			getInstanciaReglasValidacionComun().cerrarFichero();
		}
	}

	@Override
	public boolean reglasDeValidacion(String ficheroAValidar) throws ExceptionMotor {
		try {
			return reglasDeValidacion(FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroAValidar));
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

	/**
	 * Lee el XML abierto con el XMLReaderSAX, que llama a los eventos de esta clase.
	 */
	@Override
	protected void recorridoFicheroReglasValidacion() throws ExceptionMotor {
		try {
			// Tables carrying the prelectura attribute are passed by upper-case name.
			IGestorTraduccionesXML gestorXML = getInstanciaReglasValidacionComun().gestorXML;
			List<String> tablasConPrelectura = new ArrayList<>();
			for (ITipoDatosTabla t : gestorXML.getTablas()) {
				if (t.getPropiedadesTabla().containsKey(IGestorTraduccionesXML.LITERAL_ATRIBUTO_PRELECTURA)) {
					tablasConPrelectura.add(t.getNombreTabla().toUpperCase());
				}
			}
			lector = new XMLReaderSAX(this, gestorXML, getSesion().getOperaciones().getArbolDatos(), fichero, tablasConPrelectura);
			parsea(getInstanciaReglasValidacionComun().isFicheroLectura);
		} finally {
			// lector exists only during the parse; outside it getLineaFichero gives "".
			lector = null;
		}
	}

	/**
	 * Parsea el XML con el lector; "StopParsing" es una parada pedida por los eventos.
	 */
	protected void parsea(java.io.InputStream is) throws ExceptionMotor {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Sin resolución de entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(is, lector);
		} catch (SAXException ex) {
			// Any other SAX failure is raised as an error.
			if (!"StopParsing".equalsIgnoreCase(ex.getMessage())) {
				throw new ExceptionMotor(ex);
			}
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/*
	 * =====================================================================================================
	 * Eventos del XMLReaderSAX
	 * =====================================================================================================
	 */
	/**
	 * Empieza un registro de la tabla
	 */
	@Override
	public boolean addTable(String tabla) throws ExceptionMotor {
		// Each call while counting is one record; nothing is looked up or pushed.
		if (soloContando) {
			numRegistros++;
			return true;
		}
		// Cancellation is checked at each new record: it rolls back the data origin and stops the
		// import.
		if (getGestorFichero().isFueCancelado()) {
			getSesion().getOrigenDeDatos().rollBack(true);
			throw new ExceptionMotor("CORTAR EJECUCION SIN MAS");
		}
		ITipoDatosTabla tablaTrans = getGestor().getTablaEntry(tabla);
		getGestorFichero().addRegistroLeido(dameTablaDestino(tablaTrans));
		// Both stacks are pushed here and popped together in endOfTable, so the top of pilaCampos
		// always holds the current table's fields.
		pilaTablas.push(tablaTrans);
		pilaCampos.push(new ArrayList<ITipoDatosCampoValor>());
		return true;
	}

	/**
	 * Guarda el campo le&iacute;do en el registro de la tabla actual; un valor que no
	 * admite su tipo de dato va como error al gestor de ficheros.
	 */
	@Override
	public boolean checkField(String campo, Object valor, boolean esAtributo, Map<String, String> atributosNodo) throws ExceptionMotor {
		if (pilaCampos.isEmpty()) {
			// campo de una tabla ya cerrada (se leyó por prelectura)
			return true;
		}
		Map<String, String> propiedades = atributosNodo;
		String partida = campo;
		// An attribute gets its properties and partida from the XML gestor's field list. An
		// element uses the node's attributes, with its own name as partida.
		if (esAtributo) {
			propiedades = ((IGestorTraduccionesXML) getGestor()).getListaCamposEnAtributos(campo);
			partida = (propiedades == null) ? null : propiedades.get("PARTIDA");
		}
		if (partida == null || partida.length() == 0 || propiedades.containsKey("NOIMPORTAR")) {
			return true;
		}
		try {
			// Only checks the value; the formatted result is not kept, and the raw text is what
			// gets stored.
			formateaValor(partida, propiedades.containsKey("TIPODATO") ? propiedades.get("TIPODATO") : "", valor.toString(), propiedades, "");
		} catch (ExceptionMotor ex) {
			// A rejected value is logged as an E error with id ERRORVC (or EVC) and marks the file
			// as not correct. Reading continues, but this field is left out of the record.
			IRegError err = new RegError();
			err.setIdError(propiedades.containsKey("ERRORVC") ? propiedades.get("ERRORVC") : "EVC");
			err.setTipoError("E");
			err.setCampoError(partida);
			err.setPropiedad("VALORFALLIDO", valor.toString());
			getGestorFichero().addError(getLineaFichero(), err, propiedades);
			setCorrecto(false);
			return true;
		}
		pilaCampos.peek().add(new TipoDatosCampoValor(partida, valor.toString(), getLineaFichero()));
		return true;
	}

	/**
	 * Crea en la sesi&oacute;n el registro de la tabla que se cierra
	 */
	@Override
	public boolean endOfTable(String tabla) throws ExceptionMotor {
		// Closes the innermost open table. An end with no open table is ignored, and the tabla
		// name is not checked against the popped one.
		if (pilaTablas.isEmpty()) {
			return true;
		}
		ITipoDatosTabla tablaTrans = pilaTablas.pop();
		List<ITipoDatosCampoValor> campos = pilaCampos.pop();
		comunRegistroNuevo(tablaTrans, campos, null, null, false);
		return true;
	}

	/**
	 * Al acabar el XML se crean los registros que quedaran de tablas fragmentadas
	 */
	@Override
	public void endOfFile() throws ExceptionMotor {
		if (soloContando) {
			return;
		}
		// The name list is copied because entries are removed while looping. Each table is created
		// with the last flag true.
		for (String tb : new ArrayList<>(getGestorTablasFragmentadas().getNombresTablas())) {
			comunRegistroNuevo(getGestorTablasFragmentadas().getTipoDatosTabla(tb),
					getGestorTablasFragmentadas().getListaCamposTabla(tb), null, null, true);
			getGestorTablasFragmentadas().remove(tb);
		}
	}

	@Override
	public boolean getSoloEstoyContandoNumeroDeRegistros() {
		return soloContando;
	}

	@Override
	public String eventoCadenaAImportar(String cadena) throws ExceptionMotor {
		return cadena;
	}

	@Override
	protected boolean partidaModificada(String campo, String valor) throws ExceptionMotor {
		return getSesion().getGestionReglas().partidaModificada(campo, valor);
	}

	@Override
	protected boolean establecerPartida(String campo, String valor) throws ExceptionMotor {
		return getSesion().getOperaciones().establecerPartida(campo, valor);
	}

	/**
	 * @return La ruta (con contadores) del elemento que se est&aacute; leyendo
	 */
	@Override
	protected String getLineaFichero() throws ExceptionMotor {
		return (lector == null) ? "" : lector.getLineaFichero();
	}

	/**
	 * Empty: the position always comes from the reader through getLineaFichero.
	 */
	@Override
	protected void setLineaFichero(String linea) {
	}

	@Override
	public int getNumRegistros(String ficheroAValidar) throws ExceptionMotor {
		try {
			return getNumRegistros(FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroAValidar));
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

	/**
	 * @return El n&uacute;mero de registros (elementos de tabla) del XML
	 */
	@Override
	public int getNumRegistros(byte[] ficheroAValidar) throws ExceptionMotor {
		try {
			// No record is created while counting; the flag and lector are reset in finally.
			soloContando = true;
			numRegistros = 0;
			lector = new XMLReaderSAX(this, getInstanciaReglasValidacionComun().gestorXML, getSesion().getOperaciones().getArbolDatos(), ficheroAValidar);
			parsea(new ByteArrayInputStream(ficheroAValidar));
			return numRegistros;
		} finally {
			soloContando = false;
			lector = null;
		}
	}

	/**
	 * Gives this class CodigoComun's reading code as a separate inner instance.
	 */
	protected class reglasValidacionComun extends CodigoComun {
		private static final long serialVersionUID = 1L;
	}
}
