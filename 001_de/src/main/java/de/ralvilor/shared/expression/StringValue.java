package de.ralvilor.shared.expression;

/**
 * Renders as a quoted literal with single quotes doubled, e.g. O'Neil gives "'O''Neil'".
 */
public class StringValue implements IValue {

	private String value;

	public StringValue(String val) {
		value = val;
	}


	public String getContentAsString() {
		StringBuffer buffer = new StringBuffer(value.length() + 2);
		buffer.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\'')
				buffer.append('\'');
			buffer.append(c);
		}
		buffer.append('\'');
		return buffer.toString();
	}

	public String toString() {
		return this.getContentAsString();
	}
}
