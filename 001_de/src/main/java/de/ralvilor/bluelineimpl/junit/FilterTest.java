/*
 * Empty class in a test package, with no members or tests.
 */
package de.ralvilor.bluelineimpl.junit;

public class FilterTest {
}
