package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.xml;

import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.GestorTraduccionesXML;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.IGestorTraduccionesXML;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLReaderSAX.java
 * Clase para leer un XML
 *
 */
public class  XMLReaderSAX extends DefaultHandler implements ISaxEventsListener {

	/**
	 * Listener para los eventos del parseo SAX
	 */
	protected ISaxEventsListener escuchadorEventos = null;
	/**
	 * Fichero donde se pueden cambiar las dependencias y otras cosas
	 */
	protected IGestorTraduccionesXML gestor = null;
	/**
	 * Arbol del motor que se está usando
	 */
	protected INodoArbol arbolDelMotor = null;


	/**
	 * Map con los campos: TABLA y número de veces de él (todos los que tienen el mismo nombre
	 * al mismo nivel. Si hay varias tablas iguales, irán 1 tras otro
	 */
	protected Map<String, Integer> registroDeTabla = null;

	/**
	 * Recuerda los campos por los que vamos pasando y qué ruta es.
	 * Nivel actual donde estamos
	 */
	protected  List<String> rutaCompletaActual = null;
	/**
	 * Cual fue el último campo leído
	 */
	protected String ultimoCampoLeido = "";
	/**
	 * String que contendrá lo que se vaya leyendo
	 */
	protected  StringBuffer textBuffer = null;
	/**
	 * Serie de tablas en las que hay que hacer lookahead
	 */
	protected List<String> tablasConPrelectura = null;

	/**
	 * Nombre de la tabla que habrá que cerrar con endOfTable
	 */
	private String pendienteEOT = "";
	/**
	 * Nombre del elemento xml anterior
	 */
	protected String qNameAnterior = "";
	
	/**
	 * Objeto para la lectura auxiliar de las tablas.
	 */
	
	protected XMLReaderSAXAuxiliar saxReader = null;
	
	protected SAXParserFactory factory = null;
	
	protected SAXParser saxParser = null;
	
	/**
	 * Ultima tabla leida en analisis del xml
	 */
	protected String ultimaTablaLeida = "";
	/**
	 * Tablas para las que ya se ha hecho endOfTable y no hay que validar sus campos
	 */
	protected List<String> ignoraEOT = null;
	protected InputStream isFicheroLectura = null;	
	protected byte [] fichero = null;
	/**
	 * Constructor
	 * @param escuchadorEventos   delegate donde se recibiran los eventos del parseo
	 * @param gestor              fichero donde se pueden cambiar las dependencias y otras cosas
	 * @param arbolDelMotor       Arbol del motor que se está usando
	 * @param fichero             contenido del fichero XML
	 */
	public XMLReaderSAX(ISaxEventsListener escuchadorEventos,
						IGestorTraduccionesXML gestor,
						INodoArbol arbolDelMotor,
						byte [] fichero) {

		comunConstructores(escuchadorEventos,gestor,arbolDelMotor,fichero);
	}

	public XMLReaderSAX(ISaxEventsListener escuchadorEventos,
			IGestorTraduccionesXML gestor,
			INodoArbol arbolDelMotor,
			byte [] fichero,
			List<String> tablasConPrelectura) {

	comunConstructores(escuchadorEventos,gestor,arbolDelMotor,fichero);
	this.tablasConPrelectura = tablasConPrelectura;
	}
	public void comunConstructores(ISaxEventsListener escuchadorEventos,
									 IGestorTraduccionesXML gestor,
									 INodoArbol arbolDelMotor,
									 byte [] fichero){
		this.escuchadorEventos = escuchadorEventos;
		// The manager must be a GestorTraduccionesXML, since any other implementation fails this
		// cast.
		this.gestor = (GestorTraduccionesXML)gestor;
		this.arbolDelMotor = arbolDelMotor;
		this.fichero = fichero;
		// The reader starts with no lookahead tables. The five-argument constructor replaces this
		// list afterwards, and the list it passes must not be null.
		this.tablasConPrelectura = new ArrayList<String>();
	}
		




	public InputStream getInputStream() {
		if (this.isFicheroLectura == null) {
			try {
				// The stored bytes are wrapped only once, and later calls return the same stream.
				// Each parse therefore needs its own reader instance, as buscarPosteriores
				// creates.
				this.isFicheroLectura = new ByteArrayInputStream(this.fichero);
			} catch (Exception Ex) {
				System.err.println("Imposible crear inputstream de fichero");
			}
		}
		return this.isFicheroLectura;
	}
	
	
	/**
	 * Comprueba el campo que indican los atributos.
	 * Ejemplo: TABLA@atributo
	 * @param attrs         los atributos del nodo
	 * @param atributosNodo map con los atributos del nodo para que navegemos por él
	 * @param atributosDeTabla indica si son atributos de la tabla
	 */
	protected void revisarAtributos(Attributes attrs, Map<String,String> atributosNodo, boolean atributosDeTabla) throws ExceptionMotor {
		// Field attributes are skipped while the latest ignoraEOT entry is the current table,
		// because the lookahead pass already checked that table's fields. Table attributes are
		// always checked. Only the attribute whose name equals CAMPO_ATRIBUTO after
		// dameNombrePartidaSinParentesis is checked, and it is reported under the unchanged
		// CAMPO_ATRIBUTO name.
		try {
			boolean hacerCheckField = true;
			if ( this.ignoraEOT.size() > 0 && !atributosDeTabla ) {// Si no son atributos de la tabla
				if (this.ignoraEOT.get(this.ignoraEOT.size()-1).toString().compareToIgnoreCase(this.ultimaTablaLeida) == 0 ) {
					hacerCheckField = false;
				}
			}
			if ( hacerCheckField && (attrs != null) && (attrs.getLength() > 0) ) {
				String atrPosible = atributosNodo.get("CAMPO_ATRIBUTO");  // Obtiene el nombre del atributo
				if (atrPosible != null) {
					atrPosible = FuncionesUtiles.getFuncionesUtiles().dameNombrePartidaSinParentesis(atrPosible);
					for(int l = 0; l < attrs.getLength(); l++) {
						if(attrs.getQName(l).equalsIgnoreCase(atrPosible)) {
							this.checkField(atributosNodo.get("CAMPO_ATRIBUTO"),attrs.getValue(l),true,atributosNodo);
						}
					}
				}
			}
		} catch (ExceptionMotor em) {
			throw em;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
	/*
	 * =====================================================================================================
	 * Manejo de eventos para revisar un fichero XML
	 * ====================================================================================================
	 */
	/**
	 * Al empezar a revisar el fichero
	 */
	public void startDocument() throws SAXException {
		/**
		 * Recuerda los campos por los que vamos pasando y qué ruta es.
		 * Nivel actual donde estamos
		 */
		this.rutaCompletaActual = new ArrayList<String>();
		/**
		 * Map con los campos: TABLA y número de veces de él (todos los que tienen el mismo nombre
		 * al mismo nivel. Si hay varias tablas iguales, irán 1 tras otro
		 */
		this.registroDeTabla = new HashMap<String,Integer>();
		/**
		 * Nombre de la tabla que habrá que cerrar con endOfTable
		 */
		this.pendienteEOT = "";
		/**
		 * Tablas para las que ya se ha hecho endOfTable
		 */
		this.ignoraEOT = new ArrayList<String>();
		// All parse state is reset at the start of each document, so nothing carries over between
		// parses.
		this.ultimaTablaLeida = "";
	} // startDocument

	/**
	 * Se terminó el documento
	 */
	public void endDocument() throws SAXException {
		// After the document ends the path is null, so getLineaFichero returns an empty string.
		this.rutaCompletaActual = null;
		try {
			this.escuchadorEventos.endOfFile();
		} catch (ExceptionMotor e) {
			throw new SAXException(e);
		}
	} // endDocument

	/**
	 * Cual es la linea actual
	 * @return linea actual
	 */
	public String getLineaFichero() {
		return getRutaCompletaActual(true);
	}

	/**
	 * Indica la ruta completa donde va
	 * @param conContadores si se añade el contador de cada tabla
	 * @return ruta completa donde va
	 */
	protected String getRutaCompletaActual(boolean conContadores) {
		// Builds the slash path of open elements. With counters, each prefix whose table has a
		// counter gets it in brackets: when FACTURA and LINEA are tables, the second line of the
		// third invoice reads DOC/FACTURA[3]/LINEA[2]. Without counters it is the plain path used
		// for equivalence lookups.
		String ret = "";
		String ruta = "";
		Object tmp = null;
		if (this.rutaCompletaActual != null) {
			for (int i = 0; i< this.rutaCompletaActual.size() ; i++) {
				if (ret.length() > 0) {
					ret += "/";
				}
				ret += this.rutaCompletaActual.get(i);
				ruta += (i > 0 ? "/" : "") + this.rutaCompletaActual.get(i);
				if (conContadores) {
					// los contadores se guardan con el nombre de la tabla (nuevaTabla)
					try {
						// The key is the upper-cased table name of the prefix, matching how
						// nuevaTabla stores counters. A failed lookup just omits the bracket.
						tmp = this.registroDeTabla.get(this.gestor.getTablaConEquivalencia(ruta).toUpperCase());
					} catch (ExceptionMotor ex) {
						tmp = null;
					}
					if (tmp !=null) {
						ret = ret + "[" + tmp.toString()+"]";
					}
				}
			}
		}
		return ret;
	}
	/*
	 * Realiza un parseo del fichero general para buscar los campos posteriores
	 */
	private void buscarPosteriores() throws SAXException {
		// Replays the whole file from the stored bytes with an auxiliary reader whose listener is
		// this reader, so its field checks go through checkField here and reach the real listener.
		// The auxiliary reader gets the current table counters and checks only the fields of the
		// occurrence that matches them. It ends by throwing "StopParsing", which is absorbed below
		// as normal completion. Any other parse error is rethrown.
		try{
			// Se crea y se invoca el parseador de nuevo
			this.saxReader = null;
			this.saxReader = new XMLReaderSAXAuxiliar(this,this.gestor,this.arbolDelMotor,fichero);			
			this.factory = SAXParserFactory.newInstance();
			// Sin resolución de entidades externas
			this.factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			this.factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			this.saxParser = factory.newSAXParser();
			this.saxReader.buscaCamposPosteriores ( this.registroDeTabla );
			try {
				this.saxParser.parse(this.saxReader.getInputStream(),this.saxReader);
			} catch (SAXException Ex) {
				if (Ex.getMessage().compareToIgnoreCase("StopParsing") != 0) {
					throw new SAXException(Ex);
				}
			}
		}catch (Exception ex){
			throw new SAXException(ex);
		}finally {
			this.saxReader = null;
			this.saxParser = null;
			this.factory = null;
		}
	}

	/*
	 * ====================================================================================================
	 * Manejador de eventos para leer un nodo
	 * ====================================================================================================
	 */
	/**
	 * Comienza un nuevo nivel.
	 * Recibe el nuevo campo leido y debe acceder o desplazarse a él
	 */
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
		// The element is pushed onto the path before any lookup, so table and field equivalences
		// are resolved for the full path including it.
		try {
			this.rutaCompletaActual.add(qName);
			
			for (int a=0; a < attrs.getLength(); a++){
				if (attrs.getQName(a).trim().toLowerCase().startsWith("xmlns:")) {
					this.gestor.addNombreYRutaXmlNS(attrs.getQName(a).substring("xmlns:".length()),attrs.getValue(a));
				}
			}


			/**
			 * Ver si es una tabla
			 */
			String nombreBuscado = this.gestor.getTablaConEquivalencia(getRutaCompletaActual(false));
			if(nombreBuscado.length() > 0) {
				/**
				 * Si quedaba una tabla pendiente de cerrar, hay que hacer
				 * el end of table de la tabla anterior antes de hacer el nuevo
				 * Add de tabla
				 */
				if (this.escuchadorEventos.getSoloEstoyContandoNumeroDeRegistros() == false) {
					// A table still waiting for endOfTable gets it before addTable is sent for the
					// new one. Its name goes on ignoraEOT so that its real end element does not
					// send endOfTable a second time.
					if ((this.pendienteEOT.length() > 0)) {
						// Lo añado porque yo mismo he dado un eot
						if (this.escuchadorEventos.endOfTable(this.pendienteEOT) == false) {
							throw new SAXException("StopParsing");
						}
						this.ignoraEOT.add(this.pendienteEOT);
					}
				}

				// The counter is raised before addTable, so positions reported during the listener
				// calls already include this occurrence.
				this.ultimaTablaLeida = nombreBuscado;
				nuevaTabla(nombreBuscado);

				/**
				 * Un nivel más, una nueva tabla.
				 */
				if (this.escuchadorEventos.addTable(nombreBuscado) == false) {
					throw new SAXException("StopParsing");
				}
				
				if (this.escuchadorEventos.getSoloEstoyContandoNumeroDeRegistros() == false) {
					// The list is matched against the upper-cased table name, so its entries must
					// be in upper case.
					if(tablasConPrelectura.contains(nombreBuscado.toUpperCase())){
						// For a lookahead table, a second pass checks all of this occurrence's
						// fields now, then the table attributes are checked and endOfTable is sent
						// at once. Pushing the name on ignoraEOT makes the main pass skip those
						// fields and makes the closing element skip endOfTable.
						buscarPosteriores();
						/**
						 * Si este NODO no es un campo y lleva atributos, se revisan los de la tabla
						 */
						if (this.gestor.getCampoConEquivalencia(getRutaCompletaActual(false)).length() == 0) {
							if (attrs.getLength() > 0) {
								try {
									this.revisarAtributos(attrs,this.gestor.getTabla(nombreBuscado),true);
								} catch (ExceptionMotor e) {
									throw new SAXException(e.getMessage());
								}
							}
						}
						// HE encontrado los campos posteriores
						if (this.escuchadorEventos.endOfTable(nombreBuscado) == false) {
							throw new SAXException("StopParsing");
						}
						this.ignoraEOT.add(nombreBuscado);
					}else{
						// Other tables defer endOfTable until the next table starts or this
						// element closes.
						this.pendienteEOT = nombreBuscado;
					}
				}
				
				
			}
			// nombreBuscadoCampo, es el nombre del campo
			if (this.escuchadorEventos.getSoloEstoyContandoNumeroDeRegistros() == false) {
				String nombreBuscadoCampo = this.gestor.getCampoConEquivalencia(getRutaCompletaActual(false));
				if((nombreBuscadoCampo != null) && (nombreBuscadoCampo.length() > 0)) {
					// Si antes estaba leyendo un campo y no se ha llamado al checkField, se cierra primero
					if (this.ultimoCampoLeido.length() > 0) {
						endElementComun(namespaceURI, "",this.qNameAnterior,false);
					}
					this.ultimoCampoLeido = nombreBuscadoCampo;
					try {
						this.revisarAtributos(attrs,gestor.getCampo(this.ultimoCampoLeido),false);
					} catch (ExceptionMotor e) {
						throw new SAXException(e.getMessage());
					}
				}
			}
			this.qNameAnterior = qName;
		} catch (ExceptionMotor em) {
			throw new SAXException(em.getMessage());
		}
	}
	/**
	 * Termina un nivel
	 * @param namespaceURI
	 * @param sName
	 * @param qName
	 * @param realmenteHaSidoEndElement indica si realmente ha sido llamado desde el evento endElement (de SAX)
	 * @throws SAXException
	 */
	protected  void endElementComun(String namespaceURI, String sName, String qName, boolean realmenteHaSidoEndElement ) throws SAXException {
		// In counting mode nothing is checked or closed, and only the path is popped.
		try {
			if (this.escuchadorEventos.getSoloEstoyContandoNumeroDeRegistros() == false) {
				/**
				 * Si ya teniamos un campo en espera de ser leido ultimoCampoLeido
				 */
				if (ultimoCampoLeido.length() > 0) {
					/**
					 * Revisamos el ultimoCampoLeido
					 */
					if (this.textBuffer == null) {
						// A field with no text is checked with an empty value.
						this.textBuffer = new StringBuffer("");
					}
					boolean hacerCheckField = true;
					// Fields of a table already handled by the lookahead pass are not checked
					// again.
					if ( this.ignoraEOT.size() > 0 ) {
						if (this.ignoraEOT.get(this.ignoraEOT.size()-1).toString().compareToIgnoreCase(this.ultimaTablaLeida) == 0 ) {
							hacerCheckField = false;
						}
					}
					if (hacerCheckField) {
						if (this.checkCampo(this.ultimoCampoLeido,this.textBuffer.toString(),false,this.gestor.getCampo(this.ultimoCampoLeido)) == false) {
							throw new SAXException("StopParsing");
						}
					}
					this.textBuffer = null;
					this.ultimoCampoLeido = "";
				}
				String nombreTabla = this.gestor.getTablaConEquivalencia(getRutaCompletaActual(false));
				if(nombreTabla.length() > 0) {
					boolean hacerEOT = true;
					if ( this.ignoraEOT.size() > 0 ) {
						// If the top of ignoraEOT matches this table, endOfTable was already sent,
						// either early for a pending table or after lookahead. Popping the entry
						// keeps the stack in step with the nesting of open tables.
						if (this.ignoraEOT.get(this.ignoraEOT.size()-1).toString().compareToIgnoreCase(nombreTabla ) == 0 ) {
							// Ya he hecho endofTable para esta tabla
							hacerEOT = false;
							this.ignoraEOT.remove(this.ignoraEOT.size()-1);
						}
					}
					if (hacerEOT) {
						if (this.escuchadorEventos.endOfTable(nombreTabla) == false) {
							throw new SAXException("StopParsing");
						}
						/**
						 * Si era la tabla pendiente de cerrar, ya no lo está
						 */
						if ((this.pendienteEOT.compareToIgnoreCase(nombreTabla)== 0)) {
							this.pendienteEOT = "";
						}
					}
					// This runs whether or not endOfTable was sent here, so child counters always
					// restart when a table closes.
					finDeTabla(nombreTabla);
				}
			}
			/**
			 * Volvemos atrás
			 */
			if (realmenteHaSidoEndElement) {
				this.rutaCompletaActual.remove(this.rutaCompletaActual.size() - 1);
			}
		} catch (SAXException se) {
			throw se;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Termina un nivel
	 * @param namespaceURI
	 * @param sName
	 * @param qName
	 * @throws SAXException
	 */
	public void endElement (String namespaceURI, String sName, String qName) throws SAXException {
		endElementComun(namespaceURI,sName,qName,true);
	} // endElement

	/**
	 * Revisa el campo que se le pasa, de momento, indicando el nombre de la tabla
	 * donde se encuentra
	 * @param Campo
	 * @param Valor
	 * @param esAtributo
	 * @param atributosNodo contenido de los atributos
	 * @return true si todo ha ido bien
	 */
	protected boolean checkCampo(String Campo, String Valor, boolean esAtributo, Map<String,String> atributosNodo) throws ExceptionMotor {
		return this.escuchadorEventos.checkField(Campo,Valor,esAtributo,atributosNodo);
	}
	/**
	 * Lectura de un campo Origen de texto libre
	 * @param buf
	 * @param offset
	 * @param len
	 * @throws SAXException
	 */
	public void characters (char buf [], int offset, int len) throws SAXException {
		// SAX may deliver one text node in several chunks, so text is appended until the field is
		// checked. A chunk that is blank once newlines are removed is dropped, but a kept chunk is
		// appended unchanged: "\n  " is dropped and " 12 " is kept as " 12 ".
		if (this.ultimoCampoLeido.length() == 0) {
			return;
		}
		// In counting mode text is never buffered.
		if (this.escuchadorEventos.getSoloEstoyContandoNumeroDeRegistros() == true) {
				this.textBuffer = null;
				return;
		}


		if (this.textBuffer == null) {
			this.textBuffer = new StringBuffer("");
		}
		String cadena = new String (buf, offset, len);
		cadena = cadena.replaceAll("\\n","");
		if (cadena.trim().length() >0) {
			this.textBuffer.append(new String (buf, offset, len));
		}
	}

	/**
	 * Añade una tabla al map y el contador respectivo
	 * @param nombreTabla nombre de la tabla
	 */
	protected void nuevaTabla(String nombreTabla) {
		// Counters are keyed by upper-cased table name and count occurrences since the enclosing
		// table last closed, so the third FACTURA gets 3.
		nombreTabla = nombreTabla.toUpperCase();
		Integer contador = null;
		contador = this.registroDeTabla.get(nombreTabla);
		if (contador == null) {
			this.registroDeTabla.put(nombreTabla,new Integer(1));
		} else {
			this.registroDeTabla.put(nombreTabla,new Integer(contador.intValue()+1));
		}
	}
	/**
	 * Fin de una tabla.
	 * Al finalizar una tabla hay que inicializar todos los contadores de sus hijos
	 * @param nombreTabla
	 */
	protected void finDeTabla(String nombreTabla) throws SAXException, ExceptionMotor {
		// The table's own counter is kept, so its next sibling continues the count. Every
		// descendant counter under it in arbolDelMotor is removed, so after FACTURA[1] with three
		// LINEA, FACTURA[2] starts again at LINEA[1].
		nombreTabla = nombreTabla.toUpperCase();
		Object contador = null;
		contador = this.registroDeTabla.get(nombreTabla);
		if(contador == null) {
			System.out.println("finDeTabla : Fin de tabla y no la encuentro!!");
		} else {
			INodoArbol hoja = this.arbolDelMotor.buscaHijo(nombreTabla);
			if (hoja != null) {
				for (int i = 0; i < hoja.numeroHijos(); i++) {
					borrarContadoresHijos(hoja.get(i));
				}
			}
		}
	}
	/**
	 * Borra todos los hijos contadores
	 * @param hoja       hoja donde está
	 * @throws ExceptionMotor
	 */
	protected void borrarContadoresHijos(INodoArbol hoja)throws ExceptionMotor {
		// Removes by node name as given, recursing through the whole subtree.
		if(hoja != null ) {
			this.registroDeTabla.remove(hoja.getNombreNodo());
			for (int i = 0; i < hoja.numeroHijos(); i++) {
				this.borrarContadoresHijos(hoja.getHijo(i));
			}
		}
	}

	/*
	 ***********************************************************************************************************
	 **                                                                                                      **
	 ** Implementación por defecto de ISaxEventsListener, para sobrescribir en las extensiones.             **
	 **                                                                                                      **
	 ***********************************************************************************************************
	 */
	/**
	 * Añade una tabla y pasamos a leer los atributos de los nodos
	 * @param Tabla tabla a leer
	 * @return true si todo ha ido bien
	 */
	public boolean addTable(String Tabla) {
		return true;
	}

	/**
	 * Manejador de eventos para revisar un campo
	 * @param nombreCampo Nombre del campo
	 * @param valor Valor del campo
	 * @param esAtributo es un campo.atributo
	 * @param atributosNodo atributos correspondientes al campo
	 * @return true si todo ha ido bien
	 */
	public boolean checkField(String nombreCampo, Object valor, boolean esAtributo, Map<String,String> atributosNodo) throws ExceptionMotor {
		// This is the callback the lookahead reader uses. A field that already has a value among
		// the manager's variables takes the new value, which must then be a String. The field is
		// then passed on to the real listener.
		if (this.gestor.getVariables().get(nombreCampo) != null) {
				this.gestor.getVariables().put(nombreCampo,(String)valor);
		}
		return checkCampo(nombreCampo,valor.toString(),esAtributo, atributosNodo);
	}

	/**
	 * Indica el final de la lectura de una tabla
	 * @param Tabla
	 * @return true si todo ha ido bien
	 */
	public boolean endOfTable(String Tabla) {
		return true;
	}

	/**
	 * Indica que se terminó el análisis del fichero
	 */
	public void endOfFile() {
	}

	/**
	 * Delegates to the real listener, so the auxiliary reader, whose listener is this reader,
	 * follows the same counting mode.
	 */
	public boolean getSoloEstoyContandoNumeroDeRegistros() {
		return this.escuchadorEventos.getSoloEstoyContandoNumeroDeRegistros();
	}
}
