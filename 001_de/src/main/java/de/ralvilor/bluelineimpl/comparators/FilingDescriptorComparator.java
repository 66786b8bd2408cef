/*
 * Declares a class without fields or methods, so it holds no comparison logic.
 */
package de.ralvilor.bluelineimpl.comparators;

public class FilingDescriptorComparator {

}
