package es.selbezo.pftw.mtrc.puente;

import es.selbezo.pftw.mtrc.configuracion.IGestorConfiguracion;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegRelacionada;
import es.selbezo.pftw.mtrp.configuracion.IRegTabla;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.util.ArrayList;
import java.util.List;

/**
 * Nodo de tabla del &aacute;rbol de la sesi&oacute;n, con la posici&oacute;n de trabajo en la tabla.
 */
public class TablaMotor implements ITablaMotor {

	private static final long serialVersionUID = 1L;

	private String nombreTabla = "";
	private ITablaMotor padre = null;
	private List<ITablaMotor> hijas = new ArrayList<ITablaMotor>();
	private long claveActiva = 0;
	private long idFisico = 0;

	/**
	 * Constructor.
	 * @param nombreTabla Nombre de la tabla.
	 */
	public TablaMotor(String nombreTabla) {
		this.nombreTabla = nombreTabla;
	}

	/**
	 * Construye el &aacute;rbol de nodos de las tablas del modelo.
	 * <p>La ra&iacute;z es la de {@link FuncionesUtiles#dameNombreTablaRaiz}; las hijas de cada tabla son sus
	 * tablas relacionadas o, si no tiene relacionadas, las tablas que la tienen como tabla padre.
	 * @param gc Gestor de configuraci&oacute;n del modelo.
	 * @return Nodo de la tabla ra&iacute;z.
	 * @throws ExceptionMotor Si el modelo no tiene tablas.
	 */
	public static ITablaMotor construirArbol(IGestorConfiguracion gc) throws ExceptionMotor {
		try {
			return creaNodo(gc, FuncionesUtiles.getFuncionesUtiles().dameNombreTablaRaiz(gc), new ArrayList<String>());
		} catch (ExceptionMotor ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ExceptionMotor(ex);
		}
	}

	/**
	 * Crea el nodo de la tabla y, recursivamente, los de sus hijas.
	 * @param gc Gestor de configuraci&oacute;n.
	 * @param nombreTabla Nombre de la tabla.
	 * @param camino Tablas ya en el camino desde la ra&iacute;z (evita ciclos).
	 * @return Nodo creado.
	 * @throws ExceptionMotor
	 */
	protected static ITablaMotor creaNodo(IGestorConfiguracion gc, String nombreTabla, List<String> camino) throws ExceptionMotor {
		ITablaMotor nodo = new TablaMotor(nombreTabla);
		camino.add(nombreTabla.toUpperCase());
		List<String> hijas = new ArrayList<String>();
		IRegRelacionada rel = gc.getRelacionada(nombreTabla);
		if (rel != null && rel.getTablaRelacionada() != null) {
			hijas.addAll(rel.getTablaRelacionada());
		} else {
			for (IRegTabla t : gc.getConjuntoDeTablas().values()) {
				if (nombreTabla.equalsIgnoreCase(t.getTablaPadre())) {
					hijas.add(t.getIdTabla());
				}
			}
		}
		for (String hija : hijas) {
			if (!camino.contains(hija.toUpperCase())) {
				nodo.anniadirHija(creaNodo(gc, hija, camino));
			}
		}
		camino.remove(camino.size() - 1);
		return nodo;
	}

	public String getNombreTabla() {
		return nombreTabla;
	}

	public ITablaMotor getPadre() {
		return padre;
	}

	public void setPadre(ITablaMotor padre) {
		this.padre = padre;
	}

	public List<ITablaMotor> getHijas() {
		return hijas;
	}

	public void anniadirHija(ITablaMotor hija) {
		hija.setPadre(this);
		hijas.add(hija);
	}

	public ITablaMotor buscaTabla(String nombre) {
		if (nombreTabla.equalsIgnoreCase(nombre)) {
			return this;
		}
		ITablaMotor ret = null;
		for (ITablaMotor hija : hijas) {
			ret = hija.buscaTabla(nombre);
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	public long getClaveActiva() {
		return claveActiva;
	}

	public void setClaveActiva(long claveActiva) {
		this.claveActiva = claveActiva;
	}

	public long getIdFisico() {
		return idFisico;
	}

	public void setIdFisico(long idFisico) {
		this.idFisico = idFisico;
	}

	public ITablaMotor clone(ITablaMotor nuevoPadre) {
		TablaMotor ret = new TablaMotor(nombreTabla);
		ret.setPadre(nuevoPadre);
		ret.setClaveActiva(claveActiva);
		ret.setIdFisico(idFisico);
		for (ITablaMotor hija : hijas) {
			ret.getHijas().add(hija.clone(ret));
		}
		return ret;
	}

	@Override
	public String toString() {
		return nombreTabla + "[" + claveActiva + "]";
	}
}
