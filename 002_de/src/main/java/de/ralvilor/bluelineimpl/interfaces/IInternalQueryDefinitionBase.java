/*
 * Extends the public query definition base with accessors for its information object types and for
 * extended from and where strings; every member declares BlueLineException.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IQueryDefinitionBase;
import com.sytavia.blueline.InformationObjectType;

public interface IInternalQueryDefinitionBase extends IQueryDefinitionBase  {
  public InformationObjectType[] getInformationObjectTypes() throws BlueLineException;
  
  public void setInformationObjectTypes(InformationObjectType[] informationObjectTypes) throws BlueLineException;
  
  /**
   * Deprecated together with its setter; the extended-where pair below is not deprecated.
   */
  @Deprecated
  public String getExtendedFrom() throws BlueLineException;
  @Deprecated
  public void setExtendedFrom(String extendedFrom) throws BlueLineException;
  
  public String getExtendedWhere() throws BlueLineException;
  
  public void setExtendedWhere(String extendedWhere) throws BlueLineException;
}
