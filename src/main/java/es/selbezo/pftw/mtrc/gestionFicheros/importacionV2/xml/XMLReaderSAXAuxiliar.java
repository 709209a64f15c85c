package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.xml;

import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.IGestorTraduccionesXML;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Esta clase es esclava de la clase principal
 * se va a usar para procesar todas las tablas con PreLectura
 *
 */

public class XMLReaderSAXAuxiliar extends XMLReaderSAX {
	
	// Registro actual de la tabla
	private Map<String,Integer> registroDeTablaActual = null;
	// Tabla a explorar 
	private String nombreTablaAExplorar = "";
	// Contador de las tablas abiertas que no son la tabla a explorar
	private int tablasAIgnorar = 0;

	public XMLReaderSAXAuxiliar(ISaxEventsListener escuchadorEventos,
			IGestorTraduccionesXML gestor, INodoArbol arbolDelMotor,
			byte[] fichero) {
		super(escuchadorEventos, gestor, arbolDelMotor, fichero);

	}



	/**
	 * Comienza un nuevo nivel.
	 * Recibe el nuevo campo leido y debe acceder o desplazarse a él
	 */
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
		try {
				// Unlike the main pass, this sends no table events to the listener and registers
				// no xmlns prefixes; fields are only recorded.
				this.rutaCompletaActual.add(qName);
				/**
				 * Ver si es una tabla
				 */
				String nombreBuscado = this.gestor.getTablaConEquivalencia(getRutaCompletaActual(false));
				if(nombreBuscado.length() > 0) {
					// Nueva tabla posterior encontrada.
					nuevaTabla(nombreBuscado);
				} 
				else {
					if (this.escuchadorEventos.getSoloEstoyContandoNumeroDeRegistros() == false) {
						nombreBuscado = this.gestor.getCampoConEquivalencia(getRutaCompletaActual(false));
						if((nombreBuscado != null) && (nombreBuscado.length() > 0)) {
							this.ultimoCampoLeido = nombreBuscado;
							try {
								/**
								 * Voy revisando los atributos existentes para cada campo.
								 */
								if(nombreTablaAExplorar.length() != 0  && tablasAIgnorar <= 0)
										this.revisarAtributos(attrs,gestor.getCampo(this.ultimoCampoLeido),false);
								

							} catch (ExceptionMotor e) {
								throw new SAXException(e.getMessage());
							}
						}
					}
				}
			} catch (ExceptionMotor ex) {
				throw new SAXException(ex);
			}
	}
	
	public void endElement (String namespaceURI, String sName, String qName) throws SAXException {
		try {
			
			if (this.escuchadorEventos.getSoloEstoyContandoNumeroDeRegistros() == false) {
				/**
				 * Ver si es una tabla
				 */
				String nombreTabla = this.gestor.getTablaConEquivalencia(getRutaCompletaActual(false));
				boolean ha_acabado_una_tabla = false;
				if(nombreTabla.length() > 0) {
					/**
					 * Fin de una tabla.
					 */
					finDeTabla(nombreTabla);
					ha_acabado_una_tabla = true;
					/**
					 * Si termina la tabla a explorar, hemos terminado!!
					 */
					if(this.nombreTablaAExplorar.compareToIgnoreCase(nombreTabla) == 0) {
						// The end of the explored table stops the parse, and buscarPosteriores
						// treats this message as normal completion.
						throw new SAXException("StopParsing");
					}
				}
				if(ultimoCampoLeido.length() == 0) {
					String nombreBuscado = this.gestor.getCampoConEquivalencia(getRutaCompletaActual(false));
					if((nombreBuscado != null) && (nombreBuscado.length() > 0)) {
						this.ultimoCampoLeido = nombreBuscado;
					}
				}				
				// Text and fields outside the explored table, or inside a nested table, are
				// discarded.
				if (nombreTablaAExplorar.length() == 0 || tablasAIgnorar > 0) {
					this.textBuffer = null;
					this.ultimoCampoLeido = "";
				}
				if (ultimoCampoLeido.length() > 0 && tablasAIgnorar == 0 && nombreTablaAExplorar.length() > 0) {
					if (this.textBuffer == null) {
						this.textBuffer = new StringBuffer("");
					}
					if (!this.checkCampo(this.ultimoCampoLeido,this.textBuffer.toString(),false,gestor.getCampo(this.ultimoCampoLeido))) {
						throw new SAXException("StopParsing");
					}
					this.textBuffer = null;
					this.ultimoCampoLeido = "";				
				}
				
				// Una tabla terminada deja de contar entre las que se ignoran
				if(ha_acabado_una_tabla && nombreTablaAExplorar.length() > 0) {
					// The explored table itself never gets here, because its end stops the parse
					// first.
					tablasAIgnorar --;
				}
			}	
			/**
			 * Volvemos atrás
			 */
			this.rutaCompletaActual.remove(this.rutaCompletaActual.size() - 1);

		} catch (SAXException se) {
			throw se;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	} // endElement
	
	
	/**
	 * Añade una tabla al map y el contador respectivo
	 * @param nombreTabla nombre de la tabla
	 */
	protected void nuevaTabla(String nombreTabla) {
		nombreTabla = nombreTabla.toUpperCase();
		Integer contador = null;
		contador = this.registroDeTabla.get(nombreTabla);
		if (contador == null) {
			this.registroDeTabla.put(nombreTabla,new Integer(1));
		} else {
			this.registroDeTabla.put(nombreTabla,new Integer(contador.intValue() + 1));
		}

		
		/*
		 * Boolean para saber si se ha vuelto a la tabla de partida. En tal caso activamos la exploración
		 */
		if(nombreTablaAExplorar.length() == 0 && registroDeTabla.size() == registroDeTablaActual.size())
		{
			Iterator<String> it = registroDeTablaActual.keySet().iterator();
			String tab ="";
			boolean todoBien = true;
			while (it.hasNext()){
				
				tab = it.next();
				if(registroDeTabla.get(tab) != null)
				{
					if(registroDeTabla.get(tab).intValue() == registroDeTablaActual.get(tab).intValue()){
						continue;
					}
					else { todoBien = false;break;}
				}
				else { todoBien = false;break;}	
			}
		
			if(todoBien){
			    nombreTablaAExplorar = nombreTabla;
			}
		}
		// While exploring, each other table opened raises tablasAIgnorar, so fields inside nested
		// tables are not checked.
		if(nombreTablaAExplorar.length() > 0
				&& !nombreTablaAExplorar.equalsIgnoreCase(nombreTabla)){
		   tablasAIgnorar++;
		}
	}
	
	/**
	 * Must be called before parsing. The copy of the main reader's counters, taken when the
	 * lookahead table opened, identifies the occurrence to explore. The argument must be a
	 * HashMap, and later changes to it do not affect the copy.
	 */
	public void buscaCamposPosteriores(Map<String,Integer> registroDeTablaActual){		
		this.registroDeTablaActual = (Map<String,Integer>)((HashMap<String,Integer>)registroDeTablaActual).clone();
	}
}
