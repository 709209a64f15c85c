package es.selbezo.pftw.mtrc.utilidades;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/***********************************************************************
 * <p>
 * Clase HashmapEx
 * </p>
 * <p>
 * Clase para gestionar Map con minŭsculas y mayŭsculas
 * </p>
 * 
 ***********************************************************************/

public final class HashmapEx extends HashMap<Object, Object> implements Serializable {

	/** Serial Version UID */
	private static final long	serialVersionUID	= 1L;

	/***********************************************************************
	 * <p>
	 * Metodo get
	 * </p>
	 * <p>
	 * Funcion para sobreescribir el metodo get de Map
	 * </p>
	 * 
	 * @param key : String que representa a la clave
	 ***********************************************************************/
	@Override
	public Object get(Object key) {
		// Keys are wrapped in HashMapExString on every store and lookup, because a raw String
		// would never equal a stored wrapper. Matching stays case-sensitive.
		return super.get(new HashMapExString(key));
	}

	/***********************************************************************
	 * <p>
	 * Metodo put
	 * </p>
	 * <p>
	 * Funcion para sobreescribir el metodo put de Map, encasilla la clave HashMapExString
	 * </p>
	 * 
	 * @param key : String que representa a la clave
	 * @param value : Object que representa el valor
	 ***********************************************************************/
	@Override
	public Object put(Object key, Object value) {
		// Stored keys are wrappers, so keySet and entrySet return HashMapExString objects; their
		// toString gives the text back.
		return super.put(new HashMapExString(key), value);
	}

	/***********************************************************************
	 * <p>
	 * Metodo containsKey
	 * </p>
	 * <p>
	 * Funcion para sobreescribir el metodo containsKey de Map
	 * </p>
	 * 
	 * @param key : String que representa a la clave
	 ***********************************************************************/
	@Override
	public boolean containsKey(Object key) {
		// Wrapped the same way as in put, otherwise no key would ever match.
		return super.containsKey(new HashMapExString(key));
	}

	/***********************************************************************
	 * <p>
	 * Metodo remove
	 * </p>
	 * <p>
	 * Funcion para sobreescribir el metodo remove de Map
	 * </p>
	 * 
	 * @param key : String que representa a la clave
	 ***********************************************************************/
	@Override
	public Object remove(Object key) {
		return super.remove(new HashMapExString(key));
	}

	/***********************************************************************
	 * <p>
	 * Metodo putAll
	 * </p>
	 * <p>
	 * Funcion para sobreescribir el metodo putAll de Map, encasilla las claves HashMapExString
	 * </p>
	 * 
	 * @param m : Map con las claves y valores a copiar
	 ***********************************************************************/
	@Override
	public void putAll(Map<?, ?> m) {
		// Keys that are already wrapped are kept as they are, because wrapping a wrapper throws
		// ClassCastException in its constructor. This calls super.put directly, so the key is not
		// rewrapped through put.
		for (Map.Entry<?, ?> e : m.entrySet())
			super.put(e.getKey() instanceof HashMapExString ? e.getKey() : new HashMapExString(e.getKey()), e.getValue());
	}

}
