/*
 * Typed value holding one String, read with getValue and replaced with setValue.
 */
package com.sytavia.blueline;

public interface IStringValue extends IValue {

	public String getValue();

	public void setValue(String value);
}
