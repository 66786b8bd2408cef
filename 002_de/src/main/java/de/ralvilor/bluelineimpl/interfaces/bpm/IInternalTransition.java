/*
 * Adds read-only access to a transition's extended condition from and where strings; the from
 * getter is deprecated.
 */
package de.ralvilor.bluelineimpl.interfaces.bpm;

import com.sytavia.blueline.bpm.ITransition;

public interface IInternalTransition extends ITransition {

	@Deprecated
	String getConditionExtendedFrom();
	String getConditionExtendedWhere();
}
