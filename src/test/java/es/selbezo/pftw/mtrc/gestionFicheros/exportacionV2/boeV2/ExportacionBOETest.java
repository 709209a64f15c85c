package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.SesionDeEjemplo;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.GestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosAExportar;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Exportacion BOE de una sesion del modelo de ejemplo con su fichero TRANS
 * (transBOE.xml: registro 1 de declaracion y registro 2 por fila de DETALLE, 50 posiciones)
 */
public class ExportacionBOETest extends SesionDeEjemplo {

	@Before
	public void conDeclaracion() throws Exception {
		declaracion();
	}

	private IExportacionBOE exportador() throws Exception {
		return (IExportacionBOE) sesion.getClaseExportacionBOE();
	}

	/** Registros del fichero exportado en memoria */
	private List<String> exportaBytes() throws Exception {
		// The exporter returns each volume as a byte array. Decoding it as ISO-8859-1 gives one
		// character per byte, so cutting at every 50 characters matches the 50-position records.
		return registros(new String((byte[]) exportador().exportaBytes(aExportar()).getListaFicheros().get(0), StandardCharsets.ISO_8859_1));
	}

	/**
	 * Cuts the content into 50-character records. A shorter tail is kept as a record of its own,
	 * so a record of the wrong width shows up in the list. Empty content gives an empty list.
	 */
	private static List<String> registros(String contenido) {
		List<String> ret = new ArrayList<String>();
		// For example, 130 characters give records of 50, 50 and 30.
		for (int i = 0; i < contenido.length(); i += 50)
			ret.add(contenido.substring(i, Math.min(i + 50, contenido.length())));
		return ret;
	}

	/** El fichero lleva la declaracion y un registro por detalle en las posiciones del TRANS */
	@Test
	public void exportaDeclaracionConSusDetalles() throws Exception {
		detalle("VENTAS", "1234.5");
		detalle("ALQUILER", "7");
		IExportacionBOE exp = exportador();
		List<Object> ficheros = exp.exporta(aExportar()).getListaFicheros();
		assertEquals(1, ficheros.size());
		// exporta returns file paths, not bytes. The file is read and then deleted before any
		// assertion, so a failing assertion does not leave it behind.
		String contenido = new String(Files.readAllBytes(Paths.get((String) ficheros.get(0))), StandardCharsets.ISO_8859_1);
		Files.delete(Paths.get((String) ficheros.get(0)));
		// Amounts take 12 positions with two implied decimals: 1234.5 is 123450 padded to
		// 000000123450, and 7 is 000000000700.
		assertEquals(List.of(
				"112345678ZEMPRESA EJEMPLO     2024 N000000002050  ",
				"2VENTAS              000000123450                 ",
				"2ALQUILER            000000000700                 "), registros(contenido));
		// una segunda exportacion con el mismo exportador vuelve a recorrer los detalles
		byte[] enMemoria = (byte[]) exp.exportaBytes(aExportar()).getListaFicheros().get(0);
		// The same content from a second call shows that the exporter does not keep its position
		// in the details between exports.
		assertEquals(contenido, new String(enMemoria, StandardCharsets.ISO_8859_1));
	}

	/** Sin filas en DETALLE solo sale la declaracion; un detalle con sus valores por defecto tiene su registro */
	@Test
	public void registrosDeDetalle() throws Exception {
		assertEquals(1, exportaBytes().size());
		op.anniadirRegistro("DETALLE");
		// Only the new record is checked. A detail with no values set gets a blank concept and a
		// zero amount.
		assertEquals(List.of("2                    000000000000                 "), exportaBytes().subList(1, 2));
	}

	/** Los decimales de mas se redondean al medio hacia arriba, tambien en negativo */
	@Test
	public void decimalesRedondeados() throws Exception {
		// -0.125 rounds half up, away from zero, to -0.13, written as N000000000013. 0.005 rounds
		// to 0.01, written as 000000000001.
		op.establecerPartida("TOTAL", "-0.125");
		detalle("VENTAS", "0.005");
		List<String> registros = exportaBytes();
		// Positions 35 to 47 hold the sign position followed by the 12 digits of TOTAL.
		assertEquals("N000000000013", registros.get(0).substring(35, 48));
		assertEquals("000000000001", registros.get(1).substring(21, 33));
	}

	/** Un importe negativo en un campo Num (sin signo) no se puede grabar */
	@Test
	public void numeroNegativoEnCampoSinSigno() throws Exception {
		detalle("DEVOLUCION", "-3");
		try {
			exportaBytes();
			fail("Num no admite negativos");
		} catch (ExceptionMotor ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("no admite negativos"));
		}
	}

	/** Un texto mas largo que su LONGITUD se trunca y el registro mantiene su ancho */
	@Test
	public void campoMasLargoQueSuAnchoSeTrunca() throws Exception {
		op.establecerPartida("NOMBRE", "EMPRESA EJEMPLO DE NOMBRE LARGO");
		// The name field has 20 positions, so the text is cut to "EMPRESA EJEMPLO DE N" and the
		// record stays 50 wide.
		assertEquals(List.of("112345678ZEMPRESA EJEMPLO DE N2024 N000000002050  "), exportaBytes());
	}

	/** Con volumenes de 1 (miles de caracteres) los registros se reparten sin partirse */
	@Test
	public void repartoEnVolumenes() throws Exception {
		// One declaration and 25 details make 26 records of 50, which is 1300 bytes. With volumes
		// of 1000, the first volume holds 20 whole records and the second holds 6 (300 bytes),
		// starting at D19.
		for (int i = 0; i < 25; i++)
			detalle("D" + i, "1");
		IExportacionBOE exp = exportador();
		exp.setTamVolumenes(1);
		List<Object> volumenes = exp.exportaBytes(aExportar()).getListaFicheros();
		// Puts the volume size back to 0 so that later exports with this exporter are not split.
		exp.setTamVolumenes(0);
		assertEquals(2, volumenes.size());
		assertEquals(1000, ((byte[]) volumenes.get(0)).length);
		assertEquals(300, ((byte[]) volumenes.get(1)).length);
		assertTrue(new String((byte[]) volumenes.get(1), StandardCharsets.ISO_8859_1).startsWith("2D19 "));
	}

	/**
	 * Con la posicion de sello de la sesion (la toma setSesion), el fichero y los bytes llevan el sello de integridad
	 * (12 hexadecimales y la M final) en el relleno del detalle, y el sello cambia si cambian los datos
	 */
	@Test
	public void selloDeIntegridad() throws Exception {
		detalle("VENTAS", "1");
		sesion.setPosicionSello(84);
		IExportacionBOE exp = exportador();
		// setSesion is where the exporter reads the seal position set just above. Without this
		// call no seal is written.
		exp.setSesion(sesion);
		String fichero = (String) exp.exporta(aExportar()).getListaFicheros().get(0);
		String contenido = new String(Files.readAllBytes(Paths.get(fichero)), StandardCharsets.ISO_8859_1);
		Files.delete(Paths.get(fichero));
		String detalle = registros(contenido).get(1);
		// In the detail, positions 34 to 45 hold the 12 hexadecimal characters of the seal and
		// position 46 holds the M, all inside the padding.
		assertTrue(detalle, detalle.matches("2VENTAS {14}000000000100 [0-9A-F]{12}M   "));
		assertEquals(contenido, String.join("", exportaBytes()));

		op.establecerPartida("CONCEPTO", "VENTAZ");
		// Changing a single character of the concept has to change the seal.
		assertNotEquals(detalle.substring(34, 47), exportaBytes().get(1).substring(34, 47));
	}

	/** Si falla el paso a un registro que exportar, la exportacion en memoria no devuelve volumenes, como la de ficheros */
	@Test
	public void exportacionEnMemoriaFallida() throws Exception {
		List<ITipoDatosAExportar> lista = new ArrayList<ITipoDatosAExportar>(aExportar());
		// Adds a DECLARACION with id 2 to the list. The test expects handling it to fail, and then
		// neither export path returns any volume.
		lista.add(new ITipoDatosAExportar() {
			private static final long serialVersionUID = 1L;
			public String getTabla() { return "DECLARACION"; }
			public long getId() { return 2; }
		});
		assertEquals(0, exportador().exporta(lista).getListaFicheros().size());
		assertEquals(0, exportador().exportaBytes(lista).getListaFicheros().size());
	}

	/** dispose de los generadores antes de generar ninguna linea */
	@Test
	public void disposeSinLineasGeneradas() throws Exception {
		// dispose must not throw on a generator that was never initialised or used, in either
		// version.
		new GeneradorLineas().dispose();
		new es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.GeneradorLineas().dispose();
	}

	/** Un NumSigno vacio sale como cero, tanto en la version 2 del generador como en la 1 */
	@Test
	public void numeroConSignoVacio() throws Exception {
		op.establecerPartida("TOTAL", "");
		// An empty NumSigno is written as a space in the sign position followed by 12 zeros.
		assertEquals(" 000000000000", exportaBytes().get(0).substring(35, 48));
		assertEquals(" 000000000000", generadorV1(exportador()).dameCampo("DECLARACION", "TOTAL", ""));
	}

	/** Generador de la version 1 sobre la sesion y el TRANS de un exportador de la version 2 */
	private es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.GeneradorLineas generadorV1(final IExportacionBOE exp) throws Exception {
		es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.GeneradorLineas v1 = new es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.GeneradorLineas();
		// The version 1 generator needs a version 1 exporter. This adapter passes on the TRANS
		// manager, the session and the data tree of the version 2 exporter; its setter, init and
		// dispose do nothing.
		v1.init(new Object[] { new es.selbezo.pftw.mtrc.gestionFicheros.exportacion.boe.IExportacionBOE() {
			private static final long serialVersionUID = 1L;
			public Object getGestorTraduccionesBOE() { return exp.getGestorTraduccionesBOE(); }
			public void setGestorTraduccionesBOE(Object gestor) { }
			public ISesion getSesion() { return sesion; }
			public INodoArbol getArbolDatos() throws ExceptionMotor { return exp.getArbolDatos(); }
			public void init(Object[] objetos) { }
			public void dispose() { }
		} });
		return v1;
	}

	/** Con un registro no obligatorio con campos con filtro o con parentesis, sale solo si tiene datos */
	@Test
	public void registroNoObligatorioConFiltroOParentesis() throws Exception {
		GestorTraduccionesBOE gestor = new GestorTraduccionesBOE();
		gestor.init(new Object[] { sesion.getModelo() });
		gestor.cargarEstructura(getClass().getResourceAsStream("transBOEBases.xml"));
		IExportacionBOE exp = (IExportacionBOE) FuncionesUtiles.getFuncionesUtiles().getInstancia(ExportacionBOE.class, new Object[] { sesion, gestor });
		// With no BASE the optional record 3 is left out, and only the 30-position declaration
		// record comes out.
		assertEquals("112345678ZEMPRESA EJEMPLO     ", new String((byte[]) exp.exportaBytes(aExportar()).getListaFicheros().get(0), StandardCharsets.ISO_8859_1));
		op.establecerPartida("BASE", "100");
		// BASE 100 with two decimals is written as 000000010000.
		assertEquals("112345678ZEMPRESA EJEMPLO     3000000010000                 ",
				new String((byte[]) exp.exportaBytes(aExportar()).getListaFicheros().get(0), StandardCharsets.ISO_8859_1));
		// The version 1 generator gives the same two records, with empty strings between them in
		// the returned list.
		assertEquals(List.of("112345678ZEMPRESA EJEMPLO     ", "", "3000000010000                 ", ""), generadorV1(exp).generaLinea("DECLARACION", null));
	}

	/** SIGUIENTES="NO VALIDAR" sin constante en el concepto: los detalles seguidos salen igual, con su importe */
	@Test
	public void siguientesNoValidarSinConstante() throws Exception {
		detalle("VENTAS", "1234.5");
		detalle("ALQUILER", "7");
		// The path is relative to the working directory, so the test has to run from the project
		// root.
		String trans = new String(Files.readAllBytes(Paths.get("modelo-ejemplo/recursos/transBOE.xml")), StandardCharsets.ISO_8859_1);
		GestorTraduccionesBOE gestor = new GestorTraduccionesBOE();
		gestor.init(new Object[] { sesion.getModelo() });
		// The TRANS is changed in memory only. It is read and written back as ISO-8859-1 so that
		// every byte survives the round trip.
		gestor.cargarEstructura(new ByteArrayInputStream(trans.replace("LITERAL=\"Concepto\"", "SIGUIENTES=\"NO VALIDAR\"").getBytes(StandardCharsets.ISO_8859_1)));
		IExportacionBOE exp = (IExportacionBOE) FuncionesUtiles.getFuncionesUtiles().getInstancia(ExportacionBOE.class, new Object[] { sesion, gestor });
		List<String> registros = registros(new String((byte[]) exp.exportaBytes(aExportar()).getListaFicheros().get(0), StandardCharsets.ISO_8859_1));
		assertEquals(3, registros.size());
		// The third record must still carry 7 as 000000000700.
		assertTrue(registros.get(2), registros.get(2).endsWith("000000000700                 "));
	}
}
