package es.selbezo.pftw.mtrc.puente;

import java.io.Serializable;
import java.util.List;

/**
 * Nodo de tabla del &aacute;rbol de la sesi&oacute;n.
 * <p>Cada nodo representa una tabla del modelo y guarda la posici&oacute;n de trabajo en ella: la clave
 * activa (posici&oacute;n l&oacute;gica 1..n entre los registros hermanos, los que cuelgan del registro
 * actual de la tabla padre) y el ID f&iacute;sico del registro actual. 0 en ambos indica que no hay
 * registro actual.
 * <p>Cada puntero de la sesi&oacute;n tiene su propio &aacute;rbol de nodos.
 */
public interface ITablaMotor extends Serializable {

	/**
	 * Nombre de la tabla.
	 * @return Nombre de la tabla.
	 */
	public String getNombreTabla();

	/**
	 * Nodo de la tabla padre.
	 * @return Nodo padre o null si es la tabla ra&iacute;z.
	 */
	public ITablaMotor getPadre();

	/**
	 * Establece el nodo de la tabla padre.
	 * @param padre Nodo padre.
	 */
	public void setPadre(ITablaMotor padre);

	/**
	 * Nodos de las tablas hijas.
	 * @return Lista de nodos hijos.
	 */
	public List<ITablaMotor> getHijas();

	/**
	 * A&ntilde;ade un nodo hijo y le fija este nodo como padre.
	 * @param hija Nodo hijo.
	 */
	public void anniadirHija(ITablaMotor hija);

	/**
	 * Busca la tabla indicada en este nodo o en sus descendientes (sin distinguir may&uacute;sculas).
	 * @param nombreTabla Nombre de la tabla.
	 * @return Nodo encontrado o null.
	 */
	public ITablaMotor buscaTabla(String nombreTabla);

	/**
	 * Posici&oacute;n l&oacute;gica del registro actual (1..n), 0 si no hay registro actual.
	 * @return Clave activa.
	 */
	public long getClaveActiva();

	/**
	 * Establece la posici&oacute;n l&oacute;gica del registro actual.
	 * @param claveActiva Clave activa.
	 */
	public void setClaveActiva(long claveActiva);

	/**
	 * ID f&iacute;sico (campo ID) del registro actual, 0 si no hay registro actual.
	 * @return ID f&iacute;sico.
	 */
	public long getIdFisico();

	/**
	 * Establece el ID f&iacute;sico del registro actual.
	 * @param idFisico ID f&iacute;sico.
	 */
	public void setIdFisico(long idFisico);

	/**
	 * Copia este nodo y sus descendientes colg&aacute;ndolo del padre indicado.
	 * @param padre Nodo padre de la copia (null para una ra&iacute;z).
	 * @return Copia del nodo.
	 */
	public ITablaMotor clone(ITablaMotor padre);
}
