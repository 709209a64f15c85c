/*
 * Pre-validates a fixed-format text file line by line before import, and logs failures as errors
 * or warnings in the file manager. Each line is matched to a table definition, checked against the
 * table's LONGITUD and, if defined, against a constant end-of-record marker. The path is
 * validaPreviaFichero(String), which reads ISO bytes, then validaPreviaFichero(byte[]), which
 * opens them and locates the seal position once, then the no-argument validaPreviaFichero, which
 * feeds each line to validarLinea. A translation manager must be set first or every entry point
 * throws.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe;

import es.selbezo.pftw.mtrc.configuracion.RegError;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosIdentificarTabla;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionTamSuperado;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.util.List;
import java.util.Map;

/**
 * Implementación de la interfaz {@link es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.IValidacionPrevia}
 */
public class ValidacionPrevia extends CodigoComun implements IValidacionPrevia {

    /** Serial utilizado para esta clase */
    private static final long serialVersionUID = 1L;

    /**
     * Indica la posicion en la que un registro contiene sello de la AEAT
     * en el caso de que dicho sello exista
     */
    private int posicionSello = -1;

    /**
     * indica que el fichero esta vacio
     */
    private boolean ficheroEstaVacio = true;

    /**
     * Passed to traduceCadena as a key; when the translation comes back equal to the key (ignoring
     * case), callers treat it as untranslated and fall back to their own text.
     */
    static final String LITERAL_ERROR_LONGITUD_REGISTRO="#ErrorLongitudRegistro#";

    /**
     * {@inheritDoc}
     */
    public void init(Object[] parametros) throws ExceptionMotor {
        try {
            // ExceptionMotor from the base init is rethrown unchanged; any other exception is
            // wrapped, so callers only ever see ExceptionMotor.
            super.init(parametros);
        }
        catch (ExceptionMotor em) {
            throw em;
        }
        catch (Exception e) {
            throw new ExceptionMotor(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int getPosicionSello() {
        return posicionSello;
    }

    /**
     * {@inheritDoc}
     */
    public boolean setPosicionSello(int posSello) {
        // Always reports success; the value is stored as given, including -1, which makes the next
        // byte-array validation search for the seal again.
        posicionSello = posSello;

        return true;
    }

    /**
     * {@inheritDoc}
     */

    public boolean validaPreviaFichero(String ficheroTXT) throws ExceptionMotor {
        try {
            // Checked before reading the file, so a missing manager fails without any file access.
            if (getGestorBOE() == null) {
                throw new ExceptionMotor(
                    "No dispongo de gestor de traducciones, llame primero a establecerGestor");
            }

            // The whole file is loaded into memory and validated through the byte-array overload.
            byte[] bytes = FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroTXT);

            return validaPreviaFichero(bytes);
        }
        catch (ExceptionMotor em) {
            // Engine exceptions keep their type and get the file name appended to their extra
            // information; other exceptions are wrapped with the file name.
            em.setInformacionExtra(em.getInformacionExtra() + " " + "Fichero " + ficheroTXT);
            throw em;
        }
        	catch (Exception e) {
        		throw new ExceptionMotor(e,"Fichero " + ficheroTXT);
        	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean validaPreviaFichero(byte[] bytes) throws ExceptionMotor {
        try {
            if (getGestorBOE() == null) {
                throw new ExceptionMotor(
                    "No dispongo de gestor de traducciones, llame primero a establecerGestor");
            }

            // si se esta mapeando el fichero se controla su tamaño para no afectar a la memoria
            if (!isLecturaDeLineasEstricta() && getGestorFichero().superaMaxFicheros(bytes.length)) {
                throw new ExceptionTamSuperado();
            }

            // Previous errors are cleared before the bytes are opened, so messages from an earlier
            // run are not mixed with this one.
            getGestorFichero().errClear();
            abrirFichero(bytes);

            // -1 means the seal position is unknown; a position set beforehand is kept, and the
            // search runs in mapped mode only when line reading is not strict.
            if (getPosicionSello() == -1) {
                setPosicionSello(getGestorBoe().buscaPosicionDelSello( !isLecturaDeLineasEstricta()));
            }

            boolean ret = validaPreviaFichero();

            // Closed here only on success; the catch block closes the file when an exception
            // leaves it open.
            cerrarFichero();

            return ret;
        }
        catch (Exception  e) {
            // Closing before rethrowing keeps the file from staying open after a failed
            // validation; ExceptionMotor passes through, anything else is wrapped.
            if (isFicheroAbierto()) {
                cerrarFichero();
            }

			if (e instanceof ExceptionMotor) {
				throw (ExceptionMotor)e;
			}
			else {
				throw new ExceptionMotor(e);
			}
		}
    }

    /**
     * Valida una linea del fichero previamente abierto
     *
     * @throws ExceptionMotor
     *
     * @return true si se ha validado correctamente
     */
    protected boolean validarLinea(String cade, List<ITipoDatosTabla> listaTablas,boolean introducirLeidos ) throws ExceptionMotor {
        try {
            String cadena = cade;
            String cad = "";
            boolean encontrada = false;

            IRegError err = null;
            // A sequence-error marker line aborts validation with an exception instead of
            // returning false. When the literal has no translation, the message is the text after
            // the first 27 characters, which are the 26-character marker plus one separator:
            // "~~~~ERROR DE SECUENCIA~~~~ X1" gives "X1".
            if (cadena.startsWith("~~~~ERROR DE SECUENCIA~~~~")) 
            {
            	cad = getGestorBOE().traduceCadena(ValidacionPrevia.LITERAL_ERROR_LONGITUD_REGISTRO);
            	if (cad.equalsIgnoreCase(ValidacionPrevia.LITERAL_ERROR_LONGITUD_REGISTRO)) 
            	{
            		cad = cadena.substring(27);            		
            	} 
            	// Lookup pattern used throughout: a configured error is registered as a clone,
            	// otherwise a new RegError whose id is the message text is created.
            	err = getModelo().getGestorConfiguracion().getErrorIfExists(cad);
    			if (err == null) 
    			{
    				err = new RegError();			    		
    				err.setIdError(cad);
    			} 
    			else 
    			{
    				err = err.clone();
    			}
    			getGestorFichero().addError(String.valueOf(getLineaFichero()), err, null);
    			err = null;			
    			throw new ExceptionMotor(cad);            		
            }
            
            // Checked for every line, so a cancellation stops validation at the next line read.
            if (getGestorFichero().isFueCancelado()) {
                throw new ExceptionMotor("Cancelado");
            }
            encontrada = false;
            // A line equal to the line separator is treated as blank: it does not mark the file
            // non-empty and is forwarded as a line break at the end.
            if (cadena.compareTo(getSaltoDeLinea()) == 0) {
                cadena = null;
            }
            else {
                setFicheroEstaVacio(false);

                int con = 0;
                // A null result leaves encontrada false, which later produces the unknown-record
                // error.
                ITipoDatosIdentificarTabla ret = identificameTablaDeCadena(cadena);

                if (ret != null) {
                    int i = ret.getIndice();
					                    // Read counts are recorded only when the caller allows it,
					                    // which is only when no totals exist yet.
					                    if(introducirLeidos){
					                    	getGestorFichero().addRegistroLeido(listaTablas.get(i).getNombreTabla().toUpperCase());					                                                
					                    }
                    encontrada = true;
                    // -1 denotes a variable-length table; any other value is the exact length the
                    // line must have.
                    con = sacarLongitud(cadena, listaTablas.get(i).getPropiedadesTabla().get("LONGITUD"));

                    if (con != -1) {
                        List<ITipoDatosCampos> campos = listaTablas.get(i).getCampos();

                        String o = null;
                        Map<String,  String > prop = null;

                        // Only the first field whose LITERAL is FinalRegistro is checked. If its
                        // TIPODATO is a CTE: constant, the decoded constant must end the line,
                        // otherwise its ERRORVC error is logged and the line fails.
                        for (int p = 0; p < campos.size(); p++) {
                            prop = campos.get(p).getPropiedadesCampos();
                            o = prop.get("LITERAL");

                            if ((o != null) && o.equalsIgnoreCase("FinalRegistro")) {
                                if ((prop.get("TIPODATO") != null) &&
                                        prop.get("TIPODATO").startsWith("CTE:")) {
                                    if (!cadena.endsWith(FuncionesUtiles.getFuncionesUtiles()
                                                                            .desCodificaCadena(
                                                prop.get("TIPODATO").substring("CTE:"
                                                                               .length())))) { // de esta forma no detecta si se ha metido mas de 1 espacio
                                        err = getModelo().getGestorConfiguracion().getErrorIfExists(prop.get("ERRORVC"));
                                        if (err == null) {
                    			    				err = new RegError();			    		
                    			    				err.setIdError(prop.get("ERRORVC"));
                    			    			} else {
                    			    				err = err.clone();
                    			    			}
                                        getGestorFichero()
                                            .addError(String.valueOf(getLineaFichero()), err,
                                            prop);
                                        cad = err.getMsg();
                                        err = null;

                                        return false;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    else { // la longitud es variable hay que rellenar blancos para warningar con secuencia de datos si fuera necesario
                        // For variable length, the padding string is appended to the line; a null
                        // padding turns the line into an unknown record, though it is still
                        // written to the intermediate file below.
                        String cadaux = extraeCadenaDeLongitud(listaTablas.get(i).getPropiedadesTabla()
                                                                     .get("LONGITUD"));

                        if (cadaux == null) {
                            encontrada = false;
                        }
                        else {
                            cadena += cadaux;
                        }
                    }

                    // Fixed-length mismatch: LONGITUDREGISTRO transformations are tried in order
                    // and the first whose result has exactly con characters is accepted. With
                    // con=100 and a 98-character line, a candidate of 100 characters is written as
                    // a transformed line with a warning; if none fits, the raw line is written and
                    // the line fails.
                    if ((con != -1) && (cadena.length() != con)) {
                    	setColetillaWarning("");
                        //intentar transformaciones
                    	setTransf("LONGITUDREGISTRO");
                    	getGestorFichero().transfCargaTransformaciones(cadena, getTransf());                    	
                    	
                    	
                    	// Iterates until setTransf yields null, meaning no transformation is left.
                    	while ( setTransf(getGestorFichero().transfDameSiguienteTransformacion())!=null )
                    	{
                    		if ( con==getTransf().length() ) {
                    			setColetillaWarning(getGestorFichero().transfDameColetilla());
                    			break;
                    		} else {
                    			// Reset after each non-matching candidate so an exhausted loop
                    			// leaves an empty suffix, which marks failure.
                    			setColetillaWarning("");
                    		}
                    	}
                    	
                    	if ( getColetillaWarning().length()==0 )
                    	{
                    		setCorrecto(false);
                    		getgestorFicherosIntermediosDatos().nuevaLinea(cadena,false);
                    	} else {
                    		getgestorFicherosIntermediosDatos().nuevaLinea(getTransf(),true);
                    	}                    	
                    	
                        // Untranslated message example: line "ABCDEFGHIJKLMNOPQ" gives "Longitud
                        // de Registro incorrecta ABCDEFGHIJKLMNO...", since at most 15 characters
                        // are kept.
                        cad = getGestorBOE().traduceCadena(ValidacionPrevia.LITERAL_ERROR_LONGITUD_REGISTRO);

                        if (cad.equalsIgnoreCase(ValidacionPrevia.LITERAL_ERROR_LONGITUD_REGISTRO)) {
                            cad = "Longitud de Registro incorrecta " + cadena.substring(0, Math.min(15, cadena.length())) +
                                "...";
                        }

                        
                        if ( getColetillaWarning().length()==0 ) {
                        	err = getModelo().getGestorConfiguracion().getErrorIfExists(cad);
		    			    if (err == null) {
		    			    				err = new RegError();			    		
		    			    				err.setIdError(cad);
		    			    			} else {
		    			    				err = err.clone();
		    			    			}
		                    getGestorFichero().addError(String.valueOf(getLineaFichero()), err, null);
		                    err = null;
                        }
                        else
                        {                        	
		    			    // The warning id is the message followed by the transformation's
		    			    // suffix, so each transformation can map to its own configured
		    			    // warning.
		    			    err = getModelo().getGestorConfiguracion().getErrorIfExists(cad + getColetillaWarning());
		    			    if (err == null) {
	    			    				err = new RegError();			    		
	    			    				err.setIdError(cad + getColetillaWarning());
	    			    			} else {
	    			    				err = err.clone();
	    			    			}		    			    
		    			    			
		                    getGestorFichero().addWarning(String.valueOf(getLineaFichero()), err, null);
		                    err = null;
                        }
                        
                        // Correctness can only have been cleared in the no-match branch above, so
                        // a transformed line continues as valid.
                        if (!isCorrecto()) {
                            return false;
                        }
                    }
                    else {
                    	// Lines of the right length, and variable-length lines after padding, are
                    	// written unchanged and marked as not transformed.
                    	getgestorFicherosIntermediosDatos().nuevaLinea(cadena,false);
                    }
                }
            }

            // Any non-blank line with no matching or usable table fails with the translated
            // message or the fallback code EMALREG.
            if (!encontrada && (cadena != null)) {
                cad = getGestorBOE().traduceCadena("#ErrorRegistroDesconocido#");

                if (cad.equalsIgnoreCase("#ErrorRegistroDesconocido#")) {
                    cad = "EMALREG";
                }
                err = getModelo().getGestorConfiguracion().getErrorIfExists(cad);
                if (err == null) {
    			    				err = new RegError();			    		
    			    				err.setIdError(cad);
    			    			} else {
    			    				err = err.clone();
    			    			}
                getGestorFichero().addError(String.valueOf(getLineaFichero()), err, null);
                err = null;

                return false;
            }
            // Blank lines are written to the intermediate file as line breaks, keeping its line
            // layout aligned with the source.
            if (cadena==null)
            {
				getgestorFicherosIntermediosDatos().saltoDeLinea(false); 
			}           
        }
        catch (ExceptionMotor eb) {
        	// The raw line is appended to the exception so the failing record can be identified.
        	eb.setInformacionExtra(eb.getInformacionExtra() + " " + "Cadena " + cade);
        	throw eb;
        }
        catch (Exception e) {
        	throw new ExceptionMotor(e,"Cadena " + cade);
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean validaPreviaFichero() throws ExceptionMotor {
        try {
            // Correctness, cancellation, the error-limit flag and the error list are all reset, so
            // repeated runs start clean.
            setCorrecto(true);
            getGestorFichero().setFueCancelado(false);
            setSuperoNumeroMaximoErrores(false);
            getGestorFichero().errClear();
            if (getGestorBOE() == null) {
                throw new ExceptionMotor(
                    "No dispongo de gestor de traducciones, llame primero a establecerGestor");
            }
            IRegError err = null;
            String cadena = "";
            String cad = "";            

            setFicheroEstaVacio(true);
            // Read totals are collected only on the first validation; later runs would otherwise
            // count each record twice.
            boolean introducirLeidos = (getGestorFichero().gettotalesLeidos().size() == 0);
            
            // The loop stops at the first failing line, so only the first structural error in a
            // file is reported.
            while  ( ( (cadena = lineaSiguiente()) != null)) {
            	if (!validarLinea(cadena,getGestorBOE().getTablas(),introducirLeidos)) {
					setCorrecto(false);
					break;
            	}                
            }
            
			// cadena is null only when every line was read; after an early break the empty-file
			// and cancellation checks are skipped.
			if ( cadena==null )
			{
                // A file containing only blank lines also counts as empty and gets the translated
                // message or EMALEMP.
                if (isFicheroEstaVacio()) {
                    cad = getGestorBOE().traduceCadena("#ErrorFicheroVacio#");

                    if (cad.equalsIgnoreCase("#ErrorFicheroVacio#")) {
                        cad = "EMALEMP";
                    }
                    err = getModelo().getGestorConfiguracion().getErrorIfExists(cad);
                    if (err == null) {
    			    				err = new RegError();			    		
    			    				err.setIdError(cad);
    			    			} else {
    			    				err = err.clone();
    			    			}
                    getGestorFichero().addError(String.valueOf(getLineaFichero()), err, null);
                    err = null;
                    setCorrecto(false);
                    return false;
                }
                else if ( getGestorFichero().isFueCancelado() ) {
                    throw new ExceptionMotor("Cancelado...");
                }
            
            }
            // Reaching here means no line failed, unless correctness was cleared elsewhere during
            // the run.
            return isCorrecto();
        }
        catch (ExceptionMotor em) {
            throw em;
        }
        catch (Exception e) {
            throw new ExceptionMotor(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setlecturaDeLineasEstricta(boolean estricta) {
    	
		// Delegates to the base setter; strict mode skips the size limit and changes how the seal
		// is searched.
		setLecturaDeLineasEstricta(estricta);
	}

    
    /**
     * {@inheritDoc}
     */
    public void cancelar() {
     // Only raises the flag; validarLinea checks it on the next line and throws.
     getGestorFichero().cancelar();
    }


    /**
     * Returns the value unchanged; subclasses may override it to format field values.
     */
    protected String formateaValor(String valor, Map<String,  String> propiedades) {
        return valor;
    }

    /**
     * Set to true at the start of each run and to false by the first non-blank line.
     */
    protected void setFicheroEstaVacio(boolean ficheroEstaVacio) {
        this.ficheroEstaVacio = ficheroEstaVacio;
    }

    protected boolean isFicheroEstaVacio() {
        return ficheroEstaVacio;
    
    }

}
