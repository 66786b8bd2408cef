package com.sytavia.blueline;

/**
 * A type number is not known.
 */
public class UnknownTypeException extends BlueLineException {

	public UnknownTypeException(String msg) {
		super(msg);
	}
}
