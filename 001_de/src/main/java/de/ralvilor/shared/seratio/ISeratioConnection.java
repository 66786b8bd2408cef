/*
 * Declares a connection to the seratio server: running queries that return a ResultSet and updates
 * that return a count, setting, releasing and checking a metadata lock, reporting the locking host
 * and user, and exposing the server key and transformator setting.
 */
package de.ralvilor.shared.seratio;

import java.sql.ResultSet;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

public interface ISeratioConnection {
    ResultSet executeQuery(String sqlCmd) throws SeratioException;

    public int executeUpdate(String updtCmd) throws SeratioException;

    String lockMetaData(String MetaDataName, String user, String key)
            throws SeratioException;

    public void unlockMetaData() throws SeratioException;

    boolean checkLock(String lockName) throws SeratioException;

    String getLockingHost();

    String getLockingUser();

    public String getServerKey();

    public boolean isExtendedUserInfoDisabled();

    public void setDescriptorValueTransformator(IDescriptorValueTransformator transformator);
}
