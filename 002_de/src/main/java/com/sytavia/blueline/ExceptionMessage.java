package com.sytavia.blueline;

/**
 * Message key of an exception and the arguments that go with it.
 */
public class ExceptionMessage {

	private String key;

	private Object[] arguments;

	public ExceptionMessage(String key, Object[] arguments) {
		this.key = key;
		this.arguments = arguments;
	}
}
