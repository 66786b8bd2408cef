/*
 * Holds a user identity as eight archive descriptors, together with a client ID and a rolling
 * order counter. Each of system, unit, role and user is stored twice with the same values: once
 * under its D-key and once under a one-letter classic key, in the paired slots 0/1, 2/3, 4/5 and
 * 6/7. The string-based getInstance caches instances in a shared table and gives each new one a
 * client ID from a shared countdown. filterKey fills both slots of a pair from either form of
 * descriptor, and getDescriptorList emits the filled pairs. Order IDs run from 0 to 0xffff, wrap
 * to 0, and restart at 0 whenever the client ID is set.
 */
package de.ralvilor.shared.archiv;

import java.util.Hashtable;
import java.util.Vector;

public class UserDescription implements IDescriptorPool
{
  public final static int START_ORDERID = 0;

  public final static int START_CLIENTID =  0xffff;

  public final static int MIN_CLIENTID = 0x0000;

  public final static int MAX_ORDERID =  0xffff;
  
  public final static String SYSTEM_DESC = "D0005";

  public final static String UNIT_DESC = "D0006";

  public final static String ROLE_DESC = "D0007";

  public final static String USER_DESC = "D0008";
  
  private final static String CLASSIC_SYSTEM_DESC = "M";

  private final static String CLASSIC_UNIT_DESC = "G";

  private final static String CLASSIC_ROLE_DESC = "H";

  private final static String CLASSIC_USER_DESC = "O";
  
  private final static int SYSTEM_POS = 0;

  private final static int UNIT_POS = 2;

  private final static int ROLE_POS = 4;

  private final static int USER_POS = 6;
  
  private int clientID;

  private int orderID;

  /**
   * A countdown shared by every instance created through the cached getInstance; it starts at
   * 0xffff.
   */
  private static int lastClientID = START_CLIENTID;

  /**
   * Maps the plain concatenation of system, unit, role and user ID to the cached instance.
   */
  private static Hashtable users = new Hashtable();

  /**
   * Even slots hold the D-keyed descriptor and the following odd slot holds its classic-key twin;
   * null means unset.
   */
  private ArchivDescriptor[] descs = new ArchivDescriptor[8];

  protected UserDescription()
  {

  }

  private UserDescription(String system, String unit, String role, String user,
      int clientID)
  {

    this.setSystemID(system);

    this.setUnitID(unit);

    this.setRoleID(role);

    this.setUserID(user);

    this.setClientID(clientID);

  }

  /**
   * Takes the first value of each of the four D-keyed descriptors. A missing key leads to a
   * NullPointerException from the cast result. The cache is probed here without a lock, and the
   * synchronized overload checks again before creating an instance.
   */
  public static UserDescription getInstance(Hashtable descriptors)
  {
    String systemID = ((ArchivDescriptor) descriptors.get(SYSTEM_DESC))
        .getStringValues()[0];

    String unitID = ((ArchivDescriptor) descriptors.get(UNIT_DESC))
        .getStringValues()[0];

    String roleID = ((ArchivDescriptor) descriptors.get(ROLE_DESC))
        .getStringValues()[0];

    String userID = ((ArchivDescriptor) descriptors.get(USER_DESC))
        .getStringValues()[0];

    String key = systemID + unitID + roleID + userID;

    UserDescription user = (UserDescription) users.get(key);

    if (user == null)
    {
      user = getInstance(systemID, unitID, roleID, userID);

    }
    return user;
  }

  /**
   * Synchronized so that the lookup, the client ID assignment and the put happen as one step. The
   * same four IDs therefore always get the same instance and client ID.
   */
  public static synchronized UserDescription getInstance(String systemID, String unitID,
      String roleID, String userID)
  {
    String key = systemID + unitID + roleID + userID;

    UserDescription user = (UserDescription) users.get(key);

    if (user == null)
    {
      user = new UserDescription(systemID, unitID, roleID, userID,
          nextStaticClientID());

      users.put(key, user);

    }

    return user;
  }

  /**
   * Bypasses both the cache and the shared countdown, so the caller's clientID is used as given.
   */
  public static UserDescription getInstance(String systemID, String unitID,
      String roleID, String userID, int clientID)
  {

    return new UserDescription(systemID, unitID, roleID, userID, clientID);

  }

  /**
   * Returns 0xffff first, then 0xfffe, and so on. After 0 is returned the counter drops to -1,
   * which is below MIN_CLIENTID, so it resets to 0xffff; 65536 distinct IDs come out before one
   * repeats.
   */
  public static synchronized int nextStaticClientID()
  {

    int result = lastClientID;

    lastClientID = lastClientID - 1;

    if (lastClientID < MIN_CLIENTID)

      lastClientID = START_CLIENTID;

    return result;

  }

  /**
   * True only when all eight slots are filled, i.e. all four IDs are set in both forms.
   */
  @Override
  public boolean isValid()
  {

    for (int i = 0; i < descs.length; i++)
    {
      if (descs[i] == null)
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isEmpty()
  {
    for (int i = 0; i < descs.length; i++)
    {
      if (descs[i] != null)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Each of the four setters writes both forms of its pair with the same value, so the D-key and
   * classic descriptors stay in step.
   */
  public void setSystemID(String id)
  {

    descs[SYSTEM_POS] = new ArchivDescriptor(SYSTEM_DESC, id);
    descs[SYSTEM_POS + 1] = new ArchivDescriptor(CLASSIC_SYSTEM_DESC, id);
  }

  public void setUnitID(String id)
  {
    descs[UNIT_POS] = new ArchivDescriptor(UNIT_DESC, id);
    descs[UNIT_POS + 1] = new ArchivDescriptor(CLASSIC_UNIT_DESC, id);
  }

  public void setRoleID(String id)
  {
    descs[ROLE_POS] = new ArchivDescriptor(ROLE_DESC, id);
    descs[ROLE_POS + 1] = new ArchivDescriptor(CLASSIC_ROLE_DESC, id);
  }

  public void setUserID(String id)
  {
    descs[USER_POS] = new ArchivDescriptor(USER_DESC, id);
    descs[USER_POS + 1] = new ArchivDescriptor(CLASSIC_USER_DESC, id);
  }

  public String getSystemID()
  {
    return descs[SYSTEM_POS] == null ? null
        : descs[SYSTEM_POS].getStringValues()[0];
  }

  public String getUnitID()
  {
    return descs[UNIT_POS] == null ? null
        : descs[UNIT_POS].getStringValues()[0];
  }

  public String getRoleID()
  {
    return descs[ROLE_POS] == null ? null
        : descs[ROLE_POS].getStringValues()[0];
  }

  public String getUserID()
  {
    return descs[USER_POS] == null ? null
        : descs[USER_POS].getStringValues()[0];
  }

  public ArchivDescriptor[] getDescriptorList()
  {

    Vector v = new Vector();

    if (descs[SYSTEM_POS] != null)
    {
      v.add(descs[SYSTEM_POS]);
      v.add(descs[SYSTEM_POS + 1]);
    }

    // The unit pair is left out when the unit ID is "ZZZZ"; the role pair below follows the same
    // rule. System and user pairs are always emitted when set.
    if (descs[UNIT_POS] != null
        && (this.getUnitID() == null || !this.getUnitID().equals("ZZZZ")))
    {
      v.add(descs[UNIT_POS]);
      v.add(descs[UNIT_POS + 1]);
    }

    if (descs[ROLE_POS] != null
        && (this.getRoleID() == null || !this.getRoleID().equals("ZZZZ")))
    {
      v.add(descs[ROLE_POS]);
      v.add(descs[ROLE_POS + 1]);
    }

    if (descs[USER_POS] != null)
    {
      v.add(descs[USER_POS]);
      v.add(descs[USER_POS + 1]);
    }

    ArchivDescriptor[] result = new ArchivDescriptor[v.size()];

    v.copyInto(result);

    return result;
  }

  /**
   * Returns null when desc is one of the eight known keys and has been absorbed, otherwise returns
   * desc unchanged for the caller to keep. A D-key input gets a classic twin built from its
   * values, and a classic input gets a D-key twin, so both slots of the pair are always replaced
   * together.
   */
  public ArchivDescriptor filterKey(ArchivDescriptor desc)
  {
    if (desc.getKey().equals(SYSTEM_DESC))
    {
      descs[SYSTEM_POS] = desc;
      descs[SYSTEM_POS + 1] = new ArchivDescriptor(CLASSIC_SYSTEM_DESC, desc
          .getStringValues());
      return null;
    } else if (desc.getKey().equals(UNIT_DESC))
    {
      descs[UNIT_POS] = desc;
      descs[UNIT_POS + 1] = new ArchivDescriptor(CLASSIC_UNIT_DESC, desc
          .getStringValues());
      return null;
    } else if (desc.getKey().equals(ROLE_DESC))
    {
      descs[ROLE_POS] = desc;
      descs[ROLE_POS + 1] = new ArchivDescriptor(CLASSIC_ROLE_DESC, desc
          .getStringValues());
      return null;
    } else if (desc.getKey().equals(USER_DESC))
    {
      descs[USER_POS] = desc;
      descs[USER_POS + 1] = new ArchivDescriptor(CLASSIC_USER_DESC, desc
          .getStringValues());
      return null;
    } else if (desc.getKey().equals(CLASSIC_SYSTEM_DESC))
    {
      descs[SYSTEM_POS] = new ArchivDescriptor(SYSTEM_DESC, desc
          .getStringValues());
      descs[SYSTEM_POS + 1] = desc;
      return null;
    } else if (desc.getKey().equals(CLASSIC_UNIT_DESC))
    {
      descs[UNIT_POS] = new ArchivDescriptor(UNIT_DESC, desc.getStringValues());
      descs[UNIT_POS + 1] = desc;
      return null;
    } else if (desc.getKey().equals(CLASSIC_ROLE_DESC))
    {
      descs[ROLE_POS] = new ArchivDescriptor(ROLE_DESC, desc.getStringValues());
      descs[ROLE_POS + 1] = desc;
      return null;
    } else if (desc.getKey().equals(CLASSIC_USER_DESC))
    {
      descs[USER_POS] = new ArchivDescriptor(USER_DESC, desc.getStringValues());
      descs[USER_POS + 1] = desc;
      return null;
    }

    return desc;
  }

  /**
   * Writes one key=value line per value, or "key EMPTY" for a descriptor without values. It uses
   * getDescriptorList, so "ZZZZ" unit and role pairs are left out.
   */
  @Override
  public String toString()
  {

    StringBuffer buffer = new StringBuffer();

    ArchivDescriptor[] list = this.getDescriptorList();

    for (int i = 0; i < list.length; i++)
    {
      if (list[i] != null)
      {
        String[] values = list[i].getStringValues();
        for (int j = 0; j < values.length; j++)
        {
          buffer.append(list[i].getKey() + "=" + values[j]);
          buffer.append("\n");
        }
        if (values.length == 0)
        {
          buffer.append(list[i].getKey() + " EMPTY");
          buffer.append("\n");
        }
      }
    }
    return buffer.toString();
  }

  public synchronized int getClientID()
  {
    return clientID;
  }

  /**
   * Setting a client ID restarts its order sequence at START_ORDERID.
   */
  public synchronized void setClientID(int clientID)
  {
    this.clientID = clientID;
    this.orderID = START_ORDERID;
  }

  /**
   * At orderID 0xffff it returns 65535; the counter then becomes 0x10000, which exceeds
   * MAX_ORDERID, so it resets to 0.
   */
  public synchronized int getNextOrderID()
  {
    int result = orderID;

    orderID = orderID + 1;

    if (orderID > MAX_ORDERID)
    {
      orderID = START_ORDERID;
    }

    return result;
  }

  /**
   * Holds the lock for the whole loop, so the cnt IDs are consecutive and no other caller's IDs
   * come between them. A wrap can fall inside the block: starting at 65534 with cnt 3 gives 65534,
   * 65535, 0.
   */
  public synchronized int[] getOrderIDBlock(int cnt)
  {

    int[] result = new int[cnt];

    for (int i = 0; i < result.length; i++)
    {
      result[i] = getNextOrderID();

    }

    return result;
  }

  /**
   * True only when every one of the eight descriptors reports itself up to date.
   */
  @Override
  public boolean isUpToDate()
  {

    for (int i = 0; i < descs.length; i++)
    {
      ArchivDescriptor desc = descs[i];
      if (!desc.isUpToDate())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Skips empty slots and sets the flag on every filled one.
   */
  @Override
  public void setUpToDate(boolean val)
  {

    for (int i = 0; i < descs.length; i++)
    {
      if (descs[i] != null)
      {
        descs[i].setUpToDate(val);
      }
    }
  }

}
