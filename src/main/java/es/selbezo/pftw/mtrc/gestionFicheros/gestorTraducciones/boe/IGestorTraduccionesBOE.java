package es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe;

import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.IGestorTraducciones;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.List;
import java.util.Map;

/**
 * Interfaz del gestor de traducciones de ficheros BOE (registros de ancho fijo)
 */
public interface IGestorTraduccionesBOE extends IGestorTraducciones {

	/**
	 * Valida el valor de un campo seg&uacute;n sus propiedades (TIPODATO, LONGITUD, DECIMALES)
	 * @param propiedades Propiedades (traducidas) del campo
	 * @param valor El valor le&iacute;do
	 * @return Los identificadores de error (ERRORVC del campo), lista vac&iacute;a si es v&aacute;lido; nunca null
	 */
	public List<String> validaCampo(Map<String, String> propiedades, String valor) throws ExceptionMotor;

	/**
	 * Busca la posici&oacute;n del sello (campo de TIPODATO SELLO) en el fichero
	 * @param conCrLf Si cada registro va seguido de salto de l&iacute;nea
	 * @return La posici&oacute;n (desde 0) del sello, -1 si no hay
	 */
	public int buscaPosicionDelSello(boolean conCrLf) throws ExceptionMotor;
}
