/*
 * Read-only form ID, compression type and character set of a text part.
 */
package com.sytavia.blueline;

public interface IAsciiFDE {

	public String getFormularID();

	public String getCompressionType();

	public String getCharacterSet();
}
