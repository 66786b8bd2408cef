package com.sytavia.blueline;

/**
 * A value descriptor used as part of a query.
 */
public interface IQueryValueDescriptor extends IValueDescriptor {

	public IQueryExpression getExpression() throws BlueLineException;

	/**
	 * The relation of the query part, e.g. "=".
	 */
	public String getStringOperator();
}
