/*
 * Identifies a workbasket by its GUID as a security object whose class name is always
 * wfWorkbaskets.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.security.ISecurityObject;

public class WorkBasketSecurityObject implements ISecurityObject
{
   private String guid;
   public WorkBasketSecurityObject(String guid)
   {
      this.guid = guid;
   }

   public String getSecurityObjectClassName()
   {
      return "wfWorkbaskets";
   }

   public String getSecurityObjectID()
   {
      return guid;
   }
}
