/*
 * Overlay rotation as an int; setting it declares BLSecurityException, reading it does not.
 */
package com.sytavia.blueline;

import com.sytavia.blueline.security.BLSecurityException;

public interface ICommentOverlay {

	public int getRotation();

	public void setRotation(int rotationAngle) throws BLSecurityException;
}
