<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the ROOT document that TableToClass builds for one table into a Java class:
  its package, class CLASSNAME (extending the template's extends when given), and a
  private field with a getter and a setter for each COLUMN.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text" encoding="UTF-8"/>

<xsl:template match="/ROOT">
<xsl:if test="CLASSINFO/@package">package <xsl:value-of select="CLASSINFO/@package"/>;

</xsl:if>
<xsl:text>/**
 * Table </xsl:text><xsl:value-of select="CLASSINFO/@tableName"/><xsl:text>
 */
public class </xsl:text><xsl:value-of select="CLASSNAME"/>
<xsl:if test="string(template/extends)"> extends <xsl:value-of select="template/extends"/></xsl:if>
<xsl:text> {
</xsl:text>
<xsl:for-each select="COLUMN">
<xsl:text>
	private </xsl:text><xsl:value-of select="@javaType"/><xsl:text> </xsl:text><xsl:value-of select="@name"/><xsl:text>;
</xsl:text>
</xsl:for-each>
<xsl:for-each select="COLUMN">
<xsl:text>
	public </xsl:text><xsl:value-of select="@javaType"/><xsl:text> get</xsl:text><xsl:value-of select="@name"/><xsl:text>() {
		return </xsl:text><xsl:value-of select="@name"/><xsl:text>;
	}

	public void set</xsl:text><xsl:value-of select="@name"/><xsl:text>(</xsl:text><xsl:value-of select="@javaType"/><xsl:text> </xsl:text><xsl:value-of select="@name"/><xsl:text>) {
		this.</xsl:text><xsl:value-of select="@name"/><xsl:text> = </xsl:text><xsl:value-of select="@name"/><xsl:text>;
	}
</xsl:text>
</xsl:for-each>
<xsl:text>}
</xsl:text>
</xsl:template>

</xsl:stylesheet>
