/*
 * Wraps a string that is rendered exactly as given, with no quoting or escaping added.
 */
package de.ralvilor.shared.expression;

public class RawStringValue implements IValue {

	private String value;

	public RawStringValue(String val) {
		value = val;
	}


	public String getContentAsString() {
		return value;
	}

	public String toString() {
		return this.getContentAsString();
	}
}
