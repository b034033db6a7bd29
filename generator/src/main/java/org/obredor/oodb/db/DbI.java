package org.obredor.oodb.db;

import org.obredor.dbutils.ColumnInfo;

/**
 * Abstract interface to allow for DB specific classes
 */
public interface DbI
{

	/**
	 * return a DbColumnConvert with conversion information, 
	 * e.g. conversion java type, result set call etc...
	 * @param ci the column info to convert
	 * @return the DbColumnConvert object with the conversion types and calls to use
	 */
	public abstract DbColumnConvert getJavaType(ColumnInfo ci);

	/**
	 * @param ci
	 * @return true if ci is an identity
	 */
	public abstract boolean isIdentity(ColumnInfo ci);

	/**
	 * @param objName
	 * @return true if the given table or view name is to be considered a system
	 * object
	 */
	public abstract boolean isSystemObject(String objName);

}
