package es.selbezo.pftw.mtrc.motor;

import java.io.Serializable;

/**
 * Esta interfaz tiene que ser implementada por las clases que reciban eventos
 * contemplados en el motor que produzcan cambios en las partidas VF_DATAGRID
 */
public interface IPartidaModificada extends Serializable {

	/**
	 * Este metodo es llamado cuando produce un cambio a nivel de estado de la
	 * partida recibida
	 */
	void refrescaPartida(String nombrePartida, long registroActual,
			long numeroRegistros, String estado, int valor);

	/**
	 * Este metodo es llamado cuando se realiza aniadirRegistro en el motor y
	 * hay un cambio a nivel de un campo de tipo partida
	 */
	void registroAniadido(String nombrePartida, long registroActual,
			long numeroRegistros);

	/**
	 * Este metodo es llamado cuando se elimina un registro en el motor y
	 * hay un cambio a nivel de un campo de tipo partida
	 */
	void registroEliminado(String nombrePartida, long registroActual,
			long numeroRegistros);

	/**
	 * Este metodo es llamado cuando se realiza comprobarNavegacion en el motor
	 * y hay un cambio a nivel de un campo de tipo partida
	 */
	void refrescaPartida();

}
