package de.ralvilor.bluelineimpl;

import de.ralvilor.bluelineimpl.interfaces.deprecated.IAccessRightContainer;

/**
 * Leere Implementierung des veralteten Interfaces IAccessRightContainer.
 */
public class AccessRightContainer implements IAccessRightContainer {

}
