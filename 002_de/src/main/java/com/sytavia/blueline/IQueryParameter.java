package com.sytavia.blueline;

/**
 * Parameters of a query against the archive.
 */
public interface IQueryParameter {

	/**
	 * Adds a query-part to the list of value descriptors to search for.
	 */
	public void addValueDescriptor(IValueDescriptor valueDesc) throws BlueLineException;

	public int getRetentionState();
}
