package es.selbezo.pftw.mtrc.procesadorReglas;

import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.IValidador;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Funciones con nombre que llaman las reglas. Se pregunta primero al modelo (su validador y su
 * funcionalidad personalizada: -99998 quiere decir "no es mia") y despues a las funciones del
 * motor en Comprobaciones.
 */
public class Funciones implements IFunciones {
	private static final long serialVersionUID = 1L;

	/** Motor */
	private IMotor motor = null;

	/**
	 * @param parametros {IMotor}
	 */
	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		if (parametros != null && parametros.length > 0 && parametros[0] instanceof IMotor)
			this.motor = (IMotor) parametros[0];
	}

	@Override
	public void dispose() throws ExceptionMotor {
		this.motor = null;
	}

	@Override
	public Object ejecutarFuncion(ISesion sesion, String nombreFuncion, Object[] parametros) throws ExceptionMotor {
		if (nombreFuncion == null || nombreFuncion.trim().length() == 0)
			throw new ExceptionMotor("Indique el nombre de la funcion...");
		Object[] args = parametros == null ? new Object[0] : parametros;
		try {
			// Funciones del modelo
			IModelo modelo = sesion == null ? null : sesion.getModelo();
			if (modelo != null) {
				ITipoDatoRetornoMetodo ret = ejecutaEnModelo(modelo.getClaseValidador(), sesion, nombreFuncion, args);
				if (ret == null)
					ret = ejecutaEnModelo(modelo.getFuncionalidadPersonalizadaModelo(), sesion, nombreFuncion, args);
				if (ret != null)
					return (ret instanceof TipoDatoRetornoMetodo) ? ((TipoDatoRetornoMetodo) ret).getObjetoRetorno() : ret.getObjetoRetornoAsString();
			}

			// Funciones del motor
			IMotor m = motor != null ? motor : sesion.getMotor();
			Object comprobaciones = m.getClaseComprobaciones();
			Object[] llamada = new Object[1];
			Method metodo = buscaMetodo(comprobaciones.getClass(), nombreFuncion, args, sesion, llamada);
			if (metodo == null)
				throw new ExceptionMotor("Funcion " + nombreFuncion + " no encontrada!!!");
			return metodo.invoke(comprobaciones, (Object[]) llamada[0]);
		}
		catch (InvocationTargetException ex) {
			if (ex.getCause() instanceof ExceptionMotor)
				throw (ExceptionMotor) ex.getCause();
			throw new ExceptionMotor(ex.getCause(), "Funcion " + nombreFuncion);
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new ExceptionMotor(ex, "Funcion " + nombreFuncion);
		}
	}

	/**
	 * Pregunta al validador o a la funcionalidad personalizada del modelo
	 * @return su resultado, o null si no es suya (-99998)
	 */
	private ITipoDatoRetornoMetodo ejecutaEnModelo(IValidador validador, ISesion sesion, String nombreFuncion, Object[] args) throws ExceptionMotor {
		if (validador == null)
			return null;
		ITipoDatoRetornoMetodo ret = validador.ejecutarFuncion(sesion, nombreFuncion, args);
		return (ret == null || !ret.isRetornaResultado()) ? null : ret;
	}

	/**
	 * Busca el metodo publico de nombre indicado: primero nombre(Object[]); despues el que admite
	 * los argumentos (con la ISesion delante si la pide), el que mejor casa con sus tipos
	 * @param llamada Salida: en [0] los argumentos con los que invocarlo
	 */
	private Method buscaMetodo(Class<?> clase, String nombre, Object[] args, ISesion sesion, Object[] llamada) {
		Method mejor = null;
		int mejorPuntos = -1;
		for (Method m : clase.getMethods()) {
			if (!m.getName().equalsIgnoreCase(nombre) || m.getDeclaringClass() == Object.class)
				continue;
			Class<?>[] tipos = m.getParameterTypes();
			if (tipos.length == 1 && tipos[0] == Object[].class) {
				llamada[0] = new Object[] {args};
				return m;
			}
			Object[] reales = args;
			if (tipos.length == args.length + 1 && ISesion.class.isAssignableFrom(tipos[0])) {
				reales = new Object[args.length + 1];
				reales[0] = sesion;
				System.arraycopy(args, 0, reales, 1, args.length);
			}
			if (tipos.length != reales.length)
				continue;
			int puntos = 0;
			for (int i = 0; i < tipos.length && puntos >= 0; i++) {
				int p = casa(tipos[i], reales[i]);
				puntos = p < 0 ? -1 : puntos + p;
			}
			if (puntos > mejorPuntos) {
				mejor = m;
				mejorPuntos = puntos;
				llamada[0] = reales;
			}
		}
		return mejor;
	}

	/**
	 * @return 2 si el argumento es justo de ese tipo, 1 si es asignable, -1 si no
	 */
	private static int casa(Class<?> tipo, Object arg) {
		if (arg == null)
			return tipo.isPrimitive() ? -1 : 1;
		Class<?> t = FuncionesUtiles.getFuncionesUtiles().envoltorio(tipo);
		if (t == arg.getClass())
			return 2;
		return t.isInstance(arg) ? 1 : -1;
	}
}
