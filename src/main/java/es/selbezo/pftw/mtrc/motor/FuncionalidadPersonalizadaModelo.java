package es.selbezo.pftw.mtrc.motor;

import es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.IExportacionBOECaller;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.IGeneradorLineasCaller;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.IGestorTraduccionesBOECaller;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.IComunCaller;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.IValidacionCaracteresCaller;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.IValidacionEstructuraCaller;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe.IValidacionSecuenciasCaller;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.IValidacionCaracteres;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.IValidacionEstructura;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.puente.ITablaMotorEntrada;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampos;
import es.selbezo.pftw.mtrp.utilidades.IGestorTablas;

import java.util.List;
import java.util.Map;

/**
 * Implementaci&oacute;n por defecto de la funcionalidad personalizada de un modelo:
 * todos los m&eacute;todos devuelven -99998.
 */
public class FuncionalidadPersonalizadaModelo implements IFuncionalidadPersonalizadaModelo 
{
	/**
	 * Has effect only if the type is serializable. The class keeps no instance fields, so there is
	 * no state to carry.
	 */
	private static final long serialVersionUID = 1L;

  /**
   * Inicializaci&oacute;n de la clase.
   */	
  public void init(Object[] parametros) throws ExceptionMotor
  {
    //nada por defecto..
  }
  
  
  /**
   * Liberaci&oacute;n de la clase.
   */	
  public void dispose() throws ExceptionMotor
  {
    //nada por defecto..
  }
  
  
  /**
   * @return si un numero positivo va con 0
   * @see FuncionalidadPersonalizadaModelo
   */	
  public ITipoDatoRetornoMetodo isEsNumeroPositivoCon0() {
   // The class comment states that every method returns -99998. A change to that value has to be
   // made in every method here to keep the statement true. Each call builds a new
   // TipoDatoRetornoMetodo.
   return new TipoDatoRetornoMetodo(-99998);
  }
 
  
  
  
  /**
   * @return si se admite el valor N00000000
   * @see FuncionalidadPersonalizadaModelo
   */	
  public ITipoDatoRetornoMetodo isAdmitoN00000000() {
   return new TipoDatoRetornoMetodo(-99998);
  }
  
  

  /**
   * @return si debe validar un campo
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */	
  public ITipoDatoRetornoMetodo validaCampo(IGestorTraduccionesBOECaller caller, Map<String, String> propiedades,
      String valor) throws ExceptionMotor
  {
    // No argument is read, so a null caller, property map or value is accepted without error.
    return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  
  /**
   * @return si debe por fin validar un campo
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */	
  public ITipoDatoRetornoMetodo validaCampoEx(IGestorTraduccionesBOECaller caller, Map<String, String> propiedades,
      String valor) throws ExceptionMotor
  {
   return new TipoDatoRetornoMetodo(-99998);
  }
  

  
  /**
   * @param caller
   * @return generar datos para el registro tipo hijo del registro indicado
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */	
  public ITipoDatoRetornoMetodo exportaRegistroHIJOS(IExportacionBOECaller caller, String nombreTabla) throws ExceptionMotor{

    return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  
  
  /**
   * @param caller
   * @return generar datos para el registro tipo registro del registro indicado
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */	
  public ITipoDatoRetornoMetodo exportaRegistro(IExportacionBOECaller caller,String nombreTabla, Map<String, ITablaMotorEntrada> registro) throws ExceptionMotor
  {
    return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  
  /**
   * @param caller
   * @return obtiene campo para un campo con casos especiales
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */	
  public ITipoDatoRetornoMetodo dameCampoEx(IGeneradorLineasCaller caller,String tipoDato, String valorBD, int longitud , int numDecimales, String valorAux, String nombreCampo, Map<String, ITablaMotorEntrada> listaCamposBD, String valor, ITipoDatosCampos campoTransBOE, Map<String, String> propiedades) throws ExceptionMotor
  {
    return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  
  /**
   * @param caller
   * @return obtiene campo para un campo con casos especiales
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */ 
  public ITipoDatoRetornoMetodo dameCampo(IGeneradorLineasCaller caller,String nombreTabla, String nombreCampo, String valor) throws ExceptionMotor
  {
      // This dameCampo overload is chosen by its argument list (table name, field name, value).
      // The other overload takes a field definition and the database field map.
      return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  
  /**
   * @param caller
   * @return obtieneTxtDeCampo para un campo con casos especiales
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */ 
  public ITipoDatoRetornoMetodo dameCampo(IGeneradorLineasCaller caller,ITipoDatosCampos campoTransBOE,Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor
  {
      return new TipoDatoRetornoMetodo(-99998);
    
  }
  
  
  /**
   * @param caller
   * @return generarLínea para una tabla con casos especiales
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */ 
  public ITipoDatoRetornoMetodo dameLinea(IGeneradorLineasCaller caller, Map<String, String> parametrosTabla, List<ITipoDatosCampos> camposTransBOE ,Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor
  {
      return new TipoDatoRetornoMetodo(-99998);
    
  }
  
  
  
  /**
   * @param caller
   * @return especial para cada campo en la exportación
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */	
  public ITipoDatoRetornoMetodo compruebaCampo(IGeneradorLineasCaller caller, ITipoDatosCampos campoTransBOE,Map<String, ITablaMotorEntrada> listaCamposBD, String valor) throws ExceptionMotor{

    return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  /**
   * @param caller
   * @return estudia los casos especiales para una tabla
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */ 
  public ITipoDatoRetornoMetodo estudiarCasosEspeciales(IGeneradorLineasCaller caller, String nombreTabla,   Map<String, String> propCampos, IGestorTablas gestorTablas) throws ExceptionMotor
  {
      return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  
  /**
   * @param caller
   * @return especial para cada fecha en la exportación
   * @throws Exception
   * @see FuncionalidadPersonalizadaModelo
   */ 
  public ITipoDatoRetornoMetodo formateaFecha(IGeneradorLineasCaller caller, String valor) throws Exception
  {
    // Unlike the other methods, this one declares throws Exception. Callers must handle the
    // general checked type even though nothing is thrown here.
    return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  
  /**
   * @param caller
   * @return anade el registro actual al motor en la importaci&oacute;n
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */	
   public ITipoDatoRetornoMetodo anniadirElRegistroAlMotor(IComunCaller caller,String nombreTabla, List<ITipoDatosCampoValor> campos) throws ExceptionMotor{

   return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  
  
  /**
   * @param caller
   * @return formatea un n&uacute;mero
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */
  public ITipoDatoRetornoMetodo formateaNumero(IGeneradorLineasCaller caller, String val, int longitudTotal, int numDecimales) throws ExceptionMotor
  {
      // longitudTotal and numDecimales are not checked, so zero or negative values give the same
      // result.
      return new TipoDatoRetornoMetodo(-99998);
  }
  
  /**
   * @param caller
   * @return genera la l&iacute;nea para una tabla
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */ 
  public ITipoDatoRetornoMetodo generaLinea(IGeneradorLineasCaller caller,String sNombreTabla,Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor{
    return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  
  /**
   * @param caller
   * @return Tiene datos un campo con casos especiales
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */ 
  public ITipoDatoRetornoMetodo tieneDatos(IGeneradorLineasCaller caller,List<ITipoDatosCampos> camposTransBOE,Map<String, ITablaMotorEntrada> listaCamposBD) throws ExceptionMotor{
    return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  
  /**
   * @param caller
   * @return Puede hacer next para un campo con casos especiales
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */ 
  public ITipoDatoRetornoMetodo puedoHacerMoveNext(IGeneradorLineasCaller caller,String nombreTabla, String filtro, IGestorTablas gestorTablas) throws ExceptionMotor{
    return new TipoDatoRetornoMetodo(-99998);  }
  
  
  
  
  /**
   * @param caller
   * @return obtener clave activa
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */ 
  public ITipoDatoRetornoMetodo obtenerClaveActiva(IGeneradorLineasCaller caller, String nombreTabla) throws ExceptionMotor{
    return new TipoDatoRetornoMetodo(-99998);
  }

  
  
  /**
   * Mueve al principio de la tabla
   */
  public ITipoDatoRetornoMetodo moveFirst(IGeneradorLineasCaller caller, String nombreTabla, String filtro)  throws ExceptionMotor
  {
      return new TipoDatoRetornoMetodo(-99998);
  }
 
  
  
  /**
   * Mueve al siguiente registro
   */
  public ITipoDatoRetornoMetodo moveNext(IGeneradorLineasCaller caller, String nombreTabla, String filtro)  throws ExceptionMotor
  {
    return new TipoDatoRetornoMetodo(-99998);
  }
    
  
  /**
   * Mueve a la posici&oacute;n indicada
   */
  public ITipoDatoRetornoMetodo move(IGeneradorLineasCaller caller, String nombreTabla,long pos)  throws ExceptionMotor
  {
      // pos is not checked, so any long, including a negative one, gives the same result.
      return new TipoDatoRetornoMetodo(-99998);
  }
  
  
 
  
  /**
   * End Of Record set
   */
  public ITipoDatoRetornoMetodo isEndOfRecordSet(IGeneradorLineasCaller caller, String nombreTabla, String filtro)  throws ExceptionMotor
  {
      return new TipoDatoRetornoMetodo(-99998);

  }

  
  
 /**
  * @param caller
  * @return verificaTabla para una tabla
  * @throws ExceptionMotor
  * @see FuncionalidadPersonalizadaModelo
  */
  public ITipoDatoRetornoMetodo verificaTabla(IValidacionCaracteresCaller caller, String tabla, Map<Integer,String> nulos) throws ExceptionMotor
  {
      return new TipoDatoRetornoMetodo(-99998);
  }
  
  
  /**
   * @param caller
   * @return si se guarda en la bit&aacute;cora
   * @throws ExceptionMotor
   * @see FuncionalidadPersonalizadaModelo
   */	
  public ITipoDatoRetornoMetodo estimaGuardarBitacora(IValidacionCaracteresCaller caller, String partida, String valor, Map<String, String> propCampos ,int numeroLineaFichero) throws ExceptionMotor
  {
      return new TipoDatoRetornoMetodo(-99998);
  }


    /**
     * The getTransformacionSegunTipoDato overload is picked at compile time from the static type
     * of the caller argument. A subclass must therefore override the overload that matches how its
     * callers are declared.
     */
    public ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionCaracteresCaller caller, String tipoDato) throws ExceptionMotor {
        return new TipoDatoRetornoMetodo(-99998);
    }

    /**
     * @param caller
     * @param tipoDato
     * @return -99998
     * @throws ExceptionMotor
     * @see FuncionalidadPersonalizadaModelo
     */
    public ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionEstructuraCaller caller, String tipoDato) throws ExceptionMotor {
        return new TipoDatoRetornoMetodo(-99998);
    }

    /**
     * @param tipoRegistro
     * @param numLineaFichero
     * @return -99998
     * @throws ExceptionMotor
     * @see FuncionalidadPersonalizadaModelo
     */
    public ITipoDatoRetornoMetodo comprobarSecuencia(IValidacionSecuenciasCaller caller, String tipoRegistro, String cadenaCompleta,  int numLineaFichero, int numLineaSinSaltos) throws ExceptionMotor {
        // The line numbers are not checked, so zero or negative values give the same result as
        // valid ones.
        return new TipoDatoRetornoMetodo(-99998);
    }

    /**
     * Neither i, resetTablas nor the line numbers change the result.
     */
    public ITipoDatoRetornoMetodo comprobarValidacion(IValidacionSecuenciasCaller caller, String tipoRegistro, String cadenaCompleta,  int i, boolean resetTablas, int numLineaFichero, int numLineaSinSaltos) throws ExceptionMotor  {
        return new TipoDatoRetornoMetodo(-99998);
    }

    public ITipoDatoRetornoMetodo comprobacionesFinales(IValidacionSecuenciasCaller caller) throws ExceptionMotor  {
        return new TipoDatoRetornoMetodo(-99998);
    }

    /**
     * tipoDato and tDato are both ignored, and so is the property map, so no combination of them
     * changes the result.
     */
    public ITipoDatoRetornoMetodo formateaValor(IComunCaller caller, String tipoDato, String valor, Map<String, String> propiedades, String tDato) throws ExceptionMotor
    {
        return new TipoDatoRetornoMetodo(-99998);
    }
    
    /**
     * Returns -99998 for every nombreFuncion and never reads vParametros, so a null or empty array
     * is accepted.
     */
    public ITipoDatoRetornoMetodo ejecutarFuncion(ISesion sesion, String nombreFuncion, Object[] vParametros) throws ExceptionMotor
    {
        return new TipoDatoRetornoMetodo(-99998);
    }
    
    /**
     * Callers typed with the importacionV2.boeV2 interfaces reach this overload rather than the
     * one taking IValidacionCaracteresCaller.
     */
    public ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionCaracteres caller, String tipoDato) throws ExceptionMotor {
        return new TipoDatoRetornoMetodo(-99998);
    }

    /**
     * @see FuncionalidadPersonalizadaModelo
     */
    public ITipoDatoRetornoMetodo getTransformacionSegunTipoDato(IValidacionEstructura caller, String tipoDato) throws ExceptionMotor {
        return new TipoDatoRetornoMetodo(-99998);
    }
}
