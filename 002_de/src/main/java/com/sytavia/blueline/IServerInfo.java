package com.sytavia.blueline;

/**
 * Version and configuration information of the archive server.
 */
public interface IServerInfo {

	public int getMajorNumber();

	public int getMinorNumber();

	public int getPatchNumber();

	public String getServerCharSet();
}
