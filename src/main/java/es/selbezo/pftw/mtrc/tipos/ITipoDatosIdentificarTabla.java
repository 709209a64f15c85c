package es.selbezo.pftw.mtrc.tipos;

import java.io.Serializable;

/**
 * Tabla identificada al principio de una cadena de un fichero.
 */
public interface ITipoDatosIdentificarTabla extends Serializable {

	/**
	 * @return &Iacute;ndice de la tabla en la lista del gestor de traducciones
	 */
	public abstract int getIndice();

	/**
	 * @return Posiciones de la cadena que ocupa la identificaci&oacute;n
	 */
	public abstract int getPosicionesAConsumir();
}
