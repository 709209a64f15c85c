package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrc.configuracion.RegError;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2.ExportacionBOE;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2.GeneradorLineas;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2.IExportacionBOE;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2.IGeneradorLineas;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosIdentificarTabla;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Validates a fixed-width plain file line by line. It identifies each line's table from its
 * leading characters, cuts the fields in order by their LONGITUD, validates each one, and writes
 * every line, with any substitutions, to the intermediate data file manager.
 */
public class ValidacionCaracteres extends CodigoComun implements IValidacionCaracteres {

	private static final long serialVersionUID = 1L;

	/**
	 * Nombre de la última tabla identificada en fichero plano
	 */
	protected String ultimaTabla = "";
	
	/**
	 * Diccionario con el primer Campo por tabla.
	 */	
	protected Map<String, String> primerCampoTabla = null;
	
	/**
	 * Indica que aquellos campos con errores se sustituyan por su valor por defecto antes que cortar el proceso
	 */
	protected boolean errores2ValorPorDefecto = false;
	
	/**
	 * Necesito el número de caracteres procesados en una línea para informar de la posicion en la linea, empieza en 0, para 1 sumar
	 */
	protected int contadorPosicionActualLinea = 0;
	
	/**
	 * Procedimiento de inicio
	 */
	@Override
	public void init(Object[] parametros) throws ExceptionMotor {
		try {			
			super.init(parametros);
			// init always turns default-value substitution off again, so
			// setErrores2ValorPorDefecto has to be called after init to take effect.
			errores2ValorPorDefecto = false;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Valida los caracteres del fichero que recibo por parametro
	 */
	@Override
	public boolean validaCaracteres(String ficheroTXT) throws ExceptionMotor {
		
		try {
			
			if (getGestorBOE() == null) {
				throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");
			}
			
			return validaCaracteres(FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroTXT));			
			
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Fichero " +ficheroTXT );
		}
		
	}
	
	/**
	 * Valida los caracteres del fichero que recibo por parametro
	 */
	@Override
	public boolean validaCaracteres(byte[] bytes) throws ExceptionMotor {
		try {
			// This overload also needs the file manager, which the file-name overload does not
			// check before delegating here.
			if (getGestorBOE() == null || getGestorFichero() == null) {
				throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");
			}
			getGestorFichero().errClear();
			abrirFichero(bytes);
			boolean ret = validaCaracteres();
			// The file is closed on success and, in the catch, on failure, but only if still open,
			// so a failure while opening does not lead to a second close.
			cerrarFichero();
			return ret;
		} catch (Exception ex) {
			if(isFicheroAbierto()){
				cerrarFichero();
			}
			if (ex instanceof ExceptionMotor) {
				throw (ExceptionMotor) ex;
			}
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Validación de campo
	 * @param partida Nombre de la partida
	 * @param tabla Nombre de la Tabla (registro)
	 * @return true si la partida es el primer campo de la tabla
	 * @throws ExceptionMotor
	 */
	protected boolean esPrimerCampoDeTabla(String partida, String tabla) throws ExceptionMotor
	{
		try{
		// Names with parentheses are compared after dameNombrePartidaSinParentesis on both sides.
		// Otherwise this is a case-insensitive exact match.
		if ( partida.contains("(") )
		{
			return (FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(partida).equalsIgnoreCase( FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(primerCampoTabla.get(tabla))));			
		}else
			return ( partida.equalsIgnoreCase(primerCampoTabla.get(tabla)) );
		}catch (Exception ex)
		{
			throw new ExceptionMotor(ex, partida +"("+tabla+")");
		}
	}
	
	/**
	 * Quita el prefijo [FILTRO] de la entrada de bitácora
	 * @param entradaBitacora
	 * @return
	 */
	protected String quitaFiltroAEntradaBitacora(String entradaBitacora)
	{
		// For example "[FILTRO]abc" gives "abc". Any other text comes back unchanged.
		if ( entradaBitacora.startsWith("[FILTRO]") )
			return entradaBitacora.substring("[FILTRO]".length());
		else
			return entradaBitacora;
	}
	
	@Override
	public String getTransformacionSegunTipoDato(String tipoDato) throws ExceptionMotor
	{
		try{
			
			// Without a model or custom functionality the default recursive lookup is used. The
			// custom hook can also decline through isRetornaResultado, which falls back to the
			// same default.
			if ( getModelo()==null || getModelo().getFuncionalidadPersonalizadaModelo() == null )
			{
				return getTransformacionSegunTipoDatoRecursivo(tipoDato).getObjetoRetornoAsString();
			}
			
			ITipoDatoRetornoMetodo ret = getModelo().getFuncionalidadPersonalizadaModelo().getTransformacionSegunTipoDato(this, tipoDato);
			
			if ( ret.isRetornaResultado() )
				return ret.getObjetoRetornoAsString();
			else
				return getTransformacionSegunTipoDatoRecursivo(tipoDato).getObjetoRetornoAsString();
			
		}catch (ExceptionMotor ex ) {
			throw ex;
		}catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Valida los caracteres del fichero leído al inicio
	 */
	@Override
	public boolean validaCaracteres() throws ExceptionMotor{
	
		
		try{
		
			if (getGestorFichero() == null) {
				throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");
			}

			// Per-run state is reset so the same object can validate another file: last table,
			// first-field map, cancel flag, max-errors flag, error list and result.
			ultimaTabla ="";
			primerCampoTabla = new HashMap<>();
			getGestorFichero().setFueCancelado(false);
			setSuperoNumeroMaximoErrores(false);
			getGestorFichero().errClear();
			setCorrecto(true);
				
			String cadena = ""	; 
			List<ITipoDatosCampos> campos = null;
			List<String> errores = null;
			Map<String, String> propCamposOriginal = null;
			Map<String, String> propCampos = null;
			List<ITipoDatosTabla> listaTablas = getGestorBOE().getTablas();
			List<ITipoDatosTabla> listaTablasAdicionales = getGestorBOE().getTablasAuxiliares();
			Map<String,String> variables = getGestorBOE().getVariables();
			String cad = "";
			String cadenaLeida = "";
			String cadenaAGrabar = "";
			boolean grabarCadenaAGrabar = false;
					
			String sustitucionLectura = "";
				
			//Si no tengo totales leidos entonces se los voy a añadir
			boolean introducirLeidos = (getGestorFichero().gettotalesLeidos().size() ==0);
			int longitudRegistro = 0;
			String registroAnterior = "";
			boolean esSiguiente = false;
			
			
			 // Cancellation is checked before each line and again after the loop, so a cancel
			 // always ends in an exception rather than a result.
			 while ( (cadenaLeida = lineaSiguiente()) != null){
						
				 if (getGestorFichero().isFueCancelado() ){
					 throw new ExceptionMotor("Cancelado...");					
				 }
				
				 //Empezamos desde el principio de la linea
				 contadorPosicionActualLinea = 0;
				 cadena = cadenaLeida;
				 cadenaAGrabar = "";
				 grabarCadenaAGrabar = false;
				
				 // A line holding only the line break is not identified as a table and is written
				 // back as it is.
				 if ( cadena.compareTo(getSaltoDeLinea())==0 )
				 {
					 cadenaAGrabar  =  cadena; //La línea vacía se graba tal cual
				 }
				 else
				 {
					 //Objeto con el índice de la tabla identificada y las posiciones que la identifican
					 ITipoDatosIdentificarTabla ret = identificameTablaDeCadena(cadena, false);
		
					 // When no table is identified, no field is read. cadenaAGrabar stays empty,
					 // and the whole line is written below as the unread rest.
					 if(ret != null) {
						 		
						//Se ha identificado la tabla
						int i = ret.getIndice();
						//Caracteres que identifican la tabla
						cad = cadena.substring(0, ret.getPosicionesAConsumir() );
						
						//Si el identificador coincide con el del registro anterior, es un SIGUIENTE
						esSiguiente = ( registroAnterior.length()==0?false:cad.equalsIgnoreCase(registroAnterior));
											
						//Me debo mover al final de esto, es lo que he leido al identificar la tabla
						contadorPosicionActualLinea += ret.getPosicionesAConsumir();
									
						// Read-record totals are added only if there were none when the run
						// started. Totals already present are left untouched.
						if (introducirLeidos) {
							getGestorFichero().addRegistroLeido(listaTablas.get(i).getNombreTabla().toUpperCase());
						}
						
						cadena = consumeDeCadena(cadena, cad.length() );
						//Aquí habria consumido lo que identifica a la tabla, de momento lo meto sin mas
						cadenaAGrabar += cad;
						
						//campos que hay en la tabla
						campos = listaTablas.get(i).getCampos();
						//Lista de cadenas errores
						errores = new ArrayList<>();
						//propiedades traducidas de cada campo
						propCampos = null;
						
						//Bucle por las partidas de la tabla						
						for(int j = 0; j < campos.size(); j++){
							
							//propiedades de cada campo
							errores.clear();
							propCamposOriginal =  FuncionesUtiles.getFuncionesUtiles().traducirTipoCampo(campos.get(j).getPropiedadesCampos(),getGestorBOE());
					
							if(propCamposOriginal == null)
							{									
								propCampos = null;									
							}
							else
							{
								// Work on a copy, so ESSIGUIENTE, the forced LONGITUD and the
								// removed SUSTITUCION apply to this field only and not to the
								// translated map.
								propCampos = (Map<String,String>)((HashMap<String,String>)propCamposOriginal).clone();
							}								
									
	
							if(propCampos != null)
							{
								//Marca el campo como perteneciente a un registro SIGUIENTE
								if(esSiguiente) propCampos.put("ESSIGUIENTE", "true");
							}
							
							
							/*****************************************************
							 * 
							 * Caso especial: los campos NOEXPORTAR no ocupan longitud
							 * 
							 *****************************************************/
							if( propCampos != null && propCampos.containsKey("NOEXPORTAR"))
							{
								// NOEXPORTAR fields are given length 0 so they are meant to take
								// no characters from the line.
								propCampos.put("LONGITUD", "0");
							}
													
							/*Obtiene la SUSTITUCION del campo y una vez obtenida 
							la borra del Map */
															      
							sustitucionLectura = propCampos.get("SUSTITUCION").toString();
							// Removed so the substitution is not passed to validaCampo as a
							// property.
							propCampos.remove("SUSTITUCION");
                                    
							//Se saca de la cadena, una parte con la longitud que se indique hay que sacar
							//De cada partida
							longitudRegistro = sacarLongitud(cadena,  propCampos.get("LONGITUD"));
							    
							// A length of -1 means the field takes all of the remaining text.
							if(longitudRegistro != -1)
							    cad = cadena.substring(0, longitudRegistro);
							else
								cad = cadena;
									
							//Consume SIEMPRE aunque no quepa y use la cadena entera o se quede a media
							cadena = consumeDeCadena(cadena,cad.length());
									
							// Fields named like a known variable store the raw value read, before
							// any validation or transformation.
							if(variables.containsKey(campos.get(j).getNombreCampo().toUpperCase()))
								variables.put(campos.get(j).getNombreCampo().toUpperCase(), cad);
									
								// Reset for every field. A non-empty coletilla later means a
								// transformation fixed this field.
								setColetillaWarning("");
									
									/*Si es NI VALIDAR no hago validacion alguna*/
									if( propCampos.get("NOIMPORTAR") == null || !propCampos.get("NOIMPORTAR").toString().equalsIgnoreCase("NI VALIDAR"))
									{
										//Campos SIGUIENTES de registros repetidos
										if (propCampos.containsKey("SIGUIENTES") && propCampos.containsKey("ESSIGUIENTE"))
										{	
											// On a repeated record, "NO VALIDAR..." skips
											// validation and uses the constant if there is one.
											// Any other SIGUIENTES value becomes the TIPODATO of a
											// copy that is validated instead.
											if ( propCampos.get("SIGUIENTES").toString().toUpperCase().startsWith("NO VALIDAR"))
											{		
												//Sin constante se queda el valor leído
												String cte = dameCadenaCte(propCampos);
												if ( cte.length() > 0 )
													cad = cte;
												
											}else{			
													
												Map<String, String> clon = (Map<String, String>) ((HashMap<String,String>) propCampos).clone();										
												// The copy is taken first, then SIGUIENTES is
												// encoded behind "CTE:" here. The copy receives that
												// encoded value as TIPODATO.
												if ( !propCampos.get("SIGUIENTES").startsWith("CTE:")){	
													propCampos.put("SIGUIENTES", "CTE:" + FuncionesUtiles.getFuncionesUtiles().codificaCadena(propCampos.get("SIGUIENTES")));		
												}														
												clon.put("TIPODATO", propCampos.get("SIGUIENTES"));
												clon.remove("SIGUIENTES");
												errores = getGestorBOE().validaCampo(clon, cad);
											}
										}
										else
										{
															
											errores = getGestorBOE().validaCampo(propCampos, cad);
										}
									}
									
									//Si hay algún error en la validación 
									if(errores.size() > 0 )
									{
											setTransf("");

											if ( propCampos.get("TIPODATO") != null){
												setTransf(getTransformacionSegunTipoDato( propCampos.get("TIPODATO") ) );
											}
											
											// Candidates come from TIPODATO first, then TRANSVC,
											// joined by ';'. For example "A" and "B" give "A;B".
											if ( propCampos.get("TRANSVC") != null){
												if (getTransf().length()>0) setTransf( getTransf() + ";");
												setTransf( getTransf() + propCampos.get("TRANSVC").toString() );
											}

										//Se prueban las transformaciones hasta que una valide el campo
										if (getTransf().length() > 0 && isPermitirTransformaciones())
										{
											getGestorFichero().transfCargaTransformaciones(cad, getTransf());
											// Each candidate transformation is validated in turn.
											// The first one with no warnings sets the coletilla
											// and stops the loop, leaving that value in getTransf.
											while ((setTransf(getGestorFichero().transfDameSiguienteTransformacion() )) != null){
												setWarning (getGestorBOE().validaCampo(propCampos, getTransf() ));
												if (getWarning().size()==0){
													//Se ha solucionado si no hay warning...
													setColetillaWarning( getGestorFichero().transfDameColetilla() );
													break;
												}else{
													setColetillaWarning("");
													getGestorFichero().setValor(getTransf());		
												}
												//Si fue incorrecto prueba el siguiente...
											}
										}
										
										for(int k = 0 ; k < errores.size(); k++) {
											// Without a coletilla, each validation error is
											// reported as an error. With one, it is reported as a
											// warning and the line is marked to be written.
											if(getColetillaWarning().length() == 0){
										
												//Sustituye el valor erróneo por el valor por defecto del campo
												if ( isErrores2ValorPorDefecto() ){
													// The field's initial value is rendered through
													// GeneradorLineas and written in place of the read
													// value. The run stays correct unless that rendering
													// is empty.
													IRegEntrada re = getModelo().getGestorConfiguracion().getEntrada(campos.get(j).getNombreCampo());
													IExportacionBOE expBOE =  ((IExportacionBOE) FuncionesUtiles.getFuncionesUtiles().getInstancia(ExportacionBOE.class,new Object[] {getModelo(),false}));
													IGeneradorLineas genLinOBJ = ((IGeneradorLineas) FuncionesUtiles.getFuncionesUtiles().getInstancia(GeneradorLineas.class, new Object[] {expBOE}) );
													sustitucionLectura = genLinOBJ.dameCampo(listaTablas.get(i).getNombreTabla(), campos.get(j).getNombreCampo(), re.getValorInicial());
													if ( sustitucionLectura.length() ==0 ) {
														setCorrecto(false);
													}
													re=null; genLinOBJ=null;
												}else{
													setCorrecto(false);
												}
																				
													//Añado el campo, la propiedad del campo y el error
													addError(errores.get(k).toString(), campos.get(j).getNombreCampo(), propCampos, "", cad);
													
												}
												else
												{													
													grabarCadenaAGrabar = true;
													addWarning(errores.get(k).toString(), campos.get(j).getNombreCampo(), propCampos, getColetillaWarning(), cad);
												}										
												
												// The limit is checked after every reported item.
												// Both lists are cut to the maximum, and the run
												// returns false without reading the remaining lines.
												if(getGestorFichero().errCount() >= getGestorFichero().getMaxErrores())
												{
													setSuperoNumeroMaximoErrores(true);
													
													FuncionesUtiles.getFuncionesUtiles().dejaSoloNerroresEntreListas(getListaErrores(), getListaWarning(), getGestorFichero().getMaxErrores());
							                				                				                				
									                return false;
								                }
								            }
									}
									
									// A fixed field writes the transformed value. Otherwise the
									// substitution replaces the read value and marks the line for
									// writing.
									if ( getColetillaWarning().length() > 0 ){
										cadenaAGrabar += getTransf();
									}else{
										//Si hay sustitución se graba en lugar del valor leído
										if ( sustitucionLectura.length() == 0 ){
											cadenaAGrabar += cad;
										}else{
											cadenaAGrabar += sustitucionLectura;
											grabarCadenaAGrabar = true;
										}
									}
									//Asi estoy apuntando siempre a los caracteres en la linea
									contadorPosicionActualLinea += cad.length();														
						}

						//Tablas adicionales que se leen del fichero de datos adicionales
						 if(getGestorFichero().getRutaDatosAdicionales().length() > 0){
							 //Índice de la tabla adicional asociada, -1 si no tiene
							 int accesoDirectoTablaAdicional = getGestorBOE().getTableAdicionalIndex(listaTablas.get(i).getNombreTabla());
							 // For tables with an additional table, one line is read from the
							 // additional data file per record. Its fields use their untranslated
							 // properties.
							 if(accesoDirectoTablaAdicional > -1){
								cadena = lineaSiguienteAdicional();
								campos = listaTablasAdicionales.get(accesoDirectoTablaAdicional).getCampos();
								//Lista de cadenas errores
								errores = new ArrayList<>();
								//propiedades traducidas de cada campo
								propCampos = null;						
		
								for(int j = 0; j < campos.size(); j++){
									//Ignoro el NOEXPORTAR
									//propiedades de cada campo
									errores.clear();
									propCampos = campos.get(j).getPropiedadesCampos();
									//Se saca de la cadena, una parte 
									//con la longitud que se indique hay que sacar
									//De cada partida
									longitudRegistro = sacarLongitud(cadena, propCampos.get("LONGITUD"));
										
									if(longitudRegistro != -1)
										cad = cadena.substring(0 , longitudRegistro);
									else
									{
										cad = cadena;								
									}
										
									cadena = consumeDeCadena(cadena, cad.length() );
									/*Si es NI VALIDAR no hago validacion alguna*/
									if( propCampos.get("NOIMPORTAR") == null 
											|| !propCampos.get("NOIMPORTAR").toString().
											equalsIgnoreCase("NI VALIDAR") )
									{
										errores = getGestorBOE().validaCampo(propCampos, cad);	
									}

									//Si hay algún error en la validación
										if(errores.size() > 0){
											// Any error in additional data always makes the result
											// false. Substitution and transformations do not apply
											// here.
											setCorrecto(false);
											for(int k = 0; k < errores.size(); k++)
											{
												//Añado el campo, la propiedad del campo y el error
												addError( errores.get(k).toString(), 
														campos.get(j).getNombreCampo(), propCampos, "", cad);
													
												if(getGestorFichero().errCount() >= getGestorFichero().getMaxErrores())
												{
													setSuperoNumeroMaximoErrores(true);
													// Unlike the main fields, reaching the limit here
													// throws instead of returning false.
													throw new ExceptionMotor("CORTAR EJECUCION SIN MAS");
												}
											}										
										}																
								}
							}
						}
						

						//Guardo para siguiente y anterior
					registroAnterior = cadenaLeida.substring(0, ret.getPosicionesAConsumir() );		
					}
				}
			
				if ( cadenaAGrabar != null ){
					
					if ( cadenaAGrabar.equalsIgnoreCase(getSaltoDeLinea()) ){
						
						getgestorFicherosIntermediosDatos().saltoDeLinea(grabarCadenaAGrabar);
					}else{
						
						// Text left after the last field is kept, so unread trailing characters
						// reach the written line.
						cadenaAGrabar += cadena; //Y el resto de la linea
						
						getgestorFicherosIntermediosDatos().nuevaLinea(cadenaAGrabar, grabarCadenaAGrabar);
						
					}
				}
				
    		}
			if ( getGestorFichero().isFueCancelado() ){
				throw new ExceptionMotor("Cancelado");
			}
			if ( isCorrecto() == true ){
				return true;
			}else{
				return false;	
			}
		
		}catch (ExceptionMotor ex ){
			throw ex;
		}catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
	@Override
	public String dameCadenaCte(Map<String, String> campo)
	{
		// Example: "NO VALIDAR CTE:x" drops 11 characters, the words plus the space, leaving
		// "CTE:x", which is then decoded. Math.min keeps a bare "NO VALIDAR" from failing; it
		// gives "".
		String siguientes = campo.get("SIGUIENTES").toString();
		
		if ( siguientes.toUpperCase().startsWith("NO VALIDAR"))
			siguientes = siguientes.substring(Math.min("NO VALIDAR".length() +1, siguientes.length()) ); //el espacio
		if ( siguientes.toUpperCase().startsWith("CTE:"))
		{
			siguientes = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(siguientes.substring("CTE:".length()));
			// A single decoded character is passed to rellena with that character and LONGITUD.
			// Without LONGITUD it is returned as one character.
			if ( siguientes.length() == 1 )
				if ( campo.containsKey("LONGITUD"))
					siguientes = FuncionesUtiles.getFuncionesUtiles().rellena(siguientes, siguientes.charAt(0), Integer.parseInt( campo.get("LONGITUD") ) );
		}
		
		return siguientes;
	}
	
	/**
	 * Construye el registro de error; si hay coletilla se marca como warning
	 * @param codError
	 * @param nombreCampo
	 * @param propCampos
	 * @param coletilla
	 * @param valorFallido
	 * @return
	 */
	@Override
	public IRegError addErrorWarningComun(String codError, String nombreCampo,
            Map<String, String> propCampos, String coletilla, String valorFallido)
	{
		IRegError err = new RegError();
	            
		err.setIdError(codError);

		//Posición en la línea, empezando en 1
		err.setPropiedad("POSICIONFICHERO", contadorPosicionActualLinea+1 + "");
		if(propCampos != null && propCampos.containsKey("TIPODATO")) 
			err.setPropiedad("TIPODATO", propCampos.get("TIPODATO"));			                

		err.setTipoError("E");
		err.setCampoError(nombreCampo);
	     
		if( valorFallido != null)
			err.setPropiedad("VALORFALLIDO",valorFallido);

		// A coletilla turns the error into a warning and is appended to its code. coletilla must
		// not be null.
		if(coletilla.length() > 0 )
		{    		
			err.setIdError(err.getIdError() + coletilla);
			err.setPropiedad("CLASE_ORIGEN_ERROR", "VALIDACIONEXTRA");
			err.setTipoError("W");
	    } 
	            
		return err;
	}
	
	
	@Override
	public void addError(String codError, String nombreCampo,
            Map<String, String> propCampos, String coletilla, String valorFallido)
	{
		getGestorFichero().addError(String.valueOf(getLineaSinSaltos()), addErrorWarningComun(codError, nombreCampo, propCampos, coletilla, valorFallido), propCampos);
	}
	
	@Override
	public void addWarning(String codError, String nombreCampo,
            Map<String, String> propCampos, String coletilla, String valorFallido)
	{
		getGestorFichero().addWarning(String.valueOf(getLineaSinSaltos()), addErrorWarningComun(codError, nombreCampo, propCampos, coletilla, valorFallido), propCampos);
	}
	
	
	@Override
	public void cancelar(){
		getGestorFichero().cancelar();
	}


	@Override
	public String formateaValor(String valor, Map<String, String> propiedades) {
		// Values are returned unchanged; no formatting is done during validation.
		return valor;
	}

	@Override
	public boolean getErrores2ValorPorDefecto() {
		return isErrores2ValorPorDefecto();
	}

	@Override
	public void setErrores2ValorPorDefecto(boolean errores2ValorPorDefecto) {
		this.errores2ValorPorDefecto = errores2ValorPorDefecto;
	}
	
	@Override
	public boolean isErrores2ValorPorDefecto(){
		return errores2ValorPorDefecto;
	}
}
