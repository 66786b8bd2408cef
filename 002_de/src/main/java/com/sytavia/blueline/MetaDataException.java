package com.sytavia.blueline;

/**
 * Error reading or writing meta data.
 */
public class MetaDataException extends BlueLineException {

	public MetaDataException() {
		super();
	}

	public MetaDataException(String msg) {
		super(msg);
	}

	public MetaDataException(Exception e) {
		super(e);
	}
}
