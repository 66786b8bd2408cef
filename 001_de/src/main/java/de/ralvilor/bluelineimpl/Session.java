/*
 * Represents one user's logged-in session, built around an internal ticket. User, roles, groups
 * and the current role are read through the ticket's user. Database lookups, password operations
 * and rights checks go to the DocumentServer, with this session passed along. A UserDescription
 * follows the current role and unit. The user's flattened access identifiers are cached until the
 * current role changes. The four-id constructor sets only the user description; anything that
 * reads the ticket, system or document server needs a session from the ticket constructor.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.IGroup;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.IUser;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.bluelineimpl.authentication.IInternalTicket;
import de.ralvilor.shared.archiv.UserDescription;

import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Session implements ISession
  {
  private DocumentServer docServer = null;
  private ITASystem system = null;

  private IInternalTicket ticket = null;
  /**
   * Only consulted when there is no ticket; with a ticket, isValid asks the ticket.
   */
  private boolean validflag = true;

  private Logger logger = Logger.getLogger("blueline.seratio.session");

  protected UserDescription userDesc = null;
  private String sessionID = null;
  private int clientMimic = 0;
  private boolean createWithSessionId = false;

  /**
   * Display settings start as dd.MM.yyyy dates, comma decimals and period thousands, and are
   * stored without checking the pattern.
   */
  private String dateFormat = "dd.MM.yyyy";
  private String dateTimeFormat = "dd.MM.yyyy HH:mm:ss";
  private String decimalSeparator = ",";
  private String thousandSeparator = ".";
  
  /**
   * Null means not yet computed; setCurrentRole resets it so the next getAccessIdentifiers call
   * rebuilds it for the new role.
   */
  private IAccessIdentifier[] accessIdentifiers = null;

  public Session(String systemID, String unitID, String roleID, String userID)
    {
    super();
    this.userDesc = UserDescription.getInstance(systemID, unitID, roleID, userID);
    }

  /**
   * The ticket's user must belong to an ITASystem, or the cast fails. The user must also already
   * have a current role. setClientID runs last because it reads both the system and the ticket.
   */
  public Session(DocumentServer docServer, IInternalTicket ticket)
    {
    super();

    this.docServer = docServer;
    this.system = (ITASystem)ticket.getUser().getSystem();

    this.ticket = ticket;
    this.validflag = true;
    this.setClientID(ticket.getClientID());
    }

  public IUser getUser()
    {
    return this.ticket.getUser();
    }

  public IRole[] getRoles()
    {
    return this.ticket.getUser().getRoleList();
    }

  public IGroup[] getGroups()
    {
    return this.ticket.getUser().getGroups();
    }

  /**
   * Linear search by id over the user's role list; returns null when no role matches.
   */
  public IRole getRole(String id)
    {
    IRole[] roleList = this.ticket.getUser().getRoleList();

    for (int i = 0; i < roleList.length; i++)
      {
      IRole role = roleList[i];

      if (role.getId().equals(id))
        return role;
      }
    return null;
    }

  public ISystem getSystem()
  {
  return this.system;
  }

  public IRole getCurrentRole()
  {
  return this.ticket.getUser().getCurrRole();
  }

  public void setCurrentRole(IRole currentRole) throws BlueLineException
    {
    // Only the two concrete Role classes are accepted; null or any other IRole throws before the
    // ticket is touched.
    if (!(currentRole instanceof Role) && !(currentRole instanceof de.ralvilor.bluelineimpl.evita.orga.impl.Role))
      throw new BlueLineException("Invalid Object!");

    this.ticket.getUser().setCurrRole(currentRole);
    this.accessIdentifiers = null;
    }

  public boolean changePassword(String oldPwd, String newPwd)
    throws BlueLineException
    {
    // On success it calls setValid(true), which only sets the local flag and leaves the ticket
    // state alone.
    boolean b = this.docServer.changePassword(this.ticket, oldPwd.toCharArray(), newPwd.toCharArray());

    if (b)
      this.setValid(b);

    return b;
    }

  public boolean isPasswordExpired() throws BlueLineException
    {
    return this.docServer.isPasswordExpired(this.ticket.getUser());
    }

  public boolean canChangePassword() throws BlueLineException
    {
    return this.docServer.canChangePassword(this.ticket.getUser());
    }

  protected ITASystem getITASystem()
    {
    return this.system;
    }

  public IUnit getUnit()
    {
    // Returns null when no role is selected, which getUnitID passes on as a null unit id.
    if (this.ticket.getUser().getCurrRole() != null)
      return this.ticket.getUser().getCurrRole().getUnit();
    else
      return null;
    }

  private String getUnitID()
    {
    IUnit unit = this.getUnit();

    String unitID = (unit != null) ? unit.getId() : null;

    return unitID;
    }

  public UserDescription getUserDescription()
    {
    // The first call builds the description from the system, unit, role and user ids. Later calls
    // update role and unit in place, so it follows setCurrentRole. Either way a current role must
    // be set.
    if (this.userDesc == null)
      {
      this.userDesc =
        UserDescription.getInstance(
          this.system.getId(),
          this.getUnitID(),
          this.ticket.getUser().getCurrRole().getId(),
          this.ticket.getUser().getId());
      }
    else
      {
      this.userDesc.setRoleID(this.ticket.getUser().getCurrRole().getId());
      this.userDesc.setUnitID(this.getUnitID());
      }

    return this.userDesc;
    }

  public boolean isValid()
    {
    return (this.ticket != null) ? this.ticket.isValid() : this.validflag;
    }

  public void setValid(boolean b)
    {
    // be logged-out
    if (this.ticket != null)
      {
      // Logging out marks the ticket with state 13 and client id Integer.MIN_VALUE; passing true
      // never changes the ticket.
      if (!b)
        {
        this.ticket.setState(13);
        this.ticket.setClientID(Integer.MIN_VALUE);
        }
      }

    this.validflag = b;
    }

  public void setClientID(int clientID)
    {
    // Replaces the whole description with a new instance carrying the client id, which getClientID
    // and getId then read back.
    this.userDesc =
      UserDescription.getInstance(
        this.system.getId(),
        this.getUnitID(),
        this.ticket.getUser().getCurrRole().getId(),
        this.ticket.getUser().getId(),
      clientID);
    }

  public int getClientID()
    {
    return this.userDesc.getClientID();
    }

  public String getId()
    {
    // The session id shown outside is the client id as text, for example client 42 gives "42".
    return "" + this.userDesc.getClientID();
    }

  protected void finalize() throws Throwable
    {
    super.finalize();
    }

  public String[] getDatabaseNames() throws BlueLineException
    {
    return this.docServer.getDatabaseNames(this.system, this);
    }

  public IDatabase getDatabase(String dataSpaceID) throws BlueLineException
    {
    return this.docServer.getDatabase(this.system, this, dataSpaceID);
    }

  public IDatabase[] getDatabases() throws BlueLineException
    {
    return this.docServer.getDatabases(this.system, this);
    }

  public IDatabase getDatabaseByName(ISystem system, String dataBaseName)
    throws BlueLineException
    {
    return this.docServer.getDatabaseByName(system, this, dataBaseName);
    }

  public String getSessionID()
    {
    return this.sessionID;
    }

  public void setSessionID(String sessionID)
    {
    this.sessionID = sessionID;
    }

  public int getClientMimic()
    {
    return this.clientMimic;
    }

  public void setClientMimic(int clientMimic)
    {
    this.clientMimic = clientMimic;
    }

  public IInternalTicket getTicket()
    {
    return this.ticket;
    }

  public boolean isCreateWithSessionId()
    {
    return this.createWithSessionId;
    }

  public void setCreateWithSessionId(boolean createWithSessionId)
    {
    this.createWithSessionId = createWithSessionId;
    }

  public DocumentServer getDocumentServer()
    {
    return this.docServer;
    }

  public boolean canUseMenuItem(String menuItem)
    {
    MenuItemSecurityObject so = new MenuItemSecurityObject(menuItem);

    // Asks the server's security manager for right 1L on a security object wrapping the menu item
    // id.
    return this.docServer.getSecurityManager().hasRight(this, so, 1L);
    }

  public String getDateFormat()
    {
    return this.dateFormat;
    }

  public void setDateFormat(String dateFormat)
    {
    this.dateFormat = dateFormat;
    }

  public String getDateTimeFormat()
    {
    return this.dateTimeFormat;
    }

  public void setDateTimeFormat(String dateTimeFormat)
    {
    this.dateTimeFormat = dateTimeFormat;
    }

  public String getDecimalSeparator()
    {
    return this.decimalSeparator;
    }

  public void setDecimalSeparator(String decimalSeparator)
    {
    this.decimalSeparator = decimalSeparator;
    }

  public String getThousandSeparator()
    {
    return this.thousandSeparator;
    }

  public void setThousandSeparator(String thousandSeparator)
    {
    this.thousandSeparator = thousandSeparator;
    }

  public boolean checkWorkBasketRight(String workBasketId, long right)
    {

    WorkBasketSecurityObject so = new WorkBasketSecurityObject(workBasketId);
    return this.docServer.getSecurityManager().hasRight(this, so, right);
    }

  private IAccessIdentifier[] collectAllAccessIdentifier(IAccessIdentifierSource rootAis)
    {
    Vector v = new Vector();

    v = this.collectAllAccessIdentifier(rootAis, v);

    IAccessIdentifier[] result = new IAccessIdentifier[v.size()];

    v.copyInto(result);

    return result;
    }

  /**
   * Walks depth first: a source's own identifier comes first (null ones are skipped), then each
   * parent in array order. With A having parents B and C, and B having parent D, the result is A,
   * B, D, C. Nothing removes duplicates, so an identifier reached twice appears twice. The walk
   * assumes the parent links form no cycle.
   */
  private Vector collectAllAccessIdentifier(IAccessIdentifierSource rootAis, Vector cont)
    {
    Vector result = cont;

    if (rootAis.getAccessIdentifier() != null)
      cont.addElement(rootAis.getAccessIdentifier());

    IAccessIdentifierSource[] aiss = rootAis.getAccessIdentifierParents();
    if (aiss != null)
      {
      for (int i = 0; i < aiss.length; i++)
        result = this.collectAllAccessIdentifier(aiss[i], result);
      }

    return result;
    }
  /**
   * Built from the user as the root of the walk, so it covers whatever the user's parents expose,
   * and then cached.
   */
  public  IAccessIdentifier[] getAccessIdentifiers()
  {
    if (this.accessIdentifiers == null)
      this.accessIdentifiers = this.collectAllAccessIdentifier(this.getUser());

    return this.accessIdentifiers;
  }

  /**
   * The session keeps no locale of its own: the JVM default, as for a missing session.
   */
  @Override
  public Locale getLocale()
  {
    return Locale.getDefault();
  }
  }
