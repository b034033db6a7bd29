/*
 * Holds a cached value with its recency-list entry, so IdCache can re-front it on each hit.
 */
package org.obredor.cache.idcache;

import org.obredor.maps.lists.LinkedListExEntry;

class IdCacheStore {
	protected LinkedListExEntry linkedListExEntry;  // for LinkedListEx , used FIFO

	protected Object value;
	
	public IdCacheStore(Object value) {
		this.value = value;
	}
}
