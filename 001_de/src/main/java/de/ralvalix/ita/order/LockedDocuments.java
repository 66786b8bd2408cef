/*
 * Asks the server which documents are locked and converts each returned DocumentHead into a
 * LockInfo by scanning its prefixed keys. Three overloads send an OP_INFO request. The first
 * filters by system, user, document or database names and returns a list. The second filters by an
 * array of documents and fills a caller-supplied map keyed by version key. The third is driven by
 * a Query and a hit limit and returns a list. All three decide success with isSuccess and skip
 * data blocks that are not DocumentHeads. The key-to-field parsing is written out separately in
 * each overload, so a change to it must be made in all three.
 */
package de.ralvalix.ita.order;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IQueryParameter;

import de.ralvilor.shared.archiv.Query;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.lowlevel.Header;
import de.ralvalix.ita.lowlevel.OperationCodes;
import de.ralvalix.ita.lowlevel.OrderHeader;
import de.ralvalix.ita.lowlevel.Reply;
import de.ralvalix.ita.lowlevel.ServerAnswer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class LockedDocuments {
    private Logger log = Logger.getLogger("blueline.ita");
    /**
     * Shared by all three overloads to parse D0143 values of the form yyyyMMdd; a value that fails
     * to parse is logged and leaves the version date null.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Success needs op code 60, zop code 98 or 99 (both count) and supplement return code 0.
     */
    private static boolean isSuccess(Header header, Reply reply) {
        // Dereferences both arguments, so header and reply must be non-null. A zop code of either
        // 98 or 99 is accepted here, unlike Lock, which accepts only 98.
        return (header.getOpCode() == 60) && ((header.getZopCode() == 98) || (header.getZopCode() == 99))
                && (reply.getSupplementReturnCode() == 0);
    }

    /**
     * 
     * <p>
     * Retrieve information about all locked documents which fulfill the search criteria.
     * </p>
     * <p>
     * For retrieving all locked documents, the parameters <i>systemName, userID, document</i> should be set to <i>null</i>.
     * </p>
     * 
     * @param serverLocation
     * @param systemName      	current System Name for communication with iTA
     * @param userID          	current User Name for communication with iTA
     * @param document        	Document
     * @param sessionCode     	
     * @param charSet         	Char Set (e.g. "ISO-8859-1")
     * @param dbNames
     * @return list of lock infos, or null if the server didn't answer
     * @throws BlueLineException
     */
    public List getLockedDocuments(ServerLocation serverLocation, String systemName, String userID, IDocument document,
            int sessionCode, String charSet, String[] dbNames) throws BlueLineException {
        // ServiceLockedDocuments
        // Returns information on all locked documents.
        //
        // If the user SysName and/or UserName were transmitted, only locked
        // documents, that are checked out by the corresponding user, will be
        // returned only.
        //
        // In the transmission keys section, it is possible to enter specific
        // document IDs to retrieve information on particular locked documents.
        //
        // Note: if the user UserName ist transmitted, no KEY_VERSIONKEY
        // entry should be sent to the service.
        if ((document != null) && (userID != null)) {
            // Checked before any request is built, so an invalid combination never reaches the
            // server; passing both as null is allowed and lists all locks.
            throw new BlueLineException("Either parameter userID or parameter document " + "must be null");
        }

        // Returned even when empty, so an empty list means the server answered successfully with
        // no matching locks, while null means no usable answer.
        List ret = new ArrayList();

        ServerDialog serverDialog = new ServerDialog(serverLocation);
        serverDialog.setOperationCode(OperationCodes.OP_INFO);
        serverDialog.setAdditionalOperationCode(OperationCodes.ZOP_LOCKED_DOCS);
        serverDialog.setClientCode(sessionCode);
        serverDialog.setClientSequenceNumber(1);

        OrderHeader orderHeader = new OrderHeader();

        // System, user and document keys are each optional filters, added only when their argument
        // is non-null.
        if (systemName != null) {
			orderHeader.addKey("D0005" + systemName);
        }
        if (userID != null) {
            orderHeader.addKey("D0008" + userID);
        }

        if (document != null) {
            orderHeader.addKey("D0113" + document.getVersionKey());
        }

        orderHeader.addKey("D0002INTUITIV001");

        if (charSet != null) {
            orderHeader.addKey("D0146" + charSet);
        }

        // For each database name, adds the P key followed by the wildcard D0113*; e.g. {"A","B"}
        // yields "PA", "D0113*", "PB", "D0113*" in that order.
        if (dbNames != null) {
            for (int i = 0; i < dbNames.length; i++) {
				orderHeader.addKey("P" + dbNames[i]);
                orderHeader.addKey("D0113*");
            }
        }

        // In this overload a missing answer is printed to standard error and yields null rather
        // than an exception.
        ServerAnswer sa = serverDialog.requestExpectingDocumentHeaders(orderHeader);
        if (sa == null) {
            System.err.println("Server didn't answer.");
            return null;
        }
        Header header = sa.getHeader();
        Reply reply = sa.getReply();

        // A missing header or reply is treated like no answer and also returns null.
        if ((header != null) && (reply != null)) {
            // Any other answer than success throws ServerException.
            if (isSuccess(header, reply)) {
                if (sa.getNumberOfDataBlocks() > 0) {
                    // Blocks of other types are skipped. Each DocumentHead yields exactly one
                    // LockInfo, even when none of its keys is recognised; unknown keys are
                    // ignored.
                    for (int i = 0; i < sa.getNumberOfDataBlocks(); i++) {
                        Object o = sa.getDataBlock(i);
                        if (o instanceof de.ralvalix.ita.lowlevel.DocumentHead) {
                            de.ralvalix.ita.lowlevel.DocumentHead dh = (de.ralvalix.ita.lowlevel.DocumentHead) o;
                            LockInfo li = new LockInfo();
                            for (int j = 0; j < dh.getNumberOfKeys(); j++) {
                                String key = (String) dh.getKey(j);
                                if (key.startsWith("D0134")) {
                                    // The D0134 value is in seconds and is scaled to the
                                    // milliseconds Date expects; e.g. "D01341000" gives 1000 s,
                                    // i.e. 1,000,000 ms. A non-numeric value throws
                                    // NumberFormatException out of the method.
                                    long ll = Long.parseLong(key.substring(5));
                                    ll = ll * 1000;
                                    li.setCheckoutTimeStamp(new Date(ll));
                                } else if (key.startsWith("P")) {
                                    String s = key.substring(1);
                                    // Cuts the value at the last "000" and trims it; e.g. "PARCH
                                    // 0001" gives "ARCH  0001", the cut at index 6 and then
                                    // "ARCH". Because the last occurrence is used, "ARCH0000"
                                    // gives "ARCH0". When "000" is absent or at index 0, the whole
                                    // value is kept.
                                    int ind = s.lastIndexOf("000");
                                    String periName;
                                    if (ind > 0) {
                                        periName = s.substring(0, ind).trim();
                                    } else {
                                        periName = s;
                                    }
                                    li.setTeilBestand(periName);
                                } else if (key.startsWith("D0113")) {
                                    li.setVersionKey(key.substring(5));
                                } else if (key.startsWith("D0133")) {
                                    String s = key.substring(5);
                                    // A value starting with "EVW" marks a lock made through
                                    // Lock.lockDocument. substring(4) drops "EVW" and the
                                    // following space, so "EVW proj" becomes "proj".
                                    if (s.startsWith("EVW")) {
                                        li.setLockedByBlueline(true);
                                        s = s.substring(4);
                                    }
                                    li.setLocalCheckoutPath(s);
                                } else if (key.startsWith("D0005")) {
                                    li.setSystemID(key.substring(5));
                                } else if (key.startsWith("D0006")) {
                                    li.setUnitID(key.substring(5));
                                } else if (key.startsWith("D0007")) {
                                    li.setRoleID(key.substring(5));
                                } else if (key.startsWith("D0008")) {
                                    li.setUserID(key.substring(5));
                                } else if (key.startsWith("D0143")) {
                                    try {
                                        // On a parse error the date stays null, and
                                        // LockInfo.getLockInfoString then substitutes the current
                                        // date.
                                        li.setVersionCreationDate(sdf.parse(key.substring(5)));
                                    } catch (ParseException e) {
                                        log.error("Unparsable date in version information: " + key);
                                        li.setVersionCreationDate(null);
                                    }
                                }
                            }
                            ret.add(li);
                        }
                    }
                }
                return ret;
            } else {
                // Any non-success reply aborts the whole call; no partial list is returned.
                throw new ServerException(header.getOpCode(), reply.getSupplementReturnCode());
            }
        } else {
            System.err.println("Server didn't answer.");
            return null;
        }
    }

    /**
     * Get locked documents according to a given document array
     *
     * @param serverLocation
     * @param systemName
     * @param doc
     * @param sessionCode
     * @param charSet
     * @param ret HashMap with locked versions with key <i>versionKey</i>
     * @throws BlueLineException
     */
    public void getLockedDocuments(ServerLocation serverLocation, String systemName, IDocument[] doc, int sessionCode,
            String charSet, HashMap ret) throws BlueLineException {

        // The dialog is created before the empty check. A null or empty array returns at once and
        // leaves the map unchanged without contacting the server.
        ServerDialog serverDialog = new ServerDialog(serverLocation);
        if ((doc == null) || (doc.length == 0)) {
            // nothing to do
            return;
        }

        serverDialog.setOperationCode(OperationCodes.OP_INFO);
        serverDialog.setAdditionalOperationCode(OperationCodes.ZOP_LOCKED_DOCS);
        serverDialog.setClientCode(sessionCode);
        serverDialog.setClientSequenceNumber(1);

        OrderHeader orderHeader = new OrderHeader();

        if (systemName != null) {
			orderHeader.addKey("D0005" + systemName);
        }

        // Null entries are skipped. Each document adds its version key and then its database name,
        // the reverse of the P-then-D0113 order used by the first overload.
        for (int i = 0; i < doc.length; i++) {
            IDocument iDoc = doc[i];

            if (iDoc != null) {
                orderHeader.addKey("D0113" + iDoc.getVersionKey());
				orderHeader.addKey("P" + iDoc.getDocumentID().getDatabaseName());
            }
        }
        orderHeader.addKey("D0002INTUITIV001");
        if (charSet != null) {
            orderHeader.addKey("D0146" + charSet);
        }

        ServerAnswer sa = serverDialog.requestExpectingDocumentHeaders(orderHeader);
        // Unlike the other two overloads, a missing answer here throws instead of returning null.
        if (sa == null) {
            System.err.println("Server didn't answer.");
            throw new BlueLineException("Server didn't answer.");
        }
        Header header = sa.getHeader();

        // Success is tested without first checking header and reply for null, as the first
        // overload does.
        if (isSuccess(header, sa.getReply())) {
            if (sa.getNumberOfDataBlocks() > 0) {
                for (int i = 0; i < sa.getNumberOfDataBlocks(); i++) {
                    Object o = sa.getDataBlock(i);
                    if (o instanceof de.ralvalix.ita.lowlevel.DocumentHead) {
                        de.ralvalix.ita.lowlevel.DocumentHead dh = (de.ralvalix.ita.lowlevel.DocumentHead) o;
                        LockInfo li = new LockInfo();
                        for (int j = 0; j < dh.getNumberOfKeys(); j++) {
                            String key = (String) dh.getKey(j);
                            // Parsed exactly as in the first overload: seconds scaled to
                            // milliseconds.
                            if (key.startsWith("D0134")) {
                                long ll = Long.parseLong(key.substring(5));
                                ll = ll * 1000;
                                li.setCheckoutTimeStamp(new Date(ll));
                            } else if (key.startsWith("P")) {
                                String s = key.substring(1);
                                // Same database-name extraction as in the first overload; text
                                // from the last "000" onward is dropped.
                                int ind = s.lastIndexOf("000");
                                String periName;
                                if (ind > 0) {
                                    periName = s.substring(0, ind).trim();
                                } else {
                                    periName = s;
                                }
                                li.setTeilBestand(periName);
                            } else if (key.startsWith("D0113")) {
                                li.setVersionKey(key.substring(5));
                            } else if (key.startsWith("D0133")) {
                                String s = key.substring(5);
                                // An "EVW" prefix sets the BlueLine flag and strips the prefix
                                // plus its following character.
                                if (s.startsWith("EVW")) {
                                    li.setLockedByBlueline(true);
                                    s = s.substring(4);
                                }
                                li.setLocalCheckoutPath(s);
                            } else if (key.startsWith("D0005")) {
                                li.setSystemID(key.substring(5));
                            } else if (key.startsWith("D0006")) {
                                li.setUnitID(key.substring(5));
                            } else if (key.startsWith("D0007")) {
                                li.setRoleID(key.substring(5));
                            } else if (key.startsWith("D0008")) {
                                li.setUserID(key.substring(5));
                            } else if (key.startsWith("D0143")) {
                                try {
                                    li.setVersionCreationDate(sdf.parse(key.substring(5)));
                                } catch (ParseException e) {
                                    log.error("Unparsable date in version information: " + key);
                                    li.setVersionCreationDate(null);
                                }
                            }
                        }
                        // Entries are keyed by version key, so a later DocumentHead with the same
                        // key replaces an earlier one. A LockInfo without a D0113 key is stored
                        // under the null key, which HashMap permits.
                        ret.put(li.getVersionKey(), li);
                    }

                }
            }
            return;
        } else {
            throw new ServerException(header.getOpCode(), sa.getReply().getSupplementReturnCode());
        }
    }

    /**
     * <p>
     * Retrieve information about all locked documents which fulfill the search criteria.
     * </p>
     * 
     * @param serverLocation
     * @param systemName			current System Name for communication with iTA
     * @param queryParameter		Query parameter
     * @param maxHits
     * @param sessionCode
     * @param charSet				actual Char Set for communication with iTA
     * 
     * @return list of lock infos, or null if the server didn't answer
     * @throws BlueLineException
     */
    public List getLockedDocuments(ServerLocation serverLocation, String systemName, IQueryParameter queryParameter, int maxHits,
            int sessionCode, String charSet) throws BlueLineException {
        List ret = new ArrayList();

        ServerDialog serverDialog = new ServerDialog(serverLocation);
        serverDialog.setOperationCode(OperationCodes.OP_INFO);
        serverDialog.setAdditionalOperationCode(OperationCodes.ZOP_LOCKED_DOCS_QUERY);
        // The parameter must be a Query, otherwise a ClassCastException is thrown. Client code and
        // sequence number come from the query, not from sessionCode.
        Query query = (Query) queryParameter;
        serverDialog.setClientCode(query.getClientID());
        serverDialog.setClientSequenceNumber(query.getOrderID());

        OrderHeader orderHeader = new OrderHeader();

        if (systemName != null) {
			orderHeader.addKey("D0005" + systemName);
        }
        // Fixed key sent with every query-driven request, independent of the arguments.
        orderHeader.addKey("D01360");

        // A negative limit is replaced by 1000, e.g. -1 is sent as "D01371000"; zero and positive
        // values are sent unchanged.
        if (maxHits < 0) {
            maxHits = 1000;
        }
        orderHeader.addKey("D0137" + maxHits);

        orderHeader.addKey("D0002INTUITIV001");

        if (charSet != null) {
            orderHeader.addKey("D0146" + charSet);
        }

        ServerAnswer sa = serverDialog.requestExpectingDocumentHeaders(orderHeader);
        // As in the first overload, no answer yields null rather than an exception.
        if (sa == null) {
            System.err.println("Server didn't answer.");
            return null;
        }

        Header header = sa.getHeader();
        // Failure is thrown before any data block is read, so the caller never receives a partial
        // list.
        if (!isSuccess(header, sa.getReply())) {
            throw new ServerException(header.getOpCode(), sa.getReply().getSupplementReturnCode());
        }
        if (sa.getNumberOfDataBlocks() > 0) {
            for (int i = 0; i < sa.getNumberOfDataBlocks(); i++) {
                Object o = sa.getDataBlock(i);
                if (o instanceof de.ralvalix.ita.lowlevel.DocumentHead) {
                    de.ralvalix.ita.lowlevel.DocumentHead dh = (de.ralvalix.ita.lowlevel.DocumentHead) o;
                    LockInfo li = new LockInfo();
                    for (int j = 0; j < dh.getNumberOfKeys(); j++) {
                        String key = (String) dh.getKey(j);
                        // Checkout time is stored in seconds and is converted to milliseconds for
                        // Date.
                        if (key.startsWith("D0134")) {
                            long ll = Long.parseLong(key.substring(5));
                            ll = ll * 1000;
                            li.setCheckoutTimeStamp(new Date(ll));
                        } else if (key.startsWith("P")) {
                            String s = key.substring(1);
                            // Drops everything from the last "000" of the database key onward and
                            // trims the rest.
                            int ind = s.lastIndexOf("000");
                            String periName;
                            if (ind > 0) {
                                periName = s.substring(0, ind).trim();
                            } else {
                                periName = s;
                            }
                            li.setTeilBestand(periName);
                        } else if (key.startsWith("D0113")) {
                            li.setVersionKey(key.substring(5));
                        } else if (key.startsWith("D0133")) {
                            String s = key.substring(5);
                            // "EVW" marks a BlueLine lock; the four-character prefix is stripped
                            // from the stored path.
                            if (s.startsWith("EVW")) {
                                li.setLockedByBlueline(true);
                                s = s.substring(4);
                            }
                            li.setLocalCheckoutPath(s);
                        } else if (key.startsWith("D0005")) {
                            li.setSystemID(key.substring(5));
                        } else if (key.startsWith("D0006")) {
                            li.setUnitID(key.substring(5));
                        } else if (key.startsWith("D0007")) {
                            li.setRoleID(key.substring(5));
                        } else if (key.startsWith("D0008")) {
                            li.setUserID(key.substring(5));
                        } else if (key.startsWith("D0143")) {
                            try {
                                // An unparsable date is logged and stored as null.
                                li.setVersionCreationDate(sdf.parse(key.substring(5)));
                            } catch (ParseException e) {
                                log.error("Unparsable date in version information: " + key);
                                li.setVersionCreationDate(null);
                            }
                        }
                    }
                    ret.add(li);
                }
            }
        }
        // The list holds one LockInfo per DocumentHead in server order and is empty when no blocks
        // came back.
        return ret;
    }

}
