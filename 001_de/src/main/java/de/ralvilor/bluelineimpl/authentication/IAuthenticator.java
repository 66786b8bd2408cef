package de.ralvilor.bluelineimpl.authentication;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ITicket;

import de.ralvilor.bluelineimpl.Seratio;
import de.ralvilor.bluelineimpl.User;
import de.ralvilor.shared.archiv.IServerConnection;

/**
 * Dieses Interface wird von den einzelnen Authenticator-Implementierungen verwendet.
 *
 */
public interface IAuthenticator {

	/**
     * Initialisiert den Authenticator.
     */
    void init(IServerInfo serverInfo, Seratio seratio, IServerConnection serverConnection) throws BlueLineException;
    
    /**
     * Loggt einen User ein.
     * @param user Der User.
     * @param password Das Passwort als char-Array.
     * @return Das Ticket mit dem Ergebnis der Anmeldung.
     * @throws BlueLineException
     */
    ITicket login(User user, char[] password) throws BlueLineException;
    
    /**
     * Loggt einen User ein, und übergibt einen Passwort-Wechsel an SERATIO.
     * @param user Der User.
     * @param oldPassword Das alte Passwort als char-Array.
     * @param newPassword Das neue Passwort als char-Array.
     * @return Das Ticket mit dem Ergebnis der Anmeldung.
     * @throws BlueLineException
     */
    ITicket login(User user, char[] oldPassword, char[] newPassword) throws BlueLineException;
    
    /**
     * Loggt den User aus und macht ein Ticket ungültig.
     * @param ticket
     * @throws BlueLineException
     */
    void logout(IInternalTicket ticket) throws BlueLineException;
    
    /**
     * Ändert das Passwort von SERATIO.
     * @param ticket Das Ticket, in dem auch der User steckt, dessen Passwort geändert werden soll.
     * @param oldPassword Das alte Passwort. Kann 'null' sein
     * @param newPassword Das neue Passwort. Darf nicht 'null" sein
     * @return TRUE wenn geändert, sonst FALSE
     * @throws BlueLineException
     */
    boolean changePassword(IInternalTicket ticket, char[] oldPassword, char[] newPassword) throws BlueLineException;

}
