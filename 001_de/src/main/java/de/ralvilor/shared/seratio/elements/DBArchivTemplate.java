package de.ralvilor.shared.seratio.elements;

/**
 * Repräsentationsklasse für ein Template in Seratio.
 * TODO: DBArchivTemplate muss implementiert werden.
 *
 * @see DBArchivTemplateDescriptor
 */
public class DBArchivTemplate
{
}
