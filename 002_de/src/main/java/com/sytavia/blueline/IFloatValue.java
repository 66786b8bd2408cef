/*
 * Typed IValue holding a float, with a matching getter and setter.
 */
package com.sytavia.blueline;

public interface IFloatValue extends IValue {

	public float getValue();

	public void setValue(float value);
}
