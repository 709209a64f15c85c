/*
 * Serializable pair of field name and string value; GestorTablas stores a record position in the
 * name and a location in the value.
 */
package es.selbezo.pftw.mtrp.tipos;

import java.io.Serializable;

/**
 * Par nombre de campo / valor.
 */
public interface ITipoDatosCampoValor extends Serializable {

	public abstract String getNombreCampo();

	public abstract void setNombreCampo(String nombreCampo);

	public abstract String getValor();

	public abstract void setValor(String valor);
}
