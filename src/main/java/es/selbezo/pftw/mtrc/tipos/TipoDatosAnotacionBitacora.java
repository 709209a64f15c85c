package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.List;

/**
 * Anotaci&oacute;n de la bit&aacute;cora de una importaci&oacute;n.
 */
public class TipoDatosAnotacionBitacora implements ITipoDatosAnotacionBitacora {

	private static final long serialVersionUID = 1L;

	private boolean esTabla;
	private String nombreCampo;
	private String tabla;
	private String valor;
	private int lineaEnFichero;
	private boolean esPrimerCampoDeTabla = false;
	private boolean esUltimoCampoDeTabla = false;
	private boolean hanSaltadoSusReglas = false;
	private List<ITipoDatosCampoValor> posicionMotor = null;

	/**
	 * Anotaci&oacute;n de un campo.
	 */
	public TipoDatosAnotacionBitacora(String partida, String tabla, String valor, int linea) {
		this.esTabla = false;
		this.nombreCampo = partida;
		this.tabla = tabla;
		this.valor = valor;
		this.lineaEnFichero = linea;
	}

	/**
	 * Anotaci&oacute;n del comienzo de una tabla.
	 */
	public TipoDatosAnotacionBitacora(String tabla, int linea) {
		this.esTabla = true;
		this.nombreCampo = tabla;
		this.tabla = tabla;
		this.valor = "";
		this.lineaEnFichero = linea;
	}

	public boolean isEsTabla() {
		return esTabla;
	}

	public String getNombreCampo() {
		return nombreCampo;
	}

	public String getTabla() {
		return tabla;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public int getLineaEnFichero() {
		return lineaEnFichero;
	}

	public void setEsPrimerCampoDeTabla(boolean esPrimerCampoDeTabla) {
		this.esPrimerCampoDeTabla = esPrimerCampoDeTabla;
	}

	public boolean isEsUltimoCampoDeTabla() {
		return esUltimoCampoDeTabla;
	}

	public void setEsUltimoCampoDeTabla(boolean esUltimoCampoDeTabla) {
		this.esUltimoCampoDeTabla = esUltimoCampoDeTabla;
	}

	public boolean isHanSaltadoSusReglas() {
		return hanSaltadoSusReglas;
	}

	public void setHanSaltadoSusReglas(boolean hanSaltadoSusReglas) {
		this.hanSaltadoSusReglas = hanSaltadoSusReglas;
	}

	public List<ITipoDatosCampoValor> getPosicionMotor() {
		return posicionMotor;
	}

	public void setPosicionMotor(List<ITipoDatosCampoValor> posicionMotor) {
		this.posicionMotor = posicionMotor;
	}
}
