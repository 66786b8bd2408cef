/*
 * Lazily created singleton whose only operation forwards shutdown to the Blueline context.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BluelineContext;

import de.ralvalix.tools.BluelineUtils;

import org.apache.commons.logging.Log;

/**
 * Singleton giving access to the shutdown of the Blueline context
 */
public class ApiContext {

	private static ApiContext apiContext = null;
	private static final Log log = BluelineUtils.getLog(ApiContext.class);

	private ApiContext() {
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized ApiContext getInstance() throws Exception {
		if (apiContext == null) {
			apiContext = new ApiContext();
		}
		return apiContext;
	}

	/**
	 * @see com.sytavia.blueline.BluelineContext#shutdown
	 */
	public void shutdown() {
		try {
			BluelineContext.getInstance().shutdown();
		} catch (Exception e) {
			log.error("Error in shutdown of ApiContext", e);
		}
	}

}
