package com.sytavia.blueline;

/**
 * Singleton of the Blueline context.
 */
public class BluelineContext {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static BluelineContext context = null;

	private BluelineContext() {
	}

	public static synchronized BluelineContext getInstance() {
		if (context == null) {
			context = new BluelineContext();
		}
		return context;
	}

	/**
	 * Shuts the context down. The context holds no resources, so there is nothing to release.
	 */
	public void shutdown() {
	}
}
