package es.selbezo.pftw.mtrp.excepciones;

/**
 * Excepci&oacute;n general del motor.
 * <p>Adem&aacute;s del mensaje y la causa guarda una informaci&oacute;n extra de contexto
 * (tabla, campo, colecci&oacute;n...) que los llamantes van acumulando al relanzarla.</p>
 */
public class ExceptionMotor extends Exception {

	private static final long serialVersionUID = 1L;

	/** Informaci&oacute;n de contexto: "Tabla X", "Campo Y"... */
	private String informacionExtra = "";

	/**
	 * @param mensaje Mensaje de la excepci&oacute;n
	 */
	public ExceptionMotor(String mensaje) {
		super(mensaje);
	}

	/**
	 * Si la causa es a su vez una ExceptionMotor se conserva su informaci&oacute;n extra.
	 * @param causa Excepci&oacute;n original
	 */
	public ExceptionMotor(Throwable causa) {
		super(causa);
		if (causa instanceof ExceptionMotor) {
			informacionExtra = ((ExceptionMotor) causa).getInformacionExtra();
		}
	}

	/**
	 * @param causa Excepci&oacute;n original
	 * @param informacionExtra Informaci&oacute;n de contexto
	 */
	public ExceptionMotor(Throwable causa, String informacionExtra) {
		super(causa);
		setInformacionExtra(informacionExtra);
	}

	/**
	 * @param mensaje Mensaje de la excepci&oacute;n
	 * @param causa Excepci&oacute;n original
	 */
	public ExceptionMotor(String mensaje, Throwable causa) {
		super(mensaje, causa);
	}

	/**
	 * @return La informaci&oacute;n de contexto acumulada
	 */
	public String getInformacionExtra() {
		return informacionExtra;
	}

	/**
	 * @param informacionExtra Informaci&oacute;n de contexto (null se guarda como "")
	 */
	public void setInformacionExtra(String informacionExtra) {
		this.informacionExtra = informacionExtra == null ? "" : informacionExtra;
	}
}
