/*
 * Typed IValue holding an int, read with getValue and replaced with setValue.
 */
package com.sytavia.blueline;

public interface IIntegerValue extends IValue {

	public int getValue();

	public void setValue(int value);
}
