/*
 * Declares an empty public class with no fields or methods.
 */
package de.ralvilor.shared.seratio;

public class XSeratioConnection {
}
