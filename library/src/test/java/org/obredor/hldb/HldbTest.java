/*
 * Exercises the hldb library against an in-memory HSQLDB server that startServer starts once for
 * the whole class. startServer also fills an item table and compiles the query file into stored
 * procedures. The tests then run those procedures through CS, or parse the file with a recording
 * server and no database. Others check the built procedure text, the statement and connection
 * pools, and calls on a caller's own connection. The static server, url and queryFile are shared
 * by every test, so prices changed by one test stay visible to later ones.
 */
package org.obredor.hldb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;

import org.hsqldb.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obredor.hldb.compilers.QueryCompiler;
import org.obredor.hldb.exceptions.KeyAlreadyExistsException;
import org.obredor.hldb.pools.ConnectionPoolProvider;
import org.obredor.hldb.pools.ConnectionProviderI;
import org.obredor.hldb.pools.SimpleConProvider;
import org.obredor.hldb.servers.DBServerI;
import org.obredor.hldb.servers.SqlServer;

public class HldbTest {

	private static Server server;
	private static String url;
	private static String queryFile;

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 lets the system choose a free port; the socket is closed so the HSQLDB
		// server can bind that port itself.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		server = new Server();
		server.setLogWriter(null);
		server.setErrWriter(null);
		server.setPort(port);
		server.setDatabaseName(0, "obredor");
		// The "mem:" path keeps the database in memory, so each run starts from only the two rows
		// inserted below.
		server.setDatabasePath(0, "mem:obredor");
		server.start();
		// Loading the class runs its static block, which registers it with DriverManager so the
		// url below finds a driver.
		Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
		url = "jdbc:microsoft:sqlserver://localhost:" + port + ";DatabaseName=obredor";
		Statement st = DriverManager.getConnection(url, "sa", "").createStatement();
		st.execute("CREATE TABLE item (id int PRIMARY KEY, name varchar(40), price numeric(10,2))");
		st.execute("INSERT INTO item VALUES (1, 'pen', 1.50), (2, 'ink', 4.00)");
		// The query file is read from the test classpath next to this class; Add and setQueryFile
		// take it as a path string.
		queryFile = new File(HldbTest.class.getResource("items.hl_sql").toURI()).getPath();
		// the procedures are made once, as a build would
		QueryCompiler qc = new QueryCompiler();
		qc.setConnection(url);
		qc.setQueryFile(queryFile);
		qc.execute();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The library as a program loads it at run time: the procedures exist already. */
	private static CS loadCalls() throws Exception {
		Common.setCreateSPs(false);
		CS cs = new CS(new ConnectionPoolProvider(url, 2));
		new Sql(cs, SqlServer.class).Add(queryFile, 5);
		return cs;
	}

	@Test
	public void compiledProceduresAnswerFromTheTable() throws Exception {
		CS cs = loadCalls();
		assertEquals("ink", cs.execCS("itemName", 2));
		// An id with no row gives null rather than an exception.
		assertNull(cs.execCS("itemName", 7));
		assertEquals("pen", cs.execCS("itemNameIfPositive", 1));

		// Parameters follow the ? order of setPrice's UPDATE, price first and then id, as the
		// recorded text in sqlReadsEveryFormOfTheQueryFile shows.
		CallableStatement set = cs.allocCS("setPrice");
		set.setBigDecimal(1, new BigDecimal("2.25"));
		set.setInt(2, 1);
		set.execute();
		cs.freeCS(set);
		cs.execCS("doublePrices");
		Statement st = DriverManager.getConnection(url).createStatement();
		ResultSet rs = st.executeQuery("SELECT price FROM item WHERE id = 1");
		rs.next();
		// Worked value: 2.25 doubled by doublePrices gives 4.50; the scale of 2 matters because
		// BigDecimal.equals compares scale, so 4.5 would not match.
		assertEquals(new BigDecimal("4.50"), rs.getBigDecimal(1));

		// The key countAgain maps to the procedure hlSql_itemCount, which counts the table's two
		// rows.
		assertEquals(2, cs.execCSID(cs.allocCS("countAgain")));
	}

	/**
	 * Static because Sql is given only RecordingServer's class, so its instances can reach no
	 * per-test state; the test clears it before use.
	 */
	static List created = new ArrayList();

	/** Records the procedures that Sql asks for instead of making them. */
	public static class RecordingServer implements DBServerI {
		/**
		 * Builds one entry per procedure as "key: sql / name type ... / paramCount"; a plain ? has
		 * a null name, as the expected text shows.
		 */
		public void CreateStoredProcedure(String key, String sql, Stack params, int paramCount) {
			StringBuffer s = new StringBuffer(key).append(": ").append(sql).append(" /");
			for (int i = 0; i < params.size(); i++) {
				NamedParam np = (NamedParam) params.get(i);
				s.append(" ").append(np.name).append(" ").append(np.type);
			}
			created.add(s.append(" / ").append(paramCount).toString());
		}

		public void spCreator(ConnectionProviderI conprov) {
		}
	}

	@Test
	public void sqlReadsEveryFormOfTheQueryFile() throws Exception {
		final TreeMap calls = new TreeMap();
		// Overriding addSqlCall captures the call text Sql builds for each key, so no connection
		// is needed and null is passed.
		CS cs = new CS(null) {
			public synchronized void addSqlCall(String key, String sql, int rst, int rsc, int maxInPool) {
				calls.put(key, sql);
			}
		};
		created.clear();
		Sql sql = new Sql(cs, RecordingServer.class);
		sql.Add(queryFile, 1);
		// Mixes a plain ? with a named |c,int| marker: the marker becomes @c, the call gets two
		// placeholders, and the line after the SQL gives the plain ? its type.
		sql.AddSql("mixed", "SELECT a FROM t WHERE b = ? AND c = |c,int|\nint", 1);

		assertEquals("{call hlSql_itemName(?)}", calls.get("itemName"));
		assertEquals("{call hlSql_itemNameIfPositive(?)}", calls.get("itemNameIfPositive"));
		assertEquals("{call hlSql_setPrice(?,?)}", calls.get("setPrice"));
		assertEquals("{call hlSql_doublePrices()}", calls.get("doublePrices"));
		assertEquals("{call hlSql_itemCount()}", calls.get("countAgain"));
		assertEquals("{call hlSql_mixed(?,?)}", calls.get("mixed"));
		// Entries follow the order of the file and then mixed; itemCount appears under its
		// procedure name although its call key is countAgain, and doublePrices keeps its line
		// breaks.
		assertEquals("[itemName: SELECT name FROM item WHERE id = ? / null int / 1, "
				+ "itemNameIfPositive: SELECT name FROM item WHERE id = @id AND @id > 0 / id int / 1, "
				+ "setPrice: UPDATE item SET price = ? WHERE id = ? / null numeric(10,2) null int / 2, "
				+ "doublePrices: UPDATE item\nSET price = price * 2\n / / 0, "
				+ "itemCount: SELECT COUNT(*) FROM item / / 0, "
				+ "mixed: SELECT a FROM t WHERE b = ? AND c = @c / null int c int / 2]", created.toString());

		try {
			sql.Add(new StringReader("# header\n\nSELECT 1\n"), 0, 0, 1);
			fail("a line outside a section must be refused");
		} catch (Exception e) {
			assertEquals("hlSql: '[' expected at line 3. Found [SELECT 1] instead.", e.getMessage());
		}
	}

	@Test
	public void aRepeatedLastParameterLeavesNoTrailingComma() throws Exception {
		// "id" is given twice, the second time as the last entry; the expected header lists it
		// once, with no comma after the final parameter.
		Stack params = new Stack();
		String[] names = { "id", "name", "id" };
		for (int i = 0; i < names.length; i++) {
			NamedParam np = new NamedParam();
			np.name = names[i];
			np.type = i == 1 ? "varchar(40)" : "int";
			params.push(np);
		}
		SqlServer server = new SqlServer();
		server.spCreator(new SimpleConProvider(DriverManager.getConnection(url)));
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// With debug on, the procedure text is printed to System.out, captured here; the finally
		// restores System.out and debug even if creation fails.
		System.setOut(new PrintStream(printed));
		Common.setCreateSPs(true);
		Common.setDebug(true);
		try {
			server.CreateStoredProcedure("byIdAndName", "SELECT price FROM item WHERE id = @id AND name = @name", params, 2);
		} finally {
			Common.setDebug(false);
			System.setOut(old);
		}
		assertTrue(printed.toString().contains("CREATE PROCEDURE hlSql_byIdAndName\n@id int,@name varchar(40)\nAS\n"));
	}

	@Test
	public void statementsArePooledUpToMaxInPool() throws Exception {
		ConnectionProviderI con = new SimpleConProvider(DriverManager.getConnection(url));
		// The last argument caps how many freed statements the pool keeps, here one.
		AvailCS pool = new AvailCS(con, "{call hlSql_itemName(?)}", 1);
		CallableStatement a = pool.allocCS();
		CallableStatement b = pool.allocCS();
		assertNotSame(a, b);
		// The count covers statements handed out, not only those kept in the pool.
		assertEquals(2, pool.getCSCount());
		pool.freeCS(a);
		pool.freeCS(b); // the pool holds one: b is closed
		assertTrue(b.isClosed());
		assertEquals(1, pool.getCSCount());
		// The statement kept in the pool is handed out again instead of a new one.
		assertSame(a, pool.allocCS());

		CS cs = new CS(con);
		cs.addSqlCall("name", "{call hlSql_itemName(?)}", 1);
		try {
			cs.addSqlCall("name", "{call hlSql_itemCount()}", 1);
			fail("a key is added once");
		} catch (KeyAlreadyExistsException expected) {
		}
		// An unknown key gives null.
		assertNull(cs.allocCS("nope"));
		CallableStatement c = cs.allocCS("name");
		c.setInt(1, 1);
		assertNull(cs.freeCS(c));
		// The freed statement is reused for the same key.
		assertSame(c, cs.allocCS("name"));
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		cs.dumpAllocated(new PrintStream(dump));
		// dumpAllocated lists the statements currently handed out, which includes c.
		assertTrue(dump.toString().contains(c.toString()));
	}

	@Test
	public void transactionalCallsRunOnTheCallersConnection() throws Exception {
		CS cs = loadCalls();
		Connection con = DriverManager.getConnection(url);
		// Autocommit is off so the rollback can undo the update, which runs on con rather than on
		// a pooled connection.
		con.setAutoCommit(false);
		CallableStatement set = cs.allocTransactionalCS(con, "setPrice");
		set.setBigDecimal(1, new BigDecimal("99.00"));
		set.setInt(2, 2);
		set.execute();
		con.rollback();
		ResultSet rs = con.createStatement().executeQuery("SELECT price FROM item WHERE id = 2");
		rs.next();
		// Only inequality is checked, since the price of id 2 can be 4.00 or 8.00 depending on
		// whether doublePrices ran earlier.
		assertFalse(new BigDecimal("99.00").equals(rs.getBigDecimal(1)));
		assertNull(cs.allocTransactionalCS(con, "nope"));
	}

	@Test
	public void connectionPoolHandsOutItsConnectionsInTurn() throws Exception {
		ConnectionPoolProvider pool = new ConnectionPoolProvider(url, 2);
		Connection a = pool.allocConnection();
		Connection b = pool.allocConnection();
		assertNotSame(a, b);
		// With two connections, the third request returns the first again: they are handed out in
		// turn and shared, not held exclusively.
		assertSame(a, pool.allocConnection());
		assertSame(b, pool.allocConnection());
	}
}
