package org.obredor.hldb;

import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.obredor.hldb.exceptions.KeyAlreadyExistsException;
import org.obredor.hldb.pools.ConnectionProviderI;

/**
 * The Callable Statement `library'.
 */
public class CS {

    /**
     * Maps call key to its AvailCS pool.
     */
    private Hashtable                  calls = new Hashtable(2);
    /**
     * Maps each handed-out statement back to the pool it came from, so freeCS can return it there.
     */
    private Hashtable                  allocated = new Hashtable(2);
    private ConnectionProviderI   hlcon;

    /**
     * Construct a CS library that will use 'hl_con' for its
     * connections.
     *
     */
    public CS(ConnectionProviderI hl_con)
    {
        hlcon = hl_con;
    }

    /**
     * Get the connection from which this
     * CS is loaded
     */
    public ConnectionProviderI gethlCon()
    {
        return( hlcon );
    }

    /**
     * Returns true if a hl_sqlcall of the given name already
     * exists in this CS library.
     *
     * @param key  The name of the SQL call.
     */
    public synchronized boolean exists(String key)
    {
        return ( calls.containsKey(key) );
    }


    /**
     * Adds a hlSQLCall to the CS library with the given
     * result set type and concurrency.
     *
     * @param key                               The key with which to install the call.
     * @param sql                               The hl_sqlcall itself.
     * @exception KeyAlreadyExistsException  If 'key' already exists.
     */
    public synchronized void addSqlCall(String           key,
                                        String           sql,
                                        int                  resultSetType,
                                        int                  resultSetConcurency,
                                        int                  maxInPool)
        throws KeyAlreadyExistsException
    {
        // exists is synchronized too; the nested call is allowed because the lock is reentrant.
        if ( exists(key) ) {
            throw new KeyAlreadyExistsException("CS.addSqlCall: "+key+
                                                " already exists.");
        } else {
            calls.put(key, new AvailCS(hlcon, sql, resultSetType, resultSetConcurency, maxInPool));
        }
    }

    /**
     * Adds a hlSQLCall to the CS library
     *
     * @param key                               The key with which to install the call.
     * @param sql                               The hl_sqlcall itself.
     * @exception KeyAlreadyExistsException  If 'key' already exists.
     */
    public synchronized void addSqlCall(String           key,
                                        String           sql,
                                        int                  maxInPool)
        throws KeyAlreadyExistsException
    {
        if ( exists(key) )
            {
                throw new KeyAlreadyExistsException("CS.addSqlCall: "+key+
                                                    " already exists.");
            } else
            {
                    calls.put(key, new AvailCS(hlcon, sql, maxInPool));
            }
    }

    /**
     * Allocates a short-lived CallableStatement for the hl_sqlcall associated
     * with 'key'.
     *
     * @param key               The name of the hl_sqlcall for which to allocate
     *                          a CallableStatement.
     * @return                  The CallableStatement, or <I>null</I> if 'key'
     *                          is unknown.
     * @exception SQLException  If there is a Prepare error.
     */
    public synchronized CallableStatement allocCS(String key)
        throws SQLException
    {
        // Locate hl_sqlcall.
        AvailCS acs = (AvailCS) calls.get(key);
        CallableStatement cs = null;
        if ( acs != null ) {
            cs = acs.allocCS();
            // Only statements from this method are tracked; freeCS relies on this entry.
            allocated.put(cs, acs);
        }
        return cs;
    }

    /**
     * Allocates a transaction-friendly CallableStatement for the hl_sqlcall associated
     * with 'key'.
     *
     * @param con                  The connection on which to prepare the call.
     * @param key                  The name of the hl_sqlcall for which to allocate
     *                             a CallableStatement.
     * @return                    The CallableStatement, or <I>null</I> if 'key'
     *                            is unknown.
     * @exception SQLException    If there is a Prepare error.
     */
    public synchronized CallableStatement allocTransactionalCS(Connection   con,
                                                               String       key)
        throws SQLException
    {
        // Locate hl_sqlcall.
        AvailCS acs = (AvailCS) calls.get(key);
        CallableStatement cs = null;
        if ( acs != null ) {
            // not tracked in allocated
            cs = con.prepareCall( acs.getSql() );
        }
        return( cs );
    }

    /**
     * Frees a previously allocated CallableStatement, cs.
     *
     * @param cs  The CallableStatement to be freed.
     */
    public synchronized CallableStatement freeCS(CallableStatement cs)
    {
        if (cs == null)
            return(null);
        AvailCS acs = (AvailCS) allocated.remove(cs);
        // acs is null for a statement not allocated by allocCS, giving a NullPointerException.
        acs.freeCS(cs);
        // Returns null so callers can write cs = freeCS(cs).
        return(null);
    }

    /**
     * Execute and free the CallableStatement associated with a key.
     *
     * @param key               The name of the hl_sqlcall to be executed.
     * @exception SQLException  If there is any problem.
     */
    public void execCS(String key)
        throws SQLException
    {
        // An unknown key yields null, so execute throws NullPointerException; freeCS(null) is then
        // a no-op.
        CallableStatement cs = allocCS(key);
        try {
            cs.execute();
        } finally {
            freeCS(cs);
        }
    }

    /**
     * Execute the CallableStatement cs.
     *
     * @param cs                The CallableStatement to be executed.
     * @return                  The first column of the first
     *                          row of the ResultSet as an int.
     * @exception SQLException  If there is any problem.
     */
    public int execCSID(CallableStatement cs) throws SQLException
    {
        ResultSet rs = cs.executeQuery();
        // The result of next is ignored; with no row, getInt throws SQLException. The statement is
        // neither freed nor closed here, the result set is closed either way.
        int id;
        try {
            rs.next();
            id = rs.getInt(1);
        } finally {
            rs.close();
        }

        return( id );
    }


    /**
     * Execute and free the CallableStatement associated with a key.
     *
     * @param key               The name of the hl_sqlcall to be executed.
     * @param parameter         The all-important parameter.
     * @return                  The first column of the first
     *                          row of the ResultSet or <I>null</I>
     *                          if there was no row.
     * @exception SQLException  If there is any problem.
     */
    public String execCS(String key, int parameter)
        throws SQLException
    {
        CallableStatement cs = allocCS(key);
        try {
            cs.setInt( 1, parameter);
            ResultSet rs = cs.executeQuery();
            String value;
            // An empty result gives null rather than an exception.
            if ( rs.next() ) {
                value = rs.getString(1);
            } else {
                value = null;
            }
            rs.close();
            return value;
        } finally {
            freeCS( cs );
        }
    }

    /**
     * Dump all currently allocated CS to print stream.
     */
    public synchronized void dumpAllocated( PrintStream out )
    {
        out.println("---------------------------------------------------");
        out.println("hlCS has the following CallableStatement keys alloc");
        out.println("---------------------------------------------------");
        // The entries print as statement=pool pairs; the lock keeps allocCS and freeCS out meanwhile.
        Set set = allocated.entrySet();
        Iterator it = set.iterator();
        while( it.hasNext() ) {
            Object entry = it.next();
            out.println( entry );
        }
        out.println("---------------------------------------------------");
    }
}
