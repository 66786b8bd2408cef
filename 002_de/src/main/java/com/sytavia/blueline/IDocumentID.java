/*
 * Identifies a document by database name, document date and ID string.
 */
package com.sytavia.blueline;

import java.util.Date;

public interface IDocumentID {

	public String getDatabaseName();

	public Date getDocumentDate();

	public String getID();
}
