package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Esta clase facilita la carga din&aacute;mica de una clase que
 * implemente una o varias interfaces.
 */
public final class GeneradorDinamicoClases implements Serializable,
IGeneradorDinamicoClases {
    /** Version serializacion. */
    private static final long serialVersionUID = 1L;
    /**
     * Maps property keys to the class names used by crearInstanciaClase.
     */
    private Properties propiedades;
    /**
     * Transient: after deserialization it is null, and the fallback loaders described below are
     * used instead.
     */
    private transient ClassLoader cargadorAEmplear = null;
    /**
     * Cadena que representa
     * la propiedad que se recuperar&aacute;.
     */
    private String propiedad = "";
    /**
     * Cadena con la ruta en
     * nuestro fichero gen&eacute;rico para la carga de propiedades.
     */
    private String rutaFicheroJar = "";

    /**
     * Constructor de la clase.
     *
     * @param rutaFicheroJar Ruta al fichero jarFile.
     * @throws ExceptionMotor Excepci&oacute;n propia del motor.
     */
    public GeneradorDinamicoClases(final String rutaFicheroJar)
            throws ExceptionMotor {
        this(rutaFicheroJar, null);
    }

    /**
     * Constructor de la clase.
     *
     * @param sRutaFicheroJar Ruta al fichero jarFile.
     * @param cCargadorAEmplear ClassLoader que emplear&aacute; para la carga
     *            de la clase.
     * @throws ExceptionMotor Excepci&oacute;n propia del motor.
     */
    public GeneradorDinamicoClases(final String sRutaFicheroJar,
            final ClassLoader cCargadorAEmplear) throws ExceptionMotor {
        super();
        try {

            this.rutaFicheroJar = sRutaFicheroJar;
            this.cargadorAEmplear = cCargadorAEmplear;
            this.propiedades = new Properties();
            // A null path throws on trim and is wrapped in ExceptionMotor. A blank path leaves the
            // properties empty. Otherwise the jar must contain Clases.properties.
            if (this.rutaFicheroJar.trim().length() > 0) {
                final LectorFicheroJar lf = new LectorFicheroJar(
                        this.rutaFicheroJar);
                try (InputStream is = lf
                        .getInputStream("Clases.properties")) {

                    this.propiedades.load(is);
                }
            }

        } catch (final Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }

    /**
     * Leaves rutaFicheroJar empty and no loader set, so the jar-loading methods return null until
     * setRutaFicheroJar is called.
     */
    public GeneradorDinamicoClases(final Properties pPropiedades) {
        this.propiedades = pPropiedades;
    }

    /**
     * Crea una instancia con el nombre de propiedades definido.
     *
     * @param sPropiedad Propiedad.
     * @throws ExceptionMotor Excepci&oacute;n propia del motor.
     * @return Object Objeto creado.
     */
    @Override
    public Object crearInstanciaClase(final String sPropiedad)
            throws ExceptionMotor {
        try {
            // Stored before the lookup so ExceptionMotor can report which property failed. A
            // missing property gives a null class name, which ends in an exception.
            this.propiedad = sPropiedad;
            final String nombreClase = this.propiedades
            .getProperty(this.propiedad);

            // Uses the configured loader, else this class's own loader. The class needs an
            // accessible no-argument constructor.
            return Class.forName(nombreClase, true, this.cargadorAEmplear != null
                    ? this.cargadorAEmplear : GeneradorDinamicoClases.class.getClassLoader()).newInstance();
        } catch (final Exception ex) {
            throw new ExceptionMotor(ex, this.propiedad);
        }
    }

    /**
     * Devuelve la propiedad.
     * @return Cadena que representa la propiedad.
     */
    @Override
    public String getPropiedad() {
        return this.propiedad;
    }

    /**
     * Establece la propiedad que se emplear&aacute; para cargar el objeto.
     * @param valor Propiedad.
     */
    @Override
    public void setPropiedad(final String valor) {
        this.propiedad = valor;
    }

    /**
     * Ruta del Jar.
     * @return Ruta al fichero jarFile.
     */
    @Override
    public String getRutaFicheroJar() {
        return this.rutaFicheroJar;
    }

    /**
     * Establece la ruta de busqueda del fichero jar.
     * @param valor Cadena que representa la ruta al fichero jar.
     */
    @Override
    public void setRutaFicheroJar(final String valor) {
        this.rutaFicheroJar = valor;
    }

    /**
     * Proporciona el objeto ClassLoader que se emplear&aacute; para la
     * carga de la clase a instanciar.
     *
     * @param cCargadorAEmplear ClassLoader que emplear&aacute;
     *            para instanciar la clase.
     * @return boolean Cierto si lo ha establecido correctamente.
     */
    @Override
    public boolean setClassLoader(final ClassLoader cCargadorAEmplear) {
        this.cargadorAEmplear = cCargadorAEmplear;
        return true;
    }

    /**
     * M&eacute;todo que devuelve las clases con las que se ha
     * creado el constructor.
     * @param clase Clase.
     * @param param Par&aacute;metros frente a los que comprobar los constructores.
     * @return Class[] Tipos de los par&aacute;metros del constructor
     * compatible. null si no se encuentra o en caso de error.
     */
    @Override
    public Class<?>[] clasesConstructor(final Class<?> clase,
            final Object[] param) {
        try {
            Class<?>[] parametros = null;
            boolean encontrado = false;
            // Returns the first public constructor of the same arity whose parameter types accept
            // each non-null argument; null arguments match any type. getConstructors has no
            // defined order, so with several matches the choice is not fixed.
            for (int i = 0; i < clase.getConstructors().length; i++) {
                parametros = clase.getConstructors()[i].getParameterTypes();
                if (parametros.length == param.length) {
                    encontrado = true;
                    for (int j = 0; j < parametros.length; j++) {
                        if (param[j] != null && !(
                                FuncionesUtiles.getFuncionesUtiles()
                                        .clasesIguales(
                                                param[j].getClass(),
                                                parametros[j]))) {
                            encontrado = false;
                            break;
                        }
                    }
                    if (encontrado) {
                        return parametros;
                    }
                }
            }
            return null;
        } catch (final Exception ex) {
            // Any error, including a null class or argument array, is reported as null, the same
            // as no match.
            return null;
        }
    }

    /**
     * Devuelve el objeto de la clase cargada directamente del Jar.
     *
     * @param nombreClase Nombre de clase.
     * @param parametrosConstructor Par&aacute;metros del constructor.
     * @param cargadorPadre ClassLoader que emplear&aacute; para cargar la
     *            clase cuando no se establezca.
     * @return Object Objeto retornado.
     */
    @Override
    public Object loadClassFromJarFile(final String nombreClase,
            final Object[] parametrosConstructor,
            ClassLoader cargadorPadre) {
        try {
            // The default parent loader is the one of FactoriaMotor.
            if (cargadorPadre == null) {
                cargadorPadre = FactoriaMotor.class.getClassLoader();
            }
            String ruta = this.rutaFicheroJar;

            if (ruta.length() == 0) {
                return null;
            }
            // Builds a jar URL: "c:/lib/x.jar" gives "jar:File:/c:/lib/x.jar!/". A path that
            // already starts with "File:/" is kept as is.
            if (ruta.indexOf("File:/") != 0) {
                ruta = "File:/" + ruta;
            }

            final List<URL> arrayURL = new ArrayList<URL>();
            Object ret = null;
            final StringBuffer urlSb = new StringBuffer();
            urlSb.append("jar:");
            urlSb.append(ruta);
            urlSb.append("!/");
            arrayURL.add(new URL(urlSb.toString()));
            ret = this.loadClassFromJarFile(nombreClase,
                    parametrosConstructor, cargadorPadre, arrayURL);
            // The jar URL is tried first. Only when it yields nothing is the plain file URL of the
            // original path tried, and only if that file exists.
            if (ret != null) {
                return ret;
            }

            final File f = new File(this.rutaFicheroJar);
            if (!(f.exists())) {
                return null;
            }

            final URL[] urlFichero = new URL[] { f.toURI().toURL() };
            return this.loadClassFromJarFile(nombreClase, parametrosConstructor,
                    cargadorPadre, urlFichero);
        } catch (final Exception ex) {
            // Every failure, a malformed URL included, ends as null.
            return null;
        }
    }

    /**
     * Carga una clase en memoria a partir de un fichero jar.
     *
     * @param nombreClase Nombre completo de la clase a cargar.
     * @param parametrosConstructor Par&aacute;metros del constructor.
     * @param cargadorPadre ClassLoader padre.
     * @param arrayURL Lista de URLs de java.
     * @return Object Objeto creado. Null si no se puede crear el objeto.
     */
    protected Object loadClassFromJarFile(final String nombreClase,
            final Object[] parametrosConstructor,
            final ClassLoader cargadorPadre, final List<URL> arrayURL) {
        final URL[] urls = arrayURL.toArray((URL[]) Array.newInstance(
                URL.class, arrayURL.size()));
        return this.loadClassFromJarFile(nombreClase, parametrosConstructor,
                cargadorPadre, urls);
    }

    /**
     * Carga una clase en memoria a partir de un fichero jar.
     *
     * @param nombreClase Nombre completo de la clase a cargar.
     * @param parametrosConstructor Par&aacute;metros del constructor.
     * @param cargadorPadre ClassLoader padre.
     * @param listaURLs Array de URLs de java.
     * @return Object Objeto creado. Nulo si no se puede crear el objeto.
     */
    protected Object loadClassFromJarFile(final String nombreClase,
            final Object[] parametrosConstructor,
            final ClassLoader cargadorPadre,
            final URL[] listaURLs) {
        URLClassLoader cargadorClases = null;
        try {
            // When a loader has been configured, the URLs are ignored and the class is loaded
            // through that loader.
            ClassLoader cargadorMomentaneo = this.cargadorAEmplear;
            if (this.cargadorAEmplear == null) {
                if (cargadorPadre == null) {
                    // With no parent, the default delegation of URLClassLoader applies.
                    cargadorClases = URLClassLoader.newInstance(listaURLs);
                } else {
                    cargadorClases = URLClassLoader.newInstance(listaURLs,
                            cargadorPadre);
                }

                Object ret = null;
                try {
                    // Errors in this first attempt are only logged; the second attempt below uses
                    // the same loader.
                    ret = FuncionesUtiles.getFuncionesUtiles()
                    .getInstancia(
                            cargadorClases.loadClass(nombreClase),
                            parametrosConstructor);
                } catch (final Exception ex) {
                    FuncionesUtiles.getFuncionesUtiles()
                    .muestraInfoDebug(
                            "Clase " + nombreClase + " : " + ex.toString());
                }
                if (ret != null) {
                    FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug(
                    "Clase " + nombreClase + " cargada");
                    // The loader is not closed on success, since the class of the returned object
                    // was loaded through it.
                    cargadorClases = null;
                    return ret;
                }
                cargadorMomentaneo = cargadorClases;
            }
            if (cargadorMomentaneo == null) {
                return null;
            }
            // With null parameters, getInstancia is asked for the default construction. Otherwise
            // a null instance is treated as an error.
            if (parametrosConstructor == null) {
                return FuncionesUtiles.getFuncionesUtiles().getInstancia(
                        cargadorMomentaneo.loadClass(nombreClase), null);
            }
            final Class<?> clase = cargadorMomentaneo
            .loadClass(nombreClase);
            final Object instancia = FuncionesUtiles.getFuncionesUtiles().getInstancia(
                    clase, parametrosConstructor);
            if (instancia == null) {
                throw new ExceptionMotor("El constructor de la clase "
                        + nombreClase + " retorno nulo");
            }
            FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug(
            "Clase " + nombreClase + " cargada");
            return instancia;
        } catch (final Exception ex) {
            FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug(
                    "Clase : " + nombreClase + " : " + ex.toString());
            // Only a loader created here is closed, and only on failure; errors while closing are
            // ignored.
            if (cargadorClases != null) {
                try {
                    cargadorClases.close();
                } catch (final Exception e) {
                }
            }
            return null;
        }
    }

    /**
     * Carga una clase en memoria a partir de un fichero jar.
     *
     * @param nombreClase Nombre completo de la clase a cargar.
     * @param cargadorPadre ClassLoader padre.
     * @return Object Objeto creado. Nulo si no se puede crear el objeto.
     */
    @Override
    public Object loadClassFromJarFile(final String nombreClase,
            final ClassLoader cargadorPadre) {
        // A null parent makes the three-argument overload use FactoriaMotor's loader.
        return this.loadClassFromJarFile(nombreClase, null, cargadorPadre);
    }

    /**
     * Carga una clase en memoria a partir de un fichero jar.
     *
     * @param nombreClase Nombre completo de la clase a cargar.
     * @param parametrosConstructor Par&aacute;metros del constructor.
     * @return Object Objeto creado. Nulo si no se puede crear el objeto.
     */
    @Override
    public Object loadClassFromJarFile(final String nombreClase,
            final Object[] parametrosConstructor) {
        return this.loadClassFromJarFile(nombreClase, parametrosConstructor,
                null);
    }

    /**
     * Carga una clase en memoria a partir de un fichero jar.
     *
     * @param nombreClase Nombre completo de la clase a cargar.
     * @return Object Objeto creado. Nulo si no se puede crear el objeto.
     */
    @Override
    public Object loadClassFromJarFile(final String nombreClase) {
        try {
            return this.loadClassFromJarFile(nombreClase, null, null);
        } catch (final Exception ex) {
            return null;
        }
    }

    /**
     * Cargar una clase a partir de su ruta y nombre de clase.
     *
     * @param pathClass Ruta 'nombre de la clase' (ejemplo: com.aeat.test).
     * @return Object Objeto cargado desde la ruta especificada.
     */
    public static Object loadClassFromPath(final String pathClass) {
        try {
            // Uses this class's loader and the public no-argument constructor; any failure returns
            // null.
            return Class.forName(pathClass).newInstance();
        } catch (final Exception ex) {
            return null;
        }
    }

    /**
     * Ejecutar un m&eacute;todo de una clase gen&eacute;rica.
     *
     * @param oClase Objeto o clase.
     * @param sMetodo Nombre del m&eacute;todo a llamar.
     * @param cClaseTipos Array de clases con los tipos de los par&aacute;metros.
     * @param parametros Par&aacute;metros de la llamada.
     * @return Lista con Boolean.TRUE y el resultado de la llamada. Null en
     * caso de error.
     */
    public static List<Object> ejecutaMetodoDeClase(final Object oClase,
            final String sMetodo,
            final Class<?>[] cClaseTipos,
            final Object[] parametros) {
        try {
            final List<Object> ret = new ArrayList<Object>();
            // Element 0 is always TRUE and element 1 is the call result, which is null for void
            // methods. A null list means the lookup or call failed, including when the method
            // itself throws.
            ret.add(true);
            final Class<?> clase = oClase.getClass();
            // getMethod finds only public methods, inherited ones included, with exactly these
            // parameter types.
            final Method metodo = clase.getMethod(sMetodo, cClaseTipos);
            ret.add(metodo.invoke(oClase, parametros));
            return ret;
        } catch (final Exception ex) {
            return null;
        }
    }
}
