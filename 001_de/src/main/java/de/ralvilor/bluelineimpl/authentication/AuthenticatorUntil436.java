/*
 * Logs users in and out against the server and changes their passwords, reporting each outcome as
 * a Ticket state and client ID. init must run first, since it stores the Seratio object used by
 * changePassword and builds the ServerLocation that login and logout send their requests to. login
 * either turns the returned session ID into the client ID with state 0, or maps the server's error
 * code to a state through analyzeAnswer. changePassword checks the old password, sets the new one
 * via Seratio and then logs in again to refresh the ticket.
 */
package de.ralvilor.bluelineimpl.authentication;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ITicket;

import de.ralvilor.bluelineimpl.Seratio;
import de.ralvilor.bluelineimpl.User;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.seratio.Crypt;
import de.ralvalix.ita.DmsException;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.order.ComplexAnswer;
import de.ralvalix.ita.order.Login;

import org.apache.log4j.Logger;

/**
 * Dieser Authenticator regelt die Authentifizierung an 
 * BlueLine/bis Version 4.3.6 
 * am Seratio-Server. 
 */

public class AuthenticatorUntil436 implements IAuthenticator {


    private ServerLocation location = null;
    /** Das Seratio-Objekt der API. */
    private Seratio seratio = null;
    
    private Logger logger = 
        Logger.getLogger(AuthenticatorUntil436.class); 

    /**
     * The stored password and the given old password are compared as crypted strings, ignoring
     * case. A null or empty stored password skips this check, so a null old password passes only
     * in that case. On success the ticket gets state 0 and the client ID of a new login made with
     * the new password.
     */
    public boolean changePassword(IInternalTicket ticket, char[] oldPassword, char[] newPassword) throws BlueLineException  {
        boolean result = false;
        User user = ticket.getUser();
        String cryptPwd = null;
        if (user != null && newPassword != null) {
            if (oldPassword != null) {
                cryptPwd = Crypt.cryptPassword(user.getLogin(), new String(oldPassword));
            }
            if (user.getPassword() == null || user.getPassword().length() == 0 || user.getPassword().equalsIgnoreCase(cryptPwd)) {
                result = seratio.setPassword(user, new String(newPassword));
                if (result) {
                    IInternalTicket newTicket = (IInternalTicket) login(ticket.getUser(), newPassword);
                    ticket.setState(0);
                    ticket.setClientID(newTicket.getClientID());
                    ticket.getUser().getBen().setPassword(Crypt.cryptPassword(user.getLogin(), new String(newPassword)));
                }
            }
        }
        return result;
    }
    

    public void init(IServerInfo serverInfo, Seratio seratio, IServerConnection serverConnection) throws BlueLineException {
    	// Hier wird das Seratio-Objekt an den Authenticator gegeben, damit er
        // naheliegende Hilfsmethoden der API nutzen kann.
    	this.seratio = seratio;
        location = new ServerLocation(seratio.getServerKey());
        location.setHost(serverConnection.getServer());
        location.setPort(serverConnection.getPort());
        location.setSeratioHost(seratio.getServerName());
        location.setSeratioPort(seratio.getServerPort());
    }

    /**
     * The ticket starts at state -1 and client ID 0, so every path that sets nothing else reports
     * failure. A null or empty password is never sent and gives state 10.
     */
    public ITicket login(User user, char[] password) throws BlueLineException {
        Ticket tick = new Ticket(-1, 0, user);
        if (password != null && password.length != 0) {
            try {
                Login login = new Login(user.getLogin(), new String(password), user.getSystem().getName(), 1);
                ComplexAnswer answer = login.complexLogin(location, null);
                if (answer.getSessionId() == null) {
                    logger.debug("Login failed with message: " + answer.getReturnMessage());
                    analyzeAnswer(answer, tick); 
                } else {
                    try {
                        // Only a session ID that parses as an integer makes the ticket valid, e.g.
                        // "4711" becomes client ID 4711.
                        tick.setClientID(Integer.parseInt(answer.getSessionId()));
                        tick.setState(0);
                    } catch (NumberFormatException nfe) {
                        logger.error("Session id " + answer.getSessionId() + " is not a valid integer!", nfe);
                        tick.setState(-1);
                    }
                }
            } catch (DmsException e) {
                tick.setState(-1);
                logger.error("Error during login.", e);
            }
        } else {
            logger.error("Password empty. Must change!");
            tick.setState(10);
        }
        return tick;
    }

    public ITicket login(User user, char[] oldPassword, char[] newPassword) throws BlueLineException {
        // The session opened by a successful changePassword is closed; the login with the new
        // password alone decides the returned ticket.
        Ticket tick = new Ticket(0, 1, user);
        if (changePassword(tick, oldPassword, newPassword)) {
            logout(tick);
        }
        return login(user, newPassword);
    }

    /**
     * Closes the session named by the ticket's client ID. If the server refuses, this is only
     * logged and the ticket stays unchanged.
     */
    public void logout(IInternalTicket ticket) throws BlueLineException {
        Login log = new Login(1);
        boolean ret = log.logout(location, Integer.toString(ticket.getClientID()));
        if (!ret)
            logger.error("Logout did not work properly!");
    }

    // Bildet den Fehlercode der Server-Antwort auf einen Ticket-Zustand ab.
    private void analyzeAnswer(ComplexAnswer answer, Ticket tick) {
        // Major and minor code form one number, e.g. major 64 and minor 25 give 6425 and thus
        // state 5. Any code not listed gives -1.
        int code = answer.getMajorCode() * 100 + answer.getMinorCode(); 
        switch (code) {
        case 6425:
            tick.setState(5);
            break;
        case 6431: 
            tick.setState(8);
            break;
        case 6426: 
            tick.setState(9);
            break;
        case 6432:
            tick.setState(10); 
            break;
        case 6422: 
            tick.setState(2);
            break;
        default:
            tick.setState(-1);
            break;
        }
    }

    public static void main(String[] args) {}

}
