/*
 * Declares the serializable accessors of one model rule: a numeric id and order, a condition, one
 * operation for the true case and one for the false case, a destination and a discriminant, the
 * rule type, a list of item strings and the user who is debugging.
 */
package es.selbezo.pftw.mtrp.configuracion;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.util.List;

/**
 * Definici&oacute;n de una regla del modelo.
 */
public interface IRegRegla extends Serializable {

	public abstract int getIdRegla();

	public abstract void setIdRegla(int id);

	public abstract String getCondicion();

	public abstract void setCondicion(String c);

	public abstract String getOperacionV();

	public abstract void setOperacionV(String opv);

	public abstract String getOperacionF();

	public abstract void setOperacionF(String opf);

	public abstract String getDestino();

	/**
	 * Unlike getDestino, this returns the destinations as an array and may throw ExceptionMotor; a
	 * separator is also given through setSeparadorDestinos.
	 */
	public abstract String[] getDestinos() throws ExceptionMotor;

	public abstract void setDestino(String des);

	public abstract void setSeparadorDestinos(String valor);

	public abstract String getDiscriminante();

	public abstract void setDiscriminante(String dis);

	public abstract String getTipoRegla();

	public abstract void setTipoRegla(String sTipoRegla);

	public abstract List<String> getPartidas();

	public abstract void setPartidas(List<String> arr);

	public abstract int getOrden();

	public abstract void setOrden(int o);

	public abstract void setUsuarioDepurando(String usuarioDepurando);
}
