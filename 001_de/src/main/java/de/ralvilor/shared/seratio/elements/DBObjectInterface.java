package de.ralvilor.shared.seratio.elements;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Extends Serializable, so every implementing row object must keep all its fields serializable.
 */
public interface DBObjectInterface
    extends Serializable
{
    /**
     * Inject the values of one row of the database into this
     * 
     * @param rs The ResultSet from the database
     * @throws SQLException any SQLException
     */
    public void setAttributeValues(ResultSet rs)
        throws SQLException;

    /**
     * Gets a comma seperated list of all values to fill this object into the database
     * 
     * @return the comma seperated list
     */
    public String getInsertAttributeList();
}
