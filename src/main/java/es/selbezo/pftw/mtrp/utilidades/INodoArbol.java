/*
 * Declares a serializable tree node with a name and a value, access to children by index or by
 * name, a parent link that can be read and set, and two ways to append a child, by name or by
 * node.
 */
package es.selbezo.pftw.mtrp.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;

/**
 * Nodo del &aacute;rbol de tablas del motor.
 */
public interface INodoArbol extends Serializable {

	public abstract String getNombreNodo();

	public abstract String getValorNodo();

	public abstract int numeroHijos();

	public abstract INodoArbol getHijo(int index) throws ExceptionMotor;

	public abstract INodoArbol get(int index) throws ExceptionMotor;

	public abstract INodoArbol buscaHijo(String nombre) throws ExceptionMotor;

	public abstract INodoArbol getParent() throws ExceptionMotor;

	public abstract void setParent(INodoArbol padre);

	public abstract int appendHijo(String nombre);

	public abstract int appendHijo(INodoArbol nodo);
}
