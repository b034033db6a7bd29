/*
 * Tests IdCache, a size-bounded cache that loads missing values through a CacheCallBackI store and
 * evicts the least recently used entry. Store logs each find, update and remove, so tests can
 * assert when the cache reaches it, and its fail flag makes update return false and remove throw.
 * The later tests change the size limit by hand and through the ratio of hits to misses.
 */
package org.obredor.cache.idcache;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

public class IdCacheTest {

	/** A store over a TreeMap that logs every call it gets. */
	static class Store implements CacheCallBackI {
		TreeMap data = new TreeMap();
		List calls = new ArrayList();
		int nextId = 100;
		boolean fail = false;

		public Object findMissingKeyValue(Object id) {
			calls.add("find " + id);
			return data.get(id);
		}

		public Object removeKey(Object id) throws Exception {
			calls.add("remove " + id);
			if (fail)
				throw new Exception("store down");
			return data.remove(id);
		}

		public Object insertKey(Object id, Object value) {
			// insertKey ignores the id it is given, numbers new keys from 100, and is not logged.
			Integer key = new Integer(nextId++);
			data.put(key, value);
			return key;
		}

		public boolean updateKey(Object id, Object value) {
			calls.add("update " + id);
			if (fail)
				return false;
			data.put(id, value);
			return true;
		}
	}

	private Store store = new Store();

	private IdCache cache(int max) {
		// A cache with minimum 0, the given maximum and steps of 1, over this test's store.
		return new IdCache(0, max, 1, .5f, 0, store);
	}

	@Test
	public void missAsksTheStoreOnceThenHits() throws Exception {
		store.data.put(new Integer(1), "one");
		IdCache c = cache(5);
		assertEquals("one", c.get(new Integer(1)));
		assertEquals("one", c.get(new Integer(1)));
		assertEquals(1, c.getMisses());
		assertEquals(1, c.getHits());
		// A single store call: the second get was a hit.
		assertEquals(1, store.calls.size());
		// a key the store lacks is not cached and asks again
		assertNull(c.get(new Integer(9)));
		assertNull(c.get(new Integer(9)));
		// Three finds in all, one for key 1 and one for each miss on 9.
		assertEquals(3, store.calls.size());
	}

	@Test
	public void leastRecentlyUsedIsEvictedAtTheLimit() throws Exception {
		for (int i = 1; i <= 3; i++)
			store.data.put(new Integer(i), "v" + i);
		IdCache c = cache(2);
		c.get(new Integer(1));
		c.get(new Integer(2));
		c.get(new Integer(1)); // 2 is now the least recently used
		// Getting 3 at limit 2 evicts 2, the least recently used, leaving 1 and 3.
		c.get(new Integer(3));
		store.calls.clear();
		c.get(new Integer(1));
		c.get(new Integer(3));
		assertTrue(store.calls.isEmpty());
		// Of 1 and 3, key 1 was used less recently, so refetching 2 evicts it.
		c.get(new Integer(2));
		assertEquals("[find 2]", store.calls.toString());

		PrintStream old = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dump));
		try {
			c.dump(true);
		} finally {
			System.setOut(old);
		}
		// dump(true) prints the map keys with their values in key order, then the recency list,
		// most recent first: 2, then 3.
		assertTrue(dump.toString().contains("TreeMap keys :\n[2(v2),3(v3)]"));
		assertTrue(dump.toString().contains("Useful LinkedList keys :\n[2,3]"));
	}

	@Test
	public void insertCachesUnderTheKeyTheStoreReturns() throws Exception {
		IdCache c = cache(5);
		// insert stores through the store first and caches under the key 100 it returns, so the
		// get that follows hits without a miss.
		Object key = c.insert(null, "new");
		assertEquals(new Integer(100), key);
		assertEquals("new", c.get(key));
		assertEquals(0, c.getMisses());
	}

	@Test
	public void updateAndRemoveReachTheStoreFirst() throws Exception {
		store.data.put(new Integer(1), "old");
		IdCache c = cache(5);
		c.get(new Integer(1));
		store.fail = true;
		// With the store failing, update returns false and the cached "old" stays; below, remove
		// throws and leaves the entry as well.
		assertFalse(c.update(new Integer(1), "lost"));
		assertEquals("old", c.get(new Integer(1)));
		try {
			c.remove(new Integer(1));
			fail("the store's failure must reach the caller");
		} catch (Exception expected) {
		}
		assertEquals("old", c.get(new Integer(1)));
		store.fail = false;
		assertTrue(c.update(new Integer(1), "new"));
		assertEquals("new", c.get(new Integer(1)));
		assertEquals("new", c.remove(new Integer(1)));
		assertNull(c.get(new Integer(1)));
		// Every update and remove reached the store, and only the final get after the removal
		// missed.
		assertEquals("[find 1, update 1, remove 1, update 1, remove 1, find 1]", store.calls.toString());
	}

	@Test
	public void shrinkingTheLimitEvictsTheOldest() throws Exception {
		for (int i = 1; i <= 4; i++)
			store.data.put(new Integer(i), "v" + i);
		IdCache c = cache(4);
		for (int i = 1; i <= 4; i++)
			c.get(new Integer(i));
		// The limit goes from 4 to 2, evicting 1 and 2, the oldest, while 3 and 4 stay.
		c.adjustMaxSize(-2);
		store.calls.clear();
		c.get(new Integer(4));
		c.get(new Integer(3));
		assertTrue(store.calls.isEmpty());
		// Loading 1 again at limit 2 evicts 4, the less recent of 3 and 4.
		c.get(new Integer(1));
		assertEquals("[find 1]", store.calls.toString());
		// a step out of the min..max range is dropped whole
		c.adjustMaxSize(-3);
		c.get(new Integer(1));
		c.get(new Integer(3));
		// The limit stayed 2, holding 1 and 3, so both gets hit and the log keeps only the earlier
		// find.
		assertEquals(1, store.calls.size());
	}

	@Test
	public void manyMissesGrowTheLimitAndManyHitsShrinkIt() throws Exception {
		for (int i = 1; i <= 3; i++)
			store.data.put(new Integer(i), "v" + i);
		// starts at 3, steps of 1 between 1 and 3
		IdCache c = new IdCache(1, 3, 1, .5f, 1, store);
		c.get(new Integer(1)); // ratio 0: grow, past the maximum, so dropped
		c.get(new Integer(1));
		c.get(new Integer(1)); // ratio 2: shrink to 2
		c.get(new Integer(1)); // ratio 3: shrink to 1, evicting all but key 1
		store.calls.clear();
		c.get(new Integer(1));
		assertTrue(store.calls.isEmpty());
		c.get(new Integer(2));
		assertEquals("[find 2]", store.calls.toString());
	}
}
