/*
 * Hands out JDBC connections for one URL, opening a new connection on each call until the cap is
 * reached and then cycling through the ones already open. Connections are never removed from the
 * list, so several callers can hold the same connection. The method is synchronized because the
 * counter and list are shared between calls.
 */
package org.obredor.hldb.pools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

/**
 * Opens up to maxConnections connections and then hands the open ones out in rotation.
 */
public class ConnectionPoolProvider implements ConnectionProviderI {

    private String dbName=null;
    private int maxConnections=-1;
    private int openConnections=0;
    private LinkedList avail = new LinkedList();

    public ConnectionPoolProvider( String db_name, int max_Connections) {
        dbName = db_name;
        maxConnections=max_Connections;
    }

    public synchronized Connection allocConnection() throws SQLException {
        Connection con=null;
        // With a cap of 2 the calls open A, then B, then return A, B, A, B, because the front
        // connection is moved to the back each time. With a cap of 0 the list is still empty here,
        // so removeFirst throws.
        if(openConnections==maxConnections){
            con=(Connection)avail.removeFirst();
            avail.addLast(con);
        }else{
            // dbName is used as the JDBC URL. If opening fails, the exception propagates and the
            // count stays unchanged.
            con = DriverManager.getConnection(dbName);
            avail.addLast(con);
            openConnections++;
        }

        return con;
    }

}
