/*
 * Holds one row of JDBC table metadata as produced by DatabaseMetaData.getTables, and prints it as
 * a tab-separated line. The constructor fills every field through set, which reads ten named
 * columns, each in its own try block. A column the driver does not return leaves that field
 * untouched, and the remaining reads still run. dumpHeader prints titles in the order that dump
 * writes its values, and DBInfo.dumpCatalog calls it once before the rows.
 */
package org.obredor.dbutils;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TableInfo
{
    public TableInfo(ResultSet rs)
    {
        super();
        set(rs);
    }
    
    /**
     * Can be called again with another row to refill the object; a setter runs only after its read
     * succeeds, so a column that fails keeps the value taken from the earlier row.
     */
    public void set(ResultSet rs)
    {
        try
        {
            // Read failures are ignored silently here and for every column except TABLE_TYPE.
            setREMARKS(rs.getString("REMARKS"));
        }
        catch (SQLException e)
        {
        }
        
        
        try
        {
            setTABLE_CAT(rs.getString("TABLE_CAT"));
        }
        catch (SQLException e)
        {
        }
        
        
        try
        {
            setTABLE_NAME(rs.getString("TABLE_NAME"));
        }
        catch (SQLException e)
        {
        }
        
        
        try
        {
            setTABLE_SCHEM(rs.getString("TABLE_SCHEM"));
        }
        catch (SQLException e)
        {
        }
        
        
        try
        {
            // TABLE_TYPE is the only read whose failure is printed; DBInfo.dumpCatalog compares
            // this value against its type filter.
            setTABLE_TYPE(rs.getString("TABLE_TYPE"));
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        
        try
        {
            setTYPE_NAME(rs.getString("TYPE_NAME"));
        }
        catch (SQLException e)
        {
        }
        
        
        try
        {
            setTYPE_SCHEM(rs.getString("TYPE_SCHEM"));
        }
        catch (SQLException e)
        {
        }
        
        
        try
        {
            setREF_GENERATION(rs.getString("REF_GENERATION"));
        }
        catch (SQLException e)
        {
        }
        
        try
        {
            setSELF_REFERENCING_COL_NAME(rs.getString("SELF_REFERENCING_COL_NAME"));
        }
        catch (SQLException e)
        {
        }
        
        try
        {
            setTYPE_CAT(rs.getString("TYPE_CAT"));
        }
        catch (SQLException e)
        {
        }
    }

    public void dump()
    {
        // Fields print in the same order as dumpHeader's titles, separated by four tabs; a null
        // field prints as the text "null".
        System.out.println(getREF_GENERATION() +"\t\t\t\t"+
            getREMARKS() +"\t\t\t\t"+
            getSELF_REFERENCING_COL_NAME() +"\t\t\t\t"+
            getTABLE_CAT() +"\t\t\t\t"+
            getTABLE_NAME() +"\t\t\t\t"+
            getTABLE_SCHEM() +"\t\t\t\t"+
            getTABLE_TYPE() +"\t\t\t\t"+
            getTYPE_CAT() +"\t\t\t\t"+
            getTYPE_NAME() +"\t\t\t\t"+ 
            getTYPE_SCHEM() 
            );
    }
    
    public static void dumpHeader()
    {
        System.out.println("REF_GENERATION\t\tREMARKS\t\t\t\tSELF_REF_COL_NAME\tTABLE_CAT\t\t\tTABLE_NAME\t\t\t\tTABLE_SCHEM\t\tTABLE_TYPE\t\t\t\t\tTYPE_CAT\t\t\tTYPE_NAME\t\t\tTYPE_SCHEM");
        System.out.println("=======================================================================================================================================================================================================");
    }

    /**
     * All fields stay null until set reads them; their names match the getTables result columns
     * that set reads.
     */
    private String TABLE_CAT;
    private String TABLE_SCHEM;
    private String TABLE_NAME;
    private String TABLE_TYPE;
    private String REMARKS;
    private String TYPE_CAT;
    private String TYPE_SCHEM;
    private String TYPE_NAME;
    private String SELF_REFERENCING_COL_NAME;
    private String REF_GENERATION;
    
    
    public String getREF_GENERATION()
    {
        return REF_GENERATION;
    }

    public void setREF_GENERATION(String ref_generation)
    {
        REF_GENERATION = ref_generation;
    }

    public String getREMARKS()
    {
        return REMARKS;
    }

    public void setREMARKS(String remarks)
    {
        REMARKS = remarks;
    }

    public String getSELF_REFERENCING_COL_NAME()
    {
        return SELF_REFERENCING_COL_NAME;
    }

    public void setSELF_REFERENCING_COL_NAME(String self_referencing_col_name)
    {
        SELF_REFERENCING_COL_NAME = self_referencing_col_name;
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

    public String getTABLE_TYPE()
    {
        return TABLE_TYPE;
    }

    public void setTABLE_TYPE(String table_type)
    {
        TABLE_TYPE = table_type;
    }

    public String getTYPE_CAT()
    {
        return TYPE_CAT;
    }

    public void setTYPE_CAT(String type_cat)
    {
        TYPE_CAT = type_cat;
    }

    public String getTYPE_NAME()
    {
        return TYPE_NAME;
    }

    public void setTYPE_NAME(String type_name)
    {
        TYPE_NAME = type_name;
    }

    public String getTYPE_SCHEM()
    {
        return TYPE_SCHEM;
    }

    public void setTYPE_SCHEM(String type_schem)
    {
        TYPE_SCHEM = type_schem;
    }

}
