/*
 * Checks how query parameters built by RALVILORClassFactory become select text, and which archived
 * documents they find. archiveDocuments runs once after the inherited startStandIns. It turns on
 * FetchCheckOutInfoAfterQuery, logs in, looks up the Name and Nummer descriptors, archives three
 * documents and checks Meier out. Every test reads these static fields and documents. The helpers
 * query and value wrap the factory calls, and names reduces a hit list to its Name values in hit
 * order so that a whole result compares as one string.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IHighlight;
import com.sytavia.blueline.IQueryExpression;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IValueDescriptor;
import com.sytavia.blueline.metaDataComponents.IQueryDlg;

import de.ralvilor.shared.archiv.hitlistinfo.HitListInfo;
import de.ralvilor.shared.properties.ItaProperties;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Queries built with the factory's query objects and the hit-list info of their
 * hits, against the stand-ins. Stored: Meier/10 and O'Neil/20 in INTUITIV, Schulz/30 in
 * BSP_BESTAND; Meier is checked out.
 */
public class QueryTest extends WithStandIns {

  /**
   * FROM is the epoch and TO lies one day (86400000 ms) past class loading, so every document
   * archived with new Date() during the run falls inside the range.
   */
  private static final Date FROM = new Date(0);
  private static final Date TO = new Date(System.currentTimeMillis() + 86400000L);

  private static DocumentServer server;
  private static ISession session;
  private static RALVILORClassFactory factory = new RALVILORClassFactory();
  private static IDescriptor name;
  private static IDescriptor number;
  /**
   * Kept so the tests can check it in and out, and so getHitListInfo has a fixed target in the
   * long-select test.
   */
  private static IDocument meier;

  @BeforeClass
  public static void archiveDocuments() throws Exception {
    ItaProperties settings = standIns.settings();
    // Has the query fetch check-out info with the hits, which queryOverTwoDatabasesInOrder needs
    // to see Meier's lock on its hit.
    settings.setProperty("Global", "FetchCheckOutInfoAfterQuery", "1");
    server = (DocumentServer) factory.getDocumentServerInstance(settings);
    session = standIns.login(server);
    name = server.getDescriptorByName("Name", session)[0];
    number = server.getDescriptorByName("Nummer", session)[0];
    meier = archive("INTUITIV", "Meier", "10", "Das Haus am See, am See");
    archive("INTUITIV", "O'Neil", "20", "Ein Baum im Wald");
    archive("BSP_BESTAND", "Schulz", "30", "Der See im Tal");
    // Checked out after archiving, so a later query shows a check-out info on Meier's hit but not
    // on the others.
    server.checkoutDocument(session, meier, "C:\\tmp\\meier");
  }

  /**
   * Reads the document back by its id after archiving, so the caller holds the server's copy
   * rather than the object it built.
   */
  private static IDocument archive(String db, String nameValue, String numberValue, String text) throws Exception {
    IDocument doc = factory.getDocumentInstance(db, new Date(), "0000", "0001", session);
    doc.addDescriptor(factory.getValueDescriptorInstance(name, new String[] {nameValue}));
    doc.addDescriptor(factory.getValueDescriptorInstance(number, new String[] {numberValue}));
    // The text becomes part 0 and is what the full-text tests search and highlight.
    doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(2), text.getBytes()), 0);
    server.archiveDocument(doc, session);
    return server.getDocument4ID(doc.getDocumentID(), session);
  }

  /**
   * Searches INTUITIV only, so Schulz in BSP_BESTAND is never a hit in the relation and hit-limit
   * tests.
   */
  private static QueryParameter query(IQueryExpression expr) {
    return (QueryParameter) factory.getQueryParameterInstance(new String[] {"INTUITIV"}, expr, FROM, TO);
  }

  /**
   * The relation codes, as relationsFindTheirDocuments shows: 1 is =, 2 is >, 3 is >=, 4 is <, 5
   * is <= and 6 is NOT LIKE; with 1, a value holding * or ? becomes LIKE.
   */
  private static QueryValueDescriptor value(IDescriptor desc, int relation, String value) throws Exception {
    QueryValueDescriptor q = (QueryValueDescriptor) factory.getQueryValueDescriptorInstance(desc);
    q.setRelation(relation);
    q.addValue(value);
    return q;
  }

  /** The names of the hits, in their order. */
  private static String names(DocumentHitList hits) {
    StringBuffer b = new StringBuffer();
    IDocument[] docs = hits.getDocuments();
    for (int i = 0; i < docs.length; i++) {
      IValueDescriptor[] descs = docs[i].getDescriptorList();
      for (int j = 0; j < descs.length; j++)
        if (descs[j].getDescriptor().getId().equals("1000"))
          b.append(b.length() == 0 ? "" : ",").append(descs[j].getStringValues()[0]);
    }
    return b.toString();
  }

  /** A query over both databases, ordered, with time limit and check-out info. */
  @Test
  public void queryOverTwoDatabasesInOrder() throws Exception {
    QueryParameter qp = (QueryParameter) factory.getQueryParameterInstance(new String[] {"INTUITIV", "BSP_BESTAND"},
        FROM, TO);
    // Relation 3 with "10" gives Nummer >= '10', which matches all three documents (10, 20, 30).
    qp.addValueDescriptor(value(number, 3, "10"));
    // false yields "desc" in the select, so the hits come as Schulz (30), O'Neil (20), Meier (10).
    qp.setOrderByExpression(factory.getOrderByExpressionInstance(number, false));
    qp.setTimeLimit(10);
    DocumentHitList hits = (DocumentHitList) server.query(qp, session);
    assertEquals("select * where ( 0200:1002 >= '10' ) order by 0200:1002 desc", qp.getSelect());
    assertEquals(3, hits.getTotalHitCount());
    assertEquals("Schulz,O'Neil,Meier", names(hits));
    assertEquals("BSP_BESTAND", hits.getDocuments()[0].getDocumentID().getDatabaseName());
    // A hit of a plain value search has score 0, unlike the full-text hit checked later.
    assertEquals(0, hits.getScore(hits.getDocuments()[0]));
    // Schulz is not checked out, so its hit carries null.
    assertNull(hits.getDocuments()[0].getCheckOutInfo());
    // the check-out info came with the query: a check-in after it does not change what the hit shows
    server.checkinDocument(session, meier);
    // Index 2 is Meier in the descending order.
    assertNotNull(hits.getDocuments()[2].getCheckOutInfo());
    // Restores the check-out made in archiveDocuments for the other tests.
    server.checkoutDocument(session, meier, "C:\\tmp\\meier");

    // the form with a query dialog: its database ids become names
    IQueryDlg dlg = new IQueryDlg() {
      public String getLabel() { return "Suche"; }
      public String[] getDatabaseIDs() { return new String[] {"0002"}; }
      public Date getQueryFrom() { return FROM; }
      public Date getQueryTo() { return TO; }
      public String getSecurityObjectClassName() { return "QueryClasses"; }
      public String getSecurityObjectID() { return "Q001"; }
    };
    hits = (DocumentHitList) server.query(factory.getQueryParameterInstance(session, dlg,
        factory.getExpressionInstance(name, new String[] {"S*"})), session);
    assertEquals("Schulz", names(hits));
  }

  /** Hit-list info of fulltext hits marks the searched word in the stored text. */
  @Test
  public void hitListInfoMarksTheWord() throws Exception {
    // A full-text search for "See" on Name finds the texts of Meier and Schulz but not O'Neil's.
    VerityQueryValueDescriptor fulltext = new VerityQueryValueDescriptor((Descriptor) name);
    fulltext.addValue("See");
    QueryParameter qp = (QueryParameter) factory.getQueryParameterInstance(new String[] {"INTUITIV", "BSP_BESTAND"},
        FROM, TO);
    qp.addValueDescriptor(fulltext);
    DocumentHitList hits = (DocumentHitList) server.query(qp, session);
    assertEquals("Meier,Schulz", names(hits));
    IDocument doc = hits.getDocuments()[0];
    // Full-text hits carry a positive score.
    assertTrue(hits.getScore(doc) > 0);
    // The same info is fetched three ways: from the hit list, by document and by document id; each
    // must give the same marks.
    HitListInfo[] infos = {(HitListInfo) hits.getHitListInfo(doc), (HitListInfo) server.getHitListInfo(qp, doc, session),
        (HitListInfo) server.getHitListInfo(qp, doc.getDocumentID(), session)};
    for (int i = 0; i < infos.length; i++) {
      IHighlight[] marks = infos[i].getHighlights();
      // "See" occurs twice in Meier's text, at offsets 12 and 20 with length 3; marks[1] cuts out
      // the second one.
      assertEquals(2, marks.length);
      assertEquals("See", "Das Haus am See, am See".substring(marks[1].getOffset(), marks[1].getOffset() + marks[1].getLen()));
      assertEquals(0, infos[i].getPartNumber());
    }
  }

  /** Each relation's select text and the documents it finds. */
  @Test
  public void relationsFindTheirDocuments() throws Exception {
    // Each row holds an expression, the where clause it must produce and the names it must find;
    // quotes in values are doubled (O''Neil), descriptor "0000" selects "*", "5->15" becomes a >
    // and < pair, and the combining forms add NOT (2), OR (1) or AND (0).
    Object[][] cases = {
        {value(number, 1, "20").getExpression(), "( 0200:1002 = '20' )", "O'Neil"},
        {value(number, 2, "10").getExpression(), "( 0200:1002 > '10' )", "O'Neil"},
        {value(number, 3, "20").getExpression(), "( 0200:1002 >= '20' )", "O'Neil"},
        {value(number, 4, "20").getExpression(), "( 0200:1002 < '20' )", "Meier"},
        {value(number, 5, "20").getExpression(), "( 0200:1002 <= '20' )", "Meier,O'Neil"},
        {value(name, 1, "M?ier").getExpression(), "( 0200:1000 LIKE 'M?ier' )", "Meier"},
        {value(name, 6, "M*").getExpression(), "( 0200:1000 NOT LIKE 'M*' )", "O'Neil"},
        {value(name, 1, "O'Neil").getExpression(), "( 0200:1000 = 'O''Neil' )", "O'Neil"},
        {value(factory.getDescriptorInstance("0000"), 1, "20").getExpression(), "( * = '20' )", "O'Neil"},
        {factory.getExpressionInstance(number, new String[] {"5->15"}),
            "( ( 0200:1002 > '5' ) AND ( 0200:1002 < '15' ) )", "Meier"},
        {factory.getExpressionInstance(name, new String[] {"O'Neil"}), "( 0200:1000 LIKE 'O''Neil' )", "O'Neil"},
        {new VerityQueryValueDescriptor((Descriptor) factory.getDescriptorInstance("0000")) {{ addValue("Wald"); }}
            .getExpression(), "(  CONTAINS(*,'Wald') > 0 )", "O'Neil"},
        {factory.getExpressionInstance(factory.getExpressionInstance(value(name, 1, "Meier").getExpression(),
            factory.getExpressionInstance(value(number, 1, "20").getExpression(), 2), 1), 2),
            "(  NOT ( ( 0200:1000 = 'Meier' ) OR (  NOT ( 0200:1002 = '20' ) ) ) )", "O'Neil"},
        {factory.getExpressionInstance(factory.getExpressionInstance(value(name, 1, "*").getExpression(),
            value(number, 4, "15").getExpression(), 0), value(number, 2, "15").getExpression(), 1),
            "( ( ( 0200:1000 LIKE '*' ) AND ( 0200:1002 < '15' ) ) OR ( 0200:1002 > '15' ) )", "Meier,O'Neil"},
    };
    for (int i = 0; i < cases.length; i++) {
      QueryParameter qp = query((IQueryExpression) cases[i][0]);
      assertEquals("select * where " + cases[i][1], qp.getSelect());
      // The where clause is the failure message, so a failing row can be told apart.
      assertEquals(cases[i][1].toString(), cases[i][2], names((DocumentHitList) server.query(qp, session)));
    }
  }

  /** The hit limit gives the hits batch by batch, the total counts all; a query may find none. */
  @Test
  public void hitLimitAndNoHits() throws Exception {
    // "*" under relation 1 becomes LIKE '*' and matches both INTUITIV documents.
    QueryParameter qp = query(value(name, 1, "*").getExpression());
    qp.setHitLimit(1);
    DocumentHitList hits = (DocumentHitList) server.query(qp, session);
    assertEquals(2, hits.getTotalHitCount());
    assertEquals("Meier", names(hits));
    // Querying the same parameter again gives the next batch, so the parameter carries the
    // position between calls.
    assertEquals("O'Neil", names((DocumentHitList) server.query(qp, session)));

    hits = (DocumentHitList) server.query(query(value(name, 1, "Nobody").getExpression()), session);
    assertEquals(0, hits.getTotalHitCount());
    // No match gives an empty array, not null.
    assertEquals(0, hits.getDocuments().length);
  }

  /** Searches and hit-list infos whose select text fills one or two transfer blocks to the edge. */
  @Test
  public void longSelectsFillingTheBlocksComeBack() throws Exception {
    ItaProperties settings = standIns.settings();
    settings.setProperty("Global", "FetchCheckOutInfoAfterQuery", "1");
    settings.setProperty("Archiv", "ReadTimeOut", "3000");
    // A separate server with an Archiv ReadTimeOut, so the shared server of the other tests is not
    // affected.
    DocumentServer server = (DocumentServer) factory.getDocumentServerInstance(settings);
    ISession session = standIns.login(server);
    StringBuffer value = new StringBuffer("See ");
    StringBuffer failed = new StringBuffer();
    // The value grows by one x per round, so its length is len + 4 ("See " plus the x's).
    for (int len = 1; len <= 3800; len++) {
      value.append('x');
      // Only lengths 1600 to 1950 and 3500 to 3800 are queried; the rounds in between only grow
      // the value.
      if (len < 1600 || (len > 1950 && len < 3500))
        continue;
      try {
        server.query(query(factory.getExpressionInstance(name, new String[] {value.toString()})), session);
        VerityQueryValueDescriptor fulltext = new VerityQueryValueDescriptor((Descriptor) name);
        fulltext.addValue(value.toString());
        QueryParameter qp = (QueryParameter) factory.getQueryParameterInstance(new String[] {"INTUITIV"}, FROM, TO);
        qp.addValueDescriptor(fulltext);
        server.getHitListInfo(qp, meier.getDocumentID(), session);
      } catch (Exception e) {
        // Failures are collected rather than stopping at the first, so one run lists every failing
        // length.
        failed.append(len).append(' ');
      }
    }
    assertEquals("", failed.toString());
  }
}
