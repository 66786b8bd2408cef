package com.sytavia.blueline;

/**
 * An object is not of the implementation class the method expects.
 */
public class UnknownClassException extends BlueLineException {

	public UnknownClassException(String msg) {
		super(msg);
	}

	/**
	 * @param obj the object of the unexpected class (may be null)
	 */
	public UnknownClassException(Object obj) {
		super("Unknown Class:" + (obj == null ? "null" : obj.getClass().getName()));
	}

	/**
	 * @param msg text
	 * @param obj the object of the unexpected class (may be null)
	 */
	public UnknownClassException(String msg, Object obj) {
		super(msg + ":" + (obj == null ? "null" : obj.getClass().getName()));
	}
}
