package org.obredor.cache.idcache;

/**
 * Used by IdCache to comunicate with the actual data strucutre , most probably located in the database (via JDBC ofcourse).
 */
public interface CacheCallBackI {
	/**
	 * Must return null when the id has no value; IdCache.get then caches nothing and passes the
	 * null on.
	 */
	public Object /** return actual id */ findMissingKeyValue(Object id) throws Exception;
	public Object /** result of delete (or deleted value) */ removeKey(Object id) throws Exception; 
	/**
	 * The returned key, not the one passed in, is what IdCache caches under.
	 */
	public Object insertKey(Object id /** can be null */,Object value) throws Exception; // returns the new auto generated key _id_
	public boolean updateKey(Object id,Object value) throws Exception;
}
