/*
 * Typed IValue holding one char, read with getValue and replaced with setValue.
 */
package com.sytavia.blueline;

public interface ICharacterValue extends IValue {

	public char getValue();

	public void setValue(char value);
}
