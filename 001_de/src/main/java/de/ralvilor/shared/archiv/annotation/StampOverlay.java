/*
 * Stamp overlay that reuses the comment overlay's parsing and differs only by reporting object
 * type 6.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.IStampOverlay;

/**
 * Implements a StampOverlay inherites CommentOverlay.
 *
 */
public class StampOverlay extends CommentOverlay implements IStampOverlay {

	public StampOverlay() {
		super();
	}

	public StampOverlay(byte[] data, int pos) {
		init(data, pos);
	}

	public int getObjectType() {
		return 6;
	}
}
