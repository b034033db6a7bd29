/*
 * Reads an XML configuration from the command line and, for each database element, opens a JDBC
 * connection and reads its metadata through DBInfo. It then runs TableToClass.convertAll once per
 * template. execute runs the same flow with the path given to setconfigfile.
 */
package org.obredor.oodb;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;
import java.util.List;

import org.obredor.dbutils.DBInfo;
import org.obredor.oodb.db.DbI;
import org.obredor.oodb.db.SqlServer;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TheMain {
	private String configFile = null;

	public TheMain() {
		super();
	}

	public void execute() {
		main(new String[] { configFile });
	}

	public void setconfigfile(String file) {
		configFile = file;
	}

	public static void main(String[] args) {
		// Sets a default SAX parser only when none is configured; XMLReaderFactory in
		// TableToClass.Transform reads this property.
		String saxDriver = System.getProperty("org.xml.sax.driver");
		if (saxDriver == null) {
			System.setProperty("org.xml.sax.driver","org.apache.crimson.parser.XMLReaderImpl");
		}
		if (args.length == 0 || args[0] == null) {
			System.err.println("Error: no config file specified.");
			return;
		}
		File confFile = new File(args[0]);
		if (!confFile.exists()) {
			System.err.println("Error: config file " + args[0] + " not found.");
			return;
		}
		try {
			SAXBuilder sb = new SAXBuilder();
			Document doc = sb.build(confFile);
			Element root = doc.getRootElement();
			List databases = root.getChildren("database");
			Iterator itdb = databases.iterator();
			while (itdb.hasNext()) {
				Element database = (Element) itdb.next();
				Element connection = database.getChild("connection");
				Element debugE = database.getChild("debug");
				// The debug element is required: a missing element or non-numeric text throws, and
				// the catch below reports it and stops all remaining databases.
				int debugLevel = Integer.valueOf(debugE.getText()).intValue();
				String driver = connection.getChildText("driver");
				// Only this SQL Server driver is accepted, matching the SqlServer DbI created
				// below; any other value aborts the run through the outer catch.
				if (!driver.equals("com.microsoft.jdbc.sqlserver.SQLServerDriver")) {
					throw new RuntimeException("Driver " + driver + " not supported.");
				}
				Class.forName(driver);
				DbI dbi = new SqlServer();
				Connection con = DriverManager.getConnection(connection
						.getChildText("string"),
						connection.getChildText("user"), connection.getChildText("password"));
				// The connection is closed after all templates for this database are processed,
				// even when one fails.
				try {
					DBInfo info = new DBInfo(con);
					Element templates = database.getChild("templates");
					Iterator it = templates.getChildren("template").iterator();
					while (it.hasNext()) {
						Element template = (Element) it.next();
						// Each template gets a fresh TableToClass, so stylesheet cache and output
						// state are not shared across templates; commonParams may be absent.
						TableToClass ttc = new TableToClass(info, template, 
								templates.getChild("commonParams"),database.getChildText("catalog"), dbi);
						ttc.convertAll(debugLevel);
					}
				} finally {
					con.close();
				}
			}
		} catch (Exception e) {
			System.err.println("Error occured. Please check your configuration.xml file.");
			e.printStackTrace();
		}
		System.out.println("\n===> DONE");
	}

}
