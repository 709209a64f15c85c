package es.selbezo.pftw.mtrc.puente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperaciones;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Datos de una declaraci&oacute;n (trabajo 4) y transacciones (trabajo 9) a trav&eacute;s del motor y
 * del jar del modelo de ejemplo.
 */
public class GestionOperacionesTest {

	private static final String ALIAS = "EJEMPLO-DATOS";

	private IMotor motor;
	private ISesionExtendida sesion;
	private IGestionOperaciones op;

	@Before
	public void abreSesion() throws Exception {
		motor = FactoriaMotor.getMotor();
		try {
			motor.getModelo(ALIAS);
		} catch (Exception ex) {
			motor.addModelo(ALIAS, new Object[] {System.getProperty("rutaModeloEjemplo", "target/modelo-ejemplo.jar")});
		}
		String id = motor.addSesion(motor.getModelo(ALIAS));
		sesion = (ISesionExtendida) motor.getSesion(id, ALIAS);
		sesion.abrirConexionOrigenDatos();
		op = sesion.getOperaciones();
	}

	@After
	public void cierraSesion() throws Exception {
		motor.disposeSesion(sesion.getId());
	}

	/** A&ntilde;ade una declaraci&oacute;n con dos detalles (conceptos A y B) y queda en el segundo. */
	private void declaracionConDosDetalles() throws Exception {
		assertEquals(1, op.anniadirRegistro("DECLARACION"));
		op.establecerPartida("NIF", "12345678Z");
		for (String concepto : new String[] {"A", "B"}) {
			op.anniadirRegistro("DETALLE");
			op.establecerPartida("CONCEPTO", concepto);
			op.establecerPartida("IMPORTE", "10.50");
		}
	}

	/** Trabajo 4: registros, campos, movimiento, localizaci&oacute;n, &aacute;rbol y punteros */
	@Test
	public void registrosCamposYPunteros() throws Exception {
		assertEquals(0, op.moveFirst("DECLARACION"));
		declaracionConDosDetalles();
		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		assertEquals("2024", op.obtenerPartidaString("EJERCICIO"));
		assertEquals(254, op.obtenerEstado("TOTAL"));
		assertEquals(2, op.recordCount("DETALLE"));
		assertEquals("DECLARACION[1]/DETALLE[2]", op.getLocalizacion("DETALLE"));

		assertEquals(1, op.moveFirst("DETALLE"));
		assertEquals("A", op.obtenerPartidaString("CONCEPTO"));
		assertEquals(2, op.moveNext("DETALLE"));
		assertEquals(0, op.moveNext("DETALLE"));
		assertEquals(-1, op.move("DETALLE", 3));
		assertEquals("B", op.obtenerPartidaString("CONCEPTO"));

		INodoArbol arbol = op.getArbolDatos();
		assertEquals("DECLARACION", arbol.getNombreNodo());
		assertEquals("DETALLE", arbol.getHijo(0).getNombreNodo());

		// Un puntero nuevo tiene sus propias posiciones
		String principal = sesion.getCurrentPtr();
		sesion.createPtr("OTRO", "DETALLE");
		sesion.setCurrentPtr("OTRO");
		op.moveFirst("DETALLE");
		assertEquals("A", op.obtenerPartidaString("CONCEPTO"));
		sesion.setCurrentPtr(principal);
		assertEquals("B", op.obtenerPartidaString("CONCEPTO"));
		assertEquals("OTRO", sesion.getPtrList().get(0).getNombreCampo());
		sesion.removePtr("OTRO");
		assertFalse(sesion.existsPtr("OTRO"));

		// Borrar el detalle actual deja el otro; borrar la declaraci&oacute;n borra sus detalles
		assertTrue(op.borrarRegistro("DETALLE"));
		assertEquals(1, op.obtenerClaveActiva("DETALLE"));
		assertEquals("A", op.obtenerPartidaString("CONCEPTO"));
		assertTrue(op.borrarRegistro("DECLARACION"));
		assertEquals(0, op.obtenerClaveActiva("DECLARACION"));
		assertEquals(0, sesion.getOrigenDeDatos().getRecordCountTotal());
	}

	/** Trabajo 9: una transacci&oacute;n confirmada se queda y una deshecha vuelve atr&aacute;s */
	@Test
	public void transaccionConfirmadaYDeshecha() throws Exception {
		assertTrue(sesion.beginTrans());
		declaracionConDosDetalles();
		assertTrue(sesion.commitTrans());
		assertFalse(sesion.inTrans());

		assertTrue(sesion.beginTrans());
		op.anniadirRegistro("DETALLE");
		op.establecerPartida("NIF", "00000000T");
		assertEquals(3, op.obtenerClaveActiva("DETALLE"));
		assertTrue(sesion.rollBack());

		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		assertEquals(2, op.recordCount("DETALLE"));
		// El detalle a&ntilde;adido ya no existe: la posici&oacute;n vuelve a un registro que s&iacute;
		assertEquals(1, op.obtenerClaveActiva("DETALLE"));
		assertEquals("A", op.obtenerPartidaString("CONCEPTO"));
		assertFalse(sesion.rollBack());
	}

	/** El documento de persistencia (el del swap) devuelve los datos con sus IDs y estados */
	@Test
	public void restauraDocumentoDePersistencia() throws Exception {
		declaracionConDosDetalles();
		op.establecerEstado("NOMBRE", 254);
		Object documento = sesion.getModelo().getPersistenciaObj().obtener(sesion);
		assertEquals(2, op.obtenerClaveActiva("DETALLE"));

		op.establecerPartida("NIF", "");
		op.borrarRegistro("DETALLE");
		assertTrue(op.restauraDocumento(documento));

		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		assertEquals(254, op.obtenerEstado("NOMBRE"));
		assertEquals(2, op.recordCount("DETALLE"));
		op.move("DETALLE", 2);
		assertEquals("B", op.obtenerPartidaString("CONCEPTO"));
		assertEquals("10.50", op.obtenerPartidaString("IMPORTE"));
	}

	/** Caminos de error: partida que ninguna tabla tiene, detalle sin declaraci&oacute;n, origen cerrado */
	@Test
	public void errores() throws Exception {
		try {
			op.anniadirRegistro("DETALLE");
			fail("detalle sin declaracion");
		} catch (ExceptionMotor ex) {
		}
		op.anniadirRegistro("DECLARACION");
		try {
			op.establecerPartida("NOEXISTE", "1");
			fail("partida inexistente");
		} catch (ExceptionMotor ex) {
		}
		try {
			op.obtenerPartidaString("CONCEPTO");
			fail("detalle sin registro actual");
		} catch (ExceptionMotor ex) {
		}
		sesion.cerrarConexionOrigenDatos();
		try {
			op.recordCount("DECLARACION");
			fail("origen cerrado");
		} catch (ExceptionMotor ex) {
		}
	}
}
