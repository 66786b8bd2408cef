/*
 * Turns a DBAccessClassElement into an owner node, keeping its condition for toString; a parent ID
 * of "000000000" becomes null, so the node gets no parent.
 */
package de.ralvilor.bluelineimpl.security;

import de.ralvilor.shared.seratio.elements.DBAccessClassElement;

public class OwnerSE extends BaseSecurityElement
{
  private String owner = null;

  public OwnerSE(DBAccessClassElement item)
  {
    super(item.getElementID(),"000000000".equals(item.getParentElementID())?null:item.getParentElementID());
    owner = item.getCondition();
  }

  public String toString()
  {
    return "OwnerSE: ('"+getElementID()+"') "+owner;
  }
}
