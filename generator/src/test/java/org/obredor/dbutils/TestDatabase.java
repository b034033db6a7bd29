/*
 * Starts an in-memory HSQLDB server once per JVM, creates a four-table schema plus one view, and
 * returns a new connection on each call; stdout captures console output for the dump tests. The
 * static url doubles as the started flag, and connect is synchronized so that two first callers
 * cannot both start a server.
 */
package org.obredor.dbutils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.hsqldb.server.Server;

/**
 * Starts, once for all the tests, an HSQLDB server on a free port with a small schema, and opens
 * it through the SQL Server driver stand-in.
 */
public class TestDatabase {

	public static String url;

	public static synchronized Connection connect() throws Exception {
		if (url == null) {
			// Port 0 makes the OS choose a free port, and the socket is closed so that the server
			// can bind that same port.
			ServerSocket free = new ServerSocket(0);
			int port = free.getLocalPort();
			free.close();
			Server server = new Server();
			server.setLogWriter(null);
			server.setErrWriter(null);
			server.setPort(port);
			server.setDatabaseName(0, "shop");
			server.setDatabasePath(0, "mem:shop");
			server.start();
			// Registers with DriverManager the driver that the url below selects.
			Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
			url = "jdbc:microsoft:sqlserver://localhost:" + port + ";DatabaseName=shop";
			Statement st = DriverManager.getConnection(url, "sa", "").createStatement();
			st.execute("CREATE TABLE author (id int PRIMARY KEY, name varchar(40) NOT NULL, born smallint)");
			// authorId is quoted, so it keeps its mixed case while unquoted names are upper-cased;
			// the tests look up AuthorId by that spelling.
			st.execute("CREATE TABLE book (id int PRIMARY KEY, title varchar(60) NOT NULL, \"authorId\" int,"
					+ " price decimal(10,2), CONSTRAINT fk_book_author FOREIGN KEY (\"authorId\") REFERENCES author(id))");
			// EDITION's two-column primary key is what fk_review_edition references, giving the
			// composite foreign key the tests check.
			st.execute("CREATE TABLE edition (book_id int, no int, printed datetime, copies numeric(9) NOT NULL,"
					+ " PRIMARY KEY (book_id, no))");
			st.execute("CREATE TABLE review (id int PRIMARY KEY, book_id int, edition_no int, reviewer int,"
					+ " CONSTRAINT fk_review_edition FOREIGN KEY (book_id, edition_no) REFERENCES edition(book_id, no),"
					+ " CONSTRAINT fk_review_author FOREIGN KEY (reviewer) REFERENCES author(id))");
			st.execute("CREATE VIEW cheap_book AS SELECT id, title FROM book WHERE price < 10");
		}
		return DriverManager.getConnection(url, "sa", "");
	}

	/** Runs r and returns what it printed to System.out. */
	public static String stdout(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			r.run();
		} finally {
			// System.out is restored in finally even when r throws, so later tests print to the
			// console again.
			System.setOut(old);
		}
		return out.toString();
	}
}
