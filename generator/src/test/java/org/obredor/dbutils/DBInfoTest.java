/*
 * Checks what DBInfo reads from the shared test schema: table types, declared column order against
 * name-sorted maps, composite primary keys, foreign keys grouped into lists, the XML attributes
 * the templates read, and the text dumps. Most tests share one static DBInfo opened before the
 * class runs. One test wraps the connection in dynamic proxies so the driver reports no
 * foreign-key names, to cover grouping by referenced table instead.
 */
package org.obredor.dbutils;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.obredor.oodb.db.SqlServer;

public class DBInfoTest {

	private static DBInfo info;

	@BeforeClass
	public static void connect() throws Exception {
		info = new DBInfo(TestDatabase.connect());
	}

	@Test
	public void tablesColumnsAndKeys() throws Exception {
		assertTrue(info.getDatabases().containsKey("PUBLIC"));
		TreeMap tables = info.getTables("PUBLIC");
		assertEquals("TABLE", ((TableInfo) tables.get("BOOK")).getTABLE_TYPE());
		assertEquals("VIEW", ((TableInfo) tables.get("CHEAP_BOOK")).getTABLE_TYPE());

		List inOrder = new ArrayList();
		// The iterator yields columns in declared order, while getColumns returns a TreeMap sorted
		// by key, so the same four names appear in two different orders.
		for (Iterator it = info.getColumnsIterator("PUBLIC", "BOOK"); it.hasNext();)
			inOrder.add(((ColumnInfo) it.next()).getCOLUMN_NAME());
		assertEquals("[ID, TITLE, AuthorId, PRICE]", inOrder.toString());
		assertEquals("[AuthorId, ID, PRICE, TITLE]", info.getColumns("PUBLIC", "BOOK").keySet().toString());

		TreeMap pk = info.getPrimaryKeys("PUBLIC", "EDITION");
		// EDITION's key map is sorted by name, but NO's KEY_SEQ of 2 gives its place in the key
		// (book_id, no).
		assertEquals("[BOOK_ID, NO]", pk.keySet().toString());
		assertEquals(2, ((PrimaryKeyInfo) pk.get("NO")).getKEY_SEQ());
	}

	@Test
	public void crossReferencesAreMatchedByForeignKeyName() throws Exception {
		TreeMap matched = info.getCrossReferencesMatched("PUBLIC", "REVIEW");
		assertEquals("[FK_REVIEW_AUTHOR, FK_REVIEW_EDITION]", matched.keySet().toString());
		// FK_REVIEW_EDITION spans book_id and edition_no, so its list holds one entry per column,
		// BOOK_ID first.
		List edition = (List) matched.get("FK_REVIEW_EDITION");
		assertEquals(2, edition.size());
		CrossReferenceInfo first = (CrossReferenceInfo) edition.get(0);
		assertEquals("BOOK_ID", first.getFKCOLUMN_NAME());
		assertEquals("EDITION", first.getPKTABLE_NAME());

		// a lower-case column name keys the column maps with its first letter upper-cased
		ColumnInfo authorId = (ColumnInfo) info.getColumns("PUBLIC", "BOOK").get("AuthorId");
		CrossReferenceInfo cri = authorId.getCrossReferenceInfo();
		assertEquals("AUTHOR", cri.getPKTABLE_NAME());
		// assertSame shows that getFKCOLUMNInfo resolves to the very ColumnInfo held in the
		// columns map, not an equal copy.
		assertSame(authorId, cri.getFKCOLUMNInfo(info));
		assertEquals("ID", cri.getPKCOLUMNInfo(info).getCOLUMN_NAME());
		assertNull(((ColumnInfo) info.getColumns("PUBLIC", "BOOK").get("TITLE")).getCrossReferenceInfo());
	}

	/** Answers as target does, but like a driver that names no foreign key. */
	private static Object unnamedKeys(final Object target, final Class type) {
		// Each proxy forwards every call to target, except a by-name read of FK_NAME, which yields
		// null; getMetaData and getImportedKeys results are wrapped in turn, so the null reaches
		// DBInfo along that path.
		return Proxy.newProxyInstance(DBInfoTest.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				// A getString by column index passes an Integer as args[0], which never equals
				// "FK_NAME", so only by-name reads are blanked.
				if (type == ResultSet.class && m.getName().equals("getString") && "FK_NAME".equals(args[0]))
					return null;
				Object result = m.invoke(target, args);
				if (type == Connection.class && m.getName().equals("getMetaData"))
					return unnamedKeys(result, DatabaseMetaData.class);
				if (m.getName().equals("getImportedKeys"))
					return unnamedKeys(result, ResultSet.class);
				return result;
			}
		});
	}

	@Test
	public void unnamedForeignKeysAreMatchedByTheTableTheyReference() throws Exception {
		DBInfo unnamed = new DBInfo((Connection) unnamedKeys(TestDatabase.connect(), Connection.class));
		TreeMap matched = unnamed.getCrossReferencesMatched("PUBLIC", "REVIEW");
		// With no names, the keys are grouped by the table they reference, so both columns of the
		// edition key still land in one list of two.
		assertEquals("[AUTHOR, EDITION]", matched.keySet().toString());
		assertEquals(2, ((List) matched.get("EDITION")).size());
	}

	@Test
	public void xmlThatTheTemplatesRead() throws Exception {
		SqlServer dbi = new SqlServer();
		ColumnInfo authorId = (ColumnInfo) info.getColumns("PUBLIC", "BOOK").get("AuthorId");
		Element col = authorId.toXML(dbi);
		// crossRef is "1" for a foreign-key column, primaryKey is empty for a non-key column, and
		// order is the 1-based position, with AuthorId third in BOOK.
		assertEquals("1", col.getAttributeValue("crossRef"));
		assertEquals("AUTHOR", col.getAttributeValue("FK_table"));
		assertEquals("", col.getAttributeValue("primaryKey"));
		assertEquals("3", col.getAttributeValue("order"));

		Element cr = authorId.getCrossReferenceInfo().toXML(info, dbi);
		// The nullable foreign-key side maps to the wrapper Integer, with .intValue() to unbox it,
		// while AUTHOR.ID, a non-null primary key, maps to int and pkNullable 0.
		assertEquals("Integer", cr.getAttributeValue("fkcolumnJavaType"));
		assertEquals(".intValue()", cr.getAttributeValue("fkcolumnJavaTypePrimitiveConverter"));
		assertEquals("int", cr.getAttributeValue("pkcolumnJavaType"));
		assertEquals("0", cr.getAttributeValue("pkNullable"));

		PrimaryKeyInfo no = (PrimaryKeyInfo) info.getPrimaryKeys("PUBLIC", "EDITION").get("NO");
		Element key = no.toXML(info, dbi);
		// NO is the second key column, so keySeq and the nested COLUMN element's primaryKeySeq are
		// both 2.
		assertEquals("2", key.getAttributeValue("keySeq"));
		assertEquals("2", key.getChild("COLUMN").getAttributeValue("primaryKeySeq"));
	}

	@Test
	public void dumps() {
		String views = TestDatabase.stdout(new Runnable() {
			public void run() {
				info.dumpCatalog("PUBLIC", "VIEW");
			}
		});
		// The tabs on both sides keep "\tBOOK\t" from matching inside the CHEAP_BOOK line, so the
		// check really tells the view-only dump from a full one.
		assertTrue(views.contains("\tCHEAP_BOOK\t"));
		assertFalse(views.contains("\tBOOK\t"));
		String all = TestDatabase.stdout(new Runnable() {
			public void run() {
				// A null type lists tables of every type, so BOOK appears here.
				info.dumpCatalog("PUBLIC", null);
				info.dumpTable("PUBLIC", "BOOK");
				info.dumpCrossReferences("PUBLIC", "BOOK");
			}
		});
		assertTrue(all.contains("\tBOOK\t"));
		assertTrue(all.contains("\t\tCOLUMN_NAME:AuthorId"));
		assertTrue(all.contains("[Reference:FK_BOOK_AUTHOR, BOOK(AuthorId)=>AUTHOR(ID)]"));
	}
}
