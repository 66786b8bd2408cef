/*
 * Builds sort criteria by appending descriptors with a direction, readable back as a string.
 */
package com.sytavia.blueline;

/**
 * Sort criteria of a query.
 */
public interface IOrderByExpression {

	public void appendOrderBy(IDescriptor desc, boolean ascending);

	public void appendOrderBy(IAssaQueryValueDescriptor desc, boolean ascending) throws BlueLineException;

	public String getContentAsString();
}
