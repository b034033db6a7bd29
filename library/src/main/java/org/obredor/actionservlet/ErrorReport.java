package org.obredor.actionservlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/*
	This class produces string containing stack's backtrace information
	Error data are separated each line by <BR> (<...> included here)
	and small fonts is used.
*/

public class ErrorReport {

	public static String reportStr(Throwable e)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		e.printStackTrace(ps);
		// Escaping happens before any markup is added.
		String s = escapeHtml(os.toString());
		// The first line holds the exception type and message, and it is made bold.
		int idx = s.indexOf("\n");
		s=new StringBuffer("<font color=\"red\" size=\"+1\"><B>").append(s.substring(0, idx)).
        append("</B></font>").append(
            s.substring(idx)).toString();
		s = s.replaceAll("hlServlet", "<font color=\"red\">hlServlet</font>");
		return new StringBuffer("<font size=\"-1\">").append(s.replaceAll("\n", "<BR/>")).append(
          "</font>").toString();
	}

	// Escapes HTML special characters so request data cannot inject markup
	static String escapeHtml(String s)
	{
		if (s == null)
			return s;
		// & must be replaced first, or the entities made by the later replacements would be
		// escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void report(PrintWriter writer, Throwable e)
	{
		writer.println(reportStr(e));
	}

}
