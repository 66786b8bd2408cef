package com.sytavia.blueline;

/**
 * The ticket or session is not valid, or the login failed.
 */
public class AuthenticationException extends BlueLineException {

	public AuthenticationException(String msg) {
		super(msg);
	}
}
