package de.ralvilor.bluelineimpl.config;

import com.sytavia.blueline.signature.ISignatureManager;

import de.ralvilor.shared.properties.ItaProperties;

import org.apache.log4j.Logger;

/**
 * Section [Signature]: class name of the signature manager to use.
 */
public class SignatureConfig {

	static final String SECTION = "Signature";

	private static Logger logger = Logger.getLogger("blueline.config");

	private String signatureManagerClass;

	SignatureConfig(ItaProperties props) {
		this.signatureManagerClass = BLConfig.getString(props, SECTION, "SignatureManager", null);
	}

	/**
	 * Creates a new instance of the configured class on every call. Null when no class is
	 * configured or it cannot be created (the error is logged); DocumentServer then takes its
	 * default.
	 */
	public ISignatureManager getSignatureManager() {
		if (signatureManagerClass == null)
			return null;
		try {
			return (ISignatureManager) Class.forName(signatureManagerClass).newInstance();
		} catch (Exception e) {
			logger.error("Cannot create ISignatureManager " + signatureManagerClass, e);
			return null;
		}
	}
}
