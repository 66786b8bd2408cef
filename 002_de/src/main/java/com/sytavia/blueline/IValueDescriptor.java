/*
 * Extends IDescriptor with the values held for it, which can be read as IValue objects or as plain
 * strings. Values are written through setValues overloads, which take arrays, and addValue
 * overloads, which take single values. There is one such pair for each typed value interface, plus
 * an IValue array form and both String array and single String forms. Each write declares
 * BlueLineException.
 */
package com.sytavia.blueline;

/**
 * A descriptor together with its values.
 */
public interface IValueDescriptor extends IDescriptor {

	/**
	 * Returns the underlying IDescriptor, a separate accessor even though this type extends
	 * IDescriptor itself.
	 */
	public IDescriptor getDescriptor();

	public IValue[] getValues();

	public String[] getStringValues();

	/**
	 * Untyped array form; unlike the String and typed forms, it has no single-value addValue
	 * counterpart.
	 */
	public void setValues(IValue[] values) throws BlueLineException;

	public void setValues(String[] values) throws BlueLineException;

	public void addValue(String value) throws BlueLineException;

	public void setValues(IStringValue[] values) throws BlueLineException;

	public void addValue(IStringValue value) throws BlueLineException;

	public void setValues(IDateValue[] values) throws BlueLineException;

	public void addValue(IDateValue value) throws BlueLineException;

	public void setValues(IIntegerValue[] values) throws BlueLineException;

	public void addValue(IIntegerValue value) throws BlueLineException;

	public void setValues(ILongValue[] values) throws BlueLineException;

	public void addValue(ILongValue value) throws BlueLineException;

	public void setValues(IDoubleValue[] values) throws BlueLineException;

	public void addValue(IDoubleValue value) throws BlueLineException;

	public void setValues(IFloatValue[] values) throws BlueLineException;

	public void addValue(IFloatValue value) throws BlueLineException;

	public void setValues(IBooleanValue[] values) throws BlueLineException;

	public void addValue(IBooleanValue value) throws BlueLineException;

	public void setValues(IByteValue[] values) throws BlueLineException;

	public void addValue(IByteValue value) throws BlueLineException;

	public void setValues(IBinaryValue[] values) throws BlueLineException;

	public void addValue(IBinaryValue value) throws BlueLineException;

	public void setValues(IShortValue[] values) throws BlueLineException;

	public void addValue(IShortValue value) throws BlueLineException;

	public void setValues(ICharacterValue[] values) throws BlueLineException;

	public void addValue(ICharacterValue value) throws BlueLineException;
}
