/*
 * Generates Java source for database tables by building a JDOM XML description of each table and
 * running it through an XSLT stylesheet named in a template element. convertAll walks the
 * catalog's tables whose type matches each convertType in the template and calls convert for each
 * one. It then writes each result either to its own file under outputDir or appended to one shared
 * outputFile. convert fills the outputJavaCode field, which saveToFile, getJavaCode and convertAll
 * read afterwards, so convert must run before them.
 */
package org.obredor.oodb;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.obredor.dbutils.ColumnInfo;
import org.obredor.dbutils.CrossReferenceInfo;
import org.obredor.dbutils.DBInfo;
import org.obredor.dbutils.PrimaryKeyInfo;
import org.obredor.dbutils.TableInfo;
import org.obredor.oodb.db.DbI;
import org.obredor.oodb.templates.ResourceHolder;
import org.obredor.utils.various.XmlUtils;
import org.jdom.Element;
import org.jdom.transform.JDOMSource;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class TableToClass {
	private final String encoding = "UTF-8";
	private String catalog;
	/**
	 * Holds the most recent result of convert; saveToFile, getJavaCode and convertAll all read it.
	 */
	private String outputJavaCode;
	private DBInfo dbInfo;
	/**
	 * Supplies the child texts ext, outputDir, outputFile, package, extends and file, plus the
	 * convertType children; ext, outputFile, package and extends may be absent.
	 */
	private Element template;
	private Element commonParams;
	private DbI dbi;

	public TableToClass(DBInfo dbInfo, Element template, Element commonParams,
			String catalog, DbI dbi) {
		super();
		this.catalog = catalog;
		this.dbInfo = dbInfo;
		this.dbi = dbi;
		this.template = template;
		this.commonParams = commonParams;
	}

	/**
	 * Appends the template's ext text only when addExt is set and ext exists, then turns every
	 * space into an underscore; e.g. table "Order Lines" with ext "Bean" gives "Order_LinesBean".
	 */
	public String fixTableName(String t, boolean addExt) {
		addExt = addExt && (template.getChildText("ext") != null);
		String t1 = addExt ? t + template.getChildText("ext") : t;
		t1 = t1.replaceAll(" ", "_");
		return t1;
	}

	public void convertAll(int debugLevel) throws SQLException, SAXException,
			TransformerException, IOException {
		Iterator itct = template.getChildren("convertType").iterator();
		String path = template.getChildText("outputDir");
		String outfile = template.getChildText("outputFile");
		String package_ = template.getChildText("package");

		FileOutputStream os = null;
		OutputStreamWriter osw = null;
		// With outputFile set, one writer stays open for the whole run and each converted table's
		// code is appended to it in turn; otherwise each table gets its own file.
		if (outfile != null) {
			os = new FileOutputStream(outfile);
			osw = new OutputStreamWriter(os, encoding);
		}

		try {
			while (itct.hasNext()) {
				Element ctEl = (Element) itct.next();
				String convertType = ctEl.getText();

				Iterator it = dbInfo.getTables(catalog).values().iterator();
				while (it.hasNext()) {
					TableInfo ti = (TableInfo) it.next();
					// Only tables whose type text equals the current convertType and that the DbI
					// does not flag as system objects are converted; the rest are reported only
					// when debugLevel is above zero.
					if (ti.getTABLE_TYPE().equals(convertType)
							&& !dbi.isSystemObject(ti.getTABLE_NAME())) {
						String table = ti.getTABLE_NAME();
						System.out.println("\n[Converting :" + catalog + "."
								+ table + "]");
						convert(table, package_, debugLevel);
						if (os == null) {
							// path is concatenated directly, so outputDir must end with its own
							// separator; e.g. "src/" and table "Order Lines" with ext "Bean" give
							// "src/Order_LinesBean.java".
							saveToFile(path + fixTableName(table, true) + ".java");
						} else {
							osw.write(outputJavaCode);
						}
					} else {
						if (debugLevel > 0) {
							System.out.println("[skipped "
									+ ti.getTABLE_NAME()
									+ " "
									+ ti.getTABLE_TYPE()
									+ "]");
						}
					}
				}
			}
		} finally {
			// osw is closed before os so that encoded output still buffered in the writer reaches
			// the stream first.
			if (os != null) {
				osw.close();
				os.close();
			}
		}
	}

	/**
	 * Assembles a ROOT element holding a copy of the template, a copy of commonParams, CLASSINFO,
	 * CLASSNAME, one element per column, PRIMARYKEYS and CROSSREFERENCES. It transforms ROOT with
	 * the stylesheet named by the template's file text, then stores the text in outputJavaCode and
	 * returns it.
	 */
	public String convert(String table, String package_, int debugLevel)
			throws SQLException, SAXException, TransformerException,
			IOException {
		Element root = new Element("ROOT");
		// The template is cloned so the ## substitution in extends applies only to this table's
		// document and leaves the shared template unchanged for the next table.
		Element ctemp = (Element) this.template.clone();
		String extendsName = ctemp.getChildText("extends");
		if (extendsName != null) {
			// e.g. extends "Base##" for table "Order Lines" becomes "BaseOrder_Lines"; no ext is
			// appended here.
			extendsName = extendsName.replaceAll("##", fixTableName(table, false));
			ctemp.getChild("extends").setText(extendsName);
		}
		root.addContent(ctemp);
		if (this.commonParams != null)
			root.addContent((Element) this.commonParams.clone());
		Element classInfo = new Element("CLASSINFO");
		classInfo.setAttribute("tableName", table);
		if (package_ != null) {
			classInfo.setAttribute("package", package_);
		}
		root.addContent(classInfo);

		root.addContent(new Element("CLASSNAME").setText(fixTableName(table,
				true)));
		Iterator it = dbInfo.getColumnsIterator(catalog, table);
		while (it.hasNext()) {
			ColumnInfo ci = (ColumnInfo) it.next();
			System.out.print(ci.getCOLUMN_NAME());
			Element cie = ci.toXML(dbi);
			// hasMore is "1" on every column element except the last, which gets "0", so the
			// stylesheet can tell where separators belong.
			if (it.hasNext()) {
				cie.setAttribute("hasMore", "1");
				System.out.print(",");
			} else {
				cie.setAttribute("hasMore", "0");
			}
			root.addContent(cie);
		}
		Iterator itpk = dbInfo.getPrimaryKeys(catalog, table).values()
				.iterator();
		// PRIMARYKEYS is added only when the table has at least one key column; commaSep and
		// commaSepJavaType list keys in iteration order, e.g. keys A and B of types int and String
		// give "A,B" and "int A,String B".
		if (itpk.hasNext()) {
			TreeMap col = dbInfo.getColumns(catalog, table);
			Element pke = new Element("PRIMARYKEYS");
			root.addContent(pke);
			String commaSep = "";
			String commaSepJT = "";
			while (itpk.hasNext()) {
				PrimaryKeyInfo pki = (PrimaryKeyInfo) itpk.next();
				Element pkie = pki.toXML(dbInfo, dbi);
				pke.addContent(pkie);
				commaSep = commaSep + pki.getCOLUMN_NAME();
				ColumnInfo ci = (ColumnInfo) col.get(pki.getCOLUMN_NAME());
				commaSepJT = commaSepJT + ci.getJavaType(dbi) + " "
						+ pki.getCOLUMN_NAME();
				if (itpk.hasNext()) {
					pkie.setAttribute("hasMore", "1");
					commaSep = commaSep + ",";
					commaSepJT = commaSepJT + ",";
				} else {
					pkie.setAttribute("hasMore", "0");
				}
			}
			pke.setAttribute("commaSep", commaSep);
			pke.setAttribute("commaSepJavaType", commaSepJT);
		}
		// CROSSREFERENCES is always added, even when empty; each list in the matched map becomes
		// one RELATIONSHIP, named and targeted from the FK_NAME and PKTABLE_NAME of its first
		// entry.
		Element cre = new Element("CROSSREFERENCES");
		root.addContent(cre);
		TreeMap tmcr = dbInfo.getCrossReferencesMatched(catalog, table);
		Iterator itcr = tmcr.values().iterator();
		while (itcr.hasNext()) {
			LinkedList ll = (LinkedList) itcr.next();
			Iterator itll = ll.iterator();
			Element relationship = null;
			String crcs = "";
			String crcsFK = "";
			String crcsjtFK = "";
			String crcsPK = "";
			String crcsjtPK = "";
			while (itll.hasNext()) {
				CrossReferenceInfo cri = (CrossReferenceInfo) itll.next();
				if (relationship == null) {
					relationship = new Element("RELATIONSHIP");
					cre.addContent(relationship);
					relationship.setAttribute("name", cri.getFK_NAME());
					relationship.setAttribute("references", cri.getPKTABLE_NAME());
				}
				Element crie = cri.toXML(dbInfo, dbi);
				// helpStr joins FK column names with no separator, unlike the comma-separated FK
				// and PK lists built alongside it.
				crcs = crcs + cri.getFKCOLUMN_NAME();
				crcsFK = crcsFK + cri.getFKCOLUMN_NAME();
				crcsjtFK = crcsjtFK
						+ dbi.getJavaType(cri.getFKCOLUMNInfo(dbInfo))
								.getJavaType() + " " + cri.getFKCOLUMN_NAME();
				crcsPK = crcsPK + cri.getPKCOLUMN_NAME();
				crcsjtPK = crcsjtPK
						+ dbi.getJavaType(cri.getPKCOLUMNInfo(dbInfo))
								.getJavaType() + " " + cri.getPKCOLUMN_NAME();
				if (itll.hasNext()) {
					crie.setAttribute("hasMore", "1");
					crcsFK = crcsFK + ",";
					crcsjtFK = crcsjtFK + ",";
					crcsPK = crcsPK + ",";
					crcsjtPK = crcsjtPK + ",";
				} else {
					crie.setAttribute("hasMore", "0");
				}
				relationship.addContent(crie);
			}
			// A relationship element exists only if its list had at least one entry, so an empty
			// list adds nothing.
			if (relationship != null) {
				relationship.setAttribute("helpStr", crcs);
				relationship.setAttribute("commaSepFK", crcsFK);
				relationship.setAttribute("commaSepJavaTypeFK", crcsjtFK);
				relationship.setAttribute("commaSepPK", crcsPK);
				relationship.setAttribute("commaSepJavaTypePK", crcsjtPK);
			}
		}
		if (debugLevel > 0) {
			System.out.println();
			XmlUtils.dumpXML(root, "XML dump of " + table);
		}
		StringWriter sw = new StringWriter();
		Transform(template.getChildText("file"), root, sw);
		outputJavaCode = sw.toString();
		return outputJavaCode;
	}

	/**
	 * Maps a stylesheet resource name to its compiled Templates, so each stylesheet is parsed once
	 * per TableToClass instance while every call still gets a fresh Transformer.
	 */
	private Hashtable templateCache = new Hashtable();

	/**
	 * Compiles the named stylesheet on first use through a SAX reader from XMLReaderFactory, which
	 * honours the org.xml.sax.driver property, then transforms the JDOM element into output.
	 */
	public void Transform(String xsl, Element xml, Writer output)
			throws SAXException, TransformerException, IOException {

		InputStream xslStream = null;
		try {
			Templates templates = (Templates) templateCache.get(xsl);

			if (templates == null) {
				// Stylesheet names resolve relative to ResourceHolder's classpath location.
				// The stream is closed in the finally block whether or not compilation succeeds.
				xslStream = ResourceHolder.class.getResourceAsStream(xsl);

				XMLReader reader = XMLReaderFactory.createXMLReader();
				SAXSource source = new SAXSource(reader, new InputSource(
						xslStream));
				TransformerFactory factory = TransformerFactory.newInstance();
				templates = factory.newTemplates(source);
				templateCache.put(xsl, templates);
			}

			Transformer transformer = templates.newTransformer();
			JDOMSource jdomSource = new JDOMSource(xml);
			transformer.transform(jdomSource, new StreamResult(output));
		} finally {
			if (xslStream != null)
				xslStream.close();
		}

	}

	/**
	 * Writes the last convert result as UTF-8 to fileName, replacing any existing file.
	 */
	public void saveToFile(String fileName) throws IOException {
		FileOutputStream os = new FileOutputStream(fileName);
		OutputStreamWriter osw = new OutputStreamWriter(os, encoding);

		osw.write(outputJavaCode);
		osw.close();
		os.close();
	}

	public String getJavaCode() {
		return outputJavaCode;
	}

	public void setJavaCode(String javaCode) {
		outputJavaCode = javaCode;
	}

}
