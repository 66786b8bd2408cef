/*
 * Typed IValue holding a double, with a matching getter and setter.
 */
package com.sytavia.blueline;

public interface IDoubleValue extends IValue {

	public double getValue();

	public void setValue(double value);
}
