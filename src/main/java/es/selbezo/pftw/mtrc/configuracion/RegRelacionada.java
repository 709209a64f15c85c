/*
 * Holds a table id and the list of tables related to it; addRelacionada appends and returns the
 * new list size, and clone copies the list so the two objects do not share it.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrp.configuracion.IRegRelacionada;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class RegRelacionada implements Serializable, IRegRelacionada {

	private static final long serialVersionUID = 1L;
	
	private String idTabla = "";

	/**
	 * Starts as an empty list; setTablaRelacionada keeps the caller's list itself, so the caller's
	 * later changes show here.
	 */
	private List<String> tablaRelacionada = null;

	public RegRelacionada() {
		this.idTabla = "";
		this.tablaRelacionada = new ArrayList<String>();

	}

	public String getIdTabla() {
		return this.idTabla;
	}

	public void setIdTabla(String valor) {
		this.idTabla = valor;
	}

	public List<String> getTablaRelacionada() {
		return this.tablaRelacionada;
	}

	public void setTablaRelacionada(List<String> arr) {
		this.tablaRelacionada = arr;
	}

	public int addRelacionada(String tabla) {
		this.tablaRelacionada.add(tabla);
		return this.tablaRelacionada.size();
	}
	
	public IRegRelacionada clone() throws CloneNotSupportedException { 

		IRegRelacionada r = new RegRelacionada();
			
		r.setIdTabla(this.getIdTabla());
		r.setTablaRelacionada(new ArrayList<String>(this.getTablaRelacionada()));
		
		return r;
		
	}
}
