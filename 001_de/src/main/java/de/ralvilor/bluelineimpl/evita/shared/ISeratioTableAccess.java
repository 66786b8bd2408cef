/*
 * Fills an object's attributes from a JDBC ResultSet row and supplies its insert attribute list.
 */
package de.ralvilor.bluelineimpl.evita.shared;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ISeratioTableAccess {
	public void setAttributeValues(ResultSet rs) throws SQLException;
	public String getInsertAttributeList();
}
