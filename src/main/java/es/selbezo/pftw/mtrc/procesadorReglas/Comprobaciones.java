package es.selbezo.pftw.mtrc.procesadorReglas;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.tipos.DateMotor;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.utilidades.Formatear;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.Validaciones;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Comprobaciones implements IAop,Serializable{
 
	/**
	 * Number of leading characters of a justificante compared against the modelo code.
	 */
	private final int LONGITUD_MODELO=3;
	/**
	 * Static, so every instance shares one ValidaNif. init, dispose and setValidarNif on any
	 * instance affect all of them, and the NIF methods end in ExceptionMotor until one of the
	 * first or last has set it. Static fields are not serialized, so a deserialized instance sees
	 * whatever its JVM holds.
	 */
	private static ValidaNif validarNif=null;
	private static final long serialVersionUID = 1L;
	
	public void dispose() throws ExceptionMotor{
		if(validarNif!=null){
			// Clears the shared validator for all instances.
			validarNif.dispose();
			validarNif=null;
		}
	}
	
	public void init(Object[] o) throws ExceptionMotor{
		try {
			// ExceptionMotor from the factory passes through unchanged; anything else is wrapped.
			validarNif= (ValidaNif)FuncionesUtiles.getFuncionesUtiles().getInstancia(ValidaNif.class,new Object [] {});
		}catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	public String dameAdministracion(String nif) throws ExceptionMotor{
		try{
			// Loaded by name, so the library is needed only at run time. An exception thrown
			// inside the invoked methods gives "", and a missing class gives ExceptionMotor with a
			// message. dameNIU follows the same rules.
			Class<?> clase = Class.forName("es.selbezo.MRBV_APCO.RUTIIMR");
			Object instancia = clase.newInstance();
			Method metodo = clase.getMethod("getNIU",new Class[] {String.class});
			Object ret = metodo.invoke(instancia,new Object[] { nif });
			metodo=ret.getClass().getMethod("getAdm", new Class[] {});
			return metodo.invoke(ret, new Object[] {}).toString();
		}catch(InvocationTargetException ie){
			return "";
		}catch(ClassNotFoundException ce){
			throw new ExceptionMotor("No dispongo de las librerias para hacer esta función!!!");
		}
		catch(Exception e){
			throw new ExceptionMotor(e);
		}
	}
	
	public String dameNIU(String nif) throws ExceptionMotor{
		try{
			Class<?> clase = Class.forName("es.selbezo.MRBV_APCO.RUTIIMR");
			Object instancia = clase.newInstance();
			Method metodo = clase.getMethod("getNIU",new Class[] {String.class});
			Object ret =metodo.invoke(instancia,new Object[] { nif });
			metodo=ret.getClass().getMethod("getCodigo", new Class[] {});
			return metodo.invoke(ret, new Object[] {}).toString();
		}catch(InvocationTargetException ie){
			return "";
		}catch(ClassNotFoundException ce){
			throw new ExceptionMotor("No dispongo de las librerias para hacer esta función!!!");
		}
		catch(Exception e){
			throw new ExceptionMotor(e);
		}
	}


	/**
	 * False for an empty modelo or a number rejected by filtroNSerie. Otherwise the first
	 * LONGITUD_MODELO characters must equal modelo exactly, case included.
	 */
	public boolean compNumJust(String modelo, String numJust) throws ExceptionMotor {
		
		try {
			boolean res=false;
			int digitoControl=0;
			String numJustFinal="";
			
			if (modelo.length()==0){
				res=false;
			}
			else{
				//1.-Filtro el nº serie y compruebo el dígito de control
				digitoControl=filtroNSerie(numJust,numJustFinal);
				if(digitoControl==0){
					res=false;
				}
				else{
					// filtroNSerie only passes 13-digit input, so this substring cannot go out of
					// range.
					if (numJust.substring(0,LONGITUD_MODELO).equals(modelo)){
						res=true;
					}
					else{
						res=false;
					}	
				}				
			}
			return res;
		}catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * True for "0" and for a 13-digit number with a valid modulo-7 check digit; no modelo prefix
	 * is compared here.
	 */
	public boolean comprobarNumeroJustificante(String numJust) throws ExceptionMotor {
		try {
			boolean res=false;
			int digitoControl=0;
			String numJustFinal="";
			// Validación del número de referencia cuando viene a 0 
			if(numJust.equalsIgnoreCase("0")){
				res=true;
			}
			else{
				//1.-Filtro el nº serie y compruebo el dígito de control
				digitoControl=filtroNSerie(numJust, numJustFinal);
				if(digitoControl==0){
					res=false;
				}
				else{
					res=true;
				}				
			}
			return res;
		}catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	public String generaNumeroDeReferenciaMI(String nif,String fechaInicioCampaña) throws ExceptionMotor {
		return generaNumeroDeReferencia(nif,"9998",fechaInicioCampaña);
	}

	public String generaNumeroDeReferencia(String nif,String fechaInicioCampaña) throws ExceptionMotor {
				return generaNumeroDeReferencia(nif,"9999",fechaInicioCampaña);
	}

	/**
	 * Builds a 20-digit reference from five parts: the 4-digit prefix, 8 characters taken from the
	 * NIF, 2 digits from the day count to the campaign start, 5 digits from the current time, and
	 * a final modulo-7 check digit. A NIF shorter than 9 characters ends in ExceptionMotor. So
	 * does a NIF whose kept part is not all digits, because modulo7 parses every character.
	 */
	private String generaNumeroDeReferencia(String nif,String sNumRef,String fechaInicioCampaña) throws ExceptionMotor {
		try {
			Date f;
			String sResta="";
			String fechasistema;
			DateFormat df;
			SimpleDateFormat formatter =null;
			long lTotalDias=0L;
			long lTotal=0L;
			String sHora="";
			int i=0;
			String numeroNif;
			
			String digitos=nif;
			if(digitos.length()==0){
				throw new Exception("Debe rellenar el Nif para calcular el numero de referencia");
			}else
				{
				// Only the first 9 characters count. Letters at both ends give "9" plus the 7
				// inner characters. A final letter alone keeps the first 8, so "12345678Z" gives
				// "12345678". Otherwise the first character is dropped and the next 8 are kept.
				// Every branch yields exactly 8 characters.
				digitos=digitos.substring(0,9);
				if((Character.isLetter(digitos.charAt(8))&&(Character.isLetter(digitos.charAt(0))))){
					numeroNif="9";
					numeroNif=numeroNif+digitos.substring(1,8);
				}else if(Character.isLetter(digitos.charAt(8))&& !Character.isLetter(digitos.charAt(0))){
					numeroNif=digitos.substring(0,8);
				}else{
					numeroNif=digitos.substring(1,9);
				}
				sNumRef+=numeroNif;
				f = new Date();
				df = new SimpleDateFormat ("dd/MM/yyyy");
				fechasistema = df.format(f);
				formatter = new SimpleDateFormat ("dd/MM/yyyy");
				Date valorFecha = formatter.parse(fechasistema);
				String fechaFormateada=formatter.format(valorFecha);
				// Rebuilds today as ddMMyyyy, the form fechaaInt reads, with the century fixed to
				// "20" in front of the two-digit year.
				fechasistema=fechaFormateada.substring(0,2);
				fechasistema+=fechaFormateada.substring(3,5);
				fechasistema+="20"+fechaFormateada.substring(8,10);
				// totalDias returns -1 unless its first date is the earlier one, so the arguments
				// are swapped when the campaign start is after today.
				if(comparaFechas(fechaInicioCampaña,fechasistema)==1){
					lTotalDias=totalDias(fechasistema,fechaInicioCampaña);
				}else{
					lTotalDias=totalDias(fechaInicioCampaña,fechasistema);
				}
				// Only the first two characters of the day count are kept: 7 days gives "07" and
				// 137 days gives "13". A malformed campaign date makes totalDias return -1, which
				// becomes "01".
				sResta=Long.toString(Math.abs(lTotalDias));
				digitos=sResta;
				if (digitos.length()==1)
				{
					digitos="0"+digitos;
				}
				sNumRef+=digitos.substring(0,2);

				Calendar ahora = Calendar.getInstance();
				
				// Each factor is at least 1, so the product runs from 1 to 24*60*60 = 86400 and
				// never exceeds 5 digits. For example, 10:30:15 gives 11*31*16 = 5456.
				lTotal =(long)(ahora.get(Calendar.HOUR_OF_DAY)+1) * (ahora.get(Calendar.MINUTE)+1) * (ahora.get(Calendar.SECOND)+1);
				sHora=Long.toString(lTotal);
				digitos=sHora;
				// Left-pads to exactly 5 digits: a string of length n gets 5-n zeros, so 5456
				// becomes "05456".
				for (i=sHora.length()-1; i < 4;i++)
				{
					digitos="0"+digitos;
				}
				sNumRef+=digitos;
				
				// The check digit covers all 19 preceding digits, prefix included, so any change
				// to the layout above changes it.
				i=modulo7(sNumRef);
				sNumRef+=Integer.toString(i);
			}
			return sNumRef;	
		}catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

	/**
	 * Returns the digit d in 0..6 that makes the number plus d a multiple of 7. For example, 100
	 * leaves remainder 2 and gives 5. The remainder is carried digit by digit, so strings longer
	 * than a long can hold still work. Dots are skipped; any other non-digit throws
	 * NumberFormatException.
	 */
	private int modulo7(String num) throws Exception {
		int c = 0;
		int b = 0;
		int m = 1;
		for (int i = 0; i < num.length(); i++) {
			if (!num.substring(i, i + 1).equals("."))
			{
				b = m * c + Integer.parseInt(num.substring(i, i + 1));
				c = b % 7;
				m = 10;
			}
		}
		
		if (c != 0) {
			c = 7  - c;
			return c;
		}else {
			return 0;
		}
	}			 

    /**
     * Compara dos fechas
     *
     * @param fecha1 Primera fecha
     * @param fecha2 Segunda fecha
     * @return 1 si fecha1 es mayor que fecha2
     *         0 si fecha1 es igual a fecha2
     *        -1 si fecha1 es menor que fecha2
     *        -2 ambas fechas no están bien formadas
     */
    private int comparaFechas(String fecha1, String fecha2)
    {
        // Verifico que ambas fechas sean correctas
        if (!depuraFecha(fecha1) || !depuraFecha(fecha2))
            return -2;

        // Realizo la comparación definitiva
        Fecha fe1 = fechaaInt(fecha1);
        if (!fe1.valida())
           return -2;

        Fecha fe2 = fechaaInt(fecha2);
        if (!fe2.valida())
           return -2;

        // Comparo años
        if (fe1.anno() < fe2.anno())
            return -1;
        else if (fe1.anno() > fe2.anno())
            return 1;

        // Comparo mes
        if (fe1.mes() < fe2.mes())
            return -1;
        else if (fe1.mes() > fe2.mes())
            return 1;

        // Comparo día
        if (fe1.dia() < fe2.dia())
            return -1;
        else if (fe1.dia() > fe2.dia())
            return 1;

        return 0;
    }

    /**
     * Verifica si es una fecha correcta o no
     *
     * @param fecha Fecha a validar
     * @return true si es correcta o false si no lo es
     */
    private boolean depuraFecha(String fecha)
    {
        // The array is local, so setting February on each call does not carry over between calls.
        final int diasMes[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        Fecha fe = fechaaInt(fecha);
        if(!fe.valida())
          return false;

        boolean bisiesto;
        // Gregorian rule: 2000 is a leap year, 1900 is not.
        if (((fe.anno() % 4) == 0) && (((fe.anno() % 100) != 0) || ((fe.anno() % 400) == 0)))
            bisiesto = true;
        else
            bisiesto = false;

        if (bisiesto)
            diasMes[1] = 29;
        else
            diasMes[1] = 28;

        if (fe.anno() < 0)
            return false;

        if ((fe.mes() < 1) || (fe.mes() > 12))
            return false;

        if ((fe.dia() < 1) || (fe.dia() > diasMes[fe.mes() - 1]))
            return false;

        return true;
    }

    /**
     * Reads ddMMyyyy with or without "/" or "-". Any length other than 8 after stripping marks the
     * date invalid, but 8 characters that are not all digits throw NumberFormatException. Day and
     * month ranges are checked in depuraFecha.
     */
    private Fecha fechaaInt(String fecha)
    {
        boolean valida=false;
        int dia=0;
        int mes=0;
        int anno=0;
        fecha = fecha.replaceAll("/", "");
        fecha = fecha.replaceAll("-", "");
        if (fecha.length()!=8) {
        	valida=false;
        }else {
        	valida=true;
        	dia = Integer.parseInt(fecha.substring(0, 2));
        	mes = Integer.parseInt(fecha.substring(2, 4));
        	anno = Integer.parseInt(fecha.substring(4, 8));
        }
        
        return new Fecha(dia,mes,anno,valida);
    }

    /**
     * Calcula el total de días de diferencia entre fechas
     *
     * @param fecha1 Primera fecha
     * @param fecha2 Segunda fecha
     * @return -1 algo fue mal
     *         0 si las fechas son iguales
     *         mayor que cero total de días de diferencia
     */
    private long totalDias(String fecha1, String fecha2)
    {
        final int diasMes[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        // Verifico que ambas fechas sean correctas
        if (!depuraFecha(fecha1) || !depuraFecha(fecha2))
            return -1;

        Fecha fe1 = fechaaInt(fecha1);
        if(!fe1.valida())
            return -1;

        Fecha fe2 = fechaaInt(fecha2);
        if(!fe2.valida())
            return -1;

        // Verifico fechas iguales
        int tipofecha = comparaFechas(fecha1, fecha2);
        switch (tipofecha)
        {
          case -2: return -1;        // error
          case 1: return -1;         // error, por el orden de las fechas
          case 0: return 0;          // Las fechas son iguales
        }

        long total = 0;
        boolean bisiesto;

        // Calculo el total de días de diferencia
        if (fe1.anno() < fe2.anno())
        {
            // Calculo fecha2 - fecha1

            // Caso A, bucle de los años entre dos fechas
            if (((fe1.anno() % 4) == 0) && (((fe1.anno() % 100) != 0) || ((fe1.anno() % 400) == 0)))
                bisiesto = true;
            else
                bisiesto = false;

            if (bisiesto)
                diasMes[1] = 29;
            else
                diasMes[1] = 28;

            // Case A adds, in order: the rest of fecha1's month, the later months of its year, the
            // whole years between, the months of fecha2's year before its month, then fecha2's
            // day. February is reset for each year before its months are summed.
            total = diasMes[fe1.mes() - 1] - fe1.dia();
            for (int i = fe1.mes(); i < 12; i++)
               total += diasMes[i];

            for (int i = fe1.anno() + 1; i < fe2.anno(); i++)
            {
               if (((i % 4) == 0) && (((i % 100) != 0) || ((i % 400) == 0)))
                  bisiesto = true;
               else
                  bisiesto = false;

               if (bisiesto)
                  total += 366;
               else
                  total += 365;
            }

            // Caso B, ultimo mes entre los dos años
            if (((fe2.anno() % 4) == 0) && (((fe2.anno() % 100) != 0) || ((fe2.anno() % 400) == 0)))
                bisiesto = true;
            else
                bisiesto = false;

            if (bisiesto)
                diasMes[1] = 29;
            else
                diasMes[1] = 28;

            for (int i = 1; i < fe2.mes(); i++)
               total += diasMes[i - 1];

            total += fe2.dia();
        }
        else
        {
            if (((fe1.anno() % 4) == 0) && (((fe1.anno() % 100) != 0) || ((fe1.anno() % 400) == 0)))
                bisiesto = true;
            else
                bisiesto = false;

            if (bisiesto)
                diasMes[1] = 29;
            else
                diasMes[1] = 28;

            if (fe1.mes() < fe2.mes())
            {
                // Calculo fecha2 - fecha1

                // Caso C, Año de fecha1 y fecha2 es el mismo
                total += diasMes[fe1.mes() - 1] - fe1.dia();
                // Adds the months strictly between the two: 28/01/2024 to 03/03/2024 gives 3 + 29
                // + 3 = 35.
                for (int i = fe1.mes(); i < fe2.mes() - 1; i++)
                    total += diasMes[i];
                total += fe2.dia();
            }
            else
            {
                // Caso D, Año y mes de fecha1 y fecha2 es el mismo
                total = fe2.dia() - fe1.dia();
            }
        }
        return total;
    }
    
    public boolean nifFisica(Object[] vParametros) throws ExceptionMotor {
    	try {
    		
			return nifFisica(vParametros[0].toString());
		}catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
    	
	}
    
	public boolean nifFisica(String sNif) throws ExceptionMotor {
		try {
			int tipoNif = getValidarNif().checkNif(sNif);
			// True only for the four natural-person types ValidaNif reports.
			if ( (tipoNif == ValidaNif.NIF_DNI) ||
				 (tipoNif == ValidaNif.NIF_LM) ||
				 (tipoNif == ValidaNif.NIF_K) ||
				 (tipoNif == ValidaNif.NIF_NIE)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

    public boolean nifJuridica(Object[] vParametros) throws ExceptionMotor{
    	try{
    		return nifJuridica(vParametros[0].toString());
    	}catch (ExceptionMotor ex) {
    		throw ex;
    	}catch (Exception e) {
    		throw new ExceptionMotor(e);
    	}
    	
	}

	public boolean nifJuridica(String sNif) throws ExceptionMotor {
		try {
			int tipoNif = getValidarNif().checkNif(sNif);
			// True only for the four legal-entity types ValidaNif reports.
			if ( (tipoNif == ValidaNif.CIF_ORGANISMO) ||
				 (tipoNif == ValidaNif.CIF_ATRIBUCION_RENTAS) ||
				 (tipoNif == ValidaNif.CIF_SOCIEDAD) ||
				 (tipoNif == ValidaNif.CIF_EXTRANJERA)) {
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

    /**
     * Comprueba si un NIF es valido o no.
     * Un NIF vacío se considera válido.
     * @param        vParametros : El C.I.F. (S. Ej.: "99999999-R")
     * @return true en caso de ser el NIF valido.<br>
     *         false en caso contrario.
     */
	public boolean nifValido(Object [] vParametros) throws ExceptionMotor{
	    String sNif=null;
	    int tipoNif=-1;
	    try{
	    	sNif = vParametros[0].toString();
	    	// An empty NIF counts as valid. Here a checkNifSinFormatear result of 0 or less is
	    	// invalid, while the other NIF methods use checkNif.
	    	if (sNif.length() == 0) {
	    		return true;
	    	}
	    	tipoNif= getValidarNif().checkNifSinFormatear(sNif);
	        if (tipoNif<=0) {
	    		return false;
	    	}
	    	else {
	    		return true;
	    	}
	    }catch (Exception e) {
	    	throw new ExceptionMotor(e);
	    }
    }


	/**
	 * Se proporciona un nombre para que se averigue si es valido o no.
	 * @param vParametros : Nombre para averiguar su validez.
	 * @return true si el nombre es valido. <br>
	 * 		   false en caso contrario
	 */
	public boolean nombreValido(Object [] vParametros) throws ExceptionMotor{
	    // Valid only when the name contains a space, does not start with one, and its first three
	    // characters are not all the same, so "AAA B" fails.
	    String nombreValido;
	    char  [] letras;
	    try{
	      /***********************************************************************/
	      /*******   Control de que el nombre tiene que estar bien      **********/
	      /***********************************************************************/
	      if (vParametros.length<=0)
	      {
	        return false;
	      }
	      nombreValido = vParametros[0].toString();
	      if (nombreValido.length() == 0) {
	          return false;
        }
	      if ((nombreValido.indexOf(' ',0))==-1) {
	          return false;
        }
	      letras= nombreValido.toCharArray();
	      if (letras[0]==' ') {
	          return false;
        }
	      if (letras[0]== letras[1] && letras[0]== letras[2]) {
	          return false;
        }

	      if (nombreValido.length()==0)
	      {
	        return false;
	      }

	      return true;
	    }catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

	/**
	 * Verifica si la fecha entregada es valida.
	 * @param vParametros : String(Fecha), año inicial, año final
	 * @return true en caso de ser una fecha valida.<br/>
	 * 		   false en caso contrario.
	 */
	public boolean validarFecha(Object [] vParametros) throws ExceptionMotor{
		String fdt="yyyyMMdd";
		boolean resultado = false;

		try{
			//Colocar según el tipo de parámetro
			String fechaAComparar = vParametros[0].toString();
			String fechaLimiteInferior = "";
			String fechaLimiteSuperior = "";
			
			// The year bounds may arrive as BigDecimal or Double; a failed cast falls back to
			// Double, and any other type ends in ExceptionMotor. Bounds are whole inclusive years:
			// 2000 and 2030 give 20000101 to 20301231.
			try {		
				fechaLimiteInferior = ((BigDecimal)vParametros[1]).intValue()+"0101"; 	
			}catch(Exception ex) {
				fechaLimiteInferior = ((Double)vParametros[1]).intValue()+"0101"; 	    					
			}
			try {
				fechaLimiteSuperior = ((BigDecimal)vParametros[2]).intValue()+"1231"; 
			}catch(Exception ex) {
				fechaLimiteSuperior = ((Double) vParametros[2]).intValue()+"1231"; 	    					
			}
						
			boolean validafechaAComparar = esFechaInvertida(fechaAComparar);
			if(validafechaAComparar){

				boolean validafechaLimiteInferior = esFechaInvertida(fechaLimiteInferior);
				boolean validafechaLimiteSuperior = esFechaInvertida(fechaLimiteSuperior);

				if (validafechaLimiteInferior && validafechaLimiteSuperior && validafechaAComparar) {

					SimpleDateFormat sdf = new SimpleDateFormat(fdt);
					// Non-lenient parsing rejects dates like 20230230 instead of rolling them into
					// March.
					sdf.setLenient(false);

					Date dateAComparar = sdf.parse(fechaAComparar);
					Date dateLimiteInferior = sdf.parse(fechaLimiteInferior);
					Date dateLimiteSuperior = sdf.parse(fechaLimiteSuperior);

					if (dateAComparar.compareTo(dateLimiteInferior) >= 0 && dateLimiteSuperior.compareTo(dateAComparar) >= 0
							) {
						resultado = true;
					}
				}
			}
			return resultado;
		}catch(ExceptionMotor ex){
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	

	/**
	 * Devuelve el valor absoluto.
	 * @param d : Valor a comprobar.
	 * @return Valor positivo
	 */
	public int abs(int d) throws ExceptionMotor{
	    try{
		      return Math.abs(d);
	    }catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Devuelve el valor absoluto.
	 * @param d : Valor a comprobar.
	 * @return Valor positivo
	 */
	public double abs(double d)throws ExceptionMotor{
	    try{
		      return Math.abs(d);
	    }catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Devuelve el valor absoluto.
	 * @param d : Valor a comprobar.
	 * @return Valor positivo
	 */
	public long abs(long d)throws ExceptionMotor{
	    try{
		      return Math.abs(d);
	    }catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Devuelve el valor absoluto; las cadenas se redondean.
	 * @param o : Valor a comprobar.
	 * @return Valor positivo
	 */
	public Object abs(Object o)throws ExceptionMotor{
		try{
		      // Strings are first rounded to two decimals half up, so "-3.456" gives "3.46".
		      // BigDecimal keeps its scale; anything else goes through Double and comes back as a
		      // Double.
		      if(o instanceof String) {
		    	  return abs(rnd(o.toString()));
		      }					
		      if (o instanceof BigDecimal){
		    	  return  abs((BigDecimal)o);
		      }else {
		    	  return Math.abs(Double.valueOf(o.toString()).doubleValue());
		      }
		} catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Devuelve el valor absoluto.
	 * @param bg : Valor a comprobar.
	 * @return Valor positivo
	 */
	public BigDecimal abs(BigDecimal bg)throws ExceptionMotor{
		try{
		      return bg.abs();
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	public String abs(String str)throws ExceptionMotor{
		try{
			return this.abs(new BigDecimal(str.trim())).toString();				
		}catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	/**
	 * 
	 * Verifica si el NIF que se le pasa es de regimen de atribución de rentas.
	 * @param vParametros : Es un objeto con información para chequear NIF.<br/>
	 * 						vParametros[0] debe ser un NIF.
	 * @return false en caso de no ser de atribución de rentas.<br/>
	 * 		   true en caso contrario.
	 * 
	 * */
	public boolean nifRegimenAtribucionRentas(Object[] vParametros)throws ExceptionMotor{
		try{
			String strParametro = vParametros[0].toString();
			int tipoNif= getValidarNif().checkNif(strParametro);
			if ( (tipoNif == ValidaNif.CIF_ATRIBUCION_RENTAS)) {
				return true;
			}
			return false;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	public int dameTipoNif(Object[] vParametros) throws ExceptionMotor{
		try{
			String strParametro = vParametros[0].toString();
			return (getValidarNif().checkNif(strParametro));
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

	public Boolean valCntaPCampos(Object [] vParametros) throws ExceptionMotor{
	    try {

		boolean res=false;
		int iErrorCuenta=1;
		String sCuenta="";

		// Exactly four parts are expected, else false. If any part is empty there is nothing to
		// check and the result is true. Otherwise the trimmed parts must join to 20 characters,
		// not all zeros, and controlaCuenta must return 0.
		if(vParametros.length==4){
			String entidad=vParametros[0].toString();
			String oficina=vParametros[1].toString();
			String dc=vParametros[2].toString();
			String cuenta=vParametros[3].toString();
			if ((entidad.compareTo("")!=0)&&(oficina.compareTo("")!=0)&&(dc.compareTo("")!=0)&&(cuenta.compareTo("")!=0)){
				sCuenta=entidad.trim()+oficina.trim()+dc.trim()+cuenta.trim();
				if (sCuenta.length()==20 && !sCuenta.equalsIgnoreCase("00000000000000000000")) {
                	iErrorCuenta=getValidarNif().controlaCuenta(sCuenta);
                	if (iErrorCuenta==0) {
                	res=true;
                	}
			    }
			}
			else {res= true;}
		}
		
        return res;

	    }catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	public Boolean valCntaPCadena(Object [] vParametros) throws ExceptionMotor{
	    try {
	    
	         boolean res=false;
             String sCuenta="";
             sCuenta+=vParametros[0].toString();
           // An empty string counts as valid. A 20-character string is split 4-4-2-10 into
           // entidad, oficina, dc and cuenta; any other length gives false.
           if (sCuenta.length()==0) {res= true;}
           else {
        	   if (sCuenta.length()==20){
        		   return valCntaPCampos(new Object []{sCuenta.substring(0,4),sCuenta.substring(4,8),sCuenta.substring(8,10),sCuenta.substring(10)});
        	   }
           }
        
	    return res;
        }catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

    public boolean nombreyNif(Object [] vParametros) throws ExceptionMotor{
        try{
    	String parametroNif = vParametros[0].toString();
    	String parametroNombre = vParametros[1].toString();
    		// Rules apply only when both values are non-empty; otherwise the result is true.
    		if (parametroNif.length()>0&&parametroNombre.length()>0){ 
    		char  [] letras= parametroNombre.toCharArray();
    		// For a natural-person NIF the name needs a space, no leading space and differing
    		// first three characters, must use AEAT letters only and must not be numeric. For any
    		// other NIF only an erroneous NIF or a leading space fails.
    		if (nifFisica(parametroNif)){
    			if ((parametroNombre.indexOf(' ',0))==-1) {
    				return false;
    			}
    			if (letras[0]==' ') {
    				return false;
    			}
    			if (letras[0]== letras[1] && letras[0]== letras[2]) {
    				return false;
    			}
    			//Las letras del nombre deben pertenecer al alfabeto AEAT
				if ( ! Validaciones.getValidaciones().esAlfabeticoAEAT(parametroNombre)) {
					return false;
				}
				//El nombre no puede ser numérico
				if (Validaciones.getValidaciones().esNumericaAEAT(parametroNombre)) {
					return false;
				}
    		} 
			else if (getValidarNif().checkNif(parametroNif) == ValidaNif.NIF_ERRONEO){
				return false;
			}else {
				if (letras[0]==' ') {
    				return false;
    			}
			}
    	
			//Comprobaciones para ambos casos
			for(int i=1;i<letras.length;i++){
				if ((letras[i]==' ')&&((letras[i-1]==' '))){
					return false;
				}
			}
    	}
        }catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
        return true;
	}

	/**
	 * Returns false only when the first 9 characters are the same digit, as in "111111111X". A
	 * non-digit first character returns true at once. A string made of one repeated digit but
	 * shorter than 9 characters ends in ExceptionMotor.
	 */
	public boolean caracteresDiferentes(String sCadena) throws ExceptionMotor {

		 int i;
         char sCaracter;
         try {
		sCaracter = sCadena.substring(0,1).toCharArray()[0];

		if (sCaracter < '0' || sCaracter > '9') {
		    return true;
		}
		i=0;
		for(i=0;i<=(7);i++){
		    if (sCaracter != sCadena.substring((i+1),(i+2)).toCharArray()[0])break;
		}

		if (i == 8) {
		    return false;
		}
         }catch (Exception e) {
 			throw new ExceptionMotor(e);
 		}
		return true;
	}

	/**
	 * Comprueba si la fecha entregada es correcta o no.
	 * @param sCad : Cadena de la que se va a comprobar su validez.
	 * @return true en caso de estar bien formada la cadena, false en caso contrario.
	 */
	
	public boolean esFechaInvertida(String sCad) throws ExceptionMotor{
		return esFecha(sCad,"yyyyMMdd");
	}
	
	public boolean esFecha(String sCad,String fdt) throws ExceptionMotor{
		// A lowercase "m" means minutes to SimpleDateFormat, so it is replaced by "M" with a
		// warning.
		if (fdt.indexOf("m")!=-1){
			FuncionesUtiles.getFuncionesUtiles().muestraAviso("Pattern de fecha incorrecto "+fdt+" se sustituye por "+fdt.replaceAll("m", "M"));
			fdt=fdt.replaceAll("m", "M");
		}
		// Separators in the input are changed to the one the pattern uses, and removed when the
		// pattern has none, so "2023-01-05" passes "yyyyMMdd".
		if(fdt.contains("/")&&sCad.contains("-")){
			sCad=sCad.replaceAll("-", "/");
		}else if (fdt.contains("-")&&sCad.contains("/")) {
			sCad=sCad.replaceAll("/", "-");
		}
		if (!fdt.contains("/")){
			sCad=sCad.replaceAll("/", "");
		}
		if (!fdt.contains("-")) {
			sCad=sCad.replaceAll("-", "");
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat (fdt);
			sdf.setLenient(false);
			// Non-lenient, so impossible days fail; DateFormat.parse only needs the start of the
			// text to match.
			sdf.parse(sCad);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Filtra el Nº de Serie
	 */
	private int filtroNSerie(String numSerie, String numSerieFinal) throws ExceptionMotor {
		String numeroSerie=numSerie;
		String numeroSerieFinal=numSerieFinal;
		int digitoControlValido=0;
		int longNSerie = 0;
		try{
		longNSerie = numeroSerie.length();
		// 1.- Solo se tratan números de serie de 13 caracteres
		if (longNSerie == 13) {
			// 1.- Comprobamos el dígito de control
			digitoControlValido=0;
			numeroSerieFinal="";
			numeroSerieFinal=obtenerNSerie(numeroSerie);
			longNSerie = numeroSerieFinal.length();
			if (longNSerie == 13 && nCarsOK(numeroSerieFinal) == 13) {
				int num = comprobarDigitoControl(numeroSerieFinal);
				if (num == -1) {
					digitoControlValido = 1;					
				} 
			}
		} 
		return digitoControlValido;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Uses the same rule as modulo7: the last digit must equal 7 minus the remainder of the first
	 * 12 digits by 7, with 7 read as 0. Twelve digits stay below 2^53, so the double arithmetic
	 * here is exact.
	 */
	private int comprobarDigitoControl(String nSerie) throws ExceptionMotor {
		String numero="";
		try {
		// Comprueba el dígito de control (módulo 7) del número de serie:
		// devuelve -1 si es correcto y 0 si no lo es.
		double division;
		double dC;
		double valor;
		double calcDC;
			//Tomo el Dígito de Control
			dC = Double.parseDouble(nSerie.substring(nSerie.length()-1,nSerie.length()));
			numero=nSerie.substring(0,nSerie.length()-1);
			valor = Double.parseDouble(numero);
			//Realizo el cálculo del dígito de control
			division = (long)(valor/7);
			calcDC = valor - (division * 7);
			calcDC = (7 - calcDC);

			if (calcDC == 7) {
				calcDC = 0;
			}

			if (calcDC != dC)
				return 0;
			else
				return -1;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Counts every character Character.digit accepts in base 10, which includes digits from other
	 * Unicode scripts.
	 */
	private int nCarsOK(String cadena) throws ExceptionMotor {
		int nCars = 0;
		int numero = 0;
		try {
		for (int i = 0; i < cadena.length(); i++) {
			numero = Character.digit(cadena.charAt(i), 10);
			if (numero >= 0 && numero <= 9)
				nCars++;
		}
		return nCars;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Returns the non-space characters of the input, or an empty string when none of them is a
	 * digit.
	 */
	private String obtenerNSerie(String numeroSerie) throws ExceptionMotor {
		String linea = "";
		String sCad = "";
		sCad=numeroSerie;
		try {
		int ixSrc = 0;
		int ixLin = 0;
		String numeroSerieFinal = "";
		linea = "";
		for (ixSrc = 0; ixSrc < sCad.length();ixSrc++ ) {

			String cChar = sCad.substring(ixSrc,(ixSrc+1));

			if (cChar.equalsIgnoreCase(" ")) {
				continue;
			}
			else {
				if ( cChar.equalsIgnoreCase(" ") ||
						ixLin >= 13 ) {

					if (nCarsOK(linea) > nCarsOK(numeroSerieFinal)) {
						numeroSerieFinal = linea;
					}
					continue;
				}
				linea += cChar;
			}
		}

		if (nCarsOK(linea) > nCarsOK(numeroSerieFinal)) {
			numeroSerieFinal = linea;
		}
		return numeroSerieFinal;
		}catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}


    public int rnd(int d) throws ExceptionMotor{
      try{
        return d;
      }catch (Exception e) {
		throw new ExceptionMotor(e);
	  }
    }
//    Redondeo en JAVA2
    public double rnd(double d) throws ExceptionMotor{
      try{
        // Math.round breaks ties toward positive infinity: 2.5 gives 3.0 and -2.5 gives -2.0.
        return Math.round(d);
      }catch (Exception e) {
		throw new ExceptionMotor(e);
		}
    }
    public long rnd(long d) throws ExceptionMotor{
	    try{
	      return d;
	    }catch (Exception e) {
			throw new ExceptionMotor(e);
	}
    }

    /**
     * Redondeo en JAVA2
     * @param o : Valor que quieres redondear.
     * @param cuantos : Número de decimales a los que quieres
     * 					  redondear. 
     * @return Valor redondeado correctamente
     */
    public Object rnd(Object o, Object cuantos)	throws ExceptionMotor{
	    try{
	      if(o instanceof String) {
			return rnd(o.toString(),cuantos.toString());
		  }					
	      if (o instanceof BigDecimal){
	    	  // cuantos must be a BigDecimal here as well; another type ends in ExceptionMotor.
	    	  return rnd((BigDecimal)o, (BigDecimal)cuantos);
	      } else{
		      return Formatear.getFormatear().redondea(o, cuantos);
	      }	  
	    }catch (Exception e) {
			throw new ExceptionMotor(e);
		}
    }    
    /**
     * Redondea el valor al número de decimales indicado.
     * @param s : Valor a redondear.
     * @return Valor redondeado
     */
    public String rnd(String s,String cuantos)	throws ExceptionMotor{
	    try{
	      return rnd(new BigDecimal(s.trim()), new BigDecimal(cuantos.trim())).toString();				
	    }catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
    }
    
    /**
     * Redondea el valor al entero más próximo.
     * @param o : Valor a redondear.
     * @return Valor redondeado
     */
	public Object rnd(Object o)	throws ExceptionMotor{
	    try{
	        // Same tie rule applied to the text of o; non-numeric text ends in ExceptionMotor.
	        return new Double(Math.round(new Double(o.toString()).doubleValue()));				
	    }catch (Exception e) {
			throw new ExceptionMotor(e);
		}
    }
	
	/**
     * Redondea el valor a dos decimales.
     * @param b : Valor a redondear.
     * @return Valor redondeado
     */
	public BigDecimal rnd(BigDecimal b)	throws ExceptionMotor{
	    try{
	        return rnd(b, new BigDecimal(2));				
	    }catch (ExceptionMotor ex) {
			throw ex;
	    }catch (Exception e) {
			throw new ExceptionMotor(e);
		}
    }
	
	/**
     * Redondea el valor al número de decimales indicado.
     * @param b : Valor a redondear.
     * @return Valor redondeado
     */
	public BigDecimal rnd(BigDecimal b, BigDecimal cuantos)	throws ExceptionMotor{
	    try{
	        // ROUND_HALF_UP breaks ties away from zero: 2.345 to 2 places gives 2.35 and -2.345
	        // gives -2.35. cuantos is truncated to an int, and a negative value rounds to tens, so
	        // 1234.5 with -1 gives 1.23E+3.
	        return new BigDecimal(b.toString().trim()).setScale(cuantos.intValue(),BigDecimal.ROUND_HALF_UP);				
	    }catch (Exception e) {
			throw new ExceptionMotor(e);
		}
    }
	
	/**
	 * Redondea el valor a dos decimales.
	 * @param s : Valor a redondear.
	 * @return Valor redondeado
	 */
	public String rnd(String s)	throws ExceptionMotor{
		try{
			return rnd(new BigDecimal(s.trim())).toString();				
		}catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	
	/**
	 * Decide si el número de justificante es válido
	 * @param vParametros[0]=modelo
	 * @param vParametros[1]=número de justificante
	 * @return
	 */
	public boolean cabeceraNumeroJustificante(Object [] vParametros) throws ExceptionMotor{
		try{
			String sModelo = (vParametros[0].toString());
			String sNumJust = vParametros[1].toString();
			// Al poder venir a "0" cuando no tiene resguardo de pago dejo que este caso 
			// no se valide
			if(sNumJust.equalsIgnoreCase("0")){
				return true;
			}else if (sNumJust.length()<LONGITUD_MODELO)
			{
				return false;
			}else {
				// Case-sensitive prefix comparison against the modelo.
				return sNumJust.substring(0, LONGITUD_MODELO).equals(sModelo);
			}
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Devuelve el valor absoluto de un número.
	 * @param obj : Valor a comprobar.
	 * @return Valor positivo
	 */	
	public String valorAbsoluto(String obj) throws ExceptionMotor{
		try	{
			return abs(obj);
		}catch (ExceptionMotor ex)  {
			throw ex;
		}catch (Exception e)  {
			throw new ExceptionMotor(e);
		}
	}
	/**
	 * Devuelve el valor absoluto de un número.
	 * @param obj : Valor a comprobar.
	 * @return Valor positivo
	 */
	public Object valorAbsoluto(Object obj) throws ExceptionMotor{
		try{
			// Unlike abs(Object), strings are not rounded here: "-3.456" gives "3.456". An Integer
			// comes back as an Integer and a Double as a Double.
			if(obj instanceof String) {
				return abs(obj.toString());
			}	
			if(obj instanceof Integer){
				return abs(((Integer)obj).intValue());
			}	
			if(obj instanceof Double){					
				return abs(((Double)obj).doubleValue());
			}
			if(obj instanceof BigDecimal){
				return abs((BigDecimal)obj);
			}			    	  			
			return abs(obj);
		}catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	
	/**
	 * Un nombre para que se averigue si es valido o no.
	 * @param vParametros : Nombre para averiguar su validez.
	 * @return true si el nombre es valido. <br>
	 * 		   false en caso contrario
	 */
	public Boolean comprobarNombreFisica(Object [] vParametros)  throws ExceptionMotor{
		try{
			// A fixed NIF is passed only so the name goes through nombreyNif; which rules apply
			// depends on how nifFisica classes that NIF.
			return new Boolean(nombreyNif(new Object[] {"00000101D" ,vParametros[0].toString()}));
		}catch (ExceptionMotor ex) {
			throw ex;
		}catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	 public boolean emailCorrecto(Object [] vParametros) throws ExceptionMotor {
	    	 
	    	 
	    	 try{
	    		 String correo = vParametros[0].toString();
	    	        Pattern pat = null;
	    	        Matcher mat = null;
	    	        // Anchored at both ends, so find has to match the whole address. The last
	    	        // domain label needs at least two letters, and dots in the local part may only
	    	        // sit between groups.
	    	        final String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	    	        
	    	        pat = Pattern.compile(regex);
	    	        mat = pat.matcher(correo);
	    	        if (!mat.find()) {
	    	        	return false;
	    	        }  
	    	         return true;  
	             
	    	 } catch (Exception e) {
	    		 throw new ExceptionMotor(e);
	    	 }
	    	 
	     }
	 
	 /**
	  * Compares the strings, not dates, so the order is right only for same-width
	  * most-significant-first forms such as yyyyMMdd; "05/01/2024" sorts before "06/01/2023".
	  */
	 public boolean compararFecha(Object[] vParametros) throws ExceptionMotor{
	    	try {

	    		String cad1=vParametros[0].toString();
	    		String cad2=vParametros[1].toString();
	    		String comparador=vParametros[2].toString();
	    		// "<>" and "!=" use a case-insensitive test. Other operators combine, so ">=" is
	    		// true on greater or equal, and an operator with none of < > = gives false.
	    		if(comparador.equalsIgnoreCase("<>") || comparador.equalsIgnoreCase("!=")){
	    			if(!cad1.equalsIgnoreCase(cad2)){
	    				return true;
	    			}else{
	    				return false;
	    			}
	    			
	    		}
	    		if(comparador.indexOf('>')>-1 && cad1.compareTo(cad2)>0){
	    			return true;
	    		}
	    		if(comparador.indexOf('<')>-1 && cad1.compareTo(cad2)<0){
	    			return true;
	    		}
	    		if(comparador.indexOf('=')>-1 && cad1.compareTo(cad2)==0){
	    			return true;
	    		}
	    		
	    	}catch(Exception ex){
	    		throw new ExceptionMotor(ex);
	    	}
	    	return false;
	    }
	 
	public void setValidarNif(ValidaNif validarNif)throws ExceptionMotor {
		// Writes the static field, replacing the validator for every instance.
		Comprobaciones.validarNif = validarNif;
	}

	public ValidaNif getValidarNif() {
		return validarNif;
	}

	
	public boolean validarCodigoPostal(Object[] vParametros) throws ExceptionMotor{
		// A null session is passed because compruebaCodPostal does not read it.
		return compruebaCodPostal(null,vParametros[0].toString());
		
	}
	
	public boolean compruebaCodPostal(ISesion sesion, String codPostal)throws ExceptionMotor {
		try{
			if(codPostal.length()!=5){
				return false;
			}else{
				
				for(int i=0;i<codPostal.length();i++){
					if(!Character.isDigit(codPostal.charAt(i))){
						return false;
					}
				}
			}
			// Accepts five digits in 01001..52999 inclusive: "28001" passes, while "00123" and
			// "53000" fail.
			if(Integer.valueOf(codPostal).intValue()<1001||Integer.valueOf(codPostal).intValue()>52999){
				return false;
			}
			return true;
		}catch(Exception ex) {
			throw new ExceptionMotor(ex);
		}
		
	}
	/**
	 * 
	 * @param sesion
	 * @param EntradaProvinciasDatosAuxiliares
	 * @param codPostal
	 * @param codProvincia
	 * @return Si el II de codigo postal está vacio, es menos de 5 caracteres o su valor está fuera del rago válido devuelve true, 
	 * Si el II de codigo provincia presenta blancos o el valor "00" devuelve true.
	 * En caso contrario se devuelve si la nueva provincia es igual a la provincia de código el codigo postal. 
	 * @throws ExceptionMotor
	 */
	public boolean compruebaCPconProvi(ISesion sesion, String EntradaProvinciasDatosAuxiliares, String codPostal, String codProvincia)throws ExceptionMotor {
		try{
			//Si el código postal es igual a cero, blancos, menor que 5 carcteres o no es válido
			if (!compruebaCodPostal(sesion,codPostal)){return true;}
			//Si la provincia está vacia o es igual a "00"
			if(codProvincia.trim().length()==0||codProvincia.trim().equalsIgnoreCase("00"))return true;
			
			// The province code is the first two digits of the postal code, and a code missing
			// from the table is an error, not false. The result compares that row's
			// getNombreCampo, trimmed and ignoring case, with codProvincia.
			int pos = existeCodProvincia(sesion,EntradaProvinciasDatosAuxiliares,codPostal.substring(0,2));
			if(pos==-1)throw new Exception("Provincia con Cod"+"igo "+codPostal.substring(0,2)+" no existe en Tabla de provincias!!!");
			
			return sesion.getModelo().getGestorDatosAuxiliares().getTabla(EntradaProvinciasDatosAuxiliares).get(pos).getNombreCampo().trim().equalsIgnoreCase(codProvincia);
		}catch(ExceptionMotor ex) {
			throw ex;
		}catch(Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	
	public boolean compruebaProvincia(ISesion sesion, String EntradaProvinciasDatosAuxiliares, String codProvincia)throws ExceptionMotor {
		try {
			return  existeCodProvincia(sesion, EntradaProvinciasDatosAuxiliares, codProvincia)!=-1;
		}catch(ExceptionMotor ex) {
			throw ex;
		}catch(Exception ex) {
			throw new ExceptionMotor(ex);	
		}
		
	}
	
	
	public int existeCodProvincia(ISesion iSesion,String EntradaProvinciasDatosAuxiliares,String codProvincia) throws ExceptionMotor{
		try{
			return TipoDatosCampoValor.indiceListaContieneCampo(iSesion.getModelo().getGestorDatosAuxiliares().getTabla(EntradaProvinciasDatosAuxiliares), codProvincia);
		}catch(ExceptionMotor ex){
			throw ex;	
		}catch(Exception ex){
			throw new ExceptionMotor(ex);	
		}
	}
	public boolean hayRegistros(ISesion sesion,String nombreTabla) throws ExceptionMotor{
		try {
			return sesion.getOperaciones().recordCount(nombreTabla)>0;
		}catch(ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
		
	}

	
	public boolean esEntero(String valor) throws ExceptionMotor{
		try{
			// Integer.valueOf rejects spaces, decimals and values outside int range, so
			// "2147483648" returns false, while "+5" and "-5" pass.
			Integer.valueOf(valor);
		}catch(Exception ex){
			return false;
		}
		return true;
	}
	
	/**
	 * Verifica si el telefono móvil tiene las condiciones óptimas
	 * para ser aceptado.
	 * @param parametros : Telefono a verificar sin separadores.
	 * @return true en caso de ser el telefono válido.<br>
	 *         false en caso contrario.
	 */
	public boolean validaMovil(String telefonoMovil) {
		boolean bRetorno;
		
		bRetorno = false;
		// The prefix is tested before trimming, so a leading space fails even when the trimmed
		// length is 9.
		if ((telefonoMovil.startsWith("6") || telefonoMovil.startsWith("7") || telefonoMovil.startsWith("8")) &&
		    (telefonoMovil.trim().length() == 9)) {
			bRetorno = true;
		}
		
		return bRetorno;
	}	

	/**
	 * Verifica si el telefono fijo tiene las condiciones óptimas
	 * para ser aceptada.
	 * @param parametros : Fax a verificar sin separadores.
	 * @return true en caso de ser el telefono válido.<br>
	 *         false en caso contrario.
	 */
	public boolean validaTeleFax(String telefonoFijo) {
		boolean bRetorno;
		
		bRetorno = false;
		// Only a leading "0" and the trimmed length of 9 are tested.
		if ((!telefonoFijo.startsWith("0")) && (telefonoFijo.trim().length() == 9)) {
			bRetorno = true;
		}
		
		return bRetorno;
	}
	
	/**
	 * Verifica si tiene las condiciones óptimas para ser aceptada.
	 * @param parametros : Telefono a verificar sin separadores.
	 * @return true en caso de ser válido.<br>
	 *         false en caso contrario.
	 */
	public boolean validaTelefono(String telefono) {
		return (validaMovil(telefono) || validaTeleFax(telefono));
	}
	

	/**
	 * Devuelve 0 si es correcta, 1 si empieza por 0000 o no concuerda uno de los dos dígitos de control con los que componen 
	 * 		la cuenta y 2 si no concuerda el otro dígito de control
	 * @param cuenta
	 */
	public int validaCuentaCorriente(String cuenta) throws ExceptionMotor{
		try{
			// "/" separators become "-", and a bare 20-character string is split 4-4-2-10 with
			// hyphens, giving the 23-character form validaCuentaCliente requires.
			cuenta=cuenta.replaceAll("/", "-");
			if (cuenta.length()==20 && cuenta.indexOf("-")==-1) {
				cuenta=cuenta.substring(0, 4)+"-"+cuenta.substring(4, 8)+"-"+cuenta.substring(8, 10)+"-"+cuenta.substring(10);				
			}
			// An entidad of "0000" returns 1 without any digit check.
			if (cuenta.startsWith("0000")) {
				return 1;				
			}else {	
				return validaCuentaCliente(cuenta);
			}			
		}catch(ExceptionMotor ex){
			throw ex;
		}catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
     * Verifica la validez del número de cuenta de un cliente de un  Banco con entidad de 4 dígitos
     * y oficina de otros 4
     *
     * Devuelve 0 (cero) si la cuenta es correcta;
     *          1 (uno) si no concuerda uno de los dos primeros dígitos de control con los que componen la cuenta
     *          2 (dos) si no concuerda alguno de los dos últimos dígitos de control.
     *
     * Funcionalidad : Aplica el algoritmo correspondiente a los dígitos de control.
     * @param cuenta
     * 
     */
	public Integer validaCuentaCliente(String cad) throws ExceptionMotor{
		try{
			int peso[]={6,3,7,9,10,5,8,4,2,1};
	        long suma	=0;
	        long mod	=0;

	        //Comprobar longitud
	        if(cad.length()>23) return 1;
	        if(cad==null | cad.length()!=23) return 1;

	        //Eliminamos los separadores
	        cad=desformateaCuentaBancaria(cad, 20);

	        //Coger los dígitos que vamos a usar
	        char datos[]=cad.toCharArray();

	        //Primer dígito
	        for(int i=7,j=0;i>=0;i--,j++) suma += (datos[i]-48)*peso[j];
	        // The sum above applies the weights from the rightmost digit leftwards:
	        // 6,3,7,9,10,5,8,4. The check is 11 minus the sum mod 11, with 10 read as 1 and 11 as
	        // 0. For example, "00000001" sums to 6 and needs first check digit 5.
	        mod=Math.abs((suma%11) - 11);
	        if(mod==10) mod=1;
	        if(mod==11) mod=0;
	        if(mod!=datos[8]-48) return 1;

	        //Segundo dígito
	        suma=0;
	        // Same computation over the 10 account digits with all ten weights, checked against
	        // the second check digit; a mismatch returns 2.
	        for(int i=19,j=0;i>=10;i--,j++)	suma +=(datos[i]-48)*peso[j];
	        mod=Math.abs((suma%11) - 11);
	        if(mod==10) mod=1;
	        if(mod==11) mod=0;
	        if(mod!=datos[9]-48) return 2;

	        return 0;
        }catch(Exception e){
        	throw new ExceptionMotor(e);
        }
    }
	
	public boolean validaIBAN(String cad) throws ExceptionMotor{
		try{
			// Only the shape is checked here: 14 to 34 characters, two letters, two digits, then
			// letters or digits only.
			if (cad.length()<14 ||cad.length()>34) {
				return false;				
			}
			if (	Validaciones.getValidaciones().esAlfabetico(cad.charAt(0)) &&
					Validaciones.getValidaciones().esAlfabetico(cad.charAt(1)) &&
					Validaciones.getValidaciones().esNumerica(cad.charAt(2)) &&
					Validaciones.getValidaciones().esNumerica(cad.charAt(3))) {
				for (int i = 4; i < cad.length(); i++) {
					if (!Validaciones.getValidaciones().esAlfabetico(cad.charAt(i)) &&
					   !Validaciones.getValidaciones().esNumerica(cad.charAt(i))) {
						return false;
					}
				}
			}else {
				return false;			
			}
			//Reformateo codigo de cuenta
			String iban=cad.substring(4)+cad.substring(0, 2)+"00";
			String ibanNum="";
			for (byte c : iban.getBytes()) {
				if (Validaciones.getValidaciones().esNumerica((char)c)) {
					ibanNum+=(char)c;
				}
				else {
					ibanNum+=String.valueOf(c-55);
				}
			}
			BigDecimal val=new BigDecimal(ibanNum);
			val=val.divideAndRemainder(new BigDecimal(97))[1];
			val=(new BigDecimal(98)).subtract(val);
			return val.intValue()==Integer.valueOf(cad.substring(2, 4)).intValue();
		}catch(Exception e){
			throw new ExceptionMotor(e);
		}
	}
	
	public String desformateaCuentaBancaria(String cta, int len) throws ExceptionMotor
	{
		try{
			String valor=cta;
	        String ret="";
	        // Keeps only the digits and right-pads with "0" up to len; a longer result is not cut.
	        for (int i=0;i<valor.length();i++){
	            if (FuncionesUtiles.getFuncionesUtiles().esNumerico(valor.substring(i, i+1))){
	                ret+=valor.substring(i, i+1);
	            }
	        }
	        while(ret.length()<len) {
	        	ret+="0";
	        }
	        return ret;
		}catch(Exception e){
			throw new ExceptionMotor(e);
		}	
	}
	
    /*
	 * Testea la fecha inicial y el número de días (a partir de ella) con la finalidad de saber
	 * si el número de días es superior a 365 días a partir de la fecha inicial. Si es superior
	 * a 365 devuelve TRUE, en otro caso devuelve FALSE.
	 */
	public Boolean superaUnAnno(String fechaInicio, String fechaFinal) throws ExceptionMotor {
		try {
			Date dfechaInicio = (new DateMotor(fechaInicio)).getDate();
			Calendar calfechaInicio = new GregorianCalendar();
			calfechaInicio.setLenient(false);
			Date dfechaFinal = (new DateMotor(fechaFinal)).getDate();
			// If either date converts to null the answer is true, not an exception.
			if (dfechaFinal == null || dfechaInicio == null) return true;
			Calendar calfechaFinal = new GregorianCalendar();
			calfechaFinal.setLenient(false);
			calfechaFinal.setTime(dfechaFinal);
			calfechaInicio.setTime(dfechaInicio);
			// A 29 February start moves to 1 March first, so adding a year and stepping back a day
			// ends on 28 February. Start 29/02/2024 gives last day 28/02/2025; start 15/03/2023
			// gives 14/03/2024. Only an end after that last day returns true.
			if (calfechaInicio.get(Calendar.DAY_OF_MONTH) == 29 &&
				calfechaInicio.get(Calendar.MONTH) == Calendar.FEBRUARY) {
				calfechaInicio.add(Calendar.DAY_OF_MONTH,1);
			}
			calfechaInicio.add(Calendar.YEAR,1);
			calfechaInicio.add(Calendar.DAY_OF_YEAR,-1);
			return calfechaFinal.after(calfechaInicio);
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/*
	 * Testea la fecha inicial y el número de días (a partir de ella) con la finalidad de saber
	 * si el número de días es inferior a 365 días a partir de la fecha inicial. Si es inferior
	 * devuelve TRUE, en otro caso devuelve FALSE.
	 */
	public Boolean inferiorUnAnno(String fechaInicio, String fechaFinal) throws ExceptionMotor {
		try {
			Date dfechaInicio = (new DateMotor(fechaInicio)).getDate();
			Calendar calfechaInicio = new GregorianCalendar();
			calfechaInicio.setLenient(false);
			Date dfechaFinal = (new DateMotor(fechaFinal)).getDate();
			// Same window and null rule as superaUnAnno; true only when the end falls before the
			// last day of the year.
			if (dfechaFinal == null || dfechaInicio == null) return true;
			Calendar calfechaFinal = new GregorianCalendar();
			calfechaFinal.setLenient(false);
			calfechaFinal.setTime(dfechaFinal);
			calfechaInicio.setTime(dfechaInicio);
			if (calfechaInicio.get(Calendar.DAY_OF_MONTH) == 29 &&
				calfechaInicio.get(Calendar.MONTH) == Calendar.FEBRUARY) {
				calfechaInicio.add(Calendar.DAY_OF_MONTH,1);
			}
			calfechaInicio.add(Calendar.YEAR,1);
			calfechaInicio.add(Calendar.DAY_OF_YEAR,-1);
			return calfechaFinal.before(calfechaInicio);
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/*
	 * Devuelve el ejercicio o se devuelve el valor 0 si la fecha es incorrecta
	 */
	public Integer dameEjercicio(String argumento) throws ExceptionMotor {
		try {
			int retorna = 0;
			Date dargumento = (new DateMotor(argumento)).getDate();
			// The year is 0 when the date converts to null or the calendar rejects it.
			if (dargumento != null) {
				try {
					Calendar calargumento = new GregorianCalendar();
					calargumento.setLenient(false);
					calargumento.setTime(dargumento);
					retorna = calargumento.get(Calendar.YEAR);
				} catch (IllegalArgumentException e) {
					//Si la fecha no es válida se devuelve 0
					retorna = 0;
				}
			}
			return retorna;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/**
	 * Inclusive day count from start to end, returning -1 when the start is after the end. The
	 * result is 365 when the end is exactly one year minus a day after the start. Otherwise only
	 * the start year and the end year are counted: 01/12/2023 to 31/01/2024 gives 365 - 335 + 1 +
	 * 31 = 62. Here a 29 February start is not moved to 1 March. A date that converts to null ends
	 * in ExceptionMotor.
	 */
	public Integer establecerNumeroDias(String fechaIni, String fechaFin) throws ExceptionMotor {
		try {
			int periodo = 0;
			Calendar inicio = new GregorianCalendar();
			Calendar termina = new GregorianCalendar();
			Calendar inicioMasUnAnno = new GregorianCalendar();
			inicio.setLenient(false);
			termina.setLenient(false);
			inicioMasUnAnno.setLenient(false);
			Date dfechaIni = (new DateMotor(fechaIni)).getDate();
			Date dfechaFin = (new DateMotor(fechaFin)).getDate();
			inicio.setTime(dfechaIni);
			termina.setTime(dfechaFin);
			inicioMasUnAnno.setTime(inicio.getTime());
			inicioMasUnAnno.add(Calendar.YEAR,1);
			inicioMasUnAnno.add(Calendar.DAY_OF_YEAR,-1);
			if (inicio.after(termina)) return -1;
			if (termina.get(Calendar.DAY_OF_MONTH) == inicioMasUnAnno.get(Calendar.DAY_OF_MONTH) &&
				termina.get(Calendar.MONTH) == inicioMasUnAnno.get(Calendar.MONTH) &&
				termina.get(Calendar.YEAR) == inicioMasUnAnno.get(Calendar.YEAR) ) {
				//Plantea un año completo.
				periodo = 365;
			} else {
				// In the same year both ends count: 01/01 to 31/01 gives 31.
				if (inicio.get(Calendar.YEAR) == termina.get(Calendar.YEAR)) {
					//El mismo ejercicio
					periodo = termina.get(Calendar.DAY_OF_YEAR) - inicio.get(Calendar.DAY_OF_YEAR) + 1;
				} else {
					//Ejercicio diferente
					periodo = inicio.getActualMaximum(Calendar.DAY_OF_YEAR) - inicio.get(Calendar.DAY_OF_YEAR) + 1 + termina.get(Calendar.DAY_OF_YEAR);
				}
			}
			return periodo;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}

	/* 
	 * Devuelve 0 si la fecha inicial es posterior a la final o el periodo supera un año,
	 * 1 si es un año completo que empieza el 1 de enero, 2 si es un año completo que empieza
	 * otro día y 3 si el periodo es inferior a un año
	 */
	public String establecerEj(String fechaIni, String fechaFin) throws ExceptionMotor {
		try {
			Date dfechaIni = (new DateMotor(fechaIni)).getDate();
			Date dfechaFin = (new DateMotor(fechaFin)).getDate();
			//Inicializa parámetros
			Calendar inicio = new GregorianCalendar();
			Calendar termina = new GregorianCalendar();
			inicio.setLenient(false);
			termina.setLenient(false);
			inicio.setTime(dfechaIni);
			termina.setTime(dfechaFin);
			inicio.clear(Calendar.HOUR_OF_DAY);
			termina.clear(Calendar.HOUR_OF_DAY);
			if (inicio.after(termina)) return "0";
			Calendar inicioMasUnAnno = new GregorianCalendar();
			inicioMasUnAnno.setLenient(false);
			inicioMasUnAnno.set(inicio.get(Calendar.YEAR),inicio.get(Calendar.MONTH),inicio.get(Calendar.DAY_OF_MONTH));
			// Same 29 February shift as superaUnAnno, so the window ends on the last day of
			// February the next year.
			if (inicioMasUnAnno.get(Calendar.DAY_OF_MONTH) == 29 &&
				inicioMasUnAnno.get(Calendar.MONTH) == Calendar.FEBRUARY) {
				inicioMasUnAnno.add(Calendar.DAY_OF_MONTH,1);
			}
			inicioMasUnAnno.add(Calendar.YEAR,1);
			inicioMasUnAnno.add(Calendar.DAY_OF_YEAR,-1);
			//Convierte las horas a 0
			termina.clear(Calendar.HOUR_OF_DAY);
			inicioMasUnAnno.clear(Calendar.HOUR_OF_DAY);
			boolean empiezaUnoEnero = inicio.get(Calendar.DAY_OF_MONTH) == 1 &&
									  inicio.get(Calendar.MONTH) == Calendar.JANUARY;
			boolean annocompleto = termina.get(Calendar.DAY_OF_MONTH) == inicioMasUnAnno.get(Calendar.DAY_OF_MONTH) && 
								   termina.get(Calendar.MONTH) == inicioMasUnAnno.get(Calendar.MONTH) &&
								   termina.get(Calendar.YEAR) == inicioMasUnAnno.get(Calendar.YEAR); 
			boolean periodoInferiorAnno = inicioMasUnAnno.after(termina) && !annocompleto;
			// An end past the window returns "0". The exact last day with a 1 January start
			// returns "1", with any other start "2"; a shorter period returns "3".
			if (inicioMasUnAnno.before(termina)) return "0";
			if (annocompleto && empiezaUnoEnero) {
				//EJERCICIO
				return "1";
			}
			if (!periodoInferiorAnno) {
				//PERIODO
				return "2";
			}
			return "3";
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}
	}
	
	/*
	 * Realiza una validación de la fecha inicial (fechaInicial), de forma que puede ser
	 * cualquier fecha entre la fecha inicial válida (fechaInicioInicialValida) y la
	 * final válida (fechainicialFinalValida).
	 */
	public Boolean validarFechaPeriodo(String fechaInicial, String fechaInicioInicialValida, String fechainicialFinalValida) throws ExceptionMotor {
		try {
			Date dfechaInicial = (new DateMotor(fechaInicial)).getDate();
			Date dfechaInicioInicialValida = (new DateMotor(fechaInicioInicialValida)).getDate();
			Date dfechainicialFinalValida = (new DateMotor(fechainicialFinalValida)).getDate();
			// Both bounds are inclusive; any date that converts to null gives false.
			if (dfechaInicial == null || dfechaInicioInicialValida == null || dfechainicialFinalValida == null) return false;
			Calendar calfechaInicial = new GregorianCalendar();
			Calendar calfechaInicioInicialValida = new GregorianCalendar();
			Calendar calfechainicialFinalValida = new GregorianCalendar();
			calfechaInicial.setLenient(false);
			calfechaInicioInicialValida.setLenient(false);
			calfechainicialFinalValida.setLenient(false);
			calfechaInicial.setTime(dfechaInicial);
			calfechaInicioInicialValida.setTime(dfechaInicioInicialValida);
			calfechainicialFinalValida.setTime(dfechainicialFinalValida);
			if (calfechaInicial.before(calfechaInicioInicialValida)) return false;
			if (calfechaInicial.after(calfechainicialFinalValida)) return false;
			return true;
		} catch (Exception e) {
			throw new ExceptionMotor(e);
		}		
	}

	/**
	 * Descripción: Estructura para facilitar la validación de los datos de una fecha
	 */
	class Fecha {

	    private int mDia;
	    private int mMes;
	    private int mAnno;
	    /**
	     * Only records that the text had 8 characters; whether the day exists is decided in
	     * depuraFecha.
	     */
	    private boolean mValida = false;

	    /**
	     * Devuelve el día de la fecha
	     * @return int - Día de la fecha
	     */
	    public int dia()  { return mDia; }

	    /**
	     * Devuelve el número del mes de la fecha
	     * @return int - Mes de la fecha
	     */
	    public int mes()  { return mMes; }

	    /**
	     * Devuelve el Año de la fecha
	     * @return int - Año de la fecha
	     */
	    public int anno() { return mAnno; }

	    /**
	     * Devuele si la fecha es correcta o no
	     * @return boolean - true indica fecha correcta
	     */
	    public boolean valida()  { return mValida; }

	    /**
	     * Constructor
	     */
	    public Fecha(int dia, int mes, int anno, boolean valida) {
	        mDia  = dia;
	        mMes  = mes;
	        mAnno = anno;
	        mValida = valida;
	    }
	}

	/**
	 * Convierte valor int a String
	 * @param valor
	 * @return
	 */
	public String convertirIntACadena(int valor) {
		return String.valueOf(valor);
	}
}
