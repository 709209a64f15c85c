package es.selbezo.pftw.mtrc.utilidades;

import java.io.Serializable;

/***********************************************************************
 * <p>
 * Clase HashMapExString
 * </p>
 * <p>
 * Clase soporte para permitir el uso de minusculas y mayusculas como diferentes
 * </p>
 * 
 ***********************************************************************/

public final class HashMapExString implements Serializable {

	/** Serial Version UID */
	private static final long	serialVersionUID	= 1L;

	/**
	 * Only state of the wrapper; it is set in the constructor and never reassigned.
	 */
	private String	mString;

	/***********************************************************************
	 * <p>
	 * Metodo HashMapExString
	 * </p>
	 * <p>
	 * Constructor
	 * </p>
	 * 
	 * @param s
	 ***********************************************************************/
	public HashMapExString(Object s) {
		// Any non-String argument throws ClassCastException here; null is accepted.
		mString = (String)s;
	}

	/***********************************************************************
	 * <p>
	 * Metodo toString
	 * </p>
	 * <p>
	 * Funcion para la reescritura del comando ToString
	 * </p>
	 ***********************************************************************/
	public String toString() {
		return mString;
	}

	/***********************************************************************
	 * <p>
	 * Metodo equals
	 * </p>
	 * <p>
	 * Funcion para reescribir el comando equals
	 * </p>
	 ***********************************************************************/
	public boolean equals(Object obj) {
		if (obj == null)
			return (mString == null);

		// The comparison is case-sensitive, and the argument must be a HashMapExString or the cast
		// throws.
		return mString.equals(((HashMapExString)obj).mString);
	}

	/***********************************************************************
	 * <p>
	 * Metodo hashCode
	 * </p>
	 * <p>
	 * Funcion para reescribir el comando hashCode
	 * </p>
	 ***********************************************************************/
	public int hashCode() {
		// Equal strings give equal hashes, which matches equals.
		return mString.hashCode();
	}

}
