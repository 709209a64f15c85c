package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;

import java.util.List;

/**
 * Resultado de un m&eacute;todo personalizable: cualquier objeto, o {@link #tipoDato_Void} si no hay
 * resultado.
 */
public class TipoDatoRetornoMetodo implements ITipoDatoRetornoMetodo {

	private static final long serialVersionUID = 1L;

	private Object objetoRetorno;

	/**
	 * @param objetoRetorno Objeto devuelto (tipoDato_Void: sin resultado)
	 */
	public TipoDatoRetornoMetodo(Object objetoRetorno) {
		this.objetoRetorno = objetoRetorno;
	}

	/**
	 * @return El objeto devuelto tal cual
	 */
	public Object getObjetoRetorno() {
		return objetoRetorno;
	}

	public boolean isRetornaResultado() {
		return !(objetoRetorno instanceof Integer && ((Integer) objetoRetorno).intValue() == tipoDato_Void);
	}

	public String getObjetoRetornoAsString() {
		return objetoRetorno == null ? null : objetoRetorno.toString();
	}

	public long getObjetoRetornoAsLong() {
		if (objetoRetorno instanceof Number) {
			return ((Number) objetoRetorno).longValue();
		}
		return Long.parseLong(objetoRetorno.toString().trim());
	}

	public boolean getObjetoRetornoAsBoolean() {
		if (objetoRetorno instanceof Boolean) {
			return ((Boolean) objetoRetorno).booleanValue();
		}
		return Boolean.parseBoolean(String.valueOf(objetoRetorno).trim());
	}

	public List<?> getObjetoRetornoAsList() {
		return (List<?>) objetoRetorno;
	}
}
