/*
 * Builds a unary node that puts one operation before a single sub-expression, e.g. NOT with ( a =
 * 1 ) gives ( NOT ( a = 1 ) ) with the operator's own padding; null arguments raise
 * ParameterFormatException.
 */
package de.ralvilor.shared.expression;

public class SingleOpExpression implements IExpression {

	protected IExpression exp;
	protected IOperation op;

	public SingleOpExpression(IExpression exp, IOperation op) {
		if ((exp == null) || (op == null))
			throw new ParameterFormatException("Wrong Parameter");
		this.exp = exp;
		this.op = op;
	}


	public String getContentAsString() {
		return "( " + op.getContentAsString() + exp.getContentAsString() + " )";
	}

	public String toString() {
		return this.getContentAsString();
	}

}
