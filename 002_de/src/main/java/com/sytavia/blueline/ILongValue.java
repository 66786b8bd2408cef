/*
 * Typed IValue holding a long, read with getValue and replaced with setValue.
 */
package com.sytavia.blueline;

public interface ILongValue extends IValue {

	public long getValue();

	public void setValue(long value);
}
