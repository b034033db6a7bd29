package org.obredor.maps.lists;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Doubly linked list of {@link LinkedListExEntry} nodes.
 * addFirst hands back the node it made, so a caller can keep it as a handle
 * and later unlink it with remove without searching the list.
 */
public class LinkedListEx {

    /**
     * The first node, or null when the list is empty
     */
    private LinkedListExEntry first = null;

    /**
     * The last node, or null when the list is empty
     */
    private LinkedListExEntry last = null;

    private int size = 0;

    /**
     * Inserts the element at the beginning of the list.
     * @return the node holding the element
     */
    public LinkedListExEntry addFirst(Object o) {
        LinkedListExEntry e = new LinkedListExEntry(o, first, null);
        if (first == null)
            last = e;
        else
            first.previous = e;
        first = e;
        size++;
        return e;
    }

    /**
     * Unlinks a node that addFirst of this list returned; a node already
     * unlinked is left alone.
     */
    public void remove(LinkedListExEntry e) {
        // This relies on remove clearing both links: an unlinked node has no previous and is not
        // first.
        if (e.previous == null && first != e)
            return;
        if (e.previous == null)
            first = e.next;
        else
            e.previous.next = e.next;
        if (e.next == null)
            last = e.previous;
        else
            e.next.previous = e.previous;
        // Without these, a second remove of this node would pass the check above and unlink its
        // old neighbours again.
        e.next = null;
        e.previous = null;
        size--;
    }

    /**
     * @return the last element of the list
     */
    public Object getLast() {
        if (last == null)
            throw new NoSuchElementException();
        return last.element;
    }

    /**
     * Removes the last node of the list.
     * @return the element it held
     */
    public Object removeLast() {
        // getLast throws NoSuchElementException on an empty list before anything is changed.
        Object o = getLast();
        remove(last);
        return o;
    }

    public int size() {
        return size;
    }

    /**
     * @return an iterator over the elements, first to last
     */
    public Iterator iterator() {
        return new Iterator() {
            // Iteration follows next links live; if the node due next is removed, its link is
            // cleared, so iteration stops early.
            private LinkedListExEntry next = first;

            public boolean hasNext() {
                return next != null;
            }

            public Object next() {
                if (next == null)
                    throw new NoSuchElementException();
                Object o = next.element;
                next = next.next;
                return o;
            }
        };
    }
}
