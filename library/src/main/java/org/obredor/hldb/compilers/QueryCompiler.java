/*
 * Turns a query file into a CS library. compile switches the shared createSPs flag on and debug
 * off, wraps the connection string in a pool provider of size 1, and has Sql read the file as
 * UTF-8 with the SqlServer parser. execute needs both setters called first; it loads the driver
 * class, then compiles and drops the returned library.
 */
package org.obredor.hldb.compilers;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;

import org.obredor.hldb.CS;
import org.obredor.hldb.Common;
import org.obredor.hldb.Sql;
import org.obredor.hldb.pools.ConnectionPoolProvider;
import org.obredor.hldb.servers.SqlServer;

public class QueryCompiler
{
	public CS compile() throws FileNotFoundException, IOException, Exception {
		// These flags are static in Common, so they stay set for every later Sql in the same
		// process.
		Common.setDebug( false );
		Common.setCreateSPs( true );
		ConnectionPoolProvider cpp = new ConnectionPoolProvider( con, 1 );
		CS cs = new CS(cpp);
		Sql sql = new Sql( cs, SqlServer.class );
		sql.Add( new InputStreamReader(new FileInputStream(queryFile), "UTF-8"), ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 100 );
		return cs;
	}

	String con = null, queryFile = null;

	public void execute() throws FileNotFoundException, IOException, Exception
	{
		if ( con != null && queryFile != null )
		{
			 Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
			 compile();
		}
		else
			System.err.println("You need to specify the [connection] and [queryFile] attributes.");
	}

	public void setConnection(String con)
	{
		this.con = con;
	}

	public void setQueryFile(String queryFile)
	{
		this.queryFile = queryFile;
	}


}
