package de.ralvilor.bluelineimpl.version;

import de.ralvilor.bluelineimpl.RALVILORClassFactory;

/**
 * Implementation name and version numbers of this library, taken from RALVILORClassFactory.
 */
public class GetVersion {

	public static String getImplementation() {
		return RALVILORClassFactory.IMPLEMENTATION;
	}

	public static int getMajorVersion() {
		return RALVILORClassFactory.MAJOR_VERSION;
	}

	public static int getMinorVersion() {
		return RALVILORClassFactory.MINOR_VERSION;
	}

	public static int getFixVersion() {
		return RALVILORClassFactory.FIX_VERSION;
	}
}
