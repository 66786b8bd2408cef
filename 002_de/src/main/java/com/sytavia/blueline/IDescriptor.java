/*
 * Read-only definition of a descriptor: name, ID, length and formats, owning system, two type
 * codes, and flags for index, full-text, full-text reference and internal use. It is also a
 * security object.
 */
package com.sytavia.blueline;

import com.sytavia.blueline.security.ISecurityObject;

public interface IDescriptor extends ISecurityObject {

	public String getName();

	public int getLength();

	public IFormatString getFormat();

	public IDescriptorFormat getDescriptorFormat();

	public String getId();

	public ISystem getSystem();

	public int getType();

	public int getDescriptorType();

	public boolean isIndex();

	public boolean isFulltextReferenz();

	public boolean isFulltext();

	public boolean isInternal();
}
