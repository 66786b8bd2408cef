package de.ralvilor.bluelineimpl.authentication;

import com.sytavia.blueline.ITicket;

import de.ralvilor.bluelineimpl.User;

/**
 * Dieses Interface erweitert das Ticket-Interface um Methoden,
 * die für die eigene Klasse von Nutzen sind, um sich Zugriff auf den 
 * Server zu holen.
 */

public interface IInternalTicket extends ITicket {
	
	/** Der Wert, der für die Client-ID steht, wenn kein wirkliches Ticket besteht. */
	public final static int DUMMY_CLIENT_ID = Integer.MIN_VALUE;

	/**
	 * Liefert die Client-ID des Tickets.
	 * @return Die clientID.
	 */
	int getClientID();
	
	/**
	 * Setzt die Client-ID des Tickets.
	 * @param clientID Client-ID.
	 */
	void setClientID(int clientID);
	
	/**
	 * Liefert den User, der zu diesem Ticket gehört.
	 * @return Der User.
	 */
	User getUser();

	/**
	 * Setzt den Zustand des Tickets.
	 * @param state Der Zustand.
	 */
	void setState(int state);
}
