package es.selbezo.pftw.modeloejemplo;

import es.selbezo.pftw.mtrc.configuracion.GestorConfiguracionGenerado;
import es.selbezo.pftw.mtrc.configuracion.RegEntrada;
import es.selbezo.pftw.mtrc.configuracion.RegError;
import es.selbezo.pftw.mtrc.configuracion.RegRegla;
import es.selbezo.pftw.mtrc.configuracion.RegRelacionada;
import es.selbezo.pftw.mtrc.configuracion.RegTabla;

import java.util.ArrayList;

/**
 * Configuraci&oacute;n del modelo de ejemplo: una tabla ra&iacute;z de
 * declaraci&oacute;n (DECLARACION) con una tabla hija de detalle (DETALLE),
 * sus partidas y sus errores. Las claves van en may&uacute;sculas.
 */
public class GestorConfiguracionEjemplo extends GestorConfiguracionGenerado {

	private static final long serialVersionUID = 1L;

	public GestorConfiguracionEjemplo() {
		super();

		// Tablas y relaciones
		anniadirTabla("DECLARACION", 0, "");
		anniadirTabla("DETALLE", 1, "DECLARACION");

		// Partidas de la declaracion
		anniadirEntrada("NIF", "DECLARACION", "Cadena", "", 0);
		anniadirEntrada("NOMBRE", "DECLARACION", "Cadena", "", 0);
		anniadirEntrada("EJERCICIO", "DECLARACION", "Entero", "2024", 0);
		anniadirEntrada("COMPLEMENTARIA", "DECLARACION", "Logico", "false", 0);
		anniadirEntrada("TOTAL", "DECLARACION", "BigDecimal", "0", 2);
		anniadirEntrada("BASE", "DECLARACION", "BigDecimal", "0", 2);
		anniadirEntrada("TIPO", "DECLARACION", "BigDecimal", "0", 2);
		anniadirEntrada("CUOTA", "DECLARACION", "BigDecimal", "0", 2);
		// Los calculados estan cerrados para el usuario (solo los escriben las reglas)
		((RegEntrada) conjuntoDeEntradas.get("TOTAL")).setEstadoInicial(254);
		((RegEntrada) conjuntoDeEntradas.get("CUOTA")).setEstadoInicial(254);

		// Partidas del detalle
		anniadirEntrada("CONCEPTO", "DETALLE", "Cadena", "", 0);
		anniadirEntrada("IMPORTE", "DETALLE", "BigDecimal", "0", 2);
		anniadirEntrada("FECHA", "DETALLE", "Fecha", "", 0);

		// Errores
		anniadirError("1001", "NIF", "E", "El NIF no es v\u00e1lido");
		anniadirError("1002", "IMPORTE", "E", "El importe no puede ser negativo");
		anniadirError("1003", "TOTAL", "A", "La declaraci\u00f3n no tiene detalle");
		anniadirError("1004", "TIPO", "E", "El tipo no es uno de los vigentes (0, 4, 10, 21)");
		anniadirError("1005", "CONCEPTO", "E", "El detalle no tiene concepto");

		// Reglas (su codigo esta en ReglasEjemplo); tipo 1: al introducir datos, 3: de registro, 4: de declaracion
		anniadirRegla(1, "1", "", "CUOTA", 1, "CUOTA = BASE * TIPO / 100", "BASE", "TIPO");
		anniadirRegla(2, "1", "", "TOTAL", 2, "TOTAL = suma(IMPORTE)", "IMPORTE");
		anniadirRegla(3, "1", "", "", 0, "si !nifValido(NIF) error 1001", "NIF");
		anniadirRegla(4, "1", "", "", 1, "si IMPORTE < 0 error 1002", "IMPORTE");
		anniadirRegla(5, "1", "", "", 0, "si !tipoVigente(TIPO) error 1004", "TIPO");
		anniadirRegla(6, "1", "", "", 0, "si CUOTA > 10000 notificacion", "CUOTA");
		anniadirRegla(7, "1", "COMPLEMENTARIA", "", 0, "notificacion de complementaria", "BASE");
		anniadirRegla(8, "4", "", "", 0, "si no hay DETALLE error 1003", "TOTAL");
		anniadirRegla(9, "3", "", "", 0, "si CONCEPTO vacio error 1005", "CONCEPTO");
	}

	/**
	 * A&ntilde;ade una tabla; si tiene padre la relaciona con &eacute;l.
	 */
	protected void anniadirTabla(String tabla, int nivel, String padre) {
		RegTabla t = new RegTabla(tabla, nivel);
		t.setTablaPadre(padre);
		conjuntoDeTablas.put(tabla, t);
		conjuntoDeCamposDeTabla.put(tabla, new ArrayList<String>());
		if (padre.length() > 0) {
			RegRelacionada rel = (RegRelacionada) conjuntoDeRelacionadas.get(padre);
			if (rel == null) {
				rel = new RegRelacionada();
				rel.setIdTabla(padre);
				conjuntoDeRelacionadas.put(padre, rel);
			}
			rel.addRelacionada(tabla);
		}
	}

	/**
	 * A&ntilde;ade una partida a su tabla.
	 */
	protected void anniadirEntrada(String partida, String tabla, String tipo,
			String valorInicial, int decimales) {
		RegEntrada e = new RegEntrada();
		e.inicializaRegEntrada(partida, tabla, tipo, valorInicial);
		e.setNumDecimales(decimales);
		conjuntoDeEntradas.put(partida, e);
		conjuntoDeCamposDeTabla.get(tabla).add(partida);
	}

	/**
	 * A&ntilde;ade una regla y la apunta en las partidas que la hacen saltar.
	 */
	protected void anniadirRegla(int id, String tipo, String discriminante, String destino,
			int orden, String operacion, String... partidas) {
		RegRegla r = new RegRegla();
		r.inicializaRegRegla(id, "", operacion, "", destino, discriminante, tipo);
		r.setOrden(orden);
		conjuntoDeReglas.put(String.valueOf(id), r);
		for (String partida : partidas) {
			r.addPartida(partida);
			if (!conjuntoDePartidaConReglas.containsKey(partida))
				conjuntoDePartidaConReglas.put(partida, new ArrayList<String>());
			conjuntoDePartidaConReglas.get(partida).add(String.valueOf(id));
		}
	}

	/**
	 * A&ntilde;ade un error (tipo "E" error, "A" aviso).
	 */
	protected void anniadirError(String id, String partida, String tipo, String mensaje) {
		RegError err = new RegError();
		err.inicializaRegError(id, partida);
		err.setTipoError(tipo);
		err.setMsg(mensaje);
		conjuntoDeErrores.put(id, err);
	}
}
