package es.selbezo.pftw.mtrc.motor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.SesionDeEjemplo;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.Modelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Arranque del motor, carga del modelo de ejemplo
 * desde su jar, sesiones y datos del modelo; y sus caminos de error.
 */
public class MotorTest {

	private static final String ALIAS = "MOTORTEST";
	private static final String JAR = SesionDeEjemplo.JAR;

	private IMotor motor;
	private List<String> mensajes;

	@Before
	public void antes() throws Exception {
		mensajes = SesionDeEjemplo.escuchaMensajes();
		motor = FactoriaMotor.getMotor();
		motor.addModelo(ALIAS, new Object[] {JAR});
	}

	@After
	public void despues() throws Exception {
		try {
			motor.disposeModelo(ALIAS);
		}
		catch (Exception ex) {
			// el test ya lo quito
		}
		FactoriaMotor.removeEventosMensajes();
	}

	/** Un solo motor; el escuchador recibe sus mensajes hasta que se quita; al pararlo suelta sus modelos */
	@Test
	public void arranqueYParadaConEscuchador() throws Exception {
		assertSame(motor, FactoriaMotor.getMotor());
		String cargado = "Modelo " + ALIAS + " cargado de " + JAR;
		assertTrue(mensajes.toString(), mensajes.contains(cargado));

		FactoriaMotor.removeEventosMensajes();
		motor.dispose();
		motor.addModelo(ALIAS, new Object[] {JAR});
		assertEquals(1, Collections.frequency(mensajes, cargado));
	}

	/** El modelo y su configuracion vienen del jar, no del class path; quitado ya no se encuentra */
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
			assertEquals("Modelo " + ALIAS + " no encontrado!!!", ex.getMessage());
		}
	}

	/** Un modelo guardado en el mapa estatico de la factoria se da de alta clonado con otro alias */
	@Test
	public void modeloClonado() throws Exception {
		IModelo m = (IModelo) FuncionesUtiles.getFuncionesUtiles().getInstancia(Modelo.class, new Object[] {JAR, "ORIGEN"});
		FactoriaMotor.addMapModelos("ORIGEN", m, "1");
		motor.addModeloClonado("CLON", FactoriaMotor.getModeloEstatico("ORIGEN"));
		assertSame(m, motor.getModelo("clon"));
		assertEquals("CLON", m.getAlias());
		String id = motor.addSesion(m);
		assertEquals("CLON", motor.getSesion(id, "CLON").getAliasModelo());
		motor.disposeSesion(id);
		motor.disposeModelo("CLON");
		FactoriaMotor.borraMapModelos("ORIGEN");
		assertEquals(null, FactoriaMotor.getModeloEstatico("ORIGEN"));
	}

	/** Abrir, buscar, recorrer su configuracion y cerrar una sesion y su origen de datos */
	@Test
	public void sesionConOrigenDeDatos() throws Exception {
		String id = motor.addSesion(motor.getModelo(ALIAS));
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
			assertEquals("Sesion " + id + " no encontrada!!!", ex.getMessage());
		}
	}

	/** Al reabrir el origen de datos las posiciones son las de un almacenamiento vacio */
	@Test
	public void origenReabiertoSinPosiciones() throws Exception {
		String id = motor.addSesion(motor.getModelo(ALIAS));
		ISesion s = motor.getSesion(id, ALIAS);
		s.abrirConexionOrigenDatos();
		s.getOperaciones().anniadirRegistro("DECLARACION");
		s.getOperaciones().anniadirRegistro("DETALLE");
		s.cerrarConexionOrigenDatos();
		s.abrirConexionOrigenDatos();
		assertEquals(0, s.getOperaciones().obtenerClaveActiva("DECLARACION"));
		assertEquals("DECLARACION[0]/DETALLE[0]", s.getOperaciones().getLocalizacion("DETALLE"));
		try {
			s.getOperaciones().anniadirRegistro("DETALLE");
			fail("detalle sin declaracion");
		}
		catch (Exception ex) {
			assertTrue(ex.getMessage().contains("no tiene registro actual"));
		}
		motor.disposeSesion(id);
	}

	/** Opciones, ficheros TRANS y tablas auxiliares del jar */
	@Test
	public void opcionesYDatosAuxiliares() throws Exception {
		IModelo m = motor.getModelo(ALIAS);
		assertEquals(Arrays.asList("2024"), m.getGestorDatosOpciones().getOpcion("ejercicio"));
		assertArrayEquals(new String[] {"transXML.xml"}, m.getFicherosTrans("TRANSXML"));
		List<String> trans = new java.util.ArrayList<String>();
		for (ITipoDatosCampoValor t : m.getListadoTransCargados())
			trans.add(t.getNombreCampo() + (t.getValor().contains("<TRANS") ? "" : " sin contenido"));
		Collections.sort(trans);
		assertEquals(Arrays.asList("transBOE.xml", "transXML.xml"), trans);
		assertEquals("Suministros", m.getGestorDatosAuxiliares().getRegistro("CONCEPTOS", "02"));
		assertEquals(3, m.getGestorDatosAuxiliares().getTabla("conceptos").size());
	}

	/** Un alias ya cargado no se vuelve a cargar, y no se quita un modelo que usa una sesion */
	@Test
	public void modeloRepetidoOEnUso() throws Exception {
		try {
			motor.addModelo(ALIAS, new Object[] {JAR});
			fail("alias repetido");
		}
		catch (Exception ex) {
			assertEquals("Alias o Modelo ya existe!!!", ex.getMessage());
		}
		String id = motor.addSesion(motor.getModelo(ALIAS));
		try {
			motor.disposeModelo(ALIAS);
			fail("modelo en uso");
		}
		catch (Exception ex) {
			assertTrue(ex.getMessage().contains("[" + id + "] esta asociada"));
		}
		assertSame(motor.getModelo(ALIAS), motor.getSesion(id, ALIAS).getModelo());
		motor.disposeSesion(id);
	}

	/** Con una sesion en el swap se quita otro modelo, pero no el suyo */
	@Test
	public void disposeModeloConSesionEnSwap() throws Exception {
		motor.addModelo("OTRO", new Object[] {JAR});
		String id = motor.addSesion(motor.getModelo(ALIAS));
		try {
			Thread.sleep(5);
			motor.checkSwap();
			motor.disposeModelo("OTRO");
			try {
				motor.disposeModelo(ALIAS);
				fail("modelo en uso");
			}
			catch (Exception ex) {
				assertTrue(ex.getMessage(), ex.getMessage().contains("[" + id + "] esta asociada"));
			}
		}
		finally {
			motor.disposeSesion(id);
		}
	}

	/** Con la entrada TRANS del BOE en la sesion, el gestor XML es el de la opcion TRANSXML */
	@Test
	public void gestorXMLConEntradaBOE() throws Exception {
		IModelo m = motor.getModelo(ALIAS);
		ISesion s = motor.getSesion(motor.addSesion(m), ALIAS);
		try {
			s.setEntradaTransOpciones("TRANSBOE");
			m.getGestorTraduccionesBOE(s);
			assertEquals("Declaracion", m.getGestorTraduccionesXML(s).getTablaRaiz());
		}
		finally {
			motor.disposeSesion(s.getId());
		}
	}
}
