package com.sytavia.blueline;

/**
 * A system (client) of the archive.
 */
public interface ISystem {

	public String getId();

	public String getName();
}
