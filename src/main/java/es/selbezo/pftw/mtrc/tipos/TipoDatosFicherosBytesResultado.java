package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosFicherosBytesResultado;

import java.util.ArrayList;
import java.util.List;

/**
 * Resultado de una exportaci&oacute;n: ficheros y ficheros auxiliares (copias de las listas).
 */
public class TipoDatosFicherosBytesResultado implements ITipoDatosFicherosBytesResultado {

	private static final long serialVersionUID = 1L;

	private List<Object> listaFicheros;
	private List<Object> listaFicherosAuxiliares;

	public TipoDatosFicherosBytesResultado(List<Object> listaFicheros, List<Object> listaFicherosAuxiliares) {
		this.listaFicheros = listaFicheros == null ? new ArrayList<Object>() : new ArrayList<Object>(listaFicheros);
		this.listaFicherosAuxiliares = listaFicherosAuxiliares == null ? new ArrayList<Object>()
				: new ArrayList<Object>(listaFicherosAuxiliares);
	}

	public List<Object> getListaFicheros() {
		return listaFicheros;
	}

	public List<Object> getListaFicherosAuxiliares() {
		return listaFicherosAuxiliares;
	}
}
