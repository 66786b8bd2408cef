/*
 * Object whose only exposed property is an integer type code.
 */
package com.sytavia.blueline;

public interface IInformationObject {

	public int getType();
}
