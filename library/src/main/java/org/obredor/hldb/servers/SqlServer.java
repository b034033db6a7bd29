/*
 * Turns a query and a stack of parameters into a SQL Server CREATE PROCEDURE script. It then drops
 * any procedure of the same name and creates the new one on a connection from the provider.
 * Unnamed parameters are numbered @p1, @p2 and so on, and replace the query's '?' marks in order;
 * named ones become @name. Nothing runs when Common reports procedure creation off. spCreator must
 * be called first, because the provider field starts null.
 */
package org.obredor.hldb.servers;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Stack;

import org.obredor.hldb.Common;
import org.obredor.hldb.NamedParam;
import org.obredor.hldb.pools.ConnectionProviderI;

/**
 * Microsoft Sql Server Specific
 * @see org.obredor.hldb.pools.ConnectionProviderI
 * @see org.obredor.hldb.servers.DBServerI
 */
public class SqlServer implements DBServerI {

    private ConnectionProviderI hlcon;

    public void CreateStoredProcedure(String key,String sql,Stack params,int paramcount)throws SQLException{

        if (!Common.isCreateSPs())
            return;


        StringBuffer cmd = new StringBuffer();
        String procname = Common.getSP_Prefix() + key;
        String drop= "DROP PROCEDURE "+procname;

        cmd.append("CREATE PROCEDURE ").append(procname).append("\n");

        Iterator it = params.iterator();
        int pid = 1;
        while (it.hasNext()) {
            NamedParam np = (NamedParam)it.next();
            String pname = null;
            if (np.name == null) {
 	       		pname = "@p" + pid++;
                // Each unnamed parameter replaces the first remaining '?', so "a=? and b=?"
                // becomes "a=@p1 and b=@p2". If no '?' is left, indexOf gives -1 and substring
                // throws.
                int i = sql.indexOf('?');
                sql = sql.substring(0, i)  + pname + sql.substring(i + 1); 
            }
            else
            {
	        	pname = "@" +np.name;
	        }
            // The comma goes before every parameter but the first, so a skipped duplicate leaves
            // none behind.
            String p =  (pname + " " + np.type);
            if (cmd.charAt(cmd.length() - 1) != '\n')
                p = "," + p;
            // check if we've already added the param
            if (cmd.toString().indexOf(pname + " ", 16) == -1)
                cmd.append(p);
        }
        cmd.append("\nAS\n").append(sql);
    
        Connection con = hlcon.allocConnection();
        Statement st = con.createStatement();
        if(Common.isDebug()){
            System.out.println("=====================================");
            System.out.println(drop);
            System.out.println(cmd.toString());
            System.out.println();
        }
        
        try {
        	st.executeUpdate(drop);
        }
        catch (Throwable t) {
            // the procedure may not exist yet; a failed drop is ignored
        }
        
        
        // A failed create propagates, unlike the drop. The statement is closed either way, but the
        // connection stays with the provider.
        try {
            st.executeUpdate(cmd.toString());
        }
        finally {
            st.close();
        }
    }
    
    
	public void spCreator(ConnectionProviderI conprov) {
		hlcon=conprov;
		
	}
    

}
