package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.SesionDeEjemplo;
import es.selbezo.pftw.mtrc.configuracion.RegError;
import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.gestionFicheros.gestorTraducciones.boe.GestorTraduccionesBOE;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.IReglasValidacion;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.ReglasDeclaracion;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.ReglasRegistro;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Importacion BOE en una sesion del modelo de ejemplo con su TRANS (transBOE.xml:
 * registro 1 de declaracion y 2 de detalle, 50 posiciones), paso a paso como se construyen en la sesion
 */
public class ImportacionBOETest extends SesionDeEjemplo {

	/**
	 * These are the same 50-position records that the BOE export test produces for this session.
	 */
	private static final String DECLARACION = "112345678ZEMPRESA EJEMPLO     2024 N000000002050  ";
	private static final String VENTAS = "2VENTAS              000000123450                 ";
	private static final String ALQUILER = "2ALQUILER            000000000700                 ";

	private IGestorFicheros gf;
	/** Avisos de todos los pasos (cada paso vacia los del anterior) */
	private List<IRegError> avisos = new ArrayList<IRegError>();

	@Before
	public void conTransBOE() throws Exception {
		// The entry TRANS has to be chosen before the session is asked for its file manager.
		sesion.setEntradaTransOpciones("TRANSBOE");
		gf = sesion.getGestorFicheros("TRANSBOE");
	}

	/**
	 * An empty separator gives back-to-back fixed-width records. "\r\n" gives one record per line.
	 */
	private static byte[] fichero(String separador, String... registros) {
		return String.join(separador, registros).getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Los pasos de la importacion; false en el primero que falla (sus errores quedan en el gestor de ficheros)
	 */
	private boolean importa(byte[] fichero) throws Exception {
		// Each check runs only if the one before it passed. Warnings are copied after every step
		// because the next step clears them.
		boolean ok = ((IValidacionPrevia) sesion.getClaseValidacionPrevia()).validaPreviaFichero(fichero);
		avisos.addAll(gf.getListaWarning());
		if (ok) {
			ok = ((IValidacionEstructura) sesion.getClaseValidacionEstructura()).validaEstructura(fichero);
			avisos.addAll(gf.getListaWarning());
		}
		if (ok) {
			ok = ((IValidacionCaracteres) sesion.getClaseValidacionCaracteres()).validaCaracteres(fichero);
			avisos.addAll(gf.getListaWarning());
		}
		if (!ok)
			return false;
		IReglasValidacion reglas = (IReglasValidacion) sesion.getClaseReglasValidacion();
		if (!reglas.reglasDeValidacion(fichero))
			return false;
		// The record rules and then the declaration rules both run over the records that the
		// previous step added to the session.
		Map<String, List<Long>> agregados = reglas.getRegistrosAgregados();
		((ReglasRegistro) FuncionesUtiles.getFuncionesUtiles().getInstancia(ReglasRegistro.class, new Object[] {sesion})).validar(agregados);
		((ReglasDeclaracion) FuncionesUtiles.getFuncionesUtiles().getInstancia(ReglasDeclaracion.class, new Object[] {sesion})).validar(agregados);
		avisos.addAll(gf.getListaWarning());
		return true;
	}

	/** Un fichero entra en la sesion; salen sus registros, sus valores y las cuentas */
	@Test
	public void importaDeclaracionConSusDetalles() throws Exception {
		assertTrue(importa(fichero("", DECLARACION, VENTAS, ALQUILER)));
		assertEquals(1, op.recordCount("DECLARACION"));
		op.moveFirst("DECLARACION");
		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		assertEquals("EMPRESA EJEMPLO", op.obtenerPartidaString("NOMBRE"));
		assertEquals("2024", op.obtenerPartidaString("EJERCICIO"));
		assertEquals("false", op.obtenerPartidaString("COMPLEMENTARIA"));
		// compareTo is used because BigDecimal.equals also compares scale, and -20.50 differs from
		// -20.5 in scale.
		assertEquals(0, new BigDecimal("-20.50").compareTo(new BigDecimal(op.obtenerPartidaString("TOTAL"))));
		assertEquals(2, op.recordCount("DETALLE"));
		op.moveFirst("DETALLE");
		assertEquals("VENTAS", op.obtenerPartidaString("CONCEPTO"));
		assertEquals(0, new BigDecimal("1234.5").compareTo(new BigDecimal(op.obtenerPartidaString("IMPORTE"))));
		op.moveNext("DETALLE");
		assertEquals("ALQUILER", op.obtenerPartidaString("CONCEPTO"));
		// A TreeMap sorts the keys, so the text does not depend on the order of the statistics
		// map.
		assertEquals("{DECLARACION=1, DETALLE=2}", new java.util.TreeMap<String, Integer>(gf.getEstadisticasTotales().get("IMPORTADOS")).toString());
		assertEquals(0, gf.getListaErrores().size());
		assertEquals(0, avisos.size());
	}

	/** Validacion previa: un registro de mas caracteres que su LONGITUD, un tipo de registro que no esta en el TRANS, un fichero vacio */
	@Test
	public void erroresDeLaValidacionPrevia() throws Exception {
		assertFalse(importa(fichero("\r\n", DECLARACION, VENTAS + "X", ALQUILER)));
		assertEquals(1, gf.getListaErrores().size());
		assertTrue(gf.getListaErrores().get(0).getIdError(), gf.getListaErrores().get(0).getIdError().startsWith("Longitud de Registro incorrecta 2VENTAS"));

		// Record type 9 is not in the TRANS. LOCALIZACION gives the line where it appears, 2.
		assertFalse(importa(fichero("\r\n", DECLARACION, "9" + VENTAS.substring(1))));
		assertEquals(List.of("EMALREG"), ids(gf.getListaErrores()));
		assertEquals("2", ((RegError) gf.getListaErrores().get(0)).getPropiedad("LOCALIZACION"));

		// An empty file is its own error, and nothing is imported.
		assertFalse(importa(new byte[0]));
		assertEquals(List.of("EMALEMP"), ids(gf.getListaErrores()));
		assertEquals(0, op.recordCount("DECLARACION"));
	}

	/** Las secuencias del TRANS: un solo registro de declaracion, y antes que los detalles */
	@Test
	public void secuenciaErronea() throws Exception {
		// A detail before the declaration and a detail with no declaration are both sequence
		// errors.
		assertFalse(importa(fichero("", VENTAS, DECLARACION)));
		assertEquals(List.of("EMALSEC"), ids(gf.getListaErrores()));
		assertFalse(importa(fichero("", VENTAS)));
		assertEquals(List.of("EMALSEC"), ids(gf.getListaErrores()));
	}

	/** Un valor no numerico en un campo Num: error del campo en la validacion de caracteres; con errores a valor por defecto entra el de la partida */
	@Test
	public void valorNoNumerico() throws Exception {
		// A letter is put inside the amount. The amount field starts after 21 characters (type,
		// then 20 for the concept), so its position counted from 1 is 22.
		byte[] mal = fichero("", DECLARACION, VENTAS.replace("0001234", "00012A4"));
		assertFalse(importa(mal));
		assertEquals(1, gf.getListaErrores().size());
		IRegError err = gf.getListaErrores().get(0);
		assertEquals("IMPORTE", err.getCampoError());
		assertEquals("00000012A450", ((RegError) err).getPropiedad("VALORFALLIDO"));
		assertEquals("22", ((RegError) err).getPropiedad("POSICIONFICHERO"));

		((IValidacionCaracteres) sesion.getClaseValidacionCaracteres()).setErrores2ValorPorDefecto(true);
		assertTrue(importa(mal));
		op.moveFirst("DETALLE");
		assertEquals("VENTAS 0.00", op.obtenerPartidaString("CONCEPTO") + " " + op.obtenerPartidaString("IMPORTE"));
	}

	/** Un valor que arregla una transformacion (la n del signo de un NumSigno a mayusculas) da un aviso y entra arreglado */
	@Test
	public void valorArregladoPorTransformacion() throws Exception {
		// A lowercase n in the sign position is accepted with warning EVC1 of type W, and the
		// value still enters as -20.5.
		assertTrue(importa(fichero("", DECLARACION.replace(" N0", " n0"), VENTAS)));
		assertEquals(0, gf.getListaErrores().size());
		assertEquals(List.of("EVC1"), ids(avisos));
		assertEquals("W", avisos.get(0).getTipoError());
		assertEquals("TOTAL", avisos.get(0).getCampoError());
		op.moveFirst("DECLARACION");
		assertEquals(0, new BigDecimal("-20.5").compareTo(new BigDecimal(op.obtenerPartidaString("TOTAL"))));
	}

	/** Al llegar al maximo de errores se para y se dejan solo esos */
	@Test
	public void maximoDeErrores() throws Exception {
		// Three bad records against a limit of 2: validation stops and keeps exactly two errors.
		gf.setMaxErrores(2);
		String mal = VENTAS.replace("0001234", "00012A4");
		IValidacionCaracteres caracteres = (IValidacionCaracteres) sesion.getClaseValidacionCaracteres();
		assertFalse(caracteres.validaCaracteres(fichero("", DECLARACION, mal, mal, mal)));
		assertTrue(caracteres.getSuperoNumeroMaximoErrores());
		assertEquals(2, gf.errCount());
		assertEquals(2, gf.getListaErrores().size());
	}

	/** Una regla de registro (tipo 3) que falla en un registro importado */
	@Test
	public void reglaDeRegistroQueFalla() throws Exception {
		try {
			// The record type is kept and the concept is blanked. Rule 1005 then fails and throws
			// ExceptionMotor after the records have been loaded.
			importa(fichero("", DECLARACION, VENTAS, "2" + ALQUILER.substring(1).replace("ALQUILER", "        ")));
			fail("La regla de registro da error");
		} catch (ExceptionMotor ex) {
			assertEquals(List.of("1005"), ids(gf.getListaErrores()));
		}
		// los registros ya estan en la sesion
		assertEquals(2, op.recordCount("DETALLE"));
	}

	/** Un error sin tipo es de tipo E y cuenta para el maximo de errores */
	@Test
	public void errorSinTipoCuenta() throws Exception {
		gf.setMaxErrores(1);
		// With a limit of 1 the second error is not added. An error created with no type is stored
		// as E.
		gf.addError("1", new RegError(), null);
		gf.addError("2", new RegError(), null);
		assertEquals("1 1 E", gf.errCount() + " " + gf.getListaErrores().size() + " " + gf.getListaErrores().get(0).getTipoError());
	}

	/** Un error de tipo H anadido sin incrementar el contador no cuenta */
	@Test
	public void errorHSinIncrementarContador() throws Exception {
		RegError err = new RegError();
		err.setTipoError("H");
		// The last argument false adds the error to the list without counting it.
		gf.addError("1", err, null, false);
		assertEquals("0 1", gf.errCount() + " " + gf.getListaErrores().size());
	}

	/** El Comun de la importacion version 1 iniciado solo con el modelo toma el gestor de traducciones BOE del modelo */
	@Test
	public void comunV1IniciadoSoloConElModelo() throws Exception {
		es.selbezo.pftw.mtrc.gestionFicheros.importacion.Comun comun = new es.selbezo.pftw.mtrc.gestionFicheros.importacion.Comun() {
			private static final long serialVersionUID = 1L;
		};
		comun.init(new Object[] {sesion.getModelo()});
		// Must be the same instance as the model's, not an equal copy.
		assertTrue(comun.getGestor() == sesion.getModelo().getGestorTraduccionesBOE(null));
	}

	/** Registro de declaracion del TRANS de pruebas (transBOEPruebas.xml): NIF, un detalle (PRIMERO, 10.00) y el EJERCICIO */
	private static final String DECLARACION_CON_DETALLE = "112345678ZPRIMERO             0000000010002024    ";

	/** La sesion importa con el TRANS de pruebas en lugar del del modelo */
	private void conTransDePruebas() throws Exception {
		GestorTraduccionesBOE g = (GestorTraduccionesBOE) FuncionesUtiles.getFuncionesUtiles().getInstancia(GestorTraduccionesBOE.class,
				new Object[] {sesion.getModelo()});
		// The result is checked so that a missing resource fails here, not later in the import.
		assertTrue(g.cargarEstructura(new InputStream[] {getClass().getResourceAsStream("transBOEPruebas.xml")}));
		gf.setGestorTraducciones(g);
	}

	/** Los campos de otra tabla que un registro lleva antes de los suyos crean su registro tras el */
	@Test
	public void registroConCamposDeOtraTablaAntesDeLosSuyos() throws Exception {
		conTransDePruebas();
		assertTrue(importa(fichero("\r\n", DECLARACION_CON_DETALLE, VENTAS)));
		// The detail written from the declaration record is created first, and the one from VENTAS
		// second.
		assertEquals(2, op.recordCount("DETALLE"));
		op.moveFirst("DETALLE");
		assertEquals("PRIMERO 10.00", op.obtenerPartidaString("CONCEPTO") + " " + op.obtenerPartidaString("IMPORTE"));
	}

	/** Una transformacion valor:CTE (TRANSVC="2024:CTE") arregla el valor con esa constante */
	@Test
	public void transformacionConstante() throws Exception {
		conTransDePruebas();
		// 20X4 is not a valid year. The TRANSVC constant replaces it with 2024 and raises warning
		// EVC1.
		assertTrue(importa(fichero("\r\n", DECLARACION_CON_DETALLE.replace("2024", "20X4"), VENTAS)));
		assertEquals(List.of("EVC1"), ids(avisos));
		op.moveFirst("DECLARACION");
		assertEquals("2024", op.obtenerPartidaString("EJERCICIO"));
	}

	/** SIGUIENTES="NO VALIDAR" sin constante: en los registros seguidos el campo no se valida y entra el valor leido */
	@Test
	public void siguientesNoValidarSinConstante() throws Exception {
		conTransDePruebas();
		// Three details: the one from the declaration, then VENTAS, then ALQUILER with 7.00.
		assertTrue(importa(fichero("\r\n", DECLARACION_CON_DETALLE.replace("2024", "20X4"), VENTAS, ALQUILER)));
		assertEquals(3, op.recordCount("DETALLE"));
		op.move("DETALLE", 3);
		assertEquals("ALQUILER 7.00", op.obtenerPartidaString("CONCEPTO") + " " + op.obtenerPartidaString("IMPORTE"));
	}

	/** Un campo EVITARSALTODELINEA cuando el fichero acaba en su registro: lo que falta entra vacio */
	@Test
	public void ficheroQueAcabaAntesDeUnCampoEvitarSaltoDeLinea() throws Exception {
		conTransDePruebas();
		IReglasValidacion reglas = (IReglasValidacion) sesion.getClaseReglasValidacion();
		// ALQUILER is cut to 21 characters, so the record has a type and a concept but no amount.
		// The rules are called directly because the length check in the earlier steps would reject
		// the short line.
		assertTrue(reglas.reglasDeValidacion(fichero("\r\n", DECLARACION_CON_DETALLE, VENTAS, ALQUILER.substring(0, 21))));
		assertEquals(3, op.recordCount("DETALLE"));
		op.move("DETALLE", 3);
		assertEquals("ALQUILER", op.obtenerPartidaString("CONCEPTO"));
	}

	/** Un paso construido solo con el modelo toma el gestor de traducciones BOE del modelo */
	@Test
	public void pasoConSoloElModelo() throws Exception {
		IValidacionCaracteres caracteres = (IValidacionCaracteres) FuncionesUtiles.getFuncionesUtiles().getInstancia(ValidacionCaracteres.class,
				new Object[] {sesion.getModelo()});
		assertSame(sesion.getModelo().getGestorTraduccionesBOE(null), caracteres.getGestorBoe());
	}

	/** Sin gestor de ficheros la validacion de caracteres lo dice */
	@Test
	public void validacionDeCaracteresSinGestorDeFicheros() throws Exception {
		IValidacionCaracteres caracteres = (IValidacionCaracteres) FuncionesUtiles.getFuncionesUtiles().getInstancia(ValidacionCaracteres.class,
				new Object[] {sesion.getModelo()});
		try {
			// Both overloads must fail the same way when there is no file manager.
			caracteres.validaCaracteres();
			fail("Sin gestor de ficheros");
		} catch (ExceptionMotor ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("No dispongo de gestor"));
		}
		try {
			caracteres.validaCaracteres(fichero("", DECLARACION));
			fail("Sin gestor de ficheros");
		} catch (ExceptionMotor ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("No dispongo de gestor"));
		}
	}

	/** Los errores de una regla de registro en los detalles de la primera declaracion no paran la de los de la segunda */
	@Test
	public void reglaDeRegistroQueFallaEnVariasDeclaraciones() throws Exception {
		// Two declarations, each with a detail whose concept is empty, so rule 1005 has to fail
		// once for each.
		declaracion();
		detalle("", "1");
		declaracion();
		detalle("", "2");
		try {
			((ReglasRegistro) FuncionesUtiles.getFuncionesUtiles().getInstancia(ReglasRegistro.class, new Object[] {sesion})).validar(null);
			fail("La regla de registro da error");
		} catch (ExceptionMotor ex) {
			assertEquals(List.of("1005", "1005"), ids(gf.getListaErrores()));
		}
	}

	/** Si no se puede dar de alta el registro de la tabla del campo, ese es el error, no el del campo despues */
	@Test
	public void detalleSinDeclaracion() throws Exception {
		try {
			((IReglasValidacion) sesion.getClaseReglasValidacion()).reglasDeValidacion(fichero("\r\n", VENTAS));
			fail("DETALLE sin DECLARACION");
		} catch (ExceptionMotor ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("DECLARACION no tiene registro actual"));
		}
	}
}
