package es.selbezo.pftw.mtrc.puente;

import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosRegistro;

/**
 * Valor (y estado) de una entrada de un registro del motor.
 */
public class TablaMotorEntrada implements ITablaMotorEntrada, ITipoDatosRegistro {

	private static final long serialVersionUID = 1L;

	private String nombreEntrada = "";
	private Object valor = null;
	private Object estado = null;

	/**
	 * Constructor sin estado.
	 * @param nombre Nombre de la entrada.
	 * @param valor Valor.
	 */
	public TablaMotorEntrada(String nombre, String valor) {
		this(nombre, valor, null);
	}

	/**
	 * Constructor.
	 * @param nombre Nombre de la entrada.
	 * @param valor Valor.
	 * @param estado Estado del campo (null si no tiene).
	 */
	public TablaMotorEntrada(String nombre, Object valor, Object estado) {
		this.nombreEntrada = nombre;
		this.valor = valor;
		this.estado = estado;
	}

	public String getNombreEntrada() {
		return nombreEntrada;
	}

	public Object getValor() {
		return valor;
	}

	public Object getEstado() {
		return estado;
	}

	@Override
	public String toString() {
		return nombreEntrada + "=" + valor;
	}
}
