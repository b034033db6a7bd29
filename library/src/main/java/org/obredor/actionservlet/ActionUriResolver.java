/*
 * Resolves hrefs met while compiling an XSL template, such as included or imported files, by
 * loading them as resources of the Config's template holder class, the same class ActionServlet
 * reads templates from.
 */
package org.obredor.actionservlet;

import java.io.IOException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

//------------------------------------------------------------------------------
// We need a URI Resolver to deliver static files to the resolver object
//------------------------------------------------------------------------------
public class ActionUriResolver implements URIResolver {
		
	Config config;
	/**
	 * Copied once from config at construction, so later changes to config.debug do not affect this
	 * resolver.
	 */
	boolean debug;
	
	public ActionUriResolver(Config config) {
		this.config = config;
		this.debug = config.debug;
	}
	
    public Source resolve(java.lang.String href,
                          java.lang.String base)
	{
		StreamSource source = null;
		if (debug){
			URL resurl=config.getTemplateHolderClass().getResource(href);
			// On an IOException the trace is printed and null is returned.
			try {
				source = new StreamSource(resurl.openStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
			source = new StreamSource(config.getTemplateHolderClass().getResourceAsStream(href));
		return source;
	}
	
}
