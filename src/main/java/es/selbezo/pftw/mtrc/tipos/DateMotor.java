package es.selbezo.pftw.mtrc.tipos;

import es.selbezo.pftw.mtrp.tipos.IDateMotor;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fecha del motor a partir de su texto.
 * <p>Formatos admitidos (estrictos, en este orden): yyyyMMdd, ddMMyyyy, dd/MM/yyyy, dd-MM-yyyy,
 * yyyy-MM-dd y yyyy/MM/dd. Si el texto no es una fecha v&aacute;lida {@link #getDate()} es null.</p>
 */
public class DateMotor implements IDateMotor {

	private static final long serialVersionUID = 1L;

	private static final String[] FORMATOS = { "yyyyMMdd", "ddMMyyyy", "dd/MM/yyyy", "dd-MM-yyyy",
			"yyyy-MM-dd", "yyyy/MM/dd" };

	private String fechaOriginal = "";
	private Date date = null;

	/**
	 * @param fecha Texto de la fecha
	 */
	public DateMotor(String fecha) {
		fechaOriginal = fecha == null ? "" : fecha;
		String f = fechaOriginal.trim();
		for (String formato : FORMATOS) {
			if (f.length() != formato.length()) {
				continue;
			}
			SimpleDateFormat sdf = new SimpleDateFormat(formato);
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = sdf.parse(f, pos);
			if (d != null && pos.getIndex() == f.length()) {
				date = d;
				break;
			}
		}
	}

	public Date getDate() {
		return date;
	}

	public String getFechaOriginal() {
		return fechaOriginal;
	}

	public String toString() {
		return fechaOriginal;
	}
}
