/*
 * Extends documents with a retention state, a version identifier and a root-task-only flag, each
 * with a getter and a setter.
 */
package de.ralvilor.bluelineimpl.interfaces.directories;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.VersionIdentifier;
import com.sytavia.blueline.compoundentities.IDocuments;

public interface IInternalDocuments extends IDocuments {
	int getRetentionState();
	/**
	 * The retention state is a plain int, and each setter in this interface declares
	 * BlueLineException.
	 */
	void setRetentionState(int retState) throws BlueLineException;

	VersionIdentifier getVersionIdentifier();
	void setVersionIdentifier(VersionIdentifier version) throws BlueLineException;

	boolean isRootTaskOnly();
	void setRootTaskOnly(boolean rootTaskOnly) throws BlueLineException;
}
