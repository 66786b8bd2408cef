/*
 * Adds new and modified flags plus a temporary ID string to the public overlay.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IOverlay;

public interface IInternalOverlay
  extends IOverlay {
  public boolean isNew();
  
  public boolean isModified();
  
  public String getTemporaryID();
}
