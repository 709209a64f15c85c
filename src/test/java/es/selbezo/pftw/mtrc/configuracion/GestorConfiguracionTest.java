/*
 * Checks configuration lookups against a GestorConfiguracionGenerado that llena rebuilds before
 * each test. It holds entry BASE in table DATOS, tables DATOS at level 0 and Detalle at level 1,
 * error 1001 on field NIF, and rules 1 to 3 on partida BASE. Further tests cover lookups after the
 * store is closed, clones of RegEntrada, RegRelacionada and RegRegla, and esInputStream.
 */
package es.selbezo.pftw.mtrc.configuracion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrp.configuracion.IRegRegla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * B&uacute;squedas de configuraci&oacute;n de GestorConfiguracion sobre un GestorConfiguracionGenerado
 * lleno de registros Reg*.
 */
public class GestorConfiguracionTest {

	private GestorConfiguracionGenerado gc;

	/**
	 * Builds a rule whose other fields are fixed and registers it under its id as a string key.
	 * The partidas are copied into a new ArrayList, so later calls can replace them.
	 */
	private RegRegla regla(int id, String tipo, String... partidas) {
		RegRegla r = new RegRegla();
		r.inicializaRegRegla(id, "BASE G 0", "CUOTA=BASE*TIPO", "", "CUOTA", "", tipo);
		r.setPartidas(new ArrayList<String>(Arrays.asList(partidas)));
		gc.getConjuntoDeReglas().put(String.valueOf(id), r);
		return r;
	}

	@Before
	public void llena() throws Exception {
		gc = new GestorConfiguracionGenerado();
		RegEntrada base = new RegEntrada();
		base.inicializaRegEntrada("BASE", "DATOS", "N", "0");
		gc.getConjuntoDeEntradas().put("BASE", base);
		gc.getConjuntoDeTablas().put("DATOS", new RegTabla("DATOS", 0));
		gc.getConjuntoDeTablas().put("Detalle", new RegTabla("Detalle", 1));
		RegError err = new RegError();
		err.inicializaRegError("1001", "NIF");
		gc.getConjuntoDeErrores().put("1001", err);
		regla(1, "C", "BASE");
		regla(2, "V", "BASE");
		regla(3, "C", "BASE", "TIPO");
		// The ids are strings that match the keys used by regla.
		gc.getConjuntoDePartidaConReglas().put("BASE", Arrays.asList("1", "2", "3", "99"));
	}

	@Test
	public void buscaEntradasTablasErroresYReglas() throws Exception {
		// A name with a bracketed suffix such as BASE(2) is expected to resolve to entry BASE. A
		// table stored as Detalle is expected to be found as DETALLE.
		assertEquals("DATOS", gc.getEntrada("BASE(2)").getIdTabla());
		assertEquals("Detalle", gc.getTabla("DETALLE").getIdTabla());
		assertEquals("DATOS", gc.getTablaNivel(0).getIdTabla());
		// Errors and rules are stored under string keys but looked up here by the int 1001 and the
		// long 3.
		assertEquals("NIF", gc.getError(1001).getCampoError());
		assertEquals(3, gc.getRegla(3L).getIdRegla());
		// La regla 99 no existe: se salta
		List<IRegRegla> reglas = gc.getReglasDePartida("BASE");
		assertEquals(3, reglas.size());
		Map<String, List<IRegRegla>> porTipo = gc.getReglasDePartidaClasificadas("BASE");
		// Rules 1 and 3 have type C and rule 2 has type V, which gives groups of two and one.
		assertEquals(2, porTipo.get("C").size());
		assertEquals(1, porTipo.get("V").size());
	}

	@Test
	public void trasCerrarLasBusquedasFallanConContexto() throws Exception {
		// Once the store is closed, getEntrada must throw with the entry name as context, while
		// the error and rule lookups return null and an empty list instead.
		assertTrue(gc.cerrarAlmacenamiento());
		try {
			gc.getEntrada("BASE");
			fail();
		} catch (ExceptionMotor ex) {
			assertEquals("Entrada BASE", ex.getInformacionExtra());
		}
		assertNull(gc.getErrorIfExists("1001"));
		assertTrue(gc.getReglasDePartida("BASE").isEmpty());
		try {
			gc.abrirAlmacenamiento(null);
			fail();
		} catch (ExceptionMotor ex) {
			// El gestor generado no se puede reabrir
		}
	}

	/** La copia de una entrada conserva su valor por defecto aunque recorra el tipo de dato despues */
	@Test
	public void copiaDeEntradaConSuValorPorDefecto() throws Exception {
		RegEntrada e = new RegEntrada();
		e.inicializaRegEntrada("TIPO", "DATOS", "Entero", "7");
		// Twenty extra properties are added before cloning, and the initial value 7 must survive
		// alongside them.
		for (int i = 0; i < 20; i++)
			e.setPropiedad("P" + i, "x");
		assertEquals("7", e.clone().getValorInicial());
	}

	/** Las listas puestas con su setter (de cualquier clase) se copian al clonar */
	@Test
	public void copiaDeRelacionadaYReglaConListasFijas() throws Exception {
		RegRelacionada r = new RegRelacionada();
		r.setTablaRelacionada(Arrays.asList("DETALLE"));
		assertEquals(Arrays.asList("DETALLE"), r.clone().getTablaRelacionada());
		RegRegla regla = regla(4, "C");
		// regla(4, "C") first sets an empty ArrayList. This call replaces it with a fixed-size
		// Arrays.asList list, which the clone must still copy.
		regla.setPartidas(Arrays.asList("BASE"));
		assertEquals(Arrays.asList("BASE"), regla.clone().getPartidas());
	}

	/** null no es un InputStream */
	@Test
	public void nullNoEsInputStream() {
		assertFalse(gc.esInputStream(null));
		assertTrue(gc.esInputStream(new ByteArrayInputStream(new byte[0])));
	}
}
