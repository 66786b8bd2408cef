/*
 * Describes a lock by its state as one of three int constants, its owner string and a long
 * creation time.
 */
package de.ralvilor.bluelineimpl.interfaces;

public interface ILockDescriptor {
  public static final int UNLOCKED = 0;
  
  public static final int LOCKED_BY_ME = 1;
  
  public static final int LOCKED_BY_OTHER = 2;
  
  public abstract int getLockState();
  
  public abstract String getLockOwner();
  
  public abstract long getCreationTime();
}
