/*
 * Holds one row of a foreign key description, linking a referencing (FK) table and column to a
 * referenced (PK) table and column. It renders that link as a JDOM CROSSREFERENCE element or as a
 * text dump. The constructor copies each result set column through the setters. The two column
 * names are passed through StringUtils.FirstLetterUpper on the way in. toXML resolves both ends to
 * ColumnInfo objects through DBInfo.getColumns and then asks DbI for each end's Java type mapping,
 * so DBInfo must be able to list the columns of both tables.
 */
package org.obredor.dbutils;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;

import org.obredor.oodb.db.DbColumnConvert;
import org.obredor.oodb.db.DbI;
import org.obredor.utils.various.StringUtils;
import org.jdom.Element;

public class CrossReferenceInfo {
	private String	PKTABLE_CAT;
	private String	PKTABLE_SCHEM;
	private String	PKTABLE_NAME;
	private String	PKCOLUMN_NAME;
	private String	FKTABLE_CAT;
	private String	FKTABLE_SCHEM;
	private String	FKTABLE_NAME;
	private String	FKCOLUMN_NAME;
	/**
	 * KEY_SEQ, UPDATE_RULE, DELETE_RULE and DEFERRABILITY keep the driver's numeric codes; toXML
	 * and dump write them as plain numbers with no translation.
	 */
	private int		KEY_SEQ;
	private int		UPDATE_RULE;
	private int		DELETE_RULE;
	private int		DEFERRABILITY;
	private String	FK_NAME;
	private String	PK_NAME;
	
	/**
	 * Dump itself to XML format.
	 */
	public Element toXML(DBInfo dbInfo, DbI dbi) throws SQLException {
		// Any SQLException raised while DBInfo reads the column list of either table propagates to
		// the caller.
		Element root = new Element("CROSSREFERENCE");
		root.setAttribute("key_seq",String.valueOf(this.getKEY_SEQ()));
		root.setAttribute("update_rule",String.valueOf(this.getUPDATE_RULE()));
		root.setAttribute("delete_rule",String.valueOf(this.getDELETE_RULE()));
		root.setAttribute("deferrability",String.valueOf(this.getDEFERRABILITY()));
		root.setAttribute("pktable",this.getPKTABLE_NAME());
		root.setAttribute("pkcolumn",this.getPKCOLUMN_NAME());
		// Expects the PK column to be found in its table's column map; a null result here would
		// make pkci.getNULLABLE() throw NullPointerException.
		ColumnInfo pkci = this.getPKCOLUMNInfo(dbInfo);
		DbColumnConvert pkdbcc = dbi.getJavaType(pkci);
		root.setAttribute("pkcolumnJavaType",pkdbcc.getJavaType());
		// As in ColumnInfo, only columnNoNulls is written as "0".
		root.setAttribute("pkNullable",pkci.getNULLABLE()==DatabaseMetaData.columnNoNulls?"0":"1");
		root.setAttribute("pkcolumnJavaTypePrimitiveConverter", pkdbcc.getConvertorToPrimitive());
		// The FK half repeats the PK steps for the referencing column, so both ends carry the same
		// four kinds of attribute: table, column, Java type and nullability with converter.
		root.setAttribute("fktable",this.getFKTABLE_NAME());
		root.setAttribute("fkcolumn",this.getFKCOLUMN_NAME());
		ColumnInfo fkci = this.getFKCOLUMNInfo(dbInfo);
		DbColumnConvert fkdbcc = dbi.getJavaType(fkci);
		root.setAttribute("fkcolumnJavaType",fkdbcc.getJavaType());
		root.setAttribute("fkNullable",fkci.getNULLABLE()==DatabaseMetaData.columnNoNulls?"0":"1");
		root.setAttribute("fkcolumnJavaTypePrimitiveConverter", fkdbcc.getConvertorToPrimitive());
		return root;
	}
	/**
	 * Dump itself to the System.out
	 */
	public void dump(){
		// The header reads FK side first, then PK side, for example "[Reference:fk_cust,
		// orders(Customer_id)=>customers(Id)]".
		System.out.println("\t[Reference:" + this.getFK_NAME() + ", " + this.getFKTABLE_NAME() + "(" + this.getFKCOLUMN_NAME() + ")=>" + this.getPKTABLE_NAME() + "(" + this.getPKCOLUMN_NAME() + ")]");
		System.out.println("\t\tDEFERRABILITY:" + this.getDEFERRABILITY());
		System.out.println("\t\tDELETE_RULE:" + this.getDELETE_RULE());
		System.out.println("\t\tFK_NAME:" + this.getFK_NAME());
		System.out.println("\t\tFKCOLUMN_NAME:" + this.getFKCOLUMN_NAME());
		System.out.println("\t\tFKTABLE_CAT:" + this.getFKTABLE_CAT());
		System.out.println("\t\tFKTABLE_NAME:" + this.getFKTABLE_NAME());
		System.out.println("\t\tFKTABLE_SCHEM:" + this.getFKTABLE_SCHEM());
		System.out.println("\t\tKEY_SEQ:" + this.getKEY_SEQ());
		System.out.println("\t\tPK_NAME:" + this.getPK_NAME());
		System.out.println("\t\tPKCOLUMN_NAME:" + this.getPKCOLUMN_NAME());
		System.out.println("\t\tPKTABLE_CAT:" + this.getPKTABLE_CAT());
		System.out.println("\t\tPKTABLE_NAME:" + this.getPKTABLE_NAME());
		System.out.println("\t\tPKTABLE_SCHEM:" + this.getPKTABLE_SCHEM());
		System.out.println("\t\tUPDATE_RULE:" + this.getUPDATE_RULE());
	}
	/**
	 * Construct an instance based in the DatabaseMetaData.getCrossReference resulset.
	 */
	public CrossReferenceInfo(ResultSet rs){
		try {
			// As in ColumnInfo, each read has its own try block. A column the driver does not
			// return leaves its field null or 0 silently, and no failure is reported.
			this.setDEFERRABILITY(rs.getInt("DEFERRABILITY"));
		} catch (SQLException e) {}
		try {
			this.setPKTABLE_CAT(rs.getString("PKTABLE_CAT"));
		} catch (SQLException e) {}
		try {
			this.setDELETE_RULE(rs.getInt("DELETE_RULE"));
		} catch (SQLException e) {}
		try {
			this.setFK_NAME(rs.getString("FK_NAME"));
		} catch (SQLException e) {}
		try {
			// Column names go through the setters, so the stored values are the FirstLetterUpper
			// forms, not the raw driver strings.
			this.setFKCOLUMN_NAME(rs.getString("FKCOLUMN_NAME"));
		} catch (SQLException e) {}
		try {
			this.setFKTABLE_CAT(rs.getString("FKTABLE_CAT"));
		} catch (SQLException e) {}
		try {
			this.setFKTABLE_NAME(rs.getString("FKTABLE_NAME"));
		} catch (SQLException e) {}
		try {
			this.setFKTABLE_SCHEM(rs.getString("FKTABLE_SCHEM"));
		} catch (SQLException e) {}
		try {
			this.setKEY_SEQ(rs.getInt("KEY_SEQ"));
		} catch (SQLException e) {}
		try {
			this.setPK_NAME(rs.getString("PK_NAME"));
		} catch (SQLException e) {}
		try {
			this.setPKCOLUMN_NAME(rs.getString("PKCOLUMN_NAME"));
		} catch (SQLException e) {}
		try {
			this.setPKTABLE_NAME(rs.getString("PKTABLE_NAME"));
		} catch (SQLException e) {}
		try {
			this.setPKTABLE_SCHEM(rs.getString("PKTABLE_SCHEM"));
		} catch (SQLException e) {}
		try {
			this.setUPDATE_RULE(rs.getInt("UPDATE_RULE"));
		} catch (SQLException e) {}
	}

	public int getDEFERRABILITY() {
		return DEFERRABILITY;
	}

	public int getDELETE_RULE() {
		return DELETE_RULE;
	}

	public String getFK_NAME() {
		return FK_NAME;
	}

	public String getFKCOLUMN_NAME() {
		return FKCOLUMN_NAME;
	}

	public String getFKTABLE_CAT() {
		return FKTABLE_CAT;
	}

	public String getFKTABLE_NAME() {
		return FKTABLE_NAME;
	}

	public String getFKTABLE_SCHEM() {
		return FKTABLE_SCHEM;
	}

	public int getKEY_SEQ() {
		return KEY_SEQ;
	}

	public String getPK_NAME() {
		return PK_NAME;
	}

	public String getPKCOLUMN_NAME() {
		return PKCOLUMN_NAME;
	}

	public String getPKTABLE_CAT() {
		return PKTABLE_CAT;
	}

	public String getPKTABLE_NAME() {
		return PKTABLE_NAME;
	}

	public String getPKTABLE_SCHEM() {
		return PKTABLE_SCHEM;
	}

	public int getUPDATE_RULE() {
		return UPDATE_RULE;
	}

	public void setDEFERRABILITY(int deferrability) {
		DEFERRABILITY = deferrability;
	}

	public void setDELETE_RULE(int delete_rule) {
		DELETE_RULE = delete_rule;
	}

	public void setFK_NAME(String fk_name) {
		FK_NAME = fk_name;
	}

	public void setFKCOLUMN_NAME(String fkcolumn_name) {
		// The stored form is the key later passed to tm.get in getFKCOLUMNInfo, so it must match
		// how DBInfo keys its column map.
		FKCOLUMN_NAME = StringUtils.FirstLetterUpper(fkcolumn_name);
	}

	public void setFKTABLE_CAT(String fktable_cat) {
		FKTABLE_CAT = fktable_cat;
	}

	public void setFKTABLE_NAME(String fktable_name) {
		FKTABLE_NAME = fktable_name;
	}

	public void setFKTABLE_SCHEM(String fktable_schem) {
		FKTABLE_SCHEM = fktable_schem;
	}

	public void setKEY_SEQ(int key_seq) {
		KEY_SEQ = key_seq;
	}

	public void setPK_NAME(String pk_name) {
		PK_NAME = pk_name;
	}

	public void setPKCOLUMN_NAME(String pkcolumn_name) {
		// The stored form is likewise the key used by getPKCOLUMNInfo.
		PKCOLUMN_NAME = StringUtils.FirstLetterUpper(pkcolumn_name);
	}

	public void setPKTABLE_CAT(String pktable_cat) {
		PKTABLE_CAT = pktable_cat;
	}

	public void setPKTABLE_NAME(String pktable_name) {
		PKTABLE_NAME = pktable_name;
	}

	public void setPKTABLE_SCHEM(String pktable_schem) {
		PKTABLE_SCHEM = pktable_schem;
	}

	public void setUPDATE_RULE(int update_rule) {
		UPDATE_RULE = update_rule;
	}

	/**
	 * Looks up the column info of the foreign key column.
	 */
	public ColumnInfo getFKCOLUMNInfo(DBInfo dbInfo) throws SQLException {
		// Lists the FK table's columns by catalog and table name only; the schema is not passed.
		// The map is then searched with the stored FK column name, and null comes back when no
		// entry has that key.
		TreeMap tm = dbInfo.getColumns(this.getFKTABLE_CAT(),this.getFKTABLE_NAME());
		ColumnInfo ci = (ColumnInfo)tm.get(this.getFKCOLUMN_NAME());
		return ci;
	}

	/**
	 * Looks up the column info of the referenced primary key column.
	 */
	public ColumnInfo getPKCOLUMNInfo(DBInfo dbInfo) throws SQLException {
		// Same lookup for the referenced side, using the PK table's catalog and name and the
		// stored PK column name as the key.
		TreeMap tm = dbInfo.getColumns(this.getPKTABLE_CAT(),this.getPKTABLE_NAME());
		ColumnInfo ci = (ColumnInfo)tm.get(this.getPKCOLUMN_NAME());
		return ci;
	}

}
