package com.microsoft.jdbc.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN, not Microsoft's driver: SQL Server and its old JDBC driver can't be had here, so this
 * class takes the old driver's name and URLs and hands the work on to an HSQLDB server.
 *
 * jdbc:microsoft:sqlserver://HOST:PORT;DatabaseName=NAME;User=...;Password=... opens
 * jdbc:hsqldb:hsql://HOST:PORT/NAME in SQL Server syntax mode. The one statement HSQLDB can't take
 * as it is, the T-SQL "CREATE PROCEDURE name\n@a type,...\nAS\nbody" that hldb builds, is rewritten
 * into HSQLDB's form; everything else passes through unchanged.
 */
public class SQLServerDriver implements Driver {

	private static final String PREFIX = "jdbc:microsoft:sqlserver://";

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Properties props = new Properties();
		if (info != null)
			props.putAll(info);
		String[] parts = url.substring(PREFIX.length()).split(";");
		String database = "";
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq < 0)
				continue;
			String name = parts[i].substring(0, eq).trim();
			String value = parts[i].substring(eq + 1).trim();
			if (name.equalsIgnoreCase("DatabaseName"))
				database = value;
			else if (name.equalsIgnoreCase("User"))
				props.setProperty("user", value);
			else if (name.equalsIgnoreCase("Password"))
				props.setProperty("password", value);
		}
		String hostPort = parts[0].indexOf(':') < 0 ? parts[0] + ":1433" : parts[0];
		Connection con = new org.hsqldb.jdbc.JDBCDriver().connect(
				"jdbc:hsqldb:hsql://" + hostPort + "/" + database, props);
		Statement st = con.createStatement();
		st.execute("SET DATABASE SQL SYNTAX MSS TRUE");
		st.close();
		return (Connection) wrap(con, Connection.class);
	}

	/**
	 * Wraps a connection so that its statements rewrite CREATE PROCEDURE.
	 */
	private static Object wrap(final Object target, final Class type) {
		return Proxy.newProxyInstance(SQLServerDriver.class.getClassLoader(), new Class[] { type },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (type == Statement.class && args != null && args.length > 0
								&& args[0] instanceof String && m.getName().startsWith("execute"))
							args[0] = toHsqldb((String) args[0]);
						Object result;
						try {
							result = m.invoke(target, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
						if (type == Connection.class && m.getName().equals("createStatement"))
							return wrap(result, Statement.class);
						return result;
					}
				});
	}

	/**
	 * Rewrites "CREATE PROCEDURE name\n@p1 int,@n varchar(40)\nAS\nbody" into
	 * CREATE PROCEDURE name(IN "@p1" int, IN "@n" varchar(40)) with the body's @names quoted the
	 * same way, a SELECT body returning its rows as a dynamic result set. Other SQL is returned as
	 * it is.
	 */
	static String toHsqldb(String sql) {
		if (!sql.startsWith("CREATE PROCEDURE "))
			return sql;
		int nameEnd = sql.indexOf('\n');
		int as = sql.indexOf("\nAS\n", nameEnd);
		if (nameEnd < 0 || as < 0)
			return sql;
		String name = sql.substring("CREATE PROCEDURE ".length(), nameEnd).trim();
		String body = sql.substring(as + 4).trim();
		if (body.endsWith(";"))
			body = body.substring(0, body.length() - 1);

		StringBuffer cmd = new StringBuffer("CREATE PROCEDURE ").append(name).append("(");
		List params = splitParams(sql.substring(nameEnd + 1, as));
		for (Iterator it = params.iterator(); it.hasNext();) {
			String p = (String) it.next();
			int sp = p.indexOf(' ');
			String pname = p.substring(0, sp);
			cmd.append("IN \"").append(pname).append("\"").append(p.substring(sp));
			if (it.hasNext())
				cmd.append(", ");
			body = body.replaceAll(Pattern.quote(pname) + "(?![A-Za-z0-9_@#$])",
					Matcher.quoteReplacement("\"" + pname + "\""));
		}
		cmd.append(") ");
		if (body.regionMatches(true, 0, "SELECT", 0, 6))
			cmd.append("READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC DECLARE r CURSOR WITH RETURN FOR ")
					.append(body).append("; OPEN r; END");
		else
			cmd.append("MODIFIES SQL DATA BEGIN ATOMIC ").append(body).append("; END");
		return cmd.toString();
	}

	/**
	 * Splits "@a int,@b numeric(10,2)" at the commas outside parentheses.
	 */
	private static List splitParams(String s) {
		List params = new ArrayList();
		int depth = 0, start = 0;
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : ',';
			if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			else if (c == ',' && depth == 0) {
				String p = s.substring(start, i).trim();
				if (p.length() > 0)
					params.add(p);
				start = i + 1;
			}
		}
		return params;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
