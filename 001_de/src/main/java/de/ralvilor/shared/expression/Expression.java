/*
 * Builds a binary node of an expression tree from two sub-expressions and an operation, rendered
 * recursively; e.g. AND over ( a = 1 ) and ( b = 2 ) gives ( ( a = 1 ) AND ( b = 2 ) ).
 */
package de.ralvilor.shared.expression;

public class Expression implements IExpression {

	protected IExpression exp1;
	protected IExpression exp2;
	protected IOperation op;

	public Expression(IExpression exp1, IExpression exp2, IOperation op) {
		// Any null argument throws ParameterFormatException, so rendering never meets a null
		// child.
		if ((exp1 == null) || (exp2 == null) || (op == null))
			throw new ParameterFormatException("Wrong Parameter");
		this.exp1 = exp1;
		this.exp2 = exp2;
		this.op = op;
	}
	


	public String getContentAsString() {
		return "( " + exp1.getContentAsString() + op.getContentAsString() + exp2.getContentAsString() + " )";
	}

	public String toString() {
		return this.getContentAsString();
	}
}
