/*
 * Adds to the public lock info one lookup returning a string value for a named parameter.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.lock.ILockInfo;

public interface IInternalLockInfo extends ILockInfo {
  String getAdditionalValue(String parameter);
}
