<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE xsl:stylesheet SYSTEM "entities">
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:include href="part.xsl"/>
<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
<xsl:param name="HOME"/>
<xsl:param name="IMG"/>
<xsl:param name="ACTION"/>
<xsl:template match="/page">
<p><xsl:apply-templates select="title"/>&nbsp;&copylogo; home=<xsl:value-of select="$HOME"/> img=<xsl:value-of select="$IMG"/> action=<xsl:value-of select="$ACTION"/></p>
</xsl:template>
</xsl:stylesheet>
