/*
 * BlueLineException subtype with only a no-argument and a message constructor; it cannot wrap
 * another exception.
 */
package de.ralvilor.shared.archiv.exception;

import com.sytavia.blueline.BlueLineException;

public class QueryException extends BlueLineException {
	
	public QueryException() {
		super();
	}
	
	public QueryException(String errStr) {
		super( errStr );
	}
}
