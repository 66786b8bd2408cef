package de.ralvilor.shared.seratio.elements;

/**
 * Class containing a template description.<p>
 * <b>TODO: DBArchivTemplateDescriptor must be implemented!</b>
 *
 */
public class DBArchivTemplateDescriptor
{
}
