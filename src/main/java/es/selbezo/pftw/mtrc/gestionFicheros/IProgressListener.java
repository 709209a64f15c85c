/*
 * Receives GestorFicheros progress: progressInit when min differs from max, progressEnd when
 * equal, progressPerformed per step.
 */
package es.selbezo.pftw.mtrc.gestionFicheros;

public interface IProgressListener {

    public void progressPerformed(int encada);

    public void progressInit(int min, int max);

    public void progressEnd(int min, int max);

}
