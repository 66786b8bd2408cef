/*
 * Tests the server's numbered document import filters by writing temporary TIFF and text files,
 * running each through a filter and checking the parts that come out. tiff builds multi-page files
 * whose pages differ only in width, so assertPage can tell which source page a part holds. parts
 * drives one filter through init, repeated getNextDocumentPart until null, and close. server is
 * set once before any test and shared by both tests: one archives split TIFF pages and reads them
 * back, the other checks what filters 0 to 4 give and that 5 gives none.
 */
package de.ralvilor.shared.archiv.filter;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentImportFilter;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IFileFDE;
import com.sytavia.blueline.ISession;

import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.RALVILORClassFactory;
import de.ralvilor.bluelineimpl.WithStandIns;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The import filters of getDocumentImportFilter(0-4) on files made here.
 */
public class ImportFilterTest extends WithStandIns {

  private static DocumentServer server;

  /**
   * Runs once before any test; parts and archiveTiffPages both need server set here.
   */
  @BeforeClass
  public static void documentServer() throws Exception {
    server = standIns.documentServer();
  }

  /** A TIFF of the given number of pages (CCITT T.6), page i 100 + i pixels wide. */
  private static File tiff(int pages) throws Exception {
    File file = File.createTempFile("pages", ".tif");
    file.deleteOnExit();
    // next() takes the first registered TIFF writer and throws NoSuchElementException if there is
    // none.
    ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
    ImageOutputStream out = ImageIO.createImageOutputStream(file);
    writer.setOutput(out);
    ImageWriteParam param = writer.getDefaultWriteParam();
    // setCompressionType throws IllegalStateException unless the mode is MODE_EXPLICIT, so this
    // must come first.
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    // CCITT T.6 is bilevel compression, which is why the images below are TYPE_BYTE_BINARY.
    param.setCompressionType("CCITT T.6");
    // A write sequence puts several images into one file; each writeToSequence call adds one page.
    writer.prepareWriteSequence(null);
    for (int i = 0; i < pages; i++) {
      // Widths grow with the page index: three pages are 100, 101 and 102 pixels wide.
      BufferedImage image = new BufferedImage(100 + i, 50, BufferedImage.TYPE_BYTE_BINARY);
      image.getGraphics().drawLine(0, 0, 99, 49);
      writer.writeToSequence(new IIOImage(image, null, null), param);
    }
    // Finishes the sequence before the stream is closed, so all pages are in the file.
    writer.endWriteSequence();
    out.close();
    return file;
  }

  /**
   * Returns the parts in the order the filter gives them; the loop ends on the first null.
   */
  private static List<IDocumentPart> parts(int type, File file) throws Exception {
    IDocumentImportFilter filter = server.getDocumentImportFilter(type);
    filter.init(file);
    List<IDocumentPart> parts = new ArrayList<IDocumentPart>();
    IDocumentPart part;
    while ((part = filter.getNextDocumentPart()) != null)
      parts.add(part);
    filter.close();
    return parts;
  }

  /** Checks a faksim part: a single-page TIFF of the width of page i. */
  private static void assertPage(int i, IDocumentPart part) throws Exception {
    assertEquals(1, part.getFDE().getFDEType());
    ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
    reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(part.getRawData())));
    // Passing true lets the reader scan the whole stream to count images, so a part holding more
    // than one page fails here.
    assertEquals(1, reader.getNumImages(true));
    // The width identifies the source page, e.g. part 2 must be 102 pixels wide.
    assertEquals(100 + i, reader.getWidth(0));
  }

  /** Archiving with the TIFF filter (as XSimpleUpload): one faksim part a page, archived and read back. */
  @Test
  public void archiveTiffPages() throws Exception {
    RALVILORClassFactory factory = new RALVILORClassFactory();
    ISession session = standIns.login(server);
    IDocument doc = factory.getDocumentInstance("INTUITIV", new Date(), "0000", "0001", session);
    // Filter 0 splits the three-page file into three parts.
    List<IDocumentPart> pages = parts(0, tiff(3));
    for (IDocumentPart page : pages)
      doc.addPartDocument(page, 0);
    server.archiveDocument(doc, session);

    // The ID string is the one archiveDocument assigned to doc.
    IDocument back = server.getDocument4ID(doc.getDocumentID().getID(), session);
    assertEquals(3, back.getPartDocumentCount(0));
    for (int i = 0; i < 3; i++) {
      assertPage(i, back.getPartDocument(0, i));
      // Byte equality shows the archive returns each part exactly as it was stored.
      assertArrayEquals(pages.get(i).getRawData(), back.getPartDocument(0, i).getRawData());
    }
  }

  @Test
  public void filtersGiveTheirParts() throws Exception {
    // TIFF: a one-page file is the part unchanged; TIFF and MTiff2STiff split a multi-page file
    File onePage = tiff(1);
    List<IDocumentPart> parts = parts(0, onePage);
    assertEquals(1, parts.size());
    assertEquals(1, parts.get(0).getFDE().getFDEType());
    // A one-page file passes through filter 0 byte for byte.
    assertArrayEquals(Files.readAllBytes(onePage.toPath()), parts.get(0).getRawData());
    File threePages = tiff(3);
    // Filters 0 and 4 must both split the same three-page file into three parts in page order.
    for (int type : new int[] {0, 4}) {
      parts = parts(type, threePages);
      assertEquals(3, parts.size());
      for (int i = 0; i < 3; i++)
        assertPage(i, parts.get(i));
    }

    File text = File.createTempFile("text", ".txt");
    text.deleteOnExit();
    FileOutputStream out = new FileOutputStream(text);
    // The text is 14 bytes: 6 for each line plus 2 for CR LF; the file-size check below relies on
    // this.
    out.write("line 1\r\nline 2".getBytes());
    out.close();
    // Filter 1 gives one part of FDE type 2 holding the text unchanged, CR LF included.
    parts = parts(1, text);
    assertEquals(1, parts.size());
    assertEquals(2, parts.get(0).getFDE().getFDEType());
    assertEquals("line 1\r\nline 2", new String(parts.get(0).getRawData()));
    // Filter 2 gives a file part whose FDE carries the file name, the size 14 and the short format
    // "TXT".
    parts = parts(2, text);
    assertEquals(1, parts.size());
    IFileFDE fde = (IFileFDE) parts.get(0).getFDE();
    assertEquals(text.getName(), fde.getLongFileName());
    assertEquals(14, fde.getFileSize());
    assertEquals("TXT", fde.getShortFormatDescription());
    assertEquals("line 1\r\nline 2", new String(parts.get(0).getRawData()));
    // Filter 3 gives one part of FDE type 5 with no raw data.
    parts = parts(3, text);
    assertEquals(1, parts.size());
    assertEquals(5, parts.get(0).getFDE().getFDEType());
    assertEquals(0, parts.get(0).getRawData().length);
    // Number 5 yields null rather than an exception.
    assertNull(server.getDocumentImportFilter(5));
  }
}
