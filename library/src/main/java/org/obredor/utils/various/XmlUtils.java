/*
 * Pretty-prints a JDOM element to standard output, framed by banner lines and a header supplied by
 * the caller.
 */
package org.obredor.utils.various;

import java.io.IOException;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlUtils {

    /**
     * outputs to System.out a dump fmt'ed of an xml JDOM tree .
     */
    public static void dumpXML(Element root, String header) {
        System.out.println("=======================================================");
        System.out.println(header);
        System.out.println("==START================================================");
        XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
        try {
            // A write failure is printed as a stack trace rather than thrown, and the closing
            // banner is still printed.
            out.output(root, System.out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("\n==END OF XML DUMP====================================");

    }

}
