/*
 * Sends check-out (lock) and check-in (unlock) requests for a single document version to the
 * server, and turns the reply into either a normal return or an exception. Each method opens its
 * own ServerDialog with the caller's session code and sequence number 1. It fills an OrderHeader
 * with prefixed keys built from its arguments and sends it with requestExpectNothing. Both methods
 * share the instance's yyyyMMdd formatter and accept only a reply with op code 60, zop code 98 and
 * supplement return code 0 as success.
 */
package de.ralvalix.ita.order;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.lowlevel.Header;
import de.ralvalix.ita.lowlevel.OperationCodes;
import de.ralvalix.ita.lowlevel.OrderHeader;
import de.ralvalix.ita.lowlevel.Reply;
import de.ralvalix.ita.lowlevel.ServerAnswer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 
 * Implementation of methods necessary for locking and unlocking documents.
 * 
 */
public class Lock {
    private Logger log = Logger.getLogger("blueline.ita");
    /**
     * Formats the optional folder date as eight digits, year then month then day, for the D0143
     * key; LockedDocuments parses that key back with the same pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Returns normally only on confirmed success. A missing answer, header or reply raises
     * BlueLineException, and any other reply code raises ServerException carrying the op code and
     * supplement return code.
     */
    public void lockDocument(ServerLocation serverLocation, int sessionCode, String versionKey, String database, String system,
            String userID, String roleID, String unitID, String projectFolder, Date folder, String JRMSRef, String charSet)
                    throws BlueLineException {

        final String msg = "Could not check out document!";

        ServerDialog serverDialog = new ServerDialog(serverLocation);
        serverDialog.setOperationCode(OperationCodes.OP_DOCUMENT_LOCK);
        serverDialog.setAdditionalOperationCode(OperationCodes.ZOP_LOCK_CHECKOUT); // EVW Checkout;
        serverDialog.setClientCode(sessionCode);
        serverDialog.setClientSequenceNumber(1);

        OrderHeader orderHeader = new OrderHeader();
        // Always starts with "EVW ", so LockedDocuments can mark the lock as made by BlueLine and
        // strip those four characters; a null projectFolder yields just "EVW ".
        String files = "EVW " + ((projectFolder == null) ? "" : projectFolder);
		orderHeader.addKey("D0113" + versionKey);
		orderHeader.addKey("P" + database);
        orderHeader.addKey("D0005" + system);
        // Unit and role keys are left out when the value is null or the literal "ZZZZ". userID and
        // system are sent unconditionally, so a null there becomes the text "null", e.g.
        // "D0008null".
        if (unitID != null && !unitID.equals("ZZZZ")) {
            orderHeader.addKey("D0006" + unitID);
        }
        if (roleID != null && !roleID.equals("ZZZZ")) {
            orderHeader.addKey("D0007" + roleID);
        }
        orderHeader.addKey("D0008" + userID);
        orderHeader.addKey("D0133" + files);
        // Folder date and character set are optional keys, added only when non-null.
        if (folder != null) {
            orderHeader.addKey("D0143" + sdf.format(folder));
        }
        orderHeader.addKey("D0002INTUITIV001");
        if (charSet != null) {
            orderHeader.addKey("D0146" + charSet);
        }

        ServerAnswer sa = serverDialog.requestExpectNothing(orderHeader);

        // A null answer and an answer lacking a header or reply are both reported with the same
        // no-answer message.
        if (sa == null) {
            throw new BlueLineException(msg + " Reason: Server didn't answer.");
        }
        Header header = sa.getHeader();
        Reply reply = sa.getReply();

        if ((header != null) && (reply != null)) {
            if ((header.getOpCode() == 60) && (header.getZopCode() == 98) && (reply.getSupplementReturnCode() == 0)) {
                log.info("Document has been locked successfully");
                return;
            } else {
                throw new ServerException(header.getOpCode(), reply.getSupplementReturnCode());
            }
        } else {
            throw new BlueLineException(msg + " Reason: Server didn't answer.");
        }
    }

    /**
     * Sends the same identifying keys as lockDocument but without the D0133 folder and D0143 date
     * keys, and uses the check-in additional operation code.
     */
    public void unlockDocument(ServerLocation serverLocation, int sessionCode, String versionKey, String database, String system,
            String userID, String roleID, String unitID, String charSet) throws BlueLineException {

        final String msg = "Could not check in document!";

        ServerDialog serverDialog = new ServerDialog(serverLocation);
        serverDialog.setOperationCode(OperationCodes.OP_DOCUMENT_LOCK); // EVW CheckIn;
        serverDialog.setAdditionalOperationCode(OperationCodes.ZOP_LOCK_CHECKIN);
        serverDialog.setClientCode(sessionCode);
        serverDialog.setClientSequenceNumber(1);

        OrderHeader orderHeader = new OrderHeader();

		orderHeader.addKey("D0113" + versionKey);
		orderHeader.addKey("P" + database);
        orderHeader.addKey("D0005" + system);
        if (unitID != null && !unitID.equals("ZZZZ")) {
            orderHeader.addKey("D0006" + unitID);
        }
        if (roleID != null && !roleID.equals("ZZZZ")) {
            orderHeader.addKey("D0007" + roleID);
        }
        orderHeader.addKey("D0008" + userID);
        orderHeader.addKey("D0002INTUITIV001");
        if (charSet != null) {
            orderHeader.addKey("D0146" + charSet);
        }

        ServerAnswer sa = serverDialog.requestExpectNothing(orderHeader);

        if (sa == null) {
            throw new BlueLineException(msg + " Reason: Server didn't answer.");
        }
        Header header = sa.getHeader();
        Reply reply = sa.getReply();

        if ((header != null) && (reply != null)) {
            if ((header.getOpCode() == 60) && (header.getZopCode() == 98) && (reply.getSupplementReturnCode() == 0)) {
                log.info("Document has been unlocked successfully");
                return;
            } else if ((header.getOpCode() == 77) && (reply.getSupplementReturnCode() == 9)) {
                throw new BlueLineException(msg + " Reason: check in not permitted");
            } else {
                throw new ServerException(header.getOpCode(), sa.getReply().getSupplementReturnCode());
            }
        } else {
            throw new BlueLineException(msg + " Reason: Server didn't answer.");
        }
    }
}
