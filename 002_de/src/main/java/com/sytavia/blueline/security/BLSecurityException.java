package com.sytavia.blueline.security;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IUser;

/**
 * The user lacks a right on a security object.
 */
public class BLSecurityException extends BlueLineException {

	/**
	 * User whose right was checked.
	 */
	private IUser user;

	/**
	 * Object the right was checked on.
	 */
	private ISecurityObject securityObject;

	/**
	 * Right that was checked.
	 */
	private long right;

	/**
	 * @param user user whose right was checked
	 * @param securityObject object the right was checked on
	 * @param right right that was checked
	 * @param msg text
	 */
	public BLSecurityException(IUser user, ISecurityObject securityObject, long right, String msg) {
		super(msg);
		this.user = user;
		this.securityObject = securityObject;
		this.right = right;
	}
}
