/*
 * Supplies a lazily created shared message lookup bound to one fixed resource bundle name,
 * inheriting all lookup logic from MessageBase.
 */
package de.ralvalix.messages;

public class BluelineMessage extends MessageBase {

	private static BluelineMessage instance = null;
	
	public BluelineMessage(String resourceBundleName) {
		this.resourceBundleName = resourceBundleName;
	}
	
	public static BluelineMessage getInstance() {
		if (instance == null) {
			instance = new BluelineMessage("de.ser.doxis4.java-api.bluelineMessages");
		}
		return instance;
	}

}
