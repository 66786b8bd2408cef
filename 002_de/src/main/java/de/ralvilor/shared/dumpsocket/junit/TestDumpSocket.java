package de.ralvilor.shared.dumpsocket.junit;

/**
 * Klasse zum Testen des DumpSocket.
 * 
 *
 */

public class TestDumpSocket {
}
