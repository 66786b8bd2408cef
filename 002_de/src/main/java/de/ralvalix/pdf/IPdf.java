/*
 * Declares the drawing and document operations a PDF backend has to offer, so callers can produce
 * PDFs without binding to one library. The methods cover page begin and end, text, fonts, paths
 * and colors, images and imported pages addressed by integer handles, bookmarks, several
 * annotation kinds and capability queries through isSupported. The constants give installation
 * check result codes per connector generation, PDF/A conformance strings, backend identifier
 * strings and parameter key names.
 */
package de.ralvalix.pdf;

import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IStampOverlay;

import java.awt.Color;
import java.awt.Point;
import java.util.HashMap;
import java.util.List;

public interface IPdf {

  public abstract int addBookmark(String title, int parent, int open);

  public abstract int addBookmark(String title, int parent, int page, int text);

  public abstract void addNote(float x, float y, float width, float height, 
      String name, String contents,
      String icon, int open);

  public abstract void beginPage(float width, float height, String options);

  public abstract void closeImage(int image);

  public abstract void closePdiPage(int page);

  public abstract void closePdi(int doc);

  public abstract void close();

  public abstract void continueText(String text);

  public abstract void delete();

  public abstract void endPage(String options);

  public abstract int findFont(String fontname, String encoding, int embed);

  public abstract float getPdiValue(String key, int doc, int page, int reserved);

  public abstract float getValue(String key, float modifier);

  public abstract boolean hasBookmarks(String options);

  public abstract void lineTo(float x, float y);

  public abstract void moveTo(float x, float y);

  public abstract int openFile(String filename);

  public abstract int openImage(String type,
                                String source,
                                byte[] data,
                                long length,
                                int width,
                                int height,
                                int components, 
                                int bpc,
                                String params);

  public abstract int openImageFile(String type, 
                                    String filename,
                                    String stringparam,
                                    int intparam);

  /**
   * Takes a doc handle from openPdi; the int returned is the page handle that placePdiPage and
   * closePdiPage take.
   */
  public abstract int openPdiPage(int doc, int page, String options);

  public abstract int openPdi(ISession session,  
                              String filename,
                              String optlist,
                              int len);

  public abstract void placeImage(int image, float x, float y, float sx, float sy);

  public abstract void placePdiPage(int page, float x, float y, float sx, float sy);

  public abstract void restore();

  public abstract void rotate(float angle);

  public abstract void save();

  public abstract void setInfo(String key, String value);

  public abstract void setParameter(String key, String value);

  public abstract void setTextPos(float x, float y);

  public abstract void setValue(String key, float value);

  public abstract void setColor(String fstype, String colorspace, 
      float c1, float c2, float c3, float c4);

  public abstract void setFont(int font, float fontsize);

  public abstract void setLineCap(int linecap);

  public abstract void setLineJoin(int linejoin);

  public abstract void setLineWidth(float width);

  /**
   * Marked deprecated; setColor takes a color space name and four components instead.
   */
  @Deprecated
  public abstract void setRGBColor(float red, float green, float blue);

  @Deprecated
  public abstract void setRGBColorStroke(float red, float green, float blue);

  public abstract void show(String text);

  public abstract float stringWidth(String text, int font, float fontsize);

  public abstract void stroke();
  
  public abstract void fillStroke();

  public abstract void fill();

	public void assureCompatibility(String pdfStandard);

	public abstract void setFontMap(HashMap<String, String> fontMap);

	public abstract String getVersion();
	
	public abstract String getImplementationName();
	
	/**
	 * Accepts one PdfDriverFeature: transparency, PDF annotations or old-style JPEG compression.
	 */
	public boolean isSupported(PdfDriverFeature feature);

	public void startTransparency(int i);

	public void startTransparency();
	
	/**
	 * Takes each stroke as an array of points; the overload below takes all coordinates as one
	 * flat float array.
	 */
	public void addFreehandAnnotation(List<Point[]> paths, String[] options, Color color, String title);
	
	public void addMarkerAnnotation(float x1, float y1, float x2, float y2, String[] options, Color color,
			float alpha, String title);
	
	/**
	 * Unlike addMarkerAnnotation, alpha is an int here, and the stamp's look comes from an
	 * IStampOverlay.
	 */
	public void addStampAnnotation(float x1, float y1, float x2, float y2, IStampOverlay stampOverlay, int alpha,
			int degreeOfRotation);
	
	public void addLinkAnnotation(float lowerLeftX, float lowerLeftY, float upperRightX, float upperRightY,
			String pageUrl, String tooltip, String options);
	
	public List<IPdfBookmark> importBookmarks(int filename, IPdfBookmark parentBookmark, int level);
	
	public void addArrowAnnotation(float lowerLeftX, float lowerLeftY, float upperRightX, float upperRightY,
			String[] options, Color color, String title);
	
	public void addFreehandAnnotation(float[] coordinates, String[] options, Color color, String title);
	
	public void addSquareAnnotation(float lowerLeftX, float lowerLeftY, float upperRightX, float upperRightY,
			String[] options, Color color, String title);
	
	public void setFontPath(String[] fontPaths);
	
	/*
	 * Sets the flag within the PDF to display the document as RIGHT-TO-LEFT
	 */
	public void setRightToLeft();
	
  /**
   * PDF/A-1 conformance levels with the standard's year: 1a is level A, accessible, and 1b is
   * level B, basic.
   */
  public static final String PDF_A_1A = "PDF/A-1a:2005";
  public static final String PDF_A_1B = "PDF/A-1b:2005";
  
  /*
   * PDFX5Connector Constants
   */
  
  public static final int NO_ERROR_DETECTED_V5 = 0;
  
  /**
   * Result codes of the version 5 connector; each name tells which library or jar, of which
   * versions, was not found. Values repeat across the connector groups, for example 2 is
   * MISSING_LIB_V3_JAR_V5 here but MISSING_LIB_V3 in the version 3 group, so a code only means
   * something together with its connector.
   */
  public static final int INSTALLATION_NOT_CORRECT_V5 = 1;
  
  public static final int MISSING_LIB_V3_JAR_V5 = 2;
  
  public static final int MISSING_LIB_V5 = 3;
  
  public static final int V5_MISSING_JAR_V5_V3 = 4;
  
  public static final int MISSING_LIB_V5_V6 = 5;
  
  public static final int MISSING_JAR_V5_V6 = 6;


  /*
   * PDFX3Connector Constants
   */
  
  public static final int INSTALLATION_NOT_CORRECT_V3 = 1;
  
  /**
   * Result codes of the version 3 connector, sharing the values 1 to 4 with the other groups.
   */
  public static final int MISSING_LIB_V3 = 2;
  
  public static final int MISSING_LIB_V5_JAR_V3 = 3;
  
  public static final int V3_MISSING_JAR_V5_V3 = 4;
  
  
  /*
   * PDFX6Connector
   */

  public static final int NO_ERROR_DETECTED_V6 = 0;
  
  /**
   * Result codes of the version 6 connector; 0 means no error was detected.
   */
  public static final int INSTALLATION_NOT_CORRECT_V6 = 1;
  
  public static final int MISSING_LIB_V6 = 2;
  
  public static final int MISSING_JAR_V6 = 3;
  
  public static final int MISSING_LIB_V6_V5 = 4;
  
  public static final int MISSING_JAR_V6_V5 = 5;

  
  /*
   * PDFX7Connector
   */

  public static final int NO_ERROR_DETECTED_V7 = 0;
  
  /**
   * Result codes of the version 7 connector, the largest group, running from 0 up to 7.
   */
  public static final int INSTALLATION_NOT_CORRECT_V7 = 1;
  
  public static final int MISSING_LIB_V7_V6 = 2;
  
  public static final int MISSING_JAR_V7_V6 = 3;
  
  public static final int MISSING_LIB_V7_V6_V5 = 4;
  
  public static final int MISSING_JAR_V7_V6_V5 = 5;
  
  public static final int MISSING_LIB_V7 = 6;
  
  public static final int MISSING_JAR_V7 = 7;

  
  /**
   * Identifier strings for each backend, one per library generation or product, all under the
   * de.ralvalix.pdf prefix.
   */
  public static final String PDFLIB7_IMPL = "de.ralvalix.pdf.pdflib7";
  public static final String PDFLIB6_IMPL = "de.ralvalix.pdf.pdflib6";
  public static final String PDFLIB5_IMPL = "de.ralvalix.pdf.pdflib5";
  public static final String PDFLIB3_IMPL = "de.ralvalix.pdf.pdflib3";
  public static final String ITEXT_IMPL = "de.ralvalix.pdf.ITextInterface";
  public static final String PDFBOX_IMPL = "de.ralvalix.pdf.PDFBoxInterface";

  /**
   * Key names for image width and height and for horizontal and vertical resolution.
   */
  public static final String PARAMETER_IMAGEWIDTH = "imagewidth";
  public static final String PARAMETER_IMAGEHEIGHT = "imageheight";
  public static final String PARAMETER_RESOLUTION_X = "resx";
  public static final String PARAMETER_RESOLUTION_Y = "resy";
	
}
