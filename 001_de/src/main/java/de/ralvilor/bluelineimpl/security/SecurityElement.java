/*
 * Turns a DBAccessClassElement into an item node: its semantics value becomes the item ID that
 * RightsManager compares with a mask ID, and its name is kept for toString.
 */
package de.ralvilor.bluelineimpl.security;

import de.ralvilor.shared.seratio.elements.DBAccessClassElement;

public class SecurityElement extends BaseSecurityElement
{
  private String itemid = null;
  private String itemname = null;

  public SecurityElement(DBAccessClassElement item)
  {
    super(item.getElementID(),item.getParentElementID());
    itemid = item.getSemantics();
    itemname = item.getName();
  }

  public String getItemID()
  {
    return itemid;
  }

  public String toString()
  {
    return "ItemSE: ('"+getElementID()+"') "+itemname+
      " ["+itemid+"]";
  }
}
