/*
 * Reads rights data through an ISeratioConnection and checks users against it. Private helpers
 * query the system table for system IDs, the access table for entries not marked LOCKED, and the
 * rights table for system "0000" plus each listed system. Owner nodes are linked into a tree by
 * parent ID, item nodes are attached to their owner, and isAllowed finds the item for a mask ID
 * and climbs that tree through BaseSecurityElement.isAllowed.
 */
package de.ralvilor.bluelineimpl.security;

import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;
import de.ralvilor.shared.seratio.elements.DBAccess;
import de.ralvilor.shared.seratio.elements.DBRight;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RightsManager
{
  private static final String QUERYTEMPLATE = "0001";
  private static final String FILINGTEPLATE = "0002";
  private static final String RESULTTEMPLATE = "0003";
  private static final String MENU = "0004";
  private static final String DESCRIPTOR = "0007";
  private static final String DATASPACES = "0008";
  private static final String DOCUMENTVIEW = "0011";

  private SecurityElement[] querytemplaterights = null;
  private SecurityElement[] filingtemplaterights = null;
  private SecurityElement[] resulttemplaterights = null;
  private SecurityElement[] menurights = null;

  private Logger logger = Logger.getLogger("blueline.seratio.rights");

  public RightsManager()
  {
  }

  public void init(ISeratioConnection con) throws SeratioException,SQLException
  {
  }

  public boolean isQueryTemplateAllowed(String maskid,UserDescription user)
  {
    return false;
  }

  public boolean isFilingTemplateAllowed(String maskid,UserDescription user)
  {
    return false;
  }

  public boolean isResultTemplateAllowed(String maskid,UserDescription user)
  {
    return false;
  }

  public boolean isMenuEntryAllowed(String menuentry,UserDescription user)
  {
    return false;
  }

  private String[] getSystemIDs(ISeratioConnection con) throws SeratioException,SQLException
  {
    String sqlCmd = "SELECT "+
      "["+"90003001"+"] "+
      "FROM "+"[3000]";

    Vector v = new Vector();

    ResultSet rs = con.executeQuery(sqlCmd);
    while(rs.next())
    {
      String id = rs.getString(1);
      // "0000" is skipped because getRightList always loads that system first; keeping it here
      // would read its rights twice.
      if ( !id.equalsIgnoreCase("0000") )
        v.addElement(id);
    }

    rs.close();

    String[] arr = new String[v.size()];
    v.copyInto(arr);

    return arr;
  }

  private DBAccess[] getAccessList(ISeratioConnection con) throws SeratioException,SQLException
  {
    // Rows whose status column is NULL are dropped too, since a comparison with NULL is never true
    // in SQL.
    String sqlCmd = "SELECT "+DBAccess.getAttributeList()+" "+
                    "FROM "+"[2600]"+" "+
                    "WHERE "+
                    "["+
                    "90002603"+"]<>'LOCKED'";

    Vector v = new Vector();
    DBAccess dbAccess = null;

    ResultSet rs = con.executeQuery(sqlCmd);

    while(rs.next())
    {
      dbAccess = new DBAccess();
      dbAccess.setAttributeValues(rs);
      v.addElement(dbAccess);
    }

    rs.close();

    DBAccess[] arr = new DBAccess[v.size()];
    v.copyInto(arr);

    return arr;
  }

  /**
   * Appends instead of returning, so getRightList can collect rows from several systems into one
   * Vector in call order.
   */
  private void appendRightList(ISeratioConnection con,String systemid,Vector v) throws SeratioException,SQLException
  {
    String sqlCmd = "SELECT "+DBRight.getAttributeList()+" "+
                    "FROM "+"[2700]"+" "+
                    "WHERE "+
                    "["+
                    "90002701"+"]='"+systemid+"'";

    ResultSet rs = con.executeQuery(sqlCmd);
    while(rs.next())
    {
      DBRight dbRight = new DBRight();
      dbRight.setAttributeValues(rs);
      v.addElement(dbRight);
    }

    rs.close();
  }

  private DBRight[] getRightList(ISeratioConnection con,String[] systemids) throws SeratioException,SQLException
  {
    Vector v = new Vector();
    // Rights for "0000" come first, then each system in array order; rows repeated across systems
    // are all kept.
    appendRightList(con,"0000",v);

    for (int i = 0; i < systemids.length; i++)
    {
      appendRightList(con,systemids[i],v);
    }

    DBRight[] arr = new DBRight[v.size()];
    v.copyInto(arr);
    return arr;
  }

  private void buildOwnerHirachie(Hashtable owners)
  {
    for (Enumeration e = owners.elements();e.hasMoreElements(); )
    {
      BaseSecurityElement owner = (BaseSecurityElement)e.nextElement();
      // build the hirachie of owners
      if (owner.getParentID() != null)
      {
        // Parent IDs are looked up as keys, so the table must be keyed by element ID; an owner
        // whose parent is not found keeps its current parent and its checks stop there.
        BaseSecurityElement se = (BaseSecurityElement)owners.get(owner.getParentID());
        if (se != null)
          owner.setParent(se);
      }
    }
  }

  private void fillOwner(BaseSecurityElement[] elements,Hashtable owners)
  {
    for (int i = 0; i < elements.length; i++)
    {
      // Hashtable.get throws NullPointerException on a null key, so every element needs a non-null
      // parent ID; elements whose owner is not found keep their current parent.
      BaseSecurityElement se = (BaseSecurityElement)owners.get(elements[i].getParentID());
      if (se != null)
      {
        elements[i].setParent(se);
      }
    }
  }

  /**
   * The first element whose item ID equals maskid exactly wins; elements with a null item ID are
   * skipped.
   */
  private SecurityElement getSecurityElement(SecurityElement[] elements,String systemid,String maskid)
  {
    for (int i = 0; i < elements.length; i++)
    {
      if (elements[i].getItemID() != null && elements[i].getItemID().equals(maskid))
        return elements[i];
    }
    return null;
  }

  private boolean isAllowed(SecurityElement[] elements,String maskid,UserDescription user)
  {
    logger.debug("Check rights:maskid:"+maskid+":user:"+user.getUserID()+":elem:"+elements.length);
    // Without a matching element the answer is false; otherwise it comes from that element or, if
    // it has no rights for the user's system, from its owner chain.
    BaseSecurityElement mse = getSecurityElement(elements,user.getSystemID(),maskid);
    if (mse != null)
    {
      return mse.isAllowed(user.getSystemID(),user.getUnitID(),
        user.getRoleID(),user.getUserID());
    }
    return false;
  }

}
