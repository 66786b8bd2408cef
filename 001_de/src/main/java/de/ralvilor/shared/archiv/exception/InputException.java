/*
 * BlueLineException subtype, thrown by Signature for bad embedded sizes; the Exception constructor
 * passes the whole exception on.
 */
package de.ralvilor.shared.archiv.exception;

import com.sytavia.blueline.BlueLineException;

public class InputException extends BlueLineException {
	
	public InputException() {
		super();
	}
	
	public InputException(String msgStr) {
		super( msgStr );
	}
	
	public InputException( Exception e ) {
		super( e );
	}
}
