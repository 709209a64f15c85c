package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.xml;

import es.selbezo.pftw.mtrc.IAop;
import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.IGestorTraduccionesXML;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.puente.TablaMotorEntrada;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampos;
import es.selbezo.pftw.mtrc.utilidades.FileWriterAEAT;
import es.selbezo.pftw.mtrc.utilidades.Formatear;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.IFileWriterAEAT;
import es.selbezo.pftw.mtrc.utilidades.StringAEAT;
import es.selbezo.pftw.mtrc.utilidades.StringUtility;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegRelacionada;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;
import es.selbezo.pftw.mtrp.utilidades.GestorTablas;
import es.selbezo.pftw.mtrp.utilidades.IGestorTablas;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Clase que genera las líneas del fichero.
 */
public class GeneradorLineas implements IAop, Serializable, IGeneradorLineas {
	private static final long serialVersionUID = 1L;

    /**
     * Clase que tiene todos los datos necesarios para traducir al modelo XML.
     */
    protected IExportacionXML claseExportacionXML = null;

    /**
     * Cte para indicar que no hay tablas.
     */
    protected static final int CTE_NO_HAY_TABLAS = 0;
    /**
     * Cte para indicar que hay tablas pero sin datos.
     */
    protected static final int CTE_SI_HAY_TABLAS_PERO_SIN_DATOS = 1;
    /**
     * Cte para indicar que hay tablas con datos.
     */
    protected static final int CTE_SI_HAY_TABLAS_Y_HAY_DATOS = 2;
    /**
     * Para indicar que un determinado campo no se debe de analizar y que se debe de ignorar aunque aparezca en el trans.
     */
    protected static final String IGNORAR_CAMPO = "~Ignorar este campo porque no es necesario escribirlo~";

    /**
     * Capacidad máxima de la caché del generador.
     */
    protected static final int CACHE_GENERADOR_MAX_CAPACITY = 1000;
    /**
     * Para cachear las correspondencias de los tipos de dato con lista de valores.
     */
    private Map<String, Map<String, String>> cacheGenerador = null;
    /**
     * Usado para indicar si se saca fichero de tablas auxiliares.
     */
    protected boolean generarAuxiliar = true;
    /**
     * Para saber la tabla que estamos tratando.
     */
    protected String nombreTablaActual = "";
    /**
     * Lugar donde se escribe log de detalle. Solo para depuración. Muy lento
     */
    protected String ficheroLogPrivado = "";
    /**
     * Escritor del log de detalle. Solo para depuración. Muy lento
     */
    protected IFileWriterAEAT fw = null;
    /**
     * Caché para dameTablasHijasDe
     */
    protected Map<String, List<String>> cacheParaDameTablasHijasDe = null;
    /**
     * Lugar donde se guarda el estado de los datos.
     */
    protected transient IGestorTablas gestorTablas = null;

    /** libera recursos */
    @Override
    public void dispose() throws ExceptionMotor {
        claseExportacionXML = null;
        cacheGenerador = null;
        if (fw != null) {
            try {
                // Close errors are ignored, so the rest of the release still runs.
                fw.close();
            } catch (Exception ex) {
            }
        }
        fw = null;
        cacheParaDameTablasHijasDe = null;
        if (gestorTablas != null)
            gestorTablas.init();
        gestorTablas = null;
    }

    /**
     * Método init de la interfaz IAop. Carga la exportación para la que se generan las líneas.
     * 
     * @param parametros
     *            parametros de entrada. Es necesario pasar los siguientes elementos en este orden.
     *            <p>
     *            0º 'Elemento de tipo ExportacionXML con los datos de la exportación.'
     * 
     * @throws ExceptionMotor
     *             Excepción del Motor
     */
    @Override
    public void init(Object[] parametros) throws ExceptionMotor {
        try {
            // parametros[0] must be an ExportacionXML. Otherwise, or with an empty array,
            // ExceptionMotor is thrown. The cache used by getFromCache and setInCache exists only
            // after this call.
            claseExportacionXML = (ExportacionXML) parametros[0];
            cacheGenerador = new HashMap<String, Map<String, String>>();
            return;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }

    /** Vacía las variables de miembro para reiniciar la clase. */
    @Override
    public void clearMem() {
        // Fields that are still null are covered by the ignored exceptions. gestorTablas and the
        // child-table cache are created lazily.
        try {
            cacheGenerador.clear();
        } catch (Exception ex1) {
            // no necesita log.
        }
        try {
            gestorTablas.init();
        } catch (Exception ex1) {
            // no necesita log.
        }
        try {

            cacheParaDameTablasHijasDe.clear();

        } catch (Exception ex1) {
            // no necesita log.
        }
    }

    /**
     * Pide el gestor de tablas.
     * 
     * @return Gestor de tablas
     * @throws ExceptionMotor
     */
    public IGestorTablas getGestorTablas() throws ExceptionMotor {
        if (gestorTablas == null) {
            // Built lazily from the data tree. Since the field is transient, a deserialized
            // instance rebuilds it here.
            gestorTablas = new GestorTablas(getArbolDatos());
        }
        return gestorTablas;
    }

    /**
     * Para indicarla si se ha de genera ficheros auxiliares o no.
     * 
     * @param bol
     *            si es true sera que se genera
     */
    @Override
    public void setGenerarAuxiliar(boolean bol) {
        generarAuxiliar = bol;
    }

    /**
     * Para saber si se ha de generar ficheros auxiliares o no.
     * 
     * @return bolean para saber si se generan ficheros auxiliares
     */
    @Override
    public boolean getGenerarAuxiliar() {
        return isGenerarAuxiliar();
    }

    /**
     * Para poder usar la misma exportación con gestores de formatos distintos (XBRL y A3 por ejemplo). Se cambia el gestor de
     * traducciones del generador por otro que se pasa como parametro. Solo se debe de usar si se desea cambiar el
     * gestor de traducciones por otro.
     * 
     * @param g
     *            gestor de traducciones que se quiere usar en la exportación
     * @return true si se realiza la operación
     * @throws ExceptionMotor
     *             Excepción del Motor.
     */
    @Override
    public boolean setGestorTraducciones(IGestorTraduccionesXML g) throws ExceptionMotor {
        try {
            getClaseExportacionXML().setGestorTraduccionesXML(g);
            return true;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }

    /**
     * Sabe decir si un número está en formato exponencial, en caso afirmativo lo pasa al formato que corresponde. Normalmente no
     * vale el formato directamente.
     * 
     * @param num
     *            número a transformar
     * @param numDecimales
     *            número de decimales que puede tener
     * @return número en el formato adecuado,dejado igual si no está en formato exponencial
     */
    @Override
    public String eliminaNotacionExponencial(String num, int numDecimales) {
        if (!num.toUpperCase().contains("E")) {
            return num;
        }
        String numero = num;
        // The Spanish locale uses ',' for decimals, so '.' is swapped before parsing and swapped
        // back after. Example: "1.5E3" with 2 decimals gives "1500.00". A parse failure gives "".
        numero = numero.replace('.', ',');
        Locale esp = new Locale("es", "ES");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(esp);
        DecimalFormat df = null;
        String formatear = "#0";
        // Builds the pattern: 0 decimals gives "#0", and 3 gives "#0.000".
        for (int i = 1; i <= numDecimales; i++) {
            if (i == 1) {
                formatear += ".";
            }
            formatear += "0";
        }
        df = new DecimalFormat(formatear, dfs);
        try {
            numero = df.format(df.parse(numero));
        } catch (Exception e) {
            numero = "";
        }
        numero = numero.replace(',', '.');
        return numero;
    }

    /**
     * Formatea un número y lo devuelve como cadena con el número de decimales indicado, truncando o completando con ceros.
     * Los números que llegan tienen el punto decimal como .
     * 
     * @param val
     *            valor a dar formato, no lleva el signo
     * @param longitudTotal
     *            longitud total, solo se usa en el mensaje de error
     * @param numDecimales
     *            número de decimales que aceptará
     * @return valor con el formato asignado
     * @throws ExceptionMotor
     *             Excepción de Motor
     */
    @Override
    public String formateaNumero(String val, int longitudTotal, int numDecimales) throws ExceptionMotor {
		int i=0;
		String valor=val;
		String resultado="";
		String parteEntera="";
		String parteDecimal="";
		try {
			// A value in exponent form is first rewritten as plain digits with the point as
			// separator.
			valor=eliminaNotacionExponencial(valor, numDecimales); //pq vienen con el . separador decimal
			int posPunto=valor.indexOf('.');
			if (posPunto>0) {
				parteEntera=valor.substring(0, posPunto);
				parteDecimal=valor.substring( posPunto+1);
				// Extra decimals are cut, not rounded: "12.345" with 2 gives "12.34", and "12.3"
				// gives "12.30".
				if (parteDecimal.length()>numDecimales) {
					parteDecimal=parteDecimal.substring(0,numDecimales);
				}
			}
			else {
				parteEntera=valor;
			}
			resultado+=parteEntera;
			// al llegar el valor con . aquí siempre lo pongo con .
			if (posPunto>0) {
				resultado+=".";
			}
			if (numDecimales>0) {
				resultado+=parteDecimal;
				for (i=0; i< (numDecimales-parteDecimal.length()) ;i++) {
					resultado+="0";
				}
			}

			return resultado;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Valor "+val+" long " + longitudTotal+" decimales "+numDecimales);
		}
	}

    /**
     * Para dar un valor a un campo usando su xpath y el valor que se da. Se podría usar para testing.
     * 
     * @param nombreTabla
     *            nombre de tabla donde está el campo
     * @param nombreCampo
     *            nombre de campo a testear
     * @param valor
     *            valor que se le asigna al campo antes de llamar a dameCampo
     * @return dato del campo generado
     * @throws ExceptionMotor
     *             excepción del Motor
     */
    @Override
    public String dameCampo(String nombreTabla, String nombreCampo, String valor) throws ExceptionMotor {
        List<ITipoDatosCampos> camposTransXML = null;
        List<ITipoDatosTabla> tablasEnGestor = null;
        Map<String, ITablaMotorEntrada> listaCamposBD = null;

        try {
            listaCamposBD = new HashMap<String, ITablaMotorEntrada>();
            TablaMotorEntrada te = new TablaMotorEntrada(nombreCampo, valor);
            listaCamposBD.put(te.getNombreEntrada(), te);
            te = null;

            // Main tables are searched before auxiliary ones, and the first case-insensitive match
            // of table and field wins.
            for (int iteradorColeccionesDeTablas = 0; iteradorColeccionesDeTablas < 2; iteradorColeccionesDeTablas++) {
                switch (iteradorColeccionesDeTablas) {
                case 0:
                    tablasEnGestor = ((IGestorTraduccionesXML) getClaseExportacionXML().getGestorTraduccionesXML()).getTablas();
                    break;
                case 1:
                    tablasEnGestor = ((IGestorTraduccionesXML) getClaseExportacionXML().getGestorTraduccionesXML())
                            .getTablasAuxiliares();
                    break;
                default:
                    throw new ExceptionMotor("Imposible encontrar campo " + nombreCampo + " de tabla " + nombreTabla);
                }
                for (int i = 0; i < tablasEnGestor.size(); i++) {
                    if (tablasEnGestor.get(i).getNombreTabla().equalsIgnoreCase(nombreTabla)) {
                        camposTransXML = tablasEnGestor.get(i).getCampos();
                        for (int j = 0; j < camposTransXML.size(); j++) {
                            if (nombreCampo.equalsIgnoreCase(camposTransXML.get(j).getNombreCampo())) {
                                return dameCampo(camposTransXML.get(j), listaCamposBD);
                            }
                        }
                    }
                }
            }
            throw new ExceptionMotor("Imposible encontrar campo " + nombreCampo + " de tabla " + nombreTabla);
        } catch (ExceptionMotor ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex, "Campo " + nombreCampo + " de tabla " + nombreTabla);
        } finally {
            camposTransXML = null;
            tablasEnGestor = null;
            listaCamposBD = null;
        }
    }

    /**
     * Saca el valor de un campo de la bbdd.
     * 
     * @param campoTransXML
     *            campo a sacar el dato
     * @param tipoDato
     *            tipo de dato
     * @param propiedades
     *            propiedades del campo
     * @param listaCamposBD
     *            campos en la bbdd
     * @return valor del campo de la bbdd transformado
     * @throws ExceptionMotor
     *             excepción del motor
     */
    public String sacaValorDeListaCamposBD(ITipoDatosCampos campoTransXML, String tipoDato, Map<String, String> propiedades,
            Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {
        // Same value lookup as dameCampo, without formatting. It removes SUSTITUCION from the map
        // it is given.
        String valorBD = "";

        try {
            String nombreCampoOriginal = campoTransXML.getNombreCampo();
            String nombreCampo = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(nombreCampoOriginal);

            // puede existir el caso de fijar un valor al campo del cual se va a sacar el valor.
            valorBD = propiedades.get("SUSTITUCION").toString();
            propiedades.remove("SUSTITUCION");

            if ((valorBD.length() == 0) && (!tipoDato.startsWith("CTE:"))) {
                try {
                    String filtro = propiedades.get("FILTRO");

                    valorBD = FuncionesUtiles
                            .getFuncionesUtiles()
                            .sacaDeListaEx(
                                    listaCamposBD,
                                    nombreCampo,
                                    nombreCampoOriginal,
                                    nombreCampo + "[" + filtro + "]",
                                    nombreCampoOriginal + "[" + filtro + "]").getValor()
                            .toString();
                } catch (Exception ex) {
                    valorBD = "";
                }
            }
            return valorBD;
        } catch (Exception e) {
            throw new ExceptionMotor(e);
        }
    }
    
    
    /**
     * Dada una tabla y los datos a leer de la bbdd se saca el campo y se devuelve salvo que se deba insertar un auxiliar. Realiza
     * conversiones en en campo si es numérico por ejemplo.
     * 
     * @param campoTransXML
     *            campo en trans a generar
     * @param listaCamposBD
     *            lista de campos ya pedidos a la bbdd
     * @return línea generada solo con el campo, vacía si el campo no se exporta
     * @throws ExceptionMotor
     *             excepción del motor
     */
    @Override
    public String dameCampo(ITipoDatosCampos campoTransXML, Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {
    	String valor = "";
    	String tipoDato = "";
    	String valorAux = "";
    	int longitud;
    	int numDecimales = 0;
    	String salida = "";
    	String nombreCampo = "";
    	String nombreCampoOriginal = "";
    	String filtro = "";
    	String valorBD = "";
    	Map<String, String> propiedades = null;
           nombreCampoOriginal = campoTransXML.getNombreCampo();
           propiedades = null;
    	try {
                nombreCampo = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(nombreCampoOriginal);
                propiedades = FuncionesUtiles.getFuncionesUtiles().traducirTipoCampo(campoTransXML.getPropiedadesCampos(),
                        (IGestorTraduccionesXML) getClaseExportacionXML().getGestorTraduccionesXML(), listaCamposBD);

                // NOEXPORTAR returns "" before anything is read.
                if (propiedades.containsKey("NOEXPORTAR")) {
    			propiedades = null;
                    return "";
                }
    		
    		// A field without a name uses VALOR as its lookup name.
    		if ((nombreCampo.length() == 0) && (propiedades.containsKey("VALOR"))) {
                    nombreCampo = propiedades.get("VALOR");
            }
    		
    		// TIPODATO and SUSTITUCION must be present in the translated properties. A missing one
    		// fails as ExceptionMotor naming the field. SUSTITUCION is removed once read.
    		tipoDato = propiedades.get("TIPODATO").toString();
                valorBD = propiedades.get("SUSTITUCION").toString();
    		propiedades.remove("SUSTITUCION");

                // An unparseable DECIMALES leaves 0 decimals.
                if (propiedades.get("DECIMALES") != null) {
                    try {
                        numDecimales = Integer.valueOf(propiedades.get("DECIMALES").toString());
                    } catch (Exception ex) {
                    }
                }
    		
    		// Lookup tries the name, the original name, and both with "[filtro]". Any failure
    		// gives "". Constants skip the lookup.
    		if ((valorBD.length() == 0) && (!tipoDato.startsWith("CTE:"))) {
    			try {
    				filtro = propiedades.get("FILTRO");
    				valorBD=FuncionesUtiles.getFuncionesUtiles().sacaDeListaEx(listaCamposBD,nombreCampo,nombreCampoOriginal,nombreCampo+"["+filtro+"]",nombreCampoOriginal+"["+filtro+"]").getValor().toString();
    			} catch (Exception ex) {
    				valorBD="";
    			}
    		}
    		
    		
    		// Width comes from LONGITUD, else from the length of the encoded constant, else -1 for
    		// no fixed width. Example: "CTE:0" without LONGITUD gives 1.
    		if (propiedades.containsKey("LONGITUD")) {
                    longitud = Integer.valueOf(propiedades.get("LONGITUD").toString());
            } else if (tipoDato.startsWith("CTE:")) {
                longitud = Integer.valueOf(tipoDato.substring("CTE:".length()).length());
            } else {
                longitud = -1;
    		}
    		salida = dameCampoEx(tipoDato, valorBD, longitud, numDecimales,
				valorAux,
				nombreCampoOriginal,
                                listaCamposBD,
				valor,
				campoTransXML,
				propiedades);

                propiedades = null;
                return salida;

		} catch (ExceptionMotor ex) {
                        propiedades = null;
			throw ex;
		} catch (Exception ex) {
                        propiedades = null;
			throw new ExceptionMotor(ex,"Campo "+nombreCampoOriginal);
		}

	}


    /**
     * Dada una tabla y los datos a leer de la bbdd se saca el campo y se devuelve salvo que se deba insertar un auxiliar. Realiza
     * conversiones en en campo si es numérico por ejemplo.
     * 
     * @param tipoDato
     *            tipo de dato
     * @param valorBD
     *            valor en la bbdd
     * @param longitud
     *            longitud del campo
     * @param numDecimales
     *            número de decimales
     * @param valorAux
     *            valor auxiliar
     * @param nomCampo
     *            nombre del campo
     * @param listaCamposBD
     *            lista de campos pedidos a la bbdd
     * @param valor
     *            valor
     * @param campoTransXML
     *            campo en el trans
     * @param propiedades
     *            propiedades del campo en el trans
     * @return campo después de ser tratado
     * @throws ExceptionMotor
     *             excepción del motor
     */
    @Override
    public String dameCampoEx(String tipoDato, String valorBD, int longitud, int numDecimales, String valorAux, String nomCampo,
            Map<String, ITablaMotorEntrada> listaCamposBD, String valor, ITipoDatosCampos campoTransXML,
            Map<String, String> propiedades) throws ExceptionMotor {
        String salida = "";
        String nombreCampo = "";

        try {
            nombreCampo = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(nomCampo);

            // Num: empty becomes "0", and any '-' raises ExceptionMotor. The value is rounded and
            // then given exactly numDecimales digits after the point.
            if (tipoDato.equalsIgnoreCase("Num")) {
                if (valorBD.length() == 0) {
                    valorBD = "0";
                }
                if (valorBD.contains("-")) {
                    throw new ExceptionMotor("Partida " + nombreCampo + " no admite negativos y se intenta grabar " + valorBD);
                }
                valorBD = Formatear.getFormatear().redondea(new BigDecimal(valorBD.trim()), numDecimales)
                        .toString();
                salida = formateaNumero(valorBD, longitud, numDecimales);

                return salida;
            }
            if (tipoDato.equalsIgnoreCase("NumSigno")) {
                salida = "";
                if (valorBD.length() == 0) {
                    valorBD = "0";
                }
                valorBD = Formatear.getFormatear().redondea(new BigDecimal(valorBD.trim()), numDecimales)
                        .toString();

                valorAux = valorBD;

                // NumSigno: a negative value is written as "N" followed by its digits, so "-12.50"
                // gives "N12.50". A positive value with fewer digits than longitud gets one
                // leading '0' or ' ', depending on isEsNumeroPositivoCon0.
                if (valorAux.charAt(0) == '-') {
                    valorAux = valorAux.substring(1);
                    salida = "N";
                } else // sin signo
                {
                    if (longitudNumeroSinPuntosetc(valorAux) < longitud) {
                        if (((IGestorTraducciones) getClaseExportacionXML().getGestorTraduccionesXML()).isEsNumeroPositivoCon0()) {
                            salida = "0";
                        } else {
                            salida = " ";
                        }
                    }
                }

                // longitud-1 reaches formateaNumero only for its error message.
                salida += formateaNumero(valorAux, longitud - 1, numDecimales);

                return salida;
            }
            // CADNUM: a value whose length differs from longitud is filled with '0' to that width.
            if (tipoDato.equalsIgnoreCase("CADNUM")) {
                if (valorBD.length() != longitud) {
                    valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, '0', longitud, true);
                }
                return valorBD;
            }

            if (tipoDato.equalsIgnoreCase("CADNUM2")) {
                if (valorBD.length() != longitud) {
                    // CADNUM2: a blank value is filled with spaces instead of zeros.
                    if (valorBD.trim().length() == 0) { // campo vacío se rellena con blancos
                        valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, ' ', longitud, true);
                        return valorBD;
                    }

                    valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, '0', longitud, true);
                }
                return valorBD;
            }

            if (tipoDato.equalsIgnoreCase("Nif")) {
                if (valorBD.length() != longitud) {
                    valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, ' ', longitud);
                }
                return valorBD;
            }

            // Reads the stored value directly, so SUSTITUCION does not apply to this type.
            if (tipoDato.equalsIgnoreCase("FECHA_SIN_FORMATO")) {
                valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor()
                        .toString();
                return formateaFecha(valor);
            }

            // Separators are removed, then "DDMMAAAA" becomes "AAAA-MM-DD". A blank value gives
            // "".
            if (tipoDato.equalsIgnoreCase("FechaInvertidaF")) {
                longitud = 8;
                valorBD = valorBD.replaceAll("-", "").replaceAll("/", "");

                if (valorBD.trim().length() == 0) {
                    return "";
                }

                if (valorBD.length() != longitud) {
                    valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, '0', longitud);
                }
                valorBD = valorBD.substring(4) + "-" + valorBD.substring(2, 4) + "-" + valorBD.substring(0, 2);
                return valorBD;
            }
            // The width is forced to 8. "AAAAMMDD" becomes "DDMMAAAA".
            if (tipoDato.equalsIgnoreCase("FechaInvertida")) {
                longitud = 8; // los trans pueden incluir el /
                valorBD = valorBD.replaceAll("-", "").replaceAll("/", "");
                if (valorBD.length() != longitud) {
                    valorBD = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, '0', longitud);
                }
                valorBD = valorBD.substring(6, 8) + valorBD.substring(4, 6) + valorBD.substring(0, 4);
                return valorBD;
            }
            // Format "Valores:S=1:N=0": a stored "1" gives "S" and "0" gives "N". Matching ignores
            // case. Pairs without exactly one "=" are ignored. The parsed map is cached under the
            // list text. An unmatched value raises ExceptionMotor, and the result is not padded.
            if (tipoDato.startsWith("Valores:")) {
                String listaValores = tipoDato.substring(8);
                String valorFinal = "";
                String[] pares;
                String[] par;

                Map<String, String> correspondencias = getFromCache(listaValores);

                if (correspondencias == null) {
                    correspondencias = new HashMap<String, String>();
                    pares = StringUtility.getStringUtility().split(listaValores, ":");
                    for (int k = 0; k < pares.length; k++) {
                        par = StringUtility.getStringUtility().split(pares[k], "=");
                        if (par.length == 2) {
                            correspondencias.put(FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(par[1]).toUpperCase(),
                                    FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(par[0]));
                        }
                    }

                    setInCache(listaValores, correspondencias);
                }

                try {
                    valorFinal = correspondencias.get(valorBD.toUpperCase()).toString();
                } catch (Exception ex) {
                    valorFinal = "";
                }

                if (valorFinal.length() == 0) {
                    throw new ExceptionMotor("Imposible encontrar valores para partida " + nombreCampo + " en tipo " + tipoDato);
                }

                return valorFinal; // aqui ya no se completa
            }
            // Decoded constant. Empty becomes " ", and more than one character is returned as is.
            // A single character is repeated longitud times: "CTE:0" with LONGITUD 5 gives
            // "00000".
            if (tipoDato.startsWith("CTE:")) {
                valorBD = FuncionesUtiles.getFuncionesUtiles().desCodificaCadena(tipoDato.substring("CTE:".length()));
                if (valorBD.length() == 0) {
                    valorBD = " ";
                }

                if (valorBD.length() > 1) {
                    valorAux = valorBD;
                    return valorAux;
                }

                valorAux = FuncionesUtiles.getFuncionesUtiles().rellena("", valorBD.charAt(0), longitud);
                return valorAux;
            }
            // Any case of "true" in the stored value gives "1", anything else "0".
            if (tipoDato.trim().equalsIgnoreCase("1_a_true")) {
                if (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString()
                        .equalsIgnoreCase("true")) {
                    return "1";
                } else {
                    return "0";
                }
            }
            if (tipoDato.trim().equalsIgnoreCase("SELLO")) {
                // el sello se deja en blanco
                return FuncionesUtiles.getFuncionesUtiles().rellena("", ' ', longitud);
            }
            if (tipoDato.equalsIgnoreCase("X_a_true")) {
                if (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString()
                        .equalsIgnoreCase("true")) {
                    return "X";
                } else {
                    return " ";
                }
            }
			// "SIVALOR_S_N" gives the second part for an empty stored value or for "0" up to
			// "0.0000", and the first part otherwise.
			if (tipoDato.trim().toUpperCase().startsWith("SIVALOR")) {
				String[] valores=tipoDato.substring("SIVALOR".length()+1).split("_");
				if (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().length()==0) {
					return valores[1];
				} else if
				 (FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("0") |
				  FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("0.0") |
				  FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("0.00") |
				  FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("0.000") |
				  FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString().equalsIgnoreCase("0.0000")   ) {
					return valores[1];
				} else {
					return valores[0];
				}
				
				
			}
			// Other types starting with CADNUM read the stored value and fill it with '0'. Exact
			// CADNUM and CADNUM2 are handled above.
			if (tipoDato.trim().startsWith("CADNUM")) {
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString();
				valor = FuncionesUtiles.getFuncionesUtiles().rellena(valor, '0', longitud);
				return valor;
			}

    
			// "ORDINALCASILLAS_A,B,C" returns the 1-based position of the first box holding
			// "true", or "0" if none does. Missing boxes are added to the caller's map as "false".
			if (tipoDato.trim().toUpperCase().startsWith("ORDINALCASILLAS")) {
				String[] partidas=tipoDato.substring("ORDINALCASILLAS".length()+1).toUpperCase().split(",");
				   for (int i=0; i<partidas.length; i++) {
					   if (listaCamposBD.get(partidas[i])==null) {
						   TablaMotorEntrada te =  new TablaMotorEntrada(partidas[i], "false");
						   listaCamposBD.put(te.getNombreEntrada(), te);
						   te=null;
					   }
					   if (listaCamposBD.get(partidas[i]).getValor().toString().compareToIgnoreCase("true")==0) {
						   return String.valueOf(i+1);
					   }
				   }
				   return "0";  // no hay nada
			}
			
			// Each listed partida is rendered with TIPODATOREAL. The first whose stored value
			// differs from its configured default wins, else the first rendering. Missing entries
			// are seeded with the configured initial value.
			if (tipoDato.trim().toUpperCase().startsWith("LAQTENGAVALOR")) {
				String ret = "";
				String valorEnBBDD;
				String tipoReal;
				String[] partidas=tipoDato.substring("LAQTENGAVALOR".length()+1).toUpperCase().split(",");
				   for (int i=0; i<partidas.length; i++) {
					   if (listaCamposBD.get(partidas[i])==null) {
						   TablaMotorEntrada te = new TablaMotorEntrada(partidas[i], this.claseExportacionXML.getSesion().getModelo().getGestorConfiguracion().getEntrada(partidas[i]).getValorInicial());
						   listaCamposBD.put(te.getNombreEntrada(), te);
						   te = null;
					   }
					   
					   valorEnBBDD=listaCamposBD.get(partidas[i]).getValor().toString();
					   // ahora he de insertar el valor en valor y ejecutar el genera con TIPO REAL
					   valor=valorEnBBDD;
					   tipoReal=campoTransXML.getPropiedadesCampos().get("TIPODATOREAL");
					   if (tipoReal==null) {
						   throw new Exception("Debe tener en el trans la entrada TIPODATOREAL para tipo de dato LAQTENGAVALOR");
					   }
					   ITipoDatosCampos tclon = new TipoDatosCampos(partidas[i]);
		                  tclon.setPropiedadesCampos(campoTransXML.getPropiedadesCampos());
		                  tclon.getPropiedadesCampos().put("TIPODATO", tipoReal);
					    valor = dameCampo(tclon, listaCamposBD);
					    if (i==0) {
					    	ret = valor;
					    }
					    // para ser distinto del por defecto
						if (!getClaseExportacionXML().getSesion().getModelo().getGestorConfiguracion().getEntrada(partidas[i]).esValorPorDefecto(valorEnBBDD)) {
                                                    return valor;
                                                }
				   }
				   return ret;  // ninguna tiene valor, se devuelve la primera
			}
			// DE_ and DEB_ turn a blank stored value into "0" or " ". Non-blank values fall
			// through to plain space padding of valorBD.
			if (tipoDato.trim().toUpperCase().startsWith("DE_")) {
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString();
				if (valor.trim().length()==0) {
					return "0";
				}
			}
			if (tipoDato.trim().toUpperCase().startsWith("DEB_")) {
				valor = FuncionesUtiles.getFuncionesUtiles().sacaDeLista(listaCamposBD, nombreCampo, nomCampo).getValor().toString();
				if (valor.trim().length()==0) {
					return " ";
				}
			}    

            // no he resuelto nada para tipo de dato, solo se indica el valor
            valorAux = FuncionesUtiles.getFuncionesUtiles().rellena(valorBD, ' ', longitud);
            return valorAux;
        } catch (ExceptionMotor ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }

    /**
     * Pasa una fecha de formato DD-MM-AAAA a formato DDMMAAAA
     * 
     * @param valor
     *            valor en formato DD-MM-AAAA
     * @return valor en formato DDMMAAAA
     * @throws ExceptionMotor
     *             Excepcion de motor
     */
    @Override
    public String formateaFecha(String valor) throws ExceptionMotor {
        // "DD-MM-AAAA" becomes "DDMMAAAA". An 8-character value is returned unchanged, an empty
        // one becomes "00000000", and any other length raises ExceptionMotor.
        if (valor.length() == 10) {
            valor = valor.substring(0, 2) + valor.substring(3, 5) + valor.substring(6);
        } else if (valor.length() == 8) {
            return valor;
        } else if ((valor.length() == 0) || (valor.equalsIgnoreCase("00000000"))) {
            valor = "00000000";
        } else {
            throw new ExceptionMotor("Formato incorrecto en FECHA_SIN_FORMATO");
        }
        return valor;
    }

    /**
     * Para saber la longitud de un importe sin considerar . , sin signo etc.
     * 
     * @param valor
     *            valor a saber su long
     * @return long sin contar ,.- etc.
     */
    @Override
    public int longitudNumeroSinPuntosetc(String valor) {
        int ret = 0;
        // Counts only characters that parse as a digit: "-12.50" gives 4.
        for (int i = 0; i < valor.length(); i++) {
            try {
                Integer.valueOf(valor.substring(i, i + 1));
                ret++;
            } catch (Exception ex) {
            }
        }
        return ret;
    }

    /**
     * Método para sobrescribir según la estructura de datos. Se puede aplicar al valor obtenido de la tabla para
     * modificar valores antes de ser devueltos. Por ejemplo para poner a cero si la fecha es 19801220
     * 
     * @param campoTransXML
     *            campo en trans
     * @param listaCamposBD
     *            datos en la bbdd
     * @param valor
     *            valor calculado
     * @return valor a escribir en el fichero
     * @throws ExceptionMotor
     *             Excepción del Motor
     */
    @Override
    public String compruebaCampo(ITipoDatosCampos campoTransXML, Map<String, ITablaMotorEntrada> listaCamposBD, String valor)
            throws ExceptionMotor {
        return valor;
    }
    
    /**
     * Para escribir en el log privado de la exportación la cabecera indicada entre líneas de guiones.
     * Solo para depuración.
     * @param observaciones cabecera a indicar en el log.
     */ 
    @Override
    public void escribeLogPrivadoCabecera(String observaciones) {
    	try {
    	// Exceptions are swallowed, so a logging failure never stops the export.
    	getFw().writeln();
                FuncionesUtiles
                        .getFuncionesUtiles()
                        .muestraAviso(
                                "¡¡¡¡¡¡USANDO LOG PARA LA EXPORTACION, RALENTIZA TODO SOLO USAR EN DEBUG!!!!!!");
    	getFw().writeln("--------------------------------------------------------------------------------------");
    	getFw().writeln(observaciones);
    	getFw().writeln("--------------------------------------------------------------------------------------");
    	getFw().writeln();
    	} catch (Exception ex) {
    		// pa que no pare
    	}
    }
    /**
     * Para escribir en el log privado de la exportación los datos que se piden. Solo para depuración.
     * @param posicion posición del campo en la línea
     * @param nombreCampo nombre del campo
     * @param valor valor del campo
     * @param observaciones adicionales
     */   
    @Override
	public void escribeLogPrivado(int posicion, String nombreCampo,  String valor,String observaciones) {
		
    	try {
    	getFw().writeln(posicion+" "+nombreCampo+" => ["+valor+"]"+" "+observaciones);

    	} catch (Exception ex) {
    		
    	}
    }
    
    /**
     * Para quitar lo indicado entre paréntesis. Usado en dameLinea para los campos con atributos.
     * @param atributo
     * @return cadena con lo indicado entre paréntesis quitado
     */
    protected String limpiaIndice(String atributo) {
    	if (atributo.contains("(")) {
    		return atributo.substring(0, atributo.indexOf("("));
    	} else {
    		return atributo;
    	}
    } 

    /**
     * Escapa un valor para escribirlo en el XML: &amp;, &lt; y &gt; y, en los valores de atributo, tambi&eacute;n
     * la comilla simple que los delimita.
     * @param valor valor del campo
     * @param atributo si true el valor va en un atributo
     * @return el valor escapado
     */
    protected String escapaXML(String valor, boolean atributo) {
    	// '&' is escaped first, so the entities added next are not escaped again. Attribute values
    	// are wrapped in single quotes, hence the extra "&apos;".
    	String ret = valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    	return atributo ? ret.replace("'", "&apos;") : ret;
    }
    
    /**
     * Para completar la línea generada en modo XML y guardar la etiqueta de cierre. Método interno usado en
     * dameLinea.
     * 
     * @param lineaSalida StringAEAT a modificar
     * @param aEscribir valor a aEscribir por ejemplo <Prueba>
     * @param ultimaAlias si true indica que es el último alias
     * @param esCampo si true indica que se escribe un campo y no una tabla
     * @param pilaCierre lista de cadenas de cierre para poder cerrar las etiquetas
     * @param etiquetaCierre etiqueta de cierre para XML por ejemplo </Prueba>
     * @throws ExceptionMotor Excepción de Motor
     */
    protected void escribeEnXML(StringAEAT lineaSalida,String aEscribir,boolean ultimaAlias,boolean esCampo,Stack<String> pilaCierre,String etiquetaCierre) throws ExceptionMotor {
    	try {
    		// Both branches append the opening tag and push its closing tag, so popping yields the
    		// closing tags innermost first.
    		if (esCampo) {
    			lineaSalida.append(aEscribir);
    			if (ultimaAlias) {
    				pilaCierre.push(etiquetaCierre);
    			} else {
    				pilaCierre.push(etiquetaCierre);
    			}
    		} else {
	   			lineaSalida.append(aEscribir);
	   			pilaCierre.push(etiquetaCierre);
     			
    		}
    	}
    	catch (Exception e) {
    		throw new ExceptionMotor(e);
    	}
    }
    
    
    
    /**
     * Dado unos datos da una línea en modo XML.
     * 
     * @param parametrosTabla
     *            parámetros de la tabla (LITERAL, EQUIVALENCIA...)
     * @param camposTransXML
     *            Lista de campos en XML.
     * @param listaCamposBD
     *            lista de campos con sus valores.
     * @return línea generada o null si algún campo indica que no va
     * @throws ExceptionMotor
     *             Excepción del Motor
     */
    @Override
    public String dameLinea(
            Map<String, String> parametrosTabla,
            List<ITipoDatosCampos> camposTransXML,
            Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {
        String campo="";
        boolean comprobarlo = true;
        String atributos = "";
        Stack<String> pilaAtributosPendientes=null;
        int desplazamiento = 0;
    	StringAEAT lineaSalida = new StringAEAT();
        try {
        	// desplazamiento de la posición por el prefijo de la línea, solo para el log
            try {
                         // Prefix length plus one. It only shifts the positions written to the
                         // private log.
                         if (parametrosTabla.containsKey("VARIABLE")) {
                             desplazamiento = parametrosTabla.get("VARIABLE").toString().length() + 1;
                         } else if (parametrosTabla.containsKey("CONSTANTE")) {
                             desplazamiento = parametrosTabla
                                     .get("CONSTANTE").toString().length() + 1;
                         }
                     } catch (Exception ex) {
                     }
        	if (!parametrosTabla.containsKey("EQUIVALENCIA")) {
        		String nombre="";
        		if (parametrosTabla.containsKey("LITERAL")) {
        			nombre=parametrosTabla.get("LITERAL");
        		} else {
        			nombre="??";
        		}
        		throw new ExceptionMotor("Tabla "+nombre+" sin atributo obligatorio "+"EQUIVALENCIA");
        	}
             	// campo para decir tabla con atributos
                atributos = "";
                // The table attribute goes on the deepest element of the table route. An empty
                // value adds no attribute.
                if (parametrosTabla.containsKey("CAMPO_ATRIBUTO")) {
                	ITipoDatosCampos tdc = new TipoDatosCampos(parametrosTabla.get("CAMPO_ATRIBUTO").toUpperCase());
                	tdc.setPropiedadesCampos(((IGestorTraduccionesXML)claseExportacionXML.getGestorTraduccionesXML()).getListaCamposEnAtributos(parametrosTabla.get("CAMPO_ATRIBUTO")));
                    String valor = dameCampo(tdc, listaCamposBD);
                    if (valor.trim().length() > 0) {
                        atributos = " "+ tdc.getPropiedadesCampos().get("CORRESPONDENCIA_ATRIBUTO")+ "='" + escapaXML(valor, true) + "'";
                    }
                }
                
                //ahora escribo lo de las tablas
				Stack<String> closeCampoPool= new Stack<String>();
				Stack<String> closeTablePool= new Stack<String>();
				// Builds an empty skeleton of the table route without the root. Example:
				// "RAIZ/A/B" with root "RAIZ" gives "<A><B></B></A>", with attributes only on "B".
				String[] tablas=parametrosTabla.get("EQUIVALENCIA").split("/");
				for (int i=0; i<tablas.length; i++) {
					if (!tablas[i].equalsIgnoreCase(((IGestorTraduccionesXML)claseExportacionXML.getGestorTraduccionesXML()).getTablaRaiz())) {
						escribeEnXML(lineaSalida,"<"+tablas[i]+(i==tablas.length-1 ? atributos : "")+">",false,false,closeTablePool,"</"+tablas[i]+">");
					} 
				}
				// Popping the stack closes the innermost element first.
				while (!closeTablePool.isEmpty()) {
					lineaSalida.append(closeTablePool.pop());
				}
				closeTablePool=null;
				// ahora los campos
				pilaAtributosPendientes= new Stack<String>();
				for (int i = 0; i < camposTransXML.size(); i++) {
                	// The value is computed and logged before any check. The log needs a LITERAL
                	// property on every field while it is active.
                	campo = dameCampo(camposTransXML.get(i), listaCamposBD);
					if (getFicheroLogPrivado().length()>0) {
                    	escribeLogPrivado(lineaSalida.length()+desplazamiento,camposTransXML.get(i).getPropiedadesCampos().get("LITERAL").toString(),campo,""); 
                    }
                    if (campo == null) {
                        return null;
                    }

                    comprobarlo = true;
                    if (camposTransXML.get(i).getPropiedadesCampos() != null) {
                        if (camposTransXML.get(i).getPropiedadesCampos()
                                .containsKey("NOEXPORTAR")) {
                            // Aunque tenga datos no va a la linea pq no se exporta el campo
                            comprobarlo = false;
                        }
                        // Fields marked ATRIBUTO_PARA_TABLA are evaluated but never written here.
                        if (camposTransXML.get(i).getPropiedadesCampos().containsKey("ATRIBUTO_PARA_TABLA")) {
                        	continue;
                        } 

                    }

                    // compruebaCampo can drop the whole line by returning null.
                    if (comprobarlo) {
                        campo = compruebaCampo(camposTransXML.get(i),listaCamposBD, campo);
                        if (campo == null) { // no va
                            return null;
                        }
                    }

                    // A field with CORRESPONDENCIA_ATRIBUTO is not written as an element. A
                    // non-blank value is queued as an attribute for the next element field, with
                    // any "(n)" suffix cut from the name.
                    if (camposTransXML.get(i).getPropiedadesCampos().containsKey("CORRESPONDENCIA_ATRIBUTO")) {
                    	// añado campo como atributo
                	   if (campo.trim().length()>0) {
                		   pilaAtributosPendientes.push(limpiaIndice(camposTransXML.get(i).getPropiedadesCampos().get("CORRESPONDENCIA_ATRIBUTO"))+"='"+escapaXML(campo, true)+"'");
                	   }
                   } else if (!camposTransXML.get(i).getPropiedadesCampos().containsKey("EQUIVALENCIA")) {
                	   throw new ExceptionMotor("Campo "+campo+" sin atributo obligatorio "+"EQUIVALENCIA");
                   } else if ((campo.trim().length()!=0) || (!pilaAtributosPendientes.isEmpty())) {
                	// si no hay datos y no hay nada pendiente no pintes a campo en blanco
	                   String[] rutaCampo =camposTransXML.get(i).getPropiedadesCampos().get("EQUIVALENCIA").split("/");
	                   // ok ahora recorremos xpath para construir cadena campo, rutaCampo empieza en blanco por la /
	                   StringAEAT lineaCampo = new StringAEAT();
                	   
	                   // The field route starts with "/", so index 0 is empty and skipped.
	                   // IGNORAR_CAMPO segments are left out. Pending attributes go onto the last
	                   // segment and are consumed. Example: "/A/C" with value 5 gives
	                   // "<A><C>5</C></A>".
	                   for (int u=1; u<rutaCampo.length;u++) {
	                	   if (!rutaCampo[u].equalsIgnoreCase(IGNORAR_CAMPO)) {
	                	   atributos="";
		                   if (u==rutaCampo.length-1) {
		                	   atributos=dameAtributos(pilaAtributosPendientes);
	                	   }
		                   escribeEnXML(lineaCampo,"<"+rutaCampo[u]+atributos+">",u==rutaCampo.length-1,true,closeCampoPool,"</"+rutaCampo[u]+">");
		                   		   }

	                   }
	                   //escribe el campo
	                   
	                   lineaCampo.append(escapaXML(campo, false));
	                   //e ir quitando del closecampo los cierres
	                   if (!closeCampoPool.isEmpty()) {
	                	   lineaCampo.append(closeCampoPool.pop());
	                   }
	                   while (!closeCampoPool.isEmpty()) {
	                	   lineaCampo.append(closeCampoPool.pop());
	                   }
	                   // Each field fragment is merged into the line built so far, so fields
	                   // sharing a route end up in one element tree.
	                   String merged = dameCadenaIncrustadaEnSuSitio(lineaSalida.getString(), lineaCampo.getString(), null, false);
	                   lineaSalida.close();
	                   lineaCampo.close();
	                   lineaSalida = new StringAEAT();
	                   lineaSalida.append(merged);
					 
                 } // fin de campo en blanco
                } // fin de recorrer campos      
                return lineaSalida.getString();
        } catch (ExceptionMotor ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex, "Campo "+campo+" lineaSalida "+lineaSalida);
        }
    }
    
    /**
     * Para los campos con atributo, si el campo anterior requiere de atributos devuelve su combinación
     * @param pilaAtributosPendientes pila de atributos
     * @return cadena con los nombres de atributos y sus valores
     * @throws Exception si hay error
     */
    protected String dameAtributos(Stack<String> pilaAtributosPendientes) throws Exception {
    	if (pilaAtributosPendientes.size()>0) {
    		String ret = "";
    		// Pops every pending attribute, in reverse order: pushing a='1' then b='2' gives "
    		// b='2' a='1'".
    		while (!pilaAtributosPendientes.isEmpty()) {
    			ret+=" "+pilaAtributosPendientes.pop();
    		}
    		return ret;
    	}  else {
    	   	return "";
    	}
    }
    /**
     * Para  dada una partida devuelva el nombre de la misma sin parentesis. 
     * @param partida
     * @return
     *      nombre del campo de la partida sin parentesis.
     */
    @Override
    public String dameNombrePartidaSinParentesis(String partida){
    	int i = partida.indexOf('(');
    	if (i>-1) {
    		return partida.substring(0,i);
    	} else {
    		return partida;
    	}
    	
    }
    
    /**
     * Para saber la partida a usar ya que pueden ser varias separadas por , y quedarme con la última que tenga valor
     * distinto del por defecto. Si ninguna lo tiene devuelve la primera.
     * 
     * @param cadenas
     *            partidas a buscar separadas por ,
     * @return nombre y valor de la partida elegida
     * @throws ExceptionMotor
     *             excepción del motor
     */
    @Override
    public ITipoDatosCampoValor damePartida(String cadenas) throws ExceptionMotor {
        try{
        	ITipoDatosCampoValor ret=new TipoDatosCampoValor("","");
        	String val="";
        	String nom="";
        	// "A,B(1),C": names lose their "(...)". The first is taken, then replaced by each
        	// later one whose value is not the default, so the result is the last non-default one,
        	// or the first.
        	String[] partidas=cadenas.split(",");
        	for (String partida : partidas) {
        		nom=dameNombrePartidaSinParentesis(partida);
        		val=getSesion().getOperaciones().obtenerPartidaString(nom);
            	if (ret.getNombreCampo().trim().length()==0) {
            		ret.setNombreCampo(nom);
            		ret.setValor(val);
            	} else if (!getSesion().getModelo().getGestorConfiguracion().getEntrada(nom).esValorPorDefecto(val))  {
            		ret.setNombreCampo(nom);
            		ret.setValor(val);
            	}
           }
        	return ret;
        }catch (ExceptionMotor ex) {
            throw ex;
        } catch (Exception e) {
            throw new ExceptionMotor(e);
        }
    }    

    
    /**
     * Para  dada una lista de campos y una lista con valores sucesivos se comprueba que hayan datos en la  lista.
     * Usado para que una tabla quede a "no exportar" si la lista no tiene datos.
     * 
     * @param camposTransXML
     *            Lista de campos en XML a comprobar.
     * @param listaCamposBD
     *            Lista de campos de la BBDD con los datos.
     * @return true si hay datos
     * @throws ExceptionMotor
     *             Excepción del Motor
     */
    @Override
    public boolean tieneDatos(List<ITipoDatosCampos> camposTransXML, Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {
        String partida="";
        try{
        for (ITipoDatosCampos campo : camposTransXML) {
        	partida = campo.getNombreCampo();
        	IRegEntrada entrada = getSesion().getModelo().getGestorConfiguracion().getEntrada(dameNombrePartidaSinParentesis(partida).toUpperCase());
        	if (entrada!=null) {
        		// el valor se guardó con el nombre del localizador o de VALOR si los hay, y con el filtro
        		Map<String, String> prop = campo.getPropiedadesCampos();
        		// Keys are resolved as in generaLinea: LOCALIZADORUNICOCAMPO, then VALOR, then the
        		// name, each with the filter suffix. Fields whose partida is not in the
        		// configuration are ignored.
        		String clave = (prop.get("LOCALIZADORUNICOCAMPO") != null) ? prop.get("LOCALIZADORUNICOCAMPO") : ((prop.get("VALOR") != null) ? prop.get("VALOR") : partida);
        		if (!(entrada.esValorPorDefecto(FuncionesUtiles.getFuncionesUtiles().sacaDeListaEx(listaCamposBD, concatenaFiltroAEntrada(clave, prop.get("FILTRO")),
        				concatenaFiltroAEntrada(partida, prop.get("FILTRO"))).getValor().toString()))) {
        			return true;
        		}
        	}
        }
        return false;
    } catch (Exception ex) {
        throw new ExceptionMotor(ex,"Partida "+partida);
    }

    }

	/**
	 * "X" with filter "A=1" gives "X[A=1]". A null or empty filter leaves "X".
	 */
	protected String concatenaFiltroAEntrada(String entrada, String filtro) {
        if ((filtro != null) && (filtro.length() > 0)) {
            return entrada + "[" + filtro + "]";
        } else {
            return entrada;
        }
    }

    protected boolean esTipoDatoCTE(Map<String, String> prop) throws ExceptionMotor {
        try {
            // A null map or a map without TIPODATO counts as not constant.
            if ((prop == null) || (!prop.containsKey("TIPODATO"))) {
                return false;
            }
            return (prop.get("TIPODATO").startsWith("CTE:"));
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }
    
    /**
     * Recorre las tablas del gestor de traducciones, saca los datos pedidos en sus campos y crea las líneas de salida.
     * <p>
     * No quita los espacios de la cadena y usa xPath
     * 
     * @param sNombreTabla
     *            nombre de la tabla, solo se usa en el mensaje de error
     * @param listaCamposBD
     *            lista de campos, se sustituye por una nueva
     * @return cada elemento será una línea.
     * @throws ExceptionMotor
     *             Excepción de Motor.
     */
	@Override
	public List<String> generaLinea(String sNombreTabla, Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor {
		// Layout of aFinal: every emitted line is followed by an empty element. ANIDADA relies on
		// this and reads the last real line at size()-2.
		List<String> aFinal = new ArrayList<String>();
		String lineaSalida = "";
		String contenidoGenerado=null;
		List<ITipoDatosCampos> camposTransXML = new ArrayList<ITipoDatosCampos>();
		TablaMotorEntrada te = null;
		long l=-1;
		try {
			List<ITipoDatosTabla> tablasEnGestor = ((IGestorTraduccionesXML)getClaseExportacionXML().getGestorTraduccionesXML()).getTablas();
	        
	                    for (int i = 0; i < tablasEnGestor.size(); i++) {
	                        setNombreTablaActual(tablasEnGestor.get(i).getNombreTabla());
	                        Map<String, String> parametrosTabla = ((IGestorTraduccionesXML)getClaseExportacionXML().getGestorTraduccionesXML()).getTabla(getNombreTablaActual());

	                        // Later steps in this loop rewrite names and properties of these field
	                        // objects (TIPODATO, PARTIDA, LOCALIZADORUNICOCAMPO, name "~comp").
	                        camposTransXML = FuncionesUtiles.getFuncionesUtiles().cloneList(tablasEnGestor.get(i).getCampos());
	
	                        listaCamposBD = null;
	                        // Each table starts with a new map. The map passed in is never read.
	                        listaCamposBD = new HashMap<String, ITablaMotorEntrada>();
	                        
	                        boolean hayDatos=false;
	                        boolean primeraPasada=true;
	    	                ITipoDatosCampoValor tcv;
	    	                String valorPartida = "";
	                            
	                        // One pass per record. The loop repeats while the gestor of tables
	                        // still has a table being iterated, and each ULTIMOCAMPO field
	                        // advances its table.
	                        do {
	             
	                            lineaSalida = "";

	                            // A CONSTANTE that contains ':' adds no prefix to the line.
	                            if (parametrosTabla.containsKey("CONSTANTE")) {
	                            	if (parametrosTabla.get("CONSTANTE").toString().indexOf((":"))==-1)  {
	                                lineaSalida = FuncionesUtiles.getFuncionesUtiles().html2Text(parametrosTabla.get("CONSTANTE").toString().toUpperCase());
	                            	}
	                            } else if (parametrosTabla.containsKey("VARIABLE")) {
	                                lineaSalida = FuncionesUtiles.getFuncionesUtiles().html2Text(getSesion().getOperaciones().obtenerPartidaString(parametrosTabla.get("VARIABLE")).trim().toUpperCase());
	                            } 

	                            // Stays CTE_NO_HAY_TABLAS for tables without ITERARTABLA. It
	                            // becomes CTE_SI_HAY_TABLAS_PERO_SIN_DATOS once an iterated field
	                            // is seen, and CTE_SI_HAY_TABLAS_Y_HAY_DATOS once the table stands
	                            // on a record with a key above 0.
	                            int hayDatosEnTablas  = CTE_NO_HAY_TABLAS;
	                            String filtro = "";

			            	// campo para decir tabla con atributos
	                            if (parametrosTabla.containsKey("CAMPO_ATRIBUTO")) {
	                            	ITipoDatosCampos tdc = new TipoDatosCampos(parametrosTabla.get("CAMPO_ATRIBUTO"));
				                	tdc.setPropiedadesCampos(((IGestorTraduccionesXML)claseExportacionXML.getGestorTraduccionesXML()).getListaCamposEnAtributos(parametrosTabla.get("CAMPO_ATRIBUTO")));
		                        	String nombrePartida=tdc.getPropiedadesCampos().get("CORRESPONDENCIA_ATRIBUTO").toUpperCase();

	                                Map<String, String> propCampos = null;
	                                propCampos = ((IGestorTraduccionesXML)getClaseExportacionXML().getGestorTraduccionesXML()).getListaCamposEnAtributos(nombrePartida);
	                                if (propCampos == null) { // no encuentro campo
	                                    throw new ExceptionMotor("No encuentro atributos de campo " + nombrePartida);
	                                }
	                                
	                                // puede no tener PARTIDA
	                                String nombreCampo = propCampos.get("PARTIDA");
	                                
	                                if (nombreCampo != null) {  
	                                	tcv=damePartida(nombreCampo);
					                    valorPartida=tcv.getValor();
					                    te = new TablaMotorEntrada(nombrePartida, valorPartida);
					                    listaCamposBD.put(te.getNombreEntrada(), te);
	                                }	                            	
	                            }
			                        // primero leo todos los campos
			                        for (int j = 0; j < camposTransXML.size(); j++) {
			                            Map<String, String> propCampos = null;

	                                    propCampos = camposTransXML.get(j).getPropiedadesCampos();
	                                    // si no existe lo pongo pues no se admite null.
			                            if (propCampos.get("PARTIDA")==null) {
			                            	propCampos.put("PARTIDA", "");
			                            }  
			                            if (camposTransXML.get(j).getNombreCampo()==null) {
			                            	camposTransXML.get(j).setNombreCampo("");
			                            }  
			                            
			                            // From the second pass on, SIGUIENTES turns the field's
			                            // type into a constant, so repeated records print a fixed
			                            // value. Example: "NO VALIDAR X" becomes TIPODATO "CTE:"
			                            // plus codificaCadena("X").
			                            if ((!primeraPasada) && (propCampos.containsKey("SIGUIENTES"))) {
		                            	String siguientes=propCampos.get("SIGUIENTES");
		                            	if (siguientes.startsWith("NO VALIDAR")) {
		                            		// Strips "NO VALIDAR" and the one character that
		                            		// follows it.
		                            		siguientes=siguientes.substring(("NO VALIDAR".length()+1));
		                            	}
                        		        if (!(siguientes.toUpperCase().startsWith("CTE:"))) {
                                            siguientes = "CTE:" + FuncionesUtiles.getFuncionesUtiles().codificaCadena(siguientes);
                                        }
			                            	// pongo que el campo es ~comp para que no se pida su valor
					                        if (!camposTransXML.get(j).getNombreCampo().equals("")) {
	                                                camposTransXML.get(j).setNombreCampo("~comp");
	                                        }
			                            	propCampos.put("TIPODATO",siguientes);	
			                            }
	                                    filtro = propCampos.get("FILTRO");
					                        // A LOCALIZADORUNICOCAMPO unknown to the configuration
					                        // is dropped together with the field name. Such a
					                        // field is then processed only if it has ULTIMOCAMPO.
					                        if (propCampos.containsKey("LOCALIZADORUNICOCAMPO") && (!propCampos.containsKey("VALOR"))) {
					                        	// si la entrada no existe en la configuración se quita el campo
					                        	if (getSesion().getModelo().getGestorConfiguracion().getEntrada(propCampos.get("LOCALIZADORUNICOCAMPO").toUpperCase()) == null) {
					                        		propCampos.remove("LOCALIZADORUNICOCAMPO");
					                        		camposTransXML.get(j).setNombreCampo("");
					                        	}
					                        }
	                                    // Fields with no name, no VALOR and no ULTIMOCAMPO are not
	                                    // read, and "~comp" fields are skipped too.
	                                    if ((!camposTransXML.get(j).getNombreCampo().equalsIgnoreCase("")) || (propCampos.get("VALOR") != null) || (propCampos.get("ULTIMOCAMPO") != null)) {
	                                        if (!camposTransXML.get(j).getNombreCampo().equalsIgnoreCase("~comp")) {
	                                            boolean tratar = true;
                                                if (parametrosTabla.get("ITERARTABLA") != null) {
	                                                 	if (hayDatosEnTablas==CTE_NO_HAY_TABLAS) {
	                                                 		hayDatosEnTablas=CTE_SI_HAY_TABLAS_PERO_SIN_DATOS;
	                                                 	}
	                                               		String nombreTabla=getNombreTablaActual();
	                                                	// A finished table, or one whose active key is -1,
	                                                	// is marked finished, and its fields get default
	                                                	// values.
	                                                	if ((getGestorTablas().esTablaAcabada(nombreTabla, filtro)) || ((getSesion()!=null) && (obtenerClaveActiva(nombreTabla) == -1) )) {
	                                                		// no acepto ni tablas acabadas ni tablas sin datos
	                                	                    getGestorTablas().acaboTabla(nombreTabla, filtro);
	                                    					tratar=false;	                                                		
	                                                	}
	                                                	// On the first visit the table is started and
	                                                	// positioned on the first record that matches the
	                                                	// filter. A result of 0 or less means no record, so
	                                                	// the table is finished at once. On later visits,
	                                                	// while the table is being iterated, the session is
	                                                	// moved back to the position the gestor saved for
	                                                	// it.
	                                                	if (!getGestorTablas().isComenzoTabla(nombreTabla, filtro)) {
	                                                        getGestorTablas().comenzoTabla(nombreTabla, filtro);
	                                                    	l=-1;
	                                                        if (getSesion() != null) {
	                                                            l = moveFirst(nombreTabla, filtro);
	                                                        }
	                                                        if (l > 0) {
	                                                            getGestorTablas().recorriendoTabla(nombreTabla, filtro,  new TipoDatosCampoValor(String.valueOf(l),getSesion().getOperaciones().getLocalizacion(nombreTabla)));
	                                                        } else {
	                                                              getGestorTablas().acaboTabla(nombreTabla, filtro);
	    	                                                        tratar = false;
	                                                        }
	                                                	} else if (getGestorTablas().isRecorriendoTabla(nombreTabla, filtro)) {
	                                                		// me coloco en el registro que se está recorriendo
	                                                		move(nombreTabla, getGestorTablas().getPosicionRecorriendoTabla(nombreTabla, filtro));
	                                                	}
	                                                	if (tratar && (hayDatosEnTablas!=CTE_SI_HAY_TABLAS_Y_HAY_DATOS) && (obtenerClaveActiva(nombreTabla) > 0)) {
	                                                		hayDatosEnTablas=CTE_SI_HAY_TABLAS_Y_HAY_DATOS;
	                                                	}
	                                                	// Hook for subclasses. It does nothing here.
	                                                	estudiarCasosEspeciales(nombreTabla, propCampos, getGestorTablas());
	                                            } else if ((propCampos.get("ULTIMOCAMPO") != null)) {
					                                               String  nombreTabla=getNombreTablaActual();
					                                                // An ULTIMOCAMPO field outside ITERARTABLA is read
					                                                // only when its table is not finished and its active
					                                                // key is at least 1.
					                                                if ((getGestorTablas().esTablaAcabada(nombreTabla, filtro)) || ((getSesion()!=null) && (obtenerClaveActiva(nombreTabla) < 1) )) {
		                                                		// no acepto ni tablas acabadas ni tablas sin datos
					                                                tratar=false;	 
		                                                	}
                                                } 
	                                            if (!tratar) {
	                                                // Untreated fields are stored with their default
	                                                // value under NAME[filtro]. This is the key form
	                                                // that dameCampo and tieneDatos look up.
	                                                te = new TablaMotorEntrada(camposTransXML.get(j).getNombreCampo().toUpperCase(),(String) getSesion().getOperaciones().obtenerValorPorDefectoPartida(dameNombrePartidaSinParentesis(camposTransXML.get(j).getNombreCampo().toUpperCase()).toString()));
	                             			        		listaCamposBD.put(concatenaFiltroAEntrada(te.getNombreEntrada(), filtro), te);
	
	                                                te = null;
	                                            } else {
	                                                String partidaAObtener = camposTransXML.get(j).getNombreCampo().toUpperCase();
	                                                valorPartida = "";
	                                                
	                                                // VALOR names the partida to read instead of the
	                                                // field. damePartida picks the last non-default
	                                                // entry of a comma list.
	                                                if (propCampos.get("VALOR") != null) {
	                                                	partidaAObtener = propCampos.get("VALOR").toString().toUpperCase();
	                                                }

	                                                if (partidaAObtener.length() > 0) {
	                                                    
	                                                    if (getSesion() != null) {
									                    	tcv=damePartida(partidaAObtener);
									                    	valorPartida=tcv.getValor();
									                    	tcv=null;
	                                                    }
	                                                    // puede ser que el campo se guarde con otro localizador
	                                                    if (propCampos.get("LOCALIZADORUNICOCAMPO")!=null) {
	                                                    	partidaAObtener=propCampos.get("LOCALIZADORUNICOCAMPO").toUpperCase();
	                                                    }
	                                                    // si es ordinal de casillas cargo también el valor de las demás
	                                                    if ((propCampos.containsKey("TIPODATO")) && (propCampos.get("TIPODATO").toUpperCase().startsWith("ORDINALCASILLAS_"))) {
	                                                    	String[] partidas = propCampos.get("TIPODATO").substring("ORDINALCASILLAS_".length()).toUpperCase().split(",");
	                                                    	for (int k = 0; k < partidas.length; k++) {
	                                                    		if (!partidas[k].equalsIgnoreCase(partidaAObtener)) {
	                        			                            String valor = "";
	                        			                            valor=getSesion().getOperaciones().obtenerPartidaString(dameNombrePartidaSinParentesis(partidas[k]));
	                                                                valor = FuncionesUtiles.getFuncionesUtiles().html2Text(valor);
	
	                                                                te = new TablaMotorEntrada(partidas[k], valor);
	                                                                listaCamposBD.put(concatenaFiltroAEntrada(te.getNombreEntrada(), filtro), te);
	                                                                
	                                                                te = null;
	                                                    		}
	                                                    	}
	                                                    }
	                                                    valorPartida = FuncionesUtiles.getFuncionesUtiles().html2Text(valorPartida);
	
	                                                    te = new TablaMotorEntrada(partidaAObtener, valorPartida);
                          			        		listaCamposBD.put(concatenaFiltroAEntrada(te.getNombreEntrada(), filtro), te);

	                                                    te = null;

	                                                }
	                                                if ((propCampos.get("ULTIMOCAMPO") != null)) {

	                                                // soy el último campo, me voy al siguiente registro
	                                                    String nombreTabla = getNombreTablaActual();
	                                                    // The table advances only when no child table is in
	                                                    // mid-iteration. puedoHacerMoveNext also resets the
	                                                    // children, so they restart under the new record.
	                                                    if (puedoHacerMoveNext(nombreTabla, filtro,getGestorTablas())) {
	                                                    	l=0;
	                                                    	if (!isEndOfRecordSet(nombreTabla, filtro)) {
	                                                    		l = moveNext(nombreTabla, filtro);
	                                                    	}
	
	                                                       // The table is finished when the move returns below
	                                                       // 1, or lands on the same localization already
	                                                       // saved.
	                                                       if ((l >= 1) && (getSesion().getOperaciones().getLocalizacion(nombreTabla) != getGestorTablas().getLocalizacionRecorriendoTabla(nombreTabla, filtro))) {
	                                                            getGestorTablas().recorriendoTabla(nombreTabla, filtro,  new TipoDatosCampoValor(String.valueOf(l),getSesion().getOperaciones().getLocalizacion(nombreTabla)));
	
	                                                        } else {
	                                                            getGestorTablas().acaboTabla(nombreTabla, filtro);
	
	                                                        }
	                                                    }
	                                                }
	                                            }
	                                        }
	                                    }
			                            } // fin del for de campos
	                                    if (getFicheroLogPrivado().length()>0) {
	                                    	escribeLogPrivadoCabecera("TABLA "+parametrosTabla.get("LITERAL").toString());
			                        }
			                            //ahora vamos a comprobar si esta vacio para no sacar la linea
		                                contenidoGenerado=null;
		                                
		                                hayDatos = false;
		                                // A line is built when the iterated table stands on a
		                                // record, when OBLIGATORIA is anything but "no", or when
		                                // some field holds a non-default value.
		                                if ((hayDatosEnTablas==CTE_SI_HAY_TABLAS_Y_HAY_DATOS) || ((parametrosTabla.containsKey("OBLIGATORIA")) && (!parametrosTabla.get("OBLIGATORIA").equalsIgnoreCase("no")))) {
		                                	hayDatos = true;
		                                } else {
		                                if (tieneDatos(camposTransXML, listaCamposBD)) {
		                                	hayDatos = true;
		                                }
		                                }
		                                if (hayDatos) {
		                                	contenidoGenerado= dameLinea(parametrosTabla, camposTransXML, listaCamposBD);
			                            }
		                                
		                                
		                                
		                                if (contenidoGenerado!=null) {
		                                	
		                                	lineaSalida+=contenidoGenerado;
				                        	// Values are cleared once a line is produced, so the
				                        	// next pass does not reuse them.
				                        	listaCamposBD.clear();
				                        	// completar hasta longitud si es registro
	                                        if ((parametrosTabla.get("LONGITUD") != null) && FuncionesUtiles.getFuncionesUtiles().esNumerico(parametrosTabla.get("LONGITUD").toString())) {
	                                            // With a numeric LONGITUD, the generated line must
	                                            // have exactly that length. Otherwise ExceptionMotor
	                                            // reports both lengths.
	                                            int longitudRegistro = Integer.valueOf(parametrosTabla.get("LONGITUD").toString());
	
	                                            if (lineaSalida.length() != longitudRegistro) {
	                                                throw new ExceptionMotor("Tabla " + tablasEnGestor.get(i).getNombreTabla()
	                                                        + " no tiene la longitud esperada compruebe fichero Trans "
	                                                        + longitudRegistro + "!=" + lineaSalida.length());
	                                            }
	                                            while (lineaSalida.length() < longitudRegistro)
	                                            {
	                                                lineaSalida += " ";
	                                            }
	
	                                        }
	                                        if (parametrosTabla.get("PRECEDERPORSALTODELINEA") != null) {
	                                            lineaSalida = "\r\n" + lineaSalida;
	                                        }
	                                        boolean anniadirAlFinal=false;
	                	
	                                        // An ANIDADA line is nested into the last emitted
	                                        // line, so at least one line must already be in
	                                        // aFinal, or the indexing fails as ExceptionMotor.
	                                        // Route "A/B/C" gives "</B></C>", because the first
	                                        // segment is dropped.
	                                        if (parametrosTabla.containsKey("ANIDADA")) {
	                                                String rutaTabla=parametrosTabla.get("EQUIVALENCIA");
	                                                if (rutaTabla.contains("/")) {
	                                                	rutaTabla=("</"+rutaTabla.substring(rutaTabla.indexOf("/")+1).replaceAll("/", "></")+">");
	                                                } else {
	                                                	rutaTabla="</"+rutaTabla+">";
	                                                }
	                                                String cadenaFinal=dameCadenaIncrustadaEnSuSitio(aFinal.get(aFinal.size()-2),lineaSalida, rutaTabla, false);
	                                                
	                                                // An unchanged result means the line could not be
	                                                // nested, so it is appended as a new line.
	                                                if (cadenaFinal.equalsIgnoreCase(lineaSalida)) {
	                                                    // no se pudo incrustar
	                                                    anniadirAlFinal=true;
	                                                } else {
	                                                    // modifico la última
	                                                    aFinal.remove(aFinal.size()-2);
	                                                    // After the old line is removed the trailing "" sits
	                                                    // at size()-1, so inserting there keeps the
	                                                    // line-then-empty layout.
	                                                    aFinal.add(aFinal.size()-1,cadenaFinal);
	                                                }	                	
	                                            } else {
	                	                       anniadirAlFinal=true;
	                                            }
	                                        if (anniadirAlFinal) {		                                    
	                                        	aFinal.add(lineaSalida);
	                                        	aFinal.add("");
	                                        }
			                            
		                            
                                	}

			                        // From here on SIGUIENTES applies to this table's fields.
			                        primeraPasada = false;

			                } while (getGestorTablas().isRecorriendoTablas());
								   } // en el for se recorren las tablas

					return aFinal;
				} // fin del try
				catch (ExceptionMotor ex) {
					throw ex;
				} catch (Exception ex) {
					throw new ExceptionMotor(ex, "Tabla " + sNombreTabla + " linea "+lineaSalida);
		}
    }

	/**
	 * Analiza si el nodo indicado aparece en la cadena sin estar dentro de otro nodo abierto.
	 * 
	 * @param nodo
	 *            El nodo de apertura, por ejemplo "&lt;Nodo"
	 * @param cadena
	 *            Donde se va a buscar
	 * @return Si la profundidad actual es correcta para incrustar un nodo hijo.
	 */
	protected boolean profundidadActual(String nodo, String cadena){
		// Keeps a stack of open element names. The node counts as found only when nothing is open
		// around it. For "<C", the text "<A><C>1</C></A>" gives false and "<C>1</C><D>" gives
		// true.
		Stack<String> pila=new Stack<String>();
		int posCierre;
		int posIni;
		int posFin;
		String nombreNodo;
		
		while (cadena.length()>0) {
			posCierre=cadena.indexOf("</");
			posIni=cadena.indexOf("<");
			// Text left over with no tags gives false. A string consumed completely without
			// meeting the node gives true.
			if ((posCierre==-1) && (posIni==-1)) {
				return false;
			} else if (posCierre==posIni) {
				// cerramos un nodo
				pila.pop();
				cadena=cadena.substring(posCierre+cadena.substring(posCierre).indexOf(">")+1);
			} else {
				posFin=cadena.indexOf(">");
				// Only the name before the first space is compared, so attributes are ignored.
				nombreNodo=cadena.substring(posIni+1,posFin).split(" ")[0]; // para quitar los atributos
				cadena=cadena.substring(posFin+1);
				if (nodo.substring(1).equalsIgnoreCase((nombreNodo))) {
					if (pila.isEmpty()) {
						return true;
					} else {
						return false;
					}
				} else {
					pila.push(nombreNodo);
				}
			}
		}
		// cadena recorrida sin encontrar el nodo
		return true;
	} 
	
    /**
     * Dada una cadena, si encuentra un nodo lo mete dentro de su padre bien colocado. Para ello saca inicialmente el nombre del
     * último nodo. Si se indica la ruta de la tabla a crear se usa para confirmar.
     * 
     * @throws ExceptionMotor
     *             excepción del Motor
     * */
    protected String dameCadenaIncrustadaEnSuSitio(String cadenaPadre, String cadenaHija,String rutaTablaACrear,boolean profundidad) throws ExceptionMotor
    {
    	// Nests cadenaHija inside the matching element of cadenaPadre and recurses one level at a
    	// time. Example: parent "<A></A>" and child "<A><C>5</C></A>" give "<A><C>5</C></A>". With
    	// parent "<A><C>5</C></A>" and child "<A><D>7</D></A>" the result is
    	// "<A><C>5</C><D>7</D></A>".
    	String remanenteHermanas="";
    	ITipoDatosCampoValor ret;
        try {
            int pos = 0;
            int posFin = 0;
            // The element to nest under is taken from the child's last closing tag. For
            // "<A><C>5</C></A>", nodo is "</A>" and nodoApertura is "<A".
            pos = cadenaHija.lastIndexOf("</");
            // A child with no closing tag is placed in front of a non-blank parent, not after it.
            if (pos == -1) { // no hay nodos
                if (cadenaPadre.trim().length()==0) {
                	return cadenaHija;
                } else {
                	return cadenaHija+cadenaPadre;
                }
            }

            // cuidado que puede venir con atributos
            posFin = cadenaHija.substring(pos).indexOf(">");
            if (posFin == -1) {
                throw new ExceptionMotor("Error no esperado....");
            }
            posFin = pos + posFin + 1;
            // de la cadena hija me interesa su nodo
            String nodo = cadenaHija.substring(pos, posFin);
            String nodoApertura="<"+cadenaHija.substring(pos+2,posFin-1);
            String cadenaPendiente="";
            
            if (rutaTablaACrear!=null) {
            // When the expected route begins with the child's closing tag and closes nothing after
            // it, the child is appended after the parent instead of nested. Otherwise the matched
            // tag is consumed from the route, so the recursion compares the next level.
            if (rutaTablaACrear.startsWith(nodo)) {
                if ((rutaTablaACrear.substring(nodo.length()).split("</").length)==1) {
                	return cadenaPadre+cadenaHija;
                }
                rutaTablaACrear=rutaTablaACrear.substring(nodo.length());
            } else {
            	if (rutaTablaACrear.length()==0) {
            		return cadenaPadre+cadenaHija;
            	}
            	if (rutaTablaACrear.startsWith(nodoApertura)) {
            		rutaTablaACrear=rutaTablaACrear.substring(rutaTablaACrear.indexOf(">")+1);
                }
            }
            }
            // ok ahora quito las hermanas y trabajo con los hijos pero sin ellas.
            boolean estoyEnLaProfundidadAdecuada = profundidadActual(nodoApertura, cadenaPadre);
            if (!estoyEnLaProfundidadAdecuada || profundidad ) {
            	// Peels one complete leading sibling off the parent, keeps it in front, and
            	// retries on the rest with profundidad set to true. A parent that is blank, starts
            	// with text or starts with a closing tag simply gets the child appended.
            	if ((cadenaPadre.trim().length()>0) && (cadenaPadre.startsWith("<"))  && (!cadenaPadre.startsWith("</")) ) {
            		if (!(cadenaPadre.trim().startsWith(nodoApertura))) {
            			String nodoHermano=quitaAtributosANodo(cadenaPadre.substring(1,(cadenaPadre.indexOf(">"))));
            			String cadenaHermana = cadenaPadre.substring(0, cadenaPadre.indexOf("</"+nodoHermano+">")  + ("</"+nodoHermano+">").length());
            	            cadenaPadre=cadenaPadre.substring(cadenaHermana.length());
            	            return cadenaHermana+dameCadenaIncrustadaEnSuSitio(cadenaPadre, cadenaHija, rutaTablaACrear,true);
            		}
            	} else {
            		return cadenaPadre+cadenaHija;
            	}
            }

            // Busco el nodo padre; si hay varios del mismo tipo se queda con el de más a la derecha
            int posPadre = cadenaPadre.lastIndexOf(nodo);
            // no hay ninguna referencia al padre
            if (posPadre == -1) {
                return cadenaPadre+cadenaHija;
            }
            // si la hija abre el nodo con atributos y el padre sin ellos, el padre toma la apertura de la hija
            if ((cadenaHija.trim().startsWith(nodoApertura)) && (cadenaPadre.trim().startsWith(nodoApertura)) && (cadenaHija.trim().startsWith(nodoApertura+" "))  && (cadenaPadre.trim().startsWith(nodoApertura+">")) ) {
            	String iniNodo= cadenaHija.trim().substring(0, cadenaHija.trim().indexOf(">"))+">";
            		cadenaPadre=iniNodo+cadenaPadre.trim().substring(cadenaPadre.trim().indexOf(">")+1);
            		posPadre = cadenaPadre.lastIndexOf(nodo); 
            } 	
            
            // Leading siblings removed here are put back in front of the result through
            // remanenteHermanas.
            if (!cadenaPadre.startsWith(nodoApertura)) {
            	ret = quitaHermanas(cadenaPadre, nodoApertura);
                if (ret==null) {
                	return cadenaPadre+cadenaHija;
                }
                remanenteHermanas=ret.getNombreCampo();
            	// devuelve cadena de hermanas y cadena padre sin hermanas
                cadenaPadre=ret.getValor();
                // ahora el posPadre ha de ser de la segunda cadena
                posPadre = cadenaPadre.lastIndexOf(nodo);
            	
            }

            // ahora saco el inicio y fin del padre
            cadenaHija = cadenaHija.substring(cadenaHija.indexOf(">") + 1, pos);
            // The opening tag is searched with a trailing space or ">", so "<AB" is not taken for
            // "<A". The form with attributes is tried first.
            int posPadreIni = cadenaPadre.lastIndexOf(nodoApertura+" ");
            if (posPadreIni==-1) {
            	// puede que no haya atributos 
                posPadreIni = cadenaPadre.lastIndexOf(nodoApertura+">");
                if (posPadreIni==-1) {
                    throw new ExceptionMotor("Error no esperado.....");
                }
            }
            
            int posFinPadre = posPadreIni + cadenaPadre.substring(posPadreIni).indexOf(">");
            if (posFinPadre == -1) {
                throw new ExceptionMotor("Error no esperado......");
            }
            // ya estoy al final
            posFinPadre++;

            // The parent is cut in four: text before its opening tag (with any removed siblings),
            // the opening tag, the inner content that receives the child recursively, and the
            // closing tag with everything after it.
            cadenaPendiente = remanenteHermanas+cadenaPadre.substring(0, posPadreIni);
            String inicioCadenaPadre = cadenaPadre.substring(posPadreIni, posFinPadre);
            String finCadenaPadre = cadenaPadre.substring(posPadre);
            cadenaPadre = cadenaPadre.substring(posFinPadre,posPadre);
            


            // copio hijo en su sitio y sigo con los hermanos
            return cadenaPendiente
                    + inicioCadenaPadre
                    + dameCadenaIncrustadaEnSuSitio(cadenaPadre,
                            cadenaHija, rutaTablaACrear,false)
                    + finCadenaPadre;

        } catch (ExceptionMotor e) {
            throw e;
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }
    
    /**
     * Separa de la cadena los nodos hermanos que hay antes de nodoDeseado.
     * Devuelve en el nombre las hermanas quitadas y en el valor el resto de la cadena.
     **/
    protected ITipoDatosCampoValor quitaHermanas(String cadena,String nodoDeseado) throws ExceptionMotor {
    	try {
    		int iniNodo,finNodo;
    		String nodo;
    		ITipoDatosCampoValor ret=new TipoDatosCampoValor("","");
    		// Runs at least once, because callers use it only when the string does not already
    		// start with nodoDeseado. Each pass moves one whole element, up to the first matching
    		// closing tag, into the name part. If nodoDeseado never starts the remainder, the
    		// indexing fails and surfaces as ExceptionMotor.
    		do {
    			iniNodo=cadena.indexOf(">");
    			nodo=quitaAtributosANodo(cadena.substring(1,iniNodo))+">";
    			finNodo=cadena.indexOf("</"+nodo)+nodo.length()+2;
    			ret.setNombreCampo(ret.getNombreCampo()+cadena.substring(0, finNodo));
    			cadena=cadena.substring(finNodo);
    		}while (!cadena.startsWith(nodoDeseado));
    		ret.setValor(cadena);
    		return ret;
    	} catch (Exception ex) {
    		throw new ExceptionMotor(ex);
    	}
    }

    /**
     * Quita los atributos de un nodo, por ejemplo "nodo a='1'" queda "nodo".
     **/
    protected String quitaAtributosANodo(String nodo) throws ExceptionMotor {
    	try {
    		for (int i=0; i<nodo.length(); i++) {
    			if (nodo.charAt(i)==' ') {
    				return nodo.substring(0,i);
    			}
    		}
    		return nodo;
    	}catch (Exception ex) {
    		throw new ExceptionMotor(ex);
    	}
    }
    
    
    /**
     * Marker written over the parent's closing piece in quitarTablaPadreDeCadena. It must not
     * equal any real piece of the XML.
     */
    protected final String cadenaBorrado="----borrar esta linea pq es del registro padre-----";
    /**
     * Quita de la cadena las etiquetas de apertura y cierre de la tabla padre indicada por su xPath.
     * 
     * @throws ExceptionMotor
     **/
    protected String quitarTablaPadreDeCadena(String cadena, String xPathPadre) throws ExceptionMotor {
    	try {
    		String ret="";
    		
    		// The root table is removed from the route first, with or without its "/". Example:
    		// route "RAIZ/P" with root "RAIZ" and text "<P><H>1</H></P>" returns "<H>1</H>".
    		String tablaRaiz=((IGestorTraduccionesXML)claseExportacionXML.getGestorTraduccionesXML()).getTablaRaiz().toUpperCase();
    		if (xPathPadre.toUpperCase().startsWith(tablaRaiz+"/")) {
                xPathPadre=xPathPadre.substring(tablaRaiz.length()+1);
            } else if (xPathPadre.toUpperCase().startsWith(tablaRaiz)) {
                xPathPadre=xPathPadre.substring(tablaRaiz.length());
            }
    		String[] tablaPadre=xPathPadre.split("/");
    		// Splitting on ">" leaves each tag without its ">". Pieces holding a "<" get it back,
    		// and pure text pieces do not.
    		String[] cadenas=cadena.split(">");
    		for (int i=0 ; i<cadenas.length;i++) {
    			// Reaching the marker ends the scan. Anything after the parent's closing tag is
    			// dropped.
    			if (cadenas[i].equalsIgnoreCase(cadenaBorrado)) {
    				// ya he quitado lo indicado
    				return ret;
    			}
    			if ((tablaPadre.length>i) && cadenas[i].trim().toUpperCase().endsWith( ("<"+tablaPadre[i].toUpperCase())) ) {
	    				boolean encontrado = false;
	    				// me quito el padre, ahora busco su cierre
	    				for (int j=cadenas.length-i-1; j>-1; j--) {
	    					if (cadenas[j].trim().toUpperCase().endsWith( "</"+tablaPadre[i].toUpperCase()) ) {
	    						cadenas[j]=cadenaBorrado;
	    						encontrado=true;
	    						break;
	    					} 
	    				}
	    				if (!encontrado) {
	    					throw new ExceptionMotor("No encuentro final de tabla </"+tablaPadre[i].toUpperCase()+">");
	    				}
    			} else {
    				if (cadenas[i].trim().contains("<")) {
    					ret+=(cadenas[i]+">");
    				}else {
    					ret+=(cadenas[i]);
    				}
    			}
    		}
    		// Getting here means no parent closing tag was marked, so the parent was not found
    		// around the text.
    		throw new ExceptionMotor("Error al intentar quitar padre de cadena "+cadena+" Padre "+String.join("/", tablaPadre));
    	} catch (ExceptionMotor em) {
    		throw em;
    	} catch (Exception e) {
    		throw new ExceptionMotor(e);
    	}
    }
    
    /**
     * Para saber si los datos de la tabla cumplen con el filtro.
     * Formato del filtro:  campo=valor[;campo=valor]
     * @param filtro
     *      expresión por la que se filtra
     * @return true si cumple con la condición de filtro
     * @throws ExceptionMotor
     *      Excepción del motor
     */
    protected boolean cumpleConFiltro(String filtro) throws ExceptionMotor {
    	try {
    		// "A=1;B=2": every pair must match the session value, trimmed and ignoring case. A
    		// piece without "=" fails as ExceptionMotor.
    		String[] filtros=filtro.split(";");
    		for (String filter : filtros) {
    			String[] filt = filter.split("=");
    			if (!(getSesion().getOperaciones().obtenerPartidaString(filt[0].trim()).equalsIgnoreCase(filt[1].trim()))) {
    				return false;
    			}
    		}
    		return true;
    	} catch (ExceptionMotor ex) {
    		throw ex;
    	} catch (Exception ex) {
    		throw new ExceptionMotor(ex,"Filtro "+filtro);
    	}
    }
    
    
    /**
     * moveComun para moveFirst y moveNext. 
     * @param nombreTabla
     *      Nombre de tabla donde se desea hacer el move
     * @param filtro
     *      Filtro a cumplir  por el cual se hacen los move, campo=valor[;campo=valor]
     * @param posActual
     *      Posición actual de la tabla, si no es positiva no tiene más registros.
     * @return posición del registro que cumple el filtro o 0 si no hay ninguno
     * @throws ExceptionMotor
     */
    
    protected long moveComun(String nombreTabla, String filtro,long posActual) throws ExceptionMotor {
    	try {
    		// A position of 0 or less means there is no record. The table moves forward until the
    		// filter holds, and returns 0 when it runs out.
    		while (posActual>0) {
    			if (cumpleConFiltro(filtro)) {   				
    				return posActual;
    			}
    			if (!(getSesion().getOperaciones().moveIfHasNext(nombreTabla))) {
    				return 0;
    			}
    			posActual=getSesion().getOperaciones().obtenerClaveActiva(nombreTabla);
    		}
    		// no cumple y no puede cumplir
    		return 0;
    		
    	}catch (ExceptionMotor ex) {
    		throw ex;
    	} catch (Exception ex) {
    		throw new ExceptionMotor(ex);
    	}
    }
    
    
    /**
     * Comprueba que pueda realizar moveNext: no se puede si alguna tabla hija se está recorriendo.
     * Si se puede, reinicia el estado de las tablas hijas.
     */
    @Override
    public boolean puedoHacerMoveNext(String nombreTabla, String filtro,IGestorTablas gestorTablas) throws ExceptionMotor {
    	boolean ret=true;
    	List<String> relacionadas=null;
    	try{
    		
	    	// si no hay nadie recorriendo no hay que mirar nada
	        if (!gestorTablas.isRecorriendoTablas()) {
	        	return ret;
	        }
	        // si sólo hay una tabla recorriendose y soy yo, no hay problema
	        if ((gestorTablas.recorriendoTablasCount()==1) && (gestorTablas.isRecorriendoTabla(nombreTabla, filtro)) ) {
	        	return ret;
	        }
			relacionadas=dameTablasHijasDe(nombreTabla);
	        
	        List<String> tablasRecorriendose = gestorTablas.dameListaTablasRecorriendose();
	        for (String tabla:tablasRecorriendose) {
	        	if ((!tabla.equalsIgnoreCase(nombreTabla)) && (relacionadas!=null)&& (relacionadas.contains(tabla)) ) {
	        		ret=false;
	        		break;
	        	}
	        }
	        return ret;
			 
		} catch (ExceptionMotor ex) {
			ex.setInformacionExtra(ex.getInformacionExtra()+"Tabla "+nombreTabla);
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Tabla "+nombreTabla);
		} finally {
			// limpio los hijos para que se vuelvan a recorrer desde el principio
			if (ret) {
    		// Runs on every return that allows the move. Finished and started marks of child
    		// tables are cleared, so they restart from their first record. Removal happens after
    		// each list has been iterated.
    		List<String> elementosABorrar=new ArrayList<String>();
			relacionadas=dameTablasHijasDe(nombreTabla);
			if (relacionadas!=null) {
				// eliminar tablas hijas acabadas
				List<String>	tablasAcabadas = gestorTablas.dameListaTablasAcabadas();
				for (String tabla : tablasAcabadas) {
					if (relacionadas.contains(tabla)) {
						elementosABorrar.add(tabla);	
					}
				}
				while (elementosABorrar.size()>0) {
					gestorTablas.quitarAcaboTabla(elementosABorrar.get(0), filtro);
					elementosABorrar.remove(0);
				}
				
				// eliminar tablas hijas comenzadas
				List<String>	tablasEmpezadas = gestorTablas.dameListaTablasEmpezadas();
				for (String tabla : tablasEmpezadas) {
					if (relacionadas.contains(tabla)) {
						elementosABorrar.add(tabla);	
					}
				}
				while (elementosABorrar.size()>0) {
					gestorTablas.quitarComenzoTabla(elementosABorrar.get(0), filtro);
					elementosABorrar.remove(0);
				}
			}
			}
		} 
	}
    
    @Override
    public long moveFirst(String nombreTabla,String filtro) throws ExceptionMotor{
    	long ret= getSesion().getOperaciones().moveFirst(nombreTabla);
    	if (filtro==null) {
    		return ret;
    	} else	{
    		return moveComun(nombreTabla, filtro, ret);
    	}
    }

	@Override
	public long moveNext(String nombreTabla, String filtro) throws ExceptionMotor {
		long ret = getSesion().getOperaciones().moveNext(nombreTabla);
    	if (filtro==null) {
    		return ret;
    	} else	{
        	return moveComun(nombreTabla, filtro, ret);
    	}
	}

	@Override
	public long move(String nombreTabla, long pos) throws ExceptionMotor {
	
		return getSesion().getOperaciones().move(nombreTabla, pos);
	}

	@Override
	public long obtenerClaveActiva(String nombreTabla) throws ExceptionMotor {
	
		return getSesion().getOperaciones().obtenerClaveActiva(nombreTabla);
	}

	@Override
	public boolean isEndOfRecordSet(String nombreTabla, String filtro) throws ExceptionMotor {
		// Con filtro: se congela la posición de la sesión, se hace un moveNext y se mira si la posición ha cambiado.
		// Al terminar se descongela la sesión.
		boolean usandoFreezer=false;
		try {
		if (filtro==null) {
			// Without a filter, the end is reached when the active key equals recordCount.
			return (getSesion().getOperaciones().obtenerClaveActiva(nombreTabla)==getSesion().getOperaciones().recordCount(nombreTabla));
		} else {
				if (!getGestorTablas().isRecorriendoTabla(nombreTabla, filtro)) {
					return true;
				} else { 
					// The position is frozen before the trial moveNext and unfrozen in finally.
					// The key built from this.toString() must be the same in both calls.
					getSesion().freezeSesionSoloPosicion("generadorLineas"+this.toString());
					usandoFreezer=true;
					long posActual = getGestorTablas().getPosicionRecorriendoTabla(nombreTabla, filtro);
					long posSiguiente = moveNext(nombreTabla, filtro);
					// No move, or a result of 0, means no further record matches the filter.
					return ((posActual==posSiguiente) || (posSiguiente==0));
				}
		}
		}catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		} finally {
			if (usandoFreezer) {
                getSesion().unfreeze("generadorLineas"+this.toString());
			}
		}
	}

	@Override
	public void estudiarCasosEspeciales(String nombreTabla, Map<String, String> propCampos, IGestorTablas gestorTablas) throws ExceptionMotor {
		// sin casos especiales por defecto
	}

	@Override
	public List<String> dameTablasHijasDe(String nombreTabla) throws ExceptionMotor {
		try{
			if(getCacheParaDameTablasHijasDe() == null){
				setCacheParaDameTablasHijasDe(new HashMap<String, List<String>>());
			}
			
			if(getCacheParaDameTablasHijasDe().containsKey(nombreTabla)){
				return getCacheParaDameTablasHijasDe().get(nombreTabla);
			}else{
				// las relaciones se sacan de la configuración
				IGestorConfiguracion gestorConfiguracion = getSesion().getModelo().getGestorConfiguracion();
				if (gestorConfiguracion!=null) {
					IRegRelacionada rsTaRel = gestorConfiguracion.getRelacionada(nombreTabla);
					if ((rsTaRel!=null)) {
						getCacheParaDameTablasHijasDe().put(nombreTabla, rsTaRel.getTablaRelacionada());
						return getCacheParaDameTablasHijasDe().get(nombreTabla);
					}
				}
				// Tables without relations are cached as null, so the configuration is asked only
				// once for them.
				getCacheParaDameTablasHijasDe().put(nombreTabla, null);
				return null;
			}
			
		}
		catch(ExceptionMotor ex){
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex,"Tabla "+nombreTabla);
		}
	}

	@Override
	public Map<String, String> getFromCache(String valor) throws ExceptionMotor {
		try {
			return getCacheGenerador().get(valor);
		} catch (Exception ex) {
			throw new ExceptionMotor(ex,"Valor "+valor);
		}
	}

	@Override
	public void setInCache(String valor, Map<String,String> dato) throws ExceptionMotor {
		try {
			// At 1000 entries one key, in HashMap iteration order, is evicted before adding.
			if (getCacheGenerador().size()==getCacheGeneradorMAXCapacity()) {
				Set<String> claves = getCacheGenerador().keySet();
				Iterator<String> it = claves.iterator();
				getCacheGenerador().remove(it.next());
			}
			getCacheGenerador().put(valor,dato);
		} catch (Exception ex) {
			// si falla al añadir lo mejor que hacer es vaciar caché
			getCacheGenerador().clear();
			if (ex instanceof ExceptionMotor) {
				((ExceptionMotor)ex).setInformacionExtra(((ExceptionMotor)ex).getInformacionExtra()+"Valor "+valor);
                throw (ExceptionMotor) ex;
			}else{
				throw new ExceptionMotor(ex,"Valor "+valor);
			}
		}
	}

	@Override
	public void setFicheroLogPrivado(String ficheroLogPrivado) {
		try {
			// se cierra el log anterior
			if (getFw() != null) {
				getFw().close();
			}
		} catch (Exception ex) {
		}
		try {
			// The old log is closed and its file deleted. If the writer cannot be opened, the name
			// is set to "", which turns off every log call guarded by its length.
			new File(ficheroLogPrivado).delete();
		} catch (Exception ex) {
		}
		try {
			setFw(new FileWriterAEAT(ficheroLogPrivado));
		} catch (Exception e) {
			this.ficheroLogPrivado = "";
			FuncionesUtiles.getFuncionesUtiles().muestraError(e);
			return;
		}
		this.ficheroLogPrivado = ficheroLogPrivado;
	}

	@Override
	public String getFicheroLogPrivado() {
		return ficheroLogPrivado;
	}

	@Override
	public void setClaseExportacionXML(IExportacionXML claseExportacionXML) {
		this.claseExportacionXML = claseExportacionXML;
	}

	@Override
	public IExportacionXML getClaseExportacionXML() {
		return claseExportacionXML;
	}

	@Override
	public int getCacheGeneradorMAXCapacity() {
		return CACHE_GENERADOR_MAX_CAPACITY;
	}

	@Override
	public void setCacheGenerador(Map<String, Map<String, String>> cacheGenerador) {
		this.cacheGenerador = cacheGenerador;
	}

	@Override
	public Map<String, Map<String, String>> getCacheGenerador() {
		return cacheGenerador;
	}

	@Override
	public boolean isGenerarAuxiliar() {
		return generarAuxiliar;
	}

	@Override
	public void setNombreTablaActual(String nombreTablaActual) {
		this.nombreTablaActual = nombreTablaActual;
	}

	@Override
	public String getNombreTablaActual() {
		return nombreTablaActual;
	}

	@Override
	public void setFw(IFileWriterAEAT fw) {
		this.fw = fw;
	}

	@Override
	public IFileWriterAEAT getFw() {
		return fw;
	}

	@Override
	public void setCacheParaDameTablasHijasDe(Map<String, List<String>> cacheParaDameTablasHijasDe) {
		this.cacheParaDameTablasHijasDe = cacheParaDameTablasHijasDe;
	}

	@Override
	public Map<String, List<String>> getCacheParaDameTablasHijasDe() {
		return cacheParaDameTablasHijasDe;
	}

	@Override
	public INodoArbol getArbolDatos() throws ExceptionMotor {
		return claseExportacionXML.getArbolDatos();
	}

	@Override
	public ISesion getSesion() {
		return claseExportacionXML.getSesion();
	}

}
