package com.sytavia.blueline;

/**
 * Version of the Blueline interface.
 */
public class GetVersion {

	/**
	 * Version of the interface, kept equal to the version of the implementation in this tree
	 * (RALVILORClassFactory 5.4.0).
	 */
	private static final String VERSION = "5.4.0";

	/**
	 * @return the version of the interface
	 */
	public static String getVersion() {
		return VERSION;
	}
}
