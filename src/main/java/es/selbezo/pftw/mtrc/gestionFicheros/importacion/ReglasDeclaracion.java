package es.selbezo.pftw.mtrc.gestionFicheros.importacion;

import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionReglasExtendida;
import es.selbezo.pftw.mtrc.procesadorReglas.GestionReglas;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

/**
 * A nivel de Declaracion
 * ********
 * Las reglas de fichero son efectuadas en orden recursivo, del padre al hijo.
 */

public final class ReglasDeclaracion extends ComunChequear {
	private static final long serialVersionUID = 1L;
	
	/* (non-Javadoc)
	 * @see es.selbezo.pftw.mtrc.IAop#init(java.lang.Object[])
	 */
	public void init(Object[] parametros)
	throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor{
		try{
			super.init(parametros);			
		}catch(ExceptionMotor e){
			throw e;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

	public void validar(
			java.util.Map<String, java.util.List<java.lang.Long>> registrosAValidar)throws ExceptionMotor{
		
		// -1 is what gets restored if reading the current search type fails.
		int anterior=-1;
		try {
			// Se fija el tipo de regla de busqueda y despues se restaura el anterior
			anterior=((IGestionReglasExtendida)this.getSesion().getGestionReglas()).getTipoReglaBusqueda();
			((IGestionReglasExtendida)this.getSesion().getGestionReglas()).setTipoReglaBusqueda(GestionReglas.TIPO_REGLA_DECLARACION);
			
			// The search type is set to declaration before this call and put back afterwards, on
			// both the normal and the exception path. The key "Fichero" selects the file rules.
			super.validar("Fichero",registrosAValidar);
			
			((IGestionReglasExtendida)this.getSesion().getGestionReglas()).setTipoReglaBusqueda(anterior);
			
		} catch (Exception e) {
			((IGestionReglasExtendida)this.getSesion().getGestionReglas()).setTipoReglaBusqueda(anterior);
			if (e instanceof ExceptionMotor){
				throw (ExceptionMotor)e;
			} else {
				throw new ExceptionMotor(e);
			}
		}
	}
		
}
