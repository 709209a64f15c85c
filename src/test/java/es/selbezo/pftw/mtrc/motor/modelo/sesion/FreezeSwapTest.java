package es.selbezo.pftw.mtrc.motor.modelo.sesion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.ejemplo.Ejemplo;
import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperaciones;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Trabajos 8 (congelar una sesi&oacute;n y restaurar o descartar lo congelado)
 * y 11 (swap a disco de una sesi&oacute;n ociosa y vuelta), con el jar del
 * modelo de ejemplo.
 */
public class FreezeSwapTest {

	private static final String ALIAS = "EJEMPLO-FREEZE";
	private static final String JAR = System.getProperty("rutaModeloEjemplo", "target/modelo-ejemplo.jar");

	private IMotor motor;
	private final List<String> mensajes = new CopyOnWriteArrayList<String>();

	@Before
	public void antes() throws Exception {
		FactoriaMotor.addEventosMensajes(new Ejemplo.Escuchador() {
			private static final long serialVersionUID = 1L;

			@Override
			public void eventoInformacionDebug(String mensaje) {
				mensajes.add(mensaje);
			}

			@Override
			public void eventoAviso(String mensaje) {
				mensajes.add(mensaje);
			}
		});
		motor = FactoriaMotor.getMotor();
		try {
			motor.getModelo(ALIAS);
		}
		catch (Exception ex) {
			motor.addModelo(ALIAS, new Object[] {JAR});
		}
	}

	@After
	public void despues() throws Exception {
		FactoriaMotor.getMotor(0); // para el hilo del swap
		FactoriaMotor.removeEventosMensajes();
	}

	/** Sesion con una declaracion (NIF) y dos detalles (A y B), en el segundo */
	private ISesionExtendida sesionConDatos() throws Exception {
		String id = motor.addSesion(motor.getModelo(ALIAS));
		ISesionExtendida s = (ISesionExtendida) motor.getSesion(id, ALIAS);
		IGestionOperaciones op = s.getOperaciones();
		op.anniadirRegistro("DECLARACION");
		op.establecerPartida("NIF", "12345678Z");
		for (String concepto : new String[] {"A", "B"}) {
			op.anniadirRegistro("DETALLE");
			op.establecerPartida("CONCEPTO", concepto);
		}
		return s;
	}

	/** Ficheros de swap de la sesion en el directorio temporal */
	private static File[] ficherosSwap(String id) {
		return new File(System.getProperty("java.io.tmpdir"))
				.listFiles((d, n) -> n.startsWith("SWAP" + id + "_") && n.endsWith(".ser"));
	}

	/** Trabajo 8: un freeze completo devuelve datos y posiciones; uno de solo posicion, solo las posiciones */
	@Test
	public void freezeCompletoYSoloPosicion() throws Exception {
		ISesionExtendida s = sesionConDatos();
		IGestionOperaciones op = s.getOperaciones();

		s.freezeSesionCompleta();
		assertTrue(s.isFreezed());
		op.establecerPartida("NIF", "X");
		op.move("DETALLE", 1);
		op.anniadirRegistro("DETALLE");
		s.unfreeze();
		assertFalse(s.isFreezed());
		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		assertEquals(2, op.recordCount("DETALLE"));
		assertEquals("DECLARACION[1]/DETALLE[2]", op.getLocalizacion("DETALLE"));

		s.freezeSesionSoloPosicion();
		op.move("DETALLE", 1);
		op.establecerPartida("CONCEPTO", "C");
		s.unfreeze();
		assertEquals("DECLARACION[1]/DETALLE[2]", op.getLocalizacion("DETALLE"));
		op.move("DETALLE", 1);
		assertEquals("C", op.obtenerPartidaString("CONCEPTO"));
		motor.disposeSesion(s.getId());
	}

	/** Cancelar un freeze mantiene los cambios y deja la sesion sin congelar */
	@Test
	public void cancelarFreezeMantieneLosCambios() throws Exception {
		ISesionExtendida s = sesionConDatos();
		s.freezeSesionCompleta();
		s.getOperaciones().establecerPartida("NIF", "X");
		s.cancelfreeze();
		assertFalse(s.isFreezed());
		assertEquals("X", s.getOperaciones().obtenerPartidaString("NIF"));
		try {
			s.unfreeze();
			fail("sin freeze");
		}
		catch (ExceptionMotor ex) {
			assertEquals("llame antes a freeze", ex.getMessage());
		}
		motor.disposeSesion(s.getId());
	}

	/** Un segundo freeze con la misma variable falla y conserva el primero; otra variable es independiente */
	@Test
	public void segundoFreeze() throws Exception {
		ISesionExtendida s = sesionConDatos();
		IGestionOperaciones op = s.getOperaciones();
		s.freezeSesionCompleta();
		op.establecerPartida("NIF", "X");
		s.freezeSesionCompleta("BERR");
		op.establecerPartida("NIF", "Y");
		try {
			s.freezeSesionSoloPosicion();
			fail("segundo freeze");
		}
		catch (ExceptionMotor ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("no se puede freeze dos veces"));
		}
		assertTrue(s.isFreezed());
		s.unfreeze("BERR");
		assertEquals("X", op.obtenerPartidaString("NIF"));
		s.unfreeze();
		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		motor.disposeSesion(s.getId());
	}

	/**
	 * Trabajo 11: con timeout de swap, una sesion ociosa sale a disco y vuelve
	 * con getSesion (mismo id, datos, punteros y banderas); la que se usa no sale.
	 */
	@Test
	public void swapDeSesionOciosaYVuelta() throws Exception {
		ISesionExtendida ociosa = sesionConDatos();
		String id = ociosa.getId();
		ociosa.createPtr("P2", "DETALLE");
		ociosa.setIgnorarRegistrosDeEstados(true);
		ociosa.setModoSilencioso(true);
		ociosa.setFuncionesErrorComportamientoEspecial(true);
		ociosa.notifica(false);
		ociosa.addPartidaQueHizoSaltarRegla(7, "NIF");
		ISesion activa = motor.getSesion(motor.addSesion(motor.getModelo(ALIAS)), ALIAS);

		motor = FactoriaMotor.getMotor(200);
		assertEquals(200, motor.getTimeOutSwap());
		// el swap acaba cerrando la sesion que sale (su arbol queda vacio)
		for (int i = 0; i < 200 && !ociosa.getVarNodoPrincipal().isEmpty(); i++) {
			activa.getOperaciones().recordCount("DECLARACION"); // en uso
			Thread.sleep(50);
		}
		assertTrue(mensajes.toString(), mensajes.contains("SWAP DE " + id));
		assertFalse(mensajes.contains("SWAP DE " + activa.getId()));
		assertEquals(1, ficherosSwap(id).length);
		motor = FactoriaMotor.getMotor(0);

		ISesionExtendida vuelta = (ISesionExtendida) motor.getSesion(id, ALIAS);
		assertTrue(mensajes.contains("UNSWAP DE " + id));
		assertEquals(0, ficherosSwap(id).length);
		assertEquals(id, vuelta.getId());
		assertEquals(ALIAS, vuelta.getAliasModelo());
		IGestionOperaciones op = vuelta.getOperaciones();
		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		assertEquals("DECLARACION[1]/DETALLE[2]", op.getLocalizacion("DETALLE"));
		assertEquals("B", op.obtenerPartidaString("CONCEPTO"));
		assertEquals(1, vuelta.getPtrList().size());
		assertTrue(vuelta.existsPtr("P2"));
		assertTrue(vuelta.getIgnorarRegistrosDeEstados());
		assertTrue(vuelta.isModoSilencioso());
		assertTrue(vuelta.isFuncionesErrorComportamientoEspecial());
		assertFalse(((Sesion) vuelta).isPartidayTablasListenersEnabled());
		assertEquals("NIF", vuelta.partidaQueHizoSaltarRegla(7));
		assertSame(vuelta, motor.getSesion(id, ALIAS));
		motor.disposeSesion(id);
		motor.disposeSesion(activa.getId());
	}

	/** unSwap de una sesion que no salio a disco (o que no existe) no hace nada */
	@Test
	public void unSwapDeSesionNoSwapeada() throws Exception {
		ISesionExtendida s = sesionConDatos();
		motor.unSwap(s.getId(), ALIAS);
		motor.unSwap("0", ALIAS);
		assertSame(s, motor.getSesion(s.getId(), ALIAS));
		assertFalse(mensajes.toString(), mensajes.contains("UNSWAP DE " + s.getId()));
		assertEquals("12345678Z", s.getOperaciones().obtenerPartidaString("NIF"));
		motor.disposeSesion(s.getId());
	}

	/**
	 * checkSwap a mano: getSesion() trae la unica sesion del disco, y el
	 * dispose del motor con una sesion en disco la cierra y borra su fichero.
	 */
	@Test
	public void disposeDelMotorConSesionSwapeada() throws Exception {
		motor.dispose();
		motor.addModelo(ALIAS, new Object[] {JAR});
		String id = sesionConDatos().getId();
		Thread.sleep(5);
		motor.checkSwap(); // timeout 0: sale toda sesion ociosa
		assertEquals(1, ficherosSwap(id).length);
		ISesion s = motor.getSesion();
		assertEquals(id, s.getId());
		assertEquals("12345678Z", s.getOperaciones().obtenerPartidaString("NIF"));

		Thread.sleep(5);
		motor.checkSwap();
		assertEquals(1, ficherosSwap(id).length);
		motor.dispose();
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
