package de.ralvalix.ita.order;

/**
 * Outcome of a login or password change order: the major code (the reply's op code), the minor
 * code (its supplement return code), the session id if the server gave one, and a message.
 */
public class ComplexAnswer {

	private int majorCode = 0;
	private int minorCode = 0;
	private String sessionId = null;
	private String returnMessage = null;

	public ComplexAnswer() {
		super();
	}

	public int getMajorCode() {
		return majorCode;
	}

	public void setMajorCode(int majorCode) {
		this.majorCode = majorCode;
	}

	public int getMinorCode() {
		return minorCode;
	}

	public void setMinorCode(int minorCode) {
		this.minorCode = minorCode;
	}

	/**
	 * Null unless the server answered with a session id.
	 */
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}
}
