package es.selbezo.pftw.mtrp.puente;

import java.io.Serializable;

/**
 * Valor de una entrada de un registro del motor.
 */
public interface ITablaMotorEntrada extends Serializable {

	public abstract String getNombreEntrada();

	public abstract Object getValor();

	public abstract Object getEstado();
}
