/*
 * Declares an empty class; nothing here reads or writes database rows.
 */
package de.ralvilor.shared.seratio.elements;

public class DBResultTemplateDescriptor
{

}
