package es.selbezo.pftw.mtrc.gestionFicheros.importacion;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.GestorTraducciones;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosReglasTipoYPartidas;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

/**
 * Base for the rule checkers. init needs a session, and validar stores the record filter, resets
 * the flag, clears the errors and runs the rules chosen by the key.
 */
public abstract class ComunChequear implements IAop,
		java.io.Serializable {

	private static final long serialVersionUID = 1L;
	
	private ISesion sesion = null;

	private INodoArbol prvArbolDelMotor = null;

	/**
	 * Record filter: keys are upper-case table names and values are the record ids to check.
	 */
	private java.util.Map<String, java.util.List<java.lang.Long>> mRegistrosAValidar = null;

	private boolean superoNumeroMaximoErrores = false;

	private es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros gestorFichero = null;
	
	protected void setSesion(ISesion sesion)  
    {
        this.sesion=sesion;
    }

	protected ISesion getSesion(){
        return this.sesion;    
    }

	/**
	 * @param prvArbolDelMotor the prvArbolDelMotor to set
	 */
	protected void setPrvArbolDelMotor(INodoArbol prvArbolDelMotor) {
		this.prvArbolDelMotor = prvArbolDelMotor;
	}

	/**
	 * @return the prvArbolDelMotor
	 */
	protected INodoArbol getPrvArbolDelMotor() {
		return this.prvArbolDelMotor;
	}

	/**
	 * @see es.selbezo.pftw.mtrc.IAop#dispose()
	 */
	public void dispose() throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor {
		this.sesion = null;
		this.prvArbolDelMotor = null;
		this.mRegistrosAValidar = null;
		this.gestorFichero = null;
	}

	/**
	 * @see es.selbezo.pftw.mtrc.IAop#init(java.lang.Object[])
	 */
	public void init(Object[] parametros)
			throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor {
		try {
			// Only sessions are read from the parameters. The last one wins and brings the file
			// manager for its entry options.
			for (Object obj : parametros) {
				if (obj instanceof es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion) {
					this.sesion = (es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion) obj;
					this.gestorFichero=this.sesion.getGestorFicheros(this.sesion.getEntradaTransOpciones());
				}
			}

			if (this.getSesion() == null) {
				throw new Exception("Falta por pasar la sesion al init!!!!");
			} else {
				// The data tree is read once here, and validar and ejecutarPartidasDeTabla use
				// this stored reference.
				this.prvArbolDelMotor = this.getSesion().getOperaciones()
						.getArbolDatos();
			}

		} catch (ExceptionMotor e) {
			throw e;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

	/**
	 * Recursivo para una tabla en sus partidas
	 * @param listaTablas lista con los nombres de las tablas empezando:
	 * PADRE/HIJO/NIETO/BISNIETO/ETC
	 * @param partidas Lista de las partidas (ya operadas) para el registro
	 * @param localizacionPadre este nos indica todos los posibles ANIDE
	 * @throws ExceptionMotor
	 */
	protected void ejecutarRecursivo(java.util.List<String> listaTablas,
			String nombreTabla, java.util.List<String> partidas, String localizacionPadre)
			throws ExceptionMotor {
		// listaTablas is the path from the top table down to nombreTabla. Every record of the
		// first table is visited: on the target table the partidas run, elsewhere the rest of the
		// path is walked for that record. The location grows like "A", then "A[2]/B" for the
		// second A record.
		String localizacion=localizacionPadre;
		try {
			java.util.List<IRegError> erroresPartida=null;
			if (localizacion.length() == 0) {
				localizacion = (listaTablas.get(0)).toString();
			} else {
				localizacion += "/" + (listaTablas.get(0)).toString();
			}

			long con = 0;
			String tabla = "";
			java.util.List<Long> ids = null;
			long idActual = -1;
			boolean ejecutaRegistro = false;
			tabla = (listaTablas.get(0)).toString();
			// With no records, nothing runs here and no child table is visited.
			con = this.getSesion().getOperaciones().recordCount(tabla);
			if (con > 0) {
				// The loop runs exactly con times because the count drops first and moveNext is
				// called only while records remain. So 3 records mean moveFirst and two moveNext
				// calls.
				idActual = this.getSesion().getOperaciones().moveFirst(
						tabla);
				int numReg = 0;
				do {
					numReg++;
					con--;
					if (tabla.equalsIgnoreCase(nombreTabla)) {
						ejecutaRegistro = false;
						// A null filter checks every record. Otherwise only the ids listed under
						// the upper-cased table name are checked, and a table missing from the map
						// has none checked.
						if (this.getmRegistrosAValidar() == null) {
							ejecutaRegistro = true;
						} else {
							ids = this
								.getmRegistrosAValidar().get(
										nombreTabla.toUpperCase());							
							if (ids != null)
								ejecutaRegistro = ids.contains(idActual);
						}
						if (ejecutaRegistro) {
							for (int j = 0; j < partidas.size(); j++) {
								// Each partida is checked in order, and the rule errors read after
								// it are copied to the file manager.
								this.getSesion().getGestionReglas().chequear(
										partidas.get(j).toString());
								erroresPartida = this.getSesion()
										.getGestionReglas()
										.getListaErroresEnReglas();
								if (erroresPartida.size() > 0) {
									for (int k = 0; k < erroresPartida.size(); k++) {
										this.getGestorFichero().addError("",
												erroresPartida
														.get(k), null);
									}
								}
							}
						}
					} else {
						// This is the path without its first table. With a single-entry path that
						// is not the target, nothing is visited.
						java.util.List<String> subTablas = new java.util.ArrayList<String>();
						for (int k = 1; k < listaTablas.size(); k++) {
							subTablas.add(listaTablas.get(k));
						}
						if (subTablas.size() > 0)
							this.ejecutarRecursivo(subTablas, nombreTabla,
									partidas, localizacion + "[" + numReg + "]");
					}
					if (con > 0)
						idActual = this.getSesion().getOperaciones()
								.moveNext(tabla);
				} while (con >= 1);
			}
			// Any error in the file manager, including ones from a child level, ends this walk.
			// Since every level checks, one failing record also stops its parent's loop.
			if (this.getGestorFichero().errCount() != 0)
				throw new ExceptionMotor("Hay errores...");
		} catch (ExceptionMotor e) {
			// Each level appends its own table and location as the exception rises, so the text
			// ends with the outermost level.
			e.setInformacionExtra(e.getInformacionExtra() + " Tabla " + nombreTabla
					+ " localizacion " + localizacionPadre);
			throw e;
		} catch (Exception e) {
			throw new ExceptionMotor(e, "Tabla " + nombreTabla
					+ " localizacion " + localizacionPadre);
		}
	}

	/**
	 * Me obtiene las tablas antecesoras hasta el nodo principal,
	 * y la ejecuncion de las partidas se hace con ejecutarRecursivo
	 * @param nombreTabla nombre de la tabla en la que se esta
	 * @param partidas Lista de las partidas (ya operadas) para el registro
	 * @throws ExceptionMotor
	 */
	protected void ejecutarPartidasDeTabla(String nombreTabla,
			java.util.List<String> partidas) throws ExceptionMotor {
		// Builds the path by walking parents from the target node, top-most first: C under B under
		// A gives [A, B, C]. A table not found in the tree ends in an ExceptionMotor.
		try {
			INodoArbol nodo = null;

			if (this.getArbolDelMotor() == null) {
				throw new ExceptionMotor("Arbol del motor nulo");
			} else {
				nodo = this.getArbolDelMotor().buscaHijo(nombreTabla);
			}
			java.util.List<String> listaTablas = new java.util.ArrayList<String>();
			listaTablas.add(nombreTabla);

			do {
				nodo = nodo.getParent();
				if (nodo != null) {
					// Como ponemos al principio este debe ser padre de
					// todos
					// los que ya existe
					listaTablas.add(0, nodo.getNombreNodo());
				}
			} while (nodo != null);

			this
					.ejecutarRecursivo(listaTablas, nombreTabla, partidas, "");
		} catch (ExceptionMotor e) {
			e.setInformacionExtra(e.getInformacionExtra() + " Tabla " + nombreTabla);
			throw e;
		} catch (Exception e) {
			throw new ExceptionMotor(e, "Tabla " + nombreTabla);
		}
	}

	/**
	 * @return the superoNumeroMaximoErrores
	 */
	public boolean getSuperoNumeroMaximoErrores() {
		return this.isSuperoNumeroMaximoErrores();
	}
	
	/**
	 * Va validando recorriendo las reglas
	 * @param clave
	 * @throws ExceptionMotor
	 */
	protected void comunValidacionReglas(String clave)
			throws ExceptionMotor {
		// A key equal to "Fichero", ignoring case, selects the file rules; any other key selects
		// the record rules.
		try {

			// Nos traemos el gestor de traducciones
			es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones gestor = (es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones) this.getGestorFichero().getGestorTraducciones();
			// If the file manager has no translation manager, one is built from the session's
			// model. It is registered only if loading succeeds, but it is used for this run either
			// way.
			if (gestor == null) {
				gestor = (IGestorTraducciones) es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles.getFuncionesUtiles().getInstancia(
								GestorTraducciones.class,
								new Object[] { this.getSesion().getModelo() });
				if (gestor.cargarEstructura(this.getGestorFichero()
						.getFicheroGestorTraducciones())) {
					this.getGestorFichero().setGestorTraducciones(gestor);
				}
			}

			java.util.List<ITipoDatosReglasTipoYPartidas> datos = null;
			if (clave.equalsIgnoreCase("Fichero")) {
				datos = gestor.getReglasFichero(); // Lista con las reglas del Fichero
			} else {
				datos = gestor.getReglasRegistro(); // Lista con las reglas del Registro
			}
			// Esto es mas para asegurarse que todo se encuentra cargado
			if (datos == null) {
				throw new ExceptionMotor(
						"Error al cargar las estructuras del fichero de traducciones");
			}
			
			// No hay reglas
			if(datos.size()==0) return;
			
			// The total announced is half the rule count with integer division, so 5 rules give 2.
			// One step is fired per rule.
			this.getGestorFichero().fireProgressEvent(0, datos.size()/2);
			for (int i = 0; i < datos.size(); i++) {
				// Rules run in list order. The first table that leaves errors throws, and the
				// remaining rules are not run.
				this.ejecutarPartidasDeTabla(datos.get(i).getNombreRegistro(), datos
						.get(i).getPartidas());
				this.getGestorFichero().fireProgressEvent();			
			}

			if (this.getGestorFichero().errCount() != 0)
				throw new ExceptionMotor("Hay errores...");
		} catch (ExceptionMotor e) {
			e.setInformacionExtra(e.getInformacionExtra() + " Clave " + clave);
			throw e;
		} catch (Exception e) {
			throw new ExceptionMotor(e, "Clave " + clave);
		}
	}

	public java.util.List<IRegError> getListaErrores() throws ExceptionMotor {
		try {
			return this.getGestorFichero().getListaErrores();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	public void validar(String clave,
			java.util.Map<String, java.util.List<java.lang.Long>> registrosAValidar)
			throws ExceptionMotor {
		try {
			// The filter is stored before the checks below, so it remains even if they throw.
			this.setmRegistrosAValidar(registrosAValidar);
			if (this.getSesion() == null) {
				throw new ExceptionMotor("Sesion no válida");
			}
			if (this.getArbolDelMotor() == null) {
				throw new ExceptionMotor("Arbol del Motor no válido");
			}
			// The flag and the errors are reset first, so the error count checked later reflects
			// only this run.
			this.setSuperoNumeroMaximoErrores(false);
			this.getGestorFichero().errClear();
			this.comunValidacionReglas(clave);		// Pasa la clave para el tipo de Reglas
		} catch (ExceptionMotor e) {
			e.setInformacionExtra(e.getInformacionExtra() + " Clave " + clave);
			throw e;
		} catch (Exception e) {
			throw new ExceptionMotor(e, "Clave " + clave);
		}
	}

	/**
	 * Fuerza que todas las clases hijas tengan tipificado el metodo
	 * @param registrosAValidar
	 * @throws ExceptionMotor
	 */
	abstract void validar(
			java.util.Map<String, java.util.List<java.lang.Long>> registrosAValidar)
			throws ExceptionMotor;

	/**
	 * @param arbolDelMotor the arbolDelMotor to set
	 */
	protected void setArbolDelMotor(INodoArbol arbolDelMotor) {
		this.setPrvArbolDelMotor(arbolDelMotor);
	}

	/**
	 * @return the arbolDelMotor
	 */
	protected INodoArbol getArbolDelMotor() {
		return this.getPrvArbolDelMotor();
	}

	/**
	 * @param mRegistrosAValidar the mRegistrosAValidar to set
	 */
	private void setmRegistrosAValidar(
			java.util.Map<String, java.util.List<java.lang.Long>> mRegistrosAValidar) {
		this.mRegistrosAValidar = mRegistrosAValidar;
	}

	/**
	 * @return the mRegistrosAValidar
	 */
	private java.util.Map<String, java.util.List<java.lang.Long>> getmRegistrosAValidar() {
		return mRegistrosAValidar;
	}

	/**
	 * @param superoNumeroMaximoErrores the superoNumeroMaximoErrores to set
	 */
	protected void setSuperoNumeroMaximoErrores(boolean superoNumeroMaximoErrores) {
		this.superoNumeroMaximoErrores = superoNumeroMaximoErrores;
	}

	/**
	 * @return the superoNumeroMaximoErrores
	 */
	protected boolean isSuperoNumeroMaximoErrores() {
		return superoNumeroMaximoErrores;
	}

	/**
	 * @param gestorFichero the gestorFichero to set
	 */
	protected void setGestorFichero(es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros gestorFichero) {
		this.gestorFichero = gestorFichero;
	}

	/**
	 * @return the gestorFichero
	 */
	protected es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros getGestorFichero() {
		return gestorFichero;
	}
	
}
