/*
 * An empty class; it declares no fields, constructors or methods.
 */
package de.ralvilor.shared.archiv;

public class ServerConnection
{
}
