package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.IDocumentFilter;

import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.properties.ItaProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Export filter to PDF. FormGen also uses it to write the parts of one document into a PDF in an
 * output directory.
 */
public class PDFDocument implements IDocumentFilter {

	private String charSet;

	private RepresentationPart[] parts;

	private String outDir;

	/**
	 * @param serverKey key of the server configuration
	 * @param charSet character set of the archive
	 */
	public PDFDocument(String serverKey, String charSet) {
		this.charSet = charSet;
	}

	/**
	 * @param parts the parts to put into the PDF
	 * @param outDir directory for the PDF
	 * @param formProps the form file (its layout keys are named nowhere in the code, so it is not read)
	 * @param charSet character set of the text parts
	 */
	public PDFDocument(RepresentationPart[] parts, String outDir, ItaProperties formProps, String charSet) {
		this.parts = parts;
		this.outDir = outDir;
		this.charSet = charSet;
	}

	/**
	 * Writes the PDF into the output directory, named by the primary key of the parts' document:
	 * each faksim part (a TIFF image) becomes a page with the image on it, each text part its text
	 * in the character set given, as many A4 pages as it needs. Parts of other types are left out.
	 */
	public void createPDF() throws IOException {
		PDDocument pdf = new PDDocument();
		try {
			for (int i = 0; i < parts.length; i++) {
				byte[] data = parts[i].getRawData();
				if (parts[i].getFDE().getFDEType() == 1) {
					addImagePage(pdf, ImageIO.read(new ByteArrayInputStream(data)));
				}
				else if (parts[i].getFDE().getFDEType() == 2) {
					addTextPages(pdf, new String(data, charSet));
				}
			}
			pdf.save(new File(outDir, parts[0].getDocumentDescription().getDocumentID().getPrimaryKey() + ".pdf"));
		}
		finally {
			pdf.close();
		}
	}

	/**
	 * One A4 page with the image, scaled to fit its width and height.
	 */
	private void addImagePage(PDDocument pdf, BufferedImage image) throws IOException {
		PDPage page = new PDPage(PDRectangle.A4);
		pdf.addPage(page);
		PDImageXObject xImage = LosslessFactory.createFromImage(pdf, image);
		float scale = Math.min(PDRectangle.A4.getWidth() / image.getWidth(), PDRectangle.A4.getHeight() / image.getHeight());
		PDPageContentStream content = new PDPageContentStream(pdf, page);
		content.drawImage(xImage, 0, PDRectangle.A4.getHeight() - image.getHeight() * scale,
				image.getWidth() * scale, image.getHeight() * scale);
		content.close();
	}

	/**
	 * The text line by line in Courier 10 on A4 pages; a form feed starts a new page.
	 */
	private void addTextPages(PDDocument pdf, String text) throws IOException {
		PDType1Font font = new PDType1Font(Standard14Fonts.FontName.COURIER);
		String[] pages = text.split("\f");
		for (int p = 0; p < pages.length; p++) {
			String[] lines = pages[p].split("\r\n|\r|\n");
			int line = 0;
			do {
				PDPage page = new PDPage(PDRectangle.A4);
				pdf.addPage(page);
				PDPageContentStream content = new PDPageContentStream(pdf, page);
				content.beginText();
				content.setFont(font, 10);
				content.setLeading(12);
				content.newLineAtOffset(40, PDRectangle.A4.getHeight() - 50);
				// 64 lines of 12 points fill the page between the margins.
				for (int n = 0; n < 64 && line < lines.length; n++, line++) {
					content.showText(lines[line].replace('\t', ' '));
					content.newLine();
				}
				content.endText();
				content.close();
			} while (line < lines.length);
		}
	}
}
