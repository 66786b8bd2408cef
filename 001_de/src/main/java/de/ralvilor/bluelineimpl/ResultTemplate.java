/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package de.ralvilor.bluelineimpl;

public class ResultTemplate
{
}
