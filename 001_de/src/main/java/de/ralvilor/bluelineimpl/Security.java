/*
 * Builds the security services for one Seratio connection. The constructor first initializes an
 * EvitaDefinitionsManager, which supplies the orga and security managers used by the delegating
 * methods. It then initializes a SystemContainer through init. Unless the server's configuration
 * asks for fast init, a RightsManager is loaded at once; otherwise it is created on the first menu
 * check. serverKey must be set before init, because init looks up the configuration by it.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.ISecurityManager;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.evita.EvitaDefinitionsManager;
import de.ralvilor.bluelineimpl.evita.orga.impl.OrgaManager;
import de.ralvilor.bluelineimpl.security.RightsManager;
import de.ralvilor.bluelineimpl.util.SystemContainer;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;

import java.sql.SQLException;
import java.util.Vector;

public class Security
{
  private ISeratioConnection seratioConnection = null;
  private SystemContainer systemContainer = null;
  private EvitaDefinitionsManager evitaDefinitionsManager;

  protected String serverKey;

  public Security(ISeratioConnection sc) throws BlueLineException
  {
    this.serverKey = sc.getServerKey();
    this.seratioConnection = sc;

    this.evitaDefinitionsManager = new EvitaDefinitionsManager(this.seratioConnection);
    this.evitaDefinitionsManager.init();

    this.systemContainer = new SystemContainer(this.seratioConnection);
    this.init();
  }

  public void init() throws BlueLineException
  {
    this.systemContainer.init();
    // In fast-init mode no rights are loaded here, so the first isMenuEntryAllowed call pays for
    // loading them.
    if (BLConfig.getSeratio(serverKey).isFastSeratioInit())
      return;
    else
      this.initRight();
  }

  /**
   * Marked volatile so a manager stored by one thread is seen by others; it is written only after
   * init finishes, so readers never get one that is half loaded.
   */
  private volatile RightsManager rm = null;

  /**
   * A failed load leaves rm null, so the next menu check tries again. A SeratioException is
   * rethrown unchanged, while an SQLException is wrapped in a BlueLineException.
   */
  private void initRight() throws BlueLineException
  {
    try
    {
      RightsManager manager = new RightsManager();
      manager.init(this.seratioConnection);
      this.rm = manager;
    }
    catch (SeratioException e)
    {
      this.rm = null;
      throw e;
    }
    catch (SQLException e)
    {
      this.rm = null;
      throw new BlueLineException(e);
    }
  }

  /**
   * Reads the user's roles from the orga manager and stores them on the user as an array; no roles
   * gives an empty array, not null.
   */
  public void setUserRoleList(User user) throws BlueLineException
  {
    Vector v = this.evitaDefinitionsManager.getOrgaManager().getRolesOfUser(user);

    IRole[] roles = new IRole[v.size()];

    v.copyInto(roles);

    user.setRoleList(roles);
  }

  /**
   * Validates a menuid: Checks if the given menuid may be shown or not.
   * @param menuid the menuid
   * @param sess the users session
   * @return true if the menuid is to be shown, otherwise false
   * @throws BlueLineException
   */
  public boolean isMenuEntryAllowed(String menuid, Session sess) throws BlueLineException
  {

    // getUserDescription first refreshes the role and unit from the session's current role, so the
    // check uses the role selected now.
    UserDescription userDesc = sess.getUserDescription();

    // Loads rights lazily; if loading throws, the exception reaches the caller instead of a false
    // answer.
    if (this.rm == null)
      this.initRight();

    if (this.rm != null)
      return this.rm.isMenuEntryAllowed(menuid, userDesc);
    else
      return false;
  }

  /**
   * @param system String
   * @param type String
   * @param guid String
   * @return IAccessIdentifier
   */
  public IAccessIdentifier getAccessIdentifier(String system, String type, String guid)
  {
    return this.evitaDefinitionsManager.getSecurityManager().getIAccessIdentifier(system, type, guid);
  }

   public ISecurityManager getSecurityManager()
   {
     return this.evitaDefinitionsManager.getSecurityManager();
   }

   public OrgaManager getOrgaManager()
   {
     return this.evitaDefinitionsManager.getOrgaManager();
   }

}
