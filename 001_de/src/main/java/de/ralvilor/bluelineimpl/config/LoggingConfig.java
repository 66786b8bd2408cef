package de.ralvilor.bluelineimpl.config;

import de.ralvilor.shared.properties.ItaProperties;

/**
 * Section [Logging]: switches for timing logs of the archive connection and of the reading of
 * server answers.
 */
public class LoggingConfig {

	static final String SECTION = "Logging";

	private boolean logServerConnection;

	private boolean logServerAnswerStart;

	LoggingConfig(ItaProperties props) {
		this.logServerConnection = BLConfig.getBoolean(props, SECTION, "LogServerConnection");
		this.logServerAnswerStart = BLConfig.getBoolean(props, SECTION, "LogServerAnswerStart");
	}

	public boolean getLogServerConnection() {
		return logServerConnection;
	}

	public boolean getLogServerAnswerStart() {
		return logServerAnswerStart;
	}
}
