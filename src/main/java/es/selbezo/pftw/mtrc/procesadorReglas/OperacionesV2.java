package es.selbezo.pftw.mtrc.procesadorReglas;

import es.selbezo.pftw.mtrc.tipos.DateMotor;
import es.selbezo.pftw.mtrc.utilidades.Formatear;
import es.selbezo.pftw.mtrc.utilidades.FuncionesUtiles;
import es.selbezo.pftw.mtrp.excepciones.ExceptionMotor;
import es.selbezo.pftw.mtrp.procesadorReglas.IOperaciones;
import es.selbezo.pftw.mtrp.tipos.IDateMotor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Operaciones aritméticas y de comparación del motor de reglas.
 */
public final class OperacionesV2 implements Serializable, IOperaciones {

  /**
   * CONSTANTE: Número de serie para la serialización.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor singleton (1/X).
   */
  private OperacionesV2() {
  }

  /**
   * Atributo singleton (2/X).
   */
  private static IOperaciones singletonOperacionesWrapper = null;

  /**
   * Devuelve el singleton de esta clase.
   *
   * @return IOperaciones
   */
  public static IOperaciones getOperacionesWrapper() {
    // The instance is created on the first call; every later call returns that same instance.
    if (singletonOperacionesWrapper == null) {
      singletonOperacionesWrapper = new OperacionesV2();
    }
    return singletonOperacionesWrapper;
  }

  /**
   * Realiza la suma de los operadores sean del tipo que sean (String, Double, Integer, etc.).
   * <p/>
   *
   * @param opIzq
   * @param opDer
   * @param numDecimales
   * @return
   */
  public Object sumar(Object opIzq, Object opDer, int numDecimales) throws ExceptionMotor {
    try {
      // The left operand picks the type. The right operand must have the same boxed type, or the
      // cast fails and is wrapped as ExceptionMotor. A null left operand or an unlisted type
      // returns null. Integer and Long sums wrap on overflow without error.
      if (opIzq instanceof Integer)
      {
        return ((Integer) opIzq).intValue() + ((Integer) opDer).intValue();
      } else if (opIzq instanceof Long)
      {
        return ((Long) opIzq).longValue() + ((Long) opDer).longValue();
      } else if (opIzq instanceof Double) {
        return new Double(realizarSumaDobles(
          ((Double) opIzq).doubleValue(), ((Double) opDer).doubleValue(), numDecimales
        ));
      } else if (opIzq instanceof BigDecimal) {
        // Follow al motor de BigDecimal
        return realizarSumaBigDecimal((BigDecimal) opIzq, (BigDecimal) opDer, numDecimales);
      } else if (opIzq instanceof Float) {
        return ((Float) opIzq).floatValue() + ((Float) opDer).floatValue();
      } else if (opIzq instanceof String) {
        // A null right operand appends the text "null".
        return ((String) opIzq) + ((String) opDer);
      }
      return null;
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Realiza la suma de dos operadores numéricos en formato <code>BigDecimal</code>.
   * <p/>
   *
   * @param opIzq        Operador izquierdo.
   * @param opDer        Operador derecho.
   * @param numDecimales <b>Número de decimales</b> con el que quedará el resultado de la operación.
   * @return Devuelve el resultado de la operación.
   * @throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor
   */
  public BigDecimal realizarSumaBigDecimal(BigDecimal opIzq, BigDecimal opDer, int numDecimales) throws
      ExceptionMotor {
    try {
      // HALF_UP rounds halves away from zero: 1.005 at 2 decimals gives 1.01, and -2.5 at 0
      // decimals gives -3.
      return opIzq.add(opDer).setScale(numDecimales, BigDecimal.ROUND_HALF_UP);
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarSumaBigDecimal(BigDecimal opIzq, BigDecimal opDer) throws ExceptionMotor {
    try {
      return opIzq.add(opDer);
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Operands that are not BigDecimal are parsed from their trimmed text, so Integer 5 becomes 5
   * and " 2.50 " becomes 2.50 with scale 2. Text that is not a number ends as ExceptionMotor.
   */
  public BigDecimal realizarSumaBigDecimal(Object opIzqu, Object opDere) throws ExceptionMotor {
    try {
      BigDecimal opIzq = null;
      BigDecimal opDer = null;
      if (opIzqu instanceof BigDecimal) {
        opIzq = (BigDecimal) opIzqu;
      } else {
        opIzq = convierteABigDecimal(opIzqu);
      }
      if (opDere instanceof BigDecimal) {
        opDer = (BigDecimal) opDere;
      } else {
        opDer = convierteABigDecimal(opDere);
      }
      return realizarSumaBigDecimal(opIzq, opDer);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarSumaBigDecimal(Object opIzqu, Object opDere, int numDecimales) throws ExceptionMotor {
    try {
      BigDecimal opIzq = null;
      BigDecimal opDer = null;
      if (opIzqu instanceof BigDecimal) {
        opIzq = (BigDecimal) opIzqu;
      } else {
        opIzq = convierteABigDecimal(opIzqu);
      }
      if (opDere instanceof BigDecimal) {
        opDer = (BigDecimal) opDere;
      } else {
        opDer = convierteABigDecimal(opDere);
      }
      return realizarSumaBigDecimal(opIzq, opDer, numDecimales);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * This is the scale used for comparisons: the larger of the two, with 0 replaced by 2. For
   * example, 1.5 and 1.250 give 3, and 5 and 7 give 2.
   */
  private int getScale(BigDecimal opIzq, BigDecimal opDer) throws ExceptionMotor {
    try {
      int numeroDecimales = 0;
      if (opIzq.scale() >= opDer.scale()) {
        numeroDecimales = opIzq.scale();
      } else {
        numeroDecimales = opDer.scale();
      }
      if (numeroDecimales == 0) {
        numeroDecimales = 2;
      }
      return numeroDecimales;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Suma dos números de tipo <code>int</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (suma de <code>opIzq</code> y <code>opDer</code>).
   */
  public int sumar(int opIzq, int opDer) throws ExceptionMotor {
    return opIzq + opDer;
  }

  public long sumar(long opIzq, long opDer) throws ExceptionMotor {
    return opIzq + opDer;
  }

  /**
   * Suma dos números de tipo <code>float</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (suma de <code>opIzq</code> y <code>opDer</code>).
   */
  public float sumar(float opIzq, float opDer, int numDecimales) throws ExceptionMotor {
    return opIzq + opDer;
  }

  /**
   * Suma dos números de tipo <code>double</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (suma de <code>opIzq</code> y <code>opDer</code>).
   */
  public double sumar(double opIzq, double opDer, int numDecimales) throws ExceptionMotor {
    return realizarSumaDobles(opIzq, opDer, numDecimales);
  }

  /**
   * Resta cualquier objeto numérico, sean del tipo que sean (String, Double, Integer, etc.).
   * <p/>
   *
   * @param opIzq
   * @param opDer
   * @param numDecimales
   * @return
   */
  public Object restar(Object opIzq, Object opDer, int numDecimales) throws ExceptionMotor {
    try {
      if (opIzq instanceof Integer) {
        return ((Integer) opIzq).intValue() - ((Integer) opDer).intValue();
      } else if (opIzq instanceof Long) {
        return ((Long) opIzq).longValue() - ((Long) opDer).longValue();
      } else if (opIzq instanceof Double) {
        return new Double(realizarRestaDobles(
          ((Double) opIzq).doubleValue(), ((Double) opDer).doubleValue(), numDecimales
        ));
      } else if (opIzq.getClass().toString().toUpperCase().contains("BIGDECIMAL")) {
        // Follow al motor de BigDecimal
        return realizarRestaBigDecimal((BigDecimal) opIzq, (BigDecimal) opDer, numDecimales);
      } else if (opIzq instanceof Float) {
        return ((Float) opIzq).floatValue() - ((Float) opDer).floatValue();
      }
      return null;
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Resta dos números de tipo <code>int</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (diferencia de <code>opIzq</code> y <code>opDer</code>).
   */
  public int restar(int opIzq, int opDer) throws ExceptionMotor {

    return opIzq - opDer;
  }

  public long restar(long opIzq, long opDer) throws ExceptionMotor {
    return opIzq - opDer;
  }

  /**
   * Resta dos números de tipo <code>dounble</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (diferencia de <code>opIzq</code> y <code>opDer</code>).
   */
  public double restar(double opIzq, double opDer, int numDecimales) throws ExceptionMotor {
    return realizarRestaDobles(opIzq, opDer, numDecimales);
  }

  /**
   * Resta dos números de tipo <code>float</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (diferencia de <code>opIzq</code> y <code>opDer</code>).
   */
  public float restar(float opIzq, float opDer) throws ExceptionMotor {
    return opIzq - opDer;
  }

  public Object multiplicar(Object opIzq, Object opDer, int numDecimales) throws ExceptionMotor {
    try {
      if (opIzq instanceof Integer)
      {
        return ((Integer) opIzq).intValue() * ((Integer) opDer).intValue();
      } else if (opIzq instanceof Long)
      {
        return ((Long) opIzq).longValue() * ((Long) opDer).longValue();
      } else if (opIzq instanceof Double) {
        return new Double(realizarMultiplicacionDobles(
          ((Double) opIzq).doubleValue(), ((Double) opDer).doubleValue(), numDecimales
        ));
      } else if (opIzq.getClass().toString().toUpperCase().contains("BIGDECIMAL")) {
        // Follow al motor de BigDecimal
        return realizarMultiplicacionBigDecimal((BigDecimal) opIzq, (BigDecimal) opDer, numDecimales);
      } else if (opIzq instanceof Float) {
        return ((Float) opIzq).floatValue() * ((Float) opDer).floatValue();
      }
      return null;
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Se realiza el multiplicación de dos operadores en formato <code>BigDecimal</code>.
   * <p/>
   *
   * @param opIzqBigDec  Operador izquierdo.
   * @param opDerBigDec  Operador derecho.
   * @param numDecimales <b>Número de decimales</b> con el que quedará el resultado de la operación.
   * @return Devuelve el resultado de la operación.
   * @throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor
   */
  public BigDecimal realizarMultiplicacionBigDecimal(BigDecimal opIzqBigDec, BigDecimal opDerBigDec, int
    numDecimales) throws ExceptionMotor {
    try {
      // Rounding happens after the exact product: 1.25 * 1.1 = 1.375 becomes 1.38 at 2 decimals.
      return opIzqBigDec.multiply(opDerBigDec).setScale(numDecimales, BigDecimal.ROUND_HALF_UP);
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarMultiplicacionBigDecimal(BigDecimal opIzqBigDec, BigDecimal opDerBigDec) throws
      ExceptionMotor {
    try {
      return opIzqBigDec.multiply(opDerBigDec);
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarMultiplicacionBigDecimal(Object opIzqu, Object opDere) throws ExceptionMotor {
    try {
      BigDecimal opIzq = null;
      BigDecimal opDer = null;
      if (opIzqu instanceof BigDecimal) {
        opIzq = (BigDecimal) opIzqu;
      } else {
        opIzq = convierteABigDecimal(opIzqu);
      }
      if (opDere instanceof BigDecimal) {
        opDer = (BigDecimal) opDere;
      } else {
        opDer = convierteABigDecimal(opDere);
      }
      return realizarMultiplicacionBigDecimal(opIzq, opDer);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarMultiplicacionBigDecimal(Object opIzqu, Object opDere, int numDecimales) throws
      ExceptionMotor {
    try {
      BigDecimal opIzq = null;
      BigDecimal opDer = null;
      if (opIzqu instanceof BigDecimal) {
        opIzq = (BigDecimal) opIzqu;
      } else {
        opIzq = convierteABigDecimal(opIzqu);
      }
      if (opDere instanceof BigDecimal) {
        opDer = (BigDecimal) opDere;
      } else {
        opDer = convierteABigDecimal(opDere);
      }
      return realizarMultiplicacionBigDecimal(opIzq, opDer, numDecimales);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Multiplica dos números de tipo <code>int</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (producto de <code>opIzq</code> y <code>opDer</code>).
   */
  public int multiplicar(int opIzq, int opDer) throws ExceptionMotor {

    return opIzq * opDer;
  }

  public long multiplicar(long opIzq, long opDer) throws ExceptionMotor {
    return opIzq * opDer;
  }

  /**
   * Multiplica dos números de tipo <code>double</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (producto de <code>opIzq</code> y <code>opDer</code>).
   */
  public double multiplicar(double opIzq, double opDer, int numDecimales) throws ExceptionMotor {
    return realizarMultiplicacionDobles(opIzq, opDer, numDecimales);
  }

  /**
   * Multiplica dos números de tipo <code>float</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (producto de <code>opIzq</code> y <code>opDer</code>).
   */
  public float multiplicar(float opIzq, float opDer) throws ExceptionMotor {
    return opIzq * opDer;
  }

  public Object dividir(Object opIzq, Object opDer, int numDecimales) throws ExceptionMotor {
    try {
      if (opIzq instanceof Integer)
      {
        if (((Integer) opDer).intValue() == 0) {
          // A zero divisor yields a zero of the operand's type instead of an exception. This one
          // is Integer 0; the later branches return Long, Double, BigDecimal and Float zeros.
          return 0;
        }
        // Integer.MIN_VALUE / -1 overflows back to Integer.MIN_VALUE without error.
        return ((Integer) opIzq).intValue() / ((Integer) opDer).intValue();
      } else if (opIzq instanceof Long)
      {
        if (((Long) opDer).longValue() == 0l) {
          return 0L;
        }
        return ((Long) opIzq).longValue() / ((Long) opDer).longValue();
      } else if (opIzq instanceof Double) {
        // -0.0 == 0d holds, so a negative-zero divisor also returns 0.
        if (((Double) opDer).doubleValue() == 0d) {
          return 0d;
        }
        return new Double(realizarDivisionDobles(
          ((Double) opIzq).doubleValue(), ((Double) opDer).doubleValue(), numDecimales
        ));
      } else if (opIzq.getClass().toString().toUpperCase().contains("BIGDECIMAL")) {
        // The zero test parses the divisor's text. Any divisor whose double value is 0, including
        // values too small for a double such as 1E-400, returns BigDecimal.ZERO with scale 0,
        // whatever numDecimales is.
        if (convierteABigDecimal(opDer).doubleValue() == 0.0d) {
          return BigDecimal.ZERO;
        }
        // Follow al motor de BigDecimal
        return realizarDivisionBigDecimal((BigDecimal) opIzq, (BigDecimal) opDer, numDecimales);
      } else if (opIzq instanceof Float) {
        if (((Float) opDer).floatValue() == 0f) {
          return 0f;
        }
        return ((Float) opIzq).floatValue() / ((Float) opDer).floatValue();
      }
      return null;
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Divide dos números de tipo <code>int</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (cociente de <code>opIzq</code> y <code>opDer</code>).
   */
  public int dividir(int opIzq, int opDer) throws ExceptionMotor {
    try {
      if(opDer == 0) return 0;
      return opIzq / opDer;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public long dividir(long opIzq, long opDer) throws ExceptionMotor {
    try {
      if(opDer == 0) return 0;
      return opIzq / opDer;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Divide dos números de tipo <code>float</code>.
   * <p/>
   *
   * @param opIzq Operador izquierdo.
   * @param opDer Operador derecho.
   * @return Devuelve el resultado de la operación (cociente de <code>opIzq</code> y <code>opDer</code>).
   */
  public float dividir(float opIzq, float opDer) throws ExceptionMotor {
    try {
      if(opDer == 0f) return 0;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
    return opIzq / opDer;
  }

  /**
   * Divide dos números de tipo <code>double</code>.
   * <p/>
   *
   * @param opIzq        Operador izquierdo.
   * @param opDer        Operador derecho.
   * @param numDecimales <b>Número de decimales</b> con el que quedará el resultado de la operación.
   * @return Devuelve el resultado de la operación (cociente de <code>opIzq</code> y <code>opDer</code>).
   */
  public double dividir(double opIzq, double opDer, int numDecimales) throws ExceptionMotor {
    try {
      if(opDer == 0.0d) return 0;
      return realizarDivisionDobles(opIzq, opDer, numDecimales);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public Double realizarSumaDobles(Double opIzq, Double opDer) throws ExceptionMotor {
    return realizarSumaDobles(opIzq.doubleValue(), opDer.doubleValue());
  }

  public Double realizarSumaDobles(Double opIzq, Double opDer, int numDecimales) throws ExceptionMotor {
    return realizarSumaDobles(opIzq.doubleValue(), opDer.doubleValue(), numDecimales);
  }

  public double realizarSumaDobles(double opIzq, double opDer, int numDecimales) throws ExceptionMotor {
    try {
      // Going through String.valueOf keeps the short decimal form of each double. So 0.1 + 0.2
      // adds exactly 0.1 and 0.2 and gives 0.3, not 0.30000000000000004. NaN and infinities have
      // no decimal form and end as ExceptionMotor.
      BigDecimal opIzqBigDec = new BigDecimal(String.valueOf(opIzq).trim());
      BigDecimal opDerBigDec = new BigDecimal(String.valueOf(opDer).trim());
      // HALF_UP works on the decimal text: 2.675 at 2 decimals gives 2.68, where rounding the
      // binary double would give 2.67. A negative numDecimales rounds to tens, hundreds and so on.
      BigDecimal resultado = opIzqBigDec.add(opDerBigDec).setScale(numDecimales, BigDecimal.ROUND_HALF_UP);
      return Formatear.getFormatear().formatoDoble(resultado.doubleValue(), numDecimales);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public double realizarSumaDobles(double opIzq, double opDer) throws ExceptionMotor {
    try {
      BigDecimal opIzqBigDec = new BigDecimal(String.valueOf(opIzq).trim());
      BigDecimal opDerBigDec = new BigDecimal(String.valueOf(opDer).trim());
      BigDecimal resultado = opIzqBigDec.add(opDerBigDec);
      return resultado.doubleValue();
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public Double realizarRestaDobles(Double opIzq, Double opDer) throws ExceptionMotor {
    return realizarRestaDobles(opIzq.doubleValue(), opDer.doubleValue());
  }

  public Double realizarRestaDobles(Double opIzq, Double opDer, int numDecimales) throws ExceptionMotor {
    return realizarRestaDobles(opIzq.doubleValue(), opDer.doubleValue(), numDecimales);
  }

  public double realizarRestaDobles(double opIzq, double opDer, int numDecimales) throws ExceptionMotor {
    try {
      BigDecimal opIzqBigDec = new BigDecimal(String.valueOf(opIzq).trim());
      BigDecimal opDerBigDec = new BigDecimal(String.valueOf(opDer).trim());
      BigDecimal resultado = opIzqBigDec.subtract(opDerBigDec).setScale(numDecimales, BigDecimal.ROUND_HALF_UP);
      return Formatear.getFormatear().formatoDoble(resultado.doubleValue(), numDecimales);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public double realizarRestaDobles(double opIzq, double opDer) throws ExceptionMotor {
    try {
      BigDecimal opIzqBigDec = new BigDecimal(String.valueOf(opIzq).trim());
      BigDecimal opDerBigDec = new BigDecimal(String.valueOf(opDer).trim());
      BigDecimal resultado = opIzqBigDec.subtract(opDerBigDec);
      return resultado.doubleValue();
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarRestaBigDecimal(BigDecimal opIzq, BigDecimal opDer, int numDecimales) throws
      ExceptionMotor {
    try {
      return opIzq.subtract(opDer).setScale(numDecimales, BigDecimal.ROUND_HALF_UP);
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarRestaBigDecimal(BigDecimal opIzq, BigDecimal opDer) throws ExceptionMotor {
    try {
      return opIzq.subtract(opDer);
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarRestaBigDecimal(Object opIzqu, Object opDere) throws ExceptionMotor {
    try {
      BigDecimal opIzq = null;
      BigDecimal opDer = null;
      if (opIzqu instanceof BigDecimal) {
        opIzq = (BigDecimal) opIzqu;
      } else {
        opIzq = convierteABigDecimal(opIzqu);
      }
      if (opDere instanceof BigDecimal) {
        opDer = (BigDecimal) opDere;
      } else {
        opDer = convierteABigDecimal(opDere);
      }
      return realizarRestaBigDecimal(opIzq, opDer);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarRestaBigDecimal(Object opIzqu, Object opDere, int numDecimales) throws
      ExceptionMotor {
    try {
      BigDecimal opIzq = null;
      BigDecimal opDer = null;
      if (opIzqu instanceof BigDecimal) {
        opIzq = (BigDecimal) opIzqu;
      } else {
        opIzq = convierteABigDecimal(opIzqu);
      }
      if (opDere instanceof BigDecimal) {
        opDer = (BigDecimal) opDere;
      } else {
        opDer = convierteABigDecimal(opDere);
      }
      return realizarRestaBigDecimal(opIzq, opDer, numDecimales);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public Double realizarMultiplicacionDobles(Double opIzq, Double opDer) throws ExceptionMotor {
    return realizarMultiplicacionDobles(opIzq.doubleValue(), opDer.doubleValue());
  }

  public Double realizarMultiplicacionDobles(Double opIzq, Double opDer, int numDecimales) throws
      ExceptionMotor {
    return realizarMultiplicacionDobles(opIzq.doubleValue(), opDer.doubleValue(), numDecimales);
  }

  public double realizarMultiplicacionDobles(double opIzq, double opDer, int numDecimales) throws
      ExceptionMotor {
    try {
      BigDecimal opIzqBigDec = new BigDecimal(String.valueOf(opIzq).trim());
      BigDecimal opDerBigDec = new BigDecimal(String.valueOf(opDer).trim());
      BigDecimal resultado = opIzqBigDec.multiply(opDerBigDec).setScale(numDecimales, BigDecimal.ROUND_HALF_UP);
      return Formatear.getFormatear().formatoDoble(resultado.doubleValue(), numDecimales);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public double realizarMultiplicacionDobles(double opIzq, double opDer) throws ExceptionMotor {
    try {
      BigDecimal opIzqBigDec = new BigDecimal(String.valueOf(opIzq).trim());
      BigDecimal opDerBigDec = new BigDecimal(String.valueOf(opDer).trim());
      BigDecimal resultado = opIzqBigDec.multiply(opDerBigDec);
      return resultado.doubleValue();
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public Double realizarDivisionDobles(Double opIzq, Double opDer) throws ExceptionMotor {
    return realizarDivisionDobles(opIzq.doubleValue(), opDer.doubleValue());
  }

  public Double realizarDivisionDobles(Double opIzq, Double opDer, int numDecimales) throws ExceptionMotor {
    return realizarDivisionDobles(opIzq.doubleValue(), opDer.doubleValue(), numDecimales);
  }

  public double realizarDivisionDobles(double opIzq, double opDer, int numDecimales) throws ExceptionMotor {
    try {
      BigDecimal opIzqBigDec = new BigDecimal(String.valueOf(opIzq).trim());
      BigDecimal opDerBigDec = new BigDecimal(String.valueOf(opDer).trim());
      // The quotient is rounded HALF_UP straight to numDecimales: 10 / 4 at 0 decimals is 3, and 2
      // / 3 at 2 decimals is 0.67.
      BigDecimal resultado = opIzqBigDec.divide(opDerBigDec, numDecimales, BigDecimal.ROUND_HALF_UP);
      return Formatear.getFormatear().formatoDoble(resultado.doubleValue(), numDecimales);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public double realizarDivisionDobles(double opIzq, double opDer) throws ExceptionMotor {
    try {
      BigDecimal opIzqBigDec = new BigDecimal(String.valueOf(opIzq).trim());
      BigDecimal opDerBigDec = new BigDecimal(String.valueOf(opDer).trim());
      // Without a requested scale, the quotient keeps 20 decimals before conversion. For example,
      // 1 / 3 gives 0.33333333333333333333, which the double then rounds to its own precision. A
      // zero divisor throws and is wrapped as ExceptionMotor.
      BigDecimal resultado = opIzqBigDec.divide(opDerBigDec, 20, BigDecimal.ROUND_HALF_UP);
      return resultado.doubleValue();
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarDivisionBigDecimal(BigDecimal opIzq, BigDecimal opDer, int numDecimales) throws
      ExceptionMotor {
    try {
      // For example, 10 / 4 at 0 decimals gives 3. A zero divisor throws ArithmeticException,
      // which is wrapped as ExceptionMotor.
      return opIzq.divide(opDer, numDecimales, BigDecimal.ROUND_HALF_UP);
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarDivisionBigDecimal(BigDecimal opIzq, BigDecimal opDer) throws ExceptionMotor {
    try {
      // Exact division throws ArithmeticException when the quotient does not terminate, e.g. 1 /
      // 3. The retry then rounds to 8 decimals, giving 0.33333333, while 1 / 4 stays exactly 0.25.
      // A zero divisor also lands in this handler, and the retry throws again, which surfaces as
      // ExceptionMotor.
      return opIzq.divide(opDer);
    } catch (ArithmeticException e) {
      // Cociente sin representación exacta: se redondea a 8 decimales
      return realizarDivisionBigDecimal(opIzq, opDer, 8);
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarDivisionBigDecimal(Object opIzqu, Object opDere) throws ExceptionMotor {
    try {
      BigDecimal opIzq = null;
      BigDecimal opDer = null;
      if (opIzqu instanceof BigDecimal) {
        opIzq = (BigDecimal) opIzqu;
      } else {
        opIzq = convierteABigDecimal(opIzqu);
      }
      if (opDere instanceof BigDecimal) {
        opDer = (BigDecimal) opDere;
      } else {
        opDer = convierteABigDecimal(opDere);
      }
      return realizarDivisionBigDecimal(opIzq, opDer);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public BigDecimal realizarDivisionBigDecimal(Object opIzqu, Object opDere, int numDecimales) throws
      ExceptionMotor {
    try {
      BigDecimal opIzq = null;
      BigDecimal opDer = null;
      if (opIzqu instanceof BigDecimal) {
        opIzq = (BigDecimal) opIzqu;
      } else {
        opIzq = convierteABigDecimal(opIzqu);
      }
      if (opDere instanceof BigDecimal) {
        opDer = (BigDecimal) opDere;
      } else {
        opDer = convierteABigDecimal(opDere);
      }
      return realizarDivisionBigDecimal(opIzq, opDer, numDecimales);
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Método genérico que evalua un operador donde el operando derecho está formado por un elemento de tipo Object,
   * utilizando para ello la sobrecarga del metodo evaluarOperacion().
   * <p/>
   *
   * @param vOpIzq
   * @param vOpDer
   * @param sOperador
   * @return
   * @throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor
   */
  public Object evaluarOperacion(int vOpIzq, Object vOpDer, String sOperador, int numDecimales) throws
      ExceptionMotor {
    try {
      // An integral right operand is parsed with Integer.valueOf, so text without '.' that is
      // non-numeric or out of int range ends as ExceptionMotor.
      if (esEntero(vOpDer))// si no tiene decimales, lo tratamos como si fuera entero
      {
        // An int and an int resolve here by widening to the double comparison, not the int-only
        // one. For example, 3 against "3" compares 3.00 with 3.00.
        return evaluarOperacion(vOpIzq, Integer.valueOf(vOpDer.toString()).intValue(), sOperador, numDecimales);
      } else {
        // En cualquier otro caso, trataremos la operacion usando decimales
        return evaluarOperacion(new Double(vOpIzq).doubleValue(), vOpDer, sOperador, numDecimales);
      }
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Método genérico que evalua un operador donde el operando izquierdo está formado por un elemento de tipo Object,
   * utilizando para ello la sobrecarga del metodo evaluarOperacion(). <p /> Realiza la comparación de los operadores
   * sean del tipo que sean (String, Double, Integer, etc.).
   * <p/>
   *
   * @param vOpIzq
   * @param vOpDer
   * @param sOperador
   * @return
   * @throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor
   */
  public Object evaluarOperacion(Object vOpIzq, int vOpDer, String sOperador, int numDecimales) throws
      ExceptionMotor {
    try {
      if (esEntero(vOpIzq))// si no tiene decimales, lo tratamos como si fuera entero
      {
        // An int and an int resolve here by widening to the double comparison, not the int-only
        // one.
        return evaluarOperacion(Integer.valueOf(vOpIzq.toString()).intValue(), vOpDer, sOperador, numDecimales);
      } else {// En cualquier otro caso, trataremos la operacion usando decimales
        return evaluarOperacion(vOpIzq, new Double(vOpDer).doubleValue(), sOperador, numDecimales);
      }
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  /**
   * Evalua una operación entre dos números de tipo <code>int</code> según el operador dado.
   * <p/>
   *
   * @param vOpIzq    Operador izquierdo.
   * @param vOpDer    Operador derecho.
   * @param sOperador Operador utilizado para la evaluación.
   *                  <table>
   *                                     <tr> <td>! <td> distinto
   *                                     <tr> <td>= <td> igual
   *                                     <tr> <td>G <td> mayor que
   *                                          <tr> <td>L <td> menor que
   *                                               <tr> <td>H <td> Mayor o igual que
   *                                                    <tr> <td>M <td> Menor o igual que
   *                  </table>
   * @return Devuelve un valor <code>boolean</code> que resulta de la evaluación de <code>vOpIzq</code> y
   *         <code>vOpDer</code> para el operador <code>sOperador</code>.
   */
  public Object evaluarOperacion(int vOpIzq, int vOpDer, String sOperador) throws ExceptionMotor {
    try {
      // Only the first character of sOperador counts, so "GE" acts as 'G'. An unknown character
      // returns false, and an empty string ends as ExceptionMotor.
      switch (sOperador.toCharArray()[0]) {
        case '!':
          return vOpIzq != vOpDer;
        case '=':
          return vOpIzq == vOpDer;
        case 'G':
          return vOpIzq > vOpDer;
        case 'L':
          return vOpIzq < vOpDer;
        case 'H':
          return vOpIzq >= vOpDer;
        case 'M':
          return vOpIzq <= vOpDer;
      }
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
    return false;
  }

  /**
   * Evalua una operación entre dos números de tipo <code>double</code> según el operador dado.
   * <p/>
   *
   * @param vOpIzq       Operador izquierdo.
   * @param vOpDer       Operador derecho.
   * @param sOperador    Operador utilizado para la evaluación.
   * @param numDecimales <b>Número de decimales</b> con el que se evaluará la operación.
   *                     <table>
   *                                     <tr> <td>! <td> distinto
   *                                     <tr> <td>= <td> igual
   *                                     <tr> <td>G <td> mayor que
   *                                          <tr> <td>L <td> menor que
   *                                               <tr> <td>H <td> Mayor o igual que
   *                                                    <tr> <td>M <td> Menor o igual que
   *                  </table>
   * @return Devuelve un valor <code>boolean</code> que resulta de la evaluación de <code>vOpIzq</code> y
   *         <code>vOpDer</code> para el operador <code>sOperador</code>.
   */
  public Object evaluarOperacion(double vOpIzq, double vOpDer, String sOperador, int numDecimales) throws
      ExceptionMotor {
    // Both sides are rounded to numDecimales before comparing, so 1.004 equals 1.0 at 2 decimals
    // while 1.005 is greater. These conversions run before the try, so NaN or infinity raises
    // NumberFormatException directly, not wrapped in ExceptionMotor.
    BigDecimal bdOpIzq = new BigDecimal(String.valueOf(vOpIzq)).setScale(numDecimales, BigDecimal.ROUND_HALF_UP);
    BigDecimal bdOpDer = new BigDecimal(String.valueOf(vOpDer)).setScale(numDecimales, BigDecimal.ROUND_HALF_UP);
    try {
      switch (sOperador.toCharArray()[0]) {
        case '!':
          return bdOpIzq.compareTo(bdOpDer) != 0;
        case '=':
          return bdOpIzq.compareTo(bdOpDer) == 0;
        case 'G':
          return bdOpIzq.compareTo(bdOpDer) > 0;
        case 'L':
          return bdOpIzq.compareTo(bdOpDer) < 0;
        case 'H':
          return bdOpIzq.compareTo(bdOpDer) >= 0;
        case 'M':
          return bdOpIzq.compareTo(bdOpDer) <= 0;
      }
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
    return false;
  }

  public Object evaluarOperacion(IDateMotor vOpIzq, String vOpDer, String sOperador) throws ExceptionMotor {
    return evaluarOperacion(vOpIzq, new DateMotor(vOpDer), sOperador);
  }

  public Object evaluarOperacion(String vOpIzq, IDateMotor vOpDer, String sOperador) throws ExceptionMotor {
    return evaluarOperacion(new DateMotor(vOpIzq), vOpDer, sOperador);
  }

  public Object evaluarOperacionDates(IDateMotor vOpIzq, IDateMotor vOpDer, String sOperador) throws
      ExceptionMotor {
    try {
      Calendar izq = new GregorianCalendar();
      Calendar der = new GregorianCalendar();
      // Both calendars are set up the same way, so equals, which also compares calendar settings,
      // reduces to comparing the instant.
      izq.setLenient(false);
      der.setLenient(false);
      // Missing dates are accepted only by '=' and '!'; the ordering operators throw.
      boolean hayNulos = vOpDer.getDate() == null || vOpIzq.getDate() == null;
      if (!hayNulos) {
        izq.setTime(vOpIzq.getDate());
        der.setTime(vOpDer.getDate());
      }
      switch (sOperador.toCharArray()[0]) {
        case '=':// equals
          // With any date missing, equality holds only when both dates are missing and their
          // original texts match ignoring case. A null original text on the right operand fails
          // the call, and the failure is wrapped as ExceptionMotor.
          if (hayNulos) {
            return vOpDer.getDate() == null && vOpIzq.getDate() == null
                   && vOpDer.getFechaOriginal().equalsIgnoreCase(vOpIzq.getFechaOriginal());
          }
          return izq.equals(der);
        case '!':// distinto
          // Inequality is the negation of the '=' case. Swapping the operands there does not
          // matter, because that check is symmetric. The call resolves to the IDateMotor overload,
          // which comes back to this method.
          return !(Boolean) evaluarOperacion(vOpDer, vOpIzq, "=");
        case 'H':// mayor o igual
          if (hayNulos) {
            throw new Exception("Falta por especificar alguna fecha!!!");
          }
          return izq.after(der) || izq.equals(der);
        case 'M':// menor o igual que
          if (hayNulos) {
            throw new Exception("Falta por especificar alguna fecha!!!");
          }
          return izq.before(der) || izq.equals(der);
        case 'G':// mayor que
          if (hayNulos) {
            throw new Exception("Falta por especificar alguna fecha!!!");
          }
          return izq.after(der) && !izq.equals(der);
        case 'L':// menor que
          if (hayNulos) {
            throw new Exception("Falta por especificar alguna fecha!!!");
          }
          return izq.before(der) && !izq.equals(der);
        case 'N':// negativo
          // Numeric comparisons return false for an unknown operator, but dates reject 'N' and any
          // other character with ExceptionMotor.
          throw new ExceptionMotor("No tiene sentido el negativo en las fechas");
        default:
          throw new ExceptionMotor(
            "Operador " + sOperador.toCharArray()[0] + " no esperado!!!"
          );
      }
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public Object evaluarOperacion(IDateMotor vOpIzq, IDateMotor vOpDer, String sOperador) throws
      ExceptionMotor {
    return evaluarOperacionDates(vOpIzq, vOpDer, sOperador);
  }

  /**
   * Este metodo evalua una operacion entre dos numeros de tipo BigDecimal utilizando el operador que se pase como
   * parametro. De este modo, se tomara el numero de decimales del mayor de los dos y se aplicara al otro.
   * <p/>
   *
   * @param vOpIzq
   * @param vOpDer
   * @param sOperador
   * @return
   * @throws es.selbezo.pftw.mtrp.excepciones.ExceptionMotor
   */
  public Object evaluarOperacion(BigDecimal vOpIzq, BigDecimal vOpDer, String sOperador) throws
      ExceptionMotor {
    // For example, 1.5 against 1.504 compares at 3 decimals and differs, while 1.5 against 1.50
    // compares at 2 and is equal.
    return evaluarOperacion(vOpIzq, vOpDer, sOperador, getScale(vOpIzq, vOpDer));
  }

  /**
   * Evalua una operación entre dos números de tipo <code>BigDecimal</code> según el operador dado y el número de
   * decimales.
   * <p/>
   *
   * @param vOpIzq       Operador izquierdo.
   * @param vOpDer       Operador derecho.
   * @param sOperador    Operador utilizado para la evaluación.
   * @param numDecimales <b>Número de decimales</b> con el que se evaluará la operación.
   *                     <table>
   *                                     <tr> <td>! <td> distinto
   *                                     <tr> <td>= <td> igual
   *                                     <tr> <td>G <td> mayor que
   *                                          <tr> <td>L <td> menor que
   *                                               <tr> <td>H <td> Mayor o igual que
   *                                                    <tr> <td>M <td> Menor o igual que
   *                  </table>
   * @return Devuelve un valor <code>boolean</code> que resulta de la evaluación de los dos operadores.
   */
  public Object evaluarOperacion(BigDecimal vOpIzq, BigDecimal vOpDer,
                                 String sOperador, int numDecimales) throws ExceptionMotor {
    // Same rounding rule: 1.235 and 1.24 compare equal at 2 decimals.
    BigDecimal bdOpIzq = new BigDecimal(vOpIzq.toString().trim()).setScale(numDecimales, BigDecimal.ROUND_HALF_UP);
    BigDecimal bdOpDer = new BigDecimal(vOpDer.toString().trim()).setScale(numDecimales, BigDecimal.ROUND_HALF_UP);
    try {
      switch (sOperador.toCharArray()[0]) {
        case '!':
          return bdOpIzq.compareTo(bdOpDer) != 0;
        case '=':
          return bdOpIzq.compareTo(bdOpDer) == 0;
        case 'G':
          return bdOpIzq.compareTo(bdOpDer) > 0;
        case 'L':
          return bdOpIzq.compareTo(bdOpDer) < 0;
        case 'H':
          return bdOpIzq.compareTo(bdOpDer) >= 0;
        case 'M':
          return bdOpIzq.compareTo(bdOpDer) <= 0;
      }
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
    return false;
  }

  /**
   * Evalua una operación entre dos números de tipo <code>String</code> según el operador dado.
   * <p/>
   *
   * @param vOpIzq    Operador izquierdo.
   * @param vOpDer    Operador derecho.
   * @param sOperador Operador utilizado para la evaluación.
   *                  <table>
   *                                     <tr> <td>! <td> distinto
   *                                     <tr> <td>= <td> igual
   *                                     <tr> <td>G <td> mayor que
   *                                          <tr> <td>L <td> menor que
   *                                               <tr> <td>H <td> Mayor o igual que
   *                                                    <tr> <td>M <td> Menor o igual que
   *                  </table>
   * @return Devuelve un valor <code>boolean</code> que resulta de la evaluación de los dos operadores.
   */
  public Object evaluarOperacion(String vOpIzq, String vOpDer, String sOperador) throws ExceptionMotor {
    try {
      switch (sOperador.toCharArray()[0]) {
        case '!':
          // The comparison ignores case, so "abc" equals "ABC". Ordering goes character by
          // character, so "10" is less than "9".
          return !vOpIzq.equalsIgnoreCase(vOpDer);
        case '=':
          return vOpIzq.equalsIgnoreCase(vOpDer);
        case 'G':
          return vOpIzq.compareToIgnoreCase(vOpDer) > 0;
        case 'L':
          return vOpIzq.compareToIgnoreCase(vOpDer) < 0;
        case 'H':
          return vOpIzq.compareToIgnoreCase(vOpDer) >= 0;
        case 'M':
          return vOpIzq.compareToIgnoreCase(vOpDer) <= 0;
      }
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
    return false;
  }

  /**
   * Evalua una operación entre dos números de tipo <code>booelean</code> según el operador <code>sOperador</code>.
   * <p/>
   *
   * @param vOpIzq    Operador izquierdo.
   * @param vOpDer    Operador derecho.
   * @param sOperador Operador utilizado para la evaluación.
   *                  <table>
   *                                     <tr> <td>! <td> distinto
   *                                     <tr> <td>= <td> igual
   *                                          <tr> <td>O <td> Operador "or"
   *                                               <tr> <td>Y <td> Operador "and"
   *                  </table>
   * @return Devuelve un <code>boolean</code> que resulta de la ejecución.
   */
  public Object evaluarOperacion(boolean vOpIzq, boolean vOpDer,
                                 String sOperador) throws ExceptionMotor {
    try {
      switch (sOperador.toCharArray()[0]) {
        case '!':
          // '!' on booleans works as exclusive or.
          return vOpIzq != vOpDer;
        case '=':
          return vOpIzq == vOpDer;
        case 'O':
          return vOpIzq || vOpDer;
        case 'Y':
          return vOpIzq && vOpDer;
      }
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
    return false;
  }

  public String operadoresComparables(Object opIzq, Object opDer) throws ExceptionMotor {
    try {
      // If both have the same runtime class, that class name is returned for any type, including
      // String, Boolean and DateMotor. Different classes get a common numeric type only when both
      // count as numeric, and "" otherwise. Class.toString gives the "class java.lang.Integer"
      // form, which is what callers compare against.
      if (opIzq.getClass().toString().equalsIgnoreCase(opDer.getClass()
                                                            .toString())) {
        return opIzq.getClass().toString();
      } else if (!(operadorNumerico(opIzq) && operadorNumerico(opDer))) {
        return "";
      } else // si los dos son numericos se compara por orden
      // 1.Big Decimal
      if (opIzq.getClass().toString().toUpperCase().contains("BIGDECIMAL")
          || opDer.getClass().toString().toUpperCase()
                  .contains("BIGDECIMAL")) {
        return BigDecimal.class.toString();
      } else
      //2.Double
      if (opIzq instanceof Double || opDer instanceof Double) {
        return Double.class.toString();
      } else
      // 3.Float
      if (opIzq instanceof Float || opDer instanceof Float) {
        return Float.class.toString();
      } else
      // 4.Integer
      if (opIzq instanceof Integer && opDer instanceof Integer) {
        return Integer.class.toString();
      } else
      {
        // Mixed numeric pairs without BigDecimal, Double or Float end here, e.g. Integer with
        // Long, or a number with numeric text. Comparing as BigDecimal keeps both exact.
        return BigDecimal.class.toString();
      }
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public boolean operadorNumerico(Object operador) throws ExceptionMotor {
    try {
      boolean ret;

      // Long and any class whose name contains BIGDECIMAL count as numeric. Other objects count
      // only if their text passes esNumerico. A null operand fails on getClass and is wrapped as
      // ExceptionMotor.
      ret = operador instanceof Integer || operador instanceof Double || operador instanceof Long || operador
                                                                                                       instanceof Float
            || operador.getClass().toString().toUpperCase().contains("BIGDECIMAL");

      if (ret) {
        return ret;
      } else {// Nos quedamos con la cadena que sea numérica
        return FuncionesUtiles.getFuncionesUtiles().esNumerico(operador.toString());
      }
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  public Object evaluarOperacion(Object vOpIzq, Object vOpDer, String sOperador) throws ExceptionMotor {
    // -1 marks that no decimals were given; each type branch of the general comparison picks its
    // own default.
    return evaluarOperacion(vOpIzq, vOpDer, sOperador, -1);
  }

  public Object evaluarOperacion(Object vOpIzq, double vOpDer, String sOperador) throws ExceptionMotor {
    return evaluarOperacion(vOpIzq, new Double(vOpDer), sOperador, -1);
  }

  /**
   * Método genérico que evalua un operador donde el operando derecho está formado por un elemento de tipo
   * <code>double</code> y su <b>número de decimales</b> es especificado por el usuario para la operación.
   * <p/>
   *
   * @param vOpIzq       Operador izquierdo.
   * @param vOpDer       Operador derecho.
   * @param sOperador    Operador utilizado para la operación.
   * @param numDecimales <b>Número de decimales</b> con el que quedará el resultado de la operación.
   * @return Devuelve el resultado de la evaluación de los dos operadores.
   */
  public Object evaluarOperacion(Object vOpIzq, double vOpDer, String sOperador, int numDecimales) throws
      ExceptionMotor {
    return evaluarOperacion(vOpIzq, new Double(vOpDer), sOperador, numDecimales);
  }

  public Object evaluarOperacion(double vOpIzq, Object vOpDer, String sOperador) throws ExceptionMotor {
    return evaluarOperacion(new Double(vOpIzq), vOpDer, sOperador, -1);
  }

  /**
   * Método genérico que evalua un operador donde el operando izquierdo está formado por un elemento de tipo
   * <code>double</code> y el derecho por un <code>Object</code>, y además se especifica el <b>número de decimales</b>
   * para la operación.
   * <p/>
   *
   * @param vOpIzq       Operador izquierdo.
   * @param vOpDer       Operador derecho.
   * @param sOperador    Operador utilizado para la operación.
   * @param numDecimales <b>Número de decimales</b> con el que quedará el resultado de la operación.
   * @return Devuelve el resultado de la evaluación de los dos operadores.
   */
  public Object evaluarOperacion(double vOpIzq, Object vOpDer, String sOperador, int numDecimales) throws
      ExceptionMotor {
    return evaluarOperacion(new Double(vOpIzq), vOpDer, sOperador, numDecimales);
  }

  public Object evaluarOperacion(Object vOpIzq, Object vOpDer, String sOperador, int numDecimals) throws
      ExceptionMotor {
    try {
      // numDecimales == -1 indica que no se ha especificado el número de decimales
      int numDecimales = numDecimals;
      // The operands are passed in swapped order. The chosen type depends only on the pair of
      // types, so the swap does not change it.
      String tipo = operadoresComparables(vOpDer, vOpIzq);
      if (tipo.length() > 0) {
        // 1.BigDecimal (y Long)
        if (tipo.toUpperCase().contains("BIGDECIMAL") || tipo.equals(Long.class.toString())) {
          // Without decimals, the scale comes from getScale: the larger scale of the two, or 2
          // when both have scale 0, as Longs always do.
          if (numDecimales == -1) {
            return evaluarOperacion(new BigDecimal(vOpIzq.toString().trim()), new BigDecimal(vOpDer.toString()
                                                                                              .trim()), sOperador);
          }
          return evaluarOperacion(new BigDecimal(vOpIzq.toString().trim()), new BigDecimal(vOpDer.toString()
                                                                                              .trim()), sOperador, numDecimales);
        } else
        //2.Double (y Float)
        if (tipo.equals(Double.class.toString()) || tipo.equals(Float.class.toString())) {
          // Double or Float comparisons without decimals use 2, so 1.004 and 1.001 compare equal
          // (both become 1.00).
          if (numDecimales == -1) {
            numDecimales = 2;
          }
          // Both values are rebuilt from their text, so a Float 0.1f becomes 0.1 rather than its
          // widened value 0.10000000149011612. They are then compared at numDecimales.
          return evaluarOperacion(Double.valueOf(vOpIzq.toString()).doubleValue(), Double
                                                                                     .valueOf(vOpDer.toString())
                                                                                     .doubleValue(), sOperador, numDecimales);
        }
        // 3.Boolean
        if (tipo.equals(Boolean.class.toString())) {
          return evaluarOperacion(Boolean.valueOf(vOpIzq.toString()).booleanValue(), Boolean.valueOf(vOpDer
                                                                                                       .toString())
                                                                                         .booleanValue(), sOperador);
        } else
        // 4.String
        if (tipo.equals(String.class.toString())) {
          return evaluarOperacion(vOpIzq.toString(), vOpDer.toString(), sOperador);
        } else if (tipo.equals(Integer.class.toString())) {
          if (numDecimales == -1) {
            numDecimales = 2;
          }
          // Both values are passed as primitive ints, so Java resolves this call by widening to
          // the double comparison, not to the int-only one. Integer comparisons therefore round
          // both sides to numDecimales (2 when none was given) through BigDecimal.
          return evaluarOperacion(((Integer) vOpIzq).intValue(), ((Integer) vOpDer).intValue(), sOperador,
                                  numDecimales);
        } else
        // 6.Date
        if (tipo.equals(DateMotor.class.toString())) {
          // Reached only when both operands are exactly of class DateMotor, since the type string
          // comes from a same-class pair.
          return evaluarOperacionDates((IDateMotor) vOpIzq, (IDateMotor) vOpDer, sOperador);
        } else {
          // A same-class pair outside the listed types, e.g. two Characters, ends here.
          throw new ExceptionMotor("No se que tipo es");
        }
      }
      else {// Con tipos no comparables solo se sabe calcular la igualdad
        // For types that are neither the same class nor both numeric, '=' compares their text
        // exactly, case-sensitive. Any other operator, '!' included, returns false.
        switch (sOperador.toCharArray()[0]) {
          case '=':
            return vOpIzq.toString().compareTo(vOpDer.toString()) == 0;
          default:
            return false;
        }
      }
    } catch (ExceptionMotor ex) {
      throw ex;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  private boolean esEntero(Object param) throws ExceptionMotor {
    try {
      // BigDecimal, Double and Long are never treated as integers, even 5L. Other values count as
      // integers when their text has no '.'. So Float 2.0f, whose text is "2.0", does not count,
      // while the String "12" does.
      if (param.getClass().toString().toUpperCase().contains("BIGDECIMAL") || param instanceof Double || param instanceof Long) {
        return false;
      }
      return param.toString().indexOf('.') == -1;
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }

  private BigDecimal convierteABigDecimal(Object op) throws ExceptionMotor {
    try {
      // The text form is parsed, so Double 1.0E-5 becomes 0.000010 with scale 6. Null or
      // non-numeric text ends as ExceptionMotor.
      return new BigDecimal(op.toString().trim());
    } catch (Exception ex) {
      throw new ExceptionMotor(ex);
    }
  }
}
