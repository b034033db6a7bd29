package org.obredor.actionservlet;

import java.io.Serializable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Element;

/**
 * This is an abstract class that all actions should extend.
 *
 */
public abstract class Action implements Serializable {

	/**
	 * The HttpSession associated with the current request.
	 */
	public HttpSession session = null;

	/**
	 * Session attribute names for the action history list and for the current index into it.
	 */
	public static final String lastEditorStr = "lastEditorLL";

	public static final String lastEditorDepth = "lastEditorDepth";

	private Config config;

	//--------------------------------------------------------------------------
	// Action used to receive the exit code constants.
	//--------------------------------------------------------------------------
	/**The run function should return one of these constants to indicate what kind of response is required. The 
	 * ActionServlet looks at this value like this:
	 * "control: switch (returnCode)
                { case ACTION_XML: //... and so on							*/
	//--------------------------------------------------------------------------
	public static final transient int ACTION_NULL = 0;
	/**
	 * Values run() may return. ACTION_NULL, or any other value, makes the servlet write no body.
	 */
	public static final transient int ACTION_XML = 1;
	public static final transient int ACTION_HTML = 2;
	public static final transient int ACTION_REDIRECT = 3;


	/**
	 * The HttpServletRequest associated with each request.
	 */
	public HttpServletRequest request;

	/**
	 * The HttpResponse we are processing.
	 */
	public HttpServletResponse response;

	/**
	 * When run() is called the resulting html is stored in this string.
	 */
	public StringBuffer out;

	/**
	 * Specifies the location of the XSL template to be used when generating
	 * the view text (if the run() function requested it be done).
	 */

	public String XSLT = null;

	/**
	 * The model element that the XSL template is applied to when an XML
	 * response is requested.
	 */

	public Element xout;

	//--------------------------------------------------------------------------
	// Initition stuff
	//--------------------------------------------------------------------------

	/**
	 * Returns the current session associated with this request, or if 
	 * the request does not have a session, creates one.
	 */
	public HttpSession getSession(boolean create) {
		// Once a session is found it is kept in the field, and later calls do not consult the
		// request again. A null result from create=false is not kept, so a later call retries.
		if (session == null) {
			session = request.getSession(create);
		}

		return session;
	}

	/**
	 * Returns the current session associated with this request, or if 
	 * the request does not have a session, creates one.
	 */
	public HttpSession getSession() {
		return getSession(true);
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	/**
	 * Implementations can override this method, to indicate what content type
	 * they are using. Default is "text/html; charset=UTF-8".
	 */
	public String ContentType() {
		return "text/html; charset=UTF-8";
	}

	/**
	 * Executes the action and returns one of the ACTION_* constants defined above.
	 * Any resulting text should be stored in the public out variable.
	 */
	public abstract int run();

	//--------------------------------------------------------------------------
	public void setXSLT(String XSLTFileName) {
		XSLT = XSLTFileName;
	}

	public String getXSLT() {
		return XSLT;
	}

	public Element getXout() {
		return xout;
	}

	public void setXout(Element xout) {
		this.xout = xout;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Returns Actions link, i.e. servlet name concatenated with action parameter name.
	 * Used to generate correct action links.
	 */
	public String getActionLink() {
		return getConfig().getActionLink();
	}

	//--------------------------------------------------------------------------
	/**
	 * Returns the previous action name in LastActionStack, or "Main".
	 */

	public String getLastAction() {

		// Expects setAsLastAction to have created both session attributes. A depth of 0 has no
		// previous entry and gives "Main".
		LinkedList ll = (LinkedList) getSession().getAttribute(lastEditorStr);
		int depth = ((Integer) getSession().getAttribute(lastEditorDepth)).intValue();
		if (depth - 1 >= 0) {
			LastActionStackStore las = (LastActionStackStore) ll.get(depth - 1);
			return las.getAction();
		} else {
			return "Main";
		}
	}

	
	//--------------------------------------------------------------------------
 	/**
	 * Pushes action into LastActionStack.
	 * Used by all actions.
	 */	
	public void setAsLastAction(String action) {

		LinkedList ll = (LinkedList)getSession().getAttribute(lastEditorStr);

		// The first call creates the history with depth 0.
		if (ll == null) {
			ll = new LinkedList();
			getSession().setAttribute(lastEditorStr, ll);
			getSession().setAttribute(lastEditorDepth, new Integer(0));
		}

		int depth = ((Integer) getSession().getAttribute(lastEditorDepth)).intValue();
		int sz = ll.size();
		LastActionStackStore le = new LastActionStackStore(action);
		// The depth decides the step. An empty history gets its first entry. At or past the end, a
		// new action is appended, while the same action as the last one lowers the depth by one
		// instead. Example: [A,B] at depth 2 with B gives depth 1. Inside the list, the entry at
		// the depth is replaced only when it names another action.
		if (sz == 0) {
			ll.add(le);
		} else if (depth >= sz) {
			LastActionStackStore last = (LastActionStackStore) ll.getLast();
			String s = last.getAction();
			if (s != null) {
				if (!s.equals(action))
					ll.add(le);
				else {
					getSession().setAttribute(lastEditorDepth, new Integer(depth - 1));
				}
			} else
					ll.add(le);
		} else {
			LastActionStackStore lep = (LastActionStackStore) ll.get(depth);
			if (!lep.getAction().equals(action)) {
				ll.set(depth, le);
			}
		}

	}

	//--------------------------------------------------------------------------
	public void setLastActionParam(String name, Object value) {
		setLastActionParam(name, value, 0);
	}

	/**
	 * ddepth counts back from the current depth, where 0 is the entry at the depth itself. The
	 * depth minus ddepth must index an existing entry.
	 */
	public void setLastActionParam(String name, Object value, int ddepth) {
		LinkedList ll = (LinkedList) getSession().getAttribute(lastEditorStr);
		int depth = ((Integer) getSession().getAttribute(lastEditorDepth)).intValue();
		((LastActionStackStore) ll.get(depth - ddepth)).setParam(name, value);
	}

	public Object getLastActionParam(String name) {
		return getLastActionParam(name, 0);
	}

	public Object getLastActionParam(String name, int ddepth) {
		LinkedList ll = (LinkedList) getSession().getAttribute(lastEditorStr);
		int depth = ((Integer) getSession().getAttribute(lastEditorDepth)).intValue();
		return ((LastActionStackStore) ll.get(depth - ddepth)).getParam(name);
	}

	public String requestOrLastActionParam(String name) {
		// A value in the request wins and is stored in the history, so later requests that omit it
		// get the stored one.
		String value = request.getParameter(name);
		if (value == null) {
			value = (String) getLastActionParam(name);
		} else {
			setLastActionParam(name, value);
		}
		return value;
	}

	//--------------------------------------------------------------------------
	// The Depth-Remover-Adder.
	//--------------------------------------------------------------------------
	public void updateLastActionsDepth() {
		// The "le" request parameter moves the depth: "add" moves one entry forward, "sub" one
		// back.
		String le = request.getParameter("le");
		if (le != null) {
			int depth = ((Integer) getSession().getAttribute(lastEditorDepth)).intValue();
			LinkedList ll = (LinkedList) getSession().getAttribute(lastEditorStr);
			// The depth stays within the stack: at most one past its last action, the place the
			// next setAsLastAction fills.
			if (le.equals("add") && ll != null && depth < ll.size()) {
				getSession().setAttribute(lastEditorDepth, new Integer(depth + 1));
			} else if (le.equals("sub") && depth > 0) {
				getSession().setAttribute(lastEditorDepth, new Integer(depth - 1));
			}
		}
	}

	public void clearLastActionsStack() {
		// Only the list is dropped. The next setAsLastAction sees null and resets the depth to 0.
		getSession().setAttribute(lastEditorStr, null);
	}

}
