/*
 * Fetches the history of one document as an XML string. executeOrder checks the session and sends
 * an info order with the history sub-code. The order carries the document date, the primary key
 * and a padded database key. It then decodes the concatenated data blocks of the answer, and
 * getHistory simply returns that text.
 */
package de.ralvalix.ita.order;

import com.sytavia.blueline.AuthenticationException;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.ISession;

import de.ralvilor.bluelineimpl.Session;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.lowlevel.DataBlock;
import de.ralvalix.ita.lowlevel.OperationCodes;
import de.ralvalix.ita.lowlevel.OrderHeader;
import de.ralvalix.ita.lowlevel.ServerAnswer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class HistoryOrder
{
	private static Logger log = Logger.getLogger(CacheHandling.class);

	/**
	 * Requests the history information for the dedicated document.
	 *
	 */
	private String executeOrder(
		ServerLocation loc,
		ISession session,
		String charSet,
		IDocumentID docId,
		IDescriptorValueTransformator transformator) throws BlueLineException {

		// An invalid session raises AuthenticationException before any order is built.
		if (!session.isValid())
		{
			throw new AuthenticationException("Session is not valid");
		}

		ServerDialog diag = new ServerDialog(loc);

		// header:
		diag.setOperationCode(OperationCodes.OP_INFO);
		diag.setAdditionalOperationCode(OperationCodes.ZOP_HISTORY);

		int sessionid = ((Session)session).getClientID();
		diag.setClientCode(sessionid);
		diag.setClientSequenceNumber(1);

		// order:
		OrderHeader order =new OrderHeader();

		order.setDocumentDate(docId.getDocumentDate());

		// docId must be a DocumentID for this cast. A null primary key leaves both key and length
		// unset.
		String primaryKey = ((DocumentID)docId).getPrimaryKey();
		if (primaryKey != null)
		{
			order.setPrimaryKeyLength(primaryKey.length());
			order.setPrimaryKey(primaryKey);
		}

		// The database name is padded with spaces to 30 characters and followed by "000". For
		// example "ARCH" gives "P", "ARCH", 26 spaces, "000", 34 characters in all. A name longer
		// than 30 makes substring throw.
		String database = "P" + docId.getDatabaseName() + "                              ".substring(docId.getDatabaseName().length()) + "000";
		order.addKey( database );

		ServerAnswer sa = diag.requestExpectingData(order);
		ServerAnswer.checkAnswer(sa, "Error in HistoryOrder");

		String xmlStream = "";
		ByteArrayOutputStream allBytes = new ByteArrayOutputStream();

		// Now we have to recognize all DataBlocks (we may have a big one or multiple):
		for (int i = 0; i < diag.getNumberOfDataBlocks(); i++)
		{
			Object block = diag.getDataBlock(i);
			if (!(block instanceof DataBlock))
				continue;
			DataBlock db = (DataBlock) block;

			byte[] blockBytes = db.toByteArray();
			// Bytes accumulate over all blocks and the whole concatenation is re-decoded each
			// pass. The final xmlStream therefore covers every data block, or stays "" if there is
			// none.
			allBytes.write(blockBytes, 0, blockBytes.length);
			byte[] bytes = allBytes.toByteArray();
			xmlStream = new String(bytes);
			if (xmlStream.indexOf("encoding=\"UTF-8\"") > 0)
			{
				try
				{
					xmlStream = new String(bytes, "UTF-8");
				}
				catch (UnsupportedEncodingException e) {}
			}
			// An ISO-8859-1 declaration is decoded as windows-1252, and as ISO-8859-1 only if
			// windows-1252 is unsupported.
			if (xmlStream.indexOf("encoding=\"ISO-8859-1\"") > 0)
			{
				try
				{
					xmlStream = new String(bytes, "windows-1252");
				}
				catch (UnsupportedEncodingException e)
				{
					try
					{
						xmlStream = new String(bytes, "ISO-8859-1");
					}
					catch (UnsupportedEncodingException ie) {}
				}
			}
			log.debug("Answer HistoryOrder : " + xmlStream.length() + "\n" + xmlStream);
		}

		return xmlStream;
	}

	public String getHistory(
		ServerLocation loc,
		ISession session,
		String charSet,
		IDocumentID docId,
		IDescriptorValueTransformator transformator) throws BlueLineException {
		String xmlStream = executeOrder(loc, session, charSet, docId, transformator);
		return xmlStream;
	}

	static Class class$(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
