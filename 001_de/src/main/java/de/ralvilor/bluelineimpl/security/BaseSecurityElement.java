/*
 * Holds one node of a rights tree, mapping each system ID to a list of right strings; a node that
 * has no rights for the requested system hands the check to its parent. Nodes are built from their
 * own ID and their parent's ID and linked afterwards with setParent, so rights and parents must be
 * in place before isAllowed is called.
 */
package de.ralvilor.bluelineimpl.security;

import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class BaseSecurityElement 
{
  private String parentID = null;
  private String elementID = null;
  private BaseSecurityElement parent = null;
  /**
   * Maps a system ID to a Vector of right strings; addRight creates the Vector on first use and
   * keeps duplicates.
   */
  private Hashtable systemRights = new Hashtable();
  private Logger logger = Logger.getLogger("blueline.seratio.rights");

  protected BaseSecurityElement(String elementID,String parentID)
  {
    this.elementID = elementID;
    this.parentID = parentID;
  }

  public void setParent(BaseSecurityElement parent)
  {
    this.parent = parent;
  }

  public void addRight(String systemid,String right)
  {
    Vector v = (Vector)systemRights.get(systemid);
    if (v == null)
    {
      v = new Vector();
      systemRights.put(systemid,v);
    }
    v.addElement(right);
  }

  public String getElementID()
  {
    return elementID;
  }

  public String getParentID()
  {
    return parentID;
  }

  private boolean findRight(Vector rightList,String right)
  {
    for (int i = 0; i < rightList.size(); i++)
    {
      String r = (String)rightList.elementAt(i);
      if (r.equalsIgnoreCase(right))
        return true;
    }
    return false;
  }

  public boolean isAllowed(String systemid,String unitID,String roleID,String userID)
  {
    logger.debug("Check rights:system"+systemid+":unit:"+unitID+":role:"+roleID+
      ":user:"+userID+":in "+getElementID()+"/"+parent);
    // search for explicit rights
    Vector v = (Vector)systemRights.get(systemid);
    // Each right carries a kind prefix: with unit 7 the code looks for "U7", then "R" plus the
    // role, then "P" plus the user, ignoring case. A node with any rights for the system answers
    // alone and never asks its parent, even when none of them match.
    if ((v != null) && (v.size() > 0))
    {
      // check is unit is allowed
      if (findRight(v,"U"+unitID))
        return true;
      // check if role is allowed
      if (findRight(v,"R"+roleID))
        return true;
      // check if user is allowed
      if (findRight(v,"P"+userID))
        return true;
    }
    else
    {
      // check if parent element allows the access
      if ((parent != null) && (parent != this))
      {
        logger.debug("Check rights:system"+systemid+":unit:"+unitID+":role:"+roleID+
          ":user:"+userID+":in parent:"+parent.getElementID());
        return parent.isAllowed(systemid,unitID,roleID,userID);
      }
    }
    return false;
  }

  public String toString()
  {
    return getElementID();
  }
}
