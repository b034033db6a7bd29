package org.obredor.actionservlet;

/**
 * Orders the template names that key ActionServlet's templates map.
 */
public class ActionServletCompare implements java.util.Comparator , java.io.Serializable {

	/**
	 * Plain String ordering. A key that is not a String throws ClassCastException.
	 */
	public int compare(java.lang.Object o1, java.lang.Object o2) {
		return ((String) o1).compareTo((String) o2);
	}

}
