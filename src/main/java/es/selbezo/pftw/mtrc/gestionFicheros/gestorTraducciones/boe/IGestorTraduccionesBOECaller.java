package es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe;

import es.selbezo.pftw.mtrc.IAop;

/**
 * Interfaz que recibe la funcionalidad personalizada del modelo cuando el
 * gestor de traducciones BOE valida un campo
 */
public interface IGestorTraduccionesBOECaller extends IAop {

}
