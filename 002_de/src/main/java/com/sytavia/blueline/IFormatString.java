/*
 * Gives a format as a plain string through its single accessor.
 */
package com.sytavia.blueline;

public interface IFormatString {

	public String getFormatString();
}
