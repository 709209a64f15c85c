package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.SesionDeEjemplo;
import es.selbezo.pftw.mtrc.configuracion.RegError;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.xml.ExportacionXML;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.xml.IExportacionXML;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.GestorTraduccionesXML;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.xml.IGestorTraduccionesXML;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.IReglasValidacion;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.ReglasDeclaracion;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosAExportar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

/**
 * Exportacion e importacion XML con el TRANS XML del modelo de
 * ejemplo (transXML.xml: Declaracion con sus partidas y un Detalle por fila de DETALLE,
 * con la FECHA como atributo "fecha" del Importe).
 */
public class XMLTest extends SesionDeEjemplo {

	/**
	 * The second Detalle has no FECHA, so its Importe is written without the fecha attribute.
	 */
	private static final String DETALLES = "<Detalle><Concepto>VENTAS</Concepto><Importe fecha='15/03/2024'>1234.50</Importe></Detalle>"
			+ "<Detalle><Concepto>ALQUILER</Concepto><Importe>7.00</Importe></Detalle>";

	@Before
	public void conTransXML() throws Exception {
		sesion.setEntradaTransOpciones("TRANSXML");
	}

	private static String xml(String detalles) {
		// Builds the exact export text, including the XML header and attribute quoting. N20.50 is
		// the NumSigno form of -20.50.
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\" ?>"
				+ "<Declaracion><NIF>12345678Z</NIF><Nombre>EMPRESA EJEMPLO</Nombre><Ejercicio>2024</Ejercicio>"
				+ "<Complementaria>false</Complementaria><Total>N20.50</Total>" + detalles + "</Declaracion>";
	}

	private String exporta() throws Exception {
		IExportacionXML exp = (IExportacionXML) sesion.getClaseExportacionXML();
		return new String((byte[]) exp.exportaBytes(aExportar()).getListaFicheros().get(0), StandardCharsets.ISO_8859_1);
	}

	private IReglasValidacion importa(String xml) throws Exception {
		// Each import starts a new session, so the rows read afterwards come only from the
		// imported XML.
		nuevaSesion("TRANSXML");
		IReglasValidacion rv = (IReglasValidacion) sesion.getClaseReglasValidacionXML();
		rv.reglasDeValidacion(xml.getBytes(StandardCharsets.ISO_8859_1));
		return rv;
	}

	/** Valores de las partidas en la fila n de DETALLE */
	private String fila(int n, String... partidas) throws Exception {
		// Rows are counted from 1.
		op.move("DETALLE", n);
		String ret = "";
		for (String p : partidas)
			ret += (ret.length() > 0 ? " " : "") + op.obtenerPartidaString(p);
		return ret;
	}

	/** La declaracion sale como XML, un Detalle por fila y la fecha como atributo del importe */
	@Test
	public void exportaDeclaracionComoXML() throws Exception {
		declaracion();
		detalle("VENTAS", "1234.5");
		op.establecerPartida("FECHA", "15/03/2024");
		detalle("ALQUILER", "7");
		// On export, 1234.5 becomes 1234.50 and 7 becomes 7.00.
		assertEquals(xml(DETALLES), exporta());
	}

	/** Los valores con &amp;, &lt; o la comilla de los atributos salen escapados; el XML se vuelve a importar */
	@Test
	public void valoresEscapados() throws Exception {
		declaracion();
		op.establecerPartida("NOMBRE", "Gil & Hijos SA");
		detalle("Tubos <20mm", "1");
		// Attribute values are quoted with single quotes, so the apostrophe is written as &apos;.
		op.establecerPartida("FECHA", "d'x");
		String exportado = exporta();
		assertTrue(exportado, exportado.contains("<Nombre>Gil &amp; Hijos SA</Nombre>")
				&& exportado.contains("<Concepto>Tubos &lt;20mm</Concepto><Importe fecha='d&apos;x'>"));
		// The escaped text has to import back to the original values.
		importa(exportado);
		assertEquals("Gil & Hijos SA", op.obtenerPartidaString("NOMBRE"));
		assertEquals("Tubos <20mm 1", fila(1, "CONCEPTO", "IMPORTE"));
	}

	/** Cada tabla del XML es un registro de la sesion con sus campos */
	@Test
	public void importaDeclaracionXML() throws Exception {
		IReglasValidacion rv = importa(xml(DETALLES));
		assertTrue(rv.isCorrecto());
		assertEquals(1, op.recordCount("DECLARACION"));
		// TOTAL is read back as -20.5, without the trailing zero.
		assertEquals("12345678Z EMPRESA EJEMPLO -20.5", op.obtenerPartidaString("NIF") + " " + op.obtenerPartidaString("NOMBRE")
				+ " " + op.obtenerPartidaString("TOTAL"));
		assertEquals(2, op.recordCount("DETALLE"));
		assertEquals("VENTAS 1234.5 15/03/2024", fila(1, "CONCEPTO", "IMPORTE", "FECHA"));
		assertEquals("ALQUILER 7 ", fila(2, "CONCEPTO", "IMPORTE", "FECHA"));
		// Maps each table to the row numbers added from the XML.
		assertEquals("{DECLARACION=[1], DETALLE=[1, 2]}", new TreeMap<>(rv.getRegistrosAgregados()).toString());
	}

	/** Solo el atributo que el TRANS une a un campo entra, a su partida (sin distinguir mayusculas) */
	@Test
	public void atributosComoCampos() throws Exception {
		// The fecha on Concepto is not linked to a field and is ignored. FECHA on Importe enters
		// even though it is in uppercase.
		importa(xml("<Detalle><Concepto fecha='01/01/2000'>A</Concepto><Importe FECHA='31/12/2024'>5</Importe></Detalle>"));
		assertEquals("A 5 31/12/2024", fila(1, "CONCEPTO", "IMPORTE", "FECHA"));
	}

	/** Sin filas de DETALLE no sale ningun Detalle; al importarlo la regla de declaracion avisa (1003) */
	@Test
	public void tablaSinRegistros() throws Exception {
		declaracion();
		String exportado = exporta();
		// With no DETALLE rows, no Detalle element is written at all.
		assertEquals(xml(""), exportado);
		IReglasValidacion rv = importa(exportado);
		assertEquals(0, op.recordCount("DETALLE"));
		ReglasDeclaracion reglas = (ReglasDeclaracion) FuncionesUtiles.getFuncionesUtiles().getInstancia(ReglasDeclaracion.class,
				new Object[] {sesion});
		reglas.validar(rv.getRegistrosAgregados());
		// Warning 1003 comes from the declaration rule, which is applied only when validar is
		// called.
		assertEquals("1003", rv.getListaWarning().get(0).getIdError());
	}

	/** Los elementos que el TRANS no conoce (y lo que llevan dentro) se saltan */
	@Test
	public void elementoQueElTransNoConoce() throws Exception {
		// The NIF inside the unknown Anexo must not replace the one in Declaracion, and Nota
		// inside Detalle is skipped.
		IReglasValidacion rv = importa(xml("<Anexo><NIF>99999999R</NIF></Anexo>"
				+ "<Detalle><Nota>x</Nota><Concepto>A</Concepto><Importe>1.5</Importe></Detalle>"));
		assertTrue(rv.isCorrecto() && rv.getListaErrores().isEmpty());
		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		assertEquals("A 1.5", fila(1, "CONCEPTO", "IMPORTE"));
	}

	/** Un segundo fichero en la misma sesion empieza sin los errores del primero */
	@Test
	public void segundaImportacionSinLosErroresDeLaPrimera() throws Exception {
		// A decimal comma is not a valid number, so this first file leaves one error.
		IReglasValidacion rv = importa(xml("<Detalle><Concepto>B</Concepto><Importe>12,50</Importe></Detalle>"));
		assertEquals(1, rv.getListaErrores().size());
		// The same session is kept on purpose, without nuevaSesion, to check that the earlier
		// error is cleared.
		rv = (IReglasValidacion) sesion.getClaseReglasValidacionXML();
		assertTrue(rv.reglasDeValidacion(xml(DETALLES).getBytes(StandardCharsets.ISO_8859_1)));
		assertTrue(sesion.getGestorFicheros("TRANSXML").getListaErrores().isEmpty());
	}

	/** Un valor que no es un numero en un campo Num es un error con su localizacion; el registro entra sin el */
	@Test
	public void valorErroneoEnCampoNumerico() throws Exception {
		IReglasValidacion rv = importa(xml("<Detalle><Concepto>A</Concepto><Importe>1</Importe></Detalle>"
				+ "<Detalle><Concepto>B</Concepto><Importe>12,50</Importe></Detalle>"));
		assertFalse(rv.isCorrecto());
		assertEquals(1, rv.getListaErrores().size());
		RegError err = (RegError) rv.getListaErrores().get(0);
		// LOCALIZACION is an element path with indexes counted from 1.
		assertEquals("EVC IMPORTE 12,50 Declaracion[1]/Detalle[2]/Importe", err.getIdError() + " " + err.getCampoError() + " "
				+ err.getPropiedad("VALORFALLIDO") + " " + err.getPropiedad("LOCALIZACION"));
		assertEquals(2, op.recordCount("DETALLE"));
		// The row still enters, with 0 in place of the bad amount.
		assertEquals("B 0", fila(2, "CONCEPTO", "IMPORTE"));
	}

	/** Un TRANS XML leido de una cadena */
	private static java.io.InputStream trans(String tablas) {
		return new java.io.ByteArrayInputStream(("<TRANS>" + tablas + "</TRANS>").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Un segundo TRANS en el mismo gestor no guarda la tabla raiz, el nodo de los espacios de nombres ni los campos sin equivalencia del primero */
	@Test
	public void segundoTransEnElMismoGestor() throws Exception {
		GestorTraduccionesXML g = new GestorTraduccionesXML();
		g.cargarEstructura(trans("<NAMESPACES NODO='Declaracion'/><TABLA><NOMBRE EQUIVALENCIA='Declaracion'>DECLARACION</NOMBRE>"
				+ "<CAMPO EQUIVALENCIA='Declaracion/NIF' SINEQUIVALENCIA='si'>NIF</CAMPO></TABLA>"));
		assertEquals("[NIF]", g.getCamposSinEquivalencia("DECLARACION").toString());
		// The second load has to drop the root table, the namespace node and the fields with no
		// equivalence kept from the first.
		g.cargarEstructura(trans("<TABLA><NOMBRE EQUIVALENCIA='Modelo'>DECLARACION</NOMBRE><CAMPO EQUIVALENCIA='Modelo/NIF'>NIF</CAMPO></TABLA>"));
		assertEquals("Modelo  []", g.getTablaRaiz() + " " + g.getNodoNamespaces() + " " + g.getCamposSinEquivalencia("DECLARACION"));
	}

	/** Una tabla sin EQUIVALENCIA es un error en cada busqueda de tabla, no solo en la primera */
	@Test
	public void tablaSinEquivalencia() throws Exception {
		GestorTraduccionesXML g = new GestorTraduccionesXML();
		g.cargarEstructura(trans("<TABLA><NOMBRE EQUIVALENCIA='Declaracion'>DECLARACION</NOMBRE></TABLA><TABLA><NOMBRE>DETALLE</NOMBRE></TABLA>"));
		// Run twice so that a failure remembered only on the first search would show.
		for (int i = 0; i < 2; i++) {
			try {
				g.getTablaConEquivalencia("Declaracion");
				fail("DETALLE no tiene EQUIVALENCIA");
			} catch (ExceptionMotor ex) {
				// la busqueda falla
			}
		}
	}

	/** Importa con un TRANS XML de pruebas (recurso junto a esta clase) en lugar del del modelo */
	private IReglasValidacion importaConTrans(String trans, String xml) throws Exception {
		nuevaSesion("TRANSXML");
		GestorTraduccionesXML g = new GestorTraduccionesXML();
		g.setModelo(sesion.getModelo());
		assertTrue(g.cargarEstructura(new InputStream[] {getClass().getResourceAsStream(trans)}));
		// Replaces the TRANS on the file manager of the new session only.
		sesion.getGestorFicheros("TRANSXML").setGestorTraducciones(g);
		IReglasValidacion rv = (IReglasValidacion) sesion.getClaseReglasValidacionXML();
		rv.reglasDeValidacion(xml.getBytes(StandardCharsets.ISO_8859_1));
		return rv;
	}

	/** La prelectura de una tabla (PRELECTURA) que no puede leer el resto del XML para la importacion sin cerrar la tabla */
	@Test
	public void prelecturaQueFalla() throws Exception {
		try {
			// Renaming the closing tag makes the XML malformed. The failed pre-read must leave no
			// DECLARACION row.
			importaConTrans("transXMLPrelectura.xml", xml(DETALLES).replace("</Total>", "</Totl>"));
			fail("XML mal formado");
		} catch (ExceptionMotor ex) {
			assertEquals(0, op.recordCount("DECLARACION"));
		}
	}

	/** El error al crear al final del fichero un registro de tabla fragmentada (NOTA no es partida del modelo) llega al llamante */
	@Test
	public void finDeFicheroQueFalla() throws Exception {
		try {
			// The Linea and Cantidad fragments are put together at the end of the file. NOTA is
			// not a partida, so creating that record fails, and the error must reach this call.
			importaConTrans("transXMLFragmentada.xml", xml("<Linea><Concepto>A</Concepto><Nota>x</Nota></Linea><Cantidad><Importe>1.5</Importe></Cantidad>"));
			fail("NOTA no es una partida");
		} catch (ExceptionMotor ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("Partida NOTA no existe"));
		}
	}

	/** Carga en el gestor de traducciones XML de la sesion un TRANS con las tablas indicadas (raiz Declaracion) */
	private IExportacionXML conTrans(String atributos, String tablas) throws Exception {
		IExportacionXML exp = (IExportacionXML) sesion.getClaseExportacionXML();
		((IGestorTraduccionesXML) exp.getGestorTraduccionesXML()).cargarEstructura(new ByteArrayInputStream(
				("<TRANS" + atributos + ">" + tablas + "</TRANS>").getBytes(StandardCharsets.ISO_8859_1)));
		return exp;
	}

	private static final String NIF_EN_ATRIBUTO = "<CAMPOSENATRIBUTOS><CAMPO PARTIDA=\"NIF\" TIPODATO=\"Texto\">nif</CAMPO></CAMPOSENATRIBUTOS>";

	/** Con volumenes, el sello del raiz se calcula en el primer volumen, que es el que lo lleva */
	@Test
	public void selloDelRaizConVolumenes() throws Exception {
		declaracion();
		detalle("VENTAS", "1");
		IExportacionXML exp = conTrans(" SELLO=\"si\"", "<TABLA><NOMBRE EQUIVALENCIA=\"Declaracion\" OBLIGATORIA=\"si\">DECLARACION</NOMBRE>"
				+ "<CAMPO EQUIVALENCIA=\"Declaracion/NIF\" TIPODATO=\"Texto\">NIF</CAMPO></TABLA>");
		// With volumes of 1000 characters the output splits into two. The root element with its
		// SELLO (12 hexadecimal characters and a space) closes the first volume.
		exp.setTamVolumenes(1);
		List<Object> volumenes = exp.exportaBytes(aExportar()).getListaFicheros();
		assertEquals(2, volumenes.size());
		assertTrue(new String((byte[]) volumenes.get(0), StandardCharsets.ISO_8859_1).matches(".*<Declaracion SELLO=\"[0-9A-F]{12} \">"));
		assertEquals("<NIF>12345678Z</NIF></Declaracion>", new String((byte[]) volumenes.get(1), StandardCharsets.ISO_8859_1));
	}

	/** Si un registro a exportar no existe, la exportacion en memoria no devuelve el contenido incompleto */
	@Test
	public void exportacionIncompletaSinContenido() throws Exception {
		declaracion();
		IExportacionXML exp = (IExportacionXML) sesion.getClaseExportacionXML();
		// Id 7 is not expected to exist in the session, so the result must be empty rather than
		// partial content.
		assertTrue(exp.exportaBytes(Collections.singletonList((ITipoDatosAExportar) new ITipoDatosAExportar() {
			private static final long serialVersionUID = 1L;
			public String getTabla() { return "DECLARACION"; }
			public long getId() { return 7; }
		})).getListaFicheros().isEmpty());
	}

	/** Un NumSigno sin valor sale como cero */
	@Test
	public void numSignoVacio() throws Exception {
		declaracion();
		op.establecerPartida("TOTAL", "");
		// An empty NumSigno is written as 0.00.
		assertTrue(exporta().contains("<Total>0.00</Total>"));
	}

	/** Una tabla no obligatoria sale si tiene datos (campo en minusculas) y no si su filtro no deja filas */
	@Test
	public void tablasNoObligatorias() throws Exception {
		declaracion();
		detalle("ALQUILER", "7");
		// OTROS has data through its lowercase field. The VENTAS filter leaves no rows, because
		// the only detail is ALQUILER, so Ventas is not written.
		IExportacionXML exp = conTrans("", "<TABLA><NOMBRE EQUIVALENCIA=\"Declaracion\" OBLIGATORIA=\"si\">DECLARACION</NOMBRE></TABLA>"
				+ "<TABLA><NOMBRE EQUIVALENCIA=\"Declaracion/Otros\">OTROS</NOMBRE>"
				+ "<CAMPO EQUIVALENCIA=\"Declaracion/Otros/Nombre\" TIPODATO=\"Texto\">nombre</CAMPO></TABLA>"
				+ "<TABLA><NOMBRE EQUIVALENCIA=\"Declaracion/Ventas\" ITERARTABLA=\"si\">DETALLE</NOMBRE>"
				+ "<CAMPO EQUIVALENCIA=\"Declaracion/Ventas/Importe\" TIPODATO=\"Num\" DECIMALES=\"2\" FILTRO=\"CONCEPTO=VENTAS\" ULTIMOCAMPO=\"si\">IMPORTE</CAMPO></TABLA>");
		assertEquals("<Declaracion><Otros><Nombre>EMPRESA EJEMPLO</Nombre></Otros></Declaracion>",
				new String((byte[]) exp.exportaBytes(aExportar()).getListaFicheros().get(0), StandardCharsets.ISO_8859_1).substring(xml("").indexOf("<Declaracion>")));
	}

	/** El atributo de una tabla va solo en su elemento, no en los de su ruta */
	@Test
	public void atributoDeTablaEnSuElemento() throws Exception {
		declaracion();
		// The nif attribute must go on Declarante only, not on Declaracion or Datos.
		IExportacionXML exp = conTrans("", NIF_EN_ATRIBUTO + "<TABLA><NOMBRE EQUIVALENCIA=\"Declaracion/Datos/Declarante\" OBLIGATORIA=\"si\" CAMPO_ATRIBUTO=\"nif\">DECLARACION</NOMBRE>"
				+ "<CAMPO EQUIVALENCIA=\"Declaracion/Datos/Declarante/Nombre\" TIPODATO=\"Texto\">NOMBRE</CAMPO></TABLA>");
		assertTrue(new String((byte[]) exp.exportaBytes(aExportar()).getListaFicheros().get(0), StandardCharsets.ISO_8859_1)
				.endsWith("<Declaracion><Datos><Declarante nif='12345678Z'><Nombre>EMPRESA EJEMPLO</Nombre></Declarante></Datos></Declaracion>"));
	}

	/** Un campo se coloca tras un hermano con atributos que contiene un elemento del mismo nombre que su padre */
	@Test
	public void hermanoConAtributos() throws Exception {
		declaracion();
		// Ejercicio needs a second Datos after Declarante. It must not be merged into the Datos
		// nested inside Declarante.
		IExportacionXML exp = conTrans("", NIF_EN_ATRIBUTO + "<TABLA><NOMBRE EQUIVALENCIA=\"Declaracion/Declarante\" OBLIGATORIA=\"si\" CAMPO_ATRIBUTO=\"nif\">DECLARACION</NOMBRE>"
				+ "<CAMPO EQUIVALENCIA=\"Declaracion/Declarante/Datos/Nombre\" TIPODATO=\"Texto\">NOMBRE</CAMPO>"
				+ "<CAMPO EQUIVALENCIA=\"Declaracion/Datos/Ejercicio\" TIPODATO=\"Num\">EJERCICIO</CAMPO></TABLA>");
		assertTrue(new String((byte[]) exp.exportaBytes(aExportar()).getListaFicheros().get(0), StandardCharsets.ISO_8859_1).endsWith(
				"<Declaracion><Declarante nif='12345678Z'><Datos><Nombre>EMPRESA EJEMPLO</Nombre></Datos></Declarante><Datos><Ejercicio>2024</Ejercicio></Datos></Declaracion>"));
	}

	/** Si la exportacion a fichero falla, su fichero temporal se borra */
	@Test
	public void ficheroBorradoTrasUnError() throws Exception {
		declaracion();
		// A negative amount in the Num field makes the export throw after the temporary file has
		// been created.
		detalle("VENTAS", "-5");
		final File fichero = File.createTempFile("XMLTest", ".Tmp");
		// The temporary file is fixed here so the test can check that it was deleted.
		ExportacionXML exp = new ExportacionXML() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getFicheroTemporal() {
				return fichero.getPath();
			}
		};
		exp.init(new Object[] {sesion, sesion.getModelo()});
		try {
			exp.exporta(aExportar());
			fail();
		} catch (ExceptionMotor ex) {
			assertFalse(fichero.exists());
		}
	}

	/** El log privado anterior se cierra al cambiarlo, y el ultimo al liberar el generador */
	@Test
	public void logPrivadoCerrado() throws Exception {
		IExportacionXML exp = (IExportacionXML) sesion.getClaseExportacionXML();
		File log1 = File.createTempFile("XMLTest", ".log"), log2 = File.createTempFile("XMLTest", ".log");
		exp.setFicheroLogPrivado(log1.getPath());
		exp.setFicheroLogPrivado(log2.getPath());
		// The first log has to be released once a second one is set.
		assertFalse(abierto(log1));
		// Disposing of the generator has to release the log that is current at that point.
		exp.getLineGen().dispose();
		assertFalse(abierto(log2));
		log1.delete();
		log2.delete();
	}
}
