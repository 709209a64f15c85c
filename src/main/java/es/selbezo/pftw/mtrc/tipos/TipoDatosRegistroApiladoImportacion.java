package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registro le&iacute;do en la importaci&oacute;n que todav&iacute;a no se puede crear
 * en su tabla destino: se apila con sus campos hasta que se crea el registro
 * del que depende.
 */
public class TipoDatosRegistroApiladoImportacion implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Filtro (partida=valor;...) del registro */
	private String filtro;

	/** Tabla destino, con las propiedades de la tabla del TRANS */
	private ITipoDatosTabla tabla;

	/** Campos le&iacute;dos del registro */
	private List<ITipoDatosCampoValor> campos = new ArrayList<ITipoDatosCampoValor>();

	/** Si ya no admite m&aacute;s campos */
	private boolean tablaCompletada = false;

	/**
	 * @param filtro Filtro del registro
	 * @param nombreTabla Nombre de la tabla destino
	 * @param tablaTrans Tabla del TRANS donde se encuentran los campos
	 */
	public TipoDatosRegistroApiladoImportacion(String filtro, String nombreTabla, ITipoDatosTabla tablaTrans) {
		this.filtro = filtro;
		TipoDatosTabla t = new TipoDatosTabla(nombreTabla);
		if (tablaTrans != null && tablaTrans.getPropiedadesTabla() != null) {
			t.setPropiedadesTabla(tablaTrans.getPropiedadesTabla());
		}
		this.tabla = t;
	}

	public String getFiltro() {
		return filtro;
	}

	public ITipoDatosTabla getTabla() {
		return tabla;
	}

	public List<ITipoDatosCampoValor> getCampos() {
		return campos;
	}

	public boolean isTablaCompletada() {
		return tablaCompletada;
	}

	public void setTablaCompletada(boolean tablaCompletada) {
		this.tablaCompletada = tablaCompletada;
	}
}
