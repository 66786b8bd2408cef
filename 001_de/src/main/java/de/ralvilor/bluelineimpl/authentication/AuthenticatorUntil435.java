/*
 * Authenticates locally against the Seratio store instead of a remote server. After checks for an
 * empty or expired password, it encrypts the typed password with Crypt and compares it with the
 * stored value. A successful login records a connection whose ID is one above the highest existing
 * ID for the user's system, and that number becomes the ticket's client ID. logout deletes the
 * record by the same zero-padded ID, and changePassword stores the new password, then logs in
 * again. init must be called first, since every other method uses the fields it sets.
 */
package de.ralvilor.bluelineimpl.authentication;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ITicket;

import de.ralvilor.bluelineimpl.Seratio;
import de.ralvilor.bluelineimpl.User;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.archiv.util.Tools;
import de.ralvilor.shared.seratio.Crypt;
import de.ralvilor.shared.seratio.elements.DBITAConnection;

import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

public class AuthenticatorUntil435 implements IAuthenticator

{
	protected IServerInfo serverInfo;
	protected Seratio seratio;
	protected IServerConnection serverConnection;

	private transient Logger logger = Logger.getLogger("blueline.authenticator.435");

	public void init(IServerInfo serverInfo, Seratio seratio, IServerConnection serverConnection) throws BlueLineException
	{
		this.serverInfo = serverInfo;
		this.seratio = seratio;
		this.serverConnection = serverConnection;
	}

	public ITicket login(User user, char[] password) throws BlueLineException
	{
		// Failure tickets: 5 for no user or a wrong password, 1 for an empty password and 2 for an
		// expired one, the last two carrying the user and Integer.MIN_VALUE.
		if (user == null)
			return new Ticket(5);
		if (user.isPasswordEmpty())
		{
			logger.debug("password is empty for user:" + user.getLogin());
			return new Ticket(1, Integer.MIN_VALUE, user);
		}
		if (user.isPasswordExpired(seratio.getDefaultPasswordInfo(user.getSystemID())))
		{
			logger.debug("password is expired for user:" + user.getLogin());
			return new Ticket(2, Integer.MIN_VALUE, user);
		}
		String pwd = user.getPassword();

		String cpwd = Crypt.cryptPassword(user.getLogin(), new String(password));
		// The comparison ignores case, so the stored encrypted value may use either case.
		if (!cpwd.equalsIgnoreCase(pwd))
		{
			logger.debug("wrong password for user:" + user.getLogin());
			return new Ticket(5);
		}


		Ticket ticket;
		//synchronize over the seratio database
		//to generate unique client ids
		synchronized (seratio)
		{
			DBITAConnection[] connections = seratio.getAllConnections(user.getSystem());
			int maxValue = 0;
			for (int i = 0; i < connections.length; i++)
			{
				DBITAConnection connection = connections[i];
				// Example: IDs 00003 and 00007 give client ID 8, stored as 00008. A non-numeric ID
				// throws NumberFormatException out of login.
				int actVal = Integer.parseInt(connection.getConnectionID());
				if (actVal > maxValue)
					maxValue = actVal;
			}
			int clientID = maxValue + 1;
			DBITAConnection newConn = new DBITAConnection();
			// Padded to five digits with leading zeros; logout uses the same formatting to find
			// the record.
			newConn.setConnectionID(Tools.formatString(Integer.toString(clientID), 5, '0', true));
			newConn.setDeleted(null);
			newConn.setLoginTime(new Timestamp(new Date().getTime()));
			newConn.setSystemID(user.getSystem().getId());
			newConn.setUserID(user.getId());
			newConn.setAttributes(user.getLogin() + ";Version: BL " + "5.4.0");
			seratio.insertConnection(newConn);
			logger.debug("session with id " + clientID + " for user:" + user.getLogin());
			user.incLoginCounter();
			seratio.updateAttributeField(user);
			ticket = new Ticket(0, clientID, user);
		}
		return ticket;
	}


    public ITicket login(User user, char[] oldPassword, char[] newPassword) throws BlueLineException
	{
		//changePassword automatically calls login!
		Ticket tick = new Ticket(0, 1, user);
        // changePassword already logs in with the new password, so that session is closed before
        // the final login opens the one returned.
        if (changePassword(tick, oldPassword, newPassword))
			logout(tick);
		return login(user, newPassword);
	}

   public void logout(IInternalTicket ticket) throws BlueLineException
	{
		// The client ID is padded to five digits, the same way login stored it.
		seratio.deleteConnection(Tools.formatString(Integer.toString(ticket.getClientID()), 5, '0', true));
	}

	public boolean changePassword(IInternalTicket ticket, char[] oldPassword, char[] newPassword)
			throws BlueLineException
	{
		User user = ticket.getUser();
		boolean result = false;
		// Returns false and changes nothing when the user or the new password is missing.
		if (user != null && newPassword != null)
		{
			String cryptPwd = null;
			if (oldPassword != null)
			{
				cryptPwd = Crypt.cryptPassword(user.getLogin(), new String(oldPassword));
			}
			// An empty stored password lets the change go ahead without the old one; otherwise the
			// encrypted old password must match, ignoring case.
			if (user.getPassword() == null || user.getPassword().length() == 0 ||
					user.getPassword().equalsIgnoreCase(cryptPwd))
			{
				result = seratio.setPassword(user, new String(newPassword));
				if (result)
				{
					// The in-memory record is updated as well, so the login just below compares
					// against the new password.
					ticket.getUser().getBen().setPassword(Crypt.cryptPassword(user.getLogin(), new String(newPassword)));
					IInternalTicket newTicket = (IInternalTicket) login(ticket.getUser(), newPassword);
					ticket.setState(0);
					// The new session's client ID replaces the caller's placeholder ID.
					ticket.setClientID(newTicket.getClientID());
				}
			}

		}
		return result;
	}

}
