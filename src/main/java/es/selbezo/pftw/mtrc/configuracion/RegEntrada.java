/*
 * Holds the configuration of one input field as a map from upper-cased property names to string
 * values, with typed getters and setters built on top. Getters parse or convert the stored string
 * and fall back to an empty string, 0 or false when the key is missing or unparseable. Setting the
 * data type normalises aliases and resets the default value to one suited to that type, so the
 * default must be set after the type. esValorPorDefecto compares a candidate value with that
 * default using numeric, boolean or text rules chosen by the type.
 */
package es.selbezo.pftw.mtrc.configuracion;

import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class RegEntrada implements Serializable, IRegEntrada {

	private static final long serialVersionUID = 1L;
	/**
	 * Backing store for every property; setPropiedad and getPropiedad upper-case the keys, and a
	 * value can be null when a caller stores null.
	 */
	private Map<String , String> arrayDePropiedades = null;

    /**
     * Seeds ESTADO with IMotor.HABILITADO and NUMERODECIMALES with "0", so a fresh entry is
     * enabled and getTamannioTotal takes its LONGITUD branch.
     */
    public RegEntrada() {
        arrayDePropiedades = new HashMap<String , String>();
        arrayDePropiedades.clear();
        arrayDePropiedades.put("ESTADO", String.valueOf(IMotor.HABILITADO));
        arrayDePropiedades.put("NUMERODECIMALES", "0");
    }


    /**
     * idVariable fills both IDVARIABLE and IDPARTIDA. The type is set before the default because
     * setTipoDato overwrites VALORPORDEFECTO with a type-based value, and swapping the calls would
     * lose valorInicial. A null valorInicial is stored as null and later replaced by the type
     * default in getValorInicial; a null tipoDato throws NullPointerException.
     */
    public void inicializaRegEntrada(String idVariable, String idTabla,
                                     String tipoDato, String valorInicial) {
        setIdVariable(idVariable);
        setIdPartida(idVariable);
        setTipoDato(tipoDato);
        setValorPorDefecto(valorInicial);
        setIdTabla(idTabla);
    }

    /**
     * Upper-casing makes names case-insensitive; TIPODATO goes through setTipoDato so it gets the
     * alias mapping and the default reset. A null name throws NullPointerException.
     */
    public void setPropiedad(String nombrePropiedad, String valor) {
        if (nombrePropiedad.equalsIgnoreCase("TIPODATO"))
            setTipoDato(valor);
        else
            arrayDePropiedades.put(nombrePropiedad.toUpperCase(), valor);
    }

    public String getPropiedad(String nombrePropiedad) {
        return arrayDePropiedades.get(nombrePropiedad.toUpperCase());
    }
    
    /**
     * Returns the live backing map, so writes through it skip upper-casing and the TIPODATO
     * handling.
     */
    public Map<String,String> getPropiedades() {
    	return this.arrayDePropiedades;
    }
    
    /**
     * A missing key makes getPropiedad return null and toString throw, which becomes an empty
     * string; the other string getters follow the same pattern.
     */
    public String getIdPartida() {
        try {
            return getPropiedad("IDPARTIDA").toString();
        } catch (Exception ex) {
            return "";
        }
    }


    public void setIdPartida(String idPar) {
        if (idPar == null)
            this.setPropiedad("IDPARTIDA", "");
        else
            this.setPropiedad("IDPARTIDA", idPar);
    }


    public String getIdVariable() {
        try {
            return getPropiedad("IDVARIABLE").toString();
        } catch (Exception ex) {
            return "";
        }
    }


    public void setIdVariable(String idVar) {
        if (idVar == null)
            this.setPropiedad("IDVARIABLE", "");
        else
            this.setPropiedad("IDVARIABLE", idVar);
    }


    /**
     * The mixed-case key is upper-cased on both read and write, so it is held as IDTABLA.
     */
    public String getIdTabla() {
        try {
            return getPropiedad("idTabla").toString();
        } catch (Exception ex) {
            return "";
        }
    }


    public void setIdTabla(String tab) {

        if (tab == null)
            this.setPropiedad("idTabla", "");
        else
            this.setPropiedad("idTabla", tab);
    }

    public String getTipoDato() {
        try {
            return getPropiedad("TIPODATO").toString();
        } catch (Exception ex) {
            return "";
        }
    }


    /**
     * Maps known aliases to canonical names ignoring case, e.g. "cadnum" becomes CADENA_NUMERICA;
     * unknown values are stored unchanged, case included. A null value throws
     * NullPointerException. estimarValorInicial then replaces any earlier default.
     */
    public void setTipoDato(String valor) {
        if (valor.equalsIgnoreCase("Cadena")) {
            valor = "CADENA";
        } else if (valor.equalsIgnoreCase("Email")) {
            valor = "EMAIL";
        } else if (valor.equalsIgnoreCase("CadNum")) {
            valor = "CADENA_NUMERICA";
        } else if (valor.equalsIgnoreCase("CadNum2")) {
            valor = "CADENA_NUMERICA_2";
        } else if (valor.equalsIgnoreCase("Logico")) {
            valor = "LOGICO";
        } else if (valor.equalsIgnoreCase("Entero")) {
            valor = "ENTERO";
        } else if (valor.equalsIgnoreCase("Doble")) {
            valor = "DOBLE";
        } else if (valor.equalsIgnoreCase("Fecha")) {
            valor = "FECHA";
        } else if (valor.equalsIgnoreCase("Tel")){
       	    valor = "TEL";
        } else if (valor.equalsIgnoreCase("BigDecimal")){
            valor = "BIGDECIMAL";
        }
        arrayDePropiedades.put("TIPODATO", valor);
        this.estimarValorInicial();
    }


    public int getNumDecimales() {
        try {
            return Integer.valueOf(getPropiedad("NUMERODECIMALES").toString()).intValue();
        } catch (Exception ex) {
            return 0;
        }
    }

    public void setNumDecimales(int numeroDecimales) {
        setPropiedad("NUMERODECIMALES", String.valueOf(numeroDecimales));
    }


    /**
     * Null or non-numeric text stores 0 decimals.
     */
    public void setNumDecimales(String numeroDecimales) {
        int numDecimales = 0;
        try {
            numDecimales = Integer.valueOf(numeroDecimales);
        } catch (Exception ex) {
            numDecimales = 0;
        }
        setNumDecimales(numDecimales);
    }


    public void setEstadoInicial(int valor) {
        setPropiedad("ESTADO", String.valueOf(valor));
    }


    /**
     * Unparseable or null text stores 0, whatever the previous state was.
     */
    public void setEstadoInicial(String valor) {
        int estadoInicial = 0;
        try {
            estadoInicial = Integer.valueOf(valor);
        } catch (Exception ex) {
            estadoInicial = 0;
        }
        this.setEstadoInicial(estadoInicial);
    }

    public int getEstadoInicial() {
        try {
            return Integer.valueOf(getPropiedad("ESTADO").toString()).intValue();
        } catch (Exception ex) {
            return 0;
        }
    }


    public void setValorPorDefecto(String valor) {
        setPropiedad("VALORPORDEFECTO", valor);
    }

    /**
     * With no stored default, derives one from the type, stores it and returns it, e.g. type
     * ENTERO gives "0"; with no type either, the result is an empty string.
     */
    public String getValorInicial() {
        try {
            return getPropiedad("VALORPORDEFECTO").toString();
        } catch (Exception ex) {
            this.estimarValorInicial();
            Object ret = getPropiedad("VALORPORDEFECTO");
            if(ret==null) return "";
            else return ret.toString();
        }
    }


    /**
     * ENTERO, DOBLE, BIGDECIMAL and CADENA_NUMERICA get "0", LOGICO gets "false", any other type
     * an empty string; with no type nothing changes.
     */
    private void estimarValorInicial() {
        try {
            if (this.getPropiedad("TIPODATO") == null)
                return;
            String tipoDato = getPropiedad("TIPODATO").toString();
            if (tipoDato.equalsIgnoreCase("ENTERO") ||
                tipoDato.equalsIgnoreCase("DOBLE") || tipoDato.equalsIgnoreCase("BIGDECIMAL")||tipoDato.equalsIgnoreCase("CADENA_NUMERICA"))
                    this.setPropiedad("VALORPORDEFECTO", "0");
            else if (tipoDato.equalsIgnoreCase("LOGICO"))
                this.setPropiedad("VALORPORDEFECTO", "false");
            else
                this.setPropiedad("VALORPORDEFECTO", "");
        } catch (Exception ex) {
        }
    }


    /**
     * Numeric types compare as doubles, so "0.0" matches a default of "0". LOGICO uses
     * Boolean.valueOf, so any text other than "true" in any case matches a "false" default. Other
     * types compare trimmed text ignoring case, and for CADENA_NUMERICA and CADENA_NUMERICA_2 "0"
     * or an empty string also counts. A null value, unparseable number or missing type gives
     * false.
     */
    public boolean esValorPorDefecto(String valor) {
        try {
            if (getPropiedad("TIPODATO") == null)
                return false;
            String tipoDato  = getPropiedad("TIPODATO").toString();
            if (esTipoNumerico()) {
                try {
                	   if (Double.valueOf(valor.toString()).doubleValue() ==
                            Double.valueOf(getValorInicial()).doubleValue())
                            return true;
                        else
                            return false;  
                } catch (Exception ex) {
                    return false;
                }
            } else if (tipoDato.equalsIgnoreCase("LOGICO")) {
                     try {
                       if (Boolean.valueOf(valor.toString()).booleanValue() ==
                        Boolean.valueOf(getValorInicial()).booleanValue())
                        return true;
                    else
                        return false;

                } catch (Exception ex) {
                    return false;
                }

            } else {
                try {
                    if (valor.trim().equalsIgnoreCase(getValorInicial().trim()))
                        return true;
                    if ((valor.equalsIgnoreCase("0") || valor.equalsIgnoreCase("")) &&
                            (tipoDato.equalsIgnoreCase("CADENA_NUMERICA") ||
                             tipoDato.equalsIgnoreCase("CADENA_NUMERICA_2")))
                        return true;
                    else
                        return false;
                } catch (Exception ex) {
                    return false;
                }
            }

        } catch (Exception ex) {
            return false;
        }
    }


    public String getLanzaVentana() {
        try {
            return getPropiedad("LANZAVENTANA").toString();
        } catch (Exception ex) {
            return "";
        }
    }


    /**
     * Uses NUMEROENTEROS plus NUMERODECIMALES when the former is non-blank, e.g. 5 and 2 give 7;
     * otherwise LONGITUD plus NUMERODECIMALES when the latter is non-blank, the usual case given
     * the constructor's "0"; otherwise the field length. A missing or non-numeric operand makes
     * the result 0.
     */
    public int getTamannioTotal() {
        try {
            if (getPropiedad("NUMEROENTEROS") !=null && getPropiedad("NUMEROENTEROS").trim().length() > 0)
                return Integer.parseInt(getPropiedad("NUMEROENTEROS")) +
                    Integer.parseInt(getPropiedad("NUMERODECIMALES"));
            else if (getPropiedad("NUMERODECIMALES") !=null && getPropiedad("NUMERODECIMALES").trim().length() > 0)
                return Integer.parseInt(getPropiedad("LONGITUD")) +
                    Integer.parseInt(getPropiedad("NUMERODECIMALES"));
            else
                return getTamannioCampo();
        } catch (Exception ex) {
            return 0;
        }
    }


    public int getTamannioCampo() {
        try {
            return Integer.valueOf(getPropiedad("LONGITUD").toString()).intValue();
        } catch (Exception ex) {
            return 0;
        }
    }


    /**
     * Returns 1 for "true", "S" or "T" in any case and 0 otherwise, including when the property is
     * absent.
     */
    public int getAdmiteNegativo() {
        try {
            String an = getPropiedad("ADMITENEGATIVOS").toString();
            if (an.equalsIgnoreCase("true")|| an.equalsIgnoreCase("S")|| an.equalsIgnoreCase("T"))
                return 1;
            else
                return 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * True only when MULTILINEA parses to exactly 1.
     */
    public boolean getMultiLinea() {
        try {
            return (Integer.valueOf(getPropiedad("MULTILINEA").toString()).intValue() == 1);
        } catch (Exception ex) {
            return false;
        }
    }

	
	/**
	 * CADENA_NUMERICA counts as text here, which is why esValorPorDefecto handles it in the text
	 * branch; an unset type reads as an empty string and gives false.
	 */
	public boolean esTipoNumerico(){
		return getTipoDato().equalsIgnoreCase("ENTERO") ||
				   getTipoDato().equalsIgnoreCase("DOBLE") ||
				   getTipoDato().equalsIgnoreCase("BIGDECIMAL");
	}

	
	
	/**
	 * Copies every key over the new entry's constructor defaults, giving a separate map holding
	 * the same string values, so later puts on either object leave the other unchanged.
	 */
	public IRegEntrada clone() throws CloneNotSupportedException{
		RegEntrada r = new RegEntrada();
		
		Set<String> s = this.arrayDePropiedades.keySet();
		String campo = "";
		Iterator<String> it = s.iterator();
		while(it.hasNext()){
			campo = it.next().toString();
			r.arrayDePropiedades.put(campo, this.arrayDePropiedades.get(campo));
		}
		return r;
	}
}
