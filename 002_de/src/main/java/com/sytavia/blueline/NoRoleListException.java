package com.sytavia.blueline;

/**
 * No roles are set for the user.
 */
public class NoRoleListException extends BlueLineException {

	public NoRoleListException(String msg) {
		super(msg);
	}
}
