/*
 * Typed IValue holding a boolean, read with getValue and replaced with setValue.
 */
package com.sytavia.blueline;

public interface IBooleanValue extends IValue {

	public boolean getValue();

	public void setValue(boolean value);
}
