/*
 * Declares one no-argument cancelar operation that implementations must provide.
 */
package es.selbezo.pftw.mtrc.gestionFicheros;

public interface IProcessEvents {

    void cancelar();

}
