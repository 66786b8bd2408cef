package com.sytavia.blueline;

/**
 * Base class of all exceptions of the Blueline API.
 */
public class BlueLineException extends RuntimeException {

	/**
	 * Source of the error; subclasses set it (ServerException sets 1).
	 */
	protected int errorSource;

	/**
	 * Message key and arguments, set by subclasses.
	 */
	private ExceptionMessage exceptionMessage;

	public BlueLineException() {
		super();
	}

	public BlueLineException(String msg) {
		super(msg);
	}

	public BlueLineException(Exception e) {
		super(e);
	}

	public BlueLineException(String msg, Exception e) {
		super(msg, e);
	}

	/**
	 * A plain BlueLineException carries no error number; subclasses with server codes override
	 * this.
	 *
	 * @return int
	 */
	public int getErrorNumber() {
		return 0;
	}

	/**
	 * A plain BlueLineException carries no sub error number; subclasses with server codes
	 * override this.
	 *
	 * @return int
	 */
	public int getSubErrorNumber() {
		return 0;
	}

	/**
	 * @return the source of the error (1 for errors of the archive server)
	 */
	public int getErrorSource() {
		return errorSource;
	}

	public void setExceptionMessage(ExceptionMessage exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}
}
