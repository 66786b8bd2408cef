package de.ralvalix.pdf;

import com.sytavia.blueline.BlueLineException;

/**
   When an exception is thrown as part of the execution of the PDF module this exception class
 is used.
 */
public class PDFException extends BlueLineException {

  /**
   * Keep this unchanged so serialized instances stay readable.
   */
  private static final long serialVersionUID = -1610774421574036257L;
  
  /**
   * True from every constructor except (String, boolean), so the trace is shown by default.
   */
  private boolean showStackTrace;

  public PDFException(Exception e) {
    super(e);
    this.showStackTrace = true;
  }

  public PDFException(String msg) {
    super(msg);
    this.showStackTrace = true;
  }

  public PDFException(String msg, Exception root) {
    super(msg, root);
    this.showStackTrace = true;
  }

  public PDFException(String msg, boolean showStackTrace) {
    super(msg);
    this.showStackTrace = showStackTrace;
  }

  public boolean isShowStackTrace() {
    return showStackTrace;
  }
  
}
