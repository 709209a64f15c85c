package es.selbezo.pftw.mtrc.utilidades;

/**
 * Cargador de clases a partir de los binarios (.class) de las clases en memoria.
 * <p>El modelo y la sesi&oacute;n lo guardan ({@code getCloader}/{@code setCloader}); lo construye la
 * carga de clases JPA ({@code ClasesDinamicasJpa}), que queda fuera de la compilaci&oacute;n.
 */
public class ClassLoaderFromBytes extends ClassLoader {
}
