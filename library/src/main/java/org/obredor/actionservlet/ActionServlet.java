package org.obredor.actionservlet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMSource;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A General Controller Servlet.
 * It redirects the user to the right Action
 * Actions are user Submissions from Web form etc...
 *
 */
public class ActionServlet extends HttpServlet implements Serializable {

	/**
	 * The action class is this prefix plus the action name, e.g. "Actions." + "Index" gives
	 * Actions.Index.
	 */
	protected String actionPackage = "Actions.";

	// The action parameter: Actions are requested by passing the name of the action in 
	// this parameter using the <action> keyword.
	protected static final String actionParamName = "action";
	/**
	 * Static, so one default is shared by every servlet instance of this class.
	 */
	protected static String defAction = "Index";

	// Saves compiled templates in this Map
	private HashMap templatesTm = new HashMap();

	private Config config;

	// The URI and entity resolvers provide included XSL files and XSL entities when needed
	private ActionUriResolver xslUriResolver;
	private ActionEntityResolver entityResolver;

	//--------------------------------------------------------------------------
	// DEBUG CONTROL
	//--------------------------------------------------------------------------
	/**
	 * When true, requests and XML are dumped to stdout, templates are read
	 * anew from their resources and are not cached.
	 *
	 */
	public boolean debug = true;

	protected TreeMap templates = new TreeMap(new ActionServletCompare());

	public Config getConfig() {
		return config;
	}

	//--------------------------------------------------------------------------
	/**
	 * When the action param (passed in via the query string) is not present, the
	 * default action is instantiated by the servlet. You can override that by calling this function.
	 *
	 */
	public static void setDefAction(String defAction) {
		ActionServlet.defAction = defAction;
	}

	/**
	 * Returns the currently set default action.
	 *
	 * @see ActionServlet
	 */
	public static String getDefAction() {
		return defAction;
	}

	public ActionEntityResolver getEntityResolver() {
		return entityResolver;
	}

	public void setEntityResolver(ActionEntityResolver entityResolver) {
		this.entityResolver = entityResolver;
	}

	public ActionUriResolver getXslUriResolver() {
		return xslUriResolver;
	}

	public void setXslUriResolver(ActionUriResolver xslUriResolver) {
		this.xslUriResolver = xslUriResolver;
	}

	//--------------------------------------------------------------------------
	/**
	 * Creates the configuration and the XSL resolvers.
	 */

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Config copies debug here. A later setDebug changes neither Config nor the URI resolver
		// that reads it.
		this.config = new Config(config, debug);

		// Created after the Config because the URI resolver reads the template holder class and
		// debug flag from it.
		xslUriResolver = new ActionUriResolver(this.config);
		entityResolver = new ActionEntityResolver();
	}

	public void destroy() {
	}

	//--------------------------------------------------------------------------
	/**
	 * Passes common parameters to all XSL templates invoked during processing of a <code>XMLTransformation</code>
	 */
	public void transformerParams(Transformer transformer) {
		// Stylesheets see these as parameters HOME, IMG and ACTION. They come from the first
		// request's context path.
		transformer.setParameter("HOME", config.getContextPath());
		transformer.setParameter("IMG", config.getImagePath());
		transformer.setParameter("ACTION", config.getActionLink());
	}

	
	//----------------------------------------------------------------------
	/** Dumps XML (JDom document) to printer. Used for debugging only
	 */

	private void dumpXML(Element root) {
		System.out.println("============ ActionServlet: dumpXML ===========");
		XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
		try {
			out.output(root, System.out);
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		System.out.println("\n===============================================");
	}

	//----------------------------------------------------------------------
	/**
	 * Does XSLT Transformation on the action's <code>xout</code> element using the XSL template
	 * referred to by the action and sends resulting document to <code>writer</code>.		
	 */

	private void RespondByXMLTransformation(Action action, Writer writer) throws IOException {

		InputStream sXSL = null;
		String xsl = action.getXSLT();
		try {
			Templates tt = null;

			// The lock is class-wide, so template compilation is serialized across all instances.
			// The transform itself runs outside the lock on a per-request Transformer.
			synchronized (ActionServlet.class) {

				tt = (Templates) templatesTm.get(xsl);

				if (tt == null) {

					// In debug mode getResource lets a missing template raise
					// FileNotFoundException with its name. Otherwise getResourceAsStream yields a
					// null stream with no such exception.
					if (debug) {
						URL url = config.getTemplateHolderClass().getResource(xsl);
						if (url == null)
							throw new FileNotFoundException(xsl);
						sXSL = url.openStream();
					} else {
						sXSL = config.getTemplateHolderClass().getResourceAsStream(xsl);
					}

					// EntityResolver support for XSL file
					XMLReader reader = XMLReaderFactory.createXMLReader();
					reader.setEntityResolver(entityResolver);
					SAXSource source = new SAXSource(reader, new InputSource(sXSL));

					TransformerFactory factory = TransformerFactory.newInstance();
					factory.setURIResolver(xslUriResolver);
					
					tt = factory.newTemplates(source);

					// cache template (except while debugging)

					if (!debug) {
						templatesTm.put(xsl, tt);
					}
				}
			}
			if (debug) {
				dumpXML(action.getXout());
			}

			Transformer transformer = tt.newTransformer();
			transformerParams(transformer);

			// So this is how JDOM and JAXP unite
			JDOMSource ss = new JDOMSource(action.getXout());
			transformer.transform(ss, new StreamResult(writer));

		} catch (FileNotFoundException e) {
			String an = action.request.getParameter(actionParamName);
			hlError(action.response.getWriter(), e, new StringBuffer("hlServlet: Template [").append(xsl).append("] requested by action ["
		  ).append(an).append("] doesn't exist!").toString());
			return;
		} catch (TransformerConfigurationException e) {
			String an = action.request.getParameter(actionParamName);
			hlError(action.response.getWriter(), e,
			  new StringBuffer("hlServlet: Template [").append(xsl).append("] ").
			   append(" requested by action [").append(an).append("] throwed a TransformerConfigurationException!").toString());
			return;
		} catch (TransformerException e) {
			String an = action.request.getParameter(actionParamName);
			hlError(action.response.getWriter(), e,
			  new StringBuffer("hlServlet: Template [").append(xsl).append("]").
			  append(" requested by action [").append(an).append("] throwed a TransformerException!").toString());
			return;
		} catch (SAXException e) {
			String an = action.request.getParameter(actionParamName);
			hlError(action.response.getWriter(), e,
			  new StringBuffer("hlServlet: Template [").append(xsl).append("]").
			  append(" requested by action [").append(an).append("] throwed a SAXException!").toString());
			return;
		} finally {
			// The stream is null when the template came from the cache.
			if (sXSL != null)
				sXSL.close();
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Processes user request by dispatching it to the right Action.
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
	  throws IOException {

		// Set before any parameter is read, because the request body is decoded on the first read.
		request.setCharacterEncoding("UTF-8");

		if (debug) {
			dumpRequest(request);
		}

		// The context path is learned from the first request. Setting it also builds the action
		// link.
		if (config.getContextPath() == null) {
			config.setContextPath(request.getContextPath());
		}

		String action = request.getParameter(actionParamName);
		if (action == null) {
			action = defAction;
		}

		Action hlaction = null;

		try {
			// Throwable is caught so that a missing class, a class that is not an Action, or a
			// failing constructor all end in the error page.
			Class actioncl = Class.forName(actionPackage + action);
			hlaction = (Action) actioncl.newInstance();
		} catch (Throwable e) {
			hlError(response.getWriter(), e,
			  new StringBuffer("hlServlet: Action [").append(actionPackage).append(action).append("] doesn't exist!").toString());
			return;
		}

		hlaction.request = request;
		hlaction.response = response;
		hlaction.setConfig(config);

		// get the return code
		int run = hlaction.run();

		// flush content to stream
		response.setContentType(hlaction.ContentType());

		PrintWriter writer = response.getWriter();

		// Process result of Action. Depending on the actual value of the return code from run().
		switch (run) {
			case Action.ACTION_XML :
				RespondByXMLTransformation(hlaction, writer);
				break;
			case Action.ACTION_HTML :
				writer.print(hlaction.out.toString());
				break;
			case Action.ACTION_REDIRECT :
				reDir(hlaction.out.toString(), response);
				break;
		}

		writer.close();
	}

	//----------------------------------------------------------------------
	/**
	 * Dumps REQUEST. Used for debugging only
	 */

	private void dumpRequest(HttpServletRequest request) {
		System.out.println("=============== ActionServlet: REQUEST =================");

		// Only the first value of each parameter is printed.
		for (Enumeration en = request.getParameterNames(); en.hasMoreElements();) {
			String name = (String) en.nextElement();
			System.out.println(new StringBuffer(name).append("\t\t").append(request.getParameter(name)).toString());
		}
		System.out.println("========================================================");
	}

	/**
	 * Handles the HTTP <code>GET</code> method.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		processRequest(request, response);
	}

	//--------------------------------------------------------------------------
	/**
	 * Handles the HTTP <code>POST</code> method.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		processRequest(request, response);
	}

	//--------------------------------------------------------------------------
	public void reDir(String URL, HttpServletResponse response) {

		// Redirects to the encoded URL; on failure an error page is written instead.

		try {
			// encodeRedirectURL adds the session id to the URL when the container needs it.
			response.sendRedirect(response.encodeRedirectURL(URL));
		} catch (Throwable e) {
			try {
				hlError(response.getWriter(), e, new StringBuffer("hlServlet: Redirect to [").append(URL).append("] failed!").toString());
			} catch (IOException ex) {
				System.err.println(
				  "*** SEVERE ActionServlet ERROR *** ActionServlet redirect failed and response.getWriter() throwed IOException. Stack trace follows:");
				e.printStackTrace();
				ex.printStackTrace();
			}
		}
	}

	//----------------------------------------------------------------------
	/** Writes an HTML error page with the reason and the stack trace. */
	public void hlError(PrintWriter writer, Throwable e, String reason) {
		// The reason is HTML-escaped because it holds request-supplied names.
		writer.println("<TABLE border=\"0\"><TR bgcolor=\"#AAAAFF\"><TD><H1>hlServlet :</H1></TD></TR>");
		writer.println(new StringBuffer("<TR><TD>&nbsp;<BR/><B><U>Reason : ").append(ErrorReport.escapeHtml(reason)).append("</U></B></TD></TR>").toString());
		writer.println("<TR><TD>&nbsp;<BR/>StackTrace:<BR/>");

		ErrorReport.report(writer, e);

		writer.println("</TD></TR></TABLE>");
	}

	// Getters and setters

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getActionPackage() {
		return actionPackage;
	}

	public void setActionPackage(String actionPackage) {
		this.actionPackage = actionPackage;
	}

}
