/*
 * Combines two subexpressions with an operation and exposes the result as a query expression. It
 * keeps its own operand references so that fillList can recurse into both sides.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IQueryExpression;

import de.ralvilor.shared.expression.Expression;
import de.ralvilor.shared.expression.IExpression;
import de.ralvilor.shared.expression.IOperation;

import java.util.Hashtable;

public class BLExpression extends Expression implements IQueryExpression,
		IDescriptorList {
	private IExpression e1;

	private IExpression e2;

	public BLExpression(IExpression e1, IExpression e2, IOperation op) {
		super(e1, e2, op);
		this.e1 = e1;
		this.e2 = e2;
	}

	public String toString() {
		return getContentAsString();
	}

	/**
	 * Operands that are not IDescriptorList are skipped. The list passed in is filled in place and
	 * returned.
	 */
	public Hashtable fillList(Hashtable list) {
		if (e1 instanceof IDescriptorList) {
			((IDescriptorList) e1).fillList(list);
		}
		if (e2 instanceof IDescriptorList) {
			((IDescriptorList) e2).fillList(list);
		}
		return list;
	}

}
