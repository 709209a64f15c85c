package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.motor.IEventosMensajes;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Funciones de utilidad comunes a todo el motor (singleton).
 * <p>Creaci&oacute;n de instancias IAop, env&iacute;o de mensajes al escuchador
 * registrado, tratamiento de cadenas de los ficheros de traducci&oacute;n y
 * utilidades de ficheros.</p>
 */
public class FuncionesUtiles {

	private static final FuncionesUtiles funcionesUtiles = new FuncionesUtiles();

	/** Longitud del sello de integridad */
	private static final int LONGITUD_SELLO = 13;

	/** Caracteres que codificaCadena escapa: separadores de los TIPODATO del TRANS */
	private static final String CARACTERES_RESERVADOS = "%:=;,";

	/** Entidades HTML con nombre que entiende html2Text */
	private static final String[][] ENTIDADES = { { "amp", "&" }, { "lt", "<" }, { "gt", ">" },
			{ "quot", "\"" }, { "apos", "'" }, { "nbsp", " " }, { "aacute", "\u00e1" }, { "eacute", "\u00e9" },
			{ "iacute", "\u00ed" }, { "oacute", "\u00f3" }, { "uacute", "\u00fa" }, { "Aacute", "\u00c1" },
			{ "Eacute", "\u00c9" }, { "Iacute", "\u00cd" }, { "Oacute", "\u00d3" }, { "Uacute", "\u00da" },
			{ "ntilde", "\u00f1" }, { "Ntilde", "\u00d1" }, { "uuml", "\u00fc" }, { "Uuml", "\u00dc" },
			{ "ccedil", "\u00e7" }, { "Ccedil", "\u00c7" }, { "ordf", "\u00aa" }, { "ordm", "\u00ba" },
			{ "iexcl", "\u00a1" }, { "iquest", "\u00bf" }, { "euro", "\u20ac" } };

	/** Escuchador de mensajes registrado (FactoriaMotor.addEventosMensajes) */
	private volatile IEventosMensajes eventosMensajes = null;

	private FuncionesUtiles() {
	}

	/**
	 * @return La instancia &uacute;nica
	 */
	public static FuncionesUtiles getFuncionesUtiles() {
		return funcionesUtiles;
	}

	/*
	 * Instancias
	 */

	/**
	 * Crea un objeto con su constructor sin argumentos y, si es IAop, lo inicializa con init(parametros).
	 * @param clase Clase a instanciar
	 * @param parametros Par&aacute;metros para init
	 * @return El objeto creado
	 * @throws ExceptionMotor Si no se puede crear o inicializar
	 */
	public Object getInstancia(Class<?> clase, Object[] parametros) throws ExceptionMotor {
		try {
			Constructor<?> constructor = clase.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object o = constructor.newInstance();
			if (o instanceof IAop) {
				((IAop) o).init(parametros);
			}
			return o;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Clase " + (clase == null ? null : clase.getName()));
		}
	}

	/**
	 * Igual que getInstancia(Class, Object[]) con el nombre de la clase.
	 * @param clase Nombre completo de la clase
	 * @param parametros Par&aacute;metros para init
	 * @return El objeto creado
	 * @throws ExceptionMotor Si no se puede crear o inicializar
	 */
	public Object getInstancia(String clase, Object[] parametros) throws ExceptionMotor {
		try {
			return getInstancia(Class.forName(clase), parametros);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Clase " + clase);
		}
	}

	/**
	 * @param clase Clase
	 * @return Si la clase tiene constructor sin argumentos
	 */
	public boolean existeConstructorPorDefecto(Class<?> clase) {
		try {
			clase.getDeclaredConstructor();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Indica si un valor de la clase actual se puede pasar a un par&aacute;metro de la
	 * clase formal (asignable, tratando tipos primitivos y sus envoltorios como iguales).
	 * @param actual Clase del valor
	 * @param formal Clase del par&aacute;metro
	 * @return true si son compatibles
	 */
	public boolean clasesIguales(Class<?> actual, Class<?> formal) {
		if (actual == null || formal == null) {
			return false;
		}
		return envoltorio(formal).isAssignableFrom(envoltorio(actual));
	}

	/**
	 * @param c Clase
	 * @return Su envoltorio si es un tipo primitivo (int -&gt; Integer...); si no, la misma clase
	 */
	public Class<?> envoltorio(Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		if (c == int.class) return Integer.class;
		if (c == long.class) return Long.class;
		if (c == double.class) return Double.class;
		if (c == float.class) return Float.class;
		if (c == boolean.class) return Boolean.class;
		if (c == char.class) return Character.class;
		if (c == byte.class) return Byte.class;
		if (c == short.class) return Short.class;
		return Void.class;
	}

	/*
	 * Mensajes
	 */

	/**
	 * Registra el escuchador de mensajes (s&oacute;lo uno; sustituye al anterior).
	 * @param escuchador El escuchador
	 */
	public void addEventosMensajes(IEventosMensajes escuchador) {
		eventosMensajes = escuchador;
	}

	/**
	 * Quita el escuchador de mensajes: los mensajes vuelven a la salida de error.
	 */
	public void removeEventosMensajes() {
		eventosMensajes = null;
	}

	public void muestraError(String mensaje) {
		IEventosMensajes e = eventosMensajes;
		if (e != null) {
			e.eventoError(mensaje);
		} else {
			System.err.println("ERROR: " + mensaje);
		}
	}

	public void muestraError(Exception ex) {
		muestraError(dameMensaje(ex));
	}

	public void muestraAviso(String mensaje) {
		IEventosMensajes e = eventosMensajes;
		if (e != null) {
			e.eventoAviso(mensaje);
		} else {
			System.err.println("AVISO: " + mensaje);
		}
	}

	public void muestraAviso(Exception ex) {
		muestraAviso(dameMensaje(ex));
	}

	public void muestraAviso(Exception ex, String mensaje) {
		muestraAviso(mensaje + " " + dameMensaje(ex));
	}

	public void muestraInfoDebug(String mensaje) {
		IEventosMensajes e = eventosMensajes;
		if (e != null) {
			e.eventoInformacionDebug(mensaje);
		} else {
			System.err.println("DEBUG: " + mensaje);
		}
	}

	/**
	 * Texto de una excepci&oacute;n con la informaci&oacute;n extra si es ExceptionMotor.
	 */
	private String dameMensaje(Exception ex) {
		if (ex == null) {
			return "";
		}
		String mensaje = ex.toString();
		if (ex instanceof ExceptionMotor && ((ExceptionMotor) ex).getInformacionExtra().length() > 0) {
			mensaje += " (" + ((ExceptionMotor) ex).getInformacionExtra() + ")";
		}
		return mensaje;
	}

	/*
	 * Cadenas
	 */

	/**
	 * Quita el sufijo entre par&eacute;ntesis de un nombre de partida: "X(...)" -&gt; "X".
	 * @param partida Nombre de la partida
	 * @return El nombre sin par&eacute;ntesis ("" si es null)
	 */
	public String dameNombrePartidaSinParentesis(String partida) {
		if (partida == null) {
			return "";
		}
		int pos = partida.indexOf('(');
		return (pos == -1) ? partida.trim() : partida.substring(0, pos).trim();
	}

	/**
	 * @param cadena Cadena
	 * @return Si la cadena es un n&uacute;mero (entero o decimal, con signo opcional)
	 */
	public boolean esNumerico(String cadena) {
		if (cadena == null || cadena.trim().length() == 0) {
			return false;
		}
		try {
			new java.math.BigDecimal(cadena.trim());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * Rellena por la derecha con el car&aacute;cter indicado hasta la longitud. Si la cadena
	 * ya alcanza la longitud (o la longitud es negativa) se devuelve tal cual.
	 * @param cadena Cadena a rellenar
	 * @param caracter Car&aacute;cter de relleno
	 * @param longitud Longitud final
	 * @return La cadena rellena
	 */
	public String rellena(String cadena, char caracter, int longitud) {
		return rellena(cadena, caracter, longitud, false);
	}

	/**
	 * Rellena con el car&aacute;cter indicado hasta la longitud.
	 * @param cadena Cadena a rellenar
	 * @param caracter Car&aacute;cter de relleno
	 * @param longitud Longitud final
	 * @param porLaIzquierda true: relleno a la izquierda (n&uacute;meros); false: a la derecha
	 * @return La cadena rellena
	 */
	public String rellena(String cadena, char caracter, int longitud, boolean porLaIzquierda) {
		String s = (cadena == null) ? "" : cadena;
		if (s.length() >= longitud) {
			return s;
		}
		StringBuilder relleno = new StringBuilder(longitud);
		for (int i = s.length(); i < longitud; i++) {
			relleno.append(caracter);
		}
		return porLaIzquierda ? relleno + s : s + relleno;
	}

	/**
	 * Codifica los separadores (%, :, =, ; y ,) de un texto para poder escribirlo dentro
	 * de un TIPODATO ("CTE:texto", "Valores:a=b:c=d") como %XX (hexadecimal).
	 * @param cadena Texto
	 * @return Texto codificado
	 */
	public String codificaCadena(String cadena) {
		if (cadena == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : cadena.toCharArray()) {
			if (CARACTERES_RESERVADOS.indexOf(c) != -1) {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Inversa de codificaCadena: sustituye cada %XX (hexadecimal) por su car&aacute;cter.
	 * Lo que no es %XX se deja tal cual.
	 * @param cadena Texto codificado
	 * @return Texto
	 */
	public String desCodificaCadena(String cadena) {
		if (cadena == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < cadena.length()) {
			char c = cadena.charAt(i);
			if (c == '%' && i + 2 < cadena.length() && esHex(cadena.charAt(i + 1)) && esHex(cadena.charAt(i + 2))) {
				sb.append((char) Integer.parseInt(cadena.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private boolean esHex(char c) {
		return Character.digit(c, 16) != -1;
	}

	/**
	 * Sustituye las entidades HTML (&amp;amp;, &amp;ntilde;, &amp;#241;, &amp;#xF1;...) por sus caracteres.
	 * @param cadena Texto con entidades
	 * @return Texto plano ("" si es null)
	 */
	public String html2Text(String cadena) {
		if (cadena == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < cadena.length()) {
			char c = cadena.charAt(i);
			int fin = (c == '&') ? cadena.indexOf(';', i) : -1;
			String sustituto = (fin > i + 1 && fin - i <= 10) ? dameEntidad(cadena.substring(i + 1, fin)) : null;
			if (sustituto != null) {
				sb.append(sustituto);
				i = fin + 1;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private String dameEntidad(String nombre) {
		try {
			if (nombre.startsWith("#x") || nombre.startsWith("#X")) {
				return String.valueOf((char) Integer.parseInt(nombre.substring(2), 16));
			}
			if (nombre.startsWith("#")) {
				return String.valueOf((char) Integer.parseInt(nombre.substring(1)));
			}
		} catch (NumberFormatException ex) {
			return null;
		}
		for (String[] entidad : ENTIDADES) {
			if (entidad[0].equals(nombre)) {
				return entidad[1];
			}
		}
		return null;
	}

	/*
	 * Listas de valores de registro
	 */

	/**
	 * Busca en los valores de un registro una entrada por su nombre sin par&eacute;ntesis o
	 * por su nombre original (primero exacto y luego sin distinguir may&uacute;sculas).
	 * @param lista Valores del registro por nombre de entrada
	 * @param nombre Nombre sin par&eacute;ntesis
	 * @param nombreOriginal Nombre original
	 * @return La entrada
	 * @throws ExceptionMotor Si no existe
	 */
	public ITablaMotorEntrada sacaDeLista(Map<String, ITablaMotorEntrada> lista, String nombre, String nombreOriginal)
			throws ExceptionMotor {
		return sacaDeListaEx(lista, nombre, nombreOriginal);
	}

	/**
	 * Como sacaDeLista con varios nombres candidatos: devuelve la entrada del primero que exista.
	 * @param lista Valores del registro por nombre de entrada
	 * @param nombres Nombres candidatos, por orden de preferencia
	 * @return La entrada
	 * @throws ExceptionMotor Si no existe ninguno
	 */
	public ITablaMotorEntrada sacaDeListaEx(Map<String, ITablaMotorEntrada> lista, String... nombres)
			throws ExceptionMotor {
		if (lista != null) {
			for (String nombre : nombres) {
				if (nombre != null && lista.get(nombre) != null) {
					return lista.get(nombre);
				}
			}
			for (String nombre : nombres) {
				for (Map.Entry<String, ITablaMotorEntrada> e : lista.entrySet()) {
					if (nombre != null && e.getValue() != null && nombre.equalsIgnoreCase(e.getKey())) {
						return e.getValue();
					}
				}
			}
		}
		throw new ExceptionMotor("No se encuentra la partida " + (nombres.length > 0 ? nombres[0] : ""));
	}

	/**
	 * Copia profunda de una lista de campos del TRANS (cada campo con su mapa de propiedades).
	 * @param lista Campos
	 * @return Copia
	 */
	public List<ITipoDatosCampos> cloneList(List<ITipoDatosCampos> lista) {
		List<ITipoDatosCampos> copia = new ArrayList<ITipoDatosCampos>();
		if (lista != null) {
			for (ITipoDatosCampos campo : lista) {
				copia.add(campo == null ? null : campo.clone());
			}
		}
		return copia;
	}

	/**
	 * Deja en las listas de errores y avisos s&oacute;lo los m&aacute;ximo primeros errores
	 * (tipo E, H o sin tipo en la lista de errores; E o H en la de avisos). El error MAXERR se conserva.
	 * @param errores Lista de errores
	 * @param avisos Lista de avisos
	 * @param maximo N&uacute;mero de errores a conservar
	 */
	public void dejaSoloNerroresEntreListas(List<IRegError> errores, List<IRegError> avisos, int maximo) {
		int cuenta = 0;
		for (int l = 0; l < 2; l++) {
			List<IRegError> lista = (l == 0) ? errores : avisos;
			if (lista == null) {
				continue;
			}
			Iterator<IRegError> it = lista.iterator();
			while (it.hasNext()) {
				IRegError err = it.next();
				if (err == null || "MAXERR".equalsIgnoreCase(err.getIdError())) {
					continue;
				}
				String tipo = (err.getTipoError() == null) ? "" : err.getTipoError();
				boolean esError = tipo.equalsIgnoreCase("E") || tipo.equalsIgnoreCase("H") || (l == 0 && tipo.length() == 0);
				if (esError && ++cuenta > maximo) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Propiedades de un campo del TRANS listas para usar: copia nueva en la que se traducen
	 * las referencias "#NOMBRE#" a constantes y variables del gestor, y siempre con SUSTITUCION
	 * (valor que sustituye al del campo; "" si no hay).
	 * @param propiedades Propiedades del campo
	 * @param gestor Gestor de traducciones
	 * @return Las propiedades traducidas (null si propiedades es null)
	 * @throws ExceptionMotor Error del gestor
	 */
	public Map<String, String> traducirTipoCampo(Map<String, String> propiedades, IGestorTraducciones gestor)
			throws ExceptionMotor {
		return traducirTipoCampo(propiedades, gestor, null);
	}

	/**
	 * Igual que traducirTipoCampo(propiedades, gestor), pero las referencias "#NOMBRE#" (y una
	 * LONGITUD no num&eacute;rica, longitud variable) se buscan antes en los valores del registro.
	 * @param propiedades Propiedades del campo
	 * @param gestor Gestor de traducciones
	 * @param valores Valores del registro por nombre de entrada (puede ser null)
	 * @return Las propiedades traducidas (null si propiedades es null)
	 * @throws ExceptionMotor Error del gestor
	 */
	public Map<String, String> traducirTipoCampo(Map<String, String> propiedades, IGestorTraducciones gestor,
			Map<String, ITablaMotorEntrada> valores) throws ExceptionMotor {
		if (propiedades == null) {
			return null;
		}
		HashMap<String, String> ret = new HashMap<String, String>();
		for (Map.Entry<String, String> e : propiedades.entrySet()) {
			ret.put(e.getKey(), traduceValor(e.getValue(), gestor, valores));
		}
		String longitud = ret.get("LONGITUD");
		if (longitud != null && !esNumerico(longitud) && longitud.trim().length() > 0) {
			String variable = traduceValor("#" + longitud.trim() + "#", gestor, valores);
			if (esNumerico(variable)) {
				ret.put("LONGITUD", String.valueOf(new java.math.BigDecimal(variable.trim()).intValue()));
			}
		}
		if (ret.get("SUSTITUCION") == null) {
			ret.put("SUSTITUCION", "");
		}
		return ret;
	}

	private String traduceValor(String valor, IGestorTraducciones gestor, Map<String, ITablaMotorEntrada> valores)
			throws ExceptionMotor {
		if (valor == null || valor.length() < 3 || !valor.startsWith("#") || !valor.endsWith("#")) {
			return valor;
		}
		if (valores != null) {
			String nombre = valor.substring(1, valor.length() - 1);
			try {
				Object v = sacaDeListaEx(valores, nombre).getValor();
				return (v == null) ? "" : v.toString();
			} catch (ExceptionMotor ex) {
				// No es un valor del registro: se traduce con el gestor
			}
		}
		return (gestor == null) ? valor : gestor.traduceCadena(valor);
	}

	/*
	 * Ficheros y flujos
	 */

	/**
	 * Lee un fichero entero.
	 * @param fichero Ruta
	 * @return Sus bytes (ISO-8859-1, sin conversi&oacute;n)
	 * @throws IOException Error de lectura
	 */
	public byte[] file2bytesISO(String fichero) throws IOException {
		return Files.readAllBytes(new File(fichero).toPath());
	}

	/**
	 * Crea un fichero temporal vac&iacute;o.
	 * @param prefijo Prefijo del nombre
	 * @param sufijo Sufijo del nombre
	 * @return El fichero
	 * @throws ExceptionMotor Si no se puede crear
	 */
	public File creaArchivoTemporal(String prefijo, String sufijo) throws ExceptionMotor {
		try {
			return File.createTempFile(prefijo, sufijo);
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Fichero temporal " + prefijo + "*" + sufijo);
		}
	}

	/**
	 * @param fichero Ruta
	 * @return Si el fichero se puede escribir (si no existe, si se puede crear en su directorio)
	 */
	public boolean ficheroEscribible(String fichero) {
		try {
			File f = new File(fichero).getAbsoluteFile();
			if (f.exists()) {
				return f.isFile() && f.canWrite();
			}
			return f.getParentFile() != null && f.getParentFile().canWrite();
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * @param recurso Nombre de la entrada dentro del jar
	 * @param rutaJar Ruta del jar
	 * @return Flujo con el contenido de la entrada
	 * @throws ExceptionMotor Si no existe el jar o la entrada
	 */
	public InputStream getRecurso(String recurso, String rutaJar) throws ExceptionMotor {
		return new JarResources(rutaJar).getResourceInputStream(recurso);
	}

	/**
	 * @param cadena Texto
	 * @param juegoCaracteres Juego de caracteres
	 * @return Flujo con los bytes del texto
	 */
	public InputStream string2inputstream(String cadena, Charset juegoCaracteres) {
		return new ByteArrayInputStream(cadena.getBytes(juegoCaracteres));
	}

	/**
	 * Lee un flujo entero y lo cierra.
	 * @param is Flujo
	 * @return Sus bytes
	 * @throws ExceptionMotor Error de lectura
	 */
	public byte[] inputStream2byteArray(InputStream is) throws ExceptionMotor {
		try (InputStream in = is) {
			return in.readAllBytes();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * @param xml Texto XML
	 * @return El documento DOM
	 * @throws ExceptionMotor Si no es XML v&aacute;lido
	 */
	public Document documentFromString(String xml) throws ExceptionMotor {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new java.io.StringReader(xml)));
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * @param atributos Atributos de un nodo
	 * @param nombre Nombre del atributo (sin distinguir may&uacute;sculas)
	 * @return Su valor, "" si no existe
	 */
	public String dameValorAtributo(NamedNodeMap atributos, String nombre) {
		if (atributos == null || nombre == null) {
			return "";
		}
		Node n = atributos.getNamedItem(nombre);
		for (int i = 0; n == null && i < atributos.getLength(); i++) {
			if (atributos.item(i).getNodeName().equalsIgnoreCase(nombre)) {
				n = atributos.item(i);
			}
		}
		return (n == null || n.getNodeValue() == null) ? "" : n.getNodeValue();
	}

	/**
	 * La tabla ra&iacute;z de la configuraci&oacute;n (la del &aacute;rbol de tablas de las
	 * sesiones): la de menor nivel de las que no tienen tabla padre (o, si todas lo tienen,
	 * la de menor nivel).
	 * @param gestor Gestor de configuraci&oacute;n
	 * @return Id de la tabla ra&iacute;z
	 * @throws ExceptionMotor Si no hay tablas
	 */
	public String dameNombreTablaRaiz(IGestorConfiguracion gestor) throws ExceptionMotor {
		IRegTabla raiz = null;
		for (IRegTabla t : gestor.getConjuntoDeTablas().values()) {
			if (raiz == null || (sinPadre(t) != sinPadre(raiz) ? sinPadre(t) : t.getNivel() < raiz.getNivel())) {
				raiz = t;
			}
		}
		if (raiz == null) {
			throw new ExceptionMotor("No hay tablas en la configuraci\u00f3n");
		}
		return raiz.getIdTabla();
	}

	private boolean sinPadre(IRegTabla tabla) {
		return tabla.getTablaPadre() == null || tabla.getTablaPadre().trim().length() == 0;
	}

	/*
	 * Sello de integridad
	 */

	/**
	 * Calcula el sello de integridad de unos datos y lo escribe en ellos en la posici&oacute;n
	 * indicada. El sello (13 caracteres) son los 12 primeros d&iacute;gitos hexadecimales del
	 * MD5 de los datos con la zona del sello en blanco, seguidos del car&aacute;cter final.
	 * @param datos Datos (se modifican)
	 * @param posicion Posici&oacute;n del sello
	 * @param caracterFinal &Uacute;ltimo car&aacute;cter del sello
	 * @return El sello
	 * @throws ExceptionMotor Si el sello no cabe en los datos
	 */
	public String selloPos(byte[] datos, int posicion, char caracterFinal) throws ExceptionMotor {
		try {
			if (datos == null || posicion < 0 || posicion + LONGITUD_SELLO > datos.length) {
				throw new ExceptionMotor("Posici\u00f3n del sello fuera de los datos: " + posicion);
			}
			for (int i = 0; i < LONGITUD_SELLO; i++) {
				datos[posicion + i] = ' ';
			}
			byte[] md5 = MessageDigest.getInstance("MD5").digest(datos);
			StringBuilder sello = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sello.append(String.format("%02X", md5[i] & 0xFF));
			}
			sello.append(caracterFinal);
			byte[] b = sello.toString().getBytes(IWriterAEAT.charset);
			System.arraycopy(b, 0, datos, posicion, LONGITUD_SELLO);
			return sello.toString();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Como selloPos(byte[], int, char) sobre un fichero, que se reescribe con el sello.
	 * @param fichero Ruta del fichero
	 * @param posicion Posici&oacute;n del sello
	 * @param caracterFinal &Uacute;ltimo car&aacute;cter del sello
	 * @return El sello
	 * @throws ExceptionMotor Error de lectura o escritura
	 */
	public String selloPos(String fichero, int posicion, char caracterFinal) throws ExceptionMotor {
		try {
			byte[] datos = file2bytesISO(fichero);
			String sello = selloPos(datos, posicion, caracterFinal);
			Files.write(new File(fichero).toPath(), datos);
			return sello;
		} catch (ExceptionMotor ex) {
			ex.setInformacionExtra(ex.getInformacionExtra() + " Fichero " + fichero);
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Fichero " + fichero);
		}
	}
}
