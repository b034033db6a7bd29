package org.obredor.oodb.db;

import org.obredor.dbutils.ColumnInfo;

/***********************************************************************
 * Class to do the DB to java type conversion, and create return calls
 * for a result set
 **********************************************************************/
public class DbColumnConvert
{
	/**
	 * Use attribute #, e.g. getXYZ(rs.getXYZ(1))
	 */
	public static final int TOXML_ATTRIBUTE = 0;
	/**
	 * Create an element for the data
	 */
	public static final int TOXML_ELEMENT = 1;
	/**
	 * DO NOT use for XML serialization, e.g. InputStreams
	 */
	public static final int TOXML_IGNORE = 2;
	
	/**
	 * Returned object type, e.g. Integer as shown by getObject() on a result set
	 */
	private String asObjectType = "";
	/**
	 * Holds only the suffix of a ResultSet getter, e.g. "Int" for getInt or "BinaryStream" for
	 * getBinaryStream, not a full call.
	 */
	private String resultSetCall;
	/**
	 * name to use for a "primitive" java type, whether it is one or not (e.g. int, Boolean, Float)
	 */
	private String javaType;
	
	/**
	 * Stays "" for non-nullable columns; a nullable wrapper type sets it to a call such as
	 * ".intValue()" that is appended to the value.
	 */
	private String convertorToPrimitive = "";
	private String dbTypeDef;
	private String dbType;
	/**
	 * Keeps this marker when the DB data type has no entry in the type map.
	 */
	private String java_sql_type = "/UNKNOWN/";
	/**
	 * Set to true together with a wrapper javaType for nullable columns, so the generated field is
	 * created with new rather than left null.
	 */
	boolean allocate = false;
	/**
	 * One of the TOXML_ constants; defaults to an attribute, and text and binary columns override
	 * it.
	 */
	private int toXMLAttribute = TOXML_ATTRIBUTE;
	private ColumnInfo ci;
	/**
	 * @return the javaType, e.g. Boolean, short ...
	 */
	public String getJavaType()
	{
		return javaType;
	}
	/**
	 * @param javaType the javaType, e.g. Boolean, int ...
	 */
	public void setJavaType(String javaType)
	{
		// Only the six primitive names listed below set asObjectType; "short", "boolean" and any
		// wrapper or class name leave it as it was, which is "" for a fresh object.
		this.javaType = javaType;
		
		// Set up accepted object type to convert to primitive form
		if (javaType.equals("int"))			this.setAsObjectType("Integer");
		else if (javaType.equals("long"))	this.setAsObjectType("Long");
		else if (javaType.equals("float"))	this.setAsObjectType("Float");
		else if (javaType.equals("double"))	this.setAsObjectType("Double");
		else if (javaType.equals("byte"))	this.setAsObjectType("Byte");
		else if (javaType.equals("char"))	this.setAsObjectType("Character");
		
	}

	/**
	 * @return the resultSetCall, e.g. rs.getX("col1") as "Xxx" or simply Xxx
	 */
	public String getResultSetCall()
	{
		return resultSetCall;
	}
	/**
	 * @param resultSetCall the resultSetCall to set
	 */
	public void setResultSetCall(String resultSetCall)
	{
		this.resultSetCall = resultSetCall;
	}
	/**
	 * use new to initialize, e.g. to set Integer to 0
	 * @return the allocate
	 */
	public boolean isAllocate()
	{
		return allocate;
	}
	/**
	 * use new to initialize, e.g. to set Integer to 0
	 * @param allocate the allocate to set
	 */
	public void setAllocate(boolean allocate)
	{
		this.allocate = allocate;
	}
	/**
	 * a call such to convert the attribute from the object class
	 * to the appropriate primitive value.
	 * @return the convertorToPrimitive
	 */
	public String getConvertorToPrimitive()
	{
		return convertorToPrimitive;
	}
	/**
	 * @param convertorToPrimitive the convertorToPrimitive to set
	 */
	public void setConvertorToPrimitive(String convertorToPrimitive)
	{
		this.convertorToPrimitive = convertorToPrimitive;
	}
	/**
	 * @return the toXMLAttribute
	 */
	public int getToXMLAttribute()
	{
		return toXMLAttribute;
	}
	/**
	 * @param toXMLAttribute the toXMLAttribute to set
	 */
	public void setToXMLAttribute(int toXMLAttribute)
	{
		this.toXMLAttribute = toXMLAttribute;
	}
	/**
	 * SQL Definition of the type for the DB used, e.g. char(40)
	 * @return the dbType
	 */
	public String getDbTypeDef()
	{
		return dbTypeDef;
	}
	/**
	 * @param dbType the dbType to set
	 */
	public void setDbTypeDef(String dbType)
	{
		this.dbTypeDef = dbType;
	}
	/**
	 * SQL type without precision, e.g. char, varchar
	 * @return the dbType
	 */
	public String getDbType()
	{
		return dbType;
	}
	/**
	 * @param dbType a simple SQL type to set, without precision, e.g. char, varchar
	 */
	public void setDbType(String dbType)
	{
		this.dbType = dbType;
	}
	/**
	 * Type as defined here, e.g. BIGINT => java.sql.Types.BIGINT
	 * @return the java_sql_type
	 */
	public String getJava_sql_type()
	{
		return java_sql_type;
	}
	/**
	 * @param java_sql_type the java_sql_type to set
	 */
	public void setJava_sql_type(String java_sql_type)
	{
		this.java_sql_type = java_sql_type;
	}
	/**
	 * @return the original column info from which this one was built
	 */
	public ColumnInfo getCi()
	{
		return ci;
	}
	/**
	 * 
	 * @param ci the original column info from which this one was built
	 */
	public void setCi(ColumnInfo ci)
	{
		this.ci = ci;
	}
	/**
	 * @return the asObjectType
	 */
	public String getAsObjectType()
	{
		return asObjectType;
	}
	/**
	 * @param asObjectType the asObjectType to set
	 */
	protected void setAsObjectType(String asObjectType)
	{
		this.asObjectType = asObjectType;
	}
}
