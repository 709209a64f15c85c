package es.selbezo.pftw.mtrc.utilidades;

import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * Clase gen&eacute;rica com&uacute;n del motor.
 */
public final class FuncionesUtilesExportacion implements Serializable {
    /** Version de  serializacion. */
    private static final long serialVersionUID = 1L;
    /**
     * Last number issued in this JVM. It is compared only with the number just generated, so only
     * immediate repeats are avoided.
     */
    private static String ultimoNumeroDeJustificante = "";
    /**
     * Constructor de la clase (constructor privado por
     * instanciaci&oacute;n &uacute;nica).
     */
    private FuncionesUtilesExportacion() {
    }

    /**
     * Instancia de la clase generica.
     */
    private static FuncionesUtilesExportacion instanciaFuncionesUtilesExportacion = null;
    /**
     * Metodo recuperador de la unica clase valida.
     *
     * @return FuncionesUtilesExportacion Objeto de la clase.
     */
    public static FuncionesUtilesExportacion
    getFuncionesUtilesExportacion() {
        if (instanciaFuncionesUtilesExportacion == null) {
            instanciaFuncionesUtilesExportacion = new FuncionesUtilesExportacion();
        }
        return instanciaFuncionesUtilesExportacion;
    }

    /**
     * Obtiene el numero de justificante a partir de la cabecera del modelo,
     * el NIF y el ejercicio, en este orden.
     *
     * @param vParametros Parametros de la generacion.
     * @throws ExceptionMotor Excepci&oacute;n propia del motor.
     * @return String C&oacute;digo de justificante.
     */
    public String generaNumeroJustificante(Object[] vParametros) throws ExceptionMotor {
        // Expects at least three elements: model header, NIF and exercise year. A missing or null
        // element throws here, outside the try, so it is not wrapped in ExceptionMotor.
        return this.generaNumeroJustificante(vParametros[0].toString(), vParametros[1].toString(), vParametros[2].toString());
    }
    /**
     * Metodo para obtener el numero de justificante de la declaracion.
     *
     * @param sCabeceraModelo Cabecera del modelo.
     * @param NIF N.&nbsp;I.&nbsp;F del contribuyente.
     * @param sEjercicio Ejercicio.
     * @throws ExceptionMotor Excepci&oacute;n propia del motor.
     * @return String C&oacute;digo de justificante.
     */
    private String generaNumeroJustificante(final String sCabeceraModelo,
            final String NIF, final String sEjercicio) throws ExceptionMotor
            {
        try {

            int iDigito = 0;
            int iSegundos = 0;
            long lSegundos = 0;
            long lHoras = 0;
            long lMinutos = 0;
            String sNumJustificante = "";
            String sCadena = "";
            String sDig = "";
            String sDig1 = "";
            Calendar ahora = Calendar.getInstance();
            sNumJustificante = sCabeceraModelo;
            // The year must be numeric, and year minus 4 must have at least four digits. For
            // example "2024" gives 2020, whose fourth digit "0" is appended.
            int iNumero = Integer.valueOf(sEjercicio);
            iNumero = iNumero - 4;
            sNumJustificante = sNumJustificante
            + Integer.toString(iNumero).substring(3, 4);
            // HOUR is the 12-hour field (0 to 11), so the seconds count stays within 0..43199.
            lHoras = ahora.get(Calendar.HOUR);
            lMinutos = ahora.get(Calendar.MINUTE);
            iSegundos = ahora.get(Calendar.SECOND);

            // A non-empty NIF needs at least eight characters. Characters 5 to 7 become the prefix
            // and must be digits for the parse below.
            if (NIF.length() == 0) {
                sCadena = "000";
            } else {
                sCadena = NIF.substring(5, 8);
            }
            // Seeded with the millisecond (0..999). nextInt() % 10000 lies in -9999..9999, so the
            // result is 1..19999.
            final int numeroAleatorio = Math.abs(
                    new Random(ahora.get(Calendar.MILLISECOND))
                            .nextInt() % 10000 - 10000);
            lSegundos = lHoras * 3600 + lMinutos * 60 + iSegundos
            + numeroAleatorio;
            // Example: prefix "123" and 50000 seconds give "12350000", then 100000000 - 12350000 =
            // 87650000. The largest possible value, "99963198", still leaves a positive result.
            sCadena = sCadena + Long.toString(lSegundos);
            lSegundos = Long.parseLong(sCadena);
            lSegundos = Math.abs(100000000L - lSegundos);
            sDig = Long.toString(lSegundos);
            // Pads to eight digits, e.g. 36802 becomes "00036802".
            final DecimalFormat decf= new DecimalFormat("00000000");
            sDig1=decf.format(lSegundos);
            sNumJustificante = sNumJustificante + sDig1;
            // Check digit over everything built so far, header included; always a single digit
            // from 0 to 6.
            iDigito = this.modulo7(sNumJustificante);
            sDig = Integer.toString(iDigito);
            sDig = sDig.substring(0, 1);
            sNumJustificante = sNumJustificante + sDig;
            // On a repeat, waits a second so the clock value changes and generates again.
            if (ultimoNumeroDeJustificante.equalsIgnoreCase(sNumJustificante)) {
                    FuncionesUtiles.getFuncionesUtiles().muestraInfoDebug("Ha coincidodo el numero de justificante, lo vuelvo a intentar...");
                    Thread.sleep(1000);
                    return this.generaNumeroJustificante(sCabeceraModelo, NIF, sEjercicio);

            }
            ultimoNumeroDeJustificante= sNumJustificante;
            return sNumJustificante;
        } catch (final ExceptionMotor ex) {
            throw ex;
        } catch (final Exception ex) {
            throw new ExceptionMotor(ex);
        }
    }

    /**
     * M&oacute;dulo 7.
     *
     * @param num N&uacute;mero al que aplicar el m&oacute;dulo 7.
     * @return int Resultado del m&oacute;dulo 7.
     */
    private int modulo7(final String num) {
        int c = 0;
        int m = 1;
        int b = 0;

        // Reduces the decimal number modulo 7 digit by digit, skipping dots, and returns 7 minus
        // the remainder (0 when divisible). For example "15" leaves 1, so 6 is returned. Any other
        // non-digit throws NumberFormatException.
        for (int i = 0; i < num.length(); i++) {
            if (!num.substring(i, i + 1).equals(".")) {
                b = m * c + Integer.parseInt(num.substring(i, i + 1));
                c = b % 7;
                m = 10;
            }
        }
        if (c != 0) {
            c = 7 - c;
            return c;
        } else {
            return 0;
        }
    }
}
