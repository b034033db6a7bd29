/*
 * Checks how SqlServer maps columns of the shared test schema to Java types, result-set getters,
 * java.sql.Types names, database type definitions and XML modes. The columns are read once into
 * static maps, so the tests that change a ColumnInfo's DATA_TYPE or TYPE_NAME set it back
 * afterwards, as every test shares these objects.
 */
package org.obredor.oodb.db;

import static org.junit.Assert.*;

import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.obredor.dbutils.ColumnInfo;
import org.obredor.dbutils.DBInfo;
import org.obredor.dbutils.TestDatabase;

public class SqlServerTest {

	private static TreeMap author, book, edition;
	private SqlServer dbi = new SqlServer();

	@BeforeClass
	public static void connect() throws Exception {
		DBInfo info = new DBInfo(TestDatabase.connect());
		author = info.getColumns("PUBLIC", "AUTHOR");
		book = info.getColumns("PUBLIC", "BOOK");
		edition = info.getColumns("PUBLIC", "EDITION");
	}

	@Test
	public void notNullGivesThePrimitiveAndNullableTheWrapper() {
		// ID is NOT NULL, so it gets the primitive int, needs neither allocation nor an unboxing
		// call, and is read with getInt.
		DbColumnConvert id = dbi.getJavaType((ColumnInfo) author.get("ID"));
		assertEquals("int", id.getJavaType());
		assertEquals("Integer", id.getAsObjectType());
		assertFalse(id.isAllocate());
		assertEquals("", id.getConvertorToPrimitive());
		assertEquals("Int", id.getResultSetCall());
		assertEquals("java.sql.Types.INTEGER", id.getJava_sql_type());

		// BORN is a nullable smallint, so it gets the wrapper Short, which is allocated and
		// unboxed with .shortValue().
		DbColumnConvert born = dbi.getJavaType((ColumnInfo) author.get("BORN"));
		assertEquals("Short", born.getJavaType());
		assertTrue(born.isAllocate());
		assertEquals(".shortValue()", born.getConvertorToPrimitive());

		// PRICE, a nullable decimal, gets Double; the Java type starts with a capital here because
		// it is the wrapper.
		DbColumnConvert price = dbi.getJavaType((ColumnInfo) book.get("PRICE"));
		assertEquals("Double", price.getJavaType());
		assertEquals(".doubleValue()", price.getConvertorToPrimitive());
	}

	@Test
	public void numericFloatAndDatetimeKeepTheirPrecision() {
		// COPIES is numeric(9) NOT NULL, so it maps to primitive double read with getDouble; set
		// to FLOAT below, it maps to double too.
		ColumnInfo copies = (ColumnInfo) edition.get("COPIES");
		DbColumnConvert numeric = dbi.getJavaType(copies);
		assertEquals("double", numeric.getJavaType());
		assertEquals("Double", numeric.getResultSetCall());
		copies.setDATA_TYPE(java.sql.Types.FLOAT);
		assertEquals("double", dbi.getJavaType(copies).getJavaType());
		copies.setDATA_TYPE(java.sql.Types.NUMERIC);

		// PRINTED is declared datetime and comes back as java.sql.Timestamp, read with
		// getTimestamp and tagged TIMESTAMP.
		DbColumnConvert printed = dbi.getJavaType((ColumnInfo) edition.get("PRINTED"));
		assertEquals("java.sql.Timestamp", printed.getJavaType());
		assertEquals("Timestamp", printed.getResultSetCall());
		assertEquals("java.sql.Types.TIMESTAMP", printed.getJava_sql_type());
	}

	@Test
	public void sqlServerTypeNames() {
		ColumnInfo name = (ColumnInfo) author.get("NAME");
		// With TYPE_NAME set to varchar, the definition carries the column size, 40, and the value
		// goes to XML as an element; text takes no size.
		name.setTYPE_NAME("varchar");
		DbColumnConvert varchar = dbi.getJavaType(name);
		assertEquals("varchar(40)", varchar.getDbTypeDef());
		assertEquals("varchar", varchar.getDbType());
		assertEquals(DbColumnConvert.TOXML_ELEMENT, varchar.getToXMLAttribute());
		name.setTYPE_NAME("text");
		assertEquals("text", dbi.getJavaType(name).getDbTypeDef());

		ColumnInfo id = (ColumnInfo) author.get("ID");
		// A TYPE_NAME of "int identity" marks an identity column: the definition keeps just int,
		// and toXML sets identity to 1.
		id.setTYPE_NAME("int identity");
		assertTrue(dbi.isIdentity(id));
		assertEquals("int", dbi.getJavaType(id).getDbTypeDef());
		assertEquals("1", id.toXML(dbi).getAttributeValue("identity"));
		id.setTYPE_NAME("int");
		assertFalse(dbi.isIdentity(id));

		// Both dtproperties and sys-prefixed names count as system objects, while a user table
		// does not.
		assertTrue(dbi.isSystemObject("dtproperties"));
		assertTrue(dbi.isSystemObject("syssegments"));
		assertFalse(dbi.isSystemObject("BOOK"));
	}

	@Test
	public void unknownTypeIsLeftOutOfTheXml() {
		ColumnInfo born = (ColumnInfo) author.get("BORN");
		// An unmapped type falls back to its type name as Java type and /UNKNOWN/ as sql type,
		// with TOXML_IGNORE, which toXML writes as toXmlMode 2.
		born.setDATA_TYPE(java.sql.Types.BOOLEAN);
		born.setTYPE_NAME("bool");
		DbColumnConvert dbcc = dbi.getJavaType(born);
		assertEquals(DbColumnConvert.TOXML_IGNORE, dbcc.getToXMLAttribute());
		assertEquals("bool", dbcc.getJavaType());
		assertEquals("/UNKNOWN/", dbcc.getJava_sql_type());
		assertEquals("2", born.toXML(dbi).getAttributeValue("toXmlMode"));
		born.setDATA_TYPE(java.sql.Types.SMALLINT);
		born.setTYPE_NAME("SMALLINT");
	}
}
