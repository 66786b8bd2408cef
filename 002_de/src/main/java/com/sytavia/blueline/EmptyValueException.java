package com.sytavia.blueline;

/**
 * A descriptor value is empty.
 */
public class EmptyValueException extends BlueLineException {

	public EmptyValueException(String msg) {
		super(msg);
	}
}
