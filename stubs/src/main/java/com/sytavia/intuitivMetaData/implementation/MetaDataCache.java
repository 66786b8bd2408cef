/*
 * Stand-in for the maker's metadata component (com.sytavia.intuitivMetaData), written for tests of
 * the client library. It is NOT the real component: it has only the members the client calls.
 */
package com.sytavia.intuitivMetaData.implementation;

import com.sytavia.blueline.IDocumentServer;

/**
 * The process-wide metadata cache. This stand-in caches nothing, so there is nothing to drop for a
 * server.
 */
public class MetaDataCache {

	private static final MetaDataCache instance = new MetaDataCache();

	private MetaDataCache() {
	}

	public static MetaDataCache getInstance() {
		return instance;
	}

	/**
	 * Drops what is cached for the given server (DocumentServer.close); here nothing is.
	 */
	public void removeServer(IDocumentServer server) {
	}
}
