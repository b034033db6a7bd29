package org.obredor.hldb;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.util.Stack;

import org.obredor.hldb.pools.ConnectionProviderI;
import org.obredor.hldb.servers.DBServerI;

/**
 * Used for reading a hl_sql primitive file and defining all
 * the call names&amp;Sql contained within. Adds the
 * callables to the specified CS library.
 */
public class Sql {
    private ConnectionProviderI hlcon;
    private CS                  hl_cs;

    private DBServerI sqlSPParser;

    public Sql(CS hlcs, Class sqlSPParser)
        throws InstantiationException, IllegalAccessException
    {
        this.hl_cs   = hlcs;
        hlcon = hl_cs.gethlCon();
        // The class must have an accessible no-arg constructor and implement DBServerI.
        this.sqlSPParser = (DBServerI)sqlSPParser.newInstance();
        this.sqlSPParser.spCreator( hlcon );
    }

    /**
       Add method. This method is used to add more SQL queries from
       the specified file.
       @param filename the file to be processed by this
       Sql instance.
    */
    public void Add( String filename, int maxInPool ) throws FileNotFoundException, IOException, Exception {
        Add( filename, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, maxInPool );
    }


    /**
       AddSql methods. This method is used to add a SQL query passed as String
       parameter.
       @param key the key of the SQL query
       @param sql the sql query to be loaded.
    */
    public void AddSql( String key, String sql, int maxInPool ) throws FileNotFoundException, IOException, Exception {
        AddSql( key, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, maxInPool );
    }

    /**
       AddSql methods. This method is used to add a SQL query passed as String
       parameter.
       @param key the key of the SQL query
       @param sql the sql query to be loaded.
    */
    public void AddSql( String key, String sql, int resultSetType, int resultSetConcurency, int maxInPool ) throws FileNotFoundException, IOException, Exception {
        StringBuffer buf = new StringBuffer( "[" );
        // Wraps the SQL in a one-entry section so it goes through the same parser as a file.
        buf.append( key ).append( "]\n" ).append( sql );
        StringReader rdr = new StringReader( buf.toString() );

        Add( rdr, resultSetType, resultSetConcurency, maxInPool );
    }

    public void Add( String filename, int resultSetType, int resultSetConcurency, int maxInPool ) throws FileNotFoundException, IOException, Exception {
        FileReader rdr = new FileReader( filename );
        Add( rdr, resultSetType, resultSetConcurency, maxInPool );
    }
    /**
       The real code that adds the SQL queries.
       @param rdr the Reader instance that will read data.
    */
    public void Add( Reader rdr, int resultSetType, int resultSetConcurency, int maxInPool ) throws FileNotFoundException, IOException, Exception {
        BufferedReader reader = new BufferedReader( rdr );
        String         line;
        Stack          sqlparams = new Stack();
        int            linen = 1;

        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && line.startsWith("#") == false) {
                    if (line.charAt(0) != '[') {
                        throw new Exception("hlSql: '[' expected at line " + String.valueOf(linen) +
                                            ". Found [" + line + "] instead.");
                    }
                    StringBuffer call = new StringBuffer();
                    String key;
                    int  paramcount = 0;
                    int  idx = line.indexOf(']'),
                        eq = line.indexOf('=');
                    // A header without '=' defines SQL to turn into a stored procedure; with '=', the
                    // text after '=' is used as the call string directly.
                    if (eq <= -1) {
                        key = line.substring(1, idx);

                        /* Get the SQL line */
                        {
                            String sql = Common.gline(reader);
                            linen++;
                            // A lone '{' starts a multi-line block ending at a line that is exactly
                            // '}'; comment and blank lines inside are skipped.
                            if (sql.compareTo("{") == 0)
                            {
                                sql = "";
                                while ((line = Common.gline(reader)).compareTo("}") != 0)
                                {
                                    sql += line + "\n";
                                    linen++;
                                }
                            }
                            int sqlLength = sql.length();
                            for ( int i = 0 ; i < sqlLength ; i++) {
                                // Every '?' counts, including ones inside string literals; each needs
                                // its own type line after the SQL.
                                if ( sql.charAt(i) == '?' ) {
                                    paramcount++;
                                }
                            }
                            for ( int i = 0 ; i < paramcount ; i++) {
                                line = Common.gline(reader);
                                linen++;
                                NamedParam np = new NamedParam();
                                np.name = null;
                                np.type = line;
                                sqlparams.push( np );
                            }
                            int k1,k2;
                            // Named params are written |name,type|. A repeated name is added once but
                            // every occurrence becomes @name. Example: "a=|x,int| or b=|x,int|" yields
                            // one param and "a=@x or b=@x".
                            while( (k1 =  (sql.indexOf('|'))) >  -1) { // we have named params in sql
                                // A missing closing '|' makes k2 -1 and substring throws.
                                k2 = sql.indexOf('|',k1+1);
                                String spec = sql.substring( k1 + 1, k2 );
                                String[] nameAndType = spec.split(",");
                                NamedParam np = new NamedParam();
                                np.name = nameAndType[0];
                                np.type = nameAndType[1];
                                if( ! sqlparams.contains( np ) ) {
                                    sqlparams.push( np );
                                    paramcount++;
                                }
                                sql = sql.substring( 0, k1 ) + "@" + np.name +
                                    sql.substring(k2+1);
                            }
                            // We now need to create the SP for the SQL statement
                            sqlSPParser.CreateStoredProcedure( key, sql, sqlparams, paramcount );

                        }
                        /* Build the call string for the stored procedure */
                        {
                               call.append("{call ").append(Common.SP_Prefix).append(key).append("(");
                            // Emits paramcount-1 "?," and one final "?", e.g. 3 gives "(?,?,?)".
                            for (int i = 1 ; i < paramcount ; i++)
                            {
                                call.append("?,");
                            }
                            // Cleared after the SP is created so the next section starts empty.
                            sqlparams.clear();
                            if( paramcount == 0 ) {
                                call.append(")}");
                            } else {
                                call.append("?)}");
                            }
                        }
                    } else {
                        key = line.substring(1, eq);
                        // Text between '=' and ']' is the literal call string; paramcount stays 0.
                        call.append(line.substring(eq + 1, idx));
                    }
                    String cll = call.toString();
                    if (Common.debug) {
                        System.out.println("hlSQL: SQL key: [" + key + "]");
                        System.out.println("hlSQL: Parameters: " + String.valueOf(paramcount));
                        System.out.println("hlSQL: Call=" + cll);
                    }
                    hl_cs.addSqlCall(key, cll, resultSetType, resultSetConcurency, maxInPool);
                }
                // Only counts lines read by this loop plus the increments above; the count is for
                // error messages.
                linen++;
            }
        }
        finally {
            reader.close();
        }
    }
}
