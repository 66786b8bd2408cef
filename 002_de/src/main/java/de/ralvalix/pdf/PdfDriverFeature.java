/*
 * Optional capabilities a PDF backend may report through isSupported.
 */
package de.ralvalix.pdf;

public enum PdfDriverFeature {
	
	TRANSPARENCY,
	PDF_ANNOTATIONS,
	OLD_STYLE_JPEG_COMPRESSION;

}
