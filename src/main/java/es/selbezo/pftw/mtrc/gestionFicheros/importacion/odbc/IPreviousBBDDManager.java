/*
 * Contract for a manager that opens a JDBC Connection from a path, reports its database type
 * (MSACCESS or DERBY) and an error text, offers a generic customized call, and closes the
 * connection.
 */
package es.selbezo.pftw.mtrc.gestionFicheros.importacion.odbc;

import java.io.Serializable;
import java.sql.Connection;

public interface IPreviousBBDDManager extends Serializable
{
  static final int MSACCESS = 0;
  static final int DERBY = 1;

  abstract Connection getConnection(String pPath);

  abstract int getBBDDType();

  abstract String getError();

  abstract Object getCustomizedMethod(Object pParams);

  abstract boolean closeConnection();

} // IPreviousBBDDManager
