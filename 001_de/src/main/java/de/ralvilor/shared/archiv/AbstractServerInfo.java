package de.ralvilor.shared.archiv;

import com.sytavia.blueline.IServerInfo;

import de.ralvilor.shared.archiv.exception.ServerException;

import java.io.BufferedInputStream;

/**
 * Common part of the server information: the version values, the descriptors a subclass asks
 * for and the parsing of the server's answer.
 */
public abstract class AbstractServerInfo implements IServerInfo
{
	protected String version;
	protected String release;
	protected int major = 0;
	protected int minor = 0;
	protected int patch = 0;

	/**
	 * Type 1 asks for the version only (VersionServerInfo); every other type asks for all
	 * values (AllServerInfo), which getServerInfo() uses with type 0.
	 */
	public static AbstractServerInfo getInstance(int type)
	{
		if (type == 1)
			return new VersionServerInfo();
		else
			return new AllServerInfo();
	}

	/**
	 * @return the descriptors to send in the server info request
	 */
	public abstract ArchivDescriptor[] getQueryDescList();

	/**
	 * Reads the server's answer into this object.
	 */
	public abstract void readServerAnswer(BufferedInputStream in)
		throws ServerException;

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setRelease(String release)
	{
		this.release = release;
	}

	public void setMajor(int major)
	{
		this.major = major;
	}

	public void setMinor(int minor)
	{
		this.minor = minor;
	}

	public void setPatch(int patch)
	{
		this.patch = patch;
	}

	public String getServerVersion()
	{
		return version;
	}

	public String getRelease()
	{
		return release;
	}

	public int getMajorNumber()
	{
		return major;
	}

	public int getMinorNumber()
	{
		return minor;
	}

	public int getPatchNumber()
	{
		return patch;
	}

	/**
	 * Only AllServerInfo asks for the character set; here it is unknown.
	 */
	public String getServerCharSet()
	{
		return null;
	}
}
