package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Redondeo de n&uacute;meros (singleton). Se redondea siempre al medio hacia arriba
 * (HALF_UP: 0,005 -&gt; 0,01 y -0,005 -&gt; -0,01) partiendo de la representaci&oacute;n
 * decimal del valor, para no arrastrar los errores binarios de los double.
 */
public class Formatear {

	private static final Formatear formatear = new Formatear();

	private Formatear() {
	}

	/**
	 * @return La instancia &uacute;nica
	 */
	public static Formatear getFormatear() {
		return formatear;
	}

	/**
	 * @param valor Valor
	 * @param decimales N&uacute;mero de decimales
	 * @return El valor redondeado a esos decimales
	 * @throws ExceptionMotor Si el valor no es un n&uacute;mero finito
	 */
	public double formatoDoble(double valor, int decimales) throws ExceptionMotor {
		try {
			return new BigDecimal(String.valueOf(valor)).setScale(decimales, RoundingMode.HALF_UP).doubleValue();
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Valor " + valor);
		}
	}

	/**
	 * Redondea un valor num&eacute;rico (o su texto) al n&uacute;mero de decimales indicado.
	 * @param valor Valor (BigDecimal, Double, Integer, String...)
	 * @param decimales N&uacute;mero de decimales (Integer, BigDecimal, String...)
	 * @return BigDecimal con escala igual a los decimales: su toString da "123.40" con 2 decimales
	 * @throws ExceptionMotor Si alguno no es num&eacute;rico
	 */
	public Object redondea(Object valor, Object decimales) throws ExceptionMotor {
		try {
			BigDecimal v = (valor instanceof BigDecimal) ? (BigDecimal) valor : new BigDecimal(valor.toString().trim());
			int d = new BigDecimal(decimales.toString().trim()).intValue();
			return v.setScale(d, RoundingMode.HALF_UP);
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Redondeo de " + valor + " a " + decimales + " decimales");
		}
	}
}
