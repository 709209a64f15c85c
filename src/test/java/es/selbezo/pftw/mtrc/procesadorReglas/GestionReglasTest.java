package es.selbezo.pftw.mtrc.procesadorReglas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.SesionDeEjemplo;
import es.selbezo.pftw.mtrc.motor.IPartidaModificada;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionReglas;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Reglas del modelo de ejemplo, sus funciones, la comprobacion de la declaracion y los listeners, a traves del motor y del jar de ejemplo
 */
public class GestionReglasTest extends SesionDeEjemplo {

	private IGestionReglas gr;

	@Before
	public void conDeclaracion() throws Exception {
		gr = sesion.getGestionReglas();
		// Every test starts with exactly one DECLARACION record.
		op.anniadirRegistro("DECLARACION");
	}

	/** Un campo modificado calcula la cuota y un NIF erroneo levanta el error del modelo */
	@Test
	public void partidaModificadaCalculaYLevantaErrores() throws Exception {
		assertTrue(gr.partidaModificada("BASE", "1000"));
		assertTrue(gr.partidaModificada("TIPO", "21"));
		// 1000 at 21 percent gives 210.00, with two decimals.
		assertEquals("210.00", op.obtenerPartidaString("CUOTA"));

		assertFalse(gr.partidaModificada("NIF", "12345678A"));
		List<IRegError> errores = gr.getListaErroresEnReglas();
		assertEquals(Arrays.asList("1001"), ids(errores));
		assertEquals("NIF", errores.get(0).getCampoError());
		// Rule 3 is the one that raised the NIF error.
		assertEquals(3, gr.getUltimaReglaProcesada());
		assertEquals("NIF", gr.partidaQueHizoSaltarRegla());

		// La llamada siguiente empieza sin los errores de la anterior
		assertTrue(gr.partidaModificada("NIF", "12345678Z"));
		assertTrue(gr.getListaErroresEnReglas().isEmpty());
	}

	/** El total suma los importes de los registros de detalle */
	@Test
	public void totalSobreLosDetalles() throws Exception {
		op.anniadirRegistro("DETALLE");
		gr.partidaModificada("IMPORTE", "100.50");
		op.anniadirRegistro("DETALLE");
		gr.partidaModificada("IMPORTE", "20");
		assertEquals("120.50", op.obtenerPartidaString("TOTAL"));
		assertEquals(2, op.obtenerClaveActiva("DETALLE"));
	}

	/** Las reglas llaman por su nombre a las funciones del modelo y a las del motor */
	@Test
	public void ejecutarFuncion() throws Exception {
		// Del validador del modelo, de Comprobaciones (nombre(Object[])) y con la sesion delante
		assertEquals(Boolean.FALSE, gr.ejecutarFuncion(sesion, "tipoVigente", new Object[] {"7"}));
		assertEquals(Boolean.TRUE, gr.ejecutarFuncion(sesion, "nifValido", new Object[] {"12345678Z"}));
		// No DETALLE record exists yet.
		assertEquals(Boolean.FALSE, gr.ejecutarFuncion(sesion, "hayRegistros", new Object[] {"DETALLE"}));
		try {
			gr.ejecutarFuncion(sesion, "funcionQueNoExiste", new Object[] {"x"});
			fail("funcion desconocida");
		} catch (ExceptionMotor ex) {
			assertTrue(ex.getMessage().contains("funcionQueNoExiste"));
		}
		// La regla 5 usa la funcion propia del validador
		assertFalse(gr.partidaModificada("TIPO", "7"));
		assertEquals(Arrays.asList("1004"), ids(gr.getListaErroresEnReglas()));
	}

	/** La comprobacion de la declaracion recorre todos los registros */
	@Test
	public void comprobarDeclaracion() throws Exception {
		// With no DETALLE record, error 1003 is the only error.
		List<String> sinDetalle = ids(gr.comprobarDeclaracion("", null).getListaErrores());
		assertEquals(Arrays.asList("1003"), sinDetalle);

		op.establecerPartida("NIF", "12345678A");
		op.anniadirRegistro("DETALLE");
		op.establecerPartida("IMPORTE", "-5");
		op.anniadirRegistro("DETALLE");
		op.establecerPartida("IMPORTE", "5");
		op.anniadirRegistro("DETALLE");
		op.establecerPartida("IMPORTE", "-1");
		// The position is moved to 2 before the check, so the check must restore it.
		op.move("DETALLE", 2);

		List<IRegError> errores = gr.comprobarDeclaracion("", null).getListaErrores();
		List<String> ids = ids(errores);
		assertEquals(1, ids.stream().filter("1001"::equals).count());
		// The amounts -5 and -1 each raise 1002; 5 does not.
		assertEquals(2, ids.stream().filter("1002"::equals).count());
		assertFalse(ids.contains("1003"));
		// Deja la posicion como estaba y no escribe: TOTAL no se ha calculado
		assertEquals(2, op.obtenerClaveActiva("DETALLE"));
		assertEquals("0", op.obtenerPartidaString("TOTAL").replace(".00", ""));

		// Maximo de errores de la sesion
		sesion.setMaximoDeErroresPersonalizado(2);
		assertEquals(2, gr.comprobarDeclaracion("", null).getListaErrores().size());
	}

	/** Avisos que reciben los listeners de los tests */
	private final List<String> avisos = new ArrayList<String>();

	/**
	 * Records every notice in order in avisos, so the tests can check both count and order.
	 */
	private final IPartidaModificada listener = new IPartidaModificada() {
		private static final long serialVersionUID = 1L;
		public void refrescaPartida(String nombrePartida, long registroActual, long numeroRegistros, String estado, int valor) {
			avisos.add(nombrePartida);
		}
		public void registroAniadido(String nombrePartida, long registroActual, long numeroRegistros) {
			avisos.add("+" + nombrePartida + " " + registroActual + "/" + numeroRegistros);
		}
		public void registroEliminado(String nombrePartida, long registroActual, long numeroRegistros) {
			avisos.add("-" + nombrePartida + " " + registroActual + "/" + numeroRegistros);
		}
		public void refrescaPartida() {
		}
	};

	/** Los listeners de partida y de tabla se enteran de lo que cambian las reglas */
	@Test
	public void listenersAvisados() throws Exception {
		sesion.setListenersPartidaModificada(Collections.singletonMap("CUOTA", Arrays.asList(listener)));
		sesion.setListenersTablaModificada(Collections.singletonMap("DECLARACION", Arrays.asList(listener)));

		gr.partidaModificada("TIPO", "10");
		gr.partidaModificada("BASE", "50");
		// Each modification notifies CUOTA and then its table, DECLARACION: four notices for two
		// calls.
		assertEquals(Arrays.asList("CUOTA", "DECLARACION", "CUOTA", "DECLARACION"), avisos);
		Map<?, ?> afectadas = (Map<?, ?>) sesion.getListaPartidasAfectadasPorPartidaModificada();
		// BASE 50 at TIPO 10 gives 5.00.
		assertEquals("5.00", ((PartidaModificadaReglas) afectadas.get("CUOTA")).getValor());
		assertTrue(afectadas.containsKey("BASE"));

		// Con los listeners deshabilitados no se avisa
		gr.setPartidayTablasListenersEnabled(false);
		gr.partidaModificada("BASE", "60");
		// Still the four earlier notices; the third call added none.
		assertEquals(4, avisos.size());
	}

	/** Los listeners de la tabla se enteran de los registros a&ntilde;adidos y eliminados, salvo en modo silencioso */
	@Test
	public void listenersDeRegistrosAniadidosYEliminados() throws Exception {
		sesion.setListenersTablaModificada(Collections.singletonMap("DETALLE", Arrays.asList(listener)));
		op.anniadirRegistro("DETALLE");
		op.anniadirRegistro("DETALLE");
		op.move("DETALLE", 1);
		assertTrue(op.borrarRegistro("DETALLE"));
		// Each notice gives position and record count; after deleting record 1 of 2, the remaining
		// record is 1 of 1.
		assertEquals(Arrays.asList("+DETALLE 1/1", "+DETALLE 2/2", "-DETALLE 1/1"), avisos);

		sesion.setModoSilencioso(true);
		op.anniadirRegistro("DETALLE");
		// Silent mode adds no notice for the new record.
		assertEquals(3, avisos.size());
	}

	/** Cascada de dos reglas: BASE -> regla 1 escribe CUOTA -> regla 6 de CUOTA notifica */
	@Test
	public void cascadaDeDosReglas() throws Exception {
		gr.partidaModificada("TIPO", "21");
		gr.partidaModificada("BASE", "100000");
		// 100000 at 21 percent gives 21000.00.
		assertEquals("21000.00", op.obtenerPartidaString("CUOTA"));
		assertEquals(1, gr.getNotificaciones().size());
		assertEquals("CUOTA", gr.getNotificaciones().get(0).getPartida());
		// La misma cuota: la regla de CUOTA no vuelve a saltar
		gr.partidaModificada("BASE", "100000");
		// Notifications are not carried over from the previous call.
		assertTrue(gr.getNotificaciones().isEmpty());
	}

	/** Un campo cerrado no lo escribe el usuario, aunque si las reglas */
	@Test
	public void campoCerrado() throws Exception {
		assertFalse(gr.partidaModificada("CUOTA", "5"));
		assertTrue(gr.isErrorPartidaModificadaSobreCampoCerrado());
		// The rejected value is not written; CUOTA keeps zero.
		assertEquals("0", op.obtenerPartidaString("CUOTA").replace(".00", ""));

		assertTrue(gr.partidaModificada("BASE", "10"));
		// The flag clears on the next successful call.
		assertFalse(gr.isErrorPartidaModificadaSobreCampoCerrado());
	}

	/** La regla de otro discriminante no salta hasta que se fija el discriminante */
	@Test
	public void reglaDeOtroDiscriminante() throws Exception {
		gr.partidaModificada("BASE", "10");
		// The rule belongs to COMPLEMENTARIA, so it stays silent until that discriminant is set.
		assertTrue(gr.getNotificaciones().isEmpty());
		gr.setDiscriminante("COMPLEMENTARIA");
		gr.partidaModificada("BASE", "20");
		assertEquals(1, gr.getNotificaciones().size());
		assertTrue(gr.getNotificaciones().get(0).getMensaje().startsWith("Declaraci"));
	}

	/** chequear empieza sin errores y no escribe, salvo en modo liquidacion */
	@Test
	public void chequearSinDuplicarNiEscribir() throws Exception {
		op.establecerPartida("NIF", "12345678A");
		assertFalse(gr.chequear("NIF"));
		assertFalse(gr.chequear("NIF"));
		// Two checks of the same field leave one error, not two.
		assertEquals(1, gr.getListaErroresEnReglas().size());

		op.establecerPartida("TIPO", "10");
		op.establecerPartida("BASE", "30");
		gr.chequear("BASE");
		assertEquals("0", op.obtenerPartidaString("CUOTA").replace(".00", ""));
		gr.chequear("BASE", true);
		// Only liquidation mode writes the result: BASE 30 at TIPO 10 gives 3.00.
		assertEquals("3.00", op.obtenerPartidaString("CUOTA"));
	}

	/** Con las reglas canceladas no se escribe ni se calcula hasta el reset */
	@Test
	public void cancelacion() throws Exception {
		gr.partidaModificada("TIPO", "10");
		sesion.cancelaReglasEnCurso();
		assertTrue(gr.isCancelaReglasEnCurso());
		assertFalse(gr.partidaModificada("BASE", "40"));
		// While cancelled even the modified field itself is not written.
		assertEquals("0", op.obtenerPartidaString("BASE").replace(".00", ""));
		gr.resetCancelaReglasEnCurso();
		assertTrue(gr.partidaModificada("BASE", "40"));
		// TIPO 10, set before the cancellation, still applies: 40 at 10 percent gives 4.00.
		assertEquals("4.00", op.obtenerPartidaString("CUOTA"));
	}
}
