/*
 * Maps SQL Server column metadata to the Java types, result-set getter suffixes and column
 * definitions used by the generator. getJavaType builds a new DbColumnConvert per column: it
 * strips the identity marker from the type name, looks up the java.sql.Types source text in
 * mapTypes, and then fills in the Java type, getter and XML handling in a switch on DATA_TYPE.
 * Each result is also recorded in the static map tm, which dumpTypes later prints, so dumpTypes
 * only shows anything after columns have been converted.
 */
package org.obredor.oodb.db;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import org.obredor.dbutils.ColumnInfo;

/**
 * SQL Server specific type mapping
 **/
public class SqlServer implements DbI
{

	/**
	 * Shared by all instances and keyed by DATA_TYPE, so it holds only the last converted column
	 * of each type, ordered by the numeric type code.
	 */
	private static TreeMap tm = new TreeMap(); 
	
	public void dumpTypes()
	{
		System.out.println("\n-------------- DB types found ----------------");
		for (Iterator it = tm.keySet().iterator(); it.hasNext();)
		{
			Integer dt = (Integer) it.next();
			DbColumnConvert dbcc = (DbColumnConvert) tm.get(dt);
			System.out.println(dt + "======>");
			// Prints the column that last produced this type, not every column of it.
			dbcc.getCi().dump();
		}
	}
	
	// Mapping of the JDBC types as defined in java.sql.Types
	// Replacing XXX... with java.sql.Types.XXX...
	private static Hashtable mapTypes = new Hashtable();
	/**
	 * Keys are the numeric DATA_TYPE values reported by the driver, values are the source text
	 * written into java_sql_type; the names do not always match the constant with that number,
	 * e.g. CHAR maps to VARCHAR and BINARY to TIMESTAMP.
	 */
	static
	{
		mapTypes.put(new Integer(Types.BIT),"java.sql.Types.BIT"); 
		mapTypes.put(new Integer(Types.LONGVARBINARY),"java.sql.Types.BLOB"); 
		mapTypes.put(new Integer(Types.LONGVARCHAR),"java.sql.Types.LONGVARCHAR"); 
		mapTypes.put(new Integer(Types.CHAR),"java.sql.Types.VARCHAR"); 
		mapTypes.put(new Integer(Types.DECIMAL),"java.sql.Types.NUMERIC"); 
		mapTypes.put(new Integer(Types.INTEGER),"java.sql.Types.INTEGER"); 
		mapTypes.put(new Integer(Types.SMALLINT),"java.sql.Types.SMALLINT"); 
		mapTypes.put(new Integer(Types.TINYINT),"java.sql.Types.TINYINT"); 
		mapTypes.put(new Integer(Types.BIGINT),"java.sql.Types.BIGINT"); 
		mapTypes.put(new Integer(Types.REAL),"java.sql.Types.REAL"); 
		mapTypes.put(new Integer(Types.VARCHAR),"java.sql.Types.VARCHAR"); 
		mapTypes.put(new Integer(Types.TIMESTAMP),"java.sql.Types.TIMESTAMP"); 
		mapTypes.put(new Integer(Types.VARBINARY),"java.sql.Types.VARBINARY"); 
		mapTypes.put(new Integer(Types.BINARY),"java.sql.Types.TIMESTAMP"); 
		mapTypes.put(new Integer(Types.NUMERIC),"java.sql.Types.NUMERIC");
		mapTypes.put(new Integer(Types.FLOAT),"java.sql.Types.FLOAT"); 
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.obredor.oodb.db.DbI#getJavaType(org.obredor.dbutils.ColumnInfo)
	 */
	public DbColumnConvert getJavaType(ColumnInfo ci)
	{
		// Only columnNullable counts; columnNullableUnknown yields the primitive Java type.
		boolean nullable = ci.getNULLABLE() == DatabaseMetaData.columnNullable;

		DbColumnConvert dbcc = new DbColumnConvert();
		dbcc.setCi(ci);
		// Remove identity from the DB specific type for manual table definition
		String typeName = ci.getTYPE_NAME().replaceAll(" identity","");
		dbcc.setDbTypeDef(typeName);
		dbcc.setDbType(typeName);
		String mapType = (String) mapTypes.get(new Integer(ci.getDATA_TYPE()));
		if (mapType != null)
		{
			dbcc.setJava_sql_type(mapType);
		}
		else
		{
			// Conversion continues, and java_sql_type keeps its "/UNKNOWN/" default.
			System.err.println("WARNING: Type " + ci.getDATA_TYPE() + "/" + ci.getCOLUMN_DEF() +" has no mapping!" );
		}
		// The entry is stored before the switch, but the stored object is the one the switch goes
		// on to fill in, so dumpTypes sees the finished values.
		tm.put(new Integer(ci.getDATA_TYPE()), dbcc);
		switch (ci.getDATA_TYPE())
		{
			case Types.BIT :
				if (!nullable)
				{
					// Only int, long, float, double, byte and char set asObjectType in
					// setJavaType, so boolean leaves it empty.
					dbcc.setJavaType("boolean");
				}
				else
				{
					dbcc.setJavaType("Boolean");
					// Nullable columns get a wrapper type, allocate is set, and a call is provided
					// to unwrap it to the primitive.
					dbcc.setAllocate(true);
					dbcc.setConvertorToPrimitive(".booleanValue()");
				}
				dbcc.setResultSetCall("Boolean");
				break;
			// TINYINT also becomes short, the same as SMALLINT.
			case Types.TINYINT :
			case Types.SMALLINT :
				if (!nullable)
				{
					dbcc.setJavaType("short");
				}
				else
				{
					
					dbcc.setJavaType("Short");
					dbcc.setAllocate(true);
					dbcc.setConvertorToPrimitive(".shortValue()");
				}
				dbcc.setResultSetCall("Short");
				break;
			case Types.BIGINT :
				if (!nullable)
				{
					dbcc.setJavaType("long");
				}
				else
				{
					
					dbcc.setJavaType("Long");
					dbcc.setAllocate(true);
					dbcc.setConvertorToPrimitive(".longValue()");
				}
				dbcc.setResultSetCall("Long");
				break;
			case Types.LONGVARCHAR :
			case Types.CHAR :
			case Types.VARCHAR :
				dbcc.setToXMLAttribute(DbColumnConvert.TOXML_ELEMENT);
				dbcc.setJavaType("String");
				dbcc.setResultSetCall("String");
				// A varchar column with COLUMN_SIZE 40 gets the definition "varchar(40)", while
				// dbType stays "varchar". Other names, such as text, keep no size.
				if (typeName.equals("nvarchar") || typeName.equals("nchar") || typeName.equals("char") || typeName.equals("varchar"))
				{
					dbcc.setDbTypeDef(typeName + "(" + ci.getCOLUMN_SIZE() + ")");
				}
				break;
			case Types.NUMERIC :
			case Types.DECIMAL :
			case Types.FLOAT : // double precision in JDBC
				if (!nullable)
				{
					dbcc.setJavaType("double");
				}
				else
				{
					
					dbcc.setJavaType("Double");
					dbcc.setAllocate(true);
					dbcc.setConvertorToPrimitive(".doubleValue()");
				}
				dbcc.setResultSetCall("Double");
				break;
			case Types.INTEGER :
				if (!nullable)
				{
					dbcc.setJavaType("int");
				}
				else
				{
					dbcc.setJavaType("Integer");
					dbcc.setAllocate(true);
					dbcc.setConvertorToPrimitive(".intValue()");
				}
				// This is the getter suffix, so it is "Int" rather than "Integer", as in getInt.
				dbcc.setResultSetCall("Int");
				break;
			case Types.REAL :
				if (!nullable)
				{
					dbcc.setJavaType("float");
				}
				else
				{
					dbcc.setJavaType("Float");
					dbcc.setAllocate(true);
					dbcc.setConvertorToPrimitive(".floatValue()");
					
				}
				dbcc.setResultSetCall("Float");
				break;
			case Types.LONGVARBINARY : // BLOB, SQL Server's image
			case Types.VARBINARY :
			case Types.BINARY : // also SQL Server's timestamp (a row version)
				dbcc.setToXMLAttribute(DbColumnConvert.TOXML_IGNORE);
				dbcc.setJavaType("java.io.InputStream");
				dbcc.setResultSetCall("BinaryStream");
				// image and timestamp take no length, so only binary and varbinary get "(size)"
				// added.
				if (typeName.equals("binary") || typeName.equals("varbinary"))
				{
					dbcc.setDbTypeDef(typeName + "(" + ci.getCOLUMN_SIZE() + ")");
				}
				break;
			case Types.TIMESTAMP : // DATETIME
				dbcc.setJavaType("java.sql.Timestamp");
				dbcc.setResultSetCall("Timestamp");
				break;
			default :
				// Unknown type: use the type name as is and keep it out of the XML
				dbcc.setToXMLAttribute(DbColumnConvert.TOXML_IGNORE);
				// The raw TYPE_NAME is used here, so any identity marker is still in it.
				dbcc.setJavaType(ci.getTYPE_NAME());
				dbcc.setResultSetCall("OODB:UNKNOWN database TYPE");
				System.err.println("SqlServer DbI: Unkown type [" 
						+ ci.getTYPE_NAME() + "] with DATA_TYPE=" 
						+ ci.getDATA_TYPE() + " at table " + ci.getTABLE_NAME());
				break;
		}

		return dbcc;
	}

	/* (non-Javadoc)
	 * @see org.obredor.oodb.db.DbI#isIdentity(org.obredor.dbutils.ColumnInfo)
	 */
	public boolean isIdentity(ColumnInfo ci)
	{
		// The match is case-sensitive, so a name ending in "IDENTITY" does not count.
		return ci.getTYPE_NAME().endsWith("identity");
	}

	/* (non-Javadoc)
	 * @see org.obredor.oodb.db.DbI#isSystemObject(java.lang.String)
	 */
	public boolean isSystemObject(String objName)
	{
		// The three names must match exactly, including case. The non-short-circuit | evaluates
		// all three comparisons every time.
		return objName.equals("dtproperties") | objName.equals("sysconstraints") | objName.equals("syssegments");
	}

}
