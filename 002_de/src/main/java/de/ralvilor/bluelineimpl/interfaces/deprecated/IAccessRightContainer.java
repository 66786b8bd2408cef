/*
 * Declares a deprecated, empty interface with no members to implement.
 */
package de.ralvilor.bluelineimpl.interfaces.deprecated;

@Deprecated
public interface IAccessRightContainer {

}
