/*
 * Builds a leaf comparison node rendered as ( attribute operator value ). Both constructors reject
 * any null argument with ParameterFormatException and trim the operator, so " = " is stored as "="
 * and the spacing comes only from getContentAsString. The String constructor wraps attribute and
 * value in StringAttribute and StringValue before storing them.
 */
package de.ralvilor.shared.expression;

public class RegularExpression implements IRegularExpression {

	private IAttribute attribute;
	private IValue value;
	private String operator;

	public RegularExpression(IAttribute attribute, IValue value, String operator) {
		if ((attribute != null) && (value != null) && (operator != null)) {
			this.attribute = attribute;
			this.value = value;
			this.operator = operator.trim();
		} else {
			throw new ParameterFormatException("Wrong Parameter");
		}
	}

	public RegularExpression(String attribute, String value, String operator) {
		if ((attribute != null) && (value != null) && (operator != null)) {
			this.attribute = new StringAttribute(attribute);
			this.value = new StringValue(value);
			this.operator = operator.trim();
		} else {
			throw new ParameterFormatException("Wrong Parameter");
		}
	}


	public String getContentAsString() {
		return "( " + attribute.getContentAsString() + " " + operator + " " + value.getContentAsString() + " )";
	}

	public String toString() {
		return this.getContentAsString();
	}

}
