package es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe;

import es.selbezo.pftw.mtrc.IAop;

/**
 * Interfaz que recibe la funcionalidad personalizada del modelo en la exportaci&oacute;n BOE (versi&oacute;n 1)
 */
public interface IExportacionBOECaller extends IAop {

}
