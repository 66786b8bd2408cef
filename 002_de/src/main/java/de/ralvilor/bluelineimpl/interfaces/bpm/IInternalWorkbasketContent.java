/*
 * Gives workbasket content get and set access to extended from and where strings, with the from
 * pair deprecated.
 */
package de.ralvilor.bluelineimpl.interfaces.bpm;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.bpm.IWorkbasketContent;

public interface IInternalWorkbasketContent extends IWorkbasketContent {
	@Deprecated
	String getExtendedFrom();
	@Deprecated
	void setExtendedFrom(String from) throws BlueLineException;
	String getExtendedWhere();
	/**
	 * Declares BlueLineException, which callers must catch or propagate.
	 */
	void setExtendedWhere(String where) throws BlueLineException;
}
