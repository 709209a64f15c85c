package es.selbezo.pftw.mtrp.configuracion;

import java.io.Serializable;

/**
 * Definici&oacute;n de un error o aviso del modelo; tambi&eacute;n se usa como error concreto
 * (clonado) al saltar.
 */
public interface IRegError extends Serializable {

	public abstract void setPropiedad(String nombrePropiedad, String valor);

	public abstract String getIdError();

	public abstract void setIdError(String valor);

	public abstract String getCampoError();

	public abstract void setCampoError(String valor);

	/**
	 * @return "E" error, "W" aviso, "H"...
	 */
	public abstract String getTipoError();

	public abstract void setTipoError(String valor);

	public abstract String getMsg();

	public abstract void setMsg(String valor);

	public abstract IRegError clone() throws CloneNotSupportedException;
}
