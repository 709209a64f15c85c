package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementaci&oacute;n de nodo del &aacute;rbol utilizado en el motor.
 * <p>Cada nodo que contiene el &aacute;rbol puede tener n nodos hijos, esta implementaci&oacute;n
 * es natural y facilita la manipulaci&oacute;n de los nodos hijos.</p>
 *
 */
public final class NodoArbol implements Serializable, INodoArbol
{
	/**
	 * Identificador &uacute;nico de versi&oacute;n
	 */
	private static final long serialVersionUID = 1L;
	private String nombreNodo = "";
	private String valorNodo = "";
	private List<INodoArbol> listaHijos = new ArrayList<INodoArbol>();
	/**
	 * Stays null for a root node. appendHijo sets it on every node it adds.
	 */
	private INodoArbol parentNode = null;
		
	/**
	 * Constructor de la clase, en ella se asigna el nombre del nodo y se inicializar&aacute; el
	 * valor del nodo.
	 * @param nombre
	 * 			Nombre del nodo
	 */
	public NodoArbol(String nombre)
	{
		nombreNodo = nombre;
		// The value defaults to the name, so toString shows the name until setValorNodo changes
		// it.
		valorNodo = nombre;
	}
	
	/**
	 * Constructor de la clase, en ella se asigna el nombre del nodo y se inicializar&aacute; el
	 * valor del nodo con un valor independiente.
	 * @param nombre
	 * 			Nombre del nodo
	 * @param valor
	 * 			Valor del nodo
	 */
	public NodoArbol(String nombre, String valor)
	{
		nombreNodo = nombre;
		valorNodo = valor;
	}
	
	/**
	 * Otro constructor de la clase, en esta ocasi&oacute;n se pasa el nombre del nodo, su
	 * valor, y por &uacute;ltimo se pasa como tercer par&aacute;metro la instancia del
	 * nodo padre de forma que se hace una asignacion directa para crear la hija de la rama.
	 * @param nombre
	 * 			Nombre del nodo
	 * @param valor
	 * 			Valor del nodo
	 * @param parent
	 * 			Instancia del nodo padre
	 */
	private NodoArbol(String nombre, String valor, INodoArbol parent)
	{
		// Used only by appendHijo(String, String). appendHijo(INodoArbol) assigns the same parent
		// again.
		nombreNodo = nombre;
		valorNodo = valor;
		parentNode = parent;
	}
	
	/**
	 * Determina el n&uacute;mero de nodos hijos de la rama actual
	 */
	public int numeroHijos()
	{
		return listaHijos.size();
	}
	
	/**
	 * Alias del método numeroHijos
	 * @return El n&uacute;mero de nodos hijos
	 * @see #numeroHijos()
	 */
	public int size()
	{
		return numeroHijos();
	}
	
	/**
	 * Sobrecargamos el método toString para evitar conversiones de tipo o similar al intentar 
	 * obtener el valor del nodo de la rama del árbol.
	 * @return El valor actual del nodo de encuentra asignado y dicho con otras palabras el valor
	 * 		   de la propiedad this.valorNodo.
	 */
	public String toString()
	{
		// Returns the value, not the name. It is null if the node was created with a null value.
		return valorNodo;
	}
	
	/**
	 * Obtiene el contenido o valor del nodo del árbol en cuesti&oacute;n.
	 * @return El valor del nodo del &aacute;rbol
	 */
	public String getValorNodo()
	{
		return this.toString();
	}
	
	/**
	 * Obtiene el nombre del nodo actual.
	 * @return Nombre del nodo
	 */
	public String getNombreNodo()
	{
		return nombreNodo;
	}
	
	/**
	 * Actualizamos el valor de la propiedad valorNodo.
	 * @param nuevoValor
	 * 			Nuevo valor del nodo
	 * @return true si se actualiza el valor o sino devuelve false
	 */
	public boolean setValorNodo(String nuevoValor)
	{
		try
		{
			// A field assignment cannot throw, so this always returns true.
			valorNodo = nuevoValor;
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Busca recursivamente en la rama el nodo identificado por nombre en el argumento,
	 * incluido el propio nodo actual.
	 * @param nombre
	 * 			Nombre del nodo a localizar
	 * @return El nodo localizado siendo este de tipo INodoArbol, o null si no se encuentra
	 * @exception ExceptionMotor 
	 * @see INodoArbol
	 */
	public INodoArbol buscaHijo(String nombre) throws ExceptionMotor
	{
		try
		{
			INodoArbol ret = null;
			
			// The search is depth-first in insertion order: each child is compared, then its
			// subtree is searched, before moving on to the next sibling. Names are compared
			// ignoring case.
			for (int i = 0; i < listaHijos.size(); i++)
			{
				ret = listaHijos.get( i );
				if ( ret.getNombreNodo() .equalsIgnoreCase(nombre) )
					return ret;
				else
				{
					ret = ret.buscaHijo( nombre );
					if ( ret != null )
						return ret;
				}
			}
				
			// The node itself is compared last, so a descendant with the same name wins. A root
			// "A" with child "B", and a grandchild "a" under "B", returns that grandchild for "a".
			// A null nombre that reaches this line throws NullPointerException, wrapped into
			// ExceptionMotor.
			if ( nombre.equalsIgnoreCase(nombreNodo) )
			   return this;

			return null ;
		}
		catch (ExceptionMotor ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor (ex) ;
		}
	}
	
	/**
	 * Obtiene un nodo hijo de la rama actual recogiéndolo del índice pasado
	 * @param index
	 * 			Número de nodo hijo a recuperar
	 * @throws ExceptionMotor cualquier excepci&oacute;n.
	 */
	public INodoArbol getHijo(int index) throws ExceptionMotor
	{
		try
		{
			// An out-of-range index throws IndexOutOfBoundsException, wrapped into ExceptionMotor.
			return listaHijos.get(index);
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Alias del método getHijo
	 * @param index
	 * 			indice del elemento a localizar
	 * @throws ExceptionMotor cualquier excepci&oacute;n.
	 * @return INodoArbol Nodo recuperado del array
	 * @see #getHijo(int)
	 */
	public INodoArbol get(int index) throws ExceptionMotor
	{
		return this.getHijo(index);
	}
	
	/**
	 * Busca un hijo directo del nodo actual por nombre
	 * @param nombre
	 * 			Nombre del nodo a localizar
	 * @throws ExceptionMotor cualquier excepci&oacute;n.
	 */
	public INodoArbol getHijo(String nombre) throws ExceptionMotor
	{
		try
		{
			INodoArbol ret = null;

			// Only direct children are searched, ignoring case. The first match in insertion order
			// wins, so later children with the same name cannot be reached by name.
			for (int i = 0; i < listaHijos.size(); i++)
			{
				ret = listaHijos.get( i );
				if (ret.getNombreNodo().equalsIgnoreCase(nombre))
				{
					return ret;
				}
			}
			// No match gives null, not an exception.
			return null;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Alias del m&eacute;todo getHijo
	 * @param nombre
	 * 			Nombre del nodo hijo a localizar
	 * @throws ExceptionMotor cualquier excepci&oacute;n.
	 * @return INodoArbol Localiza y recupera el nodo de arbol del hijo solicitado
	 * @see #getHijo(String)
	 */
	public INodoArbol get(String nombre) throws ExceptionMotor
	{
		return this.getHijo(nombre);
	}
	
	/**
	 * Obtiene el nodo padre del nodo actual.
	 * @throws ExceptionMotor cualquier excepci&oacute;n.
	 */
	public INodoArbol getParent() throws ExceptionMotor
	{
		try
		{						
			if (parentNode == null)
			{
				return null;
			}
			else
			{
				return parentNode;
			}
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Se asigna el valor como nodo padre de la rama
	 * @param padre
	 * 			Nodo padre a asignar
	 */
	public void setParent(INodoArbol padre)
	{
		this.parentNode = padre;
	}
		
	/**
	 * A&ntilde;ade un nodo hijo a la rama del &aacute;rbol con el mismo nombre y el mismo valor
	 * que se pasa como argumento del método.
	 * <p>En realidad solo se llama al método appendHijo(nombre, nombre);
	 * @param nombre
	 * 			Nombre y valor del nodo a insertar
	 * @return El resultado de appendHijo(nombre, nombre).
	 * @see #appendHijo(String,String)
	 */
	public int appendHijo(String nombre)
	{
		return appendHijo(nombre, nombre);
	}
	
	/**
	 * A&ntilde;ade un nodo hijo con el nombre y el valor indicados.
	 * @param nombre
	 * 			Identificador del nodo
	 * @param valor
	 * 			Valor del nodo
	 * @return Devuelve el número de hijos del nodo actual o -1 si se produce un error
	 */
	public int appendHijo(String nombre, String valor)
	{
		try
		{
			// Returns the child count after adding, not the new child's index. The first child
			// gives 1.
			return appendHijo(new NodoArbol(nombre, valor, this));
		}
		catch (Exception ex)
		{			
			// The error is reported and -1 returned instead of being thrown.
			FuncionesUtiles.getFuncionesUtiles().muestraError(ex);
			return -1;
		}
	}
	
	/**
	 * A&ntilde;ade una nueva rama al nodo actual, la instancia llega como un
	 * objeto de tipo INodoArbol
	 * @param nodo
	 * 			Instancia nueva con la estructura ya rellenada
	 * @return N&uacute;mero de hijos del nodo actual tras a&ntilde;adir el nodo
	 * @see INodoArbol
	 */
	public int appendHijo(INodoArbol nodo)
	{		
		// Any previous parent is overwritten, but the node is not removed from that parent's child
		// list.
		nodo.setParent(this);
		listaHijos.add(nodo);
		// A result of n means the new child sits at index n - 1.
		return listaHijos.size();
	}	
}
