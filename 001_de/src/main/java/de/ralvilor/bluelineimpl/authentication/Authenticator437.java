/*
 * Authenticates users against a remote server through Login orders and turns the codes in each
 * ComplexAnswer into ticket states or ChangePasswordException statuses. init must run first,
 * because it builds the ServerLocation that every login, logout and password change is sent to.
 * Both login overloads share loginAndChange, which passes a new password only when one is given.
 * Every Login receives client_mimic, which is 2 here and can be replaced by subclass constructors.
 */
package de.ralvilor.bluelineimpl.authentication;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ChangePasswordException;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ITicket;

import de.ralvilor.bluelineimpl.Seratio;
import de.ralvilor.bluelineimpl.User;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvalix.ita.DmsException;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.order.ComplexAnswer;
import de.ralvalix.ita.order.Login;
import de.ralvalix.ita.util.CipherException;

import org.apache.log4j.Logger;

public class Authenticator437 implements IAuthenticator
{
   /**
    * Null until init runs; every server call uses it.
    */
   private ServerLocation location = null;
   private String systemDB = null;

   private Logger logger = Logger.getLogger(Authenticator437.class);

   /**
    * Sent with each Login; subclass constructors overwrite the value set here.
    */
   protected int client_mimic = -1;
   
   public Authenticator437()
   {
      client_mimic = 2;
   }
   
   public boolean changePassword(IInternalTicket ticket, char[] oldPassword, char[] newPassword) throws BlueLineException
   {
      try
      {
         Login login = new Login(ticket.getUser().getLogin(), new String(oldPassword), ticket.getUser()
               .getSystem().getName(), client_mimic);
         // The ticket's client ID is sent as the session id string.
         ComplexAnswer ca = login.changePassword(location, new String(newPassword), Integer.toString(ticket.getClientID()));
         // Major code 60 counts as success; any other code throws a ChangePasswordException with a
         // status chosen below.
         if (ca.getMajorCode() != 60)
         {
				ChangePasswordException ae = new ChangePasswordException();
            // Only major code 64 reads the minor code: minors 23, 24, 27 and 29 map to statuses 1
            // to 4, and every other combination maps to -1.
            if (ca.getMajorCode() != 64)
					ae.setStatus(-1);
            else
               switch (ca.getMinorCode())
               {
               case 23 :
                  ae.setStatus(1);
                  break;
               case 24 :
                  ae.setStatus(2);
                  break;
               case 27 :
                  ae.setStatus(3);
                  break;
               case 29 :
                  ae.setStatus(4);
                  break;
               default:
                     ae.setStatus(-1);
                     break;
               }
            throw ae;
         }
            
      }
      catch (DmsException e)
      {      
			ChangePasswordException ae = new ChangePasswordException(e);
         // A CipherException becomes status 5 and any other DmsException becomes -1, with the
         // original exception kept as the cause.
         if (e instanceof CipherException)
            ae.setStatus(5);
         else
            ae.setStatus(-1);

         throw ae;
      }
		// A failure never returns false here; it throws instead.
		return true;
   }

   public void init(IServerInfo serverInfo, Seratio seratio, IServerConnection serverConnection) throws BlueLineException
   {
      location = new ServerLocation(seratio.getServerKey());
      location.setHost(serverConnection.getServer());
      location.setPort(serverConnection.getPort());
      location.setSeratioHost(seratio.getServerName());
      location.setSeratioPort(seratio.getServerPort());

      systemDB = serverConnection.getSystemDBName();
   }

   public ITicket login(User user, char[] password) throws BlueLineException
   {
      return loginAndChange(user, password, null);
   }
   
   public ITicket login(User user, char[] oldPassword, char[] newPassword) throws BlueLineException
   {
      return loginAndChange(user, oldPassword, newPassword);
   }
   
   private ITicket loginAndChange(User user, char[] oldPassword, char[] newPassword) throws BlueLineException
   {
      // The outcome travels in the ticket: a parsed session id with state 0 on success, otherwise
      // a state taken from the answer, or -1.
      Ticket tick = new Ticket(-1, 0, user);
      try
      {
         Login login = new Login(user.getLogin(), new String(oldPassword), user.getSystem().getName(), client_mimic);
         ComplexAnswer ca = login.complexLogin(location, newPassword == null ? null : new String(newPassword));
         // A missing session id means the login was rejected, and the reason is decoded from the
         // answer codes.
         if (ca.getSessionId()==null)
         {
            logger.warn("Login failed with message: " + ca.getReturnMessage());
            analyzeAnswer(ca, tick);
         }
         else
         {
            try 
            {
               // The session id must parse as an int, because it becomes the client ID later sent
               // back for logout and password changes.
               tick.setClientID(Integer.parseInt(ca.getSessionId()));
               tick.setState(0);
            }
            catch (NumberFormatException e1)
            {
               logger.error("Session id "+ca.getSessionId()+" is not a valid integer!", e1);
               tick.setState(-1);
            }
         }
      }
      catch (DmsException e)
      {
         tick.setState(-1);
         logger.error("Error during login.", e);
      }
      return tick;
   }

   public void logout(IInternalTicket ticket)  throws BlueLineException
	{
		Login log = new Login(client_mimic);
      // A false result is only logged; the caller is not told.
      boolean ret = log.logout(location, Integer.toString(ticket.getClientID()));
      if (!ret)
         logger.error("Logout did not work properly!");
	}

   private void analyzeAnswer(ComplexAnswer ca, Ticket tick)
   {
      // Major and minor codes merge into one number: major 64 with minor 23 gives 6423, which maps
      // to state 3. Unlisted combinations give -1.
      int code = ca.getMajorCode() * 100 + ca.getMinorCode();

      switch (code)
      {
      case 6422:
         tick.setState(2);
         break;
      case 6423:
         tick.setState(3);
         break;
      case 6424:
         tick.setState(4);
         break;
      case 6425:
         tick.setState(5);
         break;
      case 6426:
         tick.setState(9);
         break;
      case 6427:
         tick.setState(6);
         break;
      case 6429:
         tick.setState(7);
         break;
      case 6431:
         tick.setState(8);
         break;
      case 6432:
         tick.setState(10);
         break;
      case 6442:
         tick.setState(12);
         break;
      case 6409:
         tick.setState(14);
         break;
      default:
			//error
			tick.setState(-1);
			break;
      }
   }

   public static void main(String[] args)
   {
   }
}
