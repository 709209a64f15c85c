package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrc.configuracion.RegError;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comprueba las secuencias del TRANS en un fichero BOE.
 * <br>
 * Cada secuencia (SECUENCIA del TRANS: NOMBRE, OBLIGATORIA, MINIMO, MAXIMO, ERROR y en VALOR
 * sus tipos de registro separados por comas) agrupa tipos de registro; las secuencias han de
 * aparecer en el fichero en el orden del TRANS (regla ORDEN), y cada una con un n&uacute;mero de
 * registros entre su m&iacute;nimo (regla MINIMO; OBLIGATORIA=si exige uno) y su m&aacute;ximo (regla MAXIMO).
 * Con estricta=false lo que falla es un aviso y no un error.
 */
public class ValidacionSecuencias implements IValidacionSecuencias, Serializable {

	private static final long serialVersionUID = 1L;

	/** Error por defecto de una secuencia que no trae ERROR */
	public static final String ERROR_SECUENCIA_POR_DEFECTO = "EMALSEC";

	/** Definiciones (Map con las propiedades) de las secuencias, en orden */
	private List<Object> arraySecuencias = new ArrayList<>();

	/** Por secuencia, los registros le&iacute;dos */
	private Map<String, String> arrayEstadoSecuencias = new HashMap<>();

	/** Secuencias ("NOMBRE") o reglas de secuencia ("NOMBRE:REGLA") que no se comprueban */
	private Map<String, String> arraySecuenciasDeshabilitadas = new HashMap<>();

	/** Registros le&iacute;dos: secuencia, registro y l&iacute;nea */
	private List<ITipoDatosCampoValor> arraySecuenciasLeidas = new ArrayList<>();

	private List<IRegError> listaErrores = new ArrayList<>();

	private List<IRegError> listaWarning = new ArrayList<>();

	private String errorPredeterminado = ERROR_SECUENCIA_POR_DEFECTO;

	/** Posici&oacute;n de la &uacute;ltima secuencia le&iacute;da */
	private int ultimaPosicion = -1;

	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		limpiarComprobadorSecuencias();
	}

	@Override
	public void dispose() throws ExceptionMotor {
		limpiarComprobadorSecuencias();
		arraySecuencias = new ArrayList<>();
	}

	@Override
	public void limpiarComprobadorSecuencias() throws ExceptionMotor {
		arrayEstadoSecuencias.clear();
		arraySecuenciasLeidas.clear();
		listaErrores.clear();
		listaWarning.clear();
		ultimaPosicion = -1;
	}

	/**
	 * Anota un registro de una secuencia y comprueba el orden de las secuencias y su m&aacute;ximo
	 * @param nombre Secuencia
	 * @param cadena Tipo de registro le&iacute;do
	 * @param linea L&iacute;nea del fichero
	 * @param posicion Posici&oacute;n de la secuencia en el TRANS
	 * @param estricta Si lo que falla es error (si no, aviso)
	 * @return Si es correcto
	 */
	@Override
	public boolean comprobarSecuencia(String nombre, String cadena, int linea, int posicion, boolean estricta) throws ExceptionMotor {
		try {
			if (estaDeshabilitada(nombre, null)) {
				return true;
			}
			arrayEstadoSecuencias.put(nombre.toUpperCase(), String.valueOf(registrosLeidos(nombre) + 1));
			arraySecuenciasLeidas.add(new TipoDatosCampoValor(nombre, cadena, String.valueOf(linea)));
			boolean correcto = true;
			if (posicion < ultimaPosicion && !estaDeshabilitada(nombre, "ORDEN")) {
				addError(estricta ? listaErrores : listaWarning, nombre, cadena, dameError(nombre));
				correcto = !estricta;
			}
			ultimaPosicion = Math.max(ultimaPosicion, posicion);
			Map<String, String> secuencia = dameSecuencia(nombre);
			return comprobarValidacion(nombre, cadena, linea, false, 0, dameEntero(secuencia, "MAXIMO"), estricta) && correcto;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Secuencia " + nombre);
		}
	}

	/**
	 * Comprueba el n&uacute;mero de registros le&iacute;dos de una secuencia
	 * @param maximo M&aacute;ximo, 0 sin m&aacute;ximo
	 * @return Si es correcto
	 */
	@Override
	public boolean comprobarValidacion(String nombre, String cadena, int linea, boolean obligatoria, int minimo, int maximo, boolean estricta) throws ExceptionMotor {
		if (estaDeshabilitada(nombre, null)) {
			return true;
		}
		int leidos = registrosLeidos(nombre);
		boolean correcto = true;
		if (((obligatoria && leidos == 0) || leidos < minimo) && !estaDeshabilitada(nombre, "MINIMO")) {
			correcto = false;
		}
		if (maximo > 0 && leidos > maximo && !estaDeshabilitada(nombre, "MAXIMO")) {
			correcto = false;
		}
		if (!correcto) {
			addError(estricta ? listaErrores : listaWarning, nombre, cadena, dameError(nombre));
		}
		return correcto || !estricta;
	}

	/**
	 * Al acabar el fichero comprueba el m&iacute;nimo de todas las secuencias (el m&aacute;ximo se comprueba al leer)
	 * @param finFichero Si se ha le&iacute;do el fichero entero (si no, no se comprueba)
	 * @return Si es correcto
	 */
	@Override
	public boolean comprobacionesFinales(boolean finFichero) throws ExceptionMotor {
		if (!finFichero) {
			return true;
		}
		boolean correcto = true;
		for (Object o : arraySecuencias) {
			@SuppressWarnings("unchecked")
			Map<String, String> secuencia = (Map<String, String>) o;
			String nombre = secuencia.get("NOMBRE");
			boolean obligatoria = "si".equalsIgnoreCase(secuencia.get("OBLIGATORIA")) || "true".equalsIgnoreCase(secuencia.get("OBLIGATORIA"));
			if (!comprobarValidacion(nombre, secuencia.get("VALOR"), -1, obligatoria, dameEntero(secuencia, "MINIMO"),
					0, !"no".equalsIgnoreCase(secuencia.get("ESTRICTA")))) {
				correcto = false;
			}
		}
		return correcto;
	}

	/**
	 * A&ntilde;ade a la lista el error de una secuencia
	 */
	@Override
	public void addError(List<IRegError> listaErroresFichero, String nombre, String cadena, String codigoError) {
		IRegError err = new RegError();
		err.setIdError(codigoError);
		err.setTipoError(listaErroresFichero == listaWarning ? "W" : "E");
		err.setCampoError(nombre);
		err.setPropiedad("SECUENCIA", nombre);
		err.setPropiedad("REGISTRO", cadena);
		listaErroresFichero.add(err);
	}

	/**
	 * @return Registros le&iacute;dos de la secuencia
	 */
	protected int registrosLeidos(String nombre) {
		String leidos = arrayEstadoSecuencias.get(nombre.toUpperCase());
		return (leidos == null) ? 0 : Integer.parseInt(leidos);
	}

	/**
	 * @param regla null para la secuencia entera
	 */
	protected boolean estaDeshabilitada(String nombre, String regla) {
		return arraySecuenciasDeshabilitadas.containsKey(nombre.toUpperCase())
				|| (regla != null && arraySecuenciasDeshabilitadas.containsKey(nombre.toUpperCase() + ":" + regla.toUpperCase()));
	}

	@SuppressWarnings("unchecked")
	protected Map<String, String> dameSecuencia(String nombre) {
		for (Object o : arraySecuencias) {
			if (nombre.equalsIgnoreCase(((Map<String, String>) o).get("NOMBRE"))) {
				return (Map<String, String>) o;
			}
		}
		return new HashMap<>();
	}

	protected String dameError(String nombre) {
		String error = dameSecuencia(nombre).get("ERROR");
		return (error == null || error.trim().length() == 0) ? getErrorPredeterminado() : error.trim();
	}

	protected int dameEntero(Map<String, String> secuencia, String propiedad) {
		try {
			return Integer.parseInt(secuencia.get(propiedad).trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public List<Object> getArraySecuencias() {
		return arraySecuencias;
	}

	@Override
	public void setArraySecuencias(List<Object> arraySecuencias) {
		this.arraySecuencias = (arraySecuencias == null) ? new ArrayList<>() : arraySecuencias;
	}

	@Override
	public void setArrayEstadoSecuencias(Map<String, String> estadoSecuencias) {
		this.arrayEstadoSecuencias = estadoSecuencias;
	}

	@Override
	public List<IRegError> getListaErrores() {
		return listaErrores;
	}

	@Override
	public List<IRegError> getListaWarning() {
		return listaWarning;
	}

	@Override
	public List<ITipoDatosCampoValor> getArraySecuenciasLeidas() {
		return arraySecuenciasLeidas;
	}

	@Override
	public Map<String, String> getArraySecuenciasDeshabilitadas() {
		return arraySecuenciasDeshabilitadas;
	}

	@Override
	public String getErrorPredeterminado() {
		return errorPredeterminado;
	}

	@Override
	public void setArraySecuenciasDesHabilitadas(Map<String, String> secuenciasDesHabilitadasPorReg) {
		this.arraySecuenciasDeshabilitadas = secuenciasDesHabilitadasPorReg;
	}

	@Override
	public void setListaErrores(List<IRegError> listaErroresFichero) {
		this.listaErrores = listaErroresFichero;
	}

	@Override
	public void setListaWarning(List<IRegError> listaWarningsFichero) {
		this.listaWarning = listaWarningsFichero;
	}

	@Override
	public void setArraySecuenciasLeidas(List<ITipoDatosCampoValor> arraySecuenciasLeidas) {
		this.arraySecuenciasLeidas = arraySecuenciasLeidas;
	}

	@Override
	public void setErrorPredeterminado(String errorPredeterminado) {
		this.errorPredeterminado = errorPredeterminado;
	}
}
