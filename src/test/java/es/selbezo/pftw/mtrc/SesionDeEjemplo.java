package es.selbezo.pftw.mtrc;

import es.selbezo.pftw.mtrc.ejemplo.Ejemplo;
import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperaciones;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosAExportar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;

/**
 * Apoyo de los tests: el motor de FactoriaMotor con el modelo de ejemplo cargado de su jar y,
 * en cada test, una sesi&oacute;n nueva con su origen de datos abierto.
 */
public abstract class SesionDeEjemplo {

	/** Jar del modelo de ejemplo (lo construye el pom antes de los tests) */
	public static final String JAR = System.getProperty("rutaModeloEjemplo", "target/modelo-ejemplo.jar");

	/**
	 * Same alias as Ejemplo.ALIAS.
	 */
	protected static final String ALIAS = "EJEMPLO";

	protected IMotor motor;
	/** Sesi&oacute;n del test (null si el test ya la cerr&oacute;) */
	protected ISesionExtendida sesion;
	protected IGestionOperaciones op;

	@Before
	public void abreSesion() throws Exception {
		// The factory motor lives across tests. Any exception from getModelo is taken as "not
		// loaded yet", so the jar is loaded only once.
		motor = FactoriaMotor.getMotor();
		try {
			motor.getModelo(ALIAS);
		} catch (Exception ex) {
			motor.addModelo(ALIAS, new Object[] {JAR});
		}
		nuevaSesion(null);
	}

	@After
	public void cierraSesion() throws Exception {
		// Skipped when the test already closed its session. Setting sesion to null makes a second
		// call do nothing.
		if (sesion != null)
			motor.disposeSesion(sesion.getId());
		sesion = null;
	}

	/** La sesi&oacute;n del test pasa a ser una nueva, con la entrada TRANS indicada (null: ninguna) */
	protected void nuevaSesion(String trans) throws Exception {
		// The previous session is closed first, so a test that switches sessions doesn't leave the
		// one from @Before open.
		cierraSesion();
		sesion = (ISesionExtendida) motor.getSesion(motor.addSesion(motor.getModelo(ALIAS)), ALIAS);
		// The TRANS entry is set before the data source is opened, the same order Ejemplo uses.
		if (trans != null)
			sesion.setEntradaTransOpciones(trans);
		sesion.abrirConexionOrigenDatos();
		// op belongs to this session; the one from the closed session is not reused.
		op = sesion.getOperaciones();
	}

	/** A&ntilde;ade la declaraci&oacute;n: NIF 12345678Z, NOMBRE EMPRESA EJEMPLO y TOTAL -20.5 */
	protected void declaracion() throws Exception {
		op.anniadirRegistro("DECLARACION");
		op.establecerPartida("NIF", "12345678Z");
		op.establecerPartida("NOMBRE", "EMPRESA EJEMPLO");
		op.establecerPartida("TOTAL", "-20.5");
	}

	/** A&ntilde;ade un registro de DETALLE y queda en &eacute;l */
	protected void detalle(String concepto, String importe) throws Exception {
		op.anniadirRegistro("DETALLE");
		op.establecerPartida("CONCEPTO", concepto);
		op.establecerPartida("IMPORTE", importe);
	}

	/** La declaraci&oacute;n 1 como lista de datos a exportar */
	protected static List<ITipoDatosAExportar> aExportar() {
		return Collections.singletonList((ITipoDatosAExportar) new ITipoDatosAExportar() {
			private static final long serialVersionUID = 1L;
			public String getTabla() { return "DECLARACION"; }
			public long getId() { return 1; }
		});
	}

	/**
	 * Error ids in the order of the list, for comparing with expected ids.
	 */
	protected static List<String> ids(List<IRegError> errores) {
		List<String> ret = new ArrayList<String>();
		for (IRegError e : errores)
			ret.add(e.getIdError());
		return ret;
	}

	/** Registra un escuchador de mensajes del motor; devuelve la lista donde deja los de depuraci&oacute;n y los avisos */
	public static List<String> escuchaMensajes() throws Exception {
		// Copy-on-write list, so the test can iterate it while the engine keeps adding messages.
		final List<String> mensajes = new CopyOnWriteArrayList<String>();
		// Each call registers one more listener in the factory. Only debug messages and warnings
		// are collected; errors and info still just print through Escuchador.
		FactoriaMotor.addEventosMensajes(new Ejemplo.Escuchador() {
			private static final long serialVersionUID = 1L;

			@Override
			public void eventoInformacionDebug(String mensaje) {
				mensajes.add(mensaje);
			}

			@Override
			public void eventoAviso(String mensaje) {
				mensajes.add(mensaje);
			}
		});
		return mensajes;
	}

	/** Si el proceso tiene el fichero abierto (Linux: los enlaces de /proc/self/fd) */
	public static boolean abierto(File f) throws IOException {
		// listFiles gives null where /proc/self/fd doesn't exist, and the method then returns
		// false.
		File[] fds = new File("/proc/self/fd").listFiles();
		for (File fd : fds == null ? new File[0] : fds) {
			try {
				// toRealPath runs for every descriptor. If f doesn't exist it throws, the
				// exception is caught, and the result is false.
				if (Files.readSymbolicLink(fd.toPath()).equals(f.toPath().toRealPath()))
					return true;
			}
			catch (IOException ex) {
				// ya cerrado
			}
		}
		return false;
	}
}
