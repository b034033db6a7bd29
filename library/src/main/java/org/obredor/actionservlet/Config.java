package org.obredor.actionservlet;

import java.io.Serializable;

import javax.servlet.ServletConfig;

/** This is a uitility class for <code>ActionServlet</code>.
 *  It keeps both servlet and its Action values for now.
 */
public class Config implements Serializable {

	public  boolean debug;

	/** Class whose resources hold the XSL templates 	*/ 
	protected Class templateHolderClass;

	//--------------------------------------------------------------------------
	// SERVLET
	//--------------------------------------------------------------------------
	/**The Actions use <code>config</code> to communicate with Servlet.
	 */
	public ServletConfig config;

	/** <code>realPath</code> is the real path of the Web application's root.
	 */
	public String realPath;

	/** <code>servletName</code> is current Servlet's name as declared in the
	 * Web appl. deployment descriptor.
	 */
	public String servletName;

	/**
	 * Null until the first request. Example: "/app" with servlet "ctl" gives the action link
	 * "/app/ctl?action=".
	 */
	protected String contextPath = null;

	/** <code>imagePath</code> is the Servlet's IMG init parameter. It
	 * is set to "img" if omitted.
	 */
	public String imagePath;

	protected String actionLink;

	public Config(ServletConfig c, boolean debug) {
		config = c;
		this.debug = debug;
		// ServletContext.getRealPath returns null when the application is not unpacked on disk.
		realPath = c.getServletContext().getRealPath("");
		imagePath = c.getInitParameter("IMG");
		if (imagePath == null)
			imagePath = "img";
		servletName = c.getServletName();
	}

	public ServletConfig getConfig() {
		return config;
	}

	public void setConfig(ServletConfig config) {
		this.config = config;
	}

	public String getRealPath() {
		return realPath;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public String getServletName() {
		return servletName;
	}

	public void setServletName(String servletName) {
		this.servletName = servletName;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
		actionLink = contextPath + "/" + servletName + "?" + ActionServlet.actionParamName + "=";
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getActionLink() {
		return actionLink;
	}

	public void setActionLink(String actionLink) {
		this.actionLink = actionLink;
	}

	//--------------------------------------------------------------------------
	// ACTION
	//  ---> Used in ActionServlet and ActionUriResolver to load templates
	//--------------------------------------------------------------------------

	public Class getTemplateHolderClass() {
		return templateHolderClass;
	}

	/**
	 * Must be set before the first XML response, since templates and included files are loaded as
	 * its resources.
	 */
	public void setTemplateHolderClass(Class templateHolderClass) {
		this.templateHolderClass = templateHolderClass;
	}

}
