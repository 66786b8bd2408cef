/*
 * Adds two setters to the public query value descriptor: one for a single immutable value, one for
 * an array of them.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IQueryValueDescriptor;

public interface IInternalQueryValueDescriptor extends IQueryValueDescriptor{
	public void setImmutableValues(String[] values);
	public void setImmutableValue(String value);
}
