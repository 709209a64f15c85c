/*
 * Serializable contract for a model table definition: its id, an integer level, a physical table
 * name and a parent table id, each with a getter and a setter.
 */
package es.selbezo.pftw.mtrp.configuracion;

import java.io.Serializable;

/**
 * Definici&oacute;n de una tabla del modelo.
 */
public interface IRegTabla extends Serializable {

	public abstract String getIdTabla();

	public abstract void setIdTabla(String valor);

	public abstract int getNivel();

	public abstract void setNivel(int valor);

	public abstract String getTablaFisica();

	public abstract void setTablaFisica(String valor);

	public abstract String getTablaPadre();

	public abstract void setTablaPadre(String tablaPadre);
}
