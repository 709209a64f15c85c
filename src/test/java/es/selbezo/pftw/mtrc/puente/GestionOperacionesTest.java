package es.selbezo.pftw.mtrc.puente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.selbezo.pftw.mtrc.SesionDeEjemplo;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.utilidades.INodoArbol;

import org.junit.Test;

/**
 * Datos de una declaraci&oacute;n y transacciones a trav&eacute;s del motor y
 * del jar del modelo de ejemplo.
 */
public class GestionOperacionesTest extends SesionDeEjemplo {

	/** Declaraci&oacute;n con dos detalles (conceptos A y B); queda en el segundo */
	private void declaracionConDosDetalles() throws Exception {
		declaracion();
		detalle("A", "10.50");
		detalle("B", "10.50");
	}

	/** Registros, campos, movimiento, localizaci&oacute;n, &aacute;rbol y punteros */
	@Test
	public void registrosCamposYPunteros() throws Exception {
		// On an empty table the move returns 0.
		assertEquals(0, op.moveFirst("DECLARACION"));
		declaracionConDosDetalles();
		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		assertEquals("2024", op.obtenerPartidaString("EJERCICIO"));
		assertEquals(254, op.obtenerEstado("TOTAL"));
		assertEquals(2, op.recordCount("DETALLE"));
		// Positions in the location path count from 1.
		assertEquals("DECLARACION[1]/DETALLE[2]", op.getLocalizacion("DETALLE"));

		assertEquals(1, op.moveFirst("DETALLE"));
		assertEquals("A", op.obtenerPartidaString("CONCEPTO"));
		assertEquals(2, op.moveNext("DETALLE"));
		// Moving past the last record returns 0.
		assertEquals(0, op.moveNext("DETALLE"));
		// An out-of-range move returns -1 and leaves the position on the second detail.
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
		// The new pointer is the first entry in the list.
		assertEquals("OTRO", sesion.getPtrList().get(0).getNombreCampo());
		sesion.removePtr("OTRO");
		assertFalse(sesion.existsPtr("OTRO"));

		// Borrar el detalle actual deja el otro; borrar la declaraci&oacute;n borra sus detalles
		assertTrue(op.borrarRegistro("DETALLE"));
		assertEquals(1, op.obtenerClaveActiva("DETALLE"));
		assertEquals("A", op.obtenerPartidaString("CONCEPTO"));
		assertTrue(op.borrarRegistro("DECLARACION"));
		assertEquals(0, op.obtenerClaveActiva("DECLARACION"));
		// Deleting the declaration leaves no records in the data source at all.
		assertEquals(0, sesion.getOrigenDeDatos().getRecordCountTotal());
	}

	/** Una transacci&oacute;n confirmada se queda y una deshecha vuelve atr&aacute;s */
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
		// The rollback undoes only this second transaction; the committed data stays.
		assertTrue(sesion.rollBack());

		assertEquals("12345678Z", op.obtenerPartidaString("NIF"));
		assertEquals(2, op.recordCount("DETALLE"));
		// El detalle a&ntilde;adido ya no existe: la posici&oacute;n vuelve a un registro que s&iacute;
		assertEquals(1, op.obtenerClaveActiva("DETALLE"));
		assertEquals("A", op.obtenerPartidaString("CONCEPTO"));
		// With no transaction open, a rollback returns false.
		assertFalse(sesion.rollBack());
	}

	/** Caminos de error: detalle sin declaraci&oacute;n, partida que ninguna tabla tiene, detalle sin registro actual */
	@Test
	public void errores() throws Exception {
		try {
			// A detail needs a parent declaration, so this must fail before one is added.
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
			// CONCEPTO belongs to DETALLE, which has no current record yet.
			op.obtenerPartidaString("CONCEPTO");
			fail("detalle sin registro actual");
		} catch (ExceptionMotor ex) {
		}
	}
}
