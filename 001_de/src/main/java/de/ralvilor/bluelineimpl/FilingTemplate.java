/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package de.ralvilor.bluelineimpl;

public class FilingTemplate {
}
