package org.obredor.utils.comperators;

public class HashCompare implements java.util.Comparator , java.io.Serializable{

	/**
	 * Compares the hash values of the given objects.
	 * Can not be used for searching just to hold objects unsorted.
	 */
	public int compare(java.lang.Object o1, java.lang.Object o2){
		// Never returns 0 for distinct objects, even with equal hash codes, so it is inconsistent
		// with equals and only suited to holding objects, not searching for them. Nulls throw.
		if (o1 == o2){
			return 0;
		} else{
			int i1 = o1.hashCode();
			int i2 = o2.hashCode();
			return (i1 < i2) ? -1 : 1;
		}

	}

}
