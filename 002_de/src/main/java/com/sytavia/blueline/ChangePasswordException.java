package com.sytavia.blueline;

/**
 * The password could not be changed; the status tells why.
 */
public class ChangePasswordException extends BlueLineException {

	/**
	 * Reason of the failure as set by the authenticator (-1 unknown).
	 */
	private int status;

	public ChangePasswordException() {
		super();
	}

	public ChangePasswordException(Exception e) {
		super(e);
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
