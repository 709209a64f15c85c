package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;

import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.ISesionExtendida;
import es.selbezo.pftw.mtrc.tipos.ITipoDatosIdentificarTabla;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatoRetornoMetodo;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.util.List;
import java.util.Map;

/**
 * Valida la estructura de un fichero BOE: el orden y el n&uacute;mero de sus tipos de
 * registro seg&uacute;n las secuencias del TRANS, con la clase de validaci&oacute;n de
 * secuencias de la sesi&oacute;n.
 * <br>
 * Un error de secuencia se entrega como la l&iacute;nea
 * "~~~~ERROR DE SECUENCIA~~~~ ID" a la validaci&oacute;n previa, que lo anota y corta.
 */
public class ValidacionEstructura extends ValidacionPrevia implements IValidacionEstructura {

	private static final long serialVersionUID = 1L;

	/** Marca de las l&iacute;neas de error de secuencia (le sigue un separador y el id del error) */
	public static final String MARCA_ERROR_SECUENCIA = "~~~~ERROR DE SECUENCIA~~~~";

	private transient IValidacionSecuencias validacionSecuencias = null;

	/**
	 * @return La validaci&oacute;n de secuencias de la sesi&oacute;n (o la de por defecto si no hay sesi&oacute;n)
	 */
	protected IValidacionSecuencias getValidacionSecuencias() throws ExceptionMotor {
		try {
			if (validacionSecuencias == null) {
				if (getSesion() instanceof ISesionExtendida) {
					validacionSecuencias = (IValidacionSecuencias) ((ISesionExtendida) getSesion()).getClaseValidacionSecuencia();
				} else {
					validacionSecuencias = (IValidacionSecuencias) FuncionesUtiles.getFuncionesUtiles().getInstancia(
							Class.forName(FactoriaMotor.CLASEVALIDACIONSECUENCIAS_POR_DEFECTO_V2), new Object[] {});
				}
			}
			return validacionSecuencias;
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	@Override
	public boolean validaEstructura(String ficheroTXT) throws ExceptionMotor {
		try {
			return validaEstructura(FuncionesUtiles.getFuncionesUtiles().file2bytesISO(ficheroTXT));
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex, "Fichero " + ficheroTXT);
		}
	}

	@Override
	public boolean validaEstructura(byte[] bytes) throws ExceptionMotor {
		try {
			if (getGestorBOE() == null) {
				throw new ExceptionMotor("No dispongo de gestor de traducciones, llame primero a establecerGestor");
			}
			getGestorFichero().errClear();
			abrirFichero(bytes);
			boolean ret = validaEstructura();
			cerrarFichero();
			return ret;
		} catch (Exception ex) {
			if (isFicheroAbierto()) {
				cerrarFichero();
			}
			if (ex instanceof ExceptionMotor) {
				throw (ExceptionMotor) ex;
			}
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Recorre el fichero abierto anotando cada registro en su secuencia; al final comprueba los m&iacute;nimos.
	 * Para en el primer error de secuencia.
	 */
	@Override
	public boolean validaEstructura() throws ExceptionMotor {
		try {
			setCorrecto(true);
			getGestorFichero().setFueCancelado(false);
			setSuperoNumeroMaximoErrores(false);
			getGestorFichero().errClear();
			IValidacionSecuencias secuencias = getValidacionSecuencias();
			secuencias.setArraySecuencias(getGestorBOE().getSecuencias());
			secuencias.limpiarComprobadorSecuencias();

			String cadena;
			while ((cadena = lineaSiguiente()) != null) {
				if (getGestorFichero().isFueCancelado()) {
					throw new ExceptionMotor("Cancelado");
				}
				if (cadena.compareTo(getSaltoDeLinea()) == 0) {
					continue;
				}
				ITipoDatosIdentificarTabla ret = identificameTablaDeCadena(cadena, false);
				if (ret == null) {
					continue; // Registro desconocido: lo dice la validacion previa
				}
				addSecuenciaLeida(cadena, ret);
				if (secuencias.getListaErrores().size() > 0) {
					return errorDeSecuencia(secuencias.getListaErrores().get(0));
				}
			}
			if (!secuencias.comprobacionesFinales(true) && secuencias.getListaErrores().size() > 0) {
				return errorDeSecuencia(secuencias.getListaErrores().get(0));
			}
			for (IRegError aviso : secuencias.getListaWarning()) {
				getGestorFichero().addWarning(getLineaFichero(), aviso, null);
			}
			return isCorrecto();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Entrega el error de secuencia a la validaci&oacute;n previa como l&iacute;nea de error
	 * @return false
	 */
	protected boolean errorDeSecuencia(IRegError error) throws ExceptionMotor {
		setCorrecto(false);
		try {
			validarLinea(MARCA_ERROR_SECUENCIA + " " + error.getIdError(), getGestorBOE().getTablas(), false);
		} catch (ExceptionMotor ex) {
			// La validacion previa corta tras anotar el error de secuencia
		}
		return false;
	}

	/**
	 * Anota un registro le&iacute;do en la secuencia (o secuencias) del TRANS que nombra su tipo de registro.
	 * @param secuencia La l&iacute;nea le&iacute;da
	 * @param tabla Su tabla identificada
	 */
	@Override
	public void addSecuenciaLeida(String secuencia, ITipoDatosIdentificarTabla tabla) throws ExceptionMotor {
		String nombreTabla = getGestorBOE().getTablas().get(tabla.getIndice()).getNombreTabla();
		List<Object> definiciones = getValidacionSecuencias().getArraySecuencias();
		for (int p = 0; p < definiciones.size(); p++) {
			@SuppressWarnings("unchecked")
			Map<String, String> def = (Map<String, String>) definiciones.get(p);
			if (def.get("VALOR") == null) {
				continue;
			}
			for (String t : def.get("VALOR").split(",")) {
				if (t.trim().equalsIgnoreCase(nombreTabla)) {
					getValidacionSecuencias().comprobarSecuencia(def.get("NOMBRE"), nombreTabla, getLineaReal(), p,
							!"no".equalsIgnoreCase(def.get("ESTRICTA")));
					break;
				}
			}
		}
	}

	/**
	 * Habilita o deshabilita una secuencia entera (regla vac&iacute;a) o una de sus reglas (ORDEN, MINIMO, MAXIMO)
	 */
	@Override
	public boolean establecerEstadoReglaSecuencia(String nombreSecuencia, String regla, boolean estado) throws ExceptionMotor {
		String clave = nombreSecuencia.toUpperCase() + ((regla == null || regla.length() == 0) ? "" : ":" + regla.toUpperCase());
		if (estado) {
			getValidacionSecuencias().getArraySecuenciasDeshabilitadas().remove(clave);
		} else {
			getValidacionSecuencias().getArraySecuenciasDeshabilitadas().put(clave, (regla == null) ? "" : regla);
		}
		return true;
	}

	/**
	 * @return Los registros le&iacute;dos en cada secuencia (secuencia, tipo de registro, l&iacute;nea)
	 */
	@Override
	public List<ITipoDatosCampoValor> getListadoSecuencias() {
		try {
			return getValidacionSecuencias().getArraySecuenciasLeidas();
		} catch (ExceptionMotor ex) {
			return null;
		}
	}

	@Override
	public String getTransformacionSegunTipoDato(String tipoDato) throws ExceptionMotor {
		try {
			if (getModelo() == null || getModelo().getFuncionalidadPersonalizadaModelo() == null) {
				return getTransformacionSegunTipoDatoRecursivo(tipoDato).getObjetoRetornoAsString();
			}
			ITipoDatoRetornoMetodo ret = getModelo().getFuncionalidadPersonalizadaModelo().getTransformacionSegunTipoDato(this, tipoDato);
			if (ret.isRetornaResultado()) {
				return ret.getObjetoRetornoAsString();
			}
			return getTransformacionSegunTipoDatoRecursivo(tipoDato).getObjetoRetornoAsString();
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}
}
