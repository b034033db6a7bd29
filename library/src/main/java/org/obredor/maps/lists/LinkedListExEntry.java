package org.obredor.maps.lists;

public class LinkedListExEntry {

    /**
     * The element stored in the Node
     */
    Object element;

    /**
     * The next element in the list
     */
    LinkedListExEntry next;

    /**
     * The previous element in the list
     */
    LinkedListExEntry previous;


	/**
	 * Plain doubly linked node; callers keep next and previous consistent.
	 */
	LinkedListExEntry(Object element, LinkedListExEntry next,LinkedListExEntry previous) {
		this.element = element;
		this.next = next;
		this.previous = previous;
	}

}
