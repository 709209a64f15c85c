package es.selbezo.pftw.modeloejemplo;

import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesion;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionOperaciones;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.tools.IGestionReglasExtendida;
import es.selbezo.pftw.mtrc.procesadorReglas.IReglas;
import es.selbezo.pftw.mtrc.procesadorReglas.OperacionesV2;
import es.selbezo.pftw.mtrc.tipos.TipoNotificacion;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.configuracion.IRegRegla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.math.BigDecimal;

/**
 * C&oacute;digo compilado de las reglas del modelo de ejemplo (clave ClaseCodigoReglas).
 * Cada regla de GestorConfiguracionEjemplo es un caso del switch.
 */
public class ReglasEjemplo implements IReglas {

	private static final long serialVersionUID = 1L;

	private IReglas siguiente = null;

	public void init(Object[] parametros) throws ExceptionMotor {
	}

	public void dispose() throws ExceptionMotor {
		siguiente = null;
	}

	public void setSiguienteClaseDeReglas(IReglas siguiente) {
		this.siguiente = siguiente;
	}

	public IReglas getSiguienteClaseDeReglas() {
		return siguiente;
	}

	public boolean ejecutaRegla(ISesion s, IRegRegla regla, String partida) throws ExceptionMotor {
		IGestionReglasExtendida gr = (IGestionReglasExtendida) s.getGestionReglas();
		IGestionOperaciones op = s.getOperaciones();
		OperacionesV2 ops = (OperacionesV2) s.getMotor().getClaseOperaciones();
		switch (regla.getIdRegla()) {
		case 1: // CUOTA = BASE * TIPO / 100
			BigDecimal producto = ops.realizarMultiplicacionBigDecimal(op.obtenerPartidaString("BASE"),
					op.obtenerPartidaString("TIPO"), 4);
			gr.partidaModificada("CUOTA", ops.realizarDivisionBigDecimal(producto, new BigDecimal(100), 2).toPlainString());
			return true;
		case 2: // TOTAL = suma de IMPORTE de los registros de DETALLE
			BigDecimal total = new BigDecimal("0.00");
			long posicion = op.obtenerClaveActiva("DETALLE");
			long n = op.recordCount("DETALLE");
			if (n > 0) {
				op.moveFirst("DETALLE");
				for (long i = 1; i <= n; i++) {
					if (i > 1)
						op.moveNext("DETALLE");
					total = ops.realizarSumaBigDecimal(total, op.obtenerPartidaString("IMPORTE"), 2);
				}
				op.move("DETALLE", posicion);
			}
			gr.partidaModificada("TOTAL", total.toPlainString());
			return true;
		case 3: // El NIF ha de ser valido (funcion del motor)
			String nif = op.obtenerPartidaString("NIF");
			if (!((Boolean) gr.ejecutarFuncion(s, "nifValido", new Object[] {nif})).booleanValue())
				error(s, gr, "1001", partida);
			return true;
		case 4: // El importe no puede ser negativo
			if (((Boolean) ops.evaluarOperacion(new BigDecimal(op.obtenerPartidaString("IMPORTE")), BigDecimal.ZERO, "L")).booleanValue())
				error(s, gr, "1002", partida);
			return true;
		case 5: // El tipo ha de ser uno de los vigentes (funcion propia del validador del modelo)
			if (!((Boolean) gr.ejecutarFuncion(s, "tipoVigente", new Object[] {op.obtenerPartidaString("TIPO")})).booleanValue())
				error(s, gr, "1004", partida);
			return true;
		case 6: // Aviso de cuota elevada
			if (((Boolean) ops.evaluarOperacion(new BigDecimal(op.obtenerPartidaString("CUOTA")), new BigDecimal(10000), "G")).booleanValue())
				gr.addNotificacionAListaNotificaciones(new TipoNotificacion(partida, "Cuota elevada: revise la base y el tipo"));
			return true;
		case 7: // Solo en complementarias
			gr.addNotificacionAListaNotificaciones(new TipoNotificacion(partida, "Declaraci\u00f3n complementaria: indique la declaraci\u00f3n anterior"));
			return true;
		case 8: // La declaracion ha de tener detalle (regla de declaracion)
			if (op.recordCount("DETALLE") == 0)
				error(s, gr, "1003", partida);
			return true;
		case 9: // Cada detalle ha de tener concepto (regla de registro)
			if (op.obtenerPartidaString("CONCEPTO").trim().length() == 0)
				error(s, gr, "1005", partida);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Levanta el error del modelo sobre la partida
	 */
	private void error(ISesion s, IGestionReglasExtendida gr, String id, String partida) throws ExceptionMotor {
		try {
			IRegError err = s.getModelo().getGestorConfiguracion().getError(id).clone();
			err.setCampoError(partida);
			gr.addErrorAListaErroresEnReglas(err);
		} catch (CloneNotSupportedException ex) {
			throw new ExceptionMotor(ex);
		}
	}
}
