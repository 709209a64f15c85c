/*
 * Describes a holder that gives get and set access to the model's collaborators, such as
 * configuration, persistence, rules, transformations and validator objects, together with two
 * lists, and a dispose that releases them. Each of its eleven getters has a matching setter, and
 * dispose is the only method that declares ExceptionMotor. The interface itself is not
 * Serializable; that is added by the implementing class.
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

import java.util.List;

public interface IModeloWrapper {

	/**
	 * The list holds plain Object elements, so callers must cast what they read back.
	 */
	List<Object> getListaBinariosClases();

	void setListaBinariosClases(List<Object> listaBinariosClases);

	List<ITipoDatosCampoValor> getListadoTrans();

	void setListadoTrans(List<ITipoDatosCampoValor> listadoTrans);

	IGestorConfiguracion getGestorConfiguracion();

	IFuncionalidadPersonalizadaModelo getFuncionalidadPersonalizadaModelo();

	IPersistencia getPersistenciaObj();

	IGestorDatosOpciones getGestorDatosOpciones();

	IGestorDatosAuxiliares getGestorDatosAuxiliares();

	IPreviousBBDDManager getGestorAnnioAnterior();

	IReglas getClaseCodigoReglas();

	ITransformaciones getClaseTransformaciones();

	IValidador getClaseValidador();

	/**
	 * This setter and the ones after it mirror the getters above, one for each collaborator type.
	 */
	void setClaseValidador(IValidador claseValidador);

	void setGestorConfiguracion(IGestorConfiguracion gestorConfiguracion);

	void setFuncionalidadPersonalizadaModelo(IFuncionalidadPersonalizadaModelo funcionalidadPersonalizadaModelo);

	void setPersistenciaObj(IPersistencia persistenciaObj);

	void setGestorDatosOpciones(IGestorDatosOpciones gestorDatosOpciones);

	void setGestorDatosAuxiliares(IGestorDatosAuxiliares gestorDatosAuxiliares);

	void setGestorAnnioAnterior(IPreviousBBDDManager gestorAnnioAnterior);

	void setClaseCodigoReglas(IReglas claseCodigoReglas);

	void setClaseTransformaciones(ITransformaciones claseTransformaciones);

	/**
	 * Este metodo libera todos los recursos asociados al wrapper
	 * 
	 * @throws ExceptionMotor
	 */
	void dispose() throws ExceptionMotor;
}
