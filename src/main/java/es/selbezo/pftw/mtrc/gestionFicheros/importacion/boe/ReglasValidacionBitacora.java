/*
 * Validates an import whose input is a log of annotations: table entries, each followed by the
 * field entries that belong to it. reglasDeValidacion(list) stores the log, rebuilds the table map
 * from the manager's table definitions through creaTabla and guardaCampo, and then runs the
 * inherited validation. recorridoFicheroReglasValidacion walks the log twice. The first pass
 * builds one record per table entry and routes fields into it or into per-table pending lists. The
 * second pass repositions the engine and examines the flagged fields. formateaValor and
 * anniadirElRegistroAlMotor first offer the work to the model's custom functionality and fall back
 * to the Recursiva methods. The log must be set before the traversal runs, because both passes
 * read it.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe;

import es.selbezo.pftw.mtrc.gestionFicheros.importacion.ComunReglasValidacion;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosAnotacionBitacora;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.tipos.TipoDatosTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shares the inherited table map, pending lists and session with the superclass; this class adds
 * the annotation log and the current file line.
 */
public class ReglasValidacionBitacora extends ComunReglasValidacion {
	
    private static final long serialVersionUID = 1L;

    /**
     * Ordered annotation log. A table entry owns every field entry after it up to the next table
     * entry, and comunRegistroNuevo relies on this layout. It is null until set and is reset to
     * null by dispose.
     */
    protected List<ITipoDatosAnotacionBitacora> bitacora = null;
    /**
     * Stays -1 until the first table annotation is processed, so getLineaFichero returns "-1"
     * before then.
     */
    protected int lineaEnFichero = -1;

	/**
	 * The superclass is disposed first, then the log reference is dropped so a disposed instance
	 * holds no annotations.
	 */
	public void dispose() throws ExceptionMotor {
		super.dispose();
		bitacora = null;
	}
	
	/**
	 * Any non-ExceptionMotor failure from the superclass is wrapped, so callers only ever handle
	 * ExceptionMotor.
	 */
	public void init(Object[] parametros) throws ExceptionMotor {
		try {
			super.init(parametros);
		}
		catch(ExceptionMotor ex) {throw ex;}
		catch(Exception ex) {throw new ExceptionMotor(ex);}
	}
	
	public void setBitacora(List<ITipoDatosAnotacionBitacora> bitacora) {
		this.bitacora = bitacora;
	}
	
	protected String getLineaFichero() {
	    return String.valueOf(lineaEnFichero);
	}
	
	/**
	 * Parsed with Integer.valueOf, so non-numeric text throws NumberFormatException; callers that
	 * catch Exception rewrap it as ExceptionMotor.
	 */
	protected void setLineaFichero(String linea) {
	    this.lineaEnFichero = Integer.valueOf(linea);
	}
	
    /**
     * The table name resolves in two steps. The definition's own name is used if the configuration
     * knows it as written. Otherwise TABLABBDD is used, trimmed and upper-cased. For example, name
     * "Partidas" unknown and TABLABBDD " gastos " gives "GASTOS", accepted only if the
     * configuration has GASTOS.
     */
    protected String getNombreTabla(ITipoDatosTabla tdt) throws ExceptionMotor {
        try {
                String nombreTabla = tdt.getNombreTabla();
                if (getGestorConfiguracion().getTabla(nombreTabla) == null) {
                    nombreTabla = null;
                }
                if (nombreTabla == null && 
                        tdt.getPropiedadesTabla().get("TABLABBDD")!= null) {
                    //Prueba con el poner nombre tabla a traves de fichero pases xml
                    nombreTabla = ((String)tdt.getPropiedadesTabla().get("TABLABBDD")).trim().toUpperCase();
                }
                // The lookup is repeated because a TABLABBDD value may name a table the
                // configuration lacks too; both failing ends in the exception.
                if (nombreTabla == null || 
                        getGestorConfiguracion().getTabla(nombreTabla) == null) {
                        throw new ExceptionMotor("No se a que tabla se refiere trans XML con nombre " + 
                                tdt.getNombreTabla() + " use el nombre o el atributo '" + 
                                "TABLABBDD" + "'");
                }

                return nombreTabla;
        }
        catch(ExceptionMotor ex) {throw ex;}
        catch(Exception ex) {throw new ExceptionMotor(ex);}
    }
    
    /**
     * Registers a definition in the shared table map under its resolved name. Tables marked
     * NOIMPORTAR are refused here, even though cargarEstructuras already skips them, because
     * guardaCampo also calls this.
     */
    protected String creaTabla(ITipoDatosTabla tdt) throws ExceptionMotor {
        try {
            if (tdt.getPropiedadesTabla().containsKey("NOIMPORTAR")) {
                throw new ExceptionMotor("No se puede crear una tabla con el atributo de no ser importada!!!");
            }
            String nomTabla = getNombreTabla(tdt); 
            // A second definition that resolves to an existing name is not registered again, so
            // the first definition's properties stay; cargarEstructuras still appends the second
            // one's fields to the same entry.
            if (getTablas().get(nomTabla) != null) {
                //No cargo la tabla si ya está creada, por si se trata de algún tipo de redundancia en el txt
                return nomTabla;
            }
            // si hemos llegado hasta aquí es por que necesitamos crear la tabla porqué no está creada
            getTablas().put(nomTabla, new TipoDatosTabla(nomTabla));
            //importante para que al hacer setPosicionMotor funcione correctamente
            ((TipoDatosTabla)getTablas().get(nomTabla)).setPropiedadesTabla(tdt.getPropiedadesTabla());
            return nomTabla;
        }
        catch(ExceptionMotor ex) {throw ex;}
        catch(Exception ex) {throw new ExceptionMotor(ex);}
    }
    
    /**
     * Stores a field definition. A named field goes into nomTabla, or into the table given by
     * TABLA or MUEVETABLA. A nameless field with VALOR is split into one copy per listed name. A
     * nameless field without VALOR is dropped.
     */
    protected void guardaCampo(String nomTabla, ITipoDatosCampos campo) throws ExceptionMotor {
        try {
            //Existen campos que se utilizan simplemente para referenciar otros campos
            //por tanto el campo no debe ser importado ni como código de control ni como nada
            if (campo.getNombreCampo().trim().length() > 0) {
                // TABLA takes precedence over MUEVETABLA when both are present.
                if (campo.getPropiedadesCampos().get("TABLA") != null || campo.getPropiedadesCampos().get("MUEVETABLA") != null) {//pendiente: debe cambiar y/o optimizizarse
                    //necesito crear otra tabla y meter un campo en la nueva tabla
                    
                    String tabla = (String)campo.getPropiedadesCampos().get("TABLA");
                    if (tabla==null) {
                    	tabla = (String)campo.getPropiedadesCampos().get("MUEVETABLA");
                    }
                    // Trimmed and upper-cased so the key matches the upper-cased lookup made in
                    // the traversal.
                    tabla = tabla.trim().toUpperCase();
                    if (this.getTablas().get(tabla) == null) {
                        //tengo que crear esa tabla que no tiene que estar definida en el fichero de definición pues se añade en ejecución
                        TipoDatosTabla t = new TipoDatosTabla(tabla);
                        // The table gets only TABLABBDD set to its own name, so getNombreTabla
                        // resolves it; creaTabla still throws if the configuration does not know
                        // it.
                        t.setPropiedadesTabla(new HashMap<>());
                        t.getPropiedadesTabla().put("TABLABBDD", tabla);
                        creaTabla(t);
                    }
                    // From here on the field is stored only in the redirected table, not in the
                    // one it was defined under.
                    nomTabla = tabla;
                }
                // The field list is created lazily on the first stored field.
                if (((TipoDatosTabla)getTablas().get(nomTabla)).getCampos() == null) {
                    ((TipoDatosTabla)getTablas().get(nomTabla)).setCampos(new ArrayList<>());
                }
                ((TipoDatosTabla)getTablas().get(nomTabla)).getCampos().add(campo);
            } else if(campo.getPropiedadesCampos().containsKey("VALOR")) {
                //un campo sin nombre se reparte en un campo por cada nombre de la lista VALOR
                String[] partidas = ((String)campo.getPropiedadesCampos().get("VALOR")).split(",");
                // The pieces are not trimmed before use as names. VALOR "A, ,B" yields copies
                // named "A" and "B"; the blank " " is skipped, while "A, B" would give " B".
                for(String p : partidas) {
                    if (p.trim().length() == 0) {
                        continue; // una entrada en blanco no nombra partida
                    }
                    // The copy keeps every property including VALOR. Because it now has a
                    // non-blank name, the recursive call takes the named branch and does not split
                    // again.
                    ITipoDatosCampos clon = campo.clone();
                    clon.setNombreCampo(p);
                    guardaCampo(nomTabla, clon);
                }
            }
        }
        catch(ExceptionMotor ex) {throw ex;}
        catch(Exception ex) {throw new ExceptionMotor(ex);}
    }
	
	/**
	 * The map is replaced on every call, so each validation starts from the current definitions. A
	 * NOIMPORTAR table is skipped together with all its fields.
	 */
	protected void cargarEstructuras() throws ExceptionMotor {
		try {
			setTablas(new HashMap<>());
			List<ITipoDatosTabla> listaTablas = getGestor().getTablas();
			for(ITipoDatosTabla tdt : listaTablas) {
                            if (!tdt.getPropiedadesTabla().containsKey("NOIMPORTAR")) {
                                String nomTabla = creaTabla(tdt);
                                //La información para que la siguiente llamada funcione bien se está metiendo en la linea anterior con el create table
                                for(ITipoDatosCampos campo : tdt.getCampos()) {
                                        guardaCampo(nomTabla, campo);
                                }
                            }
			}
		}
		catch(ExceptionMotor ex) {throw ex;}
		catch(Exception ex) {throw new ExceptionMotor(ex);}
	}
	
	/**
	 * The log is stored before the structures are built and before the inherited validation runs,
	 * so both work on this log.
	 */
	public boolean reglasDeValidacion(List<ITipoDatosAnotacionBitacora> bitacora) throws ExceptionMotor {
		try {
			this.bitacora = bitacora;
			cargarEstructuras();
                        boolean ret = reglasDeValidacion();
                        return ret;
		}
		catch(ExceptionMotor ex) {throw ex;}
		catch(Exception ex) {throw new ExceptionMotor(ex);}
	}
	
	/**
	 * The model's custom hook gets the first chance, and its value is used only when
	 * isRetornaResultado is true. The hook receives this object, so it can reach the public
	 * formateaValorRecursiva for the default result. Any hook failure becomes ExceptionMotor.
	 */
	protected String formateaValor(String tipoDato, String valor, Map<String, String> propiedades, String tDato) throws ExceptionMotor {
	    try {
	        if (getSesion().getModelo() != null && getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {
                    try {
                        ITipoDatoRetornoMetodo ret = ((getSesion().getModelo().getFuncionalidadPersonalizadaModelo()).formateaValor(this, tipoDato, valor, propiedades, tDato));
                        if (ret.isRetornaResultado()) {
                            return ret.getObjetoRetornoAsString();
                        }
                    } catch(Exception exc) {
                        throw new ExceptionMotor(exc);
                    }
                }
                return formateaValorRecursiva(tipoDato, valor, propiedades, tDato).getObjetoRetornoAsString();
	    }
	    catch(ExceptionMotor ex) {throw ex;}
            catch(Exception ex) {throw new ExceptionMotor(ex);}
	}
        
        /**
         * Follows the same hook-first pattern as formateaValor, returning the record identifier as
         * a long from either the hook or the default path.
         */
        protected long anniadirElRegistroAlMotor(String nombreTabla, List<ITipoDatosCampoValor> campos) throws ExceptionMotor {
	    try {
                if (getSesion().getModelo() != null && getSesion().getModelo().getFuncionalidadPersonalizadaModelo() != null) {
                    try {
                        ITipoDatoRetornoMetodo ret = ((getSesion().getModelo().getFuncionalidadPersonalizadaModelo()).anniadirElRegistroAlMotor(this, nombreTabla, campos));
                        if (ret.isRetornaResultado()) {
                            return ret.getObjetoRetornoAsLong();
                        }
                    } catch(Exception exc) {
                        throw new ExceptionMotor(exc);
                    }
                }                
                return anniadirElRegistroAlMotorRecursiva(nombreTabla, campos).getObjetoRetornoAsLong();
	    }
	    catch(ExceptionMotor ex) {throw ex;}
            catch(Exception ex) {throw new ExceptionMotor(ex);}
	}

        /**
         * Calls the superclass method directly, not this class's override, so the default path
         * never re-enters the custom hook.
         */
        @Override
        public ITipoDatoRetornoMetodo anniadirElRegistroAlMotorRecursiva(String nombreTabla, List<ITipoDatosCampoValor> campos) throws ExceptionMotor {
            try {
                return new TipoDatoRetornoMetodo(Long.valueOf(super.anniadirElRegistroAlMotor(nombreTabla, campos)));
            }
            catch (ExceptionMotor ex) {throw ex;}
            catch(Exception ex) {throw new ExceptionMotor(ex);}
        }
        
        /**
         * TIPODATOREAL, when present, replaces the declared type. The type "1_a_true"
         * (case-insensitive) maps "1" to "true" and "0" to "false" and rejects anything else. For
         * example, type "N" with TIPODATOREAL "1_a_true" and value "0" gives "false".
         */
        @Override
        public ITipoDatoRetornoMetodo formateaValorRecursiva(String tipoDato, String valor,
                Map<String, String> propiedades, String tDato) throws ExceptionMotor {
            try {
                if (propiedades.containsKey("TIPODATOREAL")) {
                    // tipo de dato real, antes de haber sido alterado
                    tipoDato = (String)propiedades.get("TIPODATOREAL");
                }
            
                if (tipoDato.equalsIgnoreCase("1_a_true")) {
                    if (valor.equalsIgnoreCase("1")) {
                        return new TipoDatoRetornoMetodo("true");
                    } else if (valor.equalsIgnoreCase("0")) {
                        return new TipoDatoRetornoMetodo("false");
                    } else {
                        throw new ExceptionMotor("Valor (" + valor + ") no valido para tipo '"  + "1_a_true" + "'");
                    }
                } else {
                    // Delegates to the superclass formatter rather than this class's
                    // formateaValor, so the hook is not consulted twice.
                    return new TipoDatoRetornoMetodo(super.formateaValor(tipoDato, valor, propiedades, tDato));
                }
            }
            catch(ExceptionMotor ex) {throw ex;}
            catch(Exception ex) {throw new ExceptionMotor(ex);}
        }
        
        /**
         * After the superclass handles the record, the table annotation's flag decides what
         * happens to its fields. If the flag is false, every following field annotation up to the
         * next table entry is set to false. With log [T1, f1, f2, T2] and anotacionTabla T1, f1
         * and f2 are cleared and T2 stops the loop. Cleared fields are skipped by the second pass
         * of the traversal.
         */
        @Override
        protected void comunRegistroNuevo(ITipoDatosTabla tablaActual, List<ITipoDatosCampoValor> camposTabla, 
                ITipoDatosAnotacionBitacora anotacionTabla, ITipoDatosAnotacionBitacora tablaEnProgreso) throws ExceptionMotor {
            //A todo lo bitacora posterior partiendo de anotacionTabla se lo informamos a haberSaltadoSusReglas como que debe importarse
            try {
                super.comunRegistroNuevo(tablaActual, camposTabla, anotacionTabla, tablaEnProgreso);
                if (!anotacionTabla.isHanSaltadoSusReglas()) {
                    // indexOf matches by equals and returns -1 when the annotation is absent, in
                    // which case the loop starts at the first entry.
                    for(int i =  this.bitacora.indexOf(anotacionTabla) + 1;
                            i < this.bitacora.size() && 
                            !this.bitacora.get(i).isEsTabla(); 
                            i++) {
                        this.bitacora.get(i).setHanSaltadoSusReglas(false);
                    }
                }
            }
            catch(ExceptionMotor ex) {throw ex;}
            catch(Exception ex) {throw new ExceptionMotor(ex);}
        }
        

	/**
	 * The first pass turns the log into records. Each table entry closes the previous table's
	 * record and switches the current table. Each field entry is routed to the record, to the
	 * table's pending list, or nowhere, according to its properties.
	 */
	protected void recorridoFicheroReglasValidacion() throws ExceptionMotor {
		// Declared outside the try so both catch blocks can report the name of the annotation
		// being processed when the failure happened.
		String ultimoCampo = "";
		Map<String, String> propCampos = null;
		try {
			List<ITipoDatosCampoValor> camposTabla = new ArrayList<ITipoDatosCampoValor>(); 
			TipoDatosTabla tablaActual = null;
                        ITipoDatosAnotacionBitacora tablaEnProgreso = null;
                        ITipoDatosAnotacionBitacora ultimaTabla = null;
			for(ITipoDatosAnotacionBitacora anotacion : this.bitacora) {
			    ultimoCampo = anotacion.getNombreCampo();
				if (anotacion.isEsTabla()) {
					// A table entry flushes the fields gathered so far as the previous table's
					// record; ultimaTabla and tablaEnProgreso both hold that previous table entry
					// here.
					if (camposTabla.size() > 0) {
						//cargar registro de la tabla actual tablaActual.nombreTabla
						comunRegistroNuevo(tablaActual, camposTabla, ultimaTabla, tablaEnProgreso);
						camposTabla.clear();
					}
                                        ultimaTabla = anotacion;
					// Unknown tables stop the traversal. A field entry before any table entry
					// meets a null tablaActual, and the resulting error is reported with
					// UltimoCampo.
					tablaActual = (TipoDatosTabla)getTablas().get(anotacion.getTabla().trim().toUpperCase());
					tablaEnProgreso = anotacion;
					// The line of the table entry becomes the current line for everything
					// processed until the next table.
					setLineaFichero(tablaEnProgreso.getLineaEnFichero());
					if (tablaActual == null) {
						throw new Exception("Error al buscar tabla " + anotacion.getTabla().trim().toUpperCase());
					}
				}
				else {
                                    // Only variables the manager already holds are updated; a
                                    // field never creates a new variable.
                                    if (this.getGestor().getVariables().containsKey(anotacion.getNombreCampo().toUpperCase())) {
                                        //Si se encuentra la variable se actualiza su valor
                                        this.getGestor().getVariables().put(anotacion.getNombreCampo().toUpperCase(),
                                            anotacion.getValor());
                                    }                                    
	                            propCampos = getPropiedadesCampo(tablaActual.getNombreTabla(), anotacion.getNombreCampo());                        
    	                        // Ordinary fields carry an empty line; only deferred RVEJECUCION
    	                        // fields record their own line number.
    	                        String lineaFichero = "";
                                List<ITipoDatosCampoValor> dondeInsertar = camposTabla;
                                //Añadimos campos de filtro a la tabla también
                                if (anotacion.getNombreCampo().startsWith("[FILTRO]")) {
        					// Filter fields go straight into the record, ahead of the NOIMPORTAR
        					// and IMPORTARESPECIAL checks, and their flag is left unchanged.
        					camposTabla.add(new TipoDatosCampoValor(anotacion.getNombreCampo(), anotacion.getValor(), lineaFichero));
        					continue;
                                } 
                                else
                                    if (propCampos.get("RVEJECUCION") != null) {
                                        if (!getPendientesParaRegRegistro().containsKey(tablaActual.getNombreTabla())) {
                                            getPendientesParaRegRegistro().put(tablaActual.getNombreTabla(), new ArrayList<>());
                                        }
                                        // One pending list per table name, created on first use
                                        // and not cleared here, so deferred fields accumulate
                                        // across every record of that table.
                                        dondeInsertar = (List) getPendientesParaRegRegistro().get(tablaActual.getNombreTabla());
                                        lineaFichero = String.valueOf(anotacion.getLineaEnFichero());
                                        //Mantenemos falso en haberSaltadoSusReglas
                                    } else {
                                        //inicialmente hemos etiquetado (por defecto) como hay que importar!
                                        anotacion.setHanSaltadoSusReglas(true);
                                    }
                                    // A nameless field, or one marked NOIMPORTAR, is left out
                                    // unless IMPORTARESPECIAL is set. IMPORTARESPECIAL "IVA"
                                    // stores it as PARTIDA_ESPECIAL_IVA. IMPORTARESPECIAL "true"
                                    // uses the field's TIPODATO instead, e.g.
                                    // PARTIDA_ESPECIAL_FECHA.
                                    if (anotacion.getNombreCampo().length() != 0 &&
	                                		propCampos.get("NOIMPORTAR") == null &&
	                                		propCampos.get("IMPORTARESPECIAL") == null) {
	                                    dondeInsertar.add(new TipoDatosCampoValor(anotacion.getNombreCampo(), anotacion.getValor(), lineaFichero));
	                            } else if (propCampos.get("IMPORTARESPECIAL") != null) {
	                                    if (!propCampos.get("IMPORTARESPECIAL").equalsIgnoreCase("true")) {
	                                            dondeInsertar.add(new TipoDatosCampoValor("PARTIDA_ESPECIAL_" + propCampos.get("IMPORTARESPECIAL").toString(), anotacion.getValor(), lineaFichero));
	                                    } else {
	                                            dondeInsertar.add(new TipoDatosCampoValor("PARTIDA_ESPECIAL_" + propCampos.get("TIPODATO").toString(), anotacion.getValor(), lineaFichero));
	                                    }
	                            }
				}
			}
			// The last table has no following table entry to flush its record, so it is flushed
			// here.
			if (camposTabla.size() > 0) {
				comunRegistroNuevo(tablaActual, camposTabla, ultimaTabla, tablaEnProgreso);
			}
                        //Recorremos la bitacora de nuevo para dar la lista de avisos a los registros importados
			for(ITipoDatosAnotacionBitacora anotacion : this.bitacora) {
                            // In the second pass, a table entry with a stored engine position
                            // moves the engine back there before the fields that follow it are
                            // examined.
                            if (anotacion.isEsTabla()) {
					tablaActual = (TipoDatosTabla)getTablas().get(anotacion.getTabla().trim().toUpperCase());
					if (anotacion.getPosicionMotor() != null) {
						colocarseEnPosicion(anotacion.getPosicionMotor());//colocarse en su posición
					}
				}
				else {
                                    // Only fields still flagged are examined: those set at the
                                    // routing step and not cleared by comunRegistroNuevo.
                                    if (anotacion.isHanSaltadoSusReglas()) {
                                        propCampos = getPropiedadesCampo(tablaActual.getNombreTabla(), anotacion.getNombreCampo());
                                        examinarPorCambioReglas(anotacion.getNombreCampo(), anotacion.getValor(), anotacion.getLineaEnFichero(), propCampos);
                                    }
                                }
                        }
                        // Runs once, after every flagged field in the log has been examined.
                        compruebaWarningsCambiosPorReglas();
		}
		catch(ExceptionMotor ex) {
                    // The last field name is appended to any existing extra information rather
                    // than replacing it.
                    ex.setInformacionExtra(ex.getInformacionExtra() + " UltimoCampo : " + ultimoCampo);
                    throw ex;
                }
		catch(Exception ex) {throw new ExceptionMotor(ex, "UltimoCampo : " + ultimoCampo);}
	}

	/**
	 * Each entry names a table in nombreCampo and a position in valor, and the entries are applied
	 * in list order. For example, ("FACTURAS", "42") calls move("FACTURAS", 42), which must return
	 * 42 or the method throws. A null or empty list does nothing, and a non-numeric value fails in
	 * Long.valueOf.
	 */
	protected void colocarseEnPosicion(List<ITipoDatosCampoValor> posicionMotor) throws ExceptionMotor {
		try {
                    if (posicionMotor != null) {
                        for(int i = 0; i < posicionMotor.size(); i++) {
        			long posicionAmoverse = getSesion().getOperaciones().move(posicionMotor.get(i).getNombreCampo(), 
        					Long.valueOf(posicionMotor.get(i).getValor()));
        			if (Long.valueOf(posicionMotor.get(i).getValor()).longValue() != posicionAmoverse) {
        				throw new Exception("No pudo moverse motor a posicion " + posicionMotor.get(i).getValor() + " de tabla " + posicionMotor.get(i).getNombreCampo());
        			}
        		}
                    }
		}
		catch(ExceptionMotor ex) {throw ex;}
		catch(Exception ex) {throw new ExceptionMotor(ex);}
	}

    /**
     * Sets the line directly, with no parsing and no failure on any int value.
     */
    protected void setLineaFichero(int lineaEnFichero) {
        this.lineaEnFichero = lineaEnFichero;
    }
	
}
