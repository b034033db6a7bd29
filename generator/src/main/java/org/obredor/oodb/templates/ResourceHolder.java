package org.obredor.oodb.templates;

/**
 * Holder class for the template resources of this package
 */
public class ResourceHolder
{
}
