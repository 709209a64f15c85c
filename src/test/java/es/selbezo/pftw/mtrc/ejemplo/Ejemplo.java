package es.selbezo.pftw.mtrc.ejemplo;

import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.boeV2.IExportacionBOE;
import es.selbezo.pftw.mtrc.gestionFicheros.exportacionV2.xml.IExportacionXML;
import es.selbezo.pftw.mtrc.configuracion.RegError;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.IReglasValidacion;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.ReglasDeclaracion;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.ReglasRegistro;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.IValidacionCaracteres;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.IValidacionEstructura;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2.IValidacionPrevia;
import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.IEventosMensajes;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.IPartidaModificada;
import es.selbezo.pftw.mtrc.motor.modelo.IModelo;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperaciones;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionReglas;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosAExportar;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ejemplo de uso del motor (la orden del README):
 * <pre>mvn -B -q process-test-classes exec:java</pre>
 * Arranca el motor con un escuchador de mensajes, carga el modelo de ejemplo
 * de su jar, abre una sesi&oacute;n, introduce una declaraci&oacute;n con dos
 * registros de detalle, la recorre y lo cierra todo. Cada paso es un
 * m&eacute;todo est&aacute;tico.
 */
public class Ejemplo {

	/** Alias con el que se carga el modelo de ejemplo */
	public static final String ALIAS = "EJEMPLO";

	/**
	 * @param args ruta del jar del modelo de ejemplo (por defecto
	 *            target/modelo-ejemplo.jar)
	 */
	public static void main(String[] args) throws Exception {
		// Default path, the same as the default of SesionDeEjemplo.JAR.
		String rutaJar = args.length > 0 ? args[0] : "target/modelo-ejemplo.jar";

		IMotor motor = arrancarMotor();
		IModelo modelo = cargarModelo(motor, rutaJar);
		ISesion sesion = abrirSesion(motor, modelo);
		introducirDeclaracion(sesion);
		ejecutarReglas(sesion);
		recorrerDetalle(sesion);
		// exportarBOE deletes its file and passes only the bytes on to the import.
		importarBOE(motor, modelo, exportarBOE(sesion));
		// Leaves the session's TRANS entry set to TRANSXML for the steps that follow.
		exportarEImportarXML(motor, modelo, sesion);
		congelarSesion(sesion);
		// swapSesion returns a different object and the old one is closed, so the variable must be
		// replaced before cerrar.
		sesion = swapSesion(motor, sesion);
		cerrar(motor, sesion);
	}

	/** Escuchador de los mensajes del motor: los imprime */
	public static class Escuchador implements IEventosMensajes {
		private static final long serialVersionUID = 1L;

		public void eventoError(String mensaje) {
			System.out.println("[motor] error: " + mensaje);
		}

		public void eventoAviso(String mensaje) {
			System.out.println("[motor] aviso: " + mensaje);
		}

		public void eventoInformacion(String mensaje) {
			System.out.println("[motor] info: " + mensaje);
		}

		public void eventoInformacionDebug(String mensaje) {
			System.out.println("[motor] debug: " + mensaje);
		}
	}

	/** Arranca el motor con el escuchador de mensajes */
	public static IMotor arrancarMotor() throws Exception {
		// The listener is registered before getMotor, so it is already in place when the motor
		// starts.
		FactoriaMotor.addEventosMensajes(new Escuchador());
		IMotor motor = FactoriaMotor.getMotor();
		System.out.println("Motor arrancado (swap: " + motor.getTimeOutSwap() + " ms)");
		return motor;
	}

	/** Carga el modelo de su jar y muestra su configuracion, opciones y datos auxiliares */
	public static IModelo cargarModelo(IMotor motor, String rutaJar) throws Exception {
		motor.addModelo(ALIAS, new Object[] {rutaJar});
		IModelo modelo = motor.getModelo(ALIAS);
		System.out.println("Modelo " + modelo.getAlias() + ": tablas " + modelo.getGestorConfiguracion().getConjuntoDeTablas().keySet()
				+ ", DETALLE tiene " + modelo.getGestorConfiguracion().getCamposDeTabla("DETALLE"));
		System.out.println("Opcion EJERCICIO = " + modelo.getGestorDatosOpciones().getOpcion("EJERCICIO")
				+ ", tabla auxiliar CONCEPTOS[02] = " + modelo.getGestorDatosAuxiliares().getRegistro("CONCEPTOS", "02"));
		return modelo;
	}

	/** Abre una sesion sobre el modelo con su origen de datos */
	public static ISesion abrirSesion(IMotor motor, IModelo modelo) throws Exception {
		// addSesion returns the id; getSesion needs both the id and the model alias.
		String id = motor.addSesion(modelo);
		ISesion sesion = motor.getSesion(id, ALIAS);
		sesion.abrirConexionOrigenDatos();
		System.out.println("Sesion " + sesion.getId() + " abierta sobre " + sesion.getAliasModelo());
		return sesion;
	}

	/** Anade la declaracion y dos registros de detalle, y lee lo guardado */
	public static void introducirDeclaracion(ISesion sesion) throws Exception {
		IGestionOperaciones op = sesion.getOperaciones();
		// anniadirRegistro leaves the new record as the current one, so the partidas that follow
		// go into it.
		op.anniadirRegistro("DECLARACION");
		op.establecerPartida("NIF", "12345678Z");
		op.establecerPartida("NOMBRE", "EMPRESA EJEMPLO SL");
		op.establecerPartida("COMPLEMENTARIA", "true");

		op.anniadirRegistro("DETALLE");
		op.establecerPartida("CONCEPTO", "Alquiler");
		op.establecerPartida("IMPORTE", "1200.50");
		op.establecerPartida("FECHA", "15/03/2024");

		op.anniadirRegistro("DETALLE");
		op.establecerPartida("CONCEPTO", "Suministros");
		op.establecerPartida("IMPORTE", "300.25");

		// EJERCICIO is never set here, so the value shown is the default.
		System.out.println("Declaracion: NIF=" + op.obtenerPartidaString("NIF") + ", NOMBRE="
				+ op.obtenerPartidaString("NOMBRE") + ", EJERCICIO=" + op.obtenerPartidaString("EJERCICIO")
				+ " (por defecto), COMPLEMENTARIA=" + op.obtenerPartidaString("COMPLEMENTARIA"));
		// Two DETALLE records; the current one is the last one added.
		System.out.println("Registros de DETALLE: " + op.recordCount("DETALLE") + ", actual "
				+ op.getLocalizacion("DETALLE"));
	}

	/** Escuchador de partidas de la sesion: imprime lo que le avisan */
	public static class EscuchadorPartida implements IPartidaModificada {
		private static final long serialVersionUID = 1L;

		public void refrescaPartida(String nombrePartida, long registroActual, long numeroRegistros, String valor, int estado) {
			System.out.println("  [escuchador] " + nombrePartida + " = " + valor + " (estado " + estado + ")");
		}

		public void registroAniadido(String nombrePartida, long registroActual, long numeroRegistros) {
		}

		public void registroEliminado(String nombrePartida, long registroActual, long numeroRegistros) {
		}

		public void refrescaPartida() {
		}
	}

	/**
	 * Reglas del modelo: base y tipo (la regla calcula CUOTA y avisa al escuchador), un importe del
	 * detalle (la regla suma TOTAL), un NIF erroneo (la regla levanta el error 1001) y la
	 * comprobacion de la declaracion entera
	 */
	public static void ejecutarReglas(ISesion sesion) throws Exception {
		IGestionReglas gr = sesion.getGestionReglas();
		IGestionOperaciones op = sesion.getOperaciones();
		// Listeners are keyed by partida name; only CUOTA has one.
		Map<String, List<IPartidaModificada>> escuchadores = new HashMap<String, List<IPartidaModificada>>();
		escuchadores.put("CUOTA", Collections.<IPartidaModificada>singletonList(new EscuchadorPartida()));
		((ISesionExtendida) sesion).setListenersPartidaModificada(escuchadores);
		gr.setDiscriminante("COMPLEMENTARIA"); // salta tambien la regla de las complementarias

		gr.partidaModificada("TIPO", "21");
		gr.partidaModificada("BASE", "1000");
		System.out.println("Reglas: BASE=" + op.obtenerPartidaString("BASE") + ", TIPO=" + op.obtenerPartidaString("TIPO")
				+ " -> CUOTA=" + op.obtenerPartidaString("CUOTA") + "; notificaciones " + gr.getNotificaciones());
		// Positions are 1-based: 2 is the second DETALLE record, and IMPORTE is written there.
		op.move("DETALLE", 2);
		gr.partidaModificada("IMPORTE", "350");
		System.out.println("Reglas: IMPORTE de " + op.getLocalizacion("DETALLE") + " = 350 -> TOTAL=" + op.obtenerPartidaString("TOTAL"));

		// A false result means the rules raised errors, which are then read from
		// getListaErroresEnReglas.
		boolean correcto = gr.partidaModificada("NIF", "12345678A");
		System.out.println("Reglas: NIF=12345678A -> " + (correcto ? "correcto" : "errores " + describe(gr.getListaErroresEnReglas())));
		// Checks the whole declaration, not just the last partida changed.
		System.out.println("comprobarDeclaracion: " + describe(gr.comprobarDeclaracion("", null).getListaErrores()));
		// Puts the valid NIF back and prints the errors that remain afterwards.
		gr.partidaModificada("NIF", "12345678Z");
		System.out.println("Reglas: NIF=12345678Z -> errores " + describe(gr.getListaErroresEnReglas()));
	}

	/** Errores como "id campo: mensaje" */
	private static String describe(List<IRegError> errores) {
		StringBuilder ret = new StringBuilder("[");
		for (IRegError e : errores)
			ret.append(ret.length() > 1 ? "; " : "").append(e.getIdError()).append(' ').append(e.getCampoError()).append(": ").append(e.getMsg());
		return ret.append(']').toString();
	}

	/** Recorre los registros de detalle y vuelve al primero */
	public static void recorrerDetalle(ISesion sesion) throws Exception {
		IGestionOperaciones op = sesion.getOperaciones();
		// do-while prints the current record before moving, so a single record still prints once.
		op.moveFirst("DETALLE");
		do {
			System.out.println("  " + op.getLocalizacion("DETALLE") + ": CONCEPTO=" + op.obtenerPartidaString("CONCEPTO")
					+ ", IMPORTE=" + op.obtenerPartidaString("IMPORTE") + ", FECHA=" + op.obtenerPartidaString("FECHA"));
		} while (op.moveIfHasNext("DETALLE"));
		// Back to record 1, since the loop ends on the last one.
		op.move("DETALLE", 1);
		System.out.println("De vuelta en " + op.getLocalizacion("DETALLE") + ": CONCEPTO="
				+ op.obtenerPartidaString("CONCEPTO"));
	}

	/** Exporta la declaracion de la sesion a un fichero BOE (su TRANS transBOE.xml), imprime sus registros y lo devuelve */
	public static byte[] exportarBOE(ISesion sesion) throws Exception {
		IExportacionBOE exp = (IExportacionBOE) ((ISesionExtendida) sesion).getClaseExportacionBOE();
		List<ITipoDatosAExportar> registros = Collections.singletonList((ITipoDatosAExportar) new ITipoDatosAExportar() {
			private static final long serialVersionUID = 1L;
			public String getTabla() { return "DECLARACION"; }
			public long getId() { return 1; }
		});
		// The first element of the result is the path of the exported file.
		String fichero = (String) exp.exporta(registros).getListaFicheros().get(0);
		// ISO-8859-1 maps each byte to one char, so char positions equal byte positions and the
		// conversion back to bytes gives the same bytes.
		String contenido = new String(Files.readAllBytes(Paths.get(fichero)), StandardCharsets.ISO_8859_1);
		System.out.println("Fichero BOE " + fichero + ":");
		// Prints 50-char lines, the record length the copy below relies on.
		for (int i = 0; i < contenido.length(); i += 50)
			System.out.println("  [" + contenido.substring(i, Math.min(i + 50, contenido.length())) + "]");
		// The file is deleted here; only the bytes are kept.
		Files.delete(Paths.get(fichero));
		return contenido.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Importa el fichero BOE exportado en una sesion nueva e imprime los registros y campos que
	 * entraron; luego importa una copia con un importe no numerico e imprime el error
	 */
	public static void importarBOE(IMotor motor, IModelo modelo, byte[] boe) throws Exception {
		// A separate session, so the import doesn't touch the session that exported the file.
		ISesion nueva = motor.getSesion(motor.addSesion(modelo), ALIAS);
		// TRANSBOE is chosen before the data source is opened.
		nueva.setEntradaTransOpciones("TRANSBOE");
		nueva.abrirConexionOrigenDatos();
		System.out.println("Importacion BOE en la sesion " + nueva.getId() + ": " + importaBOE(nueva, boe));
		IGestionOperaciones op = nueva.getOperaciones();
		op.moveFirst("DECLARACION");
		System.out.println("  DECLARACION: NIF=" + op.obtenerPartidaString("NIF") + ", NOMBRE=" + op.obtenerPartidaString("NOMBRE")
				+ ", EJERCICIO=" + op.obtenerPartidaString("EJERCICIO") + ", COMPLEMENTARIA=" + op.obtenerPartidaString("COMPLEMENTARIA")
				+ ", TOTAL=" + op.obtenerPartidaString("TOTAL"));
		for (long i = 1; i <= op.recordCount("DETALLE"); i++) {
			op.move("DETALLE", i);
			System.out.println("  " + op.getLocalizacion("DETALLE") + ": CONCEPTO=" + op.obtenerPartidaString("CONCEPTO")
					+ ", IMPORTE=" + op.obtenerPartidaString("IMPORTE"));
		}
		System.out.println("  Registros importados: " + nueva.getGestorFicheros("TRANSBOE").getEstadisticasTotales().get("IMPORTADOS"));
		// This session is disposed before the second import starts on a new one.
		motor.disposeSesion(nueva.getId());

		// Copia con una letra en el IMPORTE del primer detalle (registro 2, posiciones 22 a 33)
		String copia = new String(boe, StandardCharsets.ISO_8859_1);
		// Records are 50 long, so record 2 starts at index 50, and index 50 + 21 = 71 is its
		// position 22. One character is replaced, so the length and every other position stay the
		// same.
		copia = copia.substring(0, 50 + 21) + "X" + copia.substring(50 + 22);
		nueva = motor.getSesion(motor.addSesion(modelo), ALIAS);
		nueva.setEntradaTransOpciones("TRANSBOE");
		nueva.abrirConexionOrigenDatos();
		System.out.println("Importacion BOE de una copia erronea: " + importaBOE(nueva, copia.getBytes(StandardCharsets.ISO_8859_1)));
		// The errors stay in the TRANSBOE file manager. The cast to RegError gives access to its
		// extra properties.
		for (IRegError e : nueva.getGestorFicheros("TRANSBOE").getListaErrores())
			System.out.println("  error " + e.getIdError() + " en " + e.getCampoError() + " (" + e.getMsg() + "), registro "
					+ ((RegError) e).getPropiedad("LOCALIZACION") + " posicion " + ((RegError) e).getPropiedad("POSICIONFICHERO")
					+ ", valor [" + ((RegError) e).getPropiedad("VALORFALLIDO") + "]");
		System.out.println("  registros en la sesion: " + nueva.getOperaciones().recordCount("DETALLE") + " detalles");
		motor.disposeSesion(nueva.getId());
	}

	/**
	 * Los pasos de la importacion BOE, cada uno con la clase que construye la sesion; para en el primero
	 * que falla (sus errores quedan en el gestor de ficheros de la sesion)
	 */
	public static boolean importaBOE(ISesion sesion, byte[] boe) throws Exception {
		ISesionExtendida s = (ISesionExtendida) sesion;
		// Short-circuit: previa, then estructura, then caracteres. Each step runs only if the one
		// before passed.
		if (!((IValidacionPrevia) s.getClaseValidacionPrevia()).validaPreviaFichero(boe)
				|| !((IValidacionEstructura) s.getClaseValidacionEstructura()).validaEstructura(boe)
				|| !((IValidacionCaracteres) s.getClaseValidacionCaracteres()).validaCaracteres(boe))
			return false;
		IReglasValidacion reglas = (IReglasValidacion) s.getClaseReglasValidacion();
		// If this fails, the record and declaration rules are not run.
		if (!reglas.reglasDeValidacion(boe))
			return false;
		((ReglasRegistro) FuncionesUtiles.getFuncionesUtiles().getInstancia(ReglasRegistro.class, new Object[] {sesion}))
				.validar(reglas.getRegistrosAgregados());
		((ReglasDeclaracion) FuncionesUtiles.getFuncionesUtiles().getInstancia(ReglasDeclaracion.class, new Object[] {sesion}))
				.validar(reglas.getRegistrosAgregados());
		// The two validar calls don't change the result: it is true once reglasDeValidacion
		// passed.
		return true;
	}

	/**
	 * Exporta la declaracion como XML (la opcion TRANSXML del modelo, transXML.xml) y la imprime;
	 * la importa en una sesion nueva e imprime los registros que entraron
	 */
	public static void exportarEImportarXML(IMotor motor, IModelo modelo, ISesion sesion) throws Exception {
		// The session's TRANS entry stays TRANSXML after this method.
		sesion.setEntradaTransOpciones("TRANSXML");
		IExportacionXML exp = (IExportacionXML) ((ISesionExtendida) sesion).getClaseExportacionXML();
		// exportaBytes puts the content itself in the list, not a path, hence the cast to byte[].
		byte[] xml = (byte[]) exp.exportaBytes(Collections.singletonList((ITipoDatosAExportar) new ITipoDatosAExportar() {
			private static final long serialVersionUID = 1L;
			public String getTabla() { return "DECLARACION"; }
			public long getId() { return 1; }
		})).getListaFicheros().get(0);
		System.out.println("XML: " + new String(xml, StandardCharsets.ISO_8859_1));

		ISesion nueva = motor.getSesion(motor.addSesion(modelo), ALIAS);
		nueva.setEntradaTransOpciones("TRANSXML");
		nueva.abrirConexionOrigenDatos();
		// The XML import runs only reglasDeValidacion, without the previa, estructura and
		// caracteres steps used for BOE.
		IReglasValidacion imp = (IReglasValidacion) ((ISesionExtendida) nueva).getClaseReglasValidacionXML();
		System.out.println("Importado en la sesion " + nueva.getId() + ": " + imp.reglasDeValidacion(xml)
				+ ", registros " + imp.getRegistrosAgregados());
		IGestionOperaciones op = nueva.getOperaciones();
		System.out.println("  DECLARACION: NIF=" + op.obtenerPartidaString("NIF") + ", NOMBRE=" + op.obtenerPartidaString("NOMBRE")
				+ ", EJERCICIO=" + op.obtenerPartidaString("EJERCICIO") + ", COMPLEMENTARIA=" + op.obtenerPartidaString("COMPLEMENTARIA")
				+ ", TOTAL=" + op.obtenerPartidaString("TOTAL"));
		for (long i = 1; i <= op.recordCount("DETALLE"); i++) {
			op.move("DETALLE", i);
			System.out.println("  " + op.getLocalizacion("DETALLE") + ": CONCEPTO=" + op.obtenerPartidaString("CONCEPTO")
					+ ", IMPORTE=" + op.obtenerPartidaString("IMPORTE") + ", FECHA=" + op.obtenerPartidaString("FECHA"));
		}
		motor.disposeSesion(nueva.getId());
	}

	/** Congela la sesion, cambia un campo y una posicion, la descongela e imprime lo recuperado */
	public static void congelarSesion(ISesion sesion) throws Exception {
		IGestionOperaciones op = sesion.getOperaciones();
		// DETALLE 2 is set before freezing, to check that the position is brought back.
		op.move("DETALLE", 2);
		// Changes made while frozen, here the NIF and the position, are expected to be undone by
		// unfreeze.
		sesion.freezeSesionCompleta();
		op.establecerPartida("NIF", "00000000T");
		op.move("DETALLE", 1);
		System.out.println("Congelada (" + sesion.isFreezed() + "): NIF cambiado a " + op.obtenerPartidaString("NIF")
				+ ", en " + op.getLocalizacion("DETALLE"));
		sesion.unfreeze();
		System.out.println("Descongelada: NIF recuperado " + op.obtenerPartidaString("NIF") + ", de vuelta en "
				+ op.getLocalizacion("DETALLE"));
	}

	/**
	 * Swap a mano: checkSwap saca a disco la sesion ociosa (con el timeout 0 de getMotor(), toda
	 * sesion ociosa), y getSesion la trae de vuelta con sus datos y el mismo id.
	 * @return La sesion traida del disco (la anterior queda cerrada)
	 */
	public static ISesion swapSesion(IMotor motor, ISesion sesion) throws Exception {
		String id = sesion.getId();
		// Waits 10 ms so the session has been idle longer than the swap timeout of 0.
		Thread.sleep(10);
		motor.checkSwap();
		System.out.println("checkSwap (timeout " + motor.getTimeOutSwap() + " ms): la sesion ociosa sale a disco");
		// Brings the session back from disk under the same id. From here on use vuelta, not the
		// old object.
		ISesion vuelta = motor.getSesion(id, ALIAS);
		IGestionOperaciones op = vuelta.getOperaciones();
		System.out.println("Sesion " + vuelta.getId() + " de vuelta del disco: NIF=" + op.obtenerPartidaString("NIF")
				+ ", registros de DETALLE " + op.recordCount("DETALLE") + ", en " + op.getLocalizacion("DETALLE")
				+ " CONCEPTO=" + op.obtenerPartidaString("CONCEPTO"));
		return vuelta;
	}

	/** Cierra la sesion, quita el modelo y para el motor */
	public static void cerrar(IMotor motor, ISesion sesion) throws Exception {
		// Order: data source, session, model, motor, and the listeners last.
		sesion.cerrarConexionOrigenDatos();
		motor.disposeSesion(sesion.getId());
		motor.disposeModelo(ALIAS);
		motor.dispose();
		FactoriaMotor.removeEventosMensajes();
		System.out.println("Sesion, modelo y motor cerrados");
	}
}
