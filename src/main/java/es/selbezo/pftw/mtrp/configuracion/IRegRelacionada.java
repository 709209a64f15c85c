/*
 * Serializable contract naming a model table and the list of table ids related to it, read and
 * replaced as a whole list.
 */
package es.selbezo.pftw.mtrp.configuracion;

import java.io.Serializable;
import java.util.List;

/**
 * Tablas relacionadas con una tabla del modelo.
 */
public interface IRegRelacionada extends Serializable {

	public abstract String getIdTabla();

	public abstract void setIdTabla(String valor);

	public abstract List<String> getTablaRelacionada();

	public abstract void setTablaRelacionada(List<String> arr);
}
