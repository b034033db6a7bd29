/*
 * Holds one row of JDBC primary-key metadata and can render it as a KEY XML element. The
 * constructor reads each column in its own try block, so a column that fails to read leaves only
 * that field at its default (null or 0) and prints the stack trace. toXML calls DBInfo.getColumns
 * again for the same catalog and table and nests the matching column's own XML inside the key
 * element.
 */
package org.obredor.dbutils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;

import org.obredor.oodb.db.DbI;
import org.jdom.Element;

/**
 * Helper class representing primary keys
 */
public class PrimaryKeyInfo
{
    public org.jdom.Element toXML(DBInfo dbInfo, DbI dbi) throws java.sql.SQLException
    {
        Element root = new Element("KEY");

        root.setAttribute("column", getCOLUMN_NAME());
        root.setAttribute("pkName", getPK_NAME());
        // KEY_SEQ is the column's position in the key, e.g. "2" for the second column of a
        // composite key.
        root.setAttribute("keySeq", String.valueOf(getKEY_SEQ()));
        
        // The lookup uses the capitalized COLUMN_NAME this object stores; on a cache miss the
        // DBInfo call queries the metadata and can throw SQLException.
        TreeMap columns = dbInfo.getColumns(getTABLE_CAT(), getTABLE_NAME());
        ColumnInfo ci = (ColumnInfo) columns.get(getCOLUMN_NAME());        
        root.addContent(ci.toXML(dbi));
        
        return root;
    }
    
    public void dump()
    {
        System.out.println("PrimaryKey: "+COLUMN_NAME+" with name "+PK_NAME+" and KEY_SEQ="+KEY_SEQ);
    }
    
    public PrimaryKeyInfo(ResultSet rs)
    {
        super();
        
        try
        {
            TABLE_CAT = rs.getString("TABLE_CAT");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        
        try
        {
            TABLE_SCHEM = rs.getString("TABLE_SCHEM");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        
        try
        {
            TABLE_NAME = rs.getString("TABLE_NAME");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        
        try
        {
            // Goes through the setter so the stored name is capitalized; a null or empty name
            // throws an unchecked exception, which this SQLException handler does not catch.
            setCOLUMN_NAME(rs.getString("COLUMN_NAME"));
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        
        try
        {
            PK_NAME = rs.getString("PK_NAME");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        
        try
        {
            // getInt returns 0 for SQL NULL, the same as the field's default.
            KEY_SEQ = rs.getInt("KEY_SEQ");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        
    }

    private String TABLE_CAT;
    private String TABLE_SCHEM;
    private String TABLE_NAME;
    private String COLUMN_NAME;
    private String PK_NAME;
    private int KEY_SEQ;
    
    public String getCOLUMN_NAME()
    {
        return COLUMN_NAME;
    }

    public void setCOLUMN_NAME(String column_name)
    {
        // Upper-cases only the first character, e.g. "order_id" becomes "Order_id"; the rest keeps
        // its case.
        COLUMN_NAME = column_name.substring(0,1).toUpperCase() + column_name.substring(1);
    }

    public int getKEY_SEQ()
    {
        return KEY_SEQ;
    }

    public void setKEY_SEQ(int key_seq)
    {
        KEY_SEQ = key_seq;
    }

    public String getPK_NAME()
    {
        return PK_NAME;
    }

    public void setPK_NAME(String pk_name)
    {
        PK_NAME = pk_name;
    }

    public String getTABLE_CAT()
    {
        return TABLE_CAT;
    }

    public void setTABLE_CAT(String table_cat)
    {
        TABLE_CAT = table_cat;
    }

    public String getTABLE_NAME()
    {
        return TABLE_NAME;
    }

    public void setTABLE_NAME(String table_name)
    {
        TABLE_NAME = table_name;
    }

    public String getTABLE_SCHEM()
    {
        return TABLE_SCHEM;
    }

    public void setTABLE_SCHEM(String table_schem)
    {
        TABLE_SCHEM = table_schem;
    }
}
