package es.selbezo.pftw.mtrc.utilidades;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Implementaci&oacute;n de una clase que extiende de {@link AbstractList} con las modificaciones
 * necesarias para adaptarla a las necesidades del compilador.
 * @see AbstractList
 */
public final class Lista extends AbstractList<Object> implements Serializable
{
	/**
	 * Identificador &uacute;nico de versi&oacute;n
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The Hashtable rejects null keys and null values with NullPointerException.
	 */
	private Map<Object, Object> hash = new Hashtable<Object, Object>();
	private int nElementosAnniadidos = 0;

	/**
	 * Devuelve el elemento de la lista localiz&aacute;ndolo por la clave pasada (n&uacute;mero)
	 * @param index
	 * 			Indice o posici&oacute;n del elemento a encontrar
	 * @return Objeto localizado en esa posici&oacute;n o null si no se localiza
	 */
	public Object get( int index )
	{
		// The index is boxed to Integer, so only entries added with an Integer key are found. A
		// missing index returns null instead of throwing IndexOutOfBoundsException.
		return hash.get( index );
	}
	
	/**
	 * Devuelve el numero de claves distintas almacenadas en el mapa interno
	 * @return N&uacute;mero de "posiciones" reales en el mapa interno
	 */
	public int size()
	{
		// size counts distinct keys, while count counts additions. Adding key 1 twice gives size 1
		// and count 2.
		return hash.size() ;
	}
	
	/**
	 * Devuelve el n&uacute;mero de veces que se han anexado elementos a la lista
	 * @return N&uacute;mero de elementos anexados a la lista
	 */
	public int count()
	{
		return nElementosAnniadidos ;
	}
	
	/**
	 * Agrega un elemento a la lista con la clave indicada
	 * @param clave
	 * 			Puntero de posicion
	 * @param valor
	 * 			Actualiza el valor del puntero
	 */
	public void anniadirElemento (Object clave, Object valor)
	{
		// The counter goes up before put, so a put that throws on null still counts as an
		// addition.
		nElementosAnniadidos ++ ;
		hash.put(clave, valor);
	}
	
	/**
	 * Agrega un elemento a la lista, en este caso el puntero de posicion o clave es un 
	 * entero
	 * @param clave
	 * 			Puntero de posicion
	 * @param valor
	 * 			Actualiza el valor del puntero
	 */
	public void anniadirElemento (int clave, Object valor)
	{
		nElementosAnniadidos ++ ;
		hash.put( clave, valor);
	}
	
	/**
	 * Vacia la tabla hash
	 */
	public void clear()
	{
		hash.clear() ;
		nElementosAnniadidos = 0;
	}
	
	/**
	 * Funcion interna
	 * @return Devuelve el n&uacute;mero de elementos anexados a la lista
	 */
	public int countElements()
	{
		return nElementosAnniadidos ;
	}

	/**
	 * Devuelve el mapa interno que almacena los elementos anexados a la lista
	 * @return Mapa con los objetos almacenados en la lista
	 */
	public Map<Object, Object> getHash()
	{
		// This is the live map. Changes made through it do not update nElementosAnniadidos.
		return hash;
	}
}
