package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.ICommentItem;

/**
 * Internal comment item for directory service items to support temporary items
 *
 */
public interface IInternalCommentItem extends ICommentItem {

	/**
	 * ID for a comment item that has not been stored yet.
	 */
	public String getTemporaryID();
}
