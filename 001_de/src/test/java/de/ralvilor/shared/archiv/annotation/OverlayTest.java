/*
 * Builds documents of text parts, attaches overlays to page layers, archives them and loads them
 * again by document id to check what survives. The first test covers all six overlay kinds and
 * their fields. The second puts a 400-point freehand overlay and a second layer on part 1, then
 * removes a layer and updates the document. Another starts servers with ClassicAnnotations set to
 * 0 and 1 and checks that a T key becomes a note overlay either way, then restores the shared
 * configuration. The last test checks umlauts in a note.
 */
package de.ralvilor.shared.archiv.annotation;

import static org.junit.Assert.*;

import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;

import de.ralvilor.bluelineimpl.Document;
import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.RALVILORClassFactory;
import de.ralvilor.bluelineimpl.WithSession;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.properties.ItaProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import org.junit.Test;

/**
 * Overlays of every kind in layers of a page, archived with the document, read back with
 * the part and deleted.
 */
public class OverlayTest extends WithSession {

  /**
   * One factory shared by all tests; it makes documents, parts, FDEs, overlays and servers.
   */
  private static ISerClassFactory factory = new RALVILORClassFactory();

  /**
   * Uses the shared server and session; the static overload serves the test that starts its own
   * servers.
   */
  private Document newDocument(String name, int parts) throws Exception {
    return newDocument(server, session, name, parts);
  }

  private static Document newDocument(DocumentServer server, ISession session, String name, int parts)
      throws Exception {
    // Starts from the base class's document(...) and appends one text part (FDE type 2) holding
    // page i per loop pass, so part indexes run from 0 to parts-1.
    Document doc = (Document) document(server, session, name, 0);
    for (int i = 0; i < parts; i++) {
      doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(2), ("page " + i).getBytes()), 0);
    }
    return doc;
  }

  /**
   * Loads a fresh copy by document id, so the overlays checked come from storage and not from the
   * document in memory.
   */
  private RepresentationPart readBack(Document doc, int part) throws Exception {
    Document back = (Document) server.getDocument4ID(doc.getDocumentID(), session);
    return (RepresentationPart) back.getPartDocument(0, part);
  }

  @Test
  public void overlaysOfEachKindComeBackWithThePart() throws Exception {
    Document doc = newDocument("OverlayTest", 1);

    MarkerOverlay marker = (MarkerOverlay) factory.getMarkerOverlayInstance();
    marker.setStartPosition(new Point(1, 2));
    marker.setEndPosition(new Point(30, 40));
    marker.setColor(Color.YELLOW);
    CommentOverlay comment = (CommentOverlay) factory.getCommentOverlayInstance();
    comment.setStartPosition(new Point(5, 6));
    comment.setFontName("Arial");
    comment.setText(new String[] {"first", "second"});
    NoteOverlay note = (NoteOverlay) factory.getNoteOverlayInstance();
    note.setStartPosition(new Point(7, 8));
    note.setCreatorName("admin");
    note.setText(new String[] {"a note"});
    ArrowOverlay arrow = (ArrowOverlay) factory.getArrowOverlayInstance();
    arrow.setStartPosition(new Point(10, 11));
    arrow.setEndPosition(new Point(100, 110));
    arrow.setArrowheadDimension(new Dimension(8, 12));
    FreehandOverlay freehand = (FreehandOverlay) factory.getFreehandOverlayInstance();
    freehand.setPointArray(new Point[] {new Point(1, 1), new Point(2, 3), new Point(4, 9)});
    StampOverlay stamp = (StampOverlay) factory.getStampOverlayInstance();
    stamp.setStartPosition(new Point(200, 300));
    stamp.setFontName("Courier");
    stamp.setText(new String[] {"APPROVED"});
    // getOverlayInstance maps the numbers 1 to 6 to objects reporting that type, and 7 to null.
    for (int type = 1; type <= 6; type++) {
      assertEquals(type, factory.getOverlayInstance(type).getObjectType());
    }
    assertNull(factory.getOverlayInstance(7));
    // The same two leading arguments put all six in one layer: the read-back finds a single layer
    // holding them at indexes 0 to 5 in the order added.
    doc.addOverlay(0, 0, marker);
    doc.addOverlay(0, 0, comment);
    doc.addOverlay(0, 0, note);
    doc.addOverlay(0, 0, arrow);
    doc.addOverlay(0, 0, freehand);
    doc.addOverlay(0, 0, stamp);
    server.archiveDocument(doc, session);

    RepresentationPart part = readBack(doc, 0);
    assertEquals(1, part.getOverlayLayerCount());
    OverlayLayer layer = (OverlayLayer) part.getOverlayLayer(0);
    assertEquals(6, layer.getOverlayCount());
    assertEquals(Color.YELLOW, ((MarkerOverlay) layer.getOverlay(0)).getColor());
    assertArrayEquals(new String[] {"first", "second"}, ((CommentOverlay) layer.getOverlay(1)).getText());
    assertEquals("admin", ((NoteOverlay) layer.getOverlay(2)).getCreatorName());
    assertEquals(new Dimension(8, 12), ((ArrowOverlay) layer.getOverlay(3)).getArrowheadDimension());
    assertEquals(new Point(4, 9), ((FreehandOverlay) layer.getOverlay(4)).getPointArray()[2]);
    assertEquals(new Point(200, 300), ((StampOverlay) layer.getOverlay(5)).getStartPosition());
  }

  @Test
  public void layersOfSeveralBlocksOnTheirPageAndDeleted() throws Exception {
    Document doc = newDocument("OverlayLayers", 2);
    Point[] points = new Point[400];
    // Each point is (i, 2i), so the last of the 400 is (399, 798), which is checked after the
    // reload together with the count.
    for (int i = 0; i < points.length; i++) {
      points[i] = new Point(i, 2 * i);
    }
    FreehandOverlay big = (FreehandOverlay) factory.getFreehandOverlayInstance();
    big.setPointArray(points);
    // This places the layer on part 1; the read-back finds it there as layer 0 with getPageInPart
    // 1, while part 0 has no layer.
    doc.addOverlay(0, 1, big);
    NoteOverlay second = (NoteOverlay) factory.getNoteOverlayInstance();
    second.setStartPosition(new Point(3, 4));
    second.setText(new String[] {"second layer"});
    RepresentationPart page1 = (RepresentationPart) doc.getPartDocument(0, 1);
    // The second layer is added straight to part 1 before archiving, giving that part two layers.
    page1.addOverlayLayer(factory.getOverlayLayerInstance(second));
    server.archiveDocument(doc, session);

    assertEquals(0, readBack(doc, 0).getOverlayLayerCount());
    RepresentationPart part = readBack(doc, 1);
    assertEquals(2, part.getOverlayLayerCount());
    OverlayLayer layer = (OverlayLayer) part.getOverlayLayer(0);
    assertEquals(1, layer.getPageInPart());
    assertEquals(new Point(399, 798), ((FreehandOverlay) layer.getOverlay(0)).getPointArray()[399]);
    assertEquals(400, ((FreehandOverlay) layer.getOverlay(0)).getPointCount());

    // Removal works on a freshly loaded copy and is saved with updateDocument; the remaining layer
    // is the note, now at index 0.
    Document back = (Document) server.getDocument4ID(doc.getDocumentID(), session);
    ((RepresentationPart) back.getPartDocument(0, 1)).removeOverlayLayer(0);
    server.updateDocument(back, session);
    part = readBack(doc, 1);
    assertEquals(1, part.getOverlayLayerCount());
    assertArrayEquals(new String[] {"second layer"}, ((NoteOverlay) ((OverlayLayer) part.getOverlayLayer(0)).getOverlay(0)).getText());
  }

  @Test
  public void classicAnnotationsAsTheSettingsChoose() throws Exception {
    // Each pass builds its own server from changed settings, so the setting takes effect at server
    // start.
    for (String classicSetting : new String[] {"0", "1"}) {
      ItaProperties props = standIns.settings();
      props.setProperty("Archiv", "ClassicAnnotations", classicSetting);
      DocumentServer server = (DocumentServer) factory.getDocumentServerInstance(props);
      ISession session = standIns.login(server);
      Document doc = newDocument(server, session, "Classic" + classicSetting, 1);
      // a classic annotation key (T) of a document filed by an older client
      doc.getDocumentDescription().addExternalDescriptor(new ArchivDescriptor("T0001", "classic note"));
      server.archiveDocument(doc, session);

      Document back = (Document) server.getDocument4ID(doc.getDocumentID(), session);
      // With setting 1 the T descriptor stays in the descriptor list, giving 2 entries; with 0 it
      // is dropped, giving 1; the note overlay appears in both cases.
      assertEquals(classicSetting.equals("1") ? 2 : 1, back.getDescriptorList().length);
      RepresentationPart part = (RepresentationPart) back.getPartDocument(0, 0);
      assertEquals(1, part.getOverlayLayerCount());
      NoteOverlay note = (NoteOverlay) ((OverlayLayer) part.getOverlayLayer(0)).getOverlay(0);
      assertArrayEquals(new String[] {"classic note"}, note.getText());
    }
    // the other tests work with the default settings
    BLConfig.init(standIns.settings());
  }

  @Test
  public void umlautsComeBack() throws Exception {
    Document doc = newDocument("OverlayUmlaut", 1);
    NoteOverlay note = (NoteOverlay) factory.getNoteOverlayInstance();
    note.setStartPosition(new Point(7, 8));
    // Non-ASCII characters in both the creator name and the text check the encoding used when
    // overlays are stored and read.
    note.setCreatorName("J\u00fcrgen");
    note.setText(new String[] {"Gr\u00fc\u00dfe"});
    doc.addOverlay(0, 0, note);
    server.archiveDocument(doc, session);
    NoteOverlay back = (NoteOverlay) ((OverlayLayer) readBack(doc, 0).getOverlayLayer(0)).getOverlay(0);
    assertArrayEquals(new String[] {"Gr\u00fc\u00dfe"}, back.getText());
    assertEquals("J\u00fcrgen", back.getCreatorName());
  }
}
