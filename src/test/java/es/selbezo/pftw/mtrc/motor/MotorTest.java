package es.selbezo.pftw.mtrc.motor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.SesionDeEjemplo;
import es.selbezo.pftw.mtrc.SesionDeEjemplo;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.Modelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrc.utilidades.GeneradorDinamicoClases;
import es.selbezo.pftw.mtrc.utilidades.GestorDatosXml;
import es.selbezo.pftw.mtrc.utilidades.GestorDatosXmldeOpciones;
import es.selbezo.pftw.mtrc.utilidades.JarClassLoader;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
		// Every test starts with the example model loaded under ALIAS, and the motor holds its jar
		// open.
		motor.addModelo(ALIAS, new Object[] {JAR});
	}

	@After
	public void despues() throws Exception {
		// Some tests have already disposed ALIAS, so any exception here is ignored.
		try {
			motor.disposeModelo(ALIAS);
		}
		catch (Exception ex) {
			// el test ya lo quito
		}
		// The listener belongs to the factory, not to this motor, so it has to be removed or it
		// keeps collecting messages from later tests.
		FactoriaMotor.removeEventosMensajes();
	}

	/** Un solo motor; el escuchador recibe sus mensajes hasta que se quita; al pararlo suelta sus modelos */
	@Test
	public void arranqueYParadaConEscuchador() throws Exception {
		// The factory returns one shared motor on every call.
		assertSame(motor, FactoriaMotor.getMotor());
		String cargado = "Modelo " + ALIAS + " cargado de " + JAR;
		assertTrue(mensajes.toString(), mensajes.contains(cargado));

		// With the listener removed, the reload below must add no second "cargado" message, so the
		// count stays at 1.
		FactoriaMotor.removeEventosMensajes();
		motor.dispose();
		// This only works because dispose released ALIAS; otherwise it would fail with "Alias o
		// Modelo ya existe!!!".
		motor.addModelo(ALIAS, new Object[] {JAR});
		assertEquals(1, Collections.frequency(mensajes, cargado));
	}

	/** El modelo y su configuracion vienen del jar, no del class path; quitado ya no se encuentra */
	@Test
	public void modeloDesdeSuJar() throws Exception {
		// Models are found by alias regardless of case.
		IModelo m = motor.getModelo(ALIAS.toLowerCase());
		assertEquals(JAR, m.getNombreCompletoJar());
		Class<?> clase = m.getGestorConfiguracion().getClass();
		assertEquals("es.selbezo.pftw.modeloejemplo.GestorConfiguracionEjemplo", clase.getName());
		// The configuration class has a different loader from the test's, which shows it came from
		// the jar and not from the class path.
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
		// This model is built directly and is not registered in the motor, only in the factory's
		// static map.
		IModelo m = (IModelo) FuncionesUtiles.getFuncionesUtiles().getInstancia(Modelo.class, new Object[] {JAR, "ORIGEN"});
		FactoriaMotor.addMapModelos("ORIGEN", m, "1");
		motor.addModeloClonado("CLON", FactoriaMotor.getModeloEstatico("ORIGEN"));
		// "Clonado" registers the same instance: the object under CLON is m itself, and m's alias
		// has been overwritten.
		assertSame(m, motor.getModelo("clon"));
		assertEquals("CLON", m.getAlias());
		String id = motor.addSesion(m);
		assertEquals("CLON", motor.getSesion(id, "CLON").getAliasModelo());
		motor.disposeSesion(id);
		motor.disposeModelo("CLON");
		// The static map outlives the motor, so the entry is removed here to keep it out of other
		// tests.
		FactoriaMotor.borraMapModelos("ORIGEN");
		assertEquals(null, FactoriaMotor.getModeloEstatico("ORIGEN"));
	}

	/** Abrir, buscar, recorrer su configuracion y cerrar una sesion y su origen de datos */
	@Test
	public void sesionConOrigenDeDatos() throws Exception {
		String id = motor.addSesion(motor.getModelo(ALIAS));
		ISesion s = motor.getSesion(id, ALIAS);
		assertTrue(s.abrirConexionOrigenDatos());
		// The first record added to an empty table returns 1.
		assertEquals(1, s.getOperaciones().anniadirRegistro("DECLARACION"));

		IRegTabla t = (IRegTabla) s.getGestorConfiguracionLooper().getPrimerElemento("Tablas");
		int tablas = 0;
		// The looper walks one element at a time and returns null after the last one; the example
		// model has two tables, DECLARACION and DETALLE.
		for (; t != null; t = (IRegTabla) s.getGestorConfiguracionLooper().getSiguienteElemento())
			tablas++;
		assertEquals(2, tablas);

		s.cerrarConexionOrigenDatos();
		try {
			// Any exception counts, since only the failure itself is checked.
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
		// After reopening, the active key is 0 and every level is at [0], as in a fresh store.
		assertEquals(0, s.getOperaciones().obtenerClaveActiva("DECLARACION"));
		assertEquals("DECLARACION[0]/DETALLE[0]", s.getOperaciones().getLocalizacion("DETALLE"));
		try {
			// DETALLE depends on DECLARACION, which has no current record after the reopen, so
			// adding a detail fails.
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
		// Sorted because the order of the loaded list is not asserted.
		Collections.sort(trans);
		assertEquals(Arrays.asList("transBOE.xml", "transXML.xml"), trans);
		assertEquals("Suministros", m.getGestorDatosAuxiliares().getRegistro("CONCEPTOS", "02"));
		// The table is looked up in lower case here and in upper case above, and both find it; it
		// has three entries.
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
			// The message names the blocking session id in brackets.
			assertTrue(ex.getMessage().contains("[" + id + "] esta asociada"));
		}
		// A refused dispose leaves the model and the session still linked.
		assertSame(motor.getModelo(ALIAS), motor.getSesion(id, ALIAS).getModelo());
		motor.disposeSesion(id);
	}

	/** Copia del jar del modelo que nadie mas abre, con ruta relativa */
	private static File copiaDelJar() throws IOException {
		// Copying into a separate file checks a jar that the loaded model does not hold open. The
		// path is relative to the working directory.
		File copia = new File("target", "copia-" + ALIAS + ".jar");
		Files.copy(new File(JAR).toPath(), copia.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return copia;
	}

	/** Buscar en el jar un recurso que no tiene no lo deja abierto */
	@Test
	public void recursoQueNoEstaNoDejaElJarAbierto() throws Exception {
		File copia = copiaDelJar();
		assertNull(new JarClassLoader(MotorTest.class.getClassLoader(), copia.getPath()).getResourceAsStream("noExiste.xml"));
		assertFalse(SesionDeEjemplo.abierto(copia));
		copia.delete();
	}

	/** Una clase que solo esta en el jar se carga con el cargador indicado */
	@Test
	public void claseDelJarConSuCargador() throws Exception {
		GeneradorDinamicoClases g = new GeneradorDinamicoClases(JAR, new JarClassLoader(MotorTest.class.getClassLoader(), JAR));
		assertNotNull(g.loadClassFromJarFile("es.selbezo.pftw.modeloejemplo.ValidadorEjemplo"));
	}

	/** Una clase que no se puede crear no deja abierto el jar */
	@Test
	public void claseQueNoSeCreaNoDejaElJarAbierto() throws Exception {
		File copia = copiaDelJar();
		// A missing class yields null, not an exception.
		assertNull(new GeneradorDinamicoClases(copia.getPath()).loadClassFromJarFile("es.selbezo.pftw.modeloejemplo.NoExiste"));
		assertFalse(SesionDeEjemplo.abierto(copia));
		copia.delete();
	}

	private static GestorDatosXml auxiliares(String xml) throws Exception {
		GestorDatosXml g = new GestorDatosXml();
		g.setInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return g;
	}

	/** Una tabla auxiliar con id en minusculas se encuentra */
	@Test
	public void tablaAuxiliarConIdEnMinusculas() throws Exception {
		// Here the table is declared with an id attribute; the next test uses the element name
		// instead.
		GestorDatosXml g = auxiliares("<tablas><tabla id=\"conceptos\"><Entrada Clave=\"01\">Alquiler</Entrada></tabla></tablas>");
		assertEquals("Alquiler", g.getRegistro("conceptos", "01"));
	}

	/** Un comentario antes del elemento raiz no deja las tablas sin cargar */
	@Test
	public void tablasAuxiliaresConComentarioDelante() throws Exception {
		assertEquals("Alquiler", auxiliares("<!-- tablas del modelo --><tablas><CONCEPTOS><Entrada Clave=\"01\">Alquiler</Entrada></CONCEPTOS></tablas>").getRegistro("CONCEPTOS", "01"));
	}

	/** Las relaciones indentadas dan solo las claves de sus Relacionada */
	@Test
	public void relacionIndentada() throws Exception {
		// The whitespace text between elements must be skipped, so only the two Relacionada
		// children count.
		GestorDatosXml g = auxiliares("<tablas>\n <CONCEPTOS><Entrada Clave=\"01\">Alquiler</Entrada><Entrada Clave=\"02\">Suministros</Entrada></CONCEPTOS>\n"
				+ " <RELACION_TIPOS_CONCEPTOS>\n  <Entrada Clave=\"A\">\n   <Relacionada>01</Relacionada>\n   <Relacionada>02</Relacionada>\n  </Entrada>\n"
				+ " </RELACION_TIPOS_CONCEPTOS>\n</tablas>");
		// "tipos" and "conceptos" resolve to RELACION_TIPOS_CONCEPTOS, key "A". Each result pairs
		// a related key with its text in CONCEPTOS, for example "02" with "Suministros".
		List<ITipoDatosCampoValor> r = g.getTablaFiltrada("tipos", "conceptos", "A");
		assertEquals(2, r.size());
		assertEquals("01", r.get(0).getNombreCampo());
		assertEquals("Suministros", r.get(1).getValor());
	}

	private static GestorDatosXmldeOpciones opciones(String generico, String especifico) throws Exception {
		GestorDatosXmldeOpciones g = new GestorDatosXmldeOpciones();
		// The flag marks the stream: true for generic options, false for specific ones.
		g.setInputStream(new ByteArrayInputStream(generico.getBytes(StandardCharsets.UTF_8)), true);
		if (especifico != null)
			g.setInputStream(new ByteArrayInputStream(especifico.getBytes(StandardCharsets.UTF_8)), false);
		return g;
	}

	/** La opcion especifica gana a la generica tambien en getOpciones */
	@Test
	public void opcionEspecificaGanaEnTodas() throws Exception {
		GestorDatosXmldeOpciones g = opciones("<opciones><opcion nombre=\"EJERCICIO\"><VALOR>2023</VALOR></opcion></opciones>",
				"<opciones><opcion nombre=\"EJERCICIO\"><VALOR>2024</VALOR></opcion></opciones>");
		assertEquals(Arrays.asList("2024"), g.getOpcion("EJERCICIO"));
		assertEquals(Arrays.asList("2024"), g.getOpciones().get("EJERCICIO"));
	}

	/** Una opcion con nombre en minusculas se encuentra */
	@Test
	public void opcionConNombreEnMinusculas() throws Exception {
		GestorDatosXmldeOpciones g = opciones("<opciones><opcion nombre=\"ejercicio\"><VALOR>2024</VALOR></opcion></opciones>", null);
		assertEquals(Arrays.asList("2024"), g.getOpcion("ejercicio"));
	}

	/** Con una sesion en el swap se quita otro modelo, pero no el suyo */
	@Test
	public void disposeModeloConSesionEnSwap() throws Exception {
		motor.addModelo("OTRO", new Object[] {JAR});
		String id = motor.addSesion(motor.getModelo(ALIAS));
		try {
			// The sleep makes the session's idle time greater than zero, so checkSwap sends it to
			// disk under this motor's timeout.
			Thread.sleep(5);
			motor.checkSwap();
			motor.disposeModelo("OTRO");
			try {
				// A session on disk still counts as associated, so its model cannot be disposed.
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
