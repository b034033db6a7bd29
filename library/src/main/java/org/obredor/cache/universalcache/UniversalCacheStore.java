/*
 * Holds one UniversalCache value with its recency-list entry; toString shows just the value, never
 * the entry.
 */
package org.obredor.cache.universalcache;

import org.obredor.maps.lists.LinkedListExEntry;

class UniversalCacheStore {
	protected LinkedListExEntry linkedListExEntry;  // for LinkedListEx , used FIFO

	protected Object value;

	public UniversalCacheStore(Object value) {
		this.value = value;
	}
	
	public String toString() {
		return value.toString();
	}
}
