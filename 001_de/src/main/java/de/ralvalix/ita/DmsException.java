/*
 * Checked exception that carries a message or a cause plus three integer codes (source, code and
 * sub-code), which callers read through the getters.
 */
package de.ralvalix.ita;

public class DmsException extends Exception {

  /**
   * All three codes stay -1 unless the four-argument constructor sets them.
   */
  private int errorSource = -1;
  private int errorCode = -1;
  private int subErrorCode = -1;

  public DmsException() {

  }

  public DmsException(String msg, int errorSource, int errorCode, int subErrorCode) {
    super(msg);
    this.errorSource = errorSource;
    this.errorCode = errorCode;
    this.subErrorCode = subErrorCode;
  }

  public DmsException(Throwable cause) {
    super(cause);
  }

  public int getErrorCode() {
    return errorCode;
  }

  public int getErrorSource() {
    return errorSource;
  }

  public int getSubErrorCode() {
    return subErrorCode;
  }

} // DmsException
