package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.IDocumentFilter;

import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.properties.ItaProperties;

/**
 * Export filter to PDF. FormGen also uses it to write the parts of one document into a PDF in an
 * output directory, laid out by a form file.
 */
public class PDFDocument implements IDocumentFilter {

	private String serverKey;

	private String charSet;

	private RepresentationPart[] parts;

	private String outDir;

	private ItaProperties formProps;

	/**
	 * @param serverKey key of the server configuration
	 * @param charSet character set of the archive
	 */
	public PDFDocument(String serverKey, String charSet) {
		this.serverKey = serverKey;
		this.charSet = charSet;
	}

	/**
	 * @param parts the parts to put into the PDF
	 * @param outDir directory for the PDF
	 * @param formProps the form file
	 * @param charSet character set of the text parts
	 */
	public PDFDocument(RepresentationPart[] parts, String outDir, ItaProperties formProps, String charSet) {
		this.parts = parts;
		this.outDir = outDir;
		this.formProps = formProps;
		this.charSet = charSet;
	}

	/**
	 * Writes the PDF into the output directory.
	 */
	public void createPDF() {
		// TODO: not written yet (PDFBox); nothing is created.
	}
}
