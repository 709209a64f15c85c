package es.selbezo.pftw.mtrc.gestionFicheros.importacion;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * Lo usan varias clases del paquete de importacion codificada asi
 * para asegurarse que de la misma forma se actua y se tienen las mismas
 * caracteristicas en todas ellas.
 */
public abstract class Comun implements IAop, java.io.Serializable, IComun {
	private static final long serialVersionUID = 1L;
	
	/**
	 * indica si la operacion ha sido correcta o no
	 */
	private boolean correcto=true;
	
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#getGestorFichero()
	 */
	@Override
	public es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros getGestorFichero() {
		return this.gestorFichero;
	}
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#setGestorFichero(es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros)
	 */
	@Override
	public void setGestorFichero(es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros gestorFichero) {
		this.gestorFichero = gestorFichero;
	}
	/**
	 * El gestor de fichero del que depende el presente comun
	 */
	private es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros gestorFichero=null;
	
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#setSuperoNumeroMaximoErrores(boolean)
	 */
	@Override
	public void setSuperoNumeroMaximoErrores(boolean superoNumeroMaximoErrores) {
		// The flag is stored first, so it stays set even if adding MAXERR fails. Any exception in
		// that step is caught here and not passed on.
		this.superoNumeroMaximoErrores = superoNumeroMaximoErrores;
		try{
			if (superoNumeroMaximoErrores) {
				// MAXERR is appended only when the list is empty or its last entry is not MAXERR
				// (compared ignoring case). Repeated true calls therefore add it once in a row,
				// and setting false removes nothing.
				if (this.getGestorFichero().getListaErrores().size() == 0 ||
		            !this.getGestorFichero().getListaErrores().get(
		            this.getGestorFichero().getListaErrores().size() - 1).getIdError().equalsIgnoreCase(
		            "MAXERR")) {
					IRegError errMax = this.getModelo()
								.getGestorConfiguracion().getError("MAXERR");
					// If the configuration has no MAXERR error, the list is left unchanged.
					if (errMax != null) this.getGestorFichero().getListaErrores().add(errMax);
				}
			}
		}catch(Exception e){
		}
	}
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#isSuperoNumeroMaximoErrores()
	 */
	@Override
	public boolean isSuperoNumeroMaximoErrores() {
		return this.superoNumeroMaximoErrores;
	}
	/**
	 * indica si ha o no superado el numero maximo de errores,
	 * al ponerse a verdadero se anade el error MAXERR a la lista
	 * de errores si no es ya el ultimo
	 */
	private boolean superoNumeroMaximoErrores=false;
	
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#setGestor(es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones)
	 */
	@Override
	public void setGestor(es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones gestor) {
		this.gestor = gestor;
	}
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#getGestor()
	 */
	@Override
	public es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones getGestor() {
		return this.gestor;
	}
	/**
	 * El gestor de traducciones del presente objeto
	 */
	private es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones gestor=null;
	
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#setColetillaWarning(java.lang.String)
	 */
	@Override
	public void setColetillaWarning(String coletillaWarning) {
		this.coletillaWarning = coletillaWarning;
	}
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#getColetillaWarning()
	 */
	@Override
	public String getColetillaWarning() {
		return this.coletillaWarning;
	}
	/**
	 * La parte final de los mensajes del Warning
	 */
	private String coletillaWarning="";
	
	/**
	 * este es el nombre de la transformacion que se esta efectuando
	 */
	private String transf="";
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#setTransf(java.lang.String)
	 */
	@Override
	public String setTransf(String transf) {
		// Returns the value just assigned.
		return this.transf=transf;
	}
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#getTransf()
	 */
	@Override
	public String getTransf() {
		return this.transf;
	}
	
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#setCorrecto(boolean)
	 */
	@Override
	public void setCorrecto(boolean correcto) {
		this.correcto = correcto;
	}
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#isCorrecto()
	 */
	@Override
	public boolean isCorrecto() {
		return this.correcto;
	}
	
    /**
     * Modelo en el que se trabaja
     */
    private transient es.selbezo.pftw.mtrc.motor.modelo.IModelo modelo=null;
    
    /* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#getModelo()
	 */
    @Override
	public es.selbezo.pftw.mtrc.motor.modelo.IModelo getModelo(){
        return this.modelo;    
    }
    /* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#setModelo(es.selbezo.pftw.mtrc.motor.modelo.IModelo)
	 */
    @Override
	public void setModelo(es.selbezo.pftw.mtrc.motor.modelo.IModelo modelo) throws ExceptionMotor
    {
    	try{
	        // The model is assigned first, so it stays set even if the lookups below fail. Any
	        // other failure, a null model included, comes back wrapped in ExceptionMotor.
	        this.modelo=modelo;
	        // The lookup uses the current session, so the session must be set before the model.
	        // setSesion keeps that order.
	        this.setGestor(modelo.getGestorTraduccionesBOE(this.sesion));
	        this.getGestor().setModelo(modelo);
	        if(this.getGestorFichero()!=null){
	        	// The file manager is updated only when one is already attached.
	        	this.getGestorFichero().setGestorTraducciones(modelo.getGestorTraduccionesBOE(this.sesion));
	        }
    	}catch(ExceptionMotor e){
    		throw e;
    	}catch(Exception e){
    		throw new ExceptionMotor(e);
    	}
    }
    
    /**
     * Sesion en la que se trabaja
     */
    private transient es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion sesion=null;
    
    /* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#setSesion(es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion)
	 */
    @Override
	public void setSesion(es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion sesion) throws ExceptionMotor
    {
    	try{
	        // Assigned before setModelo because setModelo reads this.sesion for the translation
	        // manager lookup.
	        this.sesion=sesion;
	        this.setModelo(sesion.getModelo());
    	}catch(ExceptionMotor e){
    		throw e;
    	}catch(Exception e){
    		throw new ExceptionMotor(e);
    	}
    }
    /* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#getSesion()
	 */
    @Override
	public es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion getSesion(){
        return this.sesion;    
    }
    
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.IAop#dispose()
	 */
	@Override
	public void dispose() throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor {
		// Only the two managers are released. Session, model, flags and texts remain.
		this.gestorFichero = null;
		this.gestor = null;
	}

	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.IAop#init(java.lang.Object[])
	 */
	@Override
	public void init(Object[] parametros) throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor {
		// Parameters are matched by type in any order, and a later one of the same type replaces
		// an earlier one. Any String is taken as the class name used when no translation manager
		// is found.
		try{
			// Si no ponemos nada debemos de coger este por defecto
			String clase=es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOE.class.getName();
			for(Object obj:parametros){
				if (obj instanceof es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion) {
					this.sesion = (es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion) obj;
					// A session also brings the file manager, taken from its entry options.
					this.setGestorFichero(sesion.getGestorFicheros(this.sesion.getEntradaTransOpciones()));
				} else if (obj instanceof es.selbezo.pftw.mtrc.motor.modelo.IModelo) {
					// Assigned directly, not through setModelo, so no translation manager lookup
					// happens here.
					this.modelo = (es.selbezo.pftw.mtrc.motor.modelo.IModelo) obj;
				} else if (obj instanceof es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones) {
					this.gestor=(es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones)obj;
				} else if (obj instanceof java.lang.String) {
					clase=obj.toString();
				}
			}
			
			// At least a session or a model must be passed.
			if(this.getSesion()==null && this.modelo==null) throw new ExceptionMotor("Init incompleto!!!");
			
			if(this.modelo==null && this.getSesion()!=null) this.modelo=this.getSesion().getModelo(); 
				
			// The translation manager is resolved in this order: an explicit parameter, then the
			// file manager's, then the model's BOE manager for the session (which may be null),
			// then an instance of the named class.
			if(this.gestor==null && this.getGestorFichero()!=null) this.gestor=(es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones)this.getGestorFichero().getGestorTraducciones();
			
			if(this.gestor==null && modelo!=null) this.gestor=this.modelo.getGestorTraduccionesBOE(this.sesion);
			// Si aun no hay gestor se instancia la clase indicada y se carga su estructura
			if(this.gestor==null && modelo!=null){
					// The class is built with the model as its only argument. It then loads its
					// structure from the file manager's file, which needs the file manager that a
					// session parameter provides.
					this.gestor= (es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones) 
								es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles.getFuncionesUtiles().
								getInstancia(
										Class.forName(clase),
												new Object[]{this.modelo});
					// It is registered on the file manager only when loading succeeds. Otherwise
					// gestor goes back to null, the error is shown, and init still ends normally.
					if(this.gestor.cargarEstructura(this.getGestorFichero().getFicheroGestorTraducciones())){
						this.getGestorFichero().setGestorTraducciones(this.gestor);
					}else{
						this.gestor=null;
						es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles.getFuncionesUtiles().muestraError(new ExceptionMotor("Imposible abrir GestorTraducciones")); 
					}
			}				
		}catch(ExceptionMotor e){
			throw e;
		}catch(Exception e){
			throw new ExceptionMotor(e);
		}
	}

	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#getListaErrores()
	 */
	@Override
	public java.util.List<IRegError> getListaErrores() throws ExceptionMotor {
		// Errors live in the file manager. Without one attached, the failure comes back as
		// ExceptionMotor.
		try {
			return this.getGestorFichero().getListaErrores();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComun#getListaWarning()
	 */
	@Override
	public java.util.List<IRegError> getListaWarning() throws ExceptionMotor {
		try {
			return this.getGestorFichero().getListaWarning();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	
}
