package es.selbezo.pftw.mtrp.tipos;

import java.io.Serializable;
import java.util.List;

/**
 * Resultado de los m&eacute;todos personalizables del modelo.
 * <p>Si el objeto devuelto es {@link #tipoDato_Void} el m&eacute;todo no ha dado resultado y el
 * llamante sigue por el camino por defecto.</p>
 */
public interface ITipoDatoRetornoMetodo extends Serializable {

	/** Valor que indica que no hay resultado */
	public static final int tipoDato_Void = -99998;

	public abstract boolean isRetornaResultado();

	public abstract String getObjetoRetornoAsString();

	public abstract long getObjetoRetornoAsLong();

	public abstract boolean getObjetoRetornoAsBoolean();

	public abstract List<?> getObjetoRetornoAsList();
}
