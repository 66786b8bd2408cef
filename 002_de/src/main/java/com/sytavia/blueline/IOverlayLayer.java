package com.sytavia.blueline;

import com.sytavia.blueline.security.BLSecurityException;

/**
 * A layer of annotations on a document part.
 */
public interface IOverlayLayer {

	public boolean canEditAnnotations(ISession session) throws BLSecurityException;
}
