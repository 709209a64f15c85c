/*
 * Supplies the model's own function tipoVigente, the name that rule 5 of ReglasEjemplo asks for
 * with the TIPO value, and hands every other function name on to ValidadorBase.
 */
package es.selbezo.pftw.modeloejemplo;

import es.selbezo.pftw.mtrc.motor.ValidadorBase;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.tipos.TipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;

import java.math.BigDecimal;

/**
 * Funciones propias del modelo de ejemplo (clave ClaseValidador)
 */
public class ValidadorEjemplo extends ValidadorBase {

	private static final long serialVersionUID = 1L;

	/** Tipos vigentes */
	private static final String[] TIPOS = {"0", "4", "10", "21"};

	@Override
	public ITipoDatoRetornoMetodo ejecutarFuncion(ISesion sesion, String nombreFuncion, Object[] vParametros) throws ExceptionMotor {
		if ("tipoVigente".equalsIgnoreCase(nombreFuncion)) {
			// The value is parsed as a number, so surrounding blanks or a text like "21.00" still
			// match; an empty or non-numeric text makes the BigDecimal constructor throw
			// NumberFormatException.
			BigDecimal tipo = new BigDecimal(vParametros[0].toString().trim());
			for (String t : TIPOS) {
				// compareTo ignores scale, unlike equals, so "4.0" and "4" count as the same rate.
				if (tipo.compareTo(new BigDecimal(t)) == 0)
					return new TipoDatoRetornoMetodo(Boolean.TRUE);
			}
			return new TipoDatoRetornoMetodo(Boolean.FALSE);
		}
		return super.ejecutarFuncion(sesion, nombreFuncion, vParametros);
	}
}
