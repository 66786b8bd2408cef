/*
 * Unchecked error of the document server, built from a message, a cause, or neither.
 */
package com.sytavia.blueline;

/**
 * Error of the document server.
 */
public class DocumentServerException extends BlueLineException {

	public DocumentServerException() {
		super();
	}

	public DocumentServerException(String msg) {
		super(msg);
	}

	public DocumentServerException(Exception e) {
		super(e);
	}
}
