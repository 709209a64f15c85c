/*
 * Tags an export result as the in-memory kind; it adds no state or checks and hands both file
 * lists straight to the parent constructor.
 */
package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosFicherosBytesResultado;

import java.util.List;

/**
 * Resultado de una exportaci&oacute;n en memoria: los vol&uacute;menes son byte[].
 */
public class TipoDatosFicherosBytesResultado extends TipoDatosFicherosResultado implements ITipoDatosFicherosBytesResultado {

	private static final long serialVersionUID = 1L;

	public TipoDatosFicherosBytesResultado(List<Object> listaFicheros, List<Object> listaFicherosAuxiliares) {
		super(listaFicheros, listaFicherosAuxiliares);
	}
}
