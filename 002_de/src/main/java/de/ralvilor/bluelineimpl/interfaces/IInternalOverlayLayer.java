/*
 * Adds to the public overlay layer a dirty flag, a temporary ID, an ID and copying into another
 * session.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.ILimitableCopyScope;
import com.sytavia.blueline.IOverlayLayer;
import com.sytavia.blueline.ISession;

public interface IInternalOverlayLayer extends IOverlayLayer  {

  public boolean isDirty();
  
  public String getTemporaryID();
  
  public String getID();
  
  public IOverlayLayer copy(ISession sessionForNewLayer, boolean setOriginToSource);
  
  /**
   * This overload of copy also takes an ILimitableCopyScope; both overloads return the public
   * IOverlayLayer type.
   */
  public IOverlayLayer copy(ISession sessionForNewLayer, boolean setOriginToSource, ILimitableCopyScope mask);
}
