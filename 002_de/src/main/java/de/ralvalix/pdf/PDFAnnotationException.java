/*
 * Signals annotation failures as a distinct PDFException subtype, passing every constructor's
 * arguments unchanged to the matching superclass constructor.
 */
package de.ralvalix.pdf;

public class PDFAnnotationException extends PDFException {

  public PDFAnnotationException(Exception e) {
    super(e);
  }

  public PDFAnnotationException(String msg) {
    super(msg);
  }

  public PDFAnnotationException(String msg, Exception root) {
    super(msg, root);
  }

  public PDFAnnotationException(String msg, boolean showStackTrace) {
    super(msg, showStackTrace);
  }

}
