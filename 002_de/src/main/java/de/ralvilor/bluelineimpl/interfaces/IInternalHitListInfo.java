/*
 * Adds to the public hit-list info one getter returning an extract identifier string.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IHitListInfo;

public interface IInternalHitListInfo
  extends IHitListInfo {
  public String getExtractIdentifier();
}
