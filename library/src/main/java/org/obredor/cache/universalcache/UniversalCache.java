package org.obredor.cache.universalcache;

import java.util.Iterator;

import org.obredor.maps.ObjectArrayMapStore;
import org.obredor.maps.lists.LinkedListEx;

/**
 * NON-SINGLETON (per call params)
 * Cache routines for any kind of data structure main _key_ , can be
 * of any class type as well (ex. for DB caching because we have
 * complex _keys_).
 * Relies on ObjectArrayMapStore .
 */
public class UniversalCache {

	/**
	 * The current maximum number of objects in the cache.
	 */
	private int cacheObjectCurrentMaximum = 0;
	/**
	 * The minimum number of objects to always have in the cache.
	 */
	private int cacheObjectsMin = 0;
	/**
	 * The maximum number of objects to have in the cache.
	 */
	private int cacheObjectsMax = 0;

	/**
	 * The cache.
	 */
	private ObjectArrayMapStore cache = new ObjectArrayMapStore();

	/**
	 * A linked list of the cached keys, most recently used first,
	 * to keep track of the usefull neccessary elements
	 * (usefulness based on how recently accessed).
	 */
	private LinkedListEx useful = new LinkedListEx();
	
	/**
	 * Cache hits and misses counters.
	 */
	private volatile int hits = 0;
	private volatile int misses = 0;
	/**
	 * Is used to determine when to adjust the cacheObjectCurrentMaximum field,
	 * by increasing or decreasing it accordingly.
	 */
	private float adjustFactor = 0.0f;
	/**
	 * The size of cacheObjectCurrentMaximum adjustation by this much 
	 * (when time comes to adjust).
	 */
	private int dSize = 0;
	
	/**
	 * The percent +- this factor to accept without adjustation.
	 */
	private float adjustFactorUnchanged = 0.0f;

	/**
	 * Controls if the cache size will be automatically adjusted after usage.
	 */
	private boolean allowResize = false;

	/**
	 * Clears the entire cache to empty.
	 */
	public void clear() {
		// Only the map, the list and the counters are reset; the current limit keeps any
		// adjustment. Both are emptied in place under the list lock, so no other thread goes on
		// with a discarded one.
		synchronized(useful) {
			cache.getStore().clear();
			while (useful.size() > 0)
				useful.removeLast();
			hits = 0;
			misses = 0;
		}
	}
	
	/**
	 * Change the current max object size.
	 * Adds the given amount to the current maximum object limit if the result falls inside the minimum/maximum range.
	 * When shrinking, the least recently used entries beyond the new limit are evicted.
	 * @param dSize the amount to change the limit by
	 */
	protected void adjustMaxSize(int dSize) {
		int t = cacheObjectCurrentMaximum+dSize;
		if ((t>=cacheObjectsMin && t<=cacheObjectsMax)) {
			cacheObjectCurrentMaximum+=dSize;
			if (dSize<0) {
				synchronized(useful) {
					// Eviction takes no key lock here, as in put: putSynchronized holds a key's lock
					// while it waits for the list lock.
					while(useful.size() > cacheObjectCurrentMaximum) {
						Object[] key = (Object[]) useful.getLast(); // to ekastote pou tha feugei
						remove(key);
					} // while
				} // useful
			} // if
		} //if-if
	} // adjustMaxSize
	
	/**
	 * Runs only when allowResize is set. Whenever it changes the limit, the step is the full dSize
	 * each time.
	 */
	private synchronized void checkForSizeAdjustation() {
		if (misses>0) {
			float f = (float)hits/(float)misses;
			if (f<adjustFactor-adjustFactorUnchanged) { // too few hits: increase cacheObjectCurrentMaximum
				adjustMaxSize(dSize);
			} else if (f>adjustFactor+adjustFactorUnchanged) { // many hits: decrease cacheObjectCurrentMaximum
				adjustMaxSize(-dSize);
			} //if if
		} // if
	}
	
	protected void incHits() {
		hits++;
		if (allowResize) {			
			checkForSizeAdjustation();
		}
	}

	protected void incMisses() {
		misses++;
		if (allowResize) {
			checkForSizeAdjustation();
		}
	}
	
	/**
	 * Return hits.
	 */
	public int getHits() {
		return hits;
	}

	/**
	 * Return misses.
	 */
	public int getMisses() {
		return misses;
	}

	
	public UniversalCache(int cacheObjectsMin, int cacheObjectsMax, float adjustFactor, float adjustFactorUnchanged ,int dSize,boolean allowResize) {
		initializeCacheParams( cacheObjectsMin,  cacheObjectsMax,  adjustFactor,  adjustFactorUnchanged , dSize,allowResize);
	}
	
	protected void initializeCacheParams(int cacheObjectsMin, int cacheObjectsMax, float adjustFactor, float adjustFactorUnchanged ,int dSize,boolean allowResize) {
		this.cacheObjectCurrentMaximum = cacheObjectsMax;
		this.cacheObjectsMin = cacheObjectsMin;
		this.cacheObjectsMax = cacheObjectsMax;
		this.adjustFactor = adjustFactor;
		this.dSize  = dSize;
		this.adjustFactorUnchanged = adjustFactorUnchanged;
		this.allowResize = allowResize;
	}
	
	public UniversalCache(int cacheObjectsAverage) {
		int minmaxf = (cacheObjectsAverage)/2;
		// The same defaults as IdCache, with resizing off.
		initializeCacheParams(cacheObjectsAverage-minmaxf,cacheObjectsAverage+minmaxf,1,.5f,(minmaxf)/10,false);
	}

	/**
	 *  Synchronizes at key[0]
	 */
	public void putSynchronized(Object[] key,Object value) {
		// Keys that share their first element share a lock, so callers that group keys that way
		// serialize on them.
		synchronized(key[0]) {
			put(key, value);
		}
	}
	
	public void put(Object[] key,Object value) {
		UniversalCacheStore ucs = (UniversalCacheStore) cache.get(key);
		if (ucs!=null) {
			ucs.value = value;
			makeUseful(key,ucs);
		} else {
			synchronized(useful) {
				// The size check and the tail eviction happen under the list lock. Only the newest
				// lookup-miss path through here adds a new key.
				if (useful.size() >= cacheObjectCurrentMaximum) {
					Object[] lkey = (Object[])useful.removeLast();
					cache.remove(lkey); // no return value needed
				}
				ucs = new UniversalCacheStore(value);
				ucs.linkedListExEntry = useful.addFirst(key);
			} // synchronized
			// The map insert happens after the list lock is released.
			cache.put(key,ucs);
		}
	}
	
	/**
	 * Reads sync at key[0].
	 */
	public Object getSynchronized(Object[] key) {
		synchronized(key[0]) {
			return get(key);
		}
	}
	
	public Object get(Object[] key) {
		UniversalCacheStore ucs =(UniversalCacheStore) cache.get(key);
		if (ucs==null) { // miss
			// A miss only counts; filling the cache is left to the caller.
			incMisses();
			return null;
		} // if
		else {
			incHits();
			makeUseful(key,ucs);
			return ucs.value;
		} // else
	}
	
	private void makeUseful(Object[] key,UniversalCacheStore ucs) {
		synchronized(useful) {
			useful.remove(ucs.linkedListExEntry);
			ucs.linkedListExEntry = useful.addFirst(key);			
		}
	}

	private void removeFromUseful(UniversalCacheStore ucs) {
		synchronized(useful) {
			useful.remove(ucs.linkedListExEntry);
		}
	}

	
	/**
	 *  Sync on key[0]
	 */
	public Object removeSynchronized(Object[] key)  {
		synchronized(key[0]) {
			return remove(key);
		}
	} 

	public Object remove(Object[] key)  {
		UniversalCacheStore ucs = (UniversalCacheStore)cache.remove(key);
		if (ucs!=null) {
			removeFromUseful(ucs);
			return ucs.value;		
		}
		return null;
	} 
	
	
	/**
	 *  Remove from cache all entries starting with given key
	 *  Sync on key[0]
	 */
	public void flushSynchronized(Object[] startKey)  {
		synchronized(startKey[0]) {
			flush(startKey);
		}
	} 
	
	public void flush(Object[] startKey)  {
		// A key prefix can map to a nested ObjectArrayMapStore subtree rather than a single entry;
		// removing it drops the whole subtree from the map.
		Object node = cache.remove(startKey);
		if (node!=null) {
			Class c = node.getClass();
			if (c==ObjectArrayMapStore.class) {
				// Walks the removed subtree only to unlink each leaf from the recency list.
				flush0((ObjectArrayMapStore)node);
			} else {
				removeFromUseful((UniversalCacheStore)node);
			}
		}
	} 
	
	private void flush0(ObjectArrayMapStore m)  {
		// Nodes are told apart by exact class, so a subclass of ObjectArrayMapStore would be cast
		// to a leaf.
		for(Iterator it=m.getStore().values().iterator(); it.hasNext();) {
			Object o = it.next();
			Class c = o.getClass();
			if (c==ObjectArrayMapStore.class) {
				flush0((ObjectArrayMapStore)o);
			} else {
				removeFromUseful((UniversalCacheStore)o);
			}
		}
	} 
	

	/**
	 * Dump the cache to the system stdout.
	 */
	public void dump(boolean printvalues) {
		System.out.print("=== Cache dump ==========================================\n");
		cache.dump("NODES==>");
		System.out.print("\n\nUseful LinkedList keys :\n[");
		Iterator it = useful.iterator();
		while(it.hasNext()) {
			Object[] me = (Object[])it.next();
			for(int i=0;i<me.length;i++) {
				if (i>0) 
					System.out.print("/");
				System.out.print(me[i].toString());
			}
			if (it.hasNext()) {
				System.out.print(" , ");
			} //if
		} // while
		System.out.println("]\n========================================");
		// The reported size is the recency list length, the number of live leaf entries.
		System.out.println("Cache stats: size: "+useful.size()+" Hits:"+getHits()+" Misses:"+getMisses());
		System.out.println("========================================");
		System.out.print("===/Cache dump ==========================================\n");
	}

	public boolean isAllowResize() {
		return allowResize;
	}

	public void setAllowResize(boolean allowResize) {
		this.allowResize = allowResize;
	}
}
