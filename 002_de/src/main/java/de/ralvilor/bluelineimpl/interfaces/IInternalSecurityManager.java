/*
 * Adds rights checks of a session against a security object, and a lookup of security object
 * information by an external ID string.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.security.ISecurityManager;
import com.sytavia.blueline.security.ISecurityObject;

public interface IInternalSecurityManager
  extends ISecurityManager {
  /**
   * rightsFlag is a long, the same type as the power-of-two constants in IWFSystemRights; the
   * overload below adds an isFromDB switch.
   */
  public boolean hasRight(ISession session, ISecurityObject securityObject, long rightsFlag, boolean grantAll);
  
  public boolean hasRight(ISession session, ISecurityObject securityObject, long rightsFlag, boolean grantAll, boolean isFromDB);
  
  public String[] getSecurityObjectInformations(ISession session, String extSecObjectId) throws BlueLineException;
}
