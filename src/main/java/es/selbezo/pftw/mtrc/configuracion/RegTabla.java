/*
 * Describes a table: its id, nesting level, physical table name and parent table name. The
 * physical name defaults to the id and the parent to an empty string, and clone copies all four
 * fields into a new instance.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrp.configuracion.IRegTabla;

import java.io.Serializable;

public final class RegTabla implements Serializable, IRegTabla {

	private static final long serialVersionUID = 1L;
	
	private String idTabla;

	private int nivel;

	private String tablaFisica;

	private String tablaPadre;
	public RegTabla() {
		this("", 0);

	}

	/**
	 * tablaFisica starts equal to sIdTabla, so setTablaFisica is needed only when the physical
	 * name differs.
	 */
	public RegTabla(String sIdTabla, int iNivel) {
		this.idTabla = sIdTabla;
		this.nivel = iNivel;
		this.tablaFisica = sIdTabla;
		this.tablaPadre = "";
	}

	public String getIdTabla() {
		return this.idTabla;
	}

	public void setIdTabla(String valor) {
		this.idTabla = valor;
	}

	public int getNivel() {
		return this.nivel;
	}

	public void setNivel(int valor) {
		this.nivel = valor;
	}

	/**
	 * Null or non-numeric text sets the level to 0.
	 */
	public void setNivel(String valor) {
		try {
			this.nivel = Integer.valueOf(valor).intValue();
		} catch (Exception ex) {
			this.nivel = 0;
		}
	}

	public String getTablaFisica() {
		return this.tablaFisica;
	}

	public void setTablaFisica(String valor) {
		this.tablaFisica = valor;
	}
	
	public void setTablaPadre(String tablaPadre) {
		this.tablaPadre = tablaPadre;
	}

	 public String getTablaPadre() {
			return this.tablaPadre;
	 }
	/**
	 * Leaves out the parent table, e.g. id A at level 1 with default physical name prints "A 1 A".
	 */
	public String toString() {
		return this.getIdTabla() + " " + this.getNivel() + " "
				+ this.getTablaFisica();
	}
	
	public IRegTabla clone() throws CloneNotSupportedException { 
		IRegTabla r = new RegTabla();
		
		r.setIdTabla(this.getIdTabla());
		r.setNivel(this.getNivel());
		r.setTablaFisica(this.getTablaFisica());
		r.setTablaPadre(this.getTablaPadre());
		
		return r;
		
	}
}
