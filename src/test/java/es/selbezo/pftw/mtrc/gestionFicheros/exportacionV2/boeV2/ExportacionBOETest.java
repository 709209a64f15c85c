package es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperaciones;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosAExportar;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Exportacion BOE (trabajo 12) de una sesion del modelo de ejemplo con su fichero TRANS
 * (transBOE.xml: registro 1 de declaracion y registro 2 por fila de DETALLE, 50 posiciones)
 */
public class ExportacionBOETest {

	private static final String ALIAS = "EJEMPLO-BOE";

	private IMotor motor;
	private ISesion sesion;
	private IGestionOperaciones op;

	@Before
	public void abreSesion() throws Exception {
		motor = FactoriaMotor.getMotor();
		try {
			motor.getModelo(ALIAS);
		} catch (Exception ex) {
			motor.addModelo(ALIAS, new Object[] {System.getProperty("rutaModeloEjemplo", "target/modelo-ejemplo.jar")});
		}
		sesion = motor.getSesion(motor.addSesion(motor.getModelo(ALIAS)), ALIAS);
		sesion.abrirConexionOrigenDatos();
		op = sesion.getOperaciones();
		op.anniadirRegistro("DECLARACION");
		op.establecerPartida("NIF", "12345678Z");
		op.establecerPartida("NOMBRE", "EMPRESA EJEMPLO");
		op.establecerPartida("TOTAL", "-20.5");
	}

	@After
	public void cierraSesion() throws Exception {
		motor.disposeSesion(sesion.getId());
	}

	private void detalle(String concepto, String importe) throws Exception {
		op.anniadirRegistro("DETALLE");
		op.establecerPartida("CONCEPTO", concepto);
		op.establecerPartida("IMPORTE", importe);
	}

	private static List<ITipoDatosAExportar> declaracion() {
		return Collections.singletonList((ITipoDatosAExportar) new ITipoDatosAExportar() {
			private static final long serialVersionUID = 1L;
			public String getTabla() { return "DECLARACION"; }
			public long getId() { return 1; }
		});
	}

	private IExportacionBOE exportador() throws Exception {
		return (IExportacionBOE) ((ISesionExtendida) sesion).getClaseExportacionBOE();
	}

	private static List<String> registros(String contenido) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < contenido.length(); i += 50)
			ret.add(contenido.substring(i, Math.min(i + 50, contenido.length())));
		return ret;
	}

	/** Trabajo 12: el fichero lleva la declaracion y un registro por detalle en las posiciones del TRANS */
	@Test
	public void exportaDeclaracionConSusDetalles() throws Exception {
		detalle("VENTAS", "1234.5");
		detalle("ALQUILER", "7");
		IExportacionBOE exp = exportador();
		List<Object> ficheros = exp.exporta(declaracion()).getListaFicheros();
		assertEquals(1, ficheros.size());
		String contenido = new String(Files.readAllBytes(Paths.get((String) ficheros.get(0))), StandardCharsets.ISO_8859_1);
		assertEquals(List.of(
				"112345678ZEMPRESA EJEMPLO     2024 N000000002050  ",
				"2VENTAS              000000123450                 ",
				"2ALQUILER            000000000700                 "), registros(contenido));
		// una segunda exportacion con el mismo exportador vuelve a recorrer los detalles
		byte[] enMemoria = (byte[]) exp.exportaBytes(declaracion()).getListaFicheros().get(0);
		assertEquals(contenido, new String(enMemoria, StandardCharsets.ISO_8859_1));
		Files.delete(Paths.get((String) ficheros.get(0)));
	}

	/** Un detalle con todos sus valores por defecto tambien tiene su registro (la fila existe) */
	@Test
	public void detalleConValoresPorDefectoTieneRegistro() throws Exception {
		op.anniadirRegistro("DETALLE");
		List<String> lineas = registros(new String((byte[]) exportador().exportaBytes(declaracion()).getListaFicheros().get(0), StandardCharsets.ISO_8859_1));
		assertEquals(2, lineas.size());
		assertEquals("2                    000000000000                 ", lineas.get(1));
	}

	/** Sin filas en DETALLE solo sale el registro de declaracion */
	@Test
	public void tablaSinRegistrosNoGeneraLineas() throws Exception {
		byte[] fichero = (byte[]) exportador().exportaBytes(declaracion()).getListaFicheros().get(0);
		assertEquals(50, fichero.length);
	}

	/** Un importe negativo en un campo Num (sin signo) no se puede grabar */
	@Test
	public void numeroNegativoEnCampoSinSigno() throws Exception {
		detalle("DEVOLUCION", "-3");
		try {
			exportador().exportaBytes(declaracion());
			fail("Num no admite negativos");
		} catch (ExceptionMotor ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("no admite negativos"));
		}
	}

	/** Un texto mas largo que su LONGITUD se trunca y el registro mantiene su ancho */
	@Test
	public void campoMasLargoQueSuAnchoSeTrunca() throws Exception {
		op.establecerPartida("NOMBRE", "EMPRESA EJEMPLO DE NOMBRE LARGO");
		String registro = new String((byte[]) exportador().exportaBytes(declaracion()).getListaFicheros().get(0), StandardCharsets.ISO_8859_1);
		assertEquals("112345678ZEMPRESA EJEMPLO DE N2024 N000000002050  ", registro);
	}

	/** Con volumenes de 1 (miles de caracteres) los registros se reparten sin partirse */
	@Test
	public void repartoEnVolumenes() throws Exception {
		for (int i = 0; i < 25; i++)
			detalle("D" + i, "1");
		IExportacionBOE exp = exportador();
		exp.setTamVolumenes(1);
		List<Object> volumenes = exp.exportaBytes(declaracion()).getListaFicheros();
		exp.setTamVolumenes(0);
		assertEquals(2, volumenes.size());
		assertEquals(1000, ((byte[]) volumenes.get(0)).length);
		assertEquals(300, ((byte[]) volumenes.get(1)).length);
		assertTrue(new String((byte[]) volumenes.get(1), StandardCharsets.ISO_8859_1).startsWith("2D19 "));
	}

	/** Como en la importacion: sin sesion, solo {modelo, false}, formatea el valor por defecto de un campo */
	@Test
	public void formateaValorPorDefectoSinSesion() throws Exception {
		IExportacionBOE exp = (IExportacionBOE) FuncionesUtiles.getFuncionesUtiles().getInstancia(ExportacionBOE.class,
				new Object[] {motor.getModelo(ALIAS), false});
		IGeneradorLineas gen = (IGeneradorLineas) FuncionesUtiles.getFuncionesUtiles().getInstancia(GeneradorLineas.class, new Object[] {exp});
		assertArrayEquals(new String[] {"000000000000", "0000", "                    "},
				new String[] {gen.dameCampo("DETALLE", "IMPORTE", "0"), gen.dameCampo("DECLARACION", "EJERCICIO", ""), gen.dameCampo("DETALLE", "CONCEPTO", "")});
	}
}
