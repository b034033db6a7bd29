/*
 * Single-method contract through which callers obtain a JDBC connection.
 */
package org.obredor.hldb.pools;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionProviderI {

    public abstract Connection allocConnection() throws SQLException;
}
