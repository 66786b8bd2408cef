/*
 * Exposes a stored DBRole as an IRole tied to one system and one unit. Name, id and access
 * identifier come straight from the DBRole. Groups are not known at construction and are attached
 * later through setGroups. getAccessIdentifierParents then adds those groups to the DBRole's own
 * parents, so an access walk reaches the groups through the role.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IGroup;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.shared.seratio.elements.DBRole;

import java.util.Vector;

public class Role implements IRole
  {
  private DBRole role = null;
  private ITASystem system = null;
  private IUnit currUnit = null;
  private IGroup[] groups;

  public Role(DBRole role, ITASystem system, Unit unit)
    {
    this.role = role;
    this.system = system;
    this.currUnit = unit;
    }

  public String getName()
    {
    return this.role.getName();
    }

  public String getId()
    {
    return this.role.getRoleID();
    }

  public ISystem getSystem()
    {
    return system;
    }

  public IUnit getUnit()
    {
    return this.currUnit;
    }

  public IAccessIdentifier getAccessIdentifier()
    {
    return this.role.getAccessIdentifier();
    }

  /**
   * With no groups set, the DBRole's parents come back as they are, possibly null. With groups
   * set, the DBRole parents come first, then the groups: 2 parents and 1 group give 3 entries. If
   * both sides are empty the result is null rather than an empty array.
   */
  public IAccessIdentifierSource[] getAccessIdentifierParents()
    {
    IAccessIdentifierSource[] accessIdentifierParents = this.role.getAccessIdentifierParents();

    Vector v = null;

    if (this.getGroups() != null)
      {
      v = new Vector();

      if (accessIdentifierParents != null)
      {
        for (int i = 0; i < accessIdentifierParents.length; i++)
          v.addElement(accessIdentifierParents[i]);
      }

      for (int i = 0; i < this.groups.length; i++)
        v.addElement(this.groups[i]);

      accessIdentifierParents = new IAccessIdentifierSource[v.size()];

      v.copyInto(accessIdentifierParents);

      if (accessIdentifierParents.length == 0)
        return null;
      }

    return accessIdentifierParents;
    }

  public String getSystemID()
    {
    return this.system.getId();
    }

  public IGroup[] getGroups()
  {
    return groups;
  }

  public void setGroups(IGroup[] groups)
  {
    this.groups = groups;
  }

	/**
	 * The GUID is the role id itself, and roles carry no description.
	 */
	public String getGUID() { return this.getId(); }
	public String getType() { return "Role"; }
	public String getDescription() { return null; }
  }
