/*
 * Abstract IValue base that holds one IWatchDog reference through a plain getter and setter, and
 * leaves getStringRepresentation to each subclass.
 */
package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.IValue;

import de.ralvilor.bluelineimpl.security.IWatchDog;

public abstract class AbstractValue implements IValue
{
  private IWatchDog watchDog;
  
  public IWatchDog getWatchDog()
  {
    return watchDog;
  }
  
  public void setWatchDog(IWatchDog watchDog)
  {
    this.watchDog=watchDog;
  }

  public abstract String getStringRepresentation();
}
