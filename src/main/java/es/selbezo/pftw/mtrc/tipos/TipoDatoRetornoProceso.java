/*
 * Collects the errors found when checking a declaration; the list starts empty and callers fill it
 * through its getter.
 */
package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoProceso;

import java.util.ArrayList;
import java.util.List;

/**
 * Resultado de la comprobacion de una declaracion: los errores encontrados
 */
public class TipoDatoRetornoProceso implements ITipoDatoRetornoProceso {
	private static final long serialVersionUID = 1L;

	private List<IRegError> listaErrores = new ArrayList<IRegError>();

	public List<IRegError> getListaErrores() {
		// Returns the live list itself, so additions here change this result.
		return listaErrores;
	}

	public String toString() {
		return listaErrores.toString();
	}
}
