package com.sytavia.blueline;

/**
 * The method or feature is not implemented.
 */
public class NotImplementedException extends BlueLineException {

	public NotImplementedException() {
		super();
	}

	public NotImplementedException(String msg) {
		super(msg);
	}
}
