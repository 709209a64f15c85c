/*
 * Reads the XML-specific parts of a translation definition on top of the generic translation
 * manager, and answers lookups against what it read. examinarNodo captures the root table name,
 * the fields carried as XML attributes with their PARTIDA links, and the namespace prefixes with
 * their paths, and hands every other node to the superclass. Lookups by EQUIVALENCIA expand a
 * namespace prefix to its stored path and then consult maps built lazily over the superclass's
 * table and field lists. Each cargarEstructura overload clears all this state first, so nothing
 * from a previous definition carries into the next.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml;

import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.GestorTraducciones;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosTabla;
import es.selbezo.pftw.mtrc.tipos.TipoDatosCampos;
import es.selbezo.pftw.mtrc.utilidades.HashMapNoCase;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GestorTraduccionesXML extends GestorTraducciones implements IGestorTraduccionesXML
{
	private static final long serialVersionUID = 1L;

	/**
	 * Cache from the expanded, upper-cased table EQUIVALENCIA to the upper-cased table name, built
	 * on the first getTablaConEquivalencia call.
	 */
	private Map<String, String> listaTablasOrdenadasPorEquivalencia = null;
	/**
	 * Cache from the expanded field EQUIVALENCIA to the field name; fields lacking EQUIVALENCIA
	 * have no entry.
	 */
	private Map<String, String> listaCamposOrdenadasPorEquivalencia = null;
	/**
	 * Per upper-cased table name, the names of the fields that carry a SINEQUIVALENCIA property.
	 */
	private Map<String, List<Object>> listaCamposSinEquivalencia = null;
	/**
	 * Field name from a CAMPOSENATRIBUTOS block to all of its XML attributes plus
	 * CORRESPONDENCIA_ATRIBUTO.
	 */
	private Map<String, Map<String, String>> listaCamposEnAtributos = null;
	/**
	 * PARTIDA value to the field name declared with it, used to reach that field's entry in
	 * listaCamposEnAtributos.
	 */
	private Map<String, String> corrPartidaCampoEnAtributos = null;
	/**
	 * Namespace prefix to path; XSI entries all share the single key LITERAL_CASO_ESPECIAL.
	 */
	private Map<String, String> listaXmlNS = null;
	private String nodoNamespaces = "";																// La posicion donde van los atributos XMLNS:xxx
	/**
	 * First segment, before any slash, of the first TABLA's EQUIVALENCIA; stays empty until such a
	 * table is examined.
	 */
	protected String tablaRaiz = "";

	/**
	 * Resets every cache and parsed value so the next load starts empty; the caches set to null
	 * are rebuilt on demand by their getters.
	 */
	protected void comunCargarEstructura() throws ExceptionMotor
	{
		listaTablasOrdenadasPorEquivalencia = null;
		listaCamposOrdenadasPorEquivalencia = null;
		listaCamposSinEquivalencia = null;
		listaCamposEnAtributos = null;
		corrPartidaCampoEnAtributos = null;
		listaXmlNS = null;
		nodoNamespaces = "";
		tablaRaiz = "";
	}

	@Override
	public boolean cargarEstructura(InputStream ficheroTraduccion) throws ExceptionMotor
	{
		// Clears before delegating, so that anything gathered while the superclass loads is not
		// erased afterwards.
		comunCargarEstructura();
		return super.cargarEstructura(ficheroTraduccion);
	}

	@Override
	public boolean cargarEstructura(InputStream[] ficheroTraduccion) throws ExceptionMotor
	{
		// Same reset-then-load order as the single-stream overload.
		comunCargarEstructura();
		return super.cargarEstructura(ficheroTraduccion);
	}

	/**
	 * Only the text up to the first colon counts as the prefix: with prefix ns mapped to RUTA,
	 * ns:Factura becomes RUTA:Factura. A tag without a colon comes back unchanged. The prefix is
	 * used as a replaceAll pattern, so every occurrence of it in the tag is replaced.
	 */
	public String sustituyeNameSpacePorPathCompleto(String etiqueta)throws Exception{
		int posNameSpace = etiqueta.indexOf(":");
		if (posNameSpace>-1){
			return etiqueta.replaceAll(etiqueta.substring(0,posNameSpace+1), getRutaXmlNS(etiqueta.substring(0,posNameSpace))+":");
		}
		return etiqueta;
	}

	@Override
	public String getTablaConEquivalencia(String equivalencia) throws ExceptionMotor
	{
		try
		{
			// The incoming key is expanded the same way as the stored keys, so both sides are
			// compared in path form.
			equivalencia=sustituyeNameSpacePorPathCompleto(equivalencia);
			if (listaTablasOrdenadasPorEquivalencia == null)
			{
				listaTablasOrdenadasPorEquivalencia = new HashMapNoCase<>();
				// Stored keys are upper-cased before expansion, and the values are upper-cased
				// table names; when two tables share an EQUIVALENCIA, the later one in the list
				// wins.
				for (int i = 0; i < getListaTablas().size(); i++)
				{
					// añade el nombre de la tabla a listaTablasOrdenadasPorEquivalencia
					listaTablasOrdenadasPorEquivalencia.put(sustituyeNameSpacePorPathCompleto(getListaTablas().get(i).getPropiedadesTabla().get("EQUIVALENCIA").toString().toUpperCase()),
					getListaTablas().get(i).getNombreTabla().toUpperCase());
				}
			}

			String ret = listaTablasOrdenadasPorEquivalencia.get(equivalencia);
			if (ret != null)
			{
				return ret;
			}

			// No match yields an empty string rather than null.
			return "";
		}
		catch (Exception ex)
		{
			listaTablasOrdenadasPorEquivalencia = null;					// no se guarda a medias (tabla sin EQUIVALENCIA)
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public String getCampoConEquivalencia(String equivalencia) throws ExceptionMotor
	{
		try
		{
			equivalencia=sustituyeNameSpacePorPathCompleto(equivalencia);
			if (listaCamposOrdenadasPorEquivalencia == null)
			{
				listaCamposOrdenadasPorEquivalencia = new HashMapNoCase<>();
				String nombreCampo = null;
				Set<String> s = getListaCampos().keySet();
				Iterator<String> it = s.iterator();
				while (it.hasNext())
				{
					nombreCampo = it.next();
					// Keys are not upper-cased here, unlike in the table cache. A field without
					// EQUIVALENCIA throws inside this inner try and is skipped, so one such field
					// does not stop the build.
					try
					{
						// añade el nombre del campo a listaCamposOrdenadasPorEquivalencia
						listaCamposOrdenadasPorEquivalencia.put(sustituyeNameSpacePorPathCompleto(getListaCampos().get(nombreCampo).get("EQUIVALENCIA").toString()), nombreCampo);
					} catch (Exception Ex)
					{
						// los campos sin equivalencia se ignoran
					}
				}
			}

			String ret = listaCamposOrdenadasPorEquivalencia.get(equivalencia);
			if (ret != null)
			{
				return ret;
			}

			return "";
		}
		catch (Exception ex)
		{
			// Unlike in getTablaConEquivalencia, a failure here leaves the cache as it is.
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public String getNodoNamespaces() throws ExceptionMotor
	{
		return nodoNamespaces;
	}

	@Override
	public Map<String, String> getListaXmlNS() throws ExceptionMotor
	{
		// Created lazily so that addNombreYRutaXmlNS and examinarNodo can write to it without any
		// earlier setup.
		if (listaXmlNS == null)
		{
			listaXmlNS = new HashMapNoCase<>();
		}

		return listaXmlNS;
	}

	@Override
	public String getRutaXmlNS(String nombreXmlNS) throws ExceptionMotor
	{
		// Returns null for an unknown prefix.
		return getListaXmlNS().get(nombreXmlNS);
	}

	@Override
	public String getNombreXmlNS(String rutaXmlNS) throws ExceptionMotor
	{
		String xmlNS;
		// Reverse lookup by linear scan; paths compare ignoring case, and the first match in the
		// map's iteration order is returned.
		Iterator<String> i = getListaXmlNS().keySet().iterator();
		while (i.hasNext())
		{
			xmlNS = i.next();
			if (getListaXmlNS().get(xmlNS).toString().equalsIgnoreCase(rutaXmlNS))
			{
				return xmlNS;
			}
		}

		// Si llega hasta aqui es porque no cumplio en ninguna
		return null;
	}

	@Override
	public void addNombreYRutaXmlNS(String nombreXmlNS, String rutaXmlNS) throws ExceptionMotor
	{
		getListaXmlNS().put(nombreXmlNS, rutaXmlNS);
	}

	@Override
	public Map<String, String> getListaCamposEnAtributos(String nombreCampo) throws ExceptionMotor
	{
		// Creating the map here matters: examinarNodo calls this method for its duplicate check,
		// and its following put relies on listaCamposEnAtributos existing.
		if (listaCamposEnAtributos == null)
		{
			listaCamposEnAtributos = new HashMapNoCase<>();
		}

		return  listaCamposEnAtributos.get(nombreCampo);
	}

	@Override
	public Map<String, String> getPropPartidaEnAtributo(String partida) throws ExceptionMotor
	{
		if (corrPartidaCampoEnAtributos == null)
		{
			corrPartidaCampoEnAtributos = new HashMap<String, String>();
		}

		// Two-step lookup, first PARTIDA to field name and then field name to its attribute map;
		// an unknown PARTIDA gives null.
		if (corrPartidaCampoEnAtributos.containsKey(partida))
		{
			return this.getListaCamposEnAtributos(corrPartidaCampoEnAtributos.get(partida));
		}

		return null;
	}

	public List<Object> getCamposSinEquivalencia(String nombreTabla) throws ExceptionMotor
	{
		try
		{
			if (listaCamposSinEquivalencia == null)
			{
				listaCamposSinEquivalencia = new HashMapNoCase<>();
			}

			// Upper-casing keeps the cache key uniform whatever case callers pass.
			nombreTabla = nombreTabla.toUpperCase();

			List<Object> ret = listaCamposSinEquivalencia.get(nombreTabla);
			if (ret == null)
			{
				// busca la tabla
				for (int i = 0; i < getListaTablas().size(); i++)
				{
					if (getListaTablas().get(i).getNombreTabla().equalsIgnoreCase(nombreTabla))
					{
						// busca campos sin equivalencia
						ret = new ArrayList<Object>();
						List<ITipoDatosCampos> campos = getListaTablas().get(i).getCampos();
						for (int j = 0; j < campos.size(); j++)
						{
							// A field counts when SINEQUIVALENCIA is present at all, whatever its
							// value.
							if (campos.get(j).getPropiedadesCampos().get("SINEQUIVALENCIA") != null)
							{
								ret.add(campos.get(j).getNombreCampo());
							}
						}
						listaCamposSinEquivalencia.put(nombreTabla, ret);
						break;
					}
				}
			}

			// An unknown table is reported on standard error and answered with an empty list that
			// is not cached, so the next call searches again.
			if (ret == null)
			{
				// devuelve una lista vacia
				System.err.println("No se encontro tabla " + nombreTabla);
				ret = new ArrayList<Object>();
			}

			return ret;
		}
		catch (Exception Ex)
		{
			// Any failure, such as a null table name, also yields an empty list instead of an
			// exception.
			return new ArrayList<Object>();
		}
	}

	@Override
	protected boolean examinarNodo(Node nodo) throws ExceptionMotor
	{
		try
		{
			String nombre = "";
			int j = 0;
			int k = 0;
			NodeList listaNodosHijos = null;
			Map<String, String> hashCampos = null;
			String nombreCampo = "";
			NamedNodeMap attr = null;
			String rutaXmlNS = "";
			String nombreXmlns = "";

			nombre = nodo.getNodeName();

			//== GESTION EXAMEN NODO ESPECIFICO DE XML ====
			if (tablaRaiz.length()==0 && nombre.equalsIgnoreCase("TABLA")){
				listaNodosHijos = nodo.getChildNodes();
				for (j=0;j<listaNodosHijos.getLength(); j++){
					if (listaNodosHijos.item(j).getNodeType() != Node.ELEMENT_NODE)	{
						continue;
					}
					if (listaNodosHijos.item(j).getNodeName().equalsIgnoreCase("NOMBRE")){		
	
						attr = listaNodosHijos.item(j).getAttributes();
						for (k=0; k<attr.getLength(); k++){
							if(attr.item(k).getNodeName().toUpperCase().equalsIgnoreCase(LITERAL_EQUIVALENCIA)){
								this.tablaRaiz=attr.item(k).getNodeValue().split("/")[0];
								break;
							}
						}
					}
					
				}				
			}
			
			// Each CAMPO element becomes a map of its attributes; the value of its first child
			// node is the field name, and a missing child is an error.
			if (nombre.equalsIgnoreCase(LITERAL_ETIQUETA_CAMPOSENATRIBUTOS))
			{
				listaNodosHijos = nodo.getChildNodes();
				for (j=0; j<listaNodosHijos.getLength(); j++)
				{
					if (listaNodosHijos.item(j).getNodeType() != Node.ELEMENT_NODE)
					{
						continue;
					}

					if (!listaNodosHijos.item(j).getNodeName().equalsIgnoreCase("CAMPO"))
					{
						continue;
					}

					hashCampos = new HashMapNoCase<>();
					attr = listaNodosHijos.item(j).getAttributes();
					for (k=0; k<attr.getLength(); k++)
					{
						hashCampos.put(attr.item(k).getNodeName(), attr.item(k).getNodeValue());
					}

					nombreCampo = "";
					if (listaNodosHijos.item(j).getChildNodes().item(0) == null)
					{
						throw new ExceptionMotor("Campo sin nombre en etiqueta " + LITERAL_ETIQUETA_CAMPOSENATRIBUTOS);
					}

					nombreCampo = listaNodosHijos.item(j).getChildNodes().item(0).getNodeValue();
					hashCampos.put(LITERAL_ETIQUETA_CORRESPONDENCIA_ATRIBUTO, nombreCampo);
					// Besides detecting a repeated field name, this call creates
					// listaCamposEnAtributos when it is still null, which the put two lines below
					// needs.
					if (getListaCamposEnAtributos(nombreCampo) != null)
					{
						throw new ExceptionMotor("Campo " + nombreCampo + " duplicado en etiqueta " +
							LITERAL_ETIQUETA_CAMPOSENATRIBUTOS);
					}

					listaCamposEnAtributos.put(nombreCampo, hashCampos);

					// A PARTIDA attribute links that value to the field for
					// getPropPartidaEnAtributo; when a PARTIDA repeats, the last field declared
					// with it is kept.
					if (hashCampos.containsKey("PARTIDA"))
					{
						if (corrPartidaCampoEnAtributos == null)
						{
							corrPartidaCampoEnAtributos = new HashMap<String, String>();
						}

						corrPartidaCampoEnAtributos.put(hashCampos.get("PARTIDA"), nombreCampo);
					}

					hashCampos = null;
				}

				// Returns true without passing the node to the superclass.
				return true;
			}
			else if (nombre.equalsIgnoreCase(LITERAL_ETIQUETA_NAMESPACES))
			{
				rutaXmlNS = "";
				nombreXmlns = "";

				attr = nodo.getAttributes();
				for (k=0; k<attr.getLength(); k++)
				{
					if (attr.item(k).getNodeName().equalsIgnoreCase(LITERAL_NODO))
					{
						nodoNamespaces = attr.item(k).getNodeValue();
						break;
					}
				}

				listaNodosHijos = nodo.getChildNodes();
				for (j=0; j<listaNodosHijos.getLength(); j++)
				{
					if (listaNodosHijos.item(j).getNodeType() != Node.ELEMENT_NODE)
					{
						continue;
					}

					// Only XMLNS and XSI children are read. Each must carry a non-blank NOMBRE
					// attribute and a text child holding the path.
					if (!(listaNodosHijos.item(j).getNodeName().equalsIgnoreCase(LITERAL_ETIQUETA_XMLNS))
						&& !(listaNodosHijos.item(j).getNodeName().equalsIgnoreCase(LITERAL_ETIQUETA_XSI)))
					{
						continue;
					}

					rutaXmlNS = "";
					nombreXmlns = "";

					attr = listaNodosHijos.item(j).getAttributes();
					for (k=0; k<attr.getLength(); k++)
					{
						if (attr.item(k).getNodeName().equalsIgnoreCase(LITERAL_ETIQUETA_NOMBRE))
						{
							nombreXmlns = attr.item(k).getNodeValue();
							break;
						}
					}

					if (nombreXmlns.trim().length() == 0)
					{
						throw new ExceptionMotor("NameSpace sin etiqueta " + LITERAL_ETIQUETA_NOMBRE);
					}

					if (listaNodosHijos.item(j).getChildNodes().item(0) == null)
					{
						throw new ExceptionMotor("XmlNS sin espacio de nombres en etiqueta " + LITERAL_ETIQUETA_CAMPOSENATRIBUTOS);
					}

					rutaXmlNS = listaNodosHijos.item(j).getChildNodes().item(0).getNodeValue();

					// Caso especial
					if (listaNodosHijos.item(j).getNodeName().equalsIgnoreCase(LITERAL_ETIQUETA_XSI))
					{
						// An XSI entry is stored as a whole attribute string under the shared
						// special key: NOMBRE schemaLocation with text A B gives
						// xsi:schemaLocation="A B". Several XSI entries overwrite one another,
						// leaving only the last.
						rutaXmlNS = "xsi:" + nombreXmlns + "=" + "\"" + rutaXmlNS + "\"";
						nombreXmlns = LITERAL_CASO_ESPECIAL;
					}

					// Ordinary entries map prefix to path; a repeated prefix keeps the last path.
					getListaXmlNS().put(nombreXmlns, rutaXmlNS);
				}

				return true;
			}

			return super.examinarNodo(nodo);
		}
		catch (ExceptionMotor ex)
		{
			// ExceptionMotor passes through unchanged so its message survives; any other exception
			// is wrapped.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * When hashCampos names an attribute field through CAMPO_ATRIBUTO, adds a new field built from
	 * that field's stored attributes and named by its PARTIDA value. An unknown name leaves prop
	 * null, and the exception that follows is wrapped in ExceptionMotor.
	 */
	protected void anniadirAtributosDeCampo(ITipoDatosTabla tablaActual, List<ITipoDatosCampos> camposDeTabla, TipoDatosCampos cmp,
		HashMap<String, String> hashCampos) throws ExceptionMotor
	{
		try
		{
			if (hashCampos != null)
			{
				if (hashCampos.containsKey(LITERAL_ETIQUETA_CAMPOATRIBUTO))
				{
					Map<String, String> prop = getListaCamposEnAtributos(hashCampos.get(LITERAL_ETIQUETA_CAMPOATRIBUTO));
					// Marca el campo como atributo de la tabla
					if (cmp == null)
					{
						// Writes into the map held in listaCamposEnAtributos, so the mark is also
						// seen by later lookups of that field.
						prop.put(LITERAL_ETIQUETA_ATRIBUTOPARATABLA, "true");
					}

					TipoDatosCampos campoAtributo = new TipoDatosCampos(prop.get("PARTIDA"));
					campoAtributo.setPropiedadesCampos(prop);

					camposDeTabla.add(campoAtributo);
				}
			}
		}
		catch (Exception ex)
		{
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	protected void anniadirCampo(ITipoDatosTabla tablaActual, List<ITipoDatosCampos> camposDeTabla, TipoDatosCampos cmp,
		HashMap<String, String> hashCampos) throws ExceptionMotor
	{
		// The attribute field, if any, goes into the list before the ordinary field; with a null
		// cmp, only the attribute field is added, marked as belonging to the table.
		anniadirAtributosDeCampo(tablaActual, camposDeTabla, cmp, hashCampos);
		if (cmp != null)
		{
			super.anniadirCampo(tablaActual, camposDeTabla, cmp, hashCampos);
		}
	}

	@Override
	public String getTablaRaiz() throws ExceptionMotor
	{
		return tablaRaiz;
	}
}
