/*
 * Adds a getter and setter for an extended-where string to the public query options.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IQueryOptions;

public interface IInternalQueryOptions
  extends IQueryOptions {
	public void setExtendedWhere(String paramString);
	public String getExtendedWhere();
}
