package es.selbezo.pftw.mtrp.excepciones;

/**
 * Se ha superado el tama&ntilde;o m&aacute;ximo de fichero o de vol&uacute;menes permitido.
 */
public class ExceptionTamSuperado extends ExceptionMotor {

	private static final long serialVersionUID = 1L;

	public ExceptionTamSuperado() {
		super("Tamaño máximo superado");
	}
}
