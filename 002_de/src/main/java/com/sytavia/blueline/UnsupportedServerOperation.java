package com.sytavia.blueline;

/**
 * The server does not support the operation.
 */
public class UnsupportedServerOperation extends BlueLineException {

	public UnsupportedServerOperation(String msg) {
		super(msg);
	}

	public UnsupportedServerOperation(Exception e) {
		super(e);
	}
}
