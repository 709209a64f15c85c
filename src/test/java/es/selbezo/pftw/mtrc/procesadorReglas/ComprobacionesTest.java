package es.selbezo.pftw.mtrc.procesadorReglas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.selbezo.pftw.mtrc.motor.FactoriaMotor;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * Comprobaciones de NIF, fechas, cuenta bancaria y c&oacute;digo postal, tal como las da el motor.
 */
public class ComprobacionesTest {

	private Comprobaciones c;

	@Before
	public void motor() throws Exception {
		// Each test casts what the engine returns; a different class there fails setup, not an
		// assertion.
		c = (Comprobaciones) FactoriaMotor.getMotor().getClaseComprobaciones();
	}

	@Test
	public void nifDePersonaYDeEmpresa() throws Exception {
		// 12345678 mod 23 is 14, whose control letter is Z; the same digits with A must fail.
		assertTrue(c.nifFisica("12345678Z"));
		assertTrue(c.nifFisica("X1234567L"));
		assertFalse(c.nifFisica("12345678A"));
		// A letter-first company NIF is rejected as a personal NIF and accepted below as a company
		// one.
		assertFalse(c.nifFisica("B12345674"));
		assertTrue(c.nifJuridica("B12345674"));
		assertTrue(c.nifJuridica("Q2826000H"));
		assertFalse(c.nifJuridica("12345678Z"));
		assertTrue(c.nifRegimenAtribucionRentas(new Object[] { "E12345674" }));
		assertFalse(c.nifRegimenAtribucionRentas(new Object[] { "B12345674" }));
		assertTrue(c.nifValido(new Object[] { "1234567-L" }));
		assertFalse(c.nifValido(new Object[] { "A5881850A" }));
		assertTrue(c.nombreyNif(new Object[] { "12345678Z", "GARCIA LOPEZ JUAN" }));
		assertFalse(c.nombreyNif(new Object[] { "12345678Z", "GARCIA" }));
	}

	@Test
	public void fechas() throws Exception {
		BigDecimal a2024 = new BigDecimal("2024");
		assertTrue(c.validarFecha(new Object[] { "20240229", a2024, a2024 }));
		assertFalse(c.validarFecha(new Object[] { "20230229", new BigDecimal("2023"), a2024 }));
		assertFalse(c.validarFecha(new Object[] { "20250101", a2024, a2024 }));
		// The span must go past one year: 01/01/2024 to 31/12/2024 stays within it, to 01/01/2025
		// does not.
		assertFalse(c.superaUnAnno("01/01/2024", "31/12/2024"));
		assertTrue(c.superaUnAnno("01/01/2024", "01/01/2025"));
		assertEquals("1", c.establecerEj("01/01/2024", "31/12/2024"));
		assertEquals("3", c.establecerEj("01/03/2024", "30/06/2024"));
		// The dash separator is accepted, and an impossible date (June has 30 days) gives 0 rather
		// than an exception.
		assertEquals(Integer.valueOf(2024), c.dameEjercicio("15-06-2024"));
		assertEquals(Integer.valueOf(0), c.dameEjercicio("31/06/2024"));
		// Dias entre dos ejercicios: 1/7/2024 a 31/12/2024, 184; 1/1/2025 a 31/3/2025, 90
		assertEquals(Integer.valueOf(274), c.establecerNumeroDias("01/07/2024", "31/03/2025"));
		// 2024 is a leap year: 184 days in 2023 plus 91 up to 31/3/2024 gives 275.
		assertEquals(Integer.valueOf(275), c.establecerNumeroDias("01/07/2023", "31/03/2024"));
	}

	@Test
	public void cuentaBancaria() throws Exception {
		assertTrue(c.valCntaPCadena(new Object[] { "21000418450200051332" }));
		assertFalse(c.valCntaPCadena(new Object[] { "21000418460200051332" }));
		// An all-zero account is rejected while an empty string is accepted.
		assertFalse(c.valCntaPCadena(new Object[] { "00000000000000000000" }));
		assertTrue(c.valCntaPCadena(new Object[] { "" }));
		assertEquals(0, c.validaCuentaCorriente("2100-0418-45-0200051332"));
		// Altering the last digit of the account number, which the second control digit covers,
		// gives 2.
		assertEquals(2, c.validaCuentaCorriente("21000418450200051333"));
	}

	@Test
	public void codigoPostal() throws Exception {
		assertTrue(c.validarCodigoPostal(new Object[] { "28001" }));
		assertTrue(c.validarCodigoPostal(new Object[] { "52006" }));
		// Province prefixes 00 and 53 are outside the valid range; 52 is accepted.
		assertFalse(c.validarCodigoPostal(new Object[] { "00999" }));
		assertFalse(c.validarCodigoPostal(new Object[] { "53001" }));
		assertFalse(c.validarCodigoPostal(new Object[] { "2800A" }));
		assertFalse(c.validarCodigoPostal(new Object[] { "2800" }));
	}

	/** Una cuenta con mas de 23 caracteres no es correcta */
	@Test
	public void cuentaDemasiadoLarga() throws Exception {
		// 20 digits and 3 dashes make 23 characters; the trailing "-1" brings it to 25.
		assertEquals(Integer.valueOf(1), c.validaCuentaCliente("2100-0418-45-0200051332-1"));
	}

	/** Un justificante de 13 caracteres con una letra no es valido (no es un error) */
	@Test
	public void justificanteConLetra() throws Exception {
		assertFalse(c.comprobarNumeroJustificante("1234567890A23"));
	}

	/** Redondear un entero lo deja igual, tambien por encima de 2^24 */
	@Test
	public void rndDeEntero() throws Exception {
		// 16777217 is 2^24 + 1, the first int a float cannot hold, so rounding through float would
		// change it.
		assertEquals(16777217, c.rnd(16777217));
	}

	/** Redondear un long lo deja igual, tambien fuera del rango de int */
	@Test
	public void rndDeLong() throws Exception {
		// 3000000001 exceeds Integer.MAX_VALUE (2147483647), so narrowing to int would change it.
		assertEquals(3000000001L, c.rnd(3000000001L));
	}

	/** El valor absoluto de una cadena negativa es positivo (y redondeado) */
	@Test
	public void absDeCadenaNegativa() throws Exception {
		// 12.345 rounded half up to two decimals gives 12.35.
		assertEquals("12.35", c.abs((Object) "-12.345"));
	}

	/** Con un locale cuya fecha corta no es dia/mes/año, una campaña que empieza hoy da cero dias */
	@Test
	public void numeroDeReferenciaConOtroLocale() throws Exception {
		Locale antes = Locale.getDefault();
		// The US short date is month/day/year, so a parser relying on the default format would
		// misread the date.
		Locale.setDefault(Locale.US);
		try {
			String hoy = new SimpleDateFormat("ddMMyyyy").format(new Date());
			// "9999", los 8 digitos del NIF y los dias
			assertEquals("00", c.generaNumeroDeReferencia("12345678Z", hoy).substring(12, 14));
		}
		finally {
			// Restored so later tests run with the original default locale.
			Locale.setDefault(antes);
		}
	}
}
