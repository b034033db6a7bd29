package org.obredor.hldb;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Stack;

import org.obredor.hldb.pools.ConnectionProviderI;

/**
 * Holds the available CallableStatements for a
 * particular SQL.
 */
class AvailCS {

    /**
     * Statements returned by freeCS and not yet handed out again; allocCS pops from here before
     * preparing a new one.
     */
    private Stack   avail = new Stack();
    /**
     * Counts statements prepared and not yet closed, whether pooled or handed out; closing a
     * surplus statement decrements it.
     */
    private int     cs_count = 0;
    private ConnectionProviderI hlcon;

    private int     rst,rsc;

    private String sql;
    /**
     * Upper bound on pooled idle statements; statements freed beyond it are closed rather than
     * kept.
     */
    private int     m_maxInPool = 100;

    public int getMaxInPool() {
        return m_maxInPool;
    }

    public void setMaxInPool(int maxInPool) {
        this.m_maxInPool = maxInPool;
    }


    /**
     * Creates a new AvailCS.
     *
     * @param hl_con  The hl_connection on which to make the
     *                CallableStatement.
     * @param _sql_   The SQL.
     */
    public AvailCS(ConnectionProviderI hl_con, String _sql_, int resultSetType, int resultSetConcurency, int maxInPool) {
        hlcon = hl_con;
        rst = resultSetType;
        rsc = resultSetConcurency;
        sql = _sql_;
        this.m_maxInPool = maxInPool;
    }

    /**
     * Creates a new AvailCS.
     *
     * @param hl_con  The hl_connection on which to make the
     *                CallableStatement.
     * @param _sql_   The SQL.
     */
    public AvailCS(ConnectionProviderI hl_con, String _sql_, int maxInPool) {
        hlcon = hl_con;
        rst = ResultSet.TYPE_FORWARD_ONLY;
        rsc = ResultSet.CONCUR_READ_ONLY;
        sql = _sql_;
        this.m_maxInPool = maxInPool;
    }


    /**
     * Allocates a new CallableStatement.
     *
     * @return                 The CallableStatement.
     * @exception SQLException If there is an error.
     */
    public CallableStatement allocCS()
        throws SQLException
    {
        CallableStatement cs = null;
        // Each new statement takes its own connection from the provider, and this class never
        // returns that connection.
        if ( avail.isEmpty() ) {
            Connection con = hlcon.allocConnection();
            cs = con.prepareCall(sql, rst, rsc);
            // increase the CS count.
            cs_count++;
        } else {
            cs = (CallableStatement) avail.pop();
        }

        return cs;
    }

    /**
     * Frees an allocated CallableStatement.
     *
     * @param cs  The CallableStatement to be freed.
     */
    public void freeCS(CallableStatement cs)
    {
        // Parameters and warnings are cleared first so the next caller does not inherit the
        // previous caller's bindings; a failure there is only printed and the statement is still
        // pooled.
        if ( avail.size() < m_maxInPool ) {
            try {
                cs.clearParameters();
                cs.clearWarnings();
            } catch ( SQLException sqle ) {
                sqle.printStackTrace();
            }
            avail.push( cs );
        } else {
            try {
                cs.close();
            } catch ( SQLException sqle ) {
                sqle.printStackTrace();
            } finally {
                // decrease the CS count.
                cs_count--;
            }
        }

    }

    /**
     * Returns the number of CS for this avail.
     */
    public int getCSCount()
    {
        return cs_count;
    }

    /**
     * Returns the Sql call string.
     */
    public String getSql()
    {
        return sql;
    }
}
