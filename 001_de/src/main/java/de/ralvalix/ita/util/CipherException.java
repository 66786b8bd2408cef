/*
 * Reports cipher failures as a DmsException, and the message constructor passes -1 for its three
 * numbers.
 */
package de.ralvalix.ita.util;

import de.ralvalix.ita.DmsException;

public class CipherException extends DmsException {
  public CipherException() {
  }

  public CipherException(String msg) {
    super(msg, -1, -1, -1);
  }

  public CipherException(Throwable cause) {
    super(cause);
  }

}
