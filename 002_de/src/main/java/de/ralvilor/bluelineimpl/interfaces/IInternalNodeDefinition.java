/*
 * Extends the folder-manager node definition with getters for a content repository ID and an
 * instance Date.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.foldermanager.INodeDefinition;

import java.util.Date;

public abstract interface IInternalNodeDefinition extends INodeDefinition  {
  public abstract String getContentRepositoryId();

  public abstract Date getInstanceDate();
}
