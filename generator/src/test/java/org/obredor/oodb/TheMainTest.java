/*
 * Runs the code generator end to end against the shared test database, driven by a config XML
 * written into a temporary folder. It checks one bean per table in an output directory and that
 * these compile, all beans gathered in one output file with debug dumps, and the error messages
 * for a missing config, a missing file and an unsupported driver.
 */
package org.obredor.oodb;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.obredor.dbutils.TestDatabase;

public class TheMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.connect();
	}

	/**
	 * Writes a config with the given driver, the test database url, the debug level and one
	 * JavaClass.xsl template: suffix Bean, package gen, applied to TABLE objects. The output
	 * argument is spliced in as an outputDir or outputFile element, and the ## in extends becomes
	 * the table name, as BaseBOOK below shows.
	 */
	private String config(String driver, int debug, String output) throws Exception {
		File f = tmp.newFile("config.xml");
		OutputStreamWriter w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8);
		w.write("<config><database><connection><driver>" + driver + "</driver><string>" + TestDatabase.url
				+ "</string><user>sa</user><password></password></connection><debug>" + debug
				+ "</debug><catalog>PUBLIC</catalog><templates><commonParams><by>test</by></commonParams>"
				+ "<template><file>JavaClass.xsl</file><ext>Bean</ext>" + output
				+ "<package>gen</package><extends>Base##</extends><convertType>TABLE</convertType>"
				+ "</template></templates></database></config>");
		w.close();
		return f.getPath();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void oneCompilableClassPerTable() throws Exception {
		File out = tmp.newFolder("out");
		TheMain.main(new String[] { config("com.microsoft.jdbc.sqlserver.SQLServerDriver", 0,
				"<outputDir>" + out.getPath() + File.separator + "</outputDir>") });
		// The view CHEAP_BOOK yields no file because convertType is TABLE.
		String[] files = out.list();
		Arrays.sort(files);
		assertEquals("[AUTHORBean.java, BOOKBean.java, EDITIONBean.java, REVIEWBean.java]", Arrays.asList(files).toString());
		String book = read(new File(out, "BOOKBean.java"));
		assertTrue(book.startsWith("package gen;"));
		assertTrue(book.contains("public class BOOKBean extends BaseBOOK {"));
		// authorId is nullable, so its field is the wrapper Integer.
		assertTrue(book.contains("private Integer AuthorId;"));
		assertTrue(book.contains("public void setTITLE(String TITLE) {"));

		// with the base classes they name, the generated files compile
		File gen = new File(out, "gen");
		// Each bean extends a BaseX class that is not generated, so empty ones are written under
		// gen to let the compiler resolve them.
		gen.mkdir();
		String[] bases = { "AUTHOR", "BOOK", "EDITION", "REVIEW" };
		// args holds the four base sources, then the four beans taken from the sorted files, then
		// -d and the output directory.
		String[] args = new String[10];
		for (int i = 0; i < 4; i++) {
			File base = new File(gen, "Base" + bases[i] + ".java");
			Files.write(base.toPath(), ("package gen; public class Base" + bases[i] + " {}").getBytes());
			args[i] = base.getPath();
			args[4 + i] = new File(out, files[i]).getPath();
		}
		args[8] = "-d";
		args[9] = out.getPath();
		// With null streams the compiler uses the standard ones, and it returns 0 only when every
		// file compiles.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
	}

	@Test
	public void outputFileGathersAllAndDebugDumps() throws Exception {
		final File all = new File(tmp.getRoot(), "All.java");
		final String conf = config("com.microsoft.jdbc.sqlserver.SQLServerDriver", 1,
				"<outputFile>" + all.getPath() + "</outputFile>");
		// Debug 1 makes the run print XML dumps of the tables and a notice for the skipped view,
		// captured here.
		String printed = TestDatabase.stdout(new Runnable() {
			public void run() {
				TheMain m = new TheMain();
				m.setconfigfile(conf);
				m.execute();
			}
		});
		String code = read(all);
		// A single outputFile receives every bean, AUTHOR's before BOOK's.
		assertTrue(code.indexOf("class AUTHORBean") < code.indexOf("class BOOKBean"));
		assertTrue(code.contains("class REVIEWBean extends BaseREVIEW"));
		assertTrue(printed.contains("XML dump of BOOK"));
		assertTrue(printed.contains("<RELATIONSHIP name=\"FK_BOOK_AUTHOR\" references=\"AUTHOR\""));
		assertTrue(printed.contains("[skipped CHEAP_BOOK VIEW]"));
		assertTrue(printed.contains("===> DONE"));
	}

	@Test
	public void errorPaths() throws Exception {
		PrintStream old = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// stderr is captured, since each failing run below prints its error there rather than
		// throwing.
		System.setErr(new PrintStream(err));
		try {
			TheMain.main(new String[0]);
			new TheMain().execute();
			TheMain.main(new String[] { "no-such-config.xml" });
			TheMain.main(new String[] { config("org.hsqldb.jdbc.JDBCDriver", 0, "<outputDir>x/</outputDir>") });
		} finally {
			System.setErr(old);
		}
		String printed = err.toString();
		// Both main with no arguments and execute without setconfigfile print the no-config
		// message, so it must appear twice; split with -1 keeps trailing empty parts, so the piece
		// count minus one is exactly that number.
		assertEquals(2, printed.split("Error: no config file specified.", -1).length - 1);
		assertTrue(printed.contains("Error: config file no-such-config.xml not found."));
		assertTrue(printed.contains("Driver org.hsqldb.jdbc.JDBCDriver not supported."));
	}
}
