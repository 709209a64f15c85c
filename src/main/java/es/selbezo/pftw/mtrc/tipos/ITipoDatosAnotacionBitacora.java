package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.List;

/**
 * Anotaci&oacute;n de la bit&aacute;cora de una importaci&oacute;n: un campo le&iacute;do o el
 * comienzo de una tabla.
 */
public interface ITipoDatosAnotacionBitacora extends Serializable {

	public abstract boolean isEsTabla();

	/**
	 * @return El nombre del campo (en un comienzo de tabla, el de la tabla)
	 */
	public abstract String getNombreCampo();

	public abstract String getTabla();

	public abstract String getValor();

	public abstract void setValor(String valor);

	public abstract int getLineaEnFichero();

	public abstract void setEsPrimerCampoDeTabla(boolean esPrimerCampoDeTabla);

	public abstract boolean isEsUltimoCampoDeTabla();

	public abstract void setEsUltimoCampoDeTabla(boolean esUltimoCampoDeTabla);

	public abstract boolean isHanSaltadoSusReglas();

	public abstract void setHanSaltadoSusReglas(boolean hanSaltadoSusReglas);

	public abstract List<ITipoDatosCampoValor> getPosicionMotor();

	public abstract void setPosicionMotor(List<ITipoDatosCampoValor> posicionMotor);
}
