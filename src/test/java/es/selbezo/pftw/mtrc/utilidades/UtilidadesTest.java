package es.selbezo.pftw.mtrc.utilidades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Reglas propias de las utilidades que ning&uacute;n trabajo recorre entero.
 */
public class UtilidadesTest {

	private final FuncionesUtiles fu = FuncionesUtiles.getFuncionesUtiles();

	@Test
	public void rellenaPorLaIzquierdaYNoRecorta() {
		assertEquals("00123", fu.rellena("123", '0', 5, true));
		assertEquals("AB   ", fu.rellena("AB", ' ', 5));
		assertEquals("ABCDEF", fu.rellena("ABCDEF", ' ', 5));
		assertEquals("AB", fu.rellena("AB", ' ', -1));
	}

	@Test
	public void splitLiteralConservaVaciosYLosCodificadosNoSeParten() throws Exception {
		assertArrayEquals(new String[] { "a.b", "", "c", "" }, StringUtility.getStringUtility().split("a.b||c|", "|"));
		String valor = "1:2=3;4,5%";
		String[] p = StringUtility.getStringUtility().split("X=" + fu.codificaCadena(valor) + ":Y=2", ":");
		assertEquals(2, p.length);
		assertEquals(valor, fu.desCodificaCadena(StringUtility.getStringUtility().split(p[0], "=")[1]));
	}

	@Test
	public void redondeoAlMedioHaciaArribaSinErrorBinario() throws Exception {
		assertEquals("1.01", Formatear.getFormatear().redondea(1.005d, 2).toString());
		assertEquals("-3", Formatear.getFormatear().redondea("-2.5", 0).toString());
		assertEquals("12.30", Formatear.getFormatear().redondea(new java.math.BigDecimal("12.3"), 2).toString());
		assertEquals(2.68d, Formatear.getFormatear().formatoDoble(2.675d, 2), 0d);
	}

	@Test
	public void ficheroIntermedioSoloSeUsaSiSeVuelcaUnaLinea() throws Exception {
		byte[] original = "1AAA\r\n".getBytes(StandardCharsets.ISO_8859_1);
		FicherosIntermedios fi = new FicherosIntermedios();
		fi.inicializa();
		fi.abrirFichero(original);
		fi.nuevaLinea("1AAA", false);
		assertEquals(original, fi.abrirFichero(original).getBytes());
		fi.nuevaLinea("1BBB", true);
		fi.abrirFichero(original);
		// Un paso que no graba nada no pierde la versi&oacute;n corregida
		assertEquals("1BBB\r\n", new String(fi.abrirFichero(original).getBytes(), StandardCharsets.ISO_8859_1));
		fi.eliminarFicheroVirtual();
		assertEquals(original, fi.abrirFichero(original).getBytes());
	}

	@Test
	public void selloSeEscribeEnSuSitioYNoDependeDeSuContenidoPrevio() throws Exception {
		byte[] datos = "CABECERA             FIN".getBytes(StandardCharsets.ISO_8859_1);
		String sello = fu.selloPos(datos, 8, 'M');
		assertEquals(13, sello.length());
		assertEquals('M', sello.charAt(12));
		assertEquals("CABECERA" + sello + "FIN", new String(datos, StandardCharsets.ISO_8859_1));
		assertEquals(sello, fu.selloPos(datos, 8, 'M'));
		byte[] otros = "CABECERA             FIM".getBytes(StandardCharsets.ISO_8859_1);
		assertNotEquals(sello, fu.selloPos(otros, 8, 'M'));
	}
}
