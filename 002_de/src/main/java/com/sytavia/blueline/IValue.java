package com.sytavia.blueline;

/**
 * A typed value of a descriptor.
 */
public interface IValue {

	public String getStringRepresentation();
}
