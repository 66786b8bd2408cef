/*
 * Exposes a stored DBUnit as an IUnit of one system; name, id, access identifier and description
 * come from the DBUnit. Each unit builds an Everyone source for its system once.
 * getAccessIdentifierParents returns that source first, followed by any groups given through
 * setGroups. getParent always returns null, so units form no hierarchy here.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IGroup;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.shared.seratio.elements.DBUnit;

import java.util.Vector;

public class Unit implements IUnit
{
  private DBUnit unit = null;
  private ITASystem system = null;
  private IAccessIdentifierSource everyone;
  private IGroup[] groups;

  public Unit(DBUnit unit, ITASystem system)
  {
    super();
    this.unit = unit;
    this.system = system;
    // Needs a non-null system, because the Everyone source is keyed by the system id.
    this.everyone = new Everyone(system.getId());
  }

  public String getName()
  {
    return this.unit.getName();
  }
  public String getId()
  {
    return unit.getUnitID();
  }
  public ISystem getSystem()
  {
    return system;
  }

  public IAccessIdentifier getAccessIdentifier()
  {
    return this.unit.getAccessIdentifier();
  }

  public IUnit getParent()
  {
    return null;
  }

  protected ITASystem getITASystem()
    {
    return this.system;
    }

  /**
   * Unlike Role, the result is never empty or null: no groups gives [everyone], two groups give
   * [everyone, g1, g2].
   */
  public IAccessIdentifierSource[] getAccessIdentifierParents()
  {
    Vector v = new Vector();

    v.addElement(this.everyone);

    if (this.getGroups() != null)
    {
      for (int i = 0; i < this.groups.length; i++)
        v.addElement(this.groups[i]);
    }

    IAccessIdentifierSource[] accessIdentifierParents = new IAccessIdentifierSource[v.size()];

    v.copyInto(accessIdentifierParents);

    return accessIdentifierParents;
  }

  public String getSystemID()
{
  return this.getSystem().getId();
}


  public IGroup[] getGroups()
{
  return groups;
}

  public void setGroups(IGroup[] groups)
{
  this.groups = groups;
}

	public String getGUID() { return this.getId(); }
	public String getType() { return "Unit"; }
	/**
	 * Returns null when no DBUnit is wrapped, instead of throwing.
	 */
	public String getDescription() { return !(unit==null) ? unit.getDescription() : null; }
}
