/*
 * Runs ActionServlet in an embedded Jetty server and drives it over HTTP. Two servlet instances
 * serve the same nested actions, one with debug on and an IMG init parameter, one with debug off;
 * the actions return XML for a template, text from the session's action history, or a redirect.
 * The get helper carries the session cookie between requests within one test, records the status
 * and Location, and reads error bodies too, so tests can check the servlet's error pages.
 */
package org.obredor.actionservlet;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActionServletTest {

	/** The web app's part: its templates lie beside this class, its actions within it. */
	public static class TestServlet extends ActionServlet {
		public TestServlet(boolean debug) {
			this.debug = debug;
		}

		public void init(ServletConfig config) throws ServletException {
			super.init(config);
			getConfig().setTemplateHolderClass(ActionServletTest.class);
			// Action names are appended to this prefix, so action=Page loads the nested class
			// ActionServletTest$Page.
			setActionPackage("org.obredor.actionservlet.ActionServletTest$");
		}
	}

	public static class Page extends Action {
		public int run() {
			xout = new Element("page").addContent(new Element("title").setText("Hi"));
			// The template name comes from the request, so one action can reach a found, a missing
			// and a broken template.
			XSLT = request.getParameter("xsl");
			return ACTION_XML;
		}
	}

	public static class Hist extends Action {
		public int run() {
			if (request.getParameter("clear") != null)
				clearLastActionsStack();
			updateLastActionsDepth();
			setAsLastAction(request.getParameter("name"));
			// The reply is the last action, a bar, then q taken from the request or from the
			// history, which actionHistoryLivesInTheSession traces step by step.
			out = new StringBuffer(getLastAction()).append("|").append(requestOrLastActionParam("q"));
			return ACTION_HTML;
		}
	}

	public static class Go extends Action {
		public int run() {
			out = new StringBuffer("/elsewhere");
			return ACTION_REDIRECT;
		}
	}

	private static Server jetty;
	private static String base;
	/**
	 * These are instance fields and JUnit makes a new instance per test, so each test starts with
	 * no cookie and thus in a new session.
	 */
	private String cookie;
	private int status;
	private String location;

	@BeforeClass
	public static void start() throws Exception {
		jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		// Port 0 binds a free port, and getLocalPort gives the real one once the server has
		// started.
		connector.setPort(0);
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/app");
		ServletHolder ctl = new ServletHolder("ctl", new TestServlet(true));
		// IMG is set only for ctl; the quiet servlet's reply of img=img shows the value used
		// without it.
		ctl.setInitParameter("IMG", "pics");
		context.addServlet(ctl, "/ctl");
		context.addServlet(new ServletHolder("quiet", new TestServlet(false)), "/quiet");
		jetty.setHandler(context);
		jetty.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/app/";
	}

	@AfterClass
	public static void stop() throws Exception {
		jetty.stop();
	}

	private String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so the 302 and its Location header stay visible.
		c.setInstanceFollowRedirects(false);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		status = c.getResponseCode();
		location = c.getHeaderField("Location");
		String set = c.getHeaderField("Set-Cookie");
		if (set != null)
			cookie = set.substring(0, set.indexOf(';'));
		// For error statuses the body is on the error stream, and getInputStream would throw.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		return body.toString("UTF-8");
	}

	@Test
	public void xmlAnswerGoesThroughItsTemplate() throws Exception {
		assertEquals("<p>[Hi]\u00a0\u00a9 home=/app img=pics action=/app/ctl?action=</p>",
				get("ctl?action=Page&xsl=page.xsl"));
		// with debug off the template is read as a resource and kept
		for (int i = 0; i < 2; i++)
			assertEquals("<p>[Hi]\u00a0\u00a9 home=/app img=img action=/app/quiet?action=</p>",
					get("quiet?action=Page&xsl=page.xsl"));
	}

	@Test
	public void actionHistoryLivesInTheSession() throws Exception {
		// The first reply sets the session cookie; Main is the last action before any has been
		// recorded, and q comes from this request.
		assertEquals("Main|1", get("ctl?action=Hist&name=A&q=1"));
		// le=add goes one level deeper, making A the last action; this request has no q and none
		// is found for it.
		assertEquals("A|null", get("ctl?action=Hist&name=B&le=add"));
		assertEquals("A|2", get("ctl?action=Hist&name=B&q=2"));
		assertEquals("A|2", get("ctl?action=Hist&name=B"));
		// le=sub goes back a level, to Main with the q of 1 from the first request.
		assertEquals("Main|1", get("ctl?action=Hist&name=A&le=sub"));
		assertEquals("Main|null", get("ctl?action=Hist&name=C&clear=1"));
		assertEquals("Main|null", get("ctl?action=Hist&name=C&le=sub")); // no step below the first
	}

	@Test
	public void redirectAndErrorPages() throws Exception {
		get("ctl?action=Go");
		assertEquals(302, status);
		assertTrue(location.endsWith("/elsewhere"));

		// %3Cb%3E decodes to <b>, which the error page must show escaped and never as markup.
		String unknown = get("ctl?action=%3Cb%3ENope");
		assertTrue(unknown.contains("Reason : hlServlet: Action [org.obredor.actionservlet.ActionServletTest$&lt;b&gt;Nope] doesn't exist!"));
		assertFalse(unknown.contains("<b>Nope"));

		String missing = get("ctl?action=Page&xsl=nope.xsl");
		assertTrue(missing.contains("hlServlet: Template [nope.xsl] requested by action [Page] doesn't exist!"));

		// broken.xsl is read through the quiet servlet, and its failure to compile is reported on
		// the error page.
		String broken = get("quiet?action=Page&xsl=broken.xsl");
		assertTrue(broken.contains("hlServlet: Template [broken.xsl]  requested by action [Page] throwed a TransformerConfigurationException!"));
	}
}
