<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE xsl:stylesheet SYSTEM "entities">
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:param name="HOME"/>
<xsl:param name="IMG"/>
<xsl:param name="ACTION"/>
<xsl:template match="/page">
<html>
<head><title><xsl:value-of select="title"/></title></head>
<body>
<h1><xsl:value-of select="title"/></h1>
<ul>
<xsl:for-each select="item"><li><xsl:value-of select="."/></li></xsl:for-each>
</ul>
<p>Home: <xsl:value-of select="$HOME"/>/&nbsp;Images: <xsl:value-of select="$HOME"/>/<xsl:value-of select="$IMG"/></p>
<p><a href="{$ACTION}Index">Again</a> &#183; <a href="{$ACTION}Nope">An unknown action</a></p>
<p>&copylogo; obredor</p>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
