package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.List;

/**
 * Par nombre de campo / valor, con la l&iacute;nea del fichero de la que sale (si la hay).
 */
public class TipoDatosCampoValor implements ITipoDatosCampoValor {

	private static final long serialVersionUID = 1L;

	private String nombreCampo;
	private String valor;
	private String lineaFichero;

	public TipoDatosCampoValor(String nombreCampo, String valor) {
		this(nombreCampo, valor, null);
	}

	public TipoDatosCampoValor(String nombreCampo, String valor, String lineaFichero) {
		this.nombreCampo = nombreCampo;
		this.valor = valor;
		this.lineaFichero = lineaFichero;
	}

	/**
	 * Busca un campo en una lista (sin distinguir may&uacute;sculas).
	 * @return &Iacute;ndice del primer elemento con ese nombre de campo, o -1
	 */
	public static int indiceListaContieneCampo(List<ITipoDatosCampoValor> lista, String nombreCampo) {
		if (lista == null || nombreCampo == null) {
			return -1;
		}
		for (int i = 0; i < lista.size(); i++) {
			if (nombreCampo.equalsIgnoreCase(lista.get(i).getNombreCampo())) {
				return i;
			}
		}
		return -1;
	}

	public String getNombreCampo() {
		return nombreCampo;
	}

	public void setNombreCampo(String nombreCampo) {
		this.nombreCampo = nombreCampo;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getLineaFichero() {
		return lineaFichero;
	}

	public String toString() {
		return nombreCampo + "=" + valor;
	}
}
