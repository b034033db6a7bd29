/*
 * Builds the page model, a title plus one item element per string, stores it as the action's XML
 * output for index.xsl, and returns ACTION_XML.
 */
package Actions;

import org.jdom.Element;
import org.obredor.actionservlet.Action;

/**
 * The default action: a small model rendered through index.xsl.
 */
public class Index extends Action {

	public int run() {
		Element page = new Element("page");
		page.addContent(new Element("title").setText("obredor example"));
		String[] items = { "pen", "ink", "paper" };
		for (int i = 0; i < items.length; i++) {
			page.addContent(new Element("item").setText(items[i]));
		}
		xout = page;
		XSLT = "index.xsl";
		return ACTION_XML;
	}

}
