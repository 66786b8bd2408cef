/*
 * Read-only value type code and length of a descriptor's format.
 */
package com.sytavia.blueline;

public interface IDescriptorFormat {

	public int getValueType();

	public int getLength();
}
