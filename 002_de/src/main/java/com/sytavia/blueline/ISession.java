/*
 * Exposes what a logged-in user works with and may do; database lookups, by data space id or by
 * system and name, can throw BlueLineException.
 */
package com.sytavia.blueline;

import java.util.Locale;

/**
 * A session of a logged in user.
 */
public interface ISession {

	public boolean isValid();

	public IUser getUser();

	public ISystem getSystem();

	public IUnit getUnit();

	public IRole getCurrentRole();

	public IDatabase getDatabase(String dataSpaceID) throws BlueLineException;

	public IDatabase getDatabaseByName(ISystem system, String dataBaseName) throws BlueLineException;

	public boolean canUseMenuItem(String menuItem);

	public Locale getLocale();
}
