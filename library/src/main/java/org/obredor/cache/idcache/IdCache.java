package org.obredor.cache.idcache;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.obredor.maps.lists.LinkedListEx;

/**
 * Least recently used cache in front of a CacheCallBackI store; every write goes to the store
 * first and touches the cache only after the callback returns without throwing.
 */
public class IdCache  {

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
	private TreeMap cache = new TreeMap();

	/**
	 * A linked list of the cached keys, most recently used first,
	 * to keep track of the usefull neccessary elements
	 * (usefulness based on how recently accessed).
	 */
	private LinkedListEx useful = new LinkedListEx();
	
	/**
	 * Used for performance reasons instead of calling each time useful.size().
	 */
	private int usefulc = 0;
	
	/**
	 * Cache hits and misses counters.
	 */
	private int hits = 0;
	private int misses = 0;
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
	 * Change the current max object size.
	 * Adds the given amount to the current maximum object limit if the result falls inside the minimum/maximum range.
	 * When shrinking, the least recently used entries beyond the new limit are evicted.
	 * @param dSize the amount to change the limit by
	 */
	public synchronized void adjustMaxSize(int dSize) {
		// Out-of-range steps are dropped whole, not clamped: with current 20, max 22 and dSize 5,
		// the limit stays 20.
		int t = cacheObjectCurrentMaximum+dSize;
		if ((t>=cacheObjectsMin && t<=cacheObjectsMax)) {
			cacheObjectCurrentMaximum+=dSize;
			if (dSize<0) {
				// Evicts from the tail, the least recently used end, until the list fits the new
				// limit.
				while(useful.size() > cacheObjectCurrentMaximum) {
					Object key = useful.getLast(); // to ekastote pou tha feugei
					removeOnlyFromCache(key);
				} // while
			} // if
		} //if-if
	} // adjustMaxSize
	
	private void checkForSizeAdjustation() {
		if (misses>0) {
			// Ratio of hits to misses, checked after every counted access; no check runs until the
			// first miss.
			float f = (float)hits/(float)misses;
			// With adjustFactor 1 and adjustFactorUnchanged 0.5, a ratio below 0.5 grows the limit
			// and one above 1.5 shrinks it.
			if (f<adjustFactor-adjustFactorUnchanged) { // too few hits: increase cacheObjectCurrentMaximum
				adjustMaxSize(dSize);
			} else if (f>adjustFactor+adjustFactorUnchanged) { // many hits: decrease cacheObjectCurrentMaximum
				adjustMaxSize(-dSize);
			} //if if
		} // if
	}
	
	protected void incHits() {
		hits++;
		checkForSizeAdjustation();
	}

	protected void incMisses() {
		misses++;
		checkForSizeAdjustation();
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

	
	public IdCache(int cacheObjectsMin, int cacheObjectsMax, float adjustFactor, float adjustFactorUnchanged ,int dSize,CacheCallBackI cacheCallBack) {
		IdCache0( cacheObjectsMin,  cacheObjectsMax,  adjustFactor,  adjustFactorUnchanged , dSize, cacheCallBack);
	}
	
	public void IdCache0(int cacheObjectsMin, int cacheObjectsMax, float adjustFactor, float adjustFactorUnchanged ,int dSize,CacheCallBackI cacheCallBack) {
		// The limit starts at the maximum, so automatic shrinking begins from the top of the
		// range.
		this.cacheObjectCurrentMaximum = cacheObjectsMax;
		this.cacheObjectsMin = cacheObjectsMin;
		this.cacheObjectsMax = cacheObjectsMax;
		this.cacheCallBack = cacheCallBack;
		this.adjustFactor = adjustFactor;
		this.dSize  = dSize;
		this.adjustFactorUnchanged = adjustFactorUnchanged;
	}
	
	public IdCache(int cacheObjectsAverage,CacheCallBackI cacheCallBack) {
		// Average 100 gives minimum 50, maximum 150 and step 5; below 20 the step rounds to 0.
		int minmaxf = (cacheObjectsAverage)/2;
		IdCache0(cacheObjectsAverage-minmaxf,cacheObjectsAverage+minmaxf,1,.5f,(minmaxf)/10,cacheCallBack);
	}

	private CacheCallBackI cacheCallBack;

	public synchronized boolean update(Object key,Object value) throws Exception {
		boolean success = cacheCallBack.updateKey(key,value);
		// On a failed store update the cache keeps the old value.
		if (success) { // update cache as well		
			IdCacheStore ics = (IdCacheStore)cache.get(key);
			if (ics!=null) {
				ics.value = value;
				useful.remove(ics.linkedListExEntry);
				// A write also counts as a use and moves the key to the head.
				ics.linkedListExEntry = useful.addFirst(key);
			}
		}
		return success;
	}

	public synchronized Object insert(Object key,Object value) throws Exception {
		// The callback's generated key replaces the caller's, even if one was given.
		key = cacheCallBack.insertKey(key,value); // insert key and then get the generated autonumber.
		addJustToCache(key, value);
		return key;
	}
	/**
	 * Not synchronized, unlike the other mutators. Eviction here compares the counter usefulc with
	 * the limit by equality, while adjustMaxSize compares the list size.
	 */
	public void addJustToCache(Object key,Object value) {
		if (usefulc == cacheObjectCurrentMaximum) {
			// Makes room by dropping the least recently used key before adding the new one, so the
			// count stays at the limit.
			Object lkey = useful.removeLast();
			cache.remove(lkey);
		} else {
			usefulc++;
		}
		IdCacheStore ics = new IdCacheStore(value);
		ics.linkedListExEntry = useful.addFirst(key);
		cache.put(key,ics);
	}
	
	public synchronized Object get(Object key) throws Exception {
		IdCacheStore ics =(IdCacheStore) cache.get(key);
		if (ics==null) { // miss
			incMisses();
			Object v = cacheCallBack.findMissingKeyValue(key);
			// Null store results are never cached, so a missing id costs a store lookup every
			// time.
			if (v!=null) {
				addJustToCache(key, v);
			}
			return v;
		} // if
		else {
			incHits();
			// Moves the hit entry to the head of the recency list.
			useful.remove(ics.linkedListExEntry);
			ics.linkedListExEntry = useful.addFirst(key);
			return ics.value;
		} // else
	}

	public synchronized Object removeOnlyFromCache(Object key)  {
		IdCacheStore ics = (IdCacheStore)cache.remove(key);
		if (ics!=null) {
			useful.remove(ics.linkedListExEntry);
			usefulc--;
			return ics.value;		
		}
		return null;
	} 
	
	public synchronized Object remove(Object key) throws Exception {
		// The store is changed first; if it throws, the cached entry stays.
		cacheCallBack.removeKey(key);
		return removeOnlyFromCache(key);
	} 
	

	/**
	 * Dump the cache to the system stdout.
	 * @param printvalues if set to true dump also the values of the cached objects.
	 */
	public synchronized void dump(boolean printvalues) {
		Iterator it = cache.entrySet().iterator();
		System.out.print("========================================\nTreeMap keys :\n[");
		while(it.hasNext()) {
			Map.Entry me = (Map.Entry)it.next();
			System.out.print(me.getKey());
			if (printvalues) {
				System.out.print("("+((IdCacheStore)me.getValue()).value+")");
			}
			if (it.hasNext()) {
				System.out.print(",");
			} //if
		} // while
		System.out.println("]");
		System.out.print("Useful LinkedList keys :\n[");
		it = useful.iterator();
		while(it.hasNext()) {
			Object me = it.next();
			System.out.print(me);
			if (it.hasNext()) {
				System.out.print(",");
			} //if
		} // while
		System.out.println("]\n========================================");
		System.out.println("Cache stats: size="+cache.size()+" Hits:"+getHits()+" Misses:"+getMisses());
		System.out.println("========================================");
	}
	
	

}
