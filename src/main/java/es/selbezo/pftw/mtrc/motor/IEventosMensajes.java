package es.selbezo.pftw.mtrc.motor;

import java.io.Serializable;

/**
 * Interfaz IEventosMensajes.
 * 
 * Interfaz para los objetos que deseen recibir los mensajes que se generen
 * durante la ejecuci&oacute;n y que no pueden enviarse mediante excepci&oacute;n.
	
 */
public interface IEventosMensajes extends Serializable
{
	
    /**
     * Informa de un evento de error. Se enviar&aacute; una cadena con informaci&oacute;n
     * sobre el error.
     * @param mensaje Mensaje enviado.
     */
    void eventoError(String mensaje);
  
    /**
     * Informa de un evento de aviso. Se enviar&aacute; una cadena con informaci&oacute;n
     * sobre el aviso.
     * @param mensaje Mensaje enviado.
     */
    void eventoAviso(String mensaje);

    /**
     * Informa de un evento de informaci&oacute;n. Se enviar&aacute; una cadena con 
     * informaci&oacute;n sobre el evento.
     * @param mensaje Mensaje enviado.
     */
    void eventoInformacion(String mensaje);

    /**
     * Informa de un evento de informaci&oacute;n debug. Se enviar&aacute; una cadena con 
     * informaci&oacute;n para depuraci&oacute;n.
     * @param mensaje Mensaje enviado.
     */
    void eventoInformacionDebug(String mensaje);
}
