/*
 * Keeps the list in ascending order by inserting each added element before the first element that
 * is greater.
 */
package org.obredor.maps.lists;

import java.util.Iterator;
import java.util.LinkedList;

/**
 *
 * Sorted list: using the Comparable Interface
 *
 */


public class SortedLinkedList extends LinkedList {
	
	public boolean add(Object o){
		Comparable co= (Comparable)o;
		int i=0;
		Comparable c;
		for(Iterator it=this.iterator();it.hasNext();){
			 c= (Comparable)it.next();
			 // Ties continue the scan, so equal elements keep their insertion order.
			 if(c.compareTo(co)>0)
			 	break;
			i++;
		}
		this.add(i, o );
		return true;
	}
}
