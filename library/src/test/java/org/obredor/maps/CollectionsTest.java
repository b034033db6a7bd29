/*
 * Checks a store whose object-array keys form nested levels, each level an ObjectArrayMapStore,
 * and checks a sorted linked list. Removing a key drops any level it leaves empty.
 */
package org.obredor.maps;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.obredor.maps.lists.SortedLinkedList;

public class CollectionsTest {

	@Test
	public void objectArrayMapStorePutGetRemoveDropsEmptiedLevels() {
		ObjectArrayMapStore s = new ObjectArrayMapStore();
		assertNull(s.put(new Object[] { "a", "b", "c" }, "abc"));
		s.put(new Object[] { "a", "x", "y" }, "axy");
		assertEquals("abc", s.put(new Object[] { "a", "b", "c" }, "abc2"));
		assertEquals("abc2", s.get(new Object[] { "a", "b", "c" }));
		assertNull(s.get(new Object[] { "z", "b", "c" }));
		// A prefix key returns the inner level rather than a value.
		assertTrue(s.get(new Object[] { "a", "b" }) instanceof ObjectArrayMapStore);

		assertEquals("abc2", s.remove(new Object[] { "a", "b", "c" }));
		ObjectArrayMapStore a = (ObjectArrayMapStore) s.getStore().get("a");
		// Removing a,b,c emptied the b level, so only x is left under a.
		assertEquals(Arrays.asList(new Object[] { "x" }), Arrays.asList(a.getStore().keySet().toArray()));
		assertNull(s.remove(new Object[] { "q", "b", "c" }));
		s.remove(new Object[] { "a", "x", "y" });
		assertTrue(s.getStore().isEmpty());
	}

	/** Sorted by rank only, so equal ranks tell apart by name. */
	static class Ranked implements Comparable {
		int rank;
		String name;

		Ranked(int rank, String name) {
			this.rank = rank;
			this.name = name;
		}

		public int compareTo(Object o) {
			// The ranks used here are small, so the subtraction can't overflow.
			return rank - ((Ranked) o).rank;
		}

		public String toString() {
			return name;
		}
	}

	@Test
	public void sortedLinkedListKeepsEqualElementsInInsertionOrder() {
		SortedLinkedList l = new SortedLinkedList();
		l.add(new Ranked(2, "b1"));
		l.add(new Ranked(1, "a"));
		l.add(new Ranked(3, "c"));
		l.add(new Ranked(2, "b2"));
		l.add(new Ranked(0, "z"));
		// b1 comes before b2 because elements of equal rank keep their insertion order.
		assertEquals("[z, a, b1, b2, c]", l.toString());
	}
}
