/*
 * Holds the model's collaborator objects in plain fields that callers fill through setters and
 * read through getters, with no checks and no copying. The binary-classes list is the only value
 * created on demand, and every other getter returns null until its setter has run. dispose tears
 * everything down in a fixed order: it calls each object's own release method where one is
 * invoked, then drops the reference. After that, getters return null again, except the
 * binary-classes list, which is recreated empty.
 */
package es.selbezo.pftw.mtrc.motor.modelo.wrapper;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.ITransformaciones;
import es.selbezo.pftw.mtrc.gestionFicheros.importacion.odbc.IPreviousBBDDManager;
import es.selbezo.pftw.mtrc.motor.IFuncionalidadPersonalizadaModelo;
import es.selbezo.pftw.mtrc.motor.IValidador;
import es.selbezo.pftw.mtrc.origenDatos.IPersistencia;
import es.selbezo.pftw.mtrc.procesadorReglas.IReglas;
import es.selbezo.pftw.mtrc.utilidades.IGestorDatosAuxiliares;
import es.selbezo.pftw.mtrc.utilidades.IGestorDatosOpciones;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.tipos.ITipoDatosCampoValor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Objeto del modelo que encapsula gestores y otros objetos
 */
public class ModeloWrapper implements Serializable, IModeloWrapper {

	/**
	 * The version is fixed at 1. Changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All fields have interface types. Serializing the wrapper therefore succeeds only if the
	 * objects actually stored are serializable, otherwise Java throws NotSerializableException.
	 */
	private IGestorConfiguracion gestorConfiguracion = null;
	private IPersistencia persistenciaObj = null;
	private IGestorDatosAuxiliares gestorDatosAuxiliares = null;
	private IGestorDatosOpciones gestorDatosOpciones = null;
	private IPreviousBBDDManager gestorAnnioAnterior = null;
	private IReglas claseCodigoReglas = null;
	private ITransformaciones claseTransformaciones = null;
	private IFuncionalidadPersonalizadaModelo funcionalidadPersonalizadaModelo = null;
	private IValidador claseValidador = null;

	/**
	 * This field has no initializer and stays null until the getter creates it.
	 */
	private List<Object> listaBinariosClases;
	private List<ITipoDatosCampoValor> listadoTrans = null;

	@Override
	public List<Object> getListaBinariosClases() {
		// Lazy creation applies on a fresh wrapper, after dispose, or after
		// setListaBinariosClases(null). Each of these yields a new empty ArrayList, and later
		// calls return that same live list, so elements added by callers are kept.
		if (listaBinariosClases == null) {
			listaBinariosClases = new ArrayList<Object>();
		}
		return listaBinariosClases;
	}

	@Override
	public void setListaBinariosClases(List<Object> nListaBinariosClases) {
		// The caller's list is stored as is, so later changes through either reference are shared.
		// Passing null is allowed, and the next get replaces it with an empty list.
		listaBinariosClases = nListaBinariosClases;
	}

	@Override
	public List<ITipoDatosCampoValor> getListadoTrans() {
		// There is no lazy creation here, so this returns null until setListadoTrans is called and
		// again after dispose.
		return listadoTrans;
	}

	@Override
	public void setListadoTrans(List<ITipoDatosCampoValor> nListadoTrans) {
		listadoTrans = nListadoTrans;
	}

	@Override
	public IGestorConfiguracion getGestorConfiguracion() {
		return gestorConfiguracion;
	}

	@Override
	public IFuncionalidadPersonalizadaModelo getFuncionalidadPersonalizadaModelo() {
		return funcionalidadPersonalizadaModelo;
	}

	@Override
	public IPersistencia getPersistenciaObj() {
		return persistenciaObj;
	}

	@Override
	public IGestorDatosOpciones getGestorDatosOpciones() {
		return gestorDatosOpciones;
	}

	@Override
	public IGestorDatosAuxiliares getGestorDatosAuxiliares() {
		return gestorDatosAuxiliares;
	}

	@Override
	public IPreviousBBDDManager getGestorAnnioAnterior() {
		return gestorAnnioAnterior;
	}

	@Override
	public IReglas getClaseCodigoReglas() {
		return claseCodigoReglas;
	}

	@Override
	public ITransformaciones getClaseTransformaciones() {
		return claseTransformaciones;
	}

	@Override
	public IValidador getClaseValidador() {
		return claseValidador;
	}

	@Override
	public void setClaseValidador(IValidador nClaseValidador) {
		claseValidador = nClaseValidador;
	}

	@Override
	public void setGestorConfiguracion(IGestorConfiguracion nGestorConfiguracion) {
		gestorConfiguracion = nGestorConfiguracion;
	}

	@Override
	public void setFuncionalidadPersonalizadaModelo(IFuncionalidadPersonalizadaModelo nFuncionalidadPersonalizadaModelo) {
		funcionalidadPersonalizadaModelo = nFuncionalidadPersonalizadaModelo;
	}

	@Override
	public void setPersistenciaObj(IPersistencia nPersistenciaObj) {
		persistenciaObj = nPersistenciaObj;
	}

	@Override
	public void setGestorDatosOpciones(IGestorDatosOpciones nGestorDatosOpciones) {
		gestorDatosOpciones = nGestorDatosOpciones;
	}

	@Override
	public void setGestorDatosAuxiliares(IGestorDatosAuxiliares nGestorDatosAuxiliares) {
		gestorDatosAuxiliares = nGestorDatosAuxiliares;
	}

	@Override
	public void setGestorAnnioAnterior(IPreviousBBDDManager nGestorAnnioAnterior) {
		gestorAnnioAnterior = nGestorAnnioAnterior;
	}

	@Override
	public void setClaseCodigoReglas(IReglas nClaseCodigoReglas) {
		claseCodigoReglas = nClaseCodigoReglas;
	}

	@Override
	public void setClaseTransformaciones(ITransformaciones nClaseTransformaciones) {
		claseTransformaciones = nClaseTransformaciones;
	}

	/**
	 * Each step tests for null before acting, so a second call finds every field null and does
	 * nothing. If a release call throws ExceptionMotor, that field keeps its reference because the
	 * null assignment comes after the call. Every later step is skipped too.
	 */
	@Override
	public void dispose() throws ExceptionMotor {
		if (listaBinariosClases != null) {
			// The list is cleared before the reference is dropped, so any other holder of the same
			// list sees it emptied as well.
			listaBinariosClases.clear();
			listaBinariosClases = null;
		}

		// Only the reference is dropped here; the list's contents are left untouched for anyone
		// else holding it.
		listadoTrans = null;

		if (claseTransformaciones != null) {
			claseTransformaciones.dispose();
			claseTransformaciones = null;
		}

		if (gestorConfiguracion != null) {
			// The configuration manager is released through cerrarAlmacenamiento rather than a
			// dispose method.
			gestorConfiguracion.cerrarAlmacenamiento();
			gestorConfiguracion = null;
		}

		if (persistenciaObj != null) {
			persistenciaObj.dispose();
			persistenciaObj = null;
		}

		// The auxiliary and options managers get no release call; they are only dereferenced.
		gestorDatosAuxiliares = null;

		gestorDatosOpciones = null;

		if (gestorAnnioAnterior != null) {
			// The gestorAnnioAnterior object is released by closing its connection.
			gestorAnnioAnterior.closeConnection();
			gestorAnnioAnterior = null;
		}

		if (claseCodigoReglas != null) {
			claseCodigoReglas.dispose();
			claseCodigoReglas = null;
		}

		if (claseValidador != null) {
			claseValidador.dispose();
			claseValidador = null;
		}

		// The custom-functionality object is released last, after the rules, validator and other
		// collaborators.
		if (funcionalidadPersonalizadaModelo != null) {
			funcionalidadPersonalizadaModelo.dispose();
			funcionalidadPersonalizadaModelo = null;
		}
	}
}
