package org.obredor.utils.various;

public class StringUtils {

    /**
     * Upper-cases the first letter and leaves the rest unchanged, e.g. "orderId" gives "OrderId".
     */
    public static String FirstLetterUpper(String s) {
        // Null throws NullPointerException; an empty string throws
        // StringIndexOutOfBoundsException.
        return new StringBuffer(s.substring(0, 1).toUpperCase()).append(s.substring(1)).toString();
    }

}
