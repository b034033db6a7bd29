/*
 * Holds one column's metadata, read from a database metadata row, together with the primary key
 * and cross reference entries found for that column. It renders the column either as a JDOM COLUMN
 * element or as a plain text dump. The constructor copies each result set column through the
 * setters. It then attaches the key entries by looking up the stored column name in the two maps
 * it is given. toXML combines these stored values with the type mapping that the DbI argument
 * returns for this column, so its output depends on both the metadata row and the DbI in use.
 */
package org.obredor.dbutils;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;

import org.obredor.oodb.db.DbColumnConvert;
import org.obredor.oodb.db.DbI;
import org.jdom.Element;

public class ColumnInfo {
	/**
	 * Fields take the names of the metadata result set columns they are read from; a String field
	 * stays null and an int field stays 0 when the constructor cannot read its column.
	 */
	private String	TABLE_CAT;
	private String	TABLE_SCHEM;
	private String	TABLE_NAME;
	private String	TYPE_NAME;
	private String	REMARKS;
	private String	COLUMN_DEF;
	private String	IS_NULLABLE;
	private String	SCOPE_CATLOG;
	private String	SCOPE_SCHEMA;
	private String	SCOPE_TABLE;
	private String	COLUMN_NAME;
	private int		NULLABLE;
	private int		NUM_PREC_RADIX;
	private int		DECIMAL_DIGITS;
	private int		COLUMN_SIZE;
	private int		CHAR_OCTET_LENGTH;
	private int		ORDINAL_POSITION;
	private int		SOURCE_DATA_TYPE;
	private int		DATA_TYPE;
	/**
	 * Null when the reference map passed to the constructor has no entry for this column's name;
	 * toXML and dump both check for null before using it.
	 */
	private CrossReferenceInfo	crossReferenceInfo;
	/**
	 * Null when the primary key map has no entry for this column; toXML then writes an empty
	 * primaryKey attribute and leaves out primaryKeySeq.
	 */
	private PrimaryKeyInfo		primaryKeyInfo;
	
	/**
	 * Return Java-Database mapping.
	 */
	public String getJavaType(DbI dbi){
		// The column passes itself to DbI, which chooses the mapping; nothing is cached here, so
		// each call asks DbI again.
		DbColumnConvert dbcc = dbi.getJavaType(this);
		return dbcc.getJavaType();
	}
	/**
	 * Dump itself to XML format.
	 */
	public Element toXML(DbI dbi) {
		Element root = new Element("COLUMN");
		root.setAttribute("name", this.getCOLUMN_NAME());
		PrimaryKeyInfo pki = this.getPrimaryKeyInfo();
		if (pki!=null) {
			// primaryKeySeq is written only for key columns, so readers of the element must not
			// expect it on other columns.
			root.setAttribute("primaryKey",pki.getPK_NAME());
			root.setAttribute("primaryKeySeq",String.valueOf(pki.getKEY_SEQ()));
		} else {
			root.setAttribute("primaryKey","");
		}
		// Boolean flags are written as the strings "1" and "0", not true and false.
		root.setAttribute("identity",dbi.isIdentity(this)?"1":"0");
		DbColumnConvert dbcc = dbi.getJavaType(this);
		// Goes through getJavaType, which asks DbI for the mapping a second time instead of
		// reusing dbcc.
		root.setAttribute("javaType",getJavaType(dbi));
		root.setAttribute("asObject",dbcc.getAsObjectType());
		root.setAttribute("dbType",dbcc.getDbType());
		root.setAttribute("dbTypeDef",dbcc.getDbTypeDef());
		// dbSize is the raw COLUMN_SIZE, which is 0 when the metadata row could not supply it.
		root.setAttribute("dbSize",String.valueOf(this.getCOLUMN_SIZE()));
		root.setAttribute("allocateVar",dbcc.isAllocate()?"1":"0");
		root.setAttribute("resultSetGetSet",dbcc.getResultSetCall());
		CrossReferenceInfo cri = this.getCrossReferenceInfo(); 
		String crossRef = "0";
		if (cri!=null) {
			// FK_table and FK_column name the referenced side, which is the PK table and PK column
			// of the reference. They appear only when crossRef is "1".
			root.setAttribute("FK_table",cri.getPKTABLE_NAME());
			root.setAttribute("FK_column",cri.getPKCOLUMN_NAME());
			crossRef = "1";
		}
		root.setAttribute("crossRef",crossRef);
		root.setAttribute("order",String.valueOf(this.getORDINAL_POSITION()));
		// Only columnNoNulls gives "0". Any other value, including an unknown nullability
		// code, is written as "1".
		root.setAttribute("nullable",this.getNULLABLE()==DatabaseMetaData.columnNoNulls?"0":"1");
		// Concatenating with the empty string turns whatever getToXMLAttribute returns into text.
		root.setAttribute("toXmlMode",""+(dbcc.getToXMLAttribute()));
		root.setAttribute("convertorToPrimitive",dbcc.getConvertorToPrimitive());
		root.setAttribute("java.sql.Types",dbcc.getJava_sql_type());
		if (getREMARKS()!=null) {
			root.setAttribute("remarks",getREMARKS());
		} else {
			// A null REMARKS gets this fixed text, so the remarks attribute is always present.
			root.setAttribute("remarks","No remarks for this field in the database (or the database driver doesn't return column remarks).");
		}
		
		return root;
	}
	/**
	 * Dump itself to System.out
	 */
	public void dump(){
		// Prints the raw stored fields one per line under the capitalized column name. The primary
		// key info is not printed, while a cross reference is dumped between marker lines.
		System.out.println("\t[" + this.COLUMN_NAME + "]");
		System.out.println("\t\tTABLE_CAT:" + this.TABLE_CAT);
		System.out.println("\t\tTABLE_SCHEM:" + this.TABLE_SCHEM);
		System.out.println("\t\tTABLE_NAME:" + this.TABLE_NAME);
		System.out.println("\t\tTYPE_NAME:" + this.TYPE_NAME);
		System.out.println("\t\tREMARKS:" + this.REMARKS);
		System.out.println("\t\tCOLUMN_DEF:" + this.COLUMN_DEF);
		System.out.println("\t\tIS_NULLABLE:" + this.IS_NULLABLE);		
		System.out.println("\t\tSCOPE_CATLOG:" + this.SCOPE_CATLOG);
		System.out.println("\t\tSCOPE_SCHEMA:" + this.SCOPE_SCHEMA);
		System.out.println("\t\tSCOPE_TABLE:" + this.SCOPE_TABLE);
		System.out.println("\t\tCOLUMN_NAME:" + this.COLUMN_NAME);
		System.out.println("\t\tNULLABLE:" + this.NULLABLE);
		System.out.println("\t\tNUM_PREC_RADIX:" + this.NUM_PREC_RADIX);
		System.out.println("\t\tDECIMAL_DIGITS:" + this.DECIMAL_DIGITS);
		System.out.println("\t\tCOLUMN_SIZE:" + this.COLUMN_SIZE);
		System.out.println("\t\tCHAR_OCTET_LENGTH:" + this.CHAR_OCTET_LENGTH);
		System.out.println("\t\tORDINAL_POSITION:" + this.ORDINAL_POSITION);
		System.out.println("\t\tSOURCE_DATA_TYPE:" + this.SOURCE_DATA_TYPE);
		System.out.println("\t\tDATA_TYPE:" + this.DATA_TYPE);
		CrossReferenceInfo cri = this.getCrossReferenceInfo(); 
		if (cri!=null) {
			System.out.println("\t\t===== HAS CROSS REFERENCES ========");
			cri.dump();
			System.out.println("\t\t===== END OF CROSS REFERENCES =====");
		}
		
	}
	/**
	 * Builds the column from a column metadata row; the cross reference and
	 * primary key info are looked up by column name in the given maps.
	 */
	public ColumnInfo(ResultSet rs, TreeMap refer, TreeMap pk){
		// Each column is read in its own try block, so a driver that lacks one column still fills
		// the rest. A failed read leaves that field at null or 0 with no message, except for
		// REMARKS below, whose failure prints a stack trace.
		try {
			this.setCHAR_OCTET_LENGTH(rs.getInt("CHAR_OCTET_LENGTH"));
		} catch (SQLException e) {}
		try {
			this.setCOLUMN_DEF(rs.getString("COLUMN_DEF"));
		} catch (SQLException e) {}
		try {
			// The setter capitalizes the first letter, so "order_id" is stored as "Order_id"; that
			// stored form is the key used for the map lookups at the end.
			this.setCOLUMN_NAME(rs.getString("COLUMN_NAME"));
		} catch (SQLException e) {}
		try {
			this.setCOLUMN_SIZE(rs.getInt("COLUMN_SIZE"));
		} catch (SQLException e) {}
		try {
			this.setDATA_TYPE(rs.getInt("DATA_TYPE"));
		} catch (SQLException e) {}
		try {
			this.setDECIMAL_DIGITS(rs.getInt("DECIMAL_DIGITS"));
		} catch (SQLException e) {}
		try {
			this.setIS_NULLABLE(rs.getString("IS_NULLABLE"));
		} catch (SQLException e) {}
		try {
			this.setNULLABLE(rs.getInt("NULLABLE"));
		} catch (SQLException e) {}
		try {
			this.setNUM_PREC_RADIX(rs.getInt("NUM_PREC_RADIX"));
		} catch (SQLException e) {}
		try {
			this.setORDINAL_POSITION(rs.getInt("ORDINAL_POSITION"));
		} catch (SQLException e) {}
		try {
			this.setREMARKS(rs.getString("REMARKS"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			this.setSCOPE_CATLOG(rs.getString("SCOPE_CATLOG"));
		} catch (SQLException e) {}
		try {
			this.setSCOPE_SCHEMA(rs.getString("SCOPE_SCHEMA"));
		} catch (SQLException e) {}
		try {
			this.setSCOPE_TABLE(rs.getString("SCOPE_TABLE"));
		} catch (SQLException e) {}
		try {
			this.setSOURCE_DATA_TYPE(rs.getInt("SOURCE_DATA_TYPE"));
		} catch (SQLException e) {}
		try {
			this.setTABLE_CAT(rs.getString("TABLE_CAT"));
		} catch (SQLException e) {}
		try {
			this.setTABLE_NAME(rs.getString("TABLE_NAME"));
		} catch (SQLException e) {}
		try {
			this.setTABLE_SCHEM(rs.getString("TABLE_SCHEM"));
		} catch (SQLException e) {}
		try {
			this.setTYPE_NAME(rs.getString("TYPE_NAME"));
		} catch (SQLException e) {}
		// These lookups must run after COLUMN_NAME is set, since both maps are queried with the
		// capitalized name. A missing entry leaves the matching field null.
		this.setCrossReferenceInfo((CrossReferenceInfo)refer.get(this.getCOLUMN_NAME()));
		this.setPrimaryKeyInfo((PrimaryKeyInfo)pk.get(this.getCOLUMN_NAME()));
	}

	public int getCHAR_OCTET_LENGTH() {
		return CHAR_OCTET_LENGTH;
	}

	public String getCOLUMN_DEF() {
		return COLUMN_DEF;
	}

	public String getCOLUMN_NAME() {
		return COLUMN_NAME;
	}

	public int getCOLUMN_SIZE() {
		return COLUMN_SIZE;
	}

	public int getDATA_TYPE() {
		return DATA_TYPE;
	}

	public int getDECIMAL_DIGITS() {
		return DECIMAL_DIGITS;
	}

	public String getIS_NULLABLE() {
		return IS_NULLABLE;
	}

	public int getNULLABLE() {
		return NULLABLE;
	}

	public int getNUM_PREC_RADIX() {
		return NUM_PREC_RADIX;
	}

	public int getORDINAL_POSITION() {
		return ORDINAL_POSITION;
	}

	public String getREMARKS() {
		return REMARKS;
	}

	public String getSCOPE_CATLOG() {
		return SCOPE_CATLOG;
	}

	public String getSCOPE_SCHEMA() {
		return SCOPE_SCHEMA;
	}

	public String getSCOPE_TABLE() {
		return SCOPE_TABLE;
	}

	public int getSOURCE_DATA_TYPE() {
		return SOURCE_DATA_TYPE;
	}

	public String getTABLE_CAT() {
		return TABLE_CAT;
	}

	public String getTABLE_NAME() {
		return TABLE_NAME;
	}

	public String getTABLE_SCHEM() {
		return TABLE_SCHEM;
	}

	public String getTYPE_NAME() {
		return TYPE_NAME;
	}

	public void setCHAR_OCTET_LENGTH(int char_octet_length) {
		CHAR_OCTET_LENGTH = char_octet_length;
	}

	public void setCOLUMN_DEF(String column_def) {
		COLUMN_DEF = column_def;
	}

	/**
	 * Stores the name with its first letter upper-cased.
	 */
	public void setCOLUMN_NAME(String column_name) {
		// Expects a non-empty name: "" makes substring(0,1) throw StringIndexOutOfBoundsException,
		// which the constructor's SQLException handlers do not catch. For example, "customer" is
		// stored as "Customer".
		this.COLUMN_NAME = column_name.substring(0,1).toUpperCase() + column_name.substring(1);
	}

	public void setCOLUMN_SIZE(int column_size) {
		COLUMN_SIZE = column_size;
	}

	public void setDATA_TYPE(int data_type) {
		DATA_TYPE = data_type;
	}

	public void setDECIMAL_DIGITS(int decimal_digits) {
		DECIMAL_DIGITS = decimal_digits;
	}

	public void setIS_NULLABLE(String is_nullable) {
		IS_NULLABLE = is_nullable;
	}

	public void setNULLABLE(int nullable) {
		NULLABLE = nullable;
	}

	public void setNUM_PREC_RADIX(int num_prec_radix) {
		NUM_PREC_RADIX = num_prec_radix;
	}

	public void setORDINAL_POSITION(int ordinal_position) {
		ORDINAL_POSITION = ordinal_position;
	}

	public void setREMARKS(String remarks) {
		REMARKS = remarks;
	}

	public void setSCOPE_CATLOG(String scope_catlog) {
		SCOPE_CATLOG = scope_catlog;
	}

	public void setSCOPE_SCHEMA(String scope_schema) {
		SCOPE_SCHEMA = scope_schema;
	}

	public void setSCOPE_TABLE(String scope_table) {
		SCOPE_TABLE = scope_table;
	}

	public void setSOURCE_DATA_TYPE(int source_data_type) {
		SOURCE_DATA_TYPE = source_data_type;
	}

	public void setTABLE_CAT(String table_cat) {
		TABLE_CAT = table_cat;
	}

	public void setTABLE_NAME(String table_name) {
		TABLE_NAME = table_name;
	}

	public void setTABLE_SCHEM(String table_schem) {
		TABLE_SCHEM = table_schem;
	}

	public void setTYPE_NAME(String type_name) {
		TYPE_NAME = type_name;
	}

	public CrossReferenceInfo getCrossReferenceInfo() {
		return crossReferenceInfo;
	}

	public void setCrossReferenceInfo(CrossReferenceInfo info) {
		crossReferenceInfo = info;
	}

	public PrimaryKeyInfo getPrimaryKeyInfo() {
		return primaryKeyInfo;
	}

	public void setPrimaryKeyInfo(PrimaryKeyInfo info) {
		primaryKeyInfo = info;
	}

}
