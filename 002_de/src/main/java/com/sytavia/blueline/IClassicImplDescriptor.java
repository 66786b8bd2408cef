/*
 * Descriptor that adds a classic ID string to the inherited descriptor accessors.
 */
package com.sytavia.blueline;

public interface IClassicImplDescriptor extends IDescriptor {

	public String getClassicID();
}
