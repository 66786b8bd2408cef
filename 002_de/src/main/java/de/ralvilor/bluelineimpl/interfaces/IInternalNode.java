/*
 * Extends the folder-manager node with getters for a content repository ID, an instance Date and
 * an IFolder; abstract is implicit on Java interfaces.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.foldermanager.IFolder;
import com.sytavia.foldermanager.INode;

import java.util.Date;

public abstract interface IInternalNode
  extends INode {
  public abstract String getContentRepositoryId();

  public abstract Date getInstanceDate();

  public abstract IFolder getFolder();
}
