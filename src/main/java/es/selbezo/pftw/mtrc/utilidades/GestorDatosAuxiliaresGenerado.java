package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.tipos.TipoDatosCampoValor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps auxiliary tables in two maps keyed by table name. Each table is a list of field/value
 * pairs, and a table in coleccionEspecifica takes precedence over one in coleccionGenerica.
 */
public class GestorDatosAuxiliaresGenerado implements IGestorDatosAuxiliares, Serializable
{
    private static final long serialVersionUID = 1L;
    protected Map<String,List<ITipoDatosCampoValor>> coleccionGenerica= new HashMap<String,List<ITipoDatosCampoValor>>();
    protected Map<String,List<ITipoDatosCampoValor>> coleccionEspecifica= new HashMap<String,List<ITipoDatosCampoValor>>();
    protected List<ITipoDatosCampoValor> arrayListTemporal= null;

    /**
     * Lookups upper-case only the table name, so keys in a map set here must already be upper case
     * to be found.
     */
    protected void setColeccionGenerica(Map<String,List<ITipoDatosCampoValor>> coleccionGenerica) {
        this.coleccionGenerica= coleccionGenerica;
    }
    protected Map<String,List<ITipoDatosCampoValor>> getColeccionGenerica() {
        return this.coleccionGenerica;
    }
    protected void setColeccionEspecifica(Map<String,List<ITipoDatosCampoValor>> coleccionEspecifica) {
        this.coleccionEspecifica= coleccionEspecifica;
    }
    protected Map<String,List<ITipoDatosCampoValor>> getColeccionEspecifica() {
        return this.coleccionEspecifica;
    }
    protected void setArrayListTemporal(List<ITipoDatosCampoValor> arrayListTemporal) {
        this.arrayListTemporal= arrayListTemporal;
    }
    protected List<ITipoDatosCampoValor> getArrayListTemporal() {
        return this.arrayListTemporal;
    }
    @Override
    public IGestorDatosAuxiliares getGestorDatosAuxiliaresGeneradoSinDependencias() {

        // Returns this same instance.
        return this;
    }
    /**
     * Sin implementaci&oacute;n en esta clase.
     * @param listado Lista de ficheros a cargar.
     * @throws ExceptionMotor Excepcion propia del motor.
     */
    @Override
    public void cargaFicheros(List<ITipoDatosCampoValor> listado) throws ExceptionMotor {
    }
    /**
     * Devuelve el registro en el nombre de la tabla que referencie el campo clave definido.
     * Se busca primero en la colecci&oacute;n espec&iacute;fica y despu&eacute;s en la gen&eacute;rica.
     * @param tabla Nombre de la tabla a la que se desea ir a buscar el dato clave.
     * @param clave Elemento clave que se desea recuperar de la tabla.
     * @return Valor del registro. Cadena vac&iacute;a si no se encuentra.
     * @throws ExceptionMotor Excepcion propia del motor.
     */
    @Override
    public String getRegistro(String tabla, String clave) throws ExceptionMotor {
        try {
            List<ITipoDatosCampoValor> table= null;
            int indice;
            // i walks the collections: 1 is the specific one, 2 the generic one, and after that
            // the search gives up. A table found in the specific collection ends the search even
            // when the key is not in it, so the generic table is never consulted for that key.
            int i= 1;
            while (true) {
                switch (i) {
                    case 1:
                        table= this.getColeccionEspecifica().get(tabla.toUpperCase());
                        break;
                    case 2:
                        table= this.getColeccionGenerica().get(tabla.toUpperCase());
                        break;
                    default:
                        return "";
                }
                if (table != null) {
                    indice= TipoDatosCampoValor.indiceListaContieneCampo(table, clave);
                    if (indice != -1) {
                        return table.get(indice).getValor();
                    }
                    return "";
                }
                i++;
            }
        } catch (Exception ex) {
            // A null table name fails on toUpperCase and is wrapped here.
            throw new ExceptionMotor(ex);
        }
    }
    /**
     * Devuelve la lista de datos de la tabla seleccionada.
     * @param tabla Nombre de la tabla a la que se desea ir a buscar el dato clave.
     * @param orden No se emplea.
     * @return Lista de datos de la tabla. Lista vac&iacute;a si no existe.
     * @throws ExceptionMotor Excepcion propia del motor.
     */
    @Override
    public List<ITipoDatosCampoValor> getTabla(String tabla, boolean orden) throws ExceptionMotor {
        try {
            List<ITipoDatosCampoValor> table= null;
            int i= 1;
            while (true) {
                switch (i) {
                    case 1:
                        table= this.getColeccionEspecifica().get(tabla.toUpperCase());
                        break;
                    case 2:
                        table= this.getColeccionGenerica().get(tabla.toUpperCase());
                        break;
                    default:
                        return new ArrayList<ITipoDatosCampoValor>();
                }
                if (table != null) {
                    // Returns the stored list itself, not a copy, so changes by the caller alter
                    // the collection. A missing table gives a new empty list on each call.
                    return table;
                }
                i++;
            }
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }
    /**
     * Devuelve la lista de datos de la tabla definida.
     * @param tabla Nombre de la tabla a la que se desea ir a buscar el dato clave.
     * @return Lista de datos de la tabla. Lista vac&iacute;a si no existe.
     * @throws ExceptionMotor Excepcion propia del motor.
     */
    @Override
    public List<ITipoDatosCampoValor> getTabla(String tabla) throws ExceptionMotor {
        return this.getTabla(tabla, false);
    }
    /**
     * Devuelve el mapa de datos desde la tabla seleccionada.
     * @param tabla Nombre de la tabla a la que se desea ir a buscar el dato.
     * @return Objeto HashMap de origen de datos.
     * @throws ExceptionMotor Excepcion propia del motor.
     */
    @Override
    public Map<String,String> getTablaHashMap(String tabla) throws ExceptionMotor {
        try {
            List<ITipoDatosCampoValor> tablaLista= null;
            int i= 1;
            while (true) {
                switch (i) {
                    case 1:
                        tablaLista= this.getColeccionEspecifica().get(tabla.toUpperCase());
                        break;
                    case 2:
                        tablaLista= this.getColeccionGenerica().get(tabla.toUpperCase());
                        break;
                    default:
                        return new HashMap<String,String>();
                }
                if (tablaLista != null) {
                    Map<String,String> tablaHashMap= new HashMap<String,String>();
                    for (ITipoDatosCampoValor tipoDatosCampoValor : tablaLista) {
                        // When field names repeat, the last pair wins.
                        tablaHashMap.put(tipoDatosCampoValor.getNombreCampo(), tipoDatosCampoValor.getValor());
                    }
                    return tablaHashMap;
                }
                i++;
            }
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }
    /**
     * Devuelve los registros de la tabla hija relacionados con la clave ajena definida.
     * @param tablaPadre Nombre de la tabla padre, desde la cual cuelgan las tablas hijas.
     * @param tablaHija Nombre de la tabla hija.
     * @param claveAjena Elemento clave ajena desde el que se recupera una lista de elementos no
     * 					 ajenos en la tabla hija.
     * @param ordenar No se emplea.
     * @return Lista de registros de la tabla hija.
     * @throws ExceptionMotor Excepcion propia del motor.
     */
    @Override
    public List<ITipoDatosCampoValor> getTablaFiltrada(String tablaPadre, String tablaHija, String claveAjena, boolean ordenar)
    throws ExceptionMotor {
        try {
            List<ITipoDatosCampoValor> res= new ArrayList<ITipoDatosCampoValor>();
            String[] claves= null;
            List<ITipoDatosCampoValor> table= null;
            int indice;
            int i= 1, j;
            while (true) {
                switch (i) {
                    case 1:
                        // Relations are stored as a table named RELACION_<PADRE>_<HIJA>, e.g.
                        // "RELACION_A_B" for "a" and "b", looked up in the same order.
                        table= this.getColeccionEspecifica().get("RELACION_" + tablaPadre.toUpperCase() + "_" + tablaHija.toUpperCase());
                        break;
                    case 2:
                        table= this.getColeccionGenerica().get("RELACION_" + tablaPadre.toUpperCase() + "_" + tablaHija.toUpperCase());
                        break;
                    default:
                        return new ArrayList<ITipoDatosCampoValor>();
                }
                if (table != null) {
                    indice= TipoDatosCampoValor.indiceListaContieneCampo(table, claveAjena);
                    if (indice != -1) {
                        // The value lists child keys separated by ";". "K1;K2" gives two entries,
                        // each resolved with getRegistro on the child table, or "" when not found.
                        // split drops trailing empty items, so "K1;" gives one entry, while an
                        // empty value gives a single entry with an empty key.
                        claves= table.get(indice).getValor().split(";");
                        for (j= 0; j < claves.length; j++) {
                            res.add(new TipoDatosCampoValor(claves[j], this.getRegistro(tablaHija, claves[j])));
                        }
                        return res;
                    }
                    return res;
                }
                i++;
            }
        } catch (Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }
    /**
     * Devuelve los registros de la tabla hija relacionados con la clave ajena definida.
     * @param tablaPadre Nombre de la tabla padre, desde la cual cuelgan las tablas hijas.
     * @param tablaHija Nombre de la tabla hija.
     * @param claveAjena Elemento clave ajena desde el que se recupera una lista de elementos no
     * 					 ajenos en la tabla hija.
     * @return Lista de registros de la tabla hija.
     * @throws ExceptionMotor Excepcion propia del motor.
     */
    @Override
    public List<ITipoDatosCampoValor> getTablaFiltrada(String tablaPadre, String tablaHija, String claveAjena)
    throws ExceptionMotor {
        return this.getTablaFiltrada(tablaPadre, tablaHija, claveAjena, true);
    }
    /**
     * Setear el entity manager.
     * @param em Objeto JPA de tipo EntityManager o Persistence Manager.
     * @return Siempre falso.
     * @throws ExceptionMotor Excepcion propia del motor.
     */
    @Override
    public boolean setEntityManager(Object em) throws ExceptionMotor {
        // No entity manager is kept; the argument is ignored.
        return false;
    }
}
