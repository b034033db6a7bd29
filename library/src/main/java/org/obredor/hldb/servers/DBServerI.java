/*
 * Dialect contract: spCreator supplies the connection provider, and CreateStoredProcedure builds
 * the procedure and runs it through that provider.
 */
package org.obredor.hldb.servers;

import java.sql.SQLException;
import java.util.Stack;

import org.obredor.hldb.pools.ConnectionProviderI;

/**
 * dialect-specific rdbms functionality
 * @see org.obredor.hldb.pools.ConnectionProviderI
 */
public interface DBServerI {
    public void CreateStoredProcedure(String key, String sql, Stack params, int paramCount)throws SQLException;
    public void spCreator(ConnectionProviderI conprov);
}
