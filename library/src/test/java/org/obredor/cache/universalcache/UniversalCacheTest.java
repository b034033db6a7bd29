/*
 * Tests UniversalCache, a cache keyed by arrays of parts, with least-recently-used eviction,
 * flushing by key prefix, resizing by hit-to-miss ratio, and plain and Synchronized forms of each
 * call. The k helper builds two-part keys. The last test checks that a lookup which shrinks the
 * cache finishes while another thread holds the monitor of a key's first part.
 */
package org.obredor.cache.universalcache;

import static org.junit.Assert.*;

import org.junit.Test;

public class UniversalCacheTest {

	private static Object[] k(String a, String b) {
		return new Object[] { a, b };
	}

	@Test
	public void putGetAndEvictTheLeastRecentlyUsed() {
		UniversalCache c = new UniversalCache(0, 2, 1, .5f, 0, false);
		c.put(k("a", "1"), "a1");
		c.putSynchronized(k("a", "2"), "a2");
		assertEquals("a1", c.get(k("a", "1"))); // a/2 is now the oldest
		c.put(k("b", "1"), "b1");
		assertNull(c.getSynchronized(k("a", "2")));
		assertEquals("a1", c.get(k("a", "1")));
		assertEquals("b1", c.get(k("b", "1")));
		c.put(k("b", "1"), "b1'");
		assertEquals("b1'", c.get(k("b", "1")));
		// Four gets found a value, and only the evicted a/2 missed.
		assertEquals(4, c.getHits());
		assertEquals(1, c.getMisses());
	}

	@Test
	public void flushDropsAKeyPrefixAndItsRecency() {
		UniversalCache c = new UniversalCache(0, 3, 1, .5f, 0, false);
		c.put(k("a", "1"), "a1");
		c.put(k("a", "2"), "a2");
		c.put(k("b", "1"), "b1");
		// The prefix {"a"} drops every key whose first part is "a".
		c.flushSynchronized(new Object[] { "a" });
		assertNull(c.get(k("a", "1")));
		assertNull(c.get(k("a", "2")));
		// the flushed entries no longer fill the list: two new ones evict nothing
		c.put(k("c", "1"), "c1");
		c.put(k("c", "2"), "c2");
		assertEquals("b1", c.get(k("b", "1")));
		// A full key flushes just that one entry.
		c.flush(k("c", "1"));
		assertNull(c.get(k("c", "1")));
		assertEquals("c2", c.get(k("c", "2")));
	}

	@Test
	public void removeAndClear() {
		UniversalCache c = new UniversalCache(0, 2, 1, .5f, 0, false);
		c.put(k("a", "1"), "a1");
		c.put(k("a", "2"), "a2");
		assertEquals("a1", c.removeSynchronized(k("a", "1")));
		// The entry is already gone, so a second removal returns null.
		assertNull(c.remove(k("a", "1")));
		c.put(k("b", "1"), "b1"); // room left by the removal: a/2 stays
		assertEquals("a2", c.get(k("a", "2")));
		c.clear();
		assertNull(c.get(k("b", "1")));
		// clear resets the hit count along with the entries.
		assertEquals(0, c.getHits());
	}

	@Test
	public void resizingShrinksOnHitsOnlyWhenAllowed() {
		UniversalCache c = new UniversalCache(1, 2, 1, .5f, 1, false);
		c.put(k("a", "1"), "a1");
		c.put(k("a", "2"), "a2");
		// A miss, so the later hits raise the ratio from 1 upward.
		c.get(k("x", "x"));
		c.get(k("a", "2"));
		c.get(k("a", "2")); // ratio 2, but resizing is off
		c.setAllowResize(true);
		c.get(k("a", "2")); // ratio 3: shrink to 1, evicting a/1
		assertEquals("a2", c.get(k("a", "2")));
		assertNull(c.get(k("a", "1")));
	}

	@Test
	public void aShrinkingLookupWaitsForNoKeyLock() throws Exception {
		final UniversalCache c = new UniversalCache(1, 2, 1, .5f, 1, true);
		c.put(k("a", "1"), "a1");
		c.put(k("b", "1"), "b1");
		c.get(k("x", "x"));
		c.get(k("b", "1"));
		Thread shrink = new Thread() {
			public void run() {
				c.get(k("b", "1")); // ratio 2: shrink to 1, evicting a/1
			}
		};
		synchronized ("a") { // as putSynchronized holds it for an "a" key
			shrink.start();
			// join waits two seconds at most; a shrink blocked on the "a" monitor would leave the
			// thread alive and fail the assertion.
			shrink.join(2000);
			assertFalse(shrink.isAlive());
		}
		assertNull(c.get(k("a", "1")));
	}
}
