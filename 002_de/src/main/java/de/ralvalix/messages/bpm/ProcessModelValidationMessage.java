/*
 * Provides a lazily created shared message lookup for process model validation texts, keyed by the
 * constant name of a validation error code.
 */
package de.ralvalix.messages.bpm;

import com.sytavia.blueline.ISession;
import com.sytavia.blueline.bpm.ProcessModelValidationErrorCode;

import de.ralvalix.messages.MessageBase;

public class ProcessModelValidationMessage extends MessageBase {

	private static ProcessModelValidationMessage instance = null;
	
	public ProcessModelValidationMessage(String resourceBundleName) {
		this.resourceBundleName = resourceBundleName;
	}
	
	public static ProcessModelValidationMessage getInstance() {
		if (instance == null) {
			instance = new ProcessModelValidationMessage("de.ser.doxis4.java-api.bpm.processModelValidationMessages");
		}
		return instance;
	}

	/**
	 * The enum constant's name is the bundle key, so renaming a constant changes which text is
	 * found.
	 */
	public String getMessage(ISession session, ProcessModelValidationErrorCode processModelValidationErrorCode, String... params) {
		return getMessage(session, processModelValidationErrorCode.name(), params);
	}

}
