/*
 * A HashMap whose containsKey and get match String keys while ignoring case, by scanning every
 * stored key in turn, so these lookups take time proportional to the map size; put, remove and the
 * other inherited methods still compare keys exactly.
 */
package es.selbezo.pftw.mtrc.utilidades;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Mapa cuyas claves de tipo String se buscan sin distinguir mayusculas y minusculas</p>
 *
 */

public class HashMapNoCase<K, V> extends HashMap<K, V> implements Map<K, V> {
	
	/** Serial Version UID */
	private static final long 	serialVersionUID	= 1L;

	@Override
	public boolean containsKey(Object clave) {
		try {
			String val = null;
			// When two stored keys differ only in case, the first one the key set iteration
			// reaches wins.
			for (Iterator<K> i = keySet().iterator(); i.hasNext();)
				if ((val = (String)i.next()) != null && val.equalsIgnoreCase((String)clave))
					return true;
		} catch (Exception ex) {
			// A non-String key or argument makes the cast throw ClassCastException, so the lookup
			// falls back to exact HashMap matching.
			return super.containsKey(clave);
		}
		return false;
	}

	@Override
	public V get(Object clave) {
		try {
			String val = null;
			for (Iterator<K> i = keySet().iterator(); i.hasNext();)
				if ((val = (String)i.next()) != null && val.equalsIgnoreCase((String)clave))
					return super.get(val);
		} catch (Exception ex) {
			return super.get(clave);
		}
		return null;
	}
}
