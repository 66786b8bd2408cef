/*
 * One method yielding this descriptor's query expression, or throwing BlueLineException.
 */
package com.sytavia.blueline;

public interface IAssaQueryValueDescriptor {

	public IQueryExpression getExpression() throws BlueLineException;
}
