package de.ralvilor.bluelineimpl.evita.orga.interfaces;

/**
 * Interface of class wich creates a certain type of ISystemMember.
 * To get all existing "ISystemMember" from an "ISystemMemberSource" call
 * the method "getSystemMembers".
 *
 */
public interface ISystemMemberSource {
    /**
     * Returns all available "ISystemMember" from the "ISystemMemberSource"
     * @return All available "ISystemMember"
     */
    public ISystemMember[] getSystemMembers (String systemID);
}
