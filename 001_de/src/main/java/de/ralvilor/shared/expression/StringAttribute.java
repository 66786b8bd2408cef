/*
 * Wraps an attribute name that is returned unchanged as its text; the constructor accepts null
 * without checking.
 */
package de.ralvilor.shared.expression;

public class StringAttribute implements IAttribute {

	private String attribute;

	public StringAttribute(String attribute) {
		this.attribute = attribute;
	}


	public String getContentAsString() {
		return attribute;
	}

	public String toString() {
		return this.getContentAsString();
	}
}
