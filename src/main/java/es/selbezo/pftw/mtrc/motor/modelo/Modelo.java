package es.selbezo.pftw.mtrc.motor.modelo;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.IGestorTraduccionesXML;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.ITransformaciones;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.odbc.IPreviousBBDDManager;
import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.IFuncionalidadPersonalizadaModelo;
import es.selbezo.pftw.mtrc.motor.IValidador;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.motor.modelo.wrapper.ModeloWrapper;
import es.selbezo.pftw.mtrc.origenDatos.IPersistencia;
import es.selbezo.pftw.mtrc.procesadorReglas.IReglas;
import es.selbezo.pftw.mtrc.utilidades.ClassLoaderFromBytes;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.GeneradorDinamicoClases;
import es.selbezo.pftw.mtrc.utilidades.GestorDatosBase;
import es.selbezo.pftw.mtrc.utilidades.GestorDatosXmldeOpciones;
import es.selbezo.pftw.mtrc.utilidades.IGeneradorDinamicoClases;
import es.selbezo.pftw.mtrc.utilidades.IGestorDatosAuxiliares;
import es.selbezo.pftw.mtrc.utilidades.IGestorDatosOpciones;
import es.selbezo.pftw.mtrc.utilidades.JarClassLoader;
import es.selbezo.pftw.mtrc.utilidades.LectorFicheroJar;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * Modelo tributario cargado desde su jar.
 *
 * El jar trae en su ra&iacute;z un <code>Clases.properties</code> que nombra sus
 * clases con las claves <code>FactoriaMotor.LITERAL_CLASE*</code> (si no nombra
 * una, se usa la <code>*_POR_DEFECTO</code> del motor) y los recursos de
 * opciones (<code>OPCIONES</code>) y de datos auxiliares
 * (<code>DATOSAUXILIARES</code>).
 *
 * Par&aacute;metros de init: { ruta del jar, ..., alias } (el alias siempre el
 * &uacute;ltimo).
 */
public class Modelo implements IModelo {

	private static final long serialVersionUID = 1L;

	/** Alias del modelo */
	private String alias = "";
	/** Ruta completa del jar del modelo */
	private String nombreCompletoJar = "";
	/** Cargador de las clases del jar */
	private transient ClassLoader classLoader = null;
	/** Cargador de clases desde binarios */
	private transient ClassLoaderFromBytes cloader = null;
	/** Generador de las clases nombradas en Clases.properties */
	private IGeneradorDinamicoClases generadorDinamicoClases = null;
	/** Contenedor de los gestores y clases del modelo */
	private ModeloWrapper modeloWrapper = null;
	/** Contenido de Clases.properties */
	private Map<String, String> infoExtra = new HashMap<String, String>();
	/** Gestores de traducciones cargados para cada sesion (mientras exista), por entrada de opciones */
	private Map<ISesion, Map<String, IGestorTraducciones>> gestoresTraducciones = new WeakHashMap<ISesion, Map<String, IGestorTraducciones>>();

	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			// El alias siempre llega el ultimo
			this.alias = (String) parametros[parametros.length - 1];
			if (parametros.length < 2 || !(parametros[0] instanceof String))
				throw new ExceptionMotor("Indique la ruta del jar del modelo " + this.alias);
			this.nombreCompletoJar = (String) parametros[0];

			// Clases del jar
			this.classLoader = new JarClassLoader(Modelo.class.getClassLoader(), this.nombreCompletoJar);
			Properties propiedades = new Properties();
			InputStream is = new LectorFicheroJar(this.nombreCompletoJar).getInputStream("Clases.properties");
			propiedades.load(is);
			is.close();
			// Values are trimmed so that stray spaces in the file do not end up in class or
			// resource names. A key with an empty value still counts as named in crearClase.
			for (String clave : propiedades.stringPropertyNames())
				this.infoExtra.put(clave, propiedades.getProperty(clave).trim());
			// The generator receives the untrimmed properties.
			this.generadorDinamicoClases = new GeneradorDinamicoClases(propiedades);
			this.generadorDinamicoClases.setRutaFicheroJar(this.nombreCompletoJar);
			this.generadorDinamicoClases.setClassLoader(this.classLoader);

			this.modeloWrapper = new ModeloWrapper();
			this.modeloWrapper.setGestorConfiguracion((IGestorConfiguracion) crearClase(
					FactoriaMotor.LITERAL_CLASEGESTORCONFIGURACION, FactoriaMotor.CLASEGESTORCONFIGURACION_POR_DEFECTO));

			// Opciones del modelo
			Object opciones = crearClase(FactoriaMotor.LITERAL_CLASEGESTOROPCIONES, FactoriaMotor.CLASEGESTOROPCIONES_POR_DEFECTO);
			// The jar path is set before cargarRecurso loads the options resource.
			if (opciones instanceof GestorDatosXmldeOpciones)
				((GestorDatosXmldeOpciones) opciones).setRutaJar(this.nombreCompletoJar);
			cargarRecurso(opciones, FactoriaMotor.LITERAL_OPCIONES);
			IGestorDatosOpciones gestorOpciones = (IGestorDatosOpciones) opciones;
			// If the manager offers a version generated without dependencies, that version
			// replaces it in the wrapper. The TRANS list is read from whichever one is kept.
			if (gestorOpciones.getGestorDatosOpcionesGeneradoSinDependencias() != null)
				gestorOpciones = gestorOpciones.getGestorDatosOpcionesGeneradoSinDependencias();
			this.modeloWrapper.setGestorDatosOpciones(gestorOpciones);
			this.modeloWrapper.setListadoTrans(gestorOpciones.getListadoTrans());

			// Tablas auxiliares
			Object auxiliares = crearClase(FactoriaMotor.LITERAL_CLASEGESTORDATOSAUXILIARES,
					FactoriaMotor.CLASEGESTORDATOSAUXILIARES_POR_DEFECTO);
			cargarRecurso(auxiliares, FactoriaMotor.LITERAL_DATOSAUXILIARES);
			IGestorDatosAuxiliares gestorAuxiliares = (IGestorDatosAuxiliares) auxiliares;
			if (gestorAuxiliares.getGestorDatosAuxiliaresGeneradoSinDependencias() != null)
				gestorAuxiliares = gestorAuxiliares.getGestorDatosAuxiliaresGeneradoSinDependencias();
			this.modeloWrapper.setGestorDatosAuxiliares(gestorAuxiliares);

			// Codigo del modelo
			// Las clases de reglas pueden ser varias (separadas por ";" o ","): se encadenan
			IReglas anterior = null;
			String clasesReglas = this.infoExtra.get(FactoriaMotor.LITERAL_CLASECODIGOREGLAS);
			// A missing key creates no rule classes. For "a.R1; b.R2,c.R3" the wrapper holds R1,
			// and the chain is R1 -> R2 -> R3. An empty segment, as in "a.R1;;b.R2", gives an
			// empty class name, and that lookup fails with ExceptionMotor. Rule classes go through
			// dameInstanciaDeClase with {this}, not through the generator.
			for (String clase : clasesReglas == null ? new String[0] : clasesReglas.split("[;,]")) {
				IReglas reglas = (IReglas) dameInstanciaDeClase(clase.trim(), new Object[] {this});
				if (anterior == null)
					this.modeloWrapper.setClaseCodigoReglas(reglas);
				else
					anterior.setSiguienteClaseDeReglas(reglas);
				anterior = reglas;
			}
			// The validator and the previous-year manager have no default, so each is null when
			// the jar does not name it.
			this.modeloWrapper.setClaseValidador((IValidador) crearClase(FactoriaMotor.LITERAL_CLASEVALIDADOR, null));
			this.modeloWrapper.setFuncionalidadPersonalizadaModelo((IFuncionalidadPersonalizadaModelo) crearClase(
					FactoriaMotor.LITERAL_CLASEFUNCIONALIDADPERSONALIZADAMODELO,
					FactoriaMotor.CLASEFUNCIONALIDADPERSONALIZADAMODELO_POR_DEFECTO));
			this.modeloWrapper.setGestorAnnioAnterior((IPreviousBBDDManager) crearClase(
					FactoriaMotor.LITERAL_CLASEGESTORANNIOANTERIOR, null));

			FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug(
					"Modelo " + this.alias + " cargado de " + this.nombreCompletoJar);
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex, "Modelo " + this.alias);
		}
	}

	/**
	 * Crea la clase nombrada en Clases.properties con la clave indicada o, si el
	 * jar no la nombra, la clase por defecto. Si es IAop se inicializa con el
	 * modelo.
	 *
	 * @param literal Clave en Clases.properties
	 * @param porDefecto Clase por defecto (null: ninguna)
	 * @return La instancia, o null si no hay clase
	 */
	protected Object crearClase(String literal, String porDefecto) throws ExceptionMotor {
		// A key that is absent uses the default, created with {this} as its parameter. A key that
		// is present is created by the generator and, if it is IAop, initialised here with the
		// model.
		if (!this.infoExtra.containsKey(literal))
			return porDefecto == null ? null : dameInstanciaDeClase(porDefecto, new Object[] {this});
		Object ret = this.generadorDinamicoClases.crearInstanciaClase(literal);
		if (ret instanceof IAop)
			((IAop) ret).init(new Object[] {this});
		return ret;
	}

	/**
	 * Carga en el gestor de datos el recurso del jar nombrado en
	 * Clases.properties con la clave indicada.
	 */
	protected void cargarRecurso(Object gestor, String literal) throws ExceptionMotor {
		String recurso = this.infoExtra.get(literal);
		// Does nothing when the key is absent or the manager is not a GestorDatosBase.
		if (recurso != null && gestor instanceof GestorDatosBase)
			((GestorDatosBase) gestor).setRecursoDeJar(this.nombreCompletoJar, recurso, true);
	}

	@Override
	public void dispose() throws ExceptionMotor {
		try {
			// Translation managers are disposed before the wrapper. After dispose, every getter
			// that delegates to modeloWrapper is unusable.
			for (Map<String, IGestorTraducciones> gestores : this.gestoresTraducciones.values())
				for (IGestorTraducciones g : gestores.values())
					g.dispose();
			this.gestoresTraducciones.clear();
			if (this.modeloWrapper != null) {
				this.modeloWrapper.dispose();
				this.modeloWrapper = null;
			}
			this.classLoader = null;
			this.cloader = null;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Cambia el alias del modelo.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String getAlias() throws ExceptionMotor {
		return this.alias;
	}

	@Override
	public String getNombreCompletoJar() throws ExceptionMotor {
		return this.nombreCompletoJar;
	}

	/**
	 * Devuelve el contenido de Clases.properties del jar (clave, nombre).
	 */
	@Override
	public Map<String, String> getInfoExtra() {
		return this.infoExtra;
	}

	@Override
	public IGestorConfiguracion getGestorConfiguracion() throws ExceptionMotor {
		return this.modeloWrapper.getGestorConfiguracion();
	}

	@Override
	public IGestorDatosAuxiliares getGestorDatosAuxiliares() throws ExceptionMotor {
		return this.modeloWrapper.getGestorDatosAuxiliares();
	}

	@Override
	public IGestorDatosOpciones getGestorDatosOpciones() throws ExceptionMotor {
		return this.modeloWrapper.getGestorDatosOpciones();
	}

	@Override
	public IPreviousBBDDManager getGestorAnnioAnterior() throws ExceptionMotor {
		return this.modeloWrapper.getGestorAnnioAnterior();
	}

	@Override
	public IValidador getClaseValidador() throws ExceptionMotor {
		return this.modeloWrapper.getClaseValidador();
	}

	@Override
	public IReglas getClaseCodigoReglas() throws ExceptionMotor {
		return this.modeloWrapper.getClaseCodigoReglas();
	}

	@Override
	public IFuncionalidadPersonalizadaModelo getFuncionalidadPersonalizadaModelo() throws ExceptionMotor {
		return this.modeloWrapper.getFuncionalidadPersonalizadaModelo();
	}

	/**
	 * La persistencia se crea al pedirla por primera vez.
	 */
	@Override
	public IPersistencia getPersistenciaObj() throws ExceptionMotor {
		if (this.modeloWrapper.getPersistenciaObj() == null)
			this.modeloWrapper.setPersistenciaObj((IPersistencia) crearClase(
					FactoriaMotor.LITERAL_CLASEPERSISTENCIA, FactoriaMotor.CLASEPERSISTENCIA_POR_DEFECTO));
		return this.modeloWrapper.getPersistenciaObj();
	}

	/**
	 * Las transformaciones se crean al pedirlas por primera vez.
	 */
	@Override
	public ITransformaciones getClaseTransformaciones() throws ExceptionMotor {
		if (this.modeloWrapper.getClaseTransformaciones() == null)
			this.modeloWrapper.setClaseTransformaciones((ITransformaciones) crearClase(
					FactoriaMotor.LITERAL_CLASETRANSFORMACIONES, FactoriaMotor.CLASETRANSFORMACIONES_POR_DEFECTO));
		return this.modeloWrapper.getClaseTransformaciones();
	}

	@Override
	public void setTransformacionesPersonalizadaModelo(ITransformaciones implemImportarTransPersMod)
			throws ExceptionMotor {
		this.modeloWrapper.setClaseTransformaciones(implemImportarTransPersMod);
	}

	@Override
	public ClassLoader getClassLoader() {
		return this.classLoader;
	}

	@Override
	public void setClassLoader(ClassLoader cLoader) {
		// Keeps the generator in step, so classes named in Clases.properties resolve through the
		// same loader as dameInstanciaDeClase.
		this.classLoader = cLoader;
		this.generadorDinamicoClases.setClassLoader(cLoader);
	}

	@Override
	public ClassLoaderFromBytes getCloader(List<Object> logSalidaAntlp) throws ExceptionMotor {
		return this.cloader;
	}

	@Override
	public void setCloader(ClassLoaderFromBytes cLoader) {
		this.cloader = cLoader;
	}

	@Override
	public List<Object> getListaBinariosClases() {
		return this.modeloWrapper.getListaBinariosClases();
	}

	@Override
	public IGeneradorDinamicoClases getClaseGeneradorDinamicoClases() throws ExceptionMotor {
		return this.generadorDinamicoClases;
	}

	/**
	 * Crea una instancia de la clase indicada, buscandola en el jar del modelo y
	 * despues en el motor.
	 */
	@Override
	public Object dameInstanciaDeClase(String nombreClase, Object[] parametros) throws ExceptionMotor {
		try {
			return FuncionesUtiles.getFuncionesUtiles().getInstancia(
					Class.forName(nombreClase, true, this.classLoader), parametros);
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex, "Clase " + nombreClase);
		}
	}

	/**
	 * Devuelve el nombre de la opcion TRANS a usar: la indicada si es una opcion
	 * TRANS que contiene (o no) "XML", si no la primera opcion TRANS que lo
	 * cumple; null si el modelo no tiene opciones TRANS.
	 */
	protected String dameEntradaTrans(String entrada, boolean xml) throws ExceptionMotor {
		Map<String, List<String>> opciones = getGestorDatosOpciones().getOpciones();
		// The requested entry is upper-cased before the key lookup, so it only matches option keys
		// stored in upper case. For example, "transxml2" with xml true returns "TRANSXML2" if that
		// key exists. An entry of the wrong kind falls through to the scan.
		if (entrada != null && entrada.toUpperCase().startsWith("TRANS") && entrada.toUpperCase().contains("XML") == xml
				&& opciones.containsKey(entrada.toUpperCase()))
			return entrada.toUpperCase();
		// The scan takes the first match in the map's iteration order, which depends on the map
		// getOpciones returns.
		for (String opcion : opciones.keySet())
			if (opcion.toUpperCase().startsWith("TRANS") && opcion.toUpperCase().contains("XML") == xml)
				return opcion;
		return null;
	}

	/**
	 * Devuelve los nombres de recurso de la opcion TRANS indicada (si no es una
	 * opcion TRANS, los de la primera opcion TRANS que no es XML; ninguno si el
	 * modelo no tiene opciones TRANS).
	 */
	@Override
	public String[] getFicherosTrans(String entradaTrans) throws ExceptionMotor {
		// The XML flag is taken from the entry itself. "TRANS_XML" searches XML options. "OTRA" or
		// null searches the first non-XML TRANS option.
		String entrada = dameEntradaTrans(entradaTrans,
				entradaTrans != null && entradaTrans.toUpperCase().startsWith("TRANS") && entradaTrans.toUpperCase().contains("XML"));
		if (entrada == null)
			return new String[0];
		return getGestorDatosOpciones().getOpcion(entrada).toArray(new String[0]);
	}

	@Override
	public List<ITipoDatosCampoValor> getListadoTransCargados() throws ExceptionMotor {
		return this.modeloWrapper.getListadoTrans();
	}

	@Override
	public IGestorTraduccionesBOE getGestorTraduccionesBOE(ISesion sesion) throws ExceptionMotor {
		return (IGestorTraduccionesBOE) dameGestorTraducciones(sesion, false);
	}

	@Override
	public IGestorTraduccionesXML getGestorTraduccionesXML(ISesion sesion) throws ExceptionMotor {
		return (IGestorTraduccionesXML) dameGestorTraducciones(sesion, true);
	}

	/**
	 * Gestor de traducciones de la entrada TRANS de la sesion (una instancia por
	 * sesion y entrada, que la sesion libera al cerrarse), creado con la clase del
	 * jar o la del motor por defecto y cargado con los ficheros TRANS del jar.
	 */
	protected synchronized IGestorTraducciones dameGestorTraducciones(ISesion sesion, boolean xml) throws ExceptionMotor {
		try {
			String entrada = dameEntradaTrans(sesion != null ? sesion.getEntradaTransOpciones() : null, xml);
			if (entrada == null)
				throw new ExceptionMotor("El modelo " + this.alias + " no tiene opciones TRANS" + (xml ? " XML" : ""));
			Map<String, IGestorTraducciones> gestores = this.gestoresTraducciones.get(sesion);
			if (gestores == null) {
				gestores = new HashMap<String, IGestorTraducciones>();
				this.gestoresTraducciones.put(sesion, gestores);
			}
			IGestorTraducciones g = gestores.get(entrada);
			if (g != null)
				return g;

			g = (IGestorTraducciones) (xml
					? crearClase(FactoriaMotor.LITERAL_CLASEGESTORTRADUCCIONESXML, FactoriaMotor.CLASEGESTORTRADUCCIONESXML_POR_DEFECTO)
					: crearClase(FactoriaMotor.LITERAL_CLASEGESTORTRADUCCIONESBOE, FactoriaMotor.CLASEGESTORTRADUCCIONESBOE_POR_DEFECTO));

			List<String> recursos = getGestorDatosOpciones().getOpcion(entrada);
			// One stream per resource name, in the option's order.
			InputStream[] ficheros = new InputStream[recursos.size()];
			for (int i = 0; i < ficheros.length; i++)
				ficheros[i] = FuncionesUtiles.getFuncionesUtiles().getRecurso(recursos.get(i), this.nombreCompletoJar);
			g.cargarEstructura(ficheros);

			// The manager is cached only after cargarEstructura returns, so a failed load leaves
			// nothing cached and the next call tries again.
			gestores.put(entrada, g);
			return g;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Devuelve serializado el gestor de ficheros de la sesion.
	 */
	@Override
	public byte[] getBinarioGestorFicheros(ISesion sesion) throws ExceptionMotor {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Serializes the manager for the session's current TRANS entry. getGestorFicheros may
			// rebuild it if that entry changed. Everything it references must be serializable, or
			// the failure is wrapped in ExceptionMotor.
			oos.writeObject(sesion.getGestorFicheros(sesion.getEntradaTransOpciones()));
			oos.close();
			return bos.toByteArray();
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
}
