package org.obredor.hldb.pools;

import java.sql.Connection;

/**
 * Always returns the single connection it was given.
 * you may want to use a jdbc pool such as DBCP(jakarta project) and implement ConnectionProviderI
 */
public class SimpleConProvider implements ConnectionProviderI {

    private Connection con;

    /**
     * Every caller gets this same connection, so callers share its state and must not close it.
     */
    public SimpleConProvider( Connection con) {
        this.con=con;
    }

    public Connection allocConnection()  {
        return this.con;
    }
}
