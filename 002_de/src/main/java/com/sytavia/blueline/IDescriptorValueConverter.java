/*
 * Turns values into filing-format strings, either from a descriptor or from explicit descriptor
 * type, value type and length codes, for string, int or double input, and checks whether a string
 * is valid for a descriptor. Every method takes the session.
 */
package com.sytavia.blueline;

public interface IDescriptorValueConverter {

	public String convertValueToFilingFormat(ISession session, IDescriptor descriptor, String value);

	public String convertValueToFilingFormat(ISession session, IDescriptor descriptor, int value);

	public String convertValueToFilingFormat(ISession session, int descriptorType, int valueType, int length, int value);

	public String convertValueToFilingFormat(ISession session, int descriptorType, int valueType, int length, double value);

	public boolean validateDescriptorValue(ISession session, IDescriptor descriptor, String value);
}
