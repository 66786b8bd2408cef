/*
 * Adds write access and persistence to the public global-script type: setters for its properties,
 * a commit step, a dirty flag, a session-bound modifiable copy, security entries and deletion.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.metaDataComponents.IGlobalScript;
import com.sytavia.blueline.metaDataComponents.INamespace;
import com.sytavia.blueline.security.GlobalScriptRight;
import com.sytavia.blueline.security.IExtSecurityEntries;

public interface IInternalGlobalScript
  extends IGlobalScript {
  public void setName(String name) throws BlueLineException;
  
  public void setType(String type) throws BlueLineException;
  
  public void setScriptType(String type) throws BlueLineException;
  
  public void setLoadPriority(int priority) throws BlueLineException;
  
  public void setSourceCode(String sourceCode) throws BlueLineException;
  
  public void setNamespace(INamespace namespace) throws BlueLineException;
  
  public void commit() throws BlueLineException;

  /**
   * isDirty is the only member here declared without BlueLineException.
   */
  public boolean isDirty();

  /**
   * Takes an ISession and returns the public IGlobalScript type, not this internal interface.
   */
  public IGlobalScript getModifiableCopy(ISession session) throws BlueLineException;

  public IExtSecurityEntries<GlobalScriptRight> getSecurityEntries() throws BlueLineException;

  public void delete() throws BlueLineException;
}
