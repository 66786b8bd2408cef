/*
 * Thrown when a meta data descriptor lacks a required part; callers can catch it as
 * MetaDataException.
 */
package de.ralvilor.bluelineimpl.metadata;

import com.sytavia.blueline.MetaDataException;

public class MetaDataDescriptorNotValid
extends MetaDataException
{
	public MetaDataDescriptorNotValid() {
		super();
	}
	
	public MetaDataDescriptorNotValid(String msgStr) {
		super(msgStr);
	}
	
	public MetaDataDescriptorNotValid(Exception e) {
		super(e);
	}
	
}
