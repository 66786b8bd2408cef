package com.sytavia.blueline;

/**
 * A value, date or data block has the wrong format.
 */
public class FormatException extends BlueLineException {

	public FormatException(String msg) {
		super(msg);
	}

	public FormatException(Exception e) {
		super(e);
	}
}
