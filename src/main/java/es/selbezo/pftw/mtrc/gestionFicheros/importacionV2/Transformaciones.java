/*
 * Turns one field value into new text according to a specification of the form NAME or PARAM:NAME,
 * where the name is matched case-insensitively. Most branches prefix the result with a marker such
 * as "1:". init must run first, because it builds the formatters used by the name and NIF
 * branches, and dispose drops them. Every failure leaves as an ExceptionMotor that carries the
 * original value and specification.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2;

import es.selbezo.pftw.mtrc.formateador.FormateadorCadena;
import es.selbezo.pftw.mtrc.formateador.FormateadorNIF;
import es.selbezo.pftw.mtrc.formateador.FormateadorRellenarCadenaConCaracterDefinido;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.StringUtility;
import es.selbezo.pftw.mtrc.utilidades.Validaciones;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;

/**Clase que se encarga de realizar una transformación sobre un valor.
 */

public final class Transformaciones implements ITransformaciones,Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Null until init runs; while null, AJUSTARNOMBRE and AJUSTARNIF fail with a wrapped
	 * NullPointerException.
	 */
	private FormateadorCadena formatCad = null;
	private FormateadorRellenarCadenaConCaracterDefinido relleno = null;
	private FormateadorNIF formatNif = null;
	
	@Override
	public void init(Object[] objInit) throws ExceptionMotor 
	{
		try
		{
			formatCad = new FormateadorCadena();
			relleno = new FormateadorRellenarCadenaConCaracterDefinido(' ',0);
			formatNif = new FormateadorNIF();
		}
		catch(Exception ex )
		{
			throw new ExceptionMotor(ex);
		}
	}
	

	public String ejecutarTransformacion(String valorOriginal,String transformacionOriginal ) throws ExceptionMotor
	{
		String transformacion = transformacionOriginal;
		String valor = valorOriginal;
		try	
		{
			String coletilla = "";
			
			// Only the first two parts count: "DDMMYYYY:CDATE" gives parameter DDMMYYYY and name
			// CDATE, while text without a colon stays whole as the name with an empty parameter.
			String[]transParam = StringUtility.getStringUtility().split(transformacion,":");
			
			if(transParam.length>1)
			{
				coletilla = transParam[0];
				transformacion = transParam[1];
			}
			
			
			// With parts p0-p1-p2, DDMMYYYY builds the first two characters of p2, then p1, then
			// p0, and YYYYMMDD builds p0, p1, then the first two characters of p2. Any other
			// parameter keeps the value but still adds "1:". A blank value returns as is without a
			// prefix.
			if(transformacion.equalsIgnoreCase("CDATE"))
			{
				if(valor.trim().length() > 0)
				{
					
					String[] fechaLimpia = valor.split("-");
					if(coletilla.equalsIgnoreCase("DDMMYYYY"))
					{
						valor = fechaLimpia[2].substring(0, 2);
						valor+= fechaLimpia[1];
						valor+= fechaLimpia[0];
					}
					else if(coletilla.equalsIgnoreCase("YYYYMMDD"))
					{
						valor = fechaLimpia[0];
						valor+= fechaLimpia[1];
						valor+= fechaLimpia[2].substring(0, 2);					
					}
					
					return "1:"+valor;
				}
				else
				{
					return valor;
				}
				
			}
			// For YYYYMMDD the parts of "p0/p1/p2" become the first four characters of p2, then
			// p1, then p0. Blank input and "00000000" return unprefixed.
			if(transformacion.equalsIgnoreCase("CDATE/"))
			{
				if(valor.trim().length() > 0 && valor.equalsIgnoreCase("00000000")==false)
				{
					
					String[] fechaLimpia = valor.split("/");
				
					if(coletilla.equalsIgnoreCase("YYYYMMDD"))
					{
						valor = fechaLimpia[2].substring(0, 4);
						valor+= fechaLimpia[1];
						valor+= fechaLimpia[0];
					}
					
					
				
					return "1:"+valor;
				}
				else
				{
					return valor;
				}
				
			}
			
			// With "SIVACIO:X" the parse above gave name X; swapping restores name SIVACIO with X
			// as the default.
			if(coletilla.equalsIgnoreCase("SIVACIO") || coletilla.equalsIgnoreCase("SICERO"))
			{
				coletilla  = transParam[1];
				transformacion=transParam[0];
			}
			//El formato puede ser VALOR:SIVACIO o SIVACIO:VALOR (igual para SICERO)
			if(transformacion.equalsIgnoreCase("SIVACIO"))
			{
				// Null or blank input becomes "1:" plus the default; any other value returns
				// unprefixed.
				if(valor==null || valor.trim().length()==0)
				{
					return "1:"+coletilla;
				}
				else
				{
					return valor;
				}
			}
			else if(transformacion.equalsIgnoreCase("SICERO"))
			{
				// Only a value that trims to exactly "0" is replaced, so "00" and null pass
				// through.
				if(valor!=null && valor.trim().equalsIgnoreCase("0"))
				{
					return "1:"+coletilla;
				}
				else
				{
					return valor;
				}
			}
			
			else	if(	transformacion.equalsIgnoreCase("RELLENAIZQUIERDA") || transformacion.equalsIgnoreCase("RELLENADERECHA"))
			{
				// The parameter must be "fill,length": "0,5:RELLENAIZQUIERDA" turns "42" into
				// "1:00042". A value already at or over the length returns unprefixed, and a
				// non-numeric length fails in Integer.valueOf.
				String[] par = coletilla.split(",");
				if(par.length!=2)
				{
					throw new ExceptionMotor("Los parámetros de la transformación "+transformacion+" no tiene el formato esperado");
				}
				int longitud = Integer.valueOf(par[1]);
				if(valor.length()>=longitud)
				{
					return valor;
				}
				while(valor.length()<longitud)
				{
					if(	transformacion.equalsIgnoreCase("RELLENAIZQUIERDA"))
					{
						valor = par[0] + valor;
					}
					else
					{
						valor = valor + par[0];
					}
				}
				
				return "1:"+valor;	}
			
			else	if( 	transformacion.equalsIgnoreCase("MAYUSCULAS"))
			{
				// Here and in the next five branches, a given parameter replaces the "1:" marker
				// verbatim, so "X:MAYUSCULAS" on "ab" yields "XAB".
				if(coletilla.length()==0)coletilla="1:";
				return coletilla+valor.toUpperCase();
			}
			else if(transformacion.equalsIgnoreCase("LONGITUDREGISTRO"))
			{
				if(coletilla.length()==0)coletilla="1:";
				return coletilla+valor;
			}
			
			else if(transformacion.equalsIgnoreCase("AJUSTARNOMBRE") )
			{
				
				//Componemos los nombres
				int longitud = valor.length();
				// The length is measured before formatting and passed with a space to the padding
				// formatter.
				String tmp = formatCad.formatearHaciaMotor(valor).toString();
				if (tmp == null) return null;
				tmp = relleno.formatearHaciaMotor(tmp, ' ', longitud).toString();
				if (tmp == null) return null;
								
				if(coletilla.length()==0)coletilla="1:";
				return coletilla+tmp;
			}

			else if(transformacion.equalsIgnoreCase("AJUSTARNIF"))
			{
				String tmp = formatNif.formatearHaciaMotor(valor).toString();
				if(tmp==null)	return null;
				
				// Any spaces in the formatted NIF become zeros.
				tmp = tmp.replaceAll(" ", "0");
				if(coletilla.length()==0)coletilla="1:";
				return coletilla+tmp;
				
			}
			else if(transformacion.equalsIgnoreCase("ACEROS") )
			{
				// Only the input's length is used; its content is discarded.
				String tmp = FuncionesUtiles.getFuncionesUtiles().rellena("", '0',valor.length());
				if(coletilla.length()==0)coletilla="1:";
				return coletilla+tmp;
			}
			else if(transformacion.equalsIgnoreCase("ABLANCOS"))
			{
				String tmp = FuncionesUtiles.getFuncionesUtiles().rellena("", ' ',valor.length());
				if(coletilla.length()==0)coletilla="1:";
				return coletilla+tmp;			
			}
			else if(transformacion.equalsIgnoreCase("MAYUSCULASACENTUADAS"))
			{
				// Accented vowels of either case and ü become plain capitals, and the acute sign
				// becomes an apostrophe. Other characters, lowercase ones included, stay
				// unchanged. Here the prefix is "0:" when nothing changed: "canción" gives
				// "1:canciOn" and "abc" gives "0:abc".
				String anterior = valor;
				char[] s = valor.toCharArray();
				for(int j=0;j<valor.length();j++)
					switch(s[j])
					{
						case 'á' : s[j]='A';break;
						case 'Á' : s[j]='A';break;
						
						case 'é' : s[j]='E';break;
						case 'É' : s[j]='E';break;
						
						case 'í' : s[j]='I';break;
						case 'Í' : s[j]='I';break;
						
						case 'ó' : s[j]='O';break;
						case 'Ó' : s[j]='O';break;
						
						case 'ú' : s[j]='U';break;
						case 'Ú' : s[j]='U';break;
						
						case 'ü' : s[j]='U';break;
						case 'Ü' : s[j]='U';break;
						
						case '´' : s[j]='\'';break;
					}
				valor = String.valueOf(s);
				if(anterior.equals(valor))
				{
					return "0:"+valor;
				}
				else
				{
					return "1:"+valor;
				}
				
			}
			else if(transformacion.equalsIgnoreCase("CARACTERESNOALFANUM"))
			{
				// Each rejected character is replaced everywhere at once by a space, which keeps
				// the length, so the bound taken at the start stays valid. The result is prefixed
				// "1:" even when nothing changed.
				int tam = valor.length();
				for(int j=0;j<tam;j++)
				{
					char tmp = valor.charAt(j);
					if(!Validaciones.getValidaciones().esAlfanumericaAEAT(tmp))
					{
						valor = valor.replace(tmp, ' ');
					}
				}
				return "1:"+valor;
			}
			else if(transformacion.equalsIgnoreCase("CARACTERESNOALFABETICOS"))
			{
				int tam = valor.length();
				for(int j=0;j<tam;j++)
				{
					char tmp = valor.charAt(j);
					if(!Validaciones.getValidaciones().esAlfabeticoAEAT(tmp))
					{
						valor = valor.replace(tmp, ' ');
					}
				}
				return "1:"+valor;
			}
			else if(transformacion.equalsIgnoreCase("CTE"))
			{
				
				// The value is ignored: "ABC:CTE" always returns "1:ABC".
				valor=coletilla;
				return "1:"+valor;
			}
			else
			{
				throw new ExceptionMotor("Función " + transformacion + " no esperada" );
			}
		
		}
		catch(ExceptionMotor ex) 
		{
			// The original value and specification are appended so the caller can see which input
			// failed. Other exceptions, such as the NullPointerException from a null value, are
			// wrapped with the same text.
			ex.setInformacionExtra(ex.getInformacionExtra()+"Valor "+valorOriginal + " Transformacion " + transformacionOriginal + "");
			throw ex;
		}
		
		catch(Exception ex)
		{
			throw new ExceptionMotor(ex,"Valor "+valorOriginal + " Transformacion " + transformacionOriginal + "");

		}
		
		
	}


	@Override
	public void dispose() throws ExceptionMotor 
	{
		formatCad= null;
		relleno = null;
		formatNif = null;
		
	}

	
	
	
	
}
