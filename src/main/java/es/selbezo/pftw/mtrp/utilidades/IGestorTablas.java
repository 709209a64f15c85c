package es.selbezo.pftw.mtrp.utilidades;

import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.List;

/**
 * Estado del recorrido de las tablas mientras se generan las l&iacute;neas de una exportaci&oacute;n.
 * <p>Una tabla se identifica por su nombre y su filtro (que puede ser null).</p>
 */
public interface IGestorTablas extends Serializable {

	public abstract void init();

	public abstract void comenzoTabla(String nombreTabla, String filtro);

	public abstract boolean isComenzoTabla(String nombreTabla, String filtro);

	public abstract void quitarComenzoTabla(String nombreTabla, String filtro);

	public abstract void acaboTabla(String nombreTabla, String filtro);

	public abstract boolean esTablaAcabada(String nombreTabla, String filtro);

	public abstract void quitarAcaboTabla(String nombreTabla, String filtro);

	/**
	 * @param posicion nombreCampo: posici&oacute;n del registro; valor: localizaci&oacute;n
	 */
	public abstract void recorriendoTabla(String nombreTabla, String filtro, ITipoDatosCampoValor posicion);

	public abstract boolean isRecorriendoTabla(String nombreTabla, String filtro);

	public abstract boolean isRecorriendoTablas();

	public abstract int recorriendoTablasCount();

	public abstract long getPosicionRecorriendoTabla(String nombreTabla, String filtro);

	public abstract String getLocalizacionRecorriendoTabla(String nombreTabla, String filtro);

	public abstract List<String> dameListaTablasAcabadas();

	public abstract List<String> dameListaTablasEmpezadas();

	public abstract List<String> dameListaTablasRecorriendose();
}
