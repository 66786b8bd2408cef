/*
 * BlueLineException subtype carrying a message; the Exception constructor keeps only that
 * exception's message, not the exception itself.
 */
package de.ralvilor.shared.archiv.exception;

import com.sytavia.blueline.BlueLineException;

public class FDEParseException extends BlueLineException {

    public FDEParseException() {
    }
    
    public FDEParseException(String msg) {
        super(msg);
    }
    
    public FDEParseException(Exception e) {
        super(e.getMessage());
    }
}
