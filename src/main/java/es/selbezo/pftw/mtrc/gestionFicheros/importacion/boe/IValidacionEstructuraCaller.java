package es.selbezo.pftw.mtrc.gestionFicheros.importacion.boe;

import es.selbezo.pftw.mtrc.IAop;

/**
 * Interfaz que recibe la funcionalidad personalizada del modelo desde la
 * validaci&oacute;n de estructura de la importaci&oacute;n BOE (versi&oacute;n 1)
 */
public interface IValidacionEstructuraCaller extends IAop {

}
