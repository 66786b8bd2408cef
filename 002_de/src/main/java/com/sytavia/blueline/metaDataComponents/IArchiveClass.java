package com.sytavia.blueline.metaDataComponents;

import com.sytavia.blueline.security.ISecurityObject;

/**
 * An archive (document) class of the meta data; rights are granted on it.
 */
public interface IArchiveClass extends ISecurityObject {

	public String getID();

	public String getName();

	public String getDisplayNameRule();

	public String getDisplayTypeRule();
}
