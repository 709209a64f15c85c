package es.selbezo.pftw.mtrc.procesadorReglas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.tipos.DateMotor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

/**
 * Operaciones de reglas de OperacionesV2, tal como las da el motor.
 */
public class OperacionesV2Test {

	private OperacionesV2 op;

	@Before
	public void motor() throws Exception {
		op = (OperacionesV2) FactoriaMotor.getMotor().getClaseOperaciones();
	}

	@Test
	public void aritmeticaYRedondeo() throws Exception {
		// 10.25 + 0.755 = 11.005; half-up rounding gives 11.01, where half-even would give 11.00.
		assertEquals(new BigDecimal("11.01"), op.sumar(new BigDecimal("10.25"), new BigDecimal("0.755"), 2));
		assertEquals(new BigDecimal("2.50"), op.restar(new BigDecimal("3.75"), new BigDecimal("1.25"), 2));
		assertEquals(new BigDecimal("262.50"), op.multiplicar(new BigDecimal("1250"), new BigDecimal("0.21"), 2));
		// A delta of 0 requires the two-decimal rounding to turn 0.30000000000000004 into exactly
		// 0.3.
		assertEquals(0.3d, (Double) op.sumar(0.1d, 0.2d, 2), 0d);
		// 7 / 2 with zero decimals gives 3, not 4.
		assertEquals(3, op.dividir((Object) 7, (Object) 2, 0));
		// Sin cociente exacto se redondea a 8 decimales; entre cero da cero
		assertEquals(new BigDecimal("0.33333333"), op.realizarDivisionBigDecimal("1", "3"));
		assertEquals(BigDecimal.ZERO, op.dividir(new BigDecimal("5"), new BigDecimal("0.00"), 2));
	}

	@Test
	public void comparaNumerosCadenasYFechas() throws Exception {
		assertEquals(true, op.evaluarOperacion((Object) "10.50", (Object) new BigDecimal("10.5"), "="));
		assertEquals(true, op.evaluarOperacion((Object) 3, (Object) 5, "L"));
		assertEquals(true, op.evaluarOperacion("abc", "ABC", "="));
		assertEquals(true, op.evaluarOperacion("abd", "ABC", "G"));
		assertEquals(true, op.evaluarOperacion(new DateMotor("01/02/2024"), "20240201", "="));
		// Both sides are dates in different formats; 29/02/2024 is later than 28/02/2024.
		assertEquals(true, op.evaluarOperacion((Object) new DateMotor("2024-02-29"), (Object) new DateMotor("28022024"), "G"));
		// Dos fechas vacias son iguales
		assertEquals(true, op.evaluarOperacion(new DateMotor(""), new DateMotor(""), "="));
		// Un numero en texto frente a un entero se compara como numero; un doble, redondeado en decimal
		assertEquals(true, op.evaluarOperacion((Object) "10", (Object) 9, "G"));
		// As a binary double, 2.675 is just below 2.675, so it reaches 2.68 only if rounded as a
		// decimal.
		assertEquals(true, op.evaluarOperacion(2.675d, (Object) "2.68", "=", 2));
	}

	@Test
	public void fechasSinValorONegativoSonError() throws Exception {
		for (String operador : new String[] { "H", "N" }) {
			try {
				// 31/02/2024 is not a real date; both operators must throw instead of returning a
				// result.
				op.evaluarOperacion(new DateMotor("31/02/2024"), "01/01/2024", operador);
				fail(operador);
			} catch (ExceptionMotor ex) {
				// esperado
			}
		}
	}

	/** Dos Long, o un Float y un Integer, se comparan como numeros */
	@Test
	public void comparaLongYFloat() throws Exception {
		assertEquals(true, op.evaluarOperacion((Object) 5L, (Object) 7L, "L"));
		assertEquals(true, op.evaluarOperacion((Object) 1.5f, (Object) 1, "G"));
	}

	/** Un entero frente a un Long fuera del rango de int se compara como numero */
	@Test
	public void enteroFrenteALongGrande() throws Exception {
		// 3000000000 exceeds the int range; narrowing it would make it negative and turn the
		// comparison around.
		assertEquals(true, op.evaluarOperacion(1, (Object) 3000000000L, "L", -1));
	}
}
