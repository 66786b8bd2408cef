/*
 * Exception for seratio errors, built from a message, a cause exception, or neither.
 */
package de.ralvilor.shared.seratio;

import com.sytavia.blueline.BlueLineException;

public class SeratioException extends BlueLineException {
    public SeratioException() {
    }

    public SeratioException(String msg) {
        super(msg);
    }

    public SeratioException(Exception e) {
        super(e);
    }
}
