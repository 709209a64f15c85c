/*
 * Holds one rule: numeric id, condition, operations for the true and false outcomes, destinations,
 * discriminant, rule type, order and the list of partidas it covers. Text setters turn null into
 * an empty string, and getDestinos splits the destination string by a configurable separator.
 * inicializaRegRegla or setPartidas must run before addPartida or clone, since the partidas list
 * starts as null.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrc.utilidades.StringUtility;
import es.selbezo.pftw.mtrp.configuracion.IRegRegla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class RegRegla implements Serializable, IRegRegla {

	private static final long serialVersionUID = 1L;
	private int idRegla = 0;

	private String condicion = "";

	private String operacionV = "";

	private String operacionF = "";

	private String destino = "";

	private String discriminante = "";

	/**
	 * Integer.MAX_VALUE stands for no explicit order; setOrden maps 0 to it.
	 */
	private int orden = Integer.MAX_VALUE;
	
	private String usuarioDepurando;

	/**
	 * inicializaRegRegla does not reset this, so a custom separator survives reinitialisation.
	 */
	private String separadorDestinos = ";";

	private List<String> partidas = null;
	
	private String tipoRegla;

	

	/**
	 * Also resets partidas to a new empty list, the debugging user to an empty string and the
	 * order to Integer.MAX_VALUE, discarding earlier values.
	 */
	public void inicializaRegRegla(int idReg, String condic, String opVerdadero, String opFalsa,
            String destn, String discrim, String tipoReg) {
		this.idRegla = idReg;
		this.setCondicion(condic);
		this.setOperacionV(opVerdadero);
		this.setOperacionF(opFalsa);
		this.setDestino(destn);
		this.setDiscriminante(discrim);
		this.setTipoRegla(tipoReg);
		
		this.partidas = new ArrayList<String>();
		this.usuarioDepurando = "";
	    this.orden = Integer.MAX_VALUE;
	}


	public int getIdRegla() {
		return idRegla;
	}

	public void setIdRegla(int id) {
		idRegla = id;
	}

	/**
	 * Null or non-numeric text sets the id to 0.
	 */
	public void setIdRegla(String id) {
		try {
			idRegla = Integer.valueOf(id);
		} catch (Exception ex) {
			idRegla = 0;
		}
	}

	public String getCondicion() {
		return condicion;
	}

	public void setCondicion(String c) {
		if (c == null)
			condicion = "";
		else
			condicion = c;
	}

	public String getOperacionV() {
		return operacionV;
	}

	public void setOperacionV(String opv) {
		if (opv == null)
			operacionV = "";
		else
			operacionV = opv;
	}

	public String getOperacionF() {
		return operacionF;
	}

	public void setOperacionF(String opf) {
		if (opf == null)
			operacionF = "";
		else
			operacionF = opf;
	}

	public String getDestino() {
		return destino;
	}

	/**
	 * Splits destino on separadorDestinos and trims each piece, so spaces around separators are
	 * dropped.
	 */
	public String[] getDestinos() throws ExceptionMotor {
		String[] res = StringUtility.getStringUtility().split(destino, separadorDestinos);
		for (int i = 0; i < res.length; i++) {
			res[i] = res[i].trim();
		}
		return res;
	}

	public String getSeparadorDestinos() {
		return separadorDestinos;
	}

	public void setSeparadorDestinos(String valor) {
		separadorDestinos = valor;
	}


	public void setDestino(String des) {
		if (des == null) {
			destino = "";
		} else
			destino = des;
	}

	public String getDiscriminante() {

		return discriminante;
	}

	public void setDiscriminante(String dis) {

		if (dis == null)
			this.discriminante = "";
		else
			this.discriminante = dis;
	}

	public String getTipoRegla(){
		return this.tipoRegla;
	}
	public void setTipoRegla(String sTipoRegla){
		if (sTipoRegla == null){
			this.tipoRegla = "";
		} else{
			this.tipoRegla = sTipoRegla;
		}
	}
	
	public List<String> getPartidas() {
		return partidas;
	}


	public void setPartidas(List<String> arr) {
		this.partidas = arr;
	}


	/**
	 * Returns the list size after adding, which counts this partida; duplicates are kept.
	 */
	public int addPartida(String partida) {
		this.partidas.add(partida);
		return this.partidas.size();
	}
	
	public int getOrden() { return orden;}
	public void setOrden(int o) { if (o==0) {orden=Integer.MAX_VALUE;} 
	                              else {orden=o;} }
	public void setUsuarioDepurando(String usuarioDepurando) {
		this.usuarioDepurando = usuarioDepurando;
	}
	public String getUsuarioDepurando() {
		return usuarioDepurando;
	}
	public String toString() {
		return "Regla " + this.getIdRegla() + " (" + this.getTipoRegla()+")";
	}
	
	/**
	 * Copies each field; partidas gets a new list with the same elements, so adding to the clone
	 * leaves this rule untouched. An order of Integer.MAX_VALUE passes through setOrden unchanged.
	 */
	public IRegRegla clone() throws CloneNotSupportedException { 

		IRegRegla r = new RegRegla();
		
		r.setCondicion(this.getCondicion());
		r.setDestino(this.getDestino());
		r.setDiscriminante(this.getDiscriminante());
		r.setIdRegla(this.getIdRegla());
		r.setOperacionF(this.getOperacionF());
		r.setOperacionV(this.getOperacionV());
		r.setOrden(this.getOrden());
		r.setPartidas(new ArrayList<String>(this.getPartidas()));
		r.setSeparadorDestinos(this.getSeparadorDestinos());
		r.setTipoRegla(this.getTipoRegla());
		r.setUsuarioDepurando(this.getUsuarioDepurando());
		
		return r;

		
	}
}
