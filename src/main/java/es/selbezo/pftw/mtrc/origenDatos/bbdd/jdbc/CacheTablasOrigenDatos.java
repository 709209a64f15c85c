package es.selbezo.pftw.mtrc.origenDatos.bbdd.jdbc;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Caché de los IDs de las tablas de un Origen de Datos JDBC, que además
 * gestiona la liberación de los recursos de las consultas que se abren.
 * 
 */

public class CacheTablasOrigenDatos implements Serializable{

	private static final long serialVersionUID = 1L;

	//rs es para usos normales, el otro (cacheUltimaTablaFiltrada) para la caché de la última tabla filtrada
    transient private ResultSet rs = null;
	private String sSQL="";
	//Version Prepared del sSQL
	private String sqlPreparedStatement = "";
	private List<Object> parametrosPreparedStatement = new ArrayList<Object>(); 
    public Map<String, String> criteriosOrdenacion = null;


    private boolean cacheUltimaTablaFiltradaHabilitada = false;
    private String cacheUltimaTablaFiltradaNombreeIdInf = "";
    transient private ResultSet cacheUltimaTablaFiltrada = null;
    transient private Statement cacheUltimaTablaFiltradaConsulta = null;
    
    //Caché de las ordenaciones realizadas:
    //KEY=NOMBRETABLA + separador + IDINF, así accedemos al List<Long> de listaTraducciones
    private Map<String, List<Long>> listaDeIdInfyTabla = null;
    //Lista de IDs que forman la ordenación de una tabla, es el contenido de "ordenación" propiamente dicha
    private List<Long> listaTraducciones = null;
    //Número de registros por NOMBRETABLA + separador + IDINF
    private Map<String, Long> listaDeRecordCountTablasCompletas = null;
    //Lista que contiene la traducción de IDs lógicos a IDs físicos, ordenada
    List<Long> correspondenciaIdLogicoIdFisico = null;
	//Separador de palabras utilizado para la Key del Map listaDeIdInfyTabla
    private String separador = "~SEPARADOR~";
    private boolean cacheHabilitada = false;
    private Jdbc od =null;
    private boolean logAccesosBBDD = false;

    /**
     * This constructor always starts with the cache disabled. logAccesosBBDD is read from od once,
     * here.
     */
    public CacheTablasOrigenDatos(Jdbc od){
		comunConstructores(od, false);
	}
    
	private void comunConstructores(Jdbc od, boolean habilitarCache){
    	cacheHabilitada = false;
    	this.od = od;
    	listaDeIdInfyTabla = new HashMap<String, List<Long>> ();
    	listaDeRecordCountTablasCompletas = new HashMap<String, Long> ();
    	cacheHabilitada = habilitarCache;
    	correspondenciaIdLogicoIdFisico = new ArrayList<Long>();
    	logAccesosBBDD = od.getLogAccesosBBDD();
    }

	/**
	 * Never returns false; every failure surfaces as ExceptionMotor, so the callers' false
	 * branches do not run.
	 */
	private boolean openRecordSet(String sql, String sqlPreparedStatement, List<Object> parametrosPreparedStatement) throws ExceptionMotor {
		try{
			rs = getResultSet(sql,sqlPreparedStatement, parametrosPreparedStatement);
			return true;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	public ResultSet getResultSet(String sql, String sqlPreparedStatement, List<Object> parametrosPreparedStatement) throws ExceptionMotor{
		try {
			// Only one main result set is kept: opening a new query closes the previous rs first.
			cierraObjetosBBDD();
			//Si hay parámetros se usa la versión Prepared; si falla, se ejecuta la consulta sin parámetros
			if (parametrosPreparedStatement != null && parametrosPreparedStatement.size() > 0) {
		        try {
		        	PreparedStatement ps = this.od.ejecutaPreparedStatement(sqlPreparedStatement, parametrosPreparedStatement);
		        	return ps.getResultSet();
		        } catch (ExceptionMotor e) {
		        }
			}
	        return this.od.ejecutaQuery(sql);
		} catch(Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	private boolean openRecordSetExtra(String sql, String cadena_para_cacheUltimaTablaFiltradaNombreeIdInf) throws ExceptionMotor{
		try{
			cierraObjetosBBDDExtra();
			cacheUltimaTablaFiltradaNombreeIdInf = cadena_para_cacheUltimaTablaFiltradaNombreeIdInf;

			cacheUltimaTablaFiltradaConsulta = od.createStatement();

			if (logAccesosBBDD)
				System.out.println("Sql : " + sql);

			cacheUltimaTablaFiltrada = cacheUltimaTablaFiltradaConsulta.executeQuery(sql);
			return true;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Leaves in listaTraducciones the physical IDs of the table filtered by IDINF, in the table's
	 * ordering. It returns false, leaving the list null, when idInfFisico is below 1. With the
	 * cache enabled the list is the same object stored in the map, so later edits to it change the
	 * cached entry.
	 */
	private boolean refrescaListaDeIDsTablas(String nombreTabla, long idInfFisico) throws ExceptionMotor{
	try{
		listaTraducciones = null;
			if (idInfFisico < 1L) {return false;}
			if (cacheHabilitada) {
				// Keys use the upper-cased table name, so names differing only in case share one
				// entry.
				listaTraducciones = listaDeIdInfyTabla.get(nombreTabla.toUpperCase() + separador + String.valueOf(idInfFisico));
			}
			if (listaTraducciones == null){
				sSQL = "Select Id from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla);
				sqlPreparedStatement = sSQL;
				parametrosPreparedStatement.clear();
				if (idInfFisico > 0L) {
					sSQL = sSQL.concat(" where IDINF = " + String.valueOf(idInfFisico));
					sqlPreparedStatement = sqlPreparedStatement.concat(" where IDINF = ?");
					parametrosPreparedStatement.add((int)idInfFisico);
				}

		        if (this.dameCriterioDeOrdenacionDeTabla(nombreTabla).length() > 0){
		        	sSQL = sSQL + this.dameCriterioDeOrdenacionDeTabla(nombreTabla);
		        	sqlPreparedStatement = sqlPreparedStatement.concat(this.dameCriterioDeOrdenacionDeTabla(nombreTabla));
		        }
		        else{
		        	sSQL = sSQL.concat(" order by ID asc");
		        	sqlPreparedStatement = sqlPreparedStatement.concat(" order by ID asc");
		        }

				if (!openRecordSet(sSQL, sqlPreparedStatement, parametrosPreparedStatement)) {cierraObjetosBBDD(); return false;}
				listaTraducciones = null;
				listaTraducciones = new ArrayList<Long>();
				// first() is not allowed on a forward-only result set; this relies on od returning
				// scrollable ones.
				if (rs.first()){
					do{
						listaTraducciones.add(rs.getLong("ID"));
					}while (rs.next());
				}
				if (cacheHabilitada){
					listaDeIdInfyTabla.put(nombreTabla.toUpperCase() + separador + String.valueOf(idInfFisico), listaTraducciones);
				}
			}
			cierraObjetosBBDD();
			return true;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Clearing on every change of state means no entries survive from a period when the cache was
	 * not kept up to date.
	 */
	public void setCacheHabilitada(boolean nuevoEstado) throws ExceptionMotor{
	try{
			if (getCacheHabilitada() != nuevoEstado){
				this.clearCache();
				cacheHabilitada = nuevoEstado;
			}
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	public boolean isCacheUltimaTablaFiltradaHabilitada(){
		return cacheUltimaTablaFiltradaHabilitada;
	}

	/**
	 * close() on a null field throws and is ignored. Emptying the key forces the next
	 * getRecord4Row to reload the filtered cursor.
	 */
	public void setTablaIdInfCacheHabilitada(boolean nuevoEstado){
		cacheUltimaTablaFiltradaHabilitada = nuevoEstado;
		try{cacheUltimaTablaFiltrada.close();} catch(Exception ex){}
		try{cacheUltimaTablaFiltradaConsulta.close();} catch(Exception ex){}
		cacheUltimaTablaFiltrada = null;
		cacheUltimaTablaFiltradaConsulta = null;
		cacheUltimaTablaFiltradaNombreeIdInf = "";
	}

	public boolean getCacheHabilitada(){
		return cacheHabilitada;
	}

	/**
	 * Returns 0 without querying when idInfFisico is 0 or less. As a side effect it refreshes
	 * listaTraducciones for the same table and set.
	 */
	private long getRecordCount(String nombreTabla, long idInfFisico, boolean actualizarRecordCount) throws ExceptionMotor{
	try{
			Long rc = null;
			if (cacheHabilitada){
				rc = listaDeRecordCountTablasCompletas.get(nombreTabla.toUpperCase() + separador + String.valueOf(idInfFisico));
			}
			if (idInfFisico <= 0L) { return 0L;}

			if (rc == null){
				sSQL = "Select count(*) from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla);
				sqlPreparedStatement = sSQL;
				parametrosPreparedStatement.clear();
				sSQL = sSQL.concat(" where IdInf = " + String.valueOf(idInfFisico));
				sqlPreparedStatement = sqlPreparedStatement.concat(" where IDINF = ?");
				parametrosPreparedStatement.add((int)idInfFisico);
				if (!openRecordSet(sSQL, sqlPreparedStatement, parametrosPreparedStatement)) {cierraObjetosBBDD(); return -1;}
				rc = new Long(0);
				// When first() finds no row the count stays 0.
				if (rs.first()){
					rc=rs.getLong(1);
					cierraObjetosBBDD();
				}
				if (actualizarRecordCount){
					// Callers of setRecordCount pass the full composite key, not just the table
					// name.
					setRecordCount(nombreTabla.toUpperCase()+separador+String.valueOf(idInfFisico),rc);
				}
			}

			if (idInfFisico > -1L){
				refrescaListaDeIDsTablas(nombreTabla, idInfFisico);
			}
			cierraObjetosBBDD();
			return rc;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	public Long getRecordCountDeCache(String nombreTabla, long idInfFisico) throws ExceptionMotor{
		return listaDeRecordCountTablasCompletas.get(nombreTabla.toUpperCase() + separador + String.valueOf(idInfFisico));
	}

	public long getRecordCount(String nombreTabla, long idInfFisico) throws ExceptionMotor{
		return getRecordCount(nombreTabla, idInfFisico, true);
	}

	/**
	 * nombreTabla here is the whole key (table + separator + idInf). Upper-casing leaves the
	 * separator unchanged, so it matches the keys read elsewhere.
	 */
	public void setRecordCount(String nombreTabla, long newRecordCount) throws ExceptionMotor{
	try{
			if (cacheHabilitada){
				listaDeRecordCountTablasCompletas.put(nombreTabla.toUpperCase(), new Long(newRecordCount));
			}
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Returns the 1-based position of idFisico in listaTraducciones, or -1 when absent. For
	 * example, with IDs [10, 20, 35], ID 35 gives 3. Long == long unboxes, so values are compared,
	 * not references.
	 */
	private long getIdLogicoFromArray(List<Long> lista, long idFisico) throws ExceptionMotor{
		for (int i = 0; i < listaTraducciones.size(); i++){
			if (listaTraducciones.get(i) == idFisico) {return new Long(i+1);}
		}
		return -1L;
	}

	public long getIdLogico4Row(String nombreTabla, long idInf, long idFisico, long idInfFisico) throws ExceptionMotor{
	try{
			if (!refrescaListaDeIDsTablas(nombreTabla, idInfFisico)) {return -1L;}
			if (listaTraducciones == null){return 0L;}
			return getIdLogicoFromArray(listaTraducciones,idFisico);
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	public long getIdLogico4Row(String nombreTabla, long idFisico) throws ExceptionMotor{
		try{
			long idLogico = -1L;
			if (cacheHabilitada){
				//Recorriendo el Map cogemos todas las listaTraducciones de la tabla en cuestión, y las recorremos hasta encontrar el ID que nos pidieron
				Set<String> claves = listaDeIdInfyTabla.keySet();
				Iterator<String> it= claves.iterator();
				String clave = "";
				while (it.hasNext()){
					clave = it.next();
					if (clave.startsWith(nombreTabla.toUpperCase() + separador)){
						listaTraducciones = listaDeIdInfyTabla.get(clave);
						idLogico = getIdLogicoFromArray(listaTraducciones,idFisico);
						if (idLogico > 0L){
							return idLogico;
						}
					}
				}
				return -1L;
			}
			sSQL = "Select " + "IDINF" + " from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla) + " where " + "ID" + " = " + idFisico;
			sqlPreparedStatement = "Select " + "IDINF" + " from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla) + " where " + "ID" + " = ?";
			parametrosPreparedStatement.clear();
			parametrosPreparedStatement.add((int)idFisico);
			if (!openRecordSet(sSQL, sqlPreparedStatement, parametrosPreparedStatement)){
				cierraObjetosBBDD();
				return -1L;
			}
			long idInf = 0L;
			if (rs.first()){
				try{
					idInf = rs.getLong(1);
				}
				catch(Exception Ex){;}
			}
			cierraObjetosBBDD();
			//Lo siguiente calcula qué id lógico le corresponde a un id físico de la tabla
			sSQL = "Select ID from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla);
			sqlPreparedStatement = sSQL;
			parametrosPreparedStatement.clear();
			if (idInf > 0L){
				sSQL = sSQL.concat(" where IDINF = " + String.valueOf(idInf));
				sqlPreparedStatement = sqlPreparedStatement.concat(" where IDINF = ?");
				parametrosPreparedStatement.add((int)idInf);
			}
	        if (this.dameCriterioDeOrdenacionDeTabla(nombreTabla).length() > 0){
	        	sSQL = sSQL + this.dameCriterioDeOrdenacionDeTabla(nombreTabla);
	        	sqlPreparedStatement = sqlPreparedStatement.concat(this.dameCriterioDeOrdenacionDeTabla(nombreTabla));
	        }
	        else{
	        	sSQL = sSQL.concat(" order by ID asc");
	        	sqlPreparedStatement = sqlPreparedStatement.concat(" order by ID asc");
	        }
			if (!openRecordSet(sSQL, sqlPreparedStatement, parametrosPreparedStatement)){
				return -1L;
			}
			boolean encontrado = false;
			// The logical ID is the 1-based row position under the same ordering used by
			// refrescaListaDeIDsTablas. If IDINF was not found (idInf 0), the whole table is
			// counted with no filter.
			if (rs.first()){
				idInf = 1L;
				do{
					if (rs.getLong("ID") == idFisico) {encontrado = true; break;}
					idInf += 1L;
				}while (rs.next());
			}
			cierraObjetosBBDD();
			if (!encontrado) {
				return -1L;
			}
			return idInf;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Obtiene el idFisico que corresponde al idInf e idLogico (posición)
	 * @param nombreTabla : String
	 * @param posicionObtener long: El ID lógico del id físico que se quiere
	 * @param idInfFisico long: El ID info física de los registros que se quieren
	 * @return Objeto Long con el idFisico correspondiente al idInf dado, -1 si es una tabla vacía
	 * @throws ExceptionMotor
	 */
	public Long getIdFisico4Row(String nombreTabla, long posicionObtener, long idInfFisico) throws ExceptionMotor{
	try {
			//Refresca lista de IDs físicos de la tabla, en el orden que toque
			if (!refrescaListaDeIDsTablas(nombreTabla, idInfFisico)){return -1L;}
			if ((listaTraducciones == null) || (listaTraducciones.size() == 0)){return -1L;}
			//El idLogico es la posición en listaTraducciones + 1
			//y el idFisico el valor guardado en esa posición
			//NOTA: -2 es el último registro y cualquier otra posición no positiva el primero
			if (posicionObtener <= 0L){
				// Any non-positive position other than -2 returns the first ID.
				if (posicionObtener == -2L) {
					return listaTraducciones.get(listaTraducciones.size() - 1);
				}
				else{
					return listaTraducciones.get(0);
				}
			}
			else {
				//Una posición fuera de la lista devuelve -1
				try {
					// Positions above Integer.MAX_VALUE wrap when cast to int.
					return listaTraducciones.get((int)posicionObtener - 1);
				}
				catch (java.lang.IndexOutOfBoundsException io) {
					return -1L;
				}
			}
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	private boolean cargaCacheTablaIdInf(String nombreTabla, long idInf) throws ExceptionMotor{
		try {
			// This query is built only as literal SQL, with no prepared variant.
			String sSQL = "Select * from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla);
			if (idInf > 0L) {
				sSQL = sSQL.concat(" where IDINF = " + String.valueOf(idInf));
			}
	        if (this.dameCriterioDeOrdenacionDeTabla(nombreTabla).length() > 0){
	        	sSQL = sSQL + this.dameCriterioDeOrdenacionDeTabla(nombreTabla);
	        }
	        else{
	        	sSQL = sSQL.concat(" order by ID asc");
	        }
	        if (openRecordSetExtra(sSQL, nombreTabla + "~" + String.valueOf(idInf))){
	        	return true;
	        }
	        // Returns true or throws, since openRecordSetExtra never returns false.
	        cacheUltimaTablaFiltradaNombreeIdInf = "";
	        return false;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Devuelve el Map de datos de un registro en el idInf, idLogico o idFisico dados
	 *
	 * @param nombreTabla : String
	 * @param idInfFisico long: si es 0 o menor no se filtra por IDINF
	 * @param posicionObtener long: posición (ID lógico) del registro; -1 el primero, -2 el último
	 * @param idFisicoLong long: ID físico del registro; si es menor que 1 se calcula a partir de la posición
	 * @param nivel int: si es 0 no se calcula el idFisico a partir de la posición
	 * @return java.util.Map con los datos del registro solicitado, null si no se encuentra
	 * @throws ExceptionMotor e.g.: El idFisico dado no se encuentra en la caché de la tabla
	 */
	public Map<String, ITablaMotorEntrada> getRecord4Row(String nombreTabla, long idInfFisico, long posicionObtener, long idFisicoLong, int nivel) throws ExceptionMotor{
	try{
			// With nivel != 0 the given idFisicoLong is discarded when idInfFisico or
			// posicionObtener is below 1, and is recomputed from the position. Position -1 gives
			// the first row and -2 the last, as in getIdFisico4Row.
			if (nivel != 0){
				if ((idInfFisico < 1L) || (posicionObtener < 1L)){
					idFisicoLong = 0L;
				}

				if (idFisicoLong < 1L){
					idFisicoLong = this.getIdFisico4Row(nombreTabla, posicionObtener, idInfFisico);
				}
			}

			String idFisico = String.valueOf(idFisicoLong);
			// The cache lookup below only serves the last filtered table and set, keyed as name +
			// "~" + idInf and compared ignoring case. Any other request reloads that cursor before
			// searching it.
			if (idFisico.compareToIgnoreCase("-1") == 0) {return null;}
			
			//Esto evita la query de más abajo cuando la caché de la última tabla filtrada está habilitada
			if (this.isCacheUltimaTablaFiltradaHabilitada()){
				//Comprobamos si la caché de la última tabla Filtrada hay que refrescarla
				if (cacheUltimaTablaFiltradaNombreeIdInf.compareToIgnoreCase(nombreTabla+"~"+String.valueOf(idInfFisico)) != 0){
					cargaCacheTablaIdInf(nombreTabla, idInfFisico);
				}

				//Si existe la caché
				if (cacheUltimaTablaFiltradaNombreeIdInf.length() > 0) {
					try {
						//Acabamos de pedir -1
						if (posicionObtener == -1L) {
							cacheUltimaTablaFiltrada.first();
							return (Map) od.obtenerRegistroDeTabla(cacheUltimaTablaFiltrada, 0);
						}
						else if (posicionObtener == -2L) {
							//Este es para el último registro
							cacheUltimaTablaFiltrada.last();
							return (Map) od.obtenerRegistroDeTabla(cacheUltimaTablaFiltrada, 0);
						}
						//No hay puntero recién obtenido, al cual irse
						if (cacheUltimaTablaFiltrada.getRow() == 0){
							cacheUltimaTablaFiltrada.first();
						}
						do {
							if (idFisicoLong == cacheUltimaTablaFiltrada.getLong("ID")){

								return (Map) od.obtenerRegistroDeTabla(cacheUltimaTablaFiltrada, 0);
							}
							//Si el idFisico es más pequeño y la tabla está ordenada por ID vamos al previous, si no al next;
							//al salirse del cursor se hace la consulta a BBDD
						} while (((idFisicoLong < cacheUltimaTablaFiltrada.getLong("ID")) && (!od.isOrigenDeDatosOrdenadoPorCriterio()))
								? cacheUltimaTablaFiltrada.previous()
								: cacheUltimaTablaFiltrada.next());
					}
					catch (Exception ex)
					{
						throw new ExceptionMotor("No encuentro en la tabla el registro " + ex.toString());
					}
				}
			}

			//Si la caché de la última tabla filtrada no está habilitada o no tiene el registro
			//SE REALIZA LA CONSULTA DEL REGISTRO A BBDD
			sSQL = "Select * from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla) + " where " + "ID" + " = " + idFisico;
			sqlPreparedStatement = "Select * from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla) + " where " + "ID" + " = ?";
			//Se parametrizan IdInf e IDFisico como int
			parametrosPreparedStatement.clear();
			// Integer.valueOf throws NumberFormatException for an ID outside the int range; it is
			// rethrown as ExceptionMotor.
			parametrosPreparedStatement.add(Integer.valueOf(idFisico));
			if (idInfFisico > 0L) {
				sSQL = sSQL.concat(" and IDINF = " + String.valueOf(idInfFisico));
				sqlPreparedStatement = sqlPreparedStatement.concat(" and IDINF = ?");
				parametrosPreparedStatement.add((int)idInfFisico);
			}
	        // The ordering criterion is appended as-is, so a stored criterion must begin with a
	        // space and carry its own "order by". An empty criterion adds nothing here.
	        sSQL = sSQL + this.dameCriterioDeOrdenacionDeTabla(nombreTabla);
	        sqlPreparedStatement = sqlPreparedStatement.concat(this.dameCriterioDeOrdenacionDeTabla(nombreTabla));

			if (!openRecordSet(sSQL,sqlPreparedStatement, parametrosPreparedStatement)){ cierraObjetosBBDD(); return null;}

			try {
				rs.first();
				return (Map) od.obtenerRegistroDeTabla(rs, 0);
			}
			catch(Exception Ex){
				cierraObjetosBBDD();
				return null;
			}
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	public long getUltimoIDLogico(String nombreTabla, long idInf, long idInfFisico) throws ExceptionMotor{
		try{
			if (!refrescaListaDeIDsTablas(nombreTabla, idInfFisico)) {return -1L;}
			if (listaTraducciones == null){return 0L;}
			// The last logical ID equals the list size, so an empty set gives 0.
			return listaTraducciones.size();
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	public long getSiguienteIDFisico(String nombreTabla) throws ExceptionMotor{
	try{
			Long lastIDFisico = null;
			// Returns the current max(ID), not max + 1. On an empty table max(ID) is SQL NULL,
			// toString() throws, and the result is 0.
			if (lastIDFisico == null){
				sSQL = "Select max(ID) from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla);
				parametrosPreparedStatement.clear();
				if (!openRecordSet(sSQL,sSQL, parametrosPreparedStatement)) {cierraObjetosBBDD(); return -1L;}
				lastIDFisico = new Long(0L);
				if (rs.first()){
					try{
						lastIDFisico = new Long(rs.getObject(1).toString());
					}
					catch(Exception Ex){
						//Esto peta si no hay registros, lo ponemos a ceros
						lastIDFisico = new Long(0L);
					}
				}
			}
			cierraObjetosBBDD();
			return lastIDFisico;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}


	public void cierraObjetosBBDD(){
		if (rs != null){
			try{rs.close();}catch(Exception ex){}
			rs = null;
		}
	}

	private void cierraObjetosBBDDExtra(){
		if (cacheUltimaTablaFiltrada != null){
			try{cacheUltimaTablaFiltrada.close();} catch(Exception ex){}
			cacheUltimaTablaFiltrada = null;
		}
		if (cacheUltimaTablaFiltradaConsulta != null){
			try{cacheUltimaTablaFiltradaConsulta.close();} catch(Exception ex){}
			cacheUltimaTablaFiltradaConsulta = null;
		}
		cacheUltimaTablaFiltradaNombreeIdInf = "";
	}

	/**
	 * Closes both cursors and empties the ID lists and counts. correspondenciaIdLogicoIdFisico is
	 * left as is.
	 */
	public boolean clearCache() throws ExceptionMotor{
		try{
			cierraObjetosBBDD();
			cierraObjetosBBDDExtra();
			if (listaTraducciones != null) {listaTraducciones.clear();}
			if (listaDeIdInfyTabla != null) {listaDeIdInfyTabla.clear();}
			if (listaDeRecordCountTablasCompletas != null){listaDeRecordCountTablasCompletas.clear();}
			return true;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Removes by position from the cached list and decrements the cached count. The list must
	 * already be cached for this key or the call fails with ExceptionMotor.
	 */
	private boolean borraElementoDeColeccion(String nombreTabla, long idInfFisico, int index, long idFisico) throws ExceptionMotor{
		try{
			if (!cacheHabilitada) {return true;}
			listaTraducciones = listaDeIdInfyTabla.get(nombreTabla.toUpperCase() + separador + String.valueOf(idInfFisico));
			listaTraducciones.remove(index);
			listaDeIdInfyTabla.put(nombreTabla.toUpperCase() + separador + String.valueOf(idInfFisico), listaTraducciones);
			listaTraducciones = null;
			this.setRecordCount(nombreTabla.toUpperCase()+separador+String.valueOf(idInfFisico), this.getRecordCount(nombreTabla, idInfFisico, false)-1);
			return true;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}
	
	public boolean borrarElemento(String nombreTabla, long idInf, long idInfFisico, long idFisico) throws ExceptionMotor{
		try{
			// With the cache disabled there is nothing to update, so this reports success.
			if (!cacheHabilitada) {return true;}
			long idLeido = -1L;

			// Refresca lista de IDs físicos de la tabla, en el orden que toque
			if (!refrescaListaDeIDsTablas(nombreTabla, idInfFisico)){
				return false;
			}
			if ((listaTraducciones == null) || (listaTraducciones.size() == 0)) {
				return false;
			}
			for (int i = 0; i < listaTraducciones.size(); i++){
				idLeido = listaTraducciones.get(i);
				if (idLeido == idFisico) {
					return borraElementoDeColeccion(nombreTabla, idInfFisico, i, idFisico);
				}
				else if (idLeido > idFisico && dameCriterioDeOrdenacionDeTabla(nombreTabla).length() == 0){
					break;
				}
			}
			return false;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Vacía en la caché la tabla dada para el conjunto idInfFisico
	 * @param nombreTabla nombre de la tabla a borrar
	 * @param idInfFisico número de conjunto
	 * @return true if everything went well, false otherwise
	 * @throws ExceptionMotor if some error occurred
	 */
	public boolean borrarTabla(String nombreTabla, long idInfFisico) throws ExceptionMotor{
		try
		{
            if(!cacheHabilitada) {return true;}
            Long numReg = listaDeRecordCountTablasCompletas.get(nombreTabla.toUpperCase()+separador+String.valueOf(idInfFisico));

            if(numReg == null){
                numReg = new Long(0);
            }
            this.setRecordCount(nombreTabla.toUpperCase()+separador+String.valueOf(idInfFisico), 0);
            numReg = this.getRecordCount(nombreTabla, idInfFisico, false)-numReg;
            listaTraducciones = new ArrayList<Long>();
			listaDeIdInfyTabla.put(nombreTabla.toUpperCase()+separador+String.valueOf(idInfFisico), listaTraducciones);
			listaTraducciones = null;
            return true;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}

	}

	public long getIdInfFromIdFisico(String nombreTabla, long idFisico) throws ExceptionMotor{
	try{
			nombreTabla = nombreTabla.toUpperCase();

			if (cacheHabilitada){
				long idLeido = -1L;
				//Recorriendo el Map cogemos todas las listaTraducciones de la tabla en cuestión, y las recorremos hasta encontrar el ID que nos pidieron
				Set<String> claves = listaDeIdInfyTabla.keySet();
				Iterator<String> it= claves.iterator();
				String clave = "";
				while (it.hasNext()){
					clave = it.next();
					if (clave.startsWith(nombreTabla.toUpperCase() + separador)){
						listaTraducciones = listaDeIdInfyTabla.get(clave);
						if (listaTraducciones != null){
							for (int i = 0; i < listaTraducciones.size(); i++){
								idLeido = listaTraducciones.get(i);
								// The idInf is the key suffix after the table name and separator.
								// For example, "CLIENTES~SEPARADOR~7" gives 7.
								if (idLeido == idFisico) {return new Long(clave.substring((nombreTabla.toUpperCase() + separador).length()));}
								// Without an ordering criterion the lists are ascending by ID, so
								// once a larger ID is read the rest of this list cannot match.
								if (idLeido > idFisico && dameCriterioDeOrdenacionDeTabla(nombreTabla).length() == 0){
									break;
								}
							}
						}
					}
				}
				cierraObjetosBBDD();
				return -1;
			}

			sSQL = "Select " + "IDINF" + " from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla) + " where " + "ID" + " = " + idFisico;
			sqlPreparedStatement = "Select " + "IDINF" + " from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla) + " where " + "ID" + " = ?";
			parametrosPreparedStatement.clear();
			parametrosPreparedStatement.add((int)idFisico);
			if (!openRecordSet(sSQL,sqlPreparedStatement, parametrosPreparedStatement)) {cierraObjetosBBDD(); return -1L;}
			long idInf = -1L;
			if (rs.first()){
				try{
					idInf = rs.getLong(1);
				}
				catch(Exception Ex){;}
			}
			cierraObjetosBBDD();
			return idInf;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	public boolean borrarElemento(String nombreTabla, long idFisico, long idInfFisico) throws ExceptionMotor{
	try{
			if (!cacheHabilitada) {return true;}
			nombreTabla = nombreTabla.toUpperCase();
			// The argument order differs from the four-argument overload: idFisico comes second
			// here and last there.
			return borrarElemento(nombreTabla, idInfFisico, idInfFisico, idFisico);
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	public boolean addElemento(String nombreTabla, long idInfUnica, long idFisico) throws ExceptionMotor{
	try{
			if (!cacheHabilitada) {return true;}
			listaTraducciones = null;
			listaTraducciones = listaDeIdInfyTabla.get(nombreTabla.toUpperCase() + separador + String.valueOf(idInfUnica));
			if (listaTraducciones == null){
				listaTraducciones = new ArrayList<Long>();
			}
			// New IDs are appended at the end whatever the ordering criterion, so the new row
			// takes the last logical position.
			listaTraducciones.add(idFisico);
			listaDeIdInfyTabla.put(nombreTabla.toUpperCase() + separador + String.valueOf(idInfUnica), listaTraducciones);
			listaTraducciones = null;
			this.setRecordCount(nombreTabla.toUpperCase()+separador+String.valueOf(idInfUnica), this.getRecordCount(nombreTabla, idInfUnica, false)+1);
			return true;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	public List<Long> correspondenciaIDLogicoIDFisico(String nombreTabla, long idInf) throws ExceptionMotor{
	try{
			// Once filled, the same list is returned for any table or idInf until
			// limpiarcorrespondenciaIDLogicoIDFisico() is called. clearCache() does not empty it.
			// The internal list itself is returned, so caller changes affect it.
			if (correspondenciaIdLogicoIdFisico.size() > 0) {return correspondenciaIdLogicoIdFisico;}
			sSQL = "Select " + "ID" + " from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla) + " where " + "IDINF" + " = " + idInf;
			sqlPreparedStatement = "Select " + "ID" + " from " + this.od.getShema() + this.od.getNombreFisicoDeTabla(nombreTabla) + " where " + "IDINF" + " = ?";
			parametrosPreparedStatement.clear();
			parametrosPreparedStatement.add((int)idInf);
	        if (this.dameCriterioDeOrdenacionDeTabla(nombreTabla).length() > 0){
	        	sSQL = sSQL + this.dameCriterioDeOrdenacionDeTabla(nombreTabla);
	        	sqlPreparedStatement = sqlPreparedStatement.concat(this.dameCriterioDeOrdenacionDeTabla(nombreTabla));
	        }
	        else{
	        	sSQL = sSQL.concat(" order by ID asc");
	        	sqlPreparedStatement = sqlPreparedStatement.concat(" order by ID asc");
	        }
			if (!openRecordSet(sSQL,sqlPreparedStatement, parametrosPreparedStatement)) {
				cierraObjetosBBDD();
				return this.correspondenciaIdLogicoIdFisico;
			}
			if (rs.first()){
				do {
					correspondenciaIdLogicoIdFisico.add(rs.getLong("ID"));
				} while (rs.next());
			}
			cierraObjetosBBDD();
			return this.correspondenciaIdLogicoIdFisico;
		}
		catch (ExceptionMotor ex) {
			throw ex;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	public boolean limpiarcorrespondenciaIDLogicoIDFisico() throws ExceptionMotor{
		try{
			correspondenciaIdLogicoIdFisico = null;
			correspondenciaIdLogicoIdFisico = new ArrayList<Long>();
			return true;
		}
		catch(Exception ex){
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Table names are matched upper-cased, so keys in criteriosOrdenacion must be upper case.
	 */
	private String dameCriterioDeOrdenacionDeTabla(String nombreTabla){
		if (criteriosOrdenacion == null){return "";}
		Object ret = criteriosOrdenacion.get(nombreTabla.toUpperCase());

		if (ret != null){
			return ret.toString();
		}
		return "";
	}

	public String getSeparador(){
		return separador;
	}


}
