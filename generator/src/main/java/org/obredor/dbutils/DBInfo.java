/*
 * Reads JDBC database metadata for one connection and returns it as sorted maps of small info
 * objects: catalogs, tables, columns, primary keys and imported foreign keys. Per-table results
 * are looked up in Hashtables keyed by catalog + "_" + table before the metadata is queried.
 * getColumns first loads the table's foreign keys and primary keys and passes both into each
 * ColumnInfo. It also sets the shared columnsList field, which getColumnsIterator reads right
 * after calling it. The dump methods print these maps to standard output and report an
 * SQLException by printing its stack trace instead of throwing it.
 */
package org.obredor.dbutils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public class DBInfo 
{
    /**
     * Only the metadata object is kept, so the Connection must stay open for as long as this
     * object's queries run.
     */
    public DBInfo(Connection con) throws SQLException
    {
        dbmd = con.getMetaData();
    }
    
    /**
     * Each catalog name maps to itself, so the TreeMap gives the names in alphabetical order, and
     * dump walks them in that order; a driver reporting no catalogs gives an empty map.
     */
    public TreeMap getDatabases() throws SQLException
    {
        TreeMap databases = new TreeMap();
        ResultSet rs = dbmd.getCatalogs();
        while (rs.next())
        {
            String name = rs.getString(1);
            databases.put(name, name);
        }
        rs.close();
        
        return databases;
    }
    
    /**
     * Keyed by catalog name; Hashtable rejects null keys, so getTables needs a non-null catalog.
     */
    private Hashtable tablesCache = new Hashtable();
    /**
     * Column list of the table most recently passed to getColumns, in result-set order; every
     * getColumns call replaces it, on a cache hit or a miss.
     */
    private LinkedList columnsList;

    /**
     * On a miss, reads every table of the catalog across all schemas and types, since the null
     * patterns match everything; rows are keyed by table name alone, so a name found in two
     * schemas keeps only the later row.
     */
    public TreeMap getTables(String catalog) throws SQLException
    {
        TreeMap tables = (TreeMap) tablesCache.get(catalog);
        
        if (tables==null)
        {
            tables = new TreeMap();
            ResultSet rs = dbmd.getTables(catalog, null, null, null);
            while (rs.next())
            {
                TableInfo ti = new TableInfo(rs);
                tables.put(ti.getTABLE_NAME(), ti);
            }
            rs.close();
            return tables;
        }
        else
            return tables;
    }
    
    private Hashtable columnsCache = new Hashtable();
    private Hashtable columnsListCache = new Hashtable();
    
    public TreeMap getColumns(String catalog, String table) throws SQLException
    {
        // The key joins catalog and table with an underscore, e.g. "shop" and "orders" give
        // "shop_orders"; through string concatenation a null catalog gives "null_orders".
        String cache = catalog + "_" + table;
        TreeMap columns =  (TreeMap) columnsCache.get(cache);
        
        if (columns==null)
        {
            // Foreign keys and primary keys are loaded before the column rows, so each ColumnInfo
            // can be built with both maps.
            TreeMap refer = getCrossReferences(catalog, table);
            TreeMap pk = getPrimaryKeys(catalog, table);
            columns = new TreeMap();
            columnsList = new LinkedList();
            // The TreeMap orders the columns by name, while columnsList keeps the driver's row
            // order; JDBC orders getColumns rows by ordinal position within a table.
            ResultSet rs = dbmd.getColumns(catalog, null, table, null);
            while (rs.next())
            {
                ColumnInfo ci = new ColumnInfo(rs, refer, pk);
                columns.put(ci.getCOLUMN_NAME(), ci);
                columnsList.addLast(ci);
            }
            rs.close();
            // Cached only once every row is read, so a failed read is not kept.
            columnsCache.put(cache, columns);
            columnsListCache.put(cache, columnsList);
            return columns;
        }
        else
        {
            // A cache hit must still point columnsList at this table's list, or getColumnsIterator
            // would return the columns of whichever table was loaded last.
            columnsList = (LinkedList) columnsListCache.get(cache);
            return columns;
        }
    }
    
    private Hashtable primaryKeysCache = new Hashtable();
    
    /**
     * Keyed by the capitalized column name that PrimaryKeyInfo stores; a composite key gives one
     * entry per column, e.g. (ORDER_ID, LINE_NO) gives two entries with KEY_SEQ 1 and 2.
     */
    public TreeMap getPrimaryKeys(String catalog, String table) throws SQLException
    {
        String cache = catalog + "_" + table;
        
        TreeMap keys = (TreeMap) primaryKeysCache.get(cache);
        
        if (keys==null)
        {
            keys = new TreeMap();
            ResultSet rs = dbmd.getPrimaryKeys(catalog, null, table);
            while (rs.next())
            {
                PrimaryKeyInfo pk = new PrimaryKeyInfo(rs);
                keys.put(pk.getCOLUMN_NAME(), pk);
            }
            rs.close();
            primaryKeysCache.put(cache, keys);
            return keys;
        }
        else
            return keys;
    }
    
    /**
     * Synchronized because the iterator comes from the shared columnsList field that getColumns
     * sets just before; the two steps must run together so that the list belongs to this table.
     */
    public synchronized Iterator getColumnsIterator(String catalog, String table) throws SQLException
    {
        getColumns(catalog, table);
        return columnsList.iterator();
    }
    
    private Hashtable crossReferencesCache = new Hashtable();
        
    public TreeMap getCrossReferences(String catalog, String table) throws SQLException
    {
        String cache = catalog + "_" + table;
        TreeMap refs =  (TreeMap) crossReferencesCache.get(cache);
        
        if (refs==null)
        {
            refs = new TreeMap();
            // Reads the foreign keys this table imports; entries are keyed by the foreign-key
            // column, so a column that appears in two foreign keys keeps only the later row.
            ResultSet rs = dbmd.getImportedKeys(catalog, null, table);
            while (rs.next())
            {
                CrossReferenceInfo ci = new CrossReferenceInfo(rs);
                refs.put(ci.getFKCOLUMN_NAME(), ci);
            }
            rs.close();
            return refs;
        }
        else
            return refs;
    }
    
    private Hashtable matchedCrossReferencesCache = new Hashtable();
    /**
     * Returns a map of <String, LinkedList> grouping the table's
     * cross references by the name of the foreign key they belong to.
     */
    public TreeMap getCrossReferencesMatched(String catalog, String table) throws SQLException
    {
        String cache = catalog + "_" + table;
        TreeMap matched =  (TreeMap) matchedCrossReferencesCache.get(cache);

        if (matched==null)
        {
            matched = new TreeMap();
            TreeMap refs = getCrossReferences(catalog, table);
            // Values arrive in foreign-key column order, so each list holds its references in that
            // order, e.g. key fk_cust over CUST_ID and CUST_REGION gives {fk_cust=[CUST_ID ref,
            // CUST_REGION ref]}.
            Iterator refIt = refs.values().iterator();
            while (refIt.hasNext())
            {
                CrossReferenceInfo ref = (CrossReferenceInfo) refIt.next();
                
                String fkname =  ref.getFK_NAME();
                // JDBC lets a driver leave a foreign key unnamed: its references are then matched,
                // and named, by the table they refer to.
                if (fkname == null)
                {
                    fkname = ref.getPKTABLE_NAME();
                    // setFK_NAME changes the object held in the map from getCrossReferences, so
                    // that object keeps the table name as its FK_NAME afterwards.
                    ref.setFK_NAME(fkname);
                }
                // Unnamed foreign keys that point at the same table all share one list under that
                // table's name.
                LinkedList list = (LinkedList)matched.get(fkname); 
                if (list==null)
                {
                    list = new LinkedList();
                    matched.put(fkname, list);
                }
                list.add(ref);
            }
            return matched;
        }
        else
            return matched;
    }
    
    public void dump()
    {
        System.out.println("[DATABASES]");
        System.out.println("==========================================");
        try
        {
            Iterator itdb = getDatabases().entrySet().iterator();
            
            while (itdb.hasNext())
            {
                
                String catalog = (String)((Map.Entry)itdb.next()).getValue();
                // No table type filter is passed, so every table of each catalog is printed.
                dumpCatalog(catalog, null);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Dumps catalog information
     * @param catalog catalog name
     * @param tableTypeFilter filter for table types
     */
    public void dumpCatalog(String catalog, String tableTypeFilter)
    {
        System.out.println("["+catalog+"]");
        try
        {
            Iterator itt = getTables(catalog).entrySet().iterator();
            // The header prints whenever the catalog has any table, even if the filter then skips
            // every row.
            if (itt.hasNext())
                TableInfo.dumpHeader();
            
            while (itt.hasNext())
            {
                TableInfo ti = (TableInfo)((Map.Entry)itt.next()).getValue();
                // The filter is an exact match on the driver's table type string, e.g. "TABLE"
                // excludes "VIEW" rows.
                if (tableTypeFilter==null || ti.getTABLE_TYPE().equals(tableTypeFilter))
                    ti.dump();
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public void dumpTable(String catalog, String table)
    {
        System.out.println("["+catalog+"-"+table+"]");
        try
        {
            // Iterates the name-sorted map, so columns print alphabetically rather than in table
            // order.
            Iterator itt = getColumns(catalog, table).entrySet().iterator();
            
            while (itt.hasNext())
            {
                ColumnInfo ci = (ColumnInfo)((Map.Entry)itt.next()).getValue();
                ci.dump();
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public void dumpCrossReferences(String catalog, String table)
    {
        System.out.println("["+catalog+"-"+table+"  ** Cross references]");
        try
        {
            // References print in foreign-key column name order.
            Iterator itt = getCrossReferences(catalog, table).entrySet().iterator();
            
            while (itt.hasNext())
            {
                CrossReferenceInfo ci = (CrossReferenceInfo)((Map.Entry)itt.next()).getValue();
                ci.dump();
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Set once in the constructor; every metadata query in this class goes through it.
     */
    private DatabaseMetaData dbmd;
}
