/*
 * Gives a system's administrator an access identifier source: one AccessIdentifierSysAdmin is made
 * for the system id at construction and always returned. It has no parents, so an access walk
 * stops here.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.bluelineimpl.evita.security.impl.AccessIdentifierSysAdmin;

public class SystemAdministrator implements IAccessIdentifierSource
  {
  private IAccessIdentifier aiSystemAdministrator;

  public SystemAdministrator(String systemID)
    {
    this.aiSystemAdministrator = new AccessIdentifierSysAdmin(systemID);
    }

  public IAccessIdentifier getAccessIdentifier()
    {
    return this.aiSystemAdministrator;
    }

  public String getSystemID()
    {
    return this.aiSystemAdministrator.getSystemID();
    }

  public IAccessIdentifierSource[] getAccessIdentifierParents()
    {
    return null;
    }
  }
