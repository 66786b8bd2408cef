/*
 * Holds the result of a login as a state number, the session client ID and the user. The
 * authenticator writes these values and callers read them, and isValid is true only for state 0.
 */
package de.ralvilor.bluelineimpl.authentication;

import de.ralvilor.bluelineimpl.User;

/**
 * Das Ticket gibt Auskunft über den Zustand der Kommunikation
 * zum Server.
 */

public class Ticket implements IInternalTicket {

    protected int state;
    protected int clientID;
    protected User user;

    /**
     * Leaves client ID 0 and user null, so getUser returns null for tickets made this way.
     */
    public Ticket(int state) {
        this.state = state;
    }
    
    public Ticket(int state, int clientID, User user) {
        this.state = state;
        this.clientID = clientID;
        this.user = user;
    }
    
    public User getUser() {
        return user;
    }

    public int getClientID() {
        return clientID;
    }

    public void setClientID(int clientID) {
        this.clientID = clientID;
    }

    public int getState() {
        return state;
    }
    
    public void setState(int state) {
        this.state = state;
    }
    
    public boolean isValid() {
        return 0 == getState();
    }

}
