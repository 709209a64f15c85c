package es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.boeV2;
import es.selbezo.pftw.mtrc.configuracion.RegError;
import es.selbezo.pftw.mtrc.gestionFicheros.IGestorFicheros;
import es.selbezo.pftw.mtrc.gestionFicheros.importacionV2.*;
import es.selbezo.pftw.mtrc.motor.FactoriaMotor;
import es.selbezo.pftw.mtrc.motor.IMotor;
import es.selbezo.pftw.mtrc.motor.modelo.sesion.*;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.configuracion.IRegError;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
public class ZzDepura {
  @Test public void depura() throws Exception {
    IMotor motor = FactoriaMotor.getMotor();
    motor.addModelo("DEP", new Object[] {System.getProperty("rutaModeloEjemplo")});
    ISesion sesion = motor.getSesion(motor.addSesion(motor.getModelo("DEP")), "DEP");
    sesion.abrirConexionOrigenDatos();
    sesion.setEntradaTransOpciones("TRANSBOE");
    IGestorFicheros gf = sesion.getGestorFicheros("TRANSBOE");
    ISesionExtendida s = (ISesionExtendida) sesion;
    byte[] f = ("112345678ZEMPRESA EJEMPLO     2024 N000000002050  2VENTAS              000000123450                 ").getBytes(StandardCharsets.ISO_8859_1);
    System.out.println("previa " + ((IValidacionPrevia) s.getClaseValidacionPrevia()).validaPreviaFichero(f));
    System.out.println("estructura " + ((IValidacionEstructura) s.getClaseValidacionEstructura()).validaEstructura(f));
    System.out.println("caracteres " + ((IValidacionCaracteres) s.getClaseValidacionCaracteres()).validaCaracteres(f));
    IReglasValidacion rv = (IReglasValidacion) s.getClaseReglasValidacion();
    System.out.println("reglas " + rv.reglasDeValidacion(f) + " " + rv.getRegistrosAgregados());
    sesion.getOperaciones().moveFirst("DETALLE");
    System.out.println("CONCEPTO=[" + sesion.getOperaciones().obtenerPartidaString("CONCEPTO") + "] " + sesion.getOperaciones().getLocalizacion("DETALLE"));
    try {
    ((ReglasRegistro) FuncionesUtiles.getFuncionesUtiles().getInstancia(ReglasRegistro.class, new Object[] {sesion})).validar(rv.getRegistrosAgregados());
    } catch (Exception ex) { System.out.println(ex); }
    for (IRegError e : gf.getListaErrores()) System.out.println(" E " + ((RegError) e).getPropiedades());
  }
}
