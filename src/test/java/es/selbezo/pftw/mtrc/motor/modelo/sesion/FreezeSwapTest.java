package es.selbezo.pftw.mtrc.motor.modelo.sesion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.SesionDeEjemplo;
import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.Motor;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Congelar una sesi&oacute;n y restaurar o descartar lo congelado, y swap a
 * disco de una sesi&oacute;n ociosa y vuelta, con el jar del modelo de ejemplo.
 */
public class FreezeSwapTest extends SesionDeEjemplo {

	private List<String> mensajes;

	/** Declaracion (NIF) con dos detalles (A y B), en el segundo */
	@Before
	public void conDatos() throws Exception {
		// The listener is attached before the data is built, so later swap messages are recorded.
		mensajes = escuchaMensajes();
		// After setup, NIF is "12345678Z", there are two details, and the current one is the
		// second (CONCEPTO "B").
		declaracion();
		detalle("A", "1");
		detalle("B", "2");
	}

	@After
	public void despues() throws Exception {
		FactoriaMotor.removeEventosMensajes();
	}

	/** Ficheros de swap de la sesion en el directorio temporal */
	private static File[] ficherosSwap(String id) {
		// Swap files are named SWAP<id>_*.ser and live in java.io.tmpdir.
		return new File(System.getProperty("java.io.tmpdir"))
				.listFiles((d, n) -> n.startsWith("SWAP" + id + "_") && n.endsWith(".ser"));
	}

	/** Un freeze completo devuelve datos y posiciones; uno de solo posicion, solo las posiciones */
	@Test
	public void freezeCompletoYSoloPosicion() throws Exception {
		sesion.freezeSesionCompleta();
		assertTrue(sesion.isFreezed());
		op.establecerPartida("NIF", "X");
		op.move("DETALLE", 1);
		op.anniadirRegistro("DETALLE");
		sesion.unfreeze();
		assertFalse(sesion.isFreezed());
		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		// The full freeze restored the data, so the third detail added under freeze is gone.
		assertEquals(2, op.recordCount("DETALLE"));
		assertEquals("DECLARACION[1]/DETALLE[2]", op.getLocalizacion("DETALLE"));

		sesion.freezeSesionSoloPosicion();
		op.move("DETALLE", 1);
		op.establecerPartida("CONCEPTO", "C");
		sesion.unfreeze();
		// A position-only freeze restores only the cursor; the CONCEPTO change made on detail 1
		// survives.
		assertEquals("DECLARACION[1]/DETALLE[2]", op.getLocalizacion("DETALLE"));
		op.move("DETALLE", 1);
		assertEquals("C", op.obtenerPartidaString("CONCEPTO"));
	}

	/** Cancelar un freeze mantiene los cambios y deja la sesion sin congelar */
	@Test
	public void cancelarFreezeMantieneLosCambios() throws Exception {
		sesion.freezeSesionCompleta();
		op.establecerPartida("NIF", "X");
		sesion.cancelfreeze();
		assertFalse(sesion.isFreezed());
		assertEquals("X", op.obtenerPartidaString("NIF"));
		try {
			sesion.unfreeze();
			fail("sin freeze");
		}
		catch (ExceptionMotor ex) {
			// Once cancelled, nothing is left to restore, and the exact message is asserted.
			assertEquals("llame antes a freeze", ex.getMessage());
		}
	}

	/** Un segundo freeze con la misma variable falla y conserva el primero; otra variable es independiente */
	@Test
	public void segundoFreeze() throws Exception {
		sesion.freezeSesionCompleta();
		op.establecerPartida("NIF", "X");
		// A named freeze is kept apart from the unnamed one; unfreezing BERR restores "X", and the
		// unnamed unfreeze then restores the original value.
		sesion.freezeSesionCompleta("BERR");
		op.establecerPartida("NIF", "Y");
		try {
			sesion.freezeSesionSoloPosicion();
			fail("segundo freeze");
		}
		catch (ExceptionMotor ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("no se puede freeze dos veces"));
		}
		assertTrue(sesion.isFreezed());
		sesion.unfreeze("BERR");
		assertEquals("X", op.obtenerPartidaString("NIF"));
		sesion.unfreeze();
		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
	}

	/**
	 * Con timeout de swap, una sesion ociosa sale a disco y vuelve
	 * con getSesion (mismo id, datos, punteros y banderas); la que se usa no sale.
	 */
	@Test
	public void swapDeSesionOciosaYVuelta() throws Exception {
		// Un motor con timeout de swap, como el de FactoriaMotor.getMotor(500): vacia las listas
		// (estaticas) de modelos y sesiones, y al cerrarse las deja vacias para los demas tests
		cierraSesion();
		motor = (IMotor) FuncionesUtiles.getFuncionesUtiles().getInstancia(Motor.class, new Object[] {500});
		try {
			motor.addModelo(ALIAS, new Object[] {JAR});
			nuevaSesion(null);
			conDatos();
			ISesionExtendida ociosa = sesion;
			String id = ociosa.getId();
			// These settings are changed before the swap so the round trip below can check each of
			// them.
			op.establecerEstado("NOMBRE", 254);
			ociosa.createPtr("P2", "DETALLE");
			ociosa.setIgnorarRegistrosDeEstados(true);
			ociosa.setModoSilencioso(true);
			ociosa.setFuncionesErrorComportamientoEspecial(true);
			ociosa.notifica(false);
			ociosa.addPartidaQueHizoSaltarRegla(7, "NIF");
			ISesion activa = motor.getSesion(motor.addSesion(motor.getModelo(ALIAS)), ALIAS);

			// el swap acaba cerrando la sesion que sale (su arbol queda vacio)
			for (int i = 0; i < 200 && !ociosa.getVarNodoPrincipal().isEmpty(); i++) {
				// Touching the active session each round keeps it below the timeout, so it never
				// swaps.
				activa.getOperaciones().recordCount("DECLARACION"); // en uso
				Thread.sleep(50);
			}
			assertTrue(mensajes.toString(), mensajes.contains("SWAP DE " + id));
			assertFalse(mensajes.contains("SWAP DE " + activa.getId()));
			// Exactly one file is written per swapped session.
			assertEquals(1, ficherosSwap(id).length);

			// getSesion brings the session back from disk and deletes its file.
			ISesionExtendida vuelta = (ISesionExtendida) motor.getSesion(id, ALIAS);
			assertTrue(mensajes.contains("UNSWAP DE " + id));
			assertEquals(0, ficherosSwap(id).length);
			assertEquals(id, vuelta.getId());
			assertEquals(ALIAS, vuelta.getAliasModelo());
			op = vuelta.getOperaciones();
			assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
			assertEquals(254, op.obtenerEstado("NOMBRE"));
			assertEquals("DECLARACION[1]/DETALLE[2]", op.getLocalizacion("DETALLE"));
			assertEquals("B", op.obtenerPartidaString("CONCEPTO"));
			assertEquals(1, vuelta.getPtrList().size());
			assertTrue(vuelta.existsPtr("P2"));
			assertTrue(vuelta.getIgnorarRegistrosDeEstados());
			assertTrue(vuelta.isModoSilencioso());
			assertTrue(vuelta.isFuncionesErrorComportamientoEspecial());
			assertFalse(((Sesion) vuelta).isPartidayTablasListenersEnabled());
			assertEquals("NIF", vuelta.partidaQueHizoSaltarRegla(7));
			// A second getSesion returns the restored object itself, without another unswap.
			assertSame(vuelta, motor.getSesion(id, ALIAS));
		}
		finally {
			motor.dispose();
			sesion = null;
		}
	}

	/** Un unSwap fallido (alias que no esta cargado) deja la sesion en disco para el siguiente getSesion */
	@Test
	public void unSwapFallidoDejaLaSesionEnDisco() throws Exception {
		String id = sesion.getId();
		// The sleep gives the session an idle time greater than zero before checkSwap runs.
		Thread.sleep(5);
		motor.checkSwap();
		try {
			motor.getSesion(id, "NOEXISTE");
			fail("alias no cargado");
		}
		catch (Exception ex) {
			assertEquals("Sesion " + id + " no encontrada!!!", ex.getMessage());
		}
		// The failed unswap left the file in place, so the correct alias can still restore the
		// session.
		assertEquals(1, ficherosSwap(id).length);
		assertEquals("B", motor.getSesion(id, ALIAS).getOperaciones().obtenerPartidaString("CONCEPTO"));
		assertEquals(0, ficherosSwap(id).length);
	}

	/** unSwap de una sesion que no salio a disco (o que no existe) no hace nada */
	@Test
	public void unSwapDeSesionNoSwapeada() throws Exception {
		motor.unSwap(sesion.getId(), ALIAS);
		// "0" is not a session id; unSwap does nothing for it.
		motor.unSwap("0", ALIAS);
		assertSame(sesion, motor.getSesion(sesion.getId(), ALIAS));
		assertFalse(mensajes.toString(), mensajes.contains("UNSWAP DE " + sesion.getId()));
		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
	}

	/**
	 * checkSwap a mano: getSesion() trae la unica sesion del disco, y el
	 * dispose del motor con una sesion en disco la cierra y borra su fichero.
	 */
	@Test
	public void disposeDelMotorConSesionSwapeada() throws Exception {
		String id = sesion.getId();
		Thread.sleep(5);
		motor.checkSwap(); // timeout 0: sale toda sesion ociosa
		assertEquals(1, ficherosSwap(id).length);
		// With no arguments, getSesion returns the only session, restoring it from disk.
		ISesion s = motor.getSesion();
		assertEquals(id, s.getId());
		assertEquals("12345678Z", s.getOperaciones().obtenerPartidaString("NIF"));

		Thread.sleep(5);
		motor.checkSwap();
		// Swapping out again leaves one file, not two.
		assertEquals(1, ficherosSwap(id).length);
		motor.dispose();
		sesion = null;
		// Disposing the motor closes the swapped-out session and deletes its file.
		assertEquals(0, ficherosSwap(id).length);
		try {
			motor.getSesion(id, ALIAS);
			fail("motor cerrado");
		}
		catch (Exception ex) {
			assertEquals("Sesion " + id + " no encontrada!!!", ex.getMessage());
		}
	}
}
