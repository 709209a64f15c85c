package es.selbezo.pftw.mtrc.origenDatos.bbdd.jdbc;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.origenDatos.IOrigenDatos;
import es.selbezo.pftw.mtrc.origenDatos.IPersistencia;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegEntrada;
import es.selbezo.pftw.mtrp.configuracion.IRegRelacionada;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Implementación de persistencia que vuelca los datos de la sesión a un documento XML.
 */
public class Persistencia implements IPersistencia, Serializable {
	
	/**
	 * Only the list below is instance state, and it exists only for the length of one obtener
	 * call.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Holds pairs of table name and active key, as text, in the order they were found: a parent
	 * always comes before its related tables. obtener creates a new list on each call, and
	 * rellenaClavesActivas must not run before that.
	 */
	private List<ITipoDatosCampoValor> posicionesTablas = null;

	/**
	 * Holds no resources, so init and dispose have nothing to do.
	 */
	@Override
	public void init(Object[] params) throws ExceptionMotor {
	}

	@Override
	public void dispose() throws ExceptionMotor {
	}

	/**
	 * No soportado: siempre lanza una excepción.
	 * @throws ExceptionMotor Siempre.
	 */	
	@Override
	public boolean establece(IOrigenDatos objAPersistir, IOrigenDatos objOrigenDatos, Object oEsquemas) throws ExceptionMotor {
		try {
			// The throw is caught by the first catch and rethrown unchanged, so every call ends in
			// this ExceptionMotor.
			throw new ExceptionMotor("No se pudo volcar XML sobre estructura de BBDD");
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Guarda recursivamente las claves activas de las tablas relacionadas con la indicada.
	 * @param sesion Sesión de trabajo.
	 * @param tabla Nombe de tabla.
	 * @throws ExceptionMotor excepciones en de {@link es.selbezo.pftw.mtrp.excepciones}.
	 */
	protected void rellenaClavesActivas(ISesion sesion, String tabla) throws ExceptionMotor {
		try {
			IRegRelacionada relacionadas = sesion.getModelo().getGestorConfiguracion().getRelacionada(tabla);
			if(relacionadas!=null) {
				List<String> listaRelacionadas = relacionadas.getTablaRelacionada();
				for(String tablaHija:listaRelacionadas) {
					// Only tables whose active key is above 0 are recorded and walked further. A
					// related table with no active row also hides its own related tables from the
					// restore list.
					long claveActual = sesion.getOperaciones().obtenerClaveActiva(tablaHija);
					if (claveActual > 0) {
						posicionesTablas.add(new TipoDatosCampoValor(tablaHija,String.valueOf(claveActual)));
						rellenaClavesActivas(sesion,tablaHija); //recursividad
					}
				}
			}
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Obtenemos el XML con los datos de la sesión.
	 * <p>Al terminar se restauran las posiciones activas de las tablas.
	 * @return Retorna el XML.
	 */	
	@Override
	public Object obtener(ISesion sesion) throws ExceptionMotor {
		Document document = null;
		// A new list on each call, so positions from an earlier call are never replayed.
		posicionesTablas = new ArrayList<>();
		try {
			String raiz = FuncionesUtiles.getFuncionesUtiles().dameNombreTablaRaiz(sesion.getModelo().getGestorConfiguracion());
			rellenaClavesActivas(sesion, raiz);
			Document doc = dameXMLVacioParaMotor(raiz);
			// The parsed document has a single child, the empty root element, because the XML
			// declaration is not a DOM node. It is swapped for the filled element, which has the
			// same tag name.
			doc.replaceChild(creaNodo(sesion,doc,raiz,doc.getFirstChild()), doc.getFirstChild());
			document = doc;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
		finally {
			try {
				// creaNodo moves the cursors of every related table with moveFirst and
				// moveIfHasNext. This loop moves them back to the keys saved before the walk, in
				// the saved order, even when building the XML failed.
				for(ITipoDatosCampoValor pos: posicionesTablas) {
					sesion.getOperaciones().move(pos.getNombreCampo(),Long.valueOf(pos.getValor()));				
				}
			} catch (ExceptionMotor ex) {
				throw ex;
			} catch (Exception ex) {
				throw new ExceptionMotor(ex);
			}
		}
		return document;
	}
	
	/**
	 * Analiza si es el valor por defecto y no es necesario que lo guarde.
	 * @param estado Valor específico de estado.
	 * @param ent Objeto del campo a analizar para obtener el estado por defecto.
	 * @return True si es el estado por defecto.
	 * @throws Exception Cualquier excepción.
	 */
	protected boolean esEstadoPorDefecto(Object estado, IRegEntrada ent) throws Exception {
		// A null or blank state counts as the default. Otherwise the state must parse as an int,
		// for example "3" against an initial state of 3 gives true. Text that is not a number
		// throws, and creaNodo wraps that in ExceptionMotor.
		if(estado==null || estado.toString().trim().length()==0 || ent.getEstadoInicial()==Integer.parseInt(estado.toString())) {
			return(true);
		}
		return(false);
	}

	/**
	 * Crea un nodo en el XML y mirará si tiene hijos relacionados.
	 * @param sesion Objeto con la sesión de trabajo.
	 * @param doc Objeto documento que representa al XML.
	 * @param tabActual Tabla actual.
	 * @param nodoPadre Nodo padre.
	 * @return Nodo con la información recibida.
	 * @throws ExceptionMotor Excepción de cualquiera de estos paquetes: {@link es.selbezo.pftw.mtrp.excepciones} o {@link es.selbezo.pftw.mtrc.excepciones}.
	 */
	protected Node creaNodo(ISesion sesion,Document doc, String tabActual, Node nodoPadre) throws ExceptionMotor{
		try {
			IGestorConfiguracion gc = sesion.getModelo().getGestorConfiguracion();
			Node nodo = doc.createElement(tabActual);
			
			IRegEntrada ent = null;
			
			Node hijo = null;
			List<ITablaMotorEntrada> campos = sesion.getOperaciones().obtenerRegistroDatosTablaArrayList(tabActual);
			//Analizamos entre todos los campos del registro actual de trabajo.
			for(ITablaMotorEntrada tme:campos) {
				// ID and IDINF, in any letter case, are always written and their values are not
				// trimmed. A null value here, or in any other field, ends in ExceptionMotor.
				if(tme.getNombreEntrada().equalsIgnoreCase("ID") ||tme.getNombreEntrada().equalsIgnoreCase("IDINF")) {
					hijo = doc.createElement(tme.getNombreEntrada());
					hijo.appendChild(doc.createTextNode(tme.getValor().toString()));
					nodo.appendChild(hijo);
					hijo = null;
				}
				else {
					// Fields with no entry in the configuration are never written.
					ent = gc.getEntrada(tme.getNombreEntrada());
					//Si es entrada (y no es ID) y si el valor por defecto es distinto al almacenado o el estado por defecto es distinto al almacenado
					if(ent!=null && (!iguales(ent.getValorInicial(),tme.getValor().toString(),ent.getTipoDato()) || !esEstadoPorDefecto(tme.getEstado(),ent))) {
						hijo = doc.createElement(tme.getNombreEntrada());
						
						// ESTADO is added only for a non-default state, so an element without it
						// means the default state.
						if(!esEstadoPorDefecto(tme.getEstado(), ent)){
							((Element)hijo).setAttribute("ESTADO", tme.getEstado().toString());
						}
						hijo.appendChild(doc.createTextNode(tme.getValor().toString().trim()));
						nodo.appendChild(hijo);
						hijo = null;						
					}
				}
			}
			//Miramos si tiene hijos de la tabla actual y en ese caso los guardamos todos.
			IRegRelacionada relacionadas = sesion.getModelo().getGestorConfiguracion().getRelacionada(tabActual);
			if(relacionadas!=null) {
				List<String> listaRelacionadas = relacionadas.getTablaRelacionada();
				for(String tablaHija:listaRelacionadas) {
					// A result above 0 means the related table has rows. The do-while then writes
					// one nested element per row, and each row is walked recursively for its own
					// related tables.
					long pos = sesion.getOperaciones().moveFirst(tablaHija);
					if(pos>0) {
						do {
							hijo = creaNodo(sesion,doc,tablaHija,nodo);
							nodo.appendChild(hijo);
							hijo = null;
						} while(sesion.getOperaciones().moveIfHasNext(tablaHija));
					}
				}
			}
			return(nodo);
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	
	/**
	 * Analiza si son iguales las cadenas.
	 * @param v1 Valor 1.
	 * @param v2 Valor 2.
	 * @param tipoDato Tipo de dato de las entradas.
	 * @return Si son iguales.
	 */
	protected boolean iguales(String v1, String v2, String tipoDato) {
		try {
			// DOBLE and BIGDECIMAL are compared as numbers, with blank read as 0. For example
			// "1.50" equals "1.5", and "" equals "0".
			if(tipoDato.equalsIgnoreCase("DOBLE") || tipoDato.equalsIgnoreCase("BIGDECIMAL")) {
				if(v1.trim().length()==0) {
					v1 = "0";
				}
				if(v2.trim().length()==0) {
					v2 = "0";
				}
				return(Double.parseDouble(v1)==Double.parseDouble(v2));
			} else {
				// Every other type is compared as text, ignoring letter case, so "abc" equals
				// "ABC".
				return(v1.equalsIgnoreCase(v2));
			}
		} catch (Exception ex){
			// If parsing fails, for example with "1,5", a warning is shown and the values are
			// compared again as text, ignoring case.
			FuncionesUtiles.getFuncionesUtiles().muestraAviso(ex);
			return(v1.equalsIgnoreCase(v2));
		}
	}

	/**
     * Obtiene un documento XML con la cabecera para el motor.
     * @param nodoRaiz El nombre que querramos poner al nodo raiz.
     * @return El documento XML con la cabecera y el nodo raiz que se indicó.
     * @throws ExceptionMotor excepciones en de {@link es.selbezo.pftw.mtrp.excepciones}.
     */
    protected Document dameXMLVacioParaMotor(String nodoRaiz) throws ExceptionMotor {
    	try{
	        // The same charset is used to build the bytes and to read them back, so accented
	        // characters in the root name survive the round trip.
	        final String codificacion = "ISO-8859-1";
	        //Se crea un XML vacio con sólo la informacion del motor.
	        String sDatos ="<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>"+"<"+nodoRaiz+"></"+nodoRaiz+">";
	        
	        //Métodos para evitar problemas con caracteres acentuados (Acentos, Diéresis, etc...)
	        //Creamos un InputSource encapsulando un objeto InputStreamReader en el cual se envuelve un objeto ByteArrayInputStream creado
	        //a partir de la String anterior, especificando una codificación de caracteres, en este caso ISO-8859-1
	        InputSource iso = new InputSource(
	            new InputStreamReader(
	                new ByteArrayInputStream(sDatos.getBytes(codificacion)),Charset.forName(codificacion)
	            )
	        );

	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder builder;
	        builder = factory.newDocumentBuilder();
	        //Utilizamos el inputSource creado anteriormente para crear un Document
	        return(builder.parse(iso));
    	} catch (Exception ex){
    		throw new ExceptionMotor(ex);
    	}
    }

}
