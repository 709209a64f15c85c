/*
 * Checks the Registro table by running the inherited ComunChequear validation with the session
 * rule manager switched to TIPO_REGLA_REGISTRO. The type in force before the call is saved and
 * restored whether validation succeeds or throws, so the session is left as it was found. Engine
 * exceptions pass through and any other is wrapped.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionReglasExtendida;
import es.selbezo.pftw.mtrc.procesadorReglas.GestionReglas;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.List;
import java.util.Map;

/**Esta clase Chequea todos aquellos registros que esten en la tabla Registro
 */

public final class ReglasRegistro extends ComunChequear
{
	
	
	private static final long serialVersionUID = 1L;

	public ReglasRegistro() 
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
		
			// Should reading the current type throw, the saved value stays -1 and that is what the
			// catch block restores.
			tipoReglaAnterior = ((IGestionReglasExtendida)getSesion().getGestionReglas()).getTipoReglaBusqueda();
			((IGestionReglasExtendida)getSesion().getGestionReglas()).setTipoReglaBusqueda(GestionReglas.TIPO_REGLA_REGISTRO);
			super.validar("Registro",registros);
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
