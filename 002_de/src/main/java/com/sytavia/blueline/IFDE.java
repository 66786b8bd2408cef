/*
 * Only member is the numeric type code, e.g. 1 for TIFF pages.
 */
package com.sytavia.blueline;

public interface IFDE {

	public int getFDEType();
}
