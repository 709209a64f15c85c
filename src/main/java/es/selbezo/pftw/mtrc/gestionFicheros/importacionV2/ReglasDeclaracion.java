/*
 * Checks the Fichero table by running the inherited ComunChequear validation under
 * declaration-type rules. validar reads the session rule manager's current search type and sets
 * TIPO_REGLA_DECLARACION. It then delegates and puts the previous type back on both success and
 * failure, so later lookups through the same session keep their own setting. Non-engine exceptions
 * are wrapped in ExceptionMotor.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionReglasExtendida;
import es.selbezo.pftw.mtrc.procesadorReglas.GestionReglas;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.List;
import java.util.Map;

/**Esta clase Chequea todos aquellos registros que esten en la tabla Fichero
 */
public final class ReglasDeclaracion extends ComunChequear
{
	private static final long serialVersionUID = 1L;

	public ReglasDeclaracion()
	{
		super();
	}
	
	
	@Override
	public void init(Object[] objInit) throws ExceptionMotor 
	{
		
		try 
		{
			super.init(objInit);
		}
		catch(ExceptionMotor exmot) 
		{
			throw exmot;
		}	
		catch(Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}
	
		
	@Override
	public void validar(Map<String, List<Long>> registros) throws ExceptionMotor
	{
		
		int tipoReglaAnterior = -1;
		try
		{
		
			// If this first read fails, tipoReglaAnterior is still -1 and the catch block writes
			// -1 back to the rule manager.
			tipoReglaAnterior = ((IGestionReglasExtendida)getSesion().getGestionReglas()).getTipoReglaBusqueda();
			((IGestionReglasExtendida)getSesion().getGestionReglas()).setTipoReglaBusqueda(GestionReglas.TIPO_REGLA_DECLARACION);
			super.validar("Fichero",registros);
			((IGestionReglasExtendida)getSesion().getGestionReglas()).setTipoReglaBusqueda(tipoReglaAnterior);
			
		}
		catch(Exception ex)
		{
			((IGestionReglasExtendida)getSesion().getGestionReglas()).setTipoReglaBusqueda(tipoReglaAnterior);
			
			if(ex instanceof ExceptionMotor) 
			{
				throw (ExceptionMotor)ex;
			}
			else
			{
				throw new ExceptionMotor(ex);
			}
		}
		
		
	}
	
	
}
