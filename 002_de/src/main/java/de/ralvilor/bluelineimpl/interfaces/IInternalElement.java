/*
 * Marker subtype of the folder manager element interface that adds no members.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.foldermanager.IElement;

public interface IInternalElement extends IElement {

}
