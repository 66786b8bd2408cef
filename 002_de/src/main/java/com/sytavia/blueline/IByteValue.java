/*
 * Typed IValue holding a single byte, with a getter and a setter.
 */
package com.sytavia.blueline;

public interface IByteValue extends IValue {

	public byte getValue();

	public void setValue(byte value);
}
