/*
 * Typed value holding one short, read with getValue and replaced with setValue.
 */
package com.sytavia.blueline;

public interface IShortValue extends IValue {

	public short getValue();

	public void setValue(short value);
}
