package es.selbezo.pftw.mtrc.motor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.ejemplo.Ejemplo;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Trabajos 1, 2, 3 y 16: arranque del motor, carga del modelo de ejemplo
 * desde su jar, sesiones y datos del modelo; y sus caminos de error.
 */
public class MotorTest {

	private static final String ALIAS = "MOTORTEST";
	private static final String JAR = System.getProperty("rutaModeloEjemplo", "target/modelo-ejemplo.jar");

	private IMotor motor;
	private final List<String> mensajes = new ArrayList<String>();
	private final List<String> sesiones = new ArrayList<String>();

	@Before
	public void antes() throws Exception {
		FactoriaMotor.addEventosMensajes(new Ejemplo.Escuchador() {
			private static final long serialVersionUID = 1L;

			@Override
			public void eventoInformacionDebug(String mensaje) {
				mensajes.add(mensaje);
			}
		});
		motor = FactoriaMotor.getMotor();
		motor.addModelo(ALIAS, new Object[] {JAR});
	}

	@After
	public void despues() throws Exception {
		for (String id : sesiones) {
			try {
				motor.disposeSesion(id);
			}
			catch (Exception ex) {
				// el test ya la cerro
			}
		}
		try {
			motor.disposeModelo(ALIAS);
		}
		catch (Exception ex) {
			// el test ya lo quito
		}
		FactoriaMotor.removeEventosMensajes();
	}

	private String abrirSesion() throws Exception {
		String id = motor.addSesion(motor.getModelo(ALIAS));
		sesiones.add(id);
		return id;
	}

	/** Trabajo 1: un solo motor, y sus mensajes llegan al escuchador */
	@Test
	public void motorUnicoConEscuchador() throws Exception {
		assertSame(motor, FactoriaMotor.getMotor());
		assertTrue(mensajes.toString(), mensajes.contains("Modelo " + ALIAS + " cargado de " + JAR));
	}

	/** Trabajo 2: el modelo y su configuracion vienen del jar, no del class path */
	@Test
	public void modeloDesdeSuJar() throws Exception {
		IModelo m = motor.getModelo(ALIAS.toLowerCase());
		assertEquals(JAR, m.getNombreCompletoJar());
		Class<?> clase = m.getGestorConfiguracion().getClass();
		assertEquals("es.selbezo.pftw.modeloejemplo.GestorConfiguracionEjemplo", clase.getName());
		assertNotSame(MotorTest.class.getClassLoader(), clase.getClassLoader());
		assertEquals(1, m.getGestorConfiguracion().getTabla("DETALLE").getNivel());
		assertEquals("DECLARACION", m.getGestorConfiguracion().getEntrada("NIF").getIdTabla());

		motor.disposeModelo(ALIAS);
		try {
			motor.getModelo(ALIAS);
			fail("modelo quitado");
		}
		catch (Exception ex) {
			assertTrue(ex.getMessage().contains("no encontrado"));
		}
	}

	/** Trabajo 3: abrir, buscar, recorrer su configuracion y cerrar una sesion */
	@Test
	public void sesionConOrigenDeDatos() throws Exception {
		String id = abrirSesion();
		ISesion s = motor.getSesion(id, ALIAS);
		assertTrue(s.abrirConexionOrigenDatos());
		assertEquals(1, s.getOperaciones().anniadirRegistro("DECLARACION"));

		IRegTabla t = (IRegTabla) s.getGestorConfiguracionLooper().getPrimerElemento("Tablas");
		int tablas = 0;
		for (; t != null; t = (IRegTabla) s.getGestorConfiguracionLooper().getSiguienteElemento())
			tablas++;
		assertEquals(2, tablas);

		s.cerrarConexionOrigenDatos();
		try {
			s.getOperaciones().recordCount("DECLARACION");
			fail("origen cerrado");
		}
		catch (Exception ex) {
			// esperado
		}
		motor.disposeSesion(id);
		try {
			motor.getSesion(id, ALIAS);
			fail("sesion cerrada");
		}
		catch (Exception ex) {
			assertTrue(ex.getMessage().contains("no encontrada"));
		}
	}

	/** Trabajo 16: opciones y tablas auxiliares del jar */
	@Test
	public void opcionesYDatosAuxiliares() throws Exception {
		IModelo m = motor.getModelo(ALIAS);
		assertEquals(Arrays.asList("2024"), m.getGestorDatosOpciones().getOpcion("ejercicio"));
		assertEquals("Suministros", m.getGestorDatosAuxiliares().getRegistro("CONCEPTOS", "02"));
		assertEquals(3, m.getGestorDatosAuxiliares().getTabla("conceptos").size());
	}

	@Test
	public void aliasDesconocido() throws Exception {
		try {
			motor.getModelo("NOEXISTE");
			fail("alias desconocido");
		}
		catch (Exception ex) {
			assertEquals("Modelo NOEXISTE no encontrado!!!", ex.getMessage());
		}
	}

	@Test
	public void aliasYaCargado() throws Exception {
		try {
			motor.addModelo(ALIAS, new Object[] {JAR});
			fail("alias repetido");
		}
		catch (Exception ex) {
			assertEquals("Alias o Modelo ya existe!!!", ex.getMessage());
		}
	}

	@Test
	public void sesionNoEncontrada() throws Exception {
		try {
			motor.disposeSesion("0");
			fail("sesion inexistente");
		}
		catch (Exception ex) {
			assertEquals("Sesion 0 no encontrada!!!", ex.getMessage());
		}
	}

	@Test
	public void noSeQuitaUnModeloEnUso() throws Exception {
		String id = abrirSesion();
		try {
			motor.disposeModelo(ALIAS);
			fail("modelo en uso");
		}
		catch (Exception ex) {
			assertTrue(ex.getMessage().contains("[" + id + "] esta asociada"));
		}
		assertSame(motor.getModelo(ALIAS), motor.getSesion(id, ALIAS).getModelo());
	}
}
