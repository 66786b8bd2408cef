package com.sytavia.blueline;

/**
 * An annotation on a page of a document part.
 */
public interface IOverlay {

	/**
	 * Type of the annotation; 7 is a signature.
	 */
	public int getObjectType();
}
