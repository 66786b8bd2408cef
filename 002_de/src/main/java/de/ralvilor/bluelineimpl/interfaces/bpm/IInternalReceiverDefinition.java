/*
 * Adds get and set access to extended from and where strings for both the orga query and the task
 * query of a receiver definition; the from accessors are deprecated.
 */
package de.ralvilor.bluelineimpl.interfaces.bpm;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.bpm.IReceiverDefinition;

public interface IInternalReceiverDefinition extends IReceiverDefinition {

	@Deprecated
	String getOrgaQueryExtendedFrom();
	@Deprecated
	void setOrgaQueryExtendedFrom(String from) throws BlueLineException;
	/**
	 * The where accessors are the non-deprecated counterparts, and every setter here declares
	 * BlueLineException.
	 */
	String getOrgaQueryExtendedWhere();
	void setOrgaQueryExtendedWhere(String where) throws BlueLineException;
	
	@Deprecated
	String getTaskQueryExtendedFrom();
	@Deprecated
	void setTaskQueryExtendedFrom(String from) throws BlueLineException;
	String getTaskQueryExtendedWhere();
	void setTaskQueryExtendedWhere(String where) throws BlueLineException;
	
	
}
