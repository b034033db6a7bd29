package org.obredor.hldb;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;

/**
 * Definition of common/public class variables.
 */
public class Common {

    /*
     * Create the stored procedures or not.
     */
    protected static boolean createSPs = false;

    protected static boolean debug     = false;

    /**
     * Prepended to every generated stored procedure name in Sql.Add.
     */
    protected static String  SP_Prefix = "hlSql_";

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        Common.debug = debug;
    }

    public static String getSP_Prefix() {
        return SP_Prefix;
    }

    public static void setSP_Prefix( String prefix )
        {
            SP_Prefix = prefix;
        }

    /**
     * Reads the next trimmed line that is neither empty nor
     * a '#' comment.
     * @exception EOFException  If the input ends first.
     */
    public static String gline(BufferedReader f)
        throws IOException
    {
        String line;
        while ((line = f.readLine()) != null && ((line = line.trim()).startsWith("#") || line.length() == 0))
            ;
        if (line == null)
            throw new EOFException("hlSql: unexpected end of input");
        return(line);
    }


    public static boolean isCreateSPs() {
        return createSPs;
    }

    public static void setCreateSPs(boolean createSPs) {
        Common.createSPs = createSPs;
    }
}
