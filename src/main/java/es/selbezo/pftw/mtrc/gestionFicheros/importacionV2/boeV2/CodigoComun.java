package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.Comun;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosIdentificarTabla;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrc.utilidades.FicherosIntermedios;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.IFicherosIntermedios;
import es.selbezo.pftw.mtrc.utilidades.IFileReaderBytes;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * C&oacute;digo com&uacute;n de las clases de importaci&oacute;n de ficheros BOE:
 * lectura por l&iacute;neas (o por longitud de registro, sin saltos de l&iacute;nea)
 * de un fichero de registros de ancho fijo e identificaci&oacute;n del tipo de
 * registro (tabla del TRANS) de cada l&iacute;nea.
 * <br>
 * El fichero se lee con codificaci&oacute;n ISO a trav&eacute;s del gestor de
 * ficheros intermedios de la sesi&oacute;n.
 */
public abstract class CodigoComun extends Comun implements ICodigoComun {

	private static final long serialVersionUID = 1L;

	/** Salto de l&iacute;nea de los ficheros BOE */
	public static final String SALTO_DE_LINEA = "\r\n";

	/** Lector del fichero abierto */
	private transient IFileReaderBytes fR = null;

	/**
	 * Set when a read reaches the end of data. While it is set, every read returns null until
	 * abrirFichero or posicionarseInicio clears it.
	 */
	private boolean eof = false;

	/** L&iacute;neas con datos le&iacute;das (sin contar las vac&iacute;as) */
	private int linea = 0;

	/** L&iacute;neas le&iacute;das, vac&iacute;as incluidas */
	private int lineaReal = 0;

	/**
	 * Checked before each read. cerrarFichero clears it, and dameRegistros puts back the value it
	 * had.
	 */
	private boolean ficheroAbierto = false;

	/**
	 * Non-null only if init found a BOE gestor or setGestorBOE was called. Table identification
	 * cannot work while it is null.
	 */
	private IGestorTraduccionesBOE gestorBOE = null;

	private transient byte[] ficheroActual = null;

	private List<String> arrSecuencia = null;

	/** Errores de la &uacute;ltima validaci&oacute;n de un valor transformado */
	private List<String> warning = new ArrayList<>();

	/** &Uacute;ltimo car&aacute;cter le&iacute;do (para el salto CR LF), -1 si ninguno */
	private int anteriorCaracterLeido = -1;

	private List<String> tiposDeRegistroDelFichero = null;

	private boolean anteriorLecturaConDatosPrincipal = false;

	/** Forma de leer las l&iacute;neas: TODOS (con o sin saltos de l&iacute;nea), CRLF o SINCRLF */
	private String lecturaDeLineasEstricta = FLAG_LECTURA_FICHEROS_TODOS;

	/** Si el fichero abierto no tiene saltos de l&iacute;nea */
	private boolean sinSaltos = false;

	/** Longitud de la &uacute;ltima l&iacute;nea devuelta */
	private int longitudLineaActual = 0;

	/** Fichero de datos adicionales y posici&oacute;n de lectura en &eacute;l */
	private transient byte[] ficheroAdicional = null;
	/**
	 * Index of the next byte of ficheroAdicional. posicionarseInicio sets it back to 0 but keeps
	 * the loaded bytes.
	 */
	private int posicionAdicional = 0;

	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			super.init(parametros);
			if (getGestor() instanceof IGestorTraduccionesBOE) {
				gestorBOE = (IGestorTraduccionesBOE) getGestor();
			}
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public IFicherosIntermedios getgestorFicherosIntermediosDatos() {
		return getGestorFichero().getGestorFichIntermediosDatos();
	}

	/**
	 * Abre el fichero para su lectura desde el principio.
	 * @param fichero Contenido del fichero
	 */
	@Override
	public void abrirFichero(byte[] fichero) throws ExceptionMotor {
		// Counters and the CR LF state restart, so the new content numbers its lines from 1.
		// ficheroAdicional is dropped, so it is read again from disk on next use.
		try {
			if (isFicheroAbierto()) {
				cerrarFichero();
			}
			setFicheroActual(fichero);
			// setfR also works out sinSaltos from the new bytes, so it must run before any read.
			setfR(getgestorFicherosIntermediosDatos().abrirFichero(fichero));
			setFicheroAbierto(true);
			setEof(false);
			setLinea(0);
			setLineaReal(0);
			setAnteriorCaracterLeido(-1);
			ficheroAdicional = null;
			posicionAdicional = 0;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public void cerrarFichero() throws ExceptionMotor {
		// Line counters and eof are left unchanged here; abrirFichero resets them.
		try {
			if (fR != null) {
				fR.close();
			}
			fR = null;
			setFicheroAbierto(false);
			ficheroAdicional = null;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public void posicionarseInicio() throws ExceptionMotor {
		// Rewinds without scanning the content again: sinSaltos stays as it was.
		try {
			if (fR == null) {
				throw new ExceptionMotor("No hay fichero abierto");
			}
			fR.reset();
			setEof(false);
			setLinea(0);
			setLineaReal(0);
			setAnteriorCaracterLeido(-1);
			posicionAdicional = 0;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * @return N&uacute;mero de l&iacute;nea actual sin contar las l&iacute;neas vac&iacute;as
	 */
	@Override
	public String getLineaSinSaltos() {
		return String.valueOf(getLinea());
	}

	/**
	 * @return N&uacute;mero de l&iacute;nea actual en el fichero
	 */
	@Override
	public String getLineaFichero() {
		return String.valueOf(getLineaReal());
	}

	/**
	 * Lee la l&iacute;nea siguiente: por longitud de registro con SINCRLF, o con TODOS si el fichero no tiene saltos
	 * de l&iacute;nea; si no, hasta el salto de l&iacute;nea
	 */
	@Override
	public String lineaSiguiente() throws ExceptionMotor {
		return lineaSiguiente(isLecturaPorLongitud());
	}

	/**
	 * @return Si los registros del fichero abierto se cortan por su longitud
	 */
	protected boolean isLecturaPorLongitud() {
		return FLAG_LECTURA_FICHEROS_NOCRLF.equalsIgnoreCase(getLecturaDeLineasEstricta())
				|| (FLAG_LECTURA_FICHEROS_TODOS.equalsIgnoreCase(getLecturaDeLineasEstricta()) && sinSaltos);
	}

	/**
	 * @param estricta Si los registros van seguidos, sin saltos de l&iacute;nea (se cortan por su longitud)
	 * @return La l&iacute;nea siguiente sin el salto; una l&iacute;nea vac&iacute;a se devuelve como
	 * {@link #getSaltoDeLinea()}; null al final del fichero
	 */
	@Override
	public String lineaSiguiente(boolean estricta) throws ExceptionMotor {
		return comunlineaSiguiente(estricta);
	}

	@Override
	public String comunlineaSiguiente(boolean estricta) throws ExceptionMotor {
		// A CR ends the line and is remembered. A LF right after it is skipped only at the start
		// of the next line, so CR LF is one break while CR CR gives an empty line. Example:
		// "A\r\n\r\nB" gives "A", the break, then "B".
		try {
			if (!isFicheroAbierto() || isEof()) {
				return null;
			}
			if (estricta) {
				return comunlineaSiguienteEstricta(true);
			}
			StringBuilder sb = new StringBuilder();
			boolean finDeLinea = false;
			int c;
			while ((c = leeCaracter()) != -1) {
				if (c == '\n' && getAnteriorCaracterLeido() == '\r' && sb.length() == 0) {
					// Segundo caracter del salto CR LF de la linea anterior
					setAnteriorCaracterLeido(c);
					continue;
				}
				setAnteriorCaracterLeido(c);
				if (c == '\r' || c == '\n') {
					finDeLinea = true;
					break;
				}
				sb.append((char) c);
			}
			// The last line is returned even with no break after it. null comes only when nothing
			// was read, so a file ending in a break gives no extra empty line.
			if (c == -1) {
				setEof(true);
				if (sb.length() == 0 && !finDeLinea) {
					return null;
				}
			}
			return nuevaLineaLeida(sb.toString());
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Lee un registro de un fichero sin saltos de l&iacute;nea: identifica su tabla por el
	 * principio y lee la longitud (LONGITUD) de esa tabla.
	 */
	@Override
	public String comunlineaSiguienteEstricta(boolean estricta) throws ExceptionMotor {
		// The estricta argument is not read here.
		try {
			if (!isFicheroAbierto() || isEof()) {
				return null;
			}
			// The identifier can only be told after reading as many characters as the longest
			// identifier of any table (at least 1), so a short prefix cannot beat a longer one.
			// With identifiers "1" and "10", two characters are read first.
			int maxIdentificador = 0;
			for (ITipoDatosTabla t : getGestorBOE().getTablas()) {
				String id = identificadorTabla(t.getPropiedadesTabla());
				if (id != null && id.length() > maxIdentificador) {
					maxIdentificador = id.length();
				}
			}
			StringBuilder sb = new StringBuilder();
			int c = 0;
			while (sb.length() < Math.max(1, maxIdentificador) && (c = leeCaracter()) != -1) {
				// Breaks are dropped only before a record's first character.
				if (sb.length() == 0 && (c == '\r' || c == '\n')) {
					continue; // Saltos entre registros
				}
				sb.append((char) c);
			}
			if (c == -1 && sb.length() == 0) {
				setEof(true);
				return null;
			}
			ITipoDatosIdentificarTabla ret = identificameTablaDeCadena(sb.toString(), false);
			// With no table found, or no valid LONGITUD, the record runs to the next break or to
			// the end of data. A LONGITUD shorter than the characters already read adds nothing,
			// and the record keeps them all.
			int longitud = -1;
			if (ret != null) {
				longitud = sacarLongitud(null, getGestorBOE().getTablas().get(ret.getIndice()).getPropiedadesTabla().get("LONGITUD"));
			}
			while ((longitud == -1 || sb.length() < longitud) && (c = leeCaracter()) != -1) {
				if (longitud == -1 && (c == '\r' || c == '\n')) {
					break; // Sin longitud conocida se corta en el salto
				}
				sb.append((char) c);
			}
			if (c == -1) {
				setEof(true);
			}
			return nuevaLineaLeida(sb.toString());
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Cuenta la l&iacute;nea le&iacute;da.
	 * @return la l&iacute;nea, o el salto de l&iacute;nea si est&aacute; vac&iacute;a
	 */
	protected String nuevaLineaLeida(String cadena) {
		// lineaReal counts every line, linea only the non-empty ones: for "A", empty, "B" they end
		// at 3 and 2. An empty line comes back as SALTO_DE_LINEA, never "", so callers compare
		// against getSaltoDeLinea().
		setLineaReal(getLineaReal() + 1);
		longitudLineaActual = cadena.length();
		if (cadena.length() == 0) {
			return getSaltoDeLinea();
		}
		setLinea(getLinea() + 1);
		return cadena;
	}

	/**
	 * @return El siguiente car&aacute;cter (ISO) del fichero, -1 al final
	 */
	protected int leeCaracter() throws Exception {
		// The mask maps every value other than -1 to 0..255, one ISO-8859-1 character per byte.
		if (fR == null || fR.isEof()) {
			return -1;
		}
		int c = fR.read();
		return (c == -1) ? -1 : (c & 0xFF);
	}

	/**
	 * Lee del fichero los caracteres que faltan a la l&iacute;nea actual para llegar a la longitud indicada.
	 * Solo en lectura sin saltos de l&iacute;nea.
	 * @param dato Longitud del registro
	 * @return Los caracteres que faltaban, o null si no se pueden leer
	 */
	@Override
	public String extraeCadenaDeLongitud(Object dato) throws ExceptionMotor {
		try {
			// dato counts from the start of the current record, using longitudLineaActual: a
			// 5-character line with longitud 8 reads 3 more. A null or non-numeric dato gives -1,
			// so the result is null. If the line already reaches the length, the result is "".
			int longitud = sacarLongitud(null, dato);
			if (!isLecturaPorLongitud() || longitud == -1) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			int c;
			while (longitudLineaActual + sb.length() < longitud) {
				c = leeCaracter();
				// Characters read before the end of data are dropped with the null.
				if (c == -1) {
					setEof(true);
					return null;
				}
				sb.append((char) c);
			}
			longitudLineaActual += sb.length();
			return sb.toString();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Siguiente l&iacute;nea del fichero de datos adicionales (getRutaDatosAdicionales() del gestor de ficheros)
	 */
	@Override
	public String lineaSiguienteAdicional() throws ExceptionMotor {
		try {
			// Loaded once and kept until abrirFichero or cerrarFichero drops it. Here CR LF, CR or
			// LF each end one line, empty lines come back as "" (not as the break), and no line
			// counter changes.
			if (ficheroAdicional == null) {
				ficheroAdicional = FuncionesUtiles.getFuncionesUtiles().file2bytesISO(getGestorFichero().getRutaDatosAdicionales());
				posicionAdicional = 0;
			}
			if (posicionAdicional >= ficheroAdicional.length) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			while (posicionAdicional < ficheroAdicional.length) {
				char c = (char) (ficheroAdicional[posicionAdicional++] & 0xFF);
				if (c == '\r' || c == '\n') {
					if (c == '\r' && posicionAdicional < ficheroAdicional.length && ficheroAdicional[posicionAdicional] == '\n') {
						posicionAdicional++;
					}
					break;
				}
				sb.append(c);
			}
			return sb.toString();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Quita los primeros caracteres de una cadena
	 * @return Lo que queda de la cadena, vac&iacute;a si se consume entera
	 */
	@Override
	public String consumeDeCadena(String cadena, int longitud) throws ExceptionMotor {
		// A negative longitud consumes nothing; a null cadena gives "".
		if (cadena == null || longitud >= cadena.length()) {
			return "";
		}
		return cadena.substring(Math.max(0, longitud));
	}

	/**
	 * Longitud a sacar de una cadena.
	 * @param campo La cadena (null para solo leer la longitud)
	 * @param propiedadLongitud La propiedad LONGITUD
	 * @return La longitud, o -1 si no la tiene o la cadena no llega a ella (se usa la cadena entera)
	 */
	@Override
	public int sacarLongitud(String campo, Object propiedadLongitud) {
		// The property is trimmed, so " 12 " gives 12. Null, non-numeric or negative values give
		// -1. With a campo, a longitud past its end also gives -1 (LONGITUD 10 on 6 characters). 0
		// is valid.
		int longitud;
		try {
			longitud = Integer.parseInt(propiedadLongitud.toString().trim());
		} catch (Exception ex) {
			return -1;
		}
		if (longitud < 0 || (campo != null && longitud > campo.length())) {
			return -1;
		}
		return longitud;
	}

	/**
	 * Identifica el tipo de registro (tabla del TRANS) de una l&iacute;nea por su
	 * prefijo (propiedad CONSTANTE, o el valor de la variable que nombra VARIABLE).
	 * Gana el prefijo m&aacute;s largo; a igual prefijo, la tabla de LONGITUD igual a la l&iacute;nea.
	 * @param linea La l&iacute;nea
	 * @param forzar Si ninguna coincide, devolver la primera tabla
	 * @return &Iacute;ndice de la tabla en getTablas() y caracteres que la identifican; null si no se identifica
	 */
	@Override
	public ITipoDatosIdentificarTabla identificameTablaDeCadena(String linea, boolean forzar) throws ExceptionMotor {
		// Comparison ignores case. A table with no identifier matches every line with a prefix of
		// 0, so it wins only when no other prefix matches. At equal prefix length the earlier
		// table in getTablas wins, unless a later one matches LONGITUD and the earlier does not.
		try {
			if (linea == null) {
				return null;
			}
			List<ITipoDatosTabla> tablas = getGestorBOE().getTablas();
			String lineaMay = linea.toUpperCase();
			int mejor = -1;
			int longitudMejor = -1;
			boolean mejorConLongitud = false;
			for (int i = 0; i < tablas.size(); i++) {
				Map<String, String> props = tablas.get(i).getPropiedadesTabla();
				String id = identificadorTabla(props);
				if (id == null) {
					id = "";
				}
				if (!lineaMay.startsWith(id.toUpperCase())) {
					continue;
				}
				// Compared with the whole line. In length-cut reading only the identifier
				// characters have been read, so this rarely decides there.
				boolean conLongitud = sacarLongitud(null, props.get("LONGITUD")) == linea.length();
				if (id.length() > longitudMejor || (id.length() == longitudMejor && conLongitud && !mejorConLongitud)) {
					mejor = i;
					longitudMejor = id.length();
					mejorConLongitud = conLongitud;
				}
			}
			if (mejor == -1) {
				if (!forzar || tablas.isEmpty()) {
					return null;
				}
				// A forced match consumes 0 characters.
				mejor = 0;
				longitudMejor = 0;
			}
			return new IdentificacionTabla(mejor, longitudMejor);
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Cadena " + linea);
		}
	}

	/**
	 * @return El prefijo que identifica los registros de una tabla, null si no tiene
	 */
	protected String identificadorTabla(Map<String, String> props) throws ExceptionMotor {
		// A CONSTANTE containing ":" is not taken as a literal prefix and falls through to
		// VARIABLE. The variable name is trimmed and upper-cased before the lookup.
		if (props == null) {
			return null;
		}
		String id = props.get("CONSTANTE");
		if (id != null && !id.contains(":")) {
			return FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(id);
		}
		id = props.get("VARIABLE");
		if (id != null) {
			return getGestorBOE().getVariables().get(id.trim().toUpperCase());
		}
		return null;
	}

	/**
	 * Resultado de identificar la tabla de una l&iacute;nea
	 */
	protected static class IdentificacionTabla implements ITipoDatosIdentificarTabla {
		/**
		 * posicionesAConsumir is the length of the prefix that matched; 0 when forced or when the
		 * table has no identifier.
		 */
		private static final long serialVersionUID = 1L;
		private final int indice;
		private final int posicionesAConsumir;

		public IdentificacionTabla(int indice, int posicionesAConsumir) {
			this.indice = indice;
			this.posicionesAConsumir = posicionesAConsumir;
		}

		@Override
		public int getIndice() {
			return indice;
		}

		@Override
		public int getPosicionesAConsumir() {
			return posicionesAConsumir;
		}
	}

	/**
	 * Registros (l&iacute;neas con datos) de un fichero
	 */
	protected List<String> dameRegistros(byte[] fichero) throws ExceptionMotor {
		// Saves the open file's reader state and restores it in finally, even on error. That way
		// counting or listing the records of another content mid-import leaves the current
		// position and counters untouched. sinSaltos is saved because setfR recomputes it for the
		// new content. Empty lines are left out.
		IFileReaderBytes lector = fR;
		boolean abierto = isFicheroAbierto(), fin = isEof(), sinSaltosAbierto = sinSaltos;
		int l = getLinea(), lr = getLineaReal(), anterior = getAnteriorCaracterLeido(), longitud = longitudLineaActual;
		try {
			// un gestor de ficheros intermedios nuevo (sin fichero virtual) lee el contenido tal cual
			setfR(new FicherosIntermedios().abrirFichero(fichero));
			setFicheroAbierto(true);
			setEof(false);
			setAnteriorCaracterLeido(-1);
			List<String> registros = new ArrayList<>();
			String cadena;
			while ((cadena = lineaSiguiente()) != null) {
				if (cadena.compareTo(getSaltoDeLinea()) != 0) {
					registros.add(cadena);
				}
			}
			return registros;
		} finally {
			fR = lector;
			sinSaltos = sinSaltosAbierto;
			setFicheroAbierto(abierto);
			setEof(fin);
			setLinea(l);
			setLineaReal(lr);
			setAnteriorCaracterLeido(anterior);
			longitudLineaActual = longitud;
		}
	}

	@Override
	public int getNumRegistros(byte[] ficheroPostBd) throws ExceptionMotor {
		return dameRegistros(ficheroPostBd).size();
	}

	/**
	 * @return Los tipos de registro (tablas del TRANS) del fichero, en el orden en que aparecen por primera vez
	 */
	@Override
	public List<String> getTipoRegistros(byte[] ficheroPostBd) throws ExceptionMotor {
		// Lines that no table identifies are skipped. The list is also stored with
		// setTiposDeRegistroDelFichero.
		List<String> tipos = new ArrayList<>();
		for (String registro : dameRegistros(ficheroPostBd)) {
			ITipoDatosIdentificarTabla ret = identificameTablaDeCadena(registro, false);
			if (ret != null) {
				String nombre = getGestorBOE().getTablas().get(ret.getIndice()).getNombreTabla();
				if (!tipos.contains(nombre)) {
					tipos.add(nombre);
				}
			}
		}
		setTiposDeRegistroDelFichero(tipos);
		return tipos;
	}

	/**
	 * @return Los prefijos que identifican los registros del fichero, en el orden en que aparecen por primera vez
	 */
	@Override
	public List<String> getCabeceraRegistros(byte[] ficheroPostBd) throws ExceptionMotor {
		// The header is the prefix as written in the line. Since matching ignores case, lines
		// starting "ab" and "AB" give two entries for one table.
		List<String> cabeceras = new ArrayList<>();
		for (String registro : dameRegistros(ficheroPostBd)) {
			ITipoDatosIdentificarTabla ret = identificameTablaDeCadena(registro, false);
			if (ret != null && !cabeceras.contains(registro.substring(0, ret.getPosicionesAConsumir()))) {
				cabeceras.add(registro.substring(0, ret.getPosicionesAConsumir()));
			}
		}
		return cabeceras;
	}

	@Override
	public boolean eliminaFicherosTemporales() throws ExceptionMotor {
		return getGestorFichero().eliminarFicheroVirtual();
	}

	@Override
	public boolean getSuperoNumeroMaximoErrores() {
		return isSuperoNumeroMaximoErrores();
	}

	/**
	 * Transformaciones que se prueban por defecto con un valor err&oacute;neo seg&uacute;n su tipo de dato:
	 * en NumSigno, pasar a may&uacute;sculas la N del signo.
	 * @return La cadena de transformaciones (separadas por ;), vac&iacute;a si no hay
	 */
	@Override
	public ITipoDatoRetornoMetodo getTransformacionSegunTipoDatoRecursivo(String tipoDato) throws ExceptionMotor {
		// Type compared trimmed and ignoring case.
		if (tipoDato != null && tipoDato.trim().equalsIgnoreCase("NumSigno")) {
			return new TipoDatoRetornoMetodo("MAYUSCULAS");
		}
		return new TipoDatoRetornoMetodo("");
	}

	@Override
	public IGestorTraduccionesBOE getGestorBoe() {
		return getGestorBOE();
	}

	@Override
	public String getSaltoDeLinea() {
		return SALTO_DE_LINEA;
	}

	@Override
	public void setAnteriorLecturaConDatosPrincipal(boolean anteriorLecturaConDatosPrincipal) {
		this.anteriorLecturaConDatosPrincipal = anteriorLecturaConDatosPrincipal;
	}

	@Override
	public boolean isAnteriorLecturaConDatosPrincipal() {
		return anteriorLecturaConDatosPrincipal;
	}

	@Override
	public void setTiposDeRegistroDelFichero(List<String> tiposDeRegistroDelFichero) {
		this.tiposDeRegistroDelFichero = tiposDeRegistroDelFichero;
	}

	@Override
	public List<String> getTiposDeRegistroDelFichero() {
		return tiposDeRegistroDelFichero;
	}

	@Override
	public void setAnteriorCaracterLeido(int anteriorCaracterLeido) {
		this.anteriorCaracterLeido = anteriorCaracterLeido;
	}

	@Override
	public int getAnteriorCaracterLeido() {
		return anteriorCaracterLeido;
	}

	@Override
	public void setfR(IFileReaderBytes fR) {
		this.fR = fR;
		sinSaltos = true;
		if (fR != null && fR.getBytes() != null) {
			for (byte b : fR.getBytes()) {
				if (b == '\r' || b == '\n') {
					sinSaltos = false;
					break;
				}
			}
		}
	}

	@Override
	public IFileReaderBytes getfR() {
		return fR;
	}

	@Override
	public void setFicheroAbierto(boolean ficheroAbierto) {
		this.ficheroAbierto = ficheroAbierto;
	}

	@Override
	public boolean isFicheroAbierto() {
		return ficheroAbierto;
	}

	@Override
	public void setEof(boolean eof) {
		this.eof = eof;
	}

	@Override
	public boolean isEof() {
		return eof;
	}

	@Override
	public void setLinea(int linea) {
		this.linea = linea;
	}

	@Override
	public int getLinea() {
		return linea;
	}

	@Override
	public void setLineaReal(int lineaReal) {
		this.lineaReal = lineaReal;
	}

	@Override
	public int getLineaReal() {
		return lineaReal;
	}

	@Override
	public void setGestorBOE(IGestorTraduccionesBOE gestorBOE) {
		this.gestorBOE = gestorBOE;
		setGestor(gestorBOE);
	}

	@Override
	public IGestorTraduccionesBOE getGestorBOE() {
		return gestorBOE;
	}

	@Override
	public void setFicheroActual(byte[] ficheroActual) {
		this.ficheroActual = ficheroActual;
	}

	@Override
	public byte[] getFicheroActual() {
		return ficheroActual;
	}

	@Override
	public void setArrSecuencia(List<String> arrSecuencia) {
		this.arrSecuencia = arrSecuencia;
	}

	@Override
	public List<String> getArrSecuencia() {
		return arrSecuencia;
	}

	@Override
	public void setWarning(List<String> warning) {
		this.warning = warning;
	}

	@Override
	public List<String> getWarning() {
		return warning;
	}

	@Override
	public void setLecturaDeLineasEstricta(String lecturaDeLineasEstricta) {
		this.lecturaDeLineasEstricta = (lecturaDeLineasEstricta == null) ? FLAG_LECTURA_FICHEROS_TODOS : lecturaDeLineasEstricta;
	}

	@Override
	public String getLecturaDeLineasEstricta() {
		return lecturaDeLineasEstricta;
	}
}
