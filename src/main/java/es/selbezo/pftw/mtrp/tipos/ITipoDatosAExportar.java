package es.selbezo.pftw.mtrp.tipos;

import java.io.Serializable;

/**
 * Registro a exportar: tabla y posici&oacute;n (desde 1) del registro.
 */
public interface ITipoDatosAExportar extends Serializable {

	public abstract String getTabla();

	public abstract long getId();
}
