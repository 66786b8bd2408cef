/*
 * Extends a task definition with get and set access to an extended where string for its skip
 * condition.
 */
package de.ralvilor.bluelineimpl.interfaces.bpm;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.bpm.ITaskDefinition;

public interface IInternalTaskDefinition extends ITaskDefinition {


	String getSkipConditionExtendedWhere();

	/**
	 * Declares BlueLineException, which callers must catch or propagate.
	 */
	void setSkipConditionExtendedWhere(String where) throws BlueLineException;


}
