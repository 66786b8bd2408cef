/*
 * Extends filter rule types with commit, dirty-state tracking, and assigning a string matrix of a
 * given width and height to a descriptor.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.metaDataComponents.IStringMatrix;
import com.sytavia.blueline.security.IFilterRuleType;

public interface IInternalFilterRuleType extends IFilterRuleType {

	public void commit() throws BlueLineException;
	
	public boolean isDirty();
	
	public void setAssignedStringMatrixID(IDescriptor desc, IStringMatrix assignedMatrix, int width, int height) throws BlueLineException;
}
