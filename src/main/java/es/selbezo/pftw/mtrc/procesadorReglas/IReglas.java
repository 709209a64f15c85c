package es.selbezo.pftw.mtrc.procesadorReglas;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.configuracion.IRegRegla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * Codigo compilado de las reglas de un modelo: la clase que el jar del modelo nombra con
 * <code>ClaseCodigoReglas</code>. Varias clases pueden encadenarse con
 * <code>setSiguienteClaseDeReglas</code>: el gestor de reglas pregunta a cada una por orden hasta
 * que una ejecuta la regla.
 */
public interface IReglas extends IAop {

	/**
	 * Encadena la siguiente clase de reglas del modelo
	 * @param siguiente Clase a la que se pregunta por las reglas que esta no tiene
	 */
	public void setSiguienteClaseDeReglas(IReglas siguiente);

	/**
	 * @return La siguiente clase de reglas de la cadena o null
	 */
	public IReglas getSiguienteClaseDeReglas();

	/**
	 * Ejecuta la regla indicada. El codigo lee los campos con
	 * <code>sesion.getOperaciones()</code>, escribe los campos destino con
	 * <code>sesion.getGestionReglas().partidaModificada(..)</code> (asi saltan sus reglas), llama a
	 * funciones con <code>ejecutarFuncion(..)</code> y levanta errores y notificaciones con
	 * <code>IGestionReglasExtendida.addErrorAListaErroresEnReglas / addNotificacionAListaNotificaciones</code>.
	 * @param sesion Sesion sobre la que se ejecuta
	 * @param regla Regla de la configuracion del modelo
	 * @param partida Partida (nombre completo) que ha hecho saltar la regla
	 * @return true si esta clase tiene la regla, false si no es suya
	 * @throws ExceptionMotor
	 */
	public boolean ejecutaRegla(ISesion sesion, IRegRegla regla, String partida) throws ExceptionMotor;
}
