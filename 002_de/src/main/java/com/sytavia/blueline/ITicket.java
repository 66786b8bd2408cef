package com.sytavia.blueline;

/**
 * Result of a login, from which a session is created.
 */
public interface ITicket {

	public boolean isValid();
}
