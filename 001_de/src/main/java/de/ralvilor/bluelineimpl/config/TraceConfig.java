package de.ralvilor.bluelineimpl.config;

import de.ralvilor.shared.properties.ItaProperties;

import java.io.File;

/**
 * Section [Trace]: whether the traffic with the archive and the Seratio server is written to
 * dump files, where, and with which file name extension.
 */
public class TraceConfig {

	static final String SECTION = "Trace";

	private boolean archivTrace;

	private boolean seratioTrace;

	private File archiveTraceDir;

	private File seratioTraceDir;

	private String extension;

	TraceConfig(ItaProperties props) {
		this.archivTrace = BLConfig.getBoolean(props, SECTION, "ArchivTrace");
		this.seratioTrace = BLConfig.getBoolean(props, SECTION, "SeratioTrace");
		String dir = BLConfig.getString(props, SECTION, "ArchiveTraceDir", null);
		this.archiveTraceDir = dir == null ? null : new File(dir);
		dir = BLConfig.getString(props, SECTION, "SeratioTraceDir", null);
		this.seratioTraceDir = dir == null ? null : new File(dir);
		// the suffix Connection gives its own dump files
		this.extension = BLConfig.getString(props, SECTION, "Extension", ".bin");
	}

	public boolean isArchivTrace() {
		return archivTrace;
	}

	public boolean isSeratioTrace() {
		return seratioTrace;
	}

	/**
	 * Null when not configured: the files then go to the working directory.
	 */
	public File getArchiveTraceDir() {
		return archiveTraceDir;
	}

	/**
	 * Null when not configured: the files then go to the working directory.
	 */
	public File getSeratioTraceDir() {
		return seratioTraceDir;
	}

	public String getExtension() {
		return extension;
	}
}
