package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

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
 * Implementa el caso del ValidacionPrevia para las importadoras tipo BOE.
 * contiene funciones especificas para formatos BOE.
 * <br>
 */

@SuppressWarnings("deprecation")
public class ValidacionPrevia extends CodigoComun implements IValidacionPrevia{

	protected static final long serialVersionUID = 1L;
	private int posicionSello=-1;			//guardaremos la posicion del sello de control por si hubiera más una vez
	
	protected boolean ficheroEstaVacio=true;
	
	public static final String LITERAL_ERROR_LONGITUD_REGISTRO = "#ErrorLongitudRegistro#";
	
	/**
	 * Inicializa con los parametros recibidos.
	 */
	
    public void init(Object[] parametros) throws ExceptionMotor {
    	// Engine exceptions pass through unchanged. Anything else is wrapped so callers only see
    	// ExceptionMotor.
    	try{
    		super.init(parametros);
    	}catch(ExceptionMotor ex){
    		throw ex;
    	}catch(Exception ex){
    		throw new ExceptionMotor(ex);
    	}
	}
    
    /**
     * @return posicion del sello
     */
	public int getPosicionSello() {
		return posicionSello;
	}
	
	/**
	 * Pasar la posicion del sello
	 * @param posSello
	 * @return true
	 */
	public boolean setPosicionSello(int posSello) {
		this.posicionSello = posSello;		
		return true;
	}
	
	/**
	 * 	Realiza la validación en origen del fichero, previa a cualquier importación.<br>
	 *  El fichero se lee con codificacion ISO.
	 *  @param ficheroTXT Fichero a validar.
	 *  @return Boolean
	 */
	public boolean validaPreviaFichero(String ficheroTXT) throws ExceptionMotor {
		try {
            if (getGestorBOE()==null)
                throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");

            return validaPreviaFichero(FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroTXT));
		} catch(ExceptionMotor ex){
			// Adds the file name to an engine exception's extra information and rethrows the same
			// exception.
			ex.setInformacionExtra(ex.getInformacionExtra()+" Fichero "+ficheroTXT);
			throw ex;
		} catch (Exception e) {
			throw new ExceptionMotor(e,"Fichero "+ficheroTXT);
		}
	}
	
	/**
	 * 	Realiza la validación en origen del fichero, previa a cualquier importación.<br>
	 *  @param bytes A validar.
	 *  @return Boolean
	 */
	public boolean validaPreviaFichero(byte[] bytes) throws ExceptionMotor {
		try
		{
	        if (getGestorBOE()==null)
	                throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");

	        // The size limit is only enforced when line reading is not SINCRLF.
	        if(!getLecturaDeLineasEstricta().equalsIgnoreCase("SINCRLF")){
	            if(getGestorFichero().superaMaxFicheros(bytes.length))
	                throw new ExceptionTamSuperado();
	        }
	
	        getGestorFichero().errClear();
	        getgestorFicherosIntermediosDatos().inicializa();
			abrirFichero(bytes);
			
			// -1 means no seal position is known yet. It is searched once and reused on later
			// calls until reset through setPosicionSello(-1).
			if(getPosicionSello()==-1){//Si no se ha puesto la posicion del sello buscarlo
				setPosicionSello(getGestorBoe().buscaPosicionDelSello(!getLecturaDeLineasEstricta().equalsIgnoreCase("SINCRLF")));
			}
					
			boolean validacion = validaPreviaFichero();
			
			cerrarFichero();
			
			return validacion;
			
		} catch (Exception e)
		{			
			// The file is closed on the error path too, so a failed validation does not leave it
			// open.
			if(isFicheroAbierto())
			{
				cerrarFichero();
			}
			
			if(e instanceof ExceptionMotor)
				throw (ExceptionMotor) e;
			
			throw new ExceptionMotor(e);
		}		
	}

	/**
	 * Leer una linea de fichero, cargar el codigo de entrada, si se encuentra en Registro se aceptara.
	 *
	 * @param cade Linea de fichero a validar.
	 * @param listaTablas A buscar.
	 * @param introducirLeidos Boolean, que debe ser introducido, en ficheros con validación parcial introducir en Registro segun se valida
	 * @return Boolean.
	 */
	
	protected boolean validarLinea(String cade, List<ITipoDatosTabla> listaTablas, boolean introducirLeidos) throws ExceptionMotor{

		try {
			String cadena = cade;
			String cad = "";
			boolean encontrada=false;
			IRegError err=null;

			if(cadena.startsWith("~~~~ERROR DE SECUENCIA~~~~"))
			{
				// When the translation comes back equal to the key, no translation exists, so the
				// fixed fallback is used instead.
				cad=getGestorBOE().traduceCadena(LITERAL_ERROR_LONGITUD_REGISTRO);
				if(cad.equalsIgnoreCase(LITERAL_ERROR_LONGITUD_REGISTRO))
					cad=cadena.substring(27);

				err = getModelo().getGestorConfiguracion().getErrorIfExists(cad);
				if(err==null){
					err=new RegError();
					err.setIdError(cad);
				}else{
					err=err.clone();
				}

				getGestorFichero().addError(String.valueOf(getLineaFichero()),err,null);
				err=null;
				// A sequence error is both recorded and thrown. It aborts the whole validation
				// instead of returning false like the other line errors.
				throw new ExceptionMotor(cad);
			}else{
				if(getGestorFichero().isFueCancelado()){
					throw new ExceptionMotor("Cancelado");
				}
				
				encontrada=false;
				
				// A line equal to the line separator counts as blank. It does not clear
				// ficheroEstaVacio and is recorded as a line break at the end.
				if(cadena.compareTo(getSaltoDeLinea())==0){
					cadena=null;
				}else{
					
					setFicheroEstaVacio(false);
					//tengo nombre de tabla, sacar resto
					int con = 0;
					ITipoDatosIdentificarTabla ret = identificameTablaDeCadena(cadena, false);
					if(ret!=null){
						int i = ret.getIndice();
						if(introducirLeidos){
							getGestorFichero().addRegistroLeido(listaTablas.get(i).getNombreTabla().toUpperCase());
						}
						encontrada=true;
						con=sacarLongitud(cadena, listaTablas.get(i).getPropiedadesTabla().get("LONGITUD"));
						//Comprobar el fin de registro recorriendo los campos
						if(con!=-1){
							List<ITipoDatosCampos> campos = listaTablas.get(i).getCampos();
							String o = null;
							Map<String,String> prop = null;
							for(int p = 0;p<campos.size();p++){
								prop = campos.get(p).getPropiedadesCampos();
								o = prop.get("LITERAL");
								// Only the first FinalRegistro field is checked. The break stops
								// the search even when its TIPODATO is not a CTE: constant.
								if(o!=null && o.equalsIgnoreCase("FinalRegistro")){
									//si el campo FinalRegistro es constante, la linea debe terminar con ese valor
									if(prop.get("TIPODATO")!=null && prop.get("TIPODATO").startsWith("CTE:")){
										if(!cadena.endsWith(FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(prop.get("TIPODATO").substring("CTE:".length())))){
											err = getModelo().getGestorConfiguracion().getErrorIfExists(prop.get("ERRORVC"));
											if(err==null){
												err=new RegError();
												err.setIdError(prop.get("ERRORVC"));
											}else{
												err=err.clone();
											}
											getGestorFichero().addError(String.valueOf(getLineaFichero()),err,prop);
											cad=err.getMsg();
											err=null;
											return false;
										}
									}
									break;
								}
							}
						}
						else
						{
							String cadaux=extraeCadenaDeLongitud(listaTablas.get(i).getPropiedadesTabla().get("LONGITUD"));
							// A null continuation means the record could not be completed. It then
							// falls through to the unknown-record error below.
							if(cadaux==null)
							{
								//Error en registro
								encontrada=false;
							}
							else
							{
								cadena+=cadaux;
							}
						}
						// The length check only runs when sacarLongitud gave a length. For -1 the
						// line is either extended with the continuation text or marked unknown,
						// and it goes straight to the intermediate file.
						if((con!=-1)&&(cadena.length()!=con)){
			
							setColetillaWarning("");
							
							setTransf("LONGITUDREGISTRO");
							getGestorFichero().transfCargaTransformaciones(cadena,getTransf());
							
							// Each transformation is tried in turn until one yields exactly the
							// expected length. A non-empty coletilla marks that a transformation
							// was accepted.
							while((setTransf(getGestorFichero().transfDameSiguienteTransformacion())!=null)){
								//Comprobar a medida que va transformando si la longitud es la adecuada
								if (con==getTransf().length())
								{
									setColetillaWarning(getGestorFichero().transfDameColetilla());
									break;
								}
								else setColetillaWarning("");
							}
							
							// If no transformation fitted, the untransformed line is still written
							// to the intermediate file before the file is marked incorrect.
							if(getColetillaWarning().length()==0){ 								
								setCorrecto(false);//consideramos el fichero como incorrecto
								getgestorFicherosIntermediosDatos().nuevaLinea(cadena,false);
							}else{
								getgestorFicherosIntermediosDatos().nuevaLinea(getTransf(),true);	
							}
							
							cad=getGestorBOE().traduceCadena(LITERAL_ERROR_LONGITUD_REGISTRO);
							if(cad.equalsIgnoreCase(LITERAL_ERROR_LONGITUD_REGISTRO))
								cad="Longitud de Registro incorrecta "+cadena.substring(0, Math.min(15, cadena.length()))+"...";
							
							if(getColetillaWarning().length()==0){ 		
								err = getModelo().getGestorConfiguracion().getErrorIfExists(cad);
								if(err==null){
									err=new RegError();
									err.setIdError(cad);
								}else{
									err=err.clone();
								}
								getGestorFichero().addError(String.valueOf(getLineaFichero()),err,null);
								err=null;	
							}else{
								err = getModelo().getGestorConfiguracion().getErrorIfExists(cad+getColetillaWarning());
								if(err==null){
									err=new RegError();
									err.setIdError(cad+getColetillaWarning());
								}else{
									err=err.clone();
								}
								getGestorFichero().addWarning(String.valueOf(getLineaFichero()),err,null);
								err=null;
							}
							
							// Only the untransformed case returns false. An accepted
							// transformation leaves a warning and validation continues.
							if(isCorrecto()==false)
								return false;
						}else{ //la linea con longitud correcta se incluye en ficherosIntermedios						
							getgestorFicherosIntermediosDatos().nuevaLinea(cadena,false);
						}
					}
				}
		
				if(encontrada==false && cadena!=null){
					//se introduce el error
					cad=getGestorBOE().traduceCadena("#ErrorRegistroDesconocido#");
					if(cad.equalsIgnoreCase("#ErrorRegistroDesconocido#"))
						cad="EMALREG";
					
					err = getModelo().getGestorConfiguracion().getErrorIfExists(cad);
					if(err==null){
						err=new RegError();
						err.setIdError(cad);
					}else{
						err=err.clone();
					}
					getGestorFichero().addError(String.valueOf(getLineaFichero()),err,null);
					err=null;
					return false;
				}
		
				if(cadena==null){
					getgestorFicherosIntermediosDatos().saltoDeLinea(false);
				}
		
				return true;
			}
		} catch(ExceptionMotor ex){
			ex.setInformacionExtra(ex.getInformacionExtra()+" Cadena "+cade);
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Cadena "+cade);
		}

	}

	/**
	 * Leer linea de fichero o campo, y validar que vale como modalidad formato y tablas, errores de fichero.
	 *
	 * @return Boolean.
	 */
	public boolean validaPreviaFichero() throws ExceptionMotor{
		try
		{
			// State from a previous run is reset so the same instance can validate again.
			setCorrecto(true);
			getGestorFichero().setFueCancelado(false);
			setSuperoNumeroMaximoErrores(false);
			getGestorFichero().errClear();
			if (getGestorBOE()==null)
				throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");
	
			IRegError err=null;
			String cadena = "";
			String cad = "";
			this.setFicheroEstaVacio(true);
			
			// Read-record totals are only filled on the first pass, so validating again does not
			// count records twice.
			boolean introducirLeidos = getGestorFichero().gettotalesLeidos().size() == 0;
			while ((cadena = lineaSiguiente()) != null){
				if(!validarLinea(cadena, getGestorBOE().getTablas(), introducirLeidos)){
					setCorrecto(false);
					return false;
				}
			}
			// An empty-file error is reported at the current line number, after all lines have
			// been read.
			if(this.isFicheroEstaVacio()){ 
				cad=getGestorBOE().traduceCadena("#ErrorFicheroVacio#");
				if(cad.equalsIgnoreCase("#ErrorFicheroVacio#"))
					cad="EMALEMP";
				
				err = getModelo().getGestorConfiguracion().getErrorIfExists(cad);
				if(err==null){
					err=new RegError();
					err.setIdError(cad);
				}else{
					err=err.clone();
				}
				getGestorFichero().addError(String.valueOf(getLineaFichero()),err,null);
				err=null;
				setCorrecto(false);
				return false;
			}else{
				// Cancellation is also checked after the loop, because validarLinea only checks it
				// for lines it reaches.
				if(getGestorFichero().isFueCancelado()){
					throw new ExceptionMotor("Cancelado...");
				}
			
				return isCorrecto();			
			}
		}catch (ExceptionMotor ex){
			throw ex;
		}catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}
	
	public void setlecturaDeLineasEstricta(String estricta){
    		setLecturaDeLineasEstricta(estricta);
    }
	
	public void cancelar(){
		getGestorFichero().cancelar();
    }
	
	protected String formateaValor(String valor, Map<String,String> propiedades){
		//No se hace nada, se definira para casos personalizados
		return valor;
	}

	protected void setFicheroEstaVacio(boolean ficheroEstaVacio) {
		this.ficheroEstaVacio = ficheroEstaVacio;
	}

	protected boolean isFicheroEstaVacio() {
		return ficheroEstaVacio;
	}
}
