/*
 * Row object for the table SWAGM_GROUP with five string columns, built from explicit values or
 * from a ResultSet whose columns follow getAttributeList. getInsertAttributeList renders the same
 * five fields in the same order as SQL literals, and getKey gives the GUID or the system ID
 * depending on the container index. Each setName call raises a changed flag, which subclasses and
 * the package read and reset through isNameChanged and setNameChanged.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.IGroup;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMember;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Group implements ISeratioTableAccess,IContainerEntry,IGroup,ISystemMember
{
  public static final String DEF_TABLE="SWAGM_GROUP";
  /**
   * Container indexes that getKey understands.
   */
  public static final int CONT_GUID=0;
  public static final int CONT_SYSID=1;
  
  public static final String COL_GROUP_SYSTEMID="SWAGM_GROUP_SYSTEMID";
  public static final String COL_GROUP_GUID="SWAGM_GROUP_GUID";
  public static final String COL_GROUP_TYPE="SWAGM_GROUP_TYPE";
  public static final String COL_GROUP_NAME="SWAGM_GROUP_NAME";
  public static final String COL_GROUP_DESCRIPTION="SWAGM_GROUP_DESCRIPTION";
  
  private String systemID;
  private String guid;
  private String type;
  private String name;
  private String description;
  private IAccessIdentifier accIdent;
  private ISystem system;
  
  /**
   * Every setName call sets this, including the one made while reading a ResultSet, so a group
   * built from a row starts flagged; the five-value constructor assigns fields directly and leaves
   * it false.
   */
  private boolean nameChanged=false;
  
  public Group()
  {
    super();
  }

  public Group(String sytemID,String guid,String type,String name,String description)
  {
    super();
    this.systemID=sytemID;
    this.guid=guid;
    this.type=type;
    this.name=name;
    this.description=description;
  }

  public Group(ResultSet rs) throws SQLException
  {
    super();
    setAttributeValues(rs);
  }
  
  /**
   * Reads columns 1 to 5 by position through the setters: system ID, GUID, type, name,
   * description. If getAttributeList changes without this method, loading puts values into the
   * wrong fields.
   */
  public void setAttributeValues(ResultSet rs) throws SQLException
  {
    int index=1;
    
    setSystemID(rs.getString(index++));
    setGUID(rs.getString(index++));
    setType(rs.getString(index++));
    setName(rs.getString(index++));
    setDescription(rs.getString(index++));
  }
  
  /**
   * Values follow getAttributeList order. Each goes through UserContainer.databaseString, except
   * description, which goes through UserContainer.passwordString.
   */
  public String getInsertAttributeList()
  {
    StringBuffer sb=new StringBuffer();
    
    sb.append(UserContainer.databaseString(systemID));
    sb.append(new StringBuffer().append(", ").append(UserContainer.databaseString(guid)).toString());
    sb.append(new StringBuffer().append(", ").append(UserContainer.databaseString(type)).toString());
    sb.append(new StringBuffer().append(", ").append(UserContainer.databaseString(name)).toString());
    sb.append(new StringBuffer().append(", ").append(UserContainer.passwordString(description)).toString());
    return sb.toString();
  }
  
  public static String getAttributeList()
  {
    StringBuffer sb=new StringBuffer();
    
    sb.append(COL_GROUP_SYSTEMID);
    sb.append(", ").append(COL_GROUP_GUID);
    sb.append(", ").append(COL_GROUP_TYPE);
    sb.append(", ").append(COL_GROUP_NAME);
    sb.append(", ").append(COL_GROUP_DESCRIPTION);
    return sb.toString();
  }

  /**
   * Any container index other than CONT_GUID or CONT_SYSID gives null.
   */
  public String getKey(int container)
  {
    switch(container)
    {
      case CONT_GUID:return getGUID();
      case CONT_SYSID:return getSystemID();
    }
    return null;
  }
  
  public String getSystemID()
  {
    return systemID;
  }

  public void setSystemID(String systemID)
  {
    this.systemID=systemID;
  }
  
  public String getGUID()
  {
    return guid;
  }

  public void setGUID(String guid)
  {
    this.guid=guid;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type=type;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name=name;
    this.nameChanged=true;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description=description;
  }

  public IAccessIdentifier getAccessIdentifier()
  {
    return accIdent;
  }

  public void setAccessIdentifier(IAccessIdentifier accIdent)
  {
    this.accIdent=accIdent;
  }

  /**
   * Always returns null rather than an array.
   */
  public IAccessIdentifierSource[] getAccessIdentifierParents()
  {
    return null;
  }

  public ISystem getSystem()
  {
    return system;
  }

  /**
   * Keeps systemID in step with the system's id; passing null clears the reference but keeps the
   * previous systemID.
   */
  public void setSystem(ISystem system)
  {
    this.system=system;
    if(system!=null) this.systemID=system.getId();
  }

  protected boolean isNameChanged()
  {
    return nameChanged;
  }

  protected void setNameChanged(boolean nameChanged)
  {
    this.nameChanged=nameChanged;
  }
}
