/*
 * Wraps an int whose text is its plain decimal form, so 42 renders as "42".
 */
package de.ralvilor.shared.expression;

public class IntValue implements IValue {

	private int value;

	public IntValue(int val) {
		value = val;
	}


	public String getContentAsString() {
		return Integer.toString(value);
	}

	public String toString() {
		return this.getContentAsString();
	}

}
