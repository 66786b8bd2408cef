/*
 * Sends cache orders for a list of document ids and, for a check, maps the server's XML reply back
 * onto those ids. Each public method calls executeOrder with its own single and multi sub-codes
 * and a priority. executeOrder checks the session, adds session keys and an XML list of the ids to
 * an order, sends it, and merges the answer's XML data blocks into one DOM Document. checkCache
 * then turns the CACHED attributes in that document into one int per input id.
 */
package de.ralvalix.ita.order;

import com.sytavia.blueline.AuthenticationException;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.IUser;
import com.sytavia.intuitivMetaData.implementation.IntuitivMetaData;

import de.ralvilor.bluelineimpl.Session;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.lowlevel.DataBlock;
import de.ralvalix.ita.lowlevel.OperationCodes;
import de.ralvalix.ita.lowlevel.OrderHeaderAndData;
import de.ralvalix.ita.lowlevel.ServerAnswer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CacheHandling
{
	private static Logger log = Logger.getLogger(CacheHandling.class);

	/**
	 * Returns the merged reply, or null if no block parsed. An invalid session raises
	 * AuthenticationException before anything is sent. The session must be a Session because its
	 * client id is read through a cast. A priority of 0 to 3 adds a PRIORITY attribute to every
	 * DOCID; any other value adds none.
	 */
	private Document executeOrder(
		ServerLocation loc,
		ISession session,
		String charSet,
		String[] docIds,
		IDescriptorValueTransformator transformator,
		int zop_single,
		int zop_multi,
		int priority) throws BlueLineException {

		if (!session.isValid())
		{
			throw new AuthenticationException("Session is not valid");
		}

		ServerDialog diag = new ServerDialog(loc);


		// header:
		diag.setOperationCode(OperationCodes.OP_READ);
		diag.setAdditionalOperationCode(OperationCodes.ZOP_DOCIDLIST);

		int sessionid = ((Session)session).getClientID();
		diag.setClientCode(sessionid);
		// The sequence number is fixed at 1 here, while Delete draws it from RequestCounter.inc().
		diag.setClientSequenceNumber(1);

		// order:
		OrderHeaderAndData order =new OrderHeaderAndData(7,zop_single,7,zop_multi,99,zop_multi,99,98,1);

		String priorityStr = "";
		switch (priority)
		{
		case 0 :
			priorityStr = " PRIORITY=\"HIGH\"";
			break;
		case 1 :
			priorityStr = " PRIORITY=\"MIDDLE\"";
			break;
		case 2 :
			priorityStr = " PRIORITY=\"LOW\"";
			break;
		case 3 :
			priorityStr = " PRIORITY=\"IMMEDIATELY\"";
			break;
		default:
			priorityStr = "";
			break;
		}

		StringBuffer stringBuffer = new StringBuffer(512);

		stringBuffer.append("<?xml version=\"1.0\"  encoding=\"UTF-8\"?><DOCIDS>");
		for (int i = 0; i < docIds.length; i++)
		{
			DocumentID docid = new DocumentID(docIds[i]);
			// checkCache later reads the same EXPRIM, DOCDATE and DBNAME attributes from the reply
			// to find each id again.
			stringBuffer.append(
				"<DOCID EXPRIM= \""
					+ docid.getPrimaryKey()
					+ "\" DOCDATE =\""
					+ docid.getDocumentDateString()
					+ "\" DBNAME=\""
					+ docid.getDatabaseName()
					+ "\""
					+ priorityStr
					+ " ></DOCID>");
		}
		stringBuffer.append("</DOCIDS>");

		IUser user = session.getUser();
		IRole role = session.getCurrentRole();
		// A missing role leaves the unit and role ids null, and each null id just skips its two
		// keys. getSystem() itself must not return null.
		IUnit unit = (role != null ? role.getUnit() : null);

		String systemID = session.getSystem().getId();
		String unitID = (unit != null ? unit.getId() : null);
		String roleID = (role != null ? role.getId() : null);
		String userID = (user != null ? user.getId() : null);

		if (systemID != null)
		{
			order.addKey("D0005" + systemID);
			order.addKey("M" + systemID);
		}
		if (unitID != null)
		{
			order.addKey("D0006" + unitID);
			order.addKey("G" + unitID);
		}
		if (roleID != null)
		{
			order.addKey("D0007" + roleID);
			order.addKey("H" + roleID);
		}
		if (userID != null)
		{
			order.addKey("D0008" + userID);
			order.addKey("O" + userID);
		}

		order.addKey("D0002INTUITIV001");

		if (charSet != null)
			order.addKey("D0146" + charSet);

		order.addParameterBlockEntry(stringBuffer.toString());

		log.debug("XML stream for CacheOrder " + zop_single + ": " + stringBuffer.toString());

		// Lets do the job
		ServerAnswer sa = diag.requestExpectingData(order);
		ServerAnswer.checkAnswer(sa, "Error in CacheOrder");

		// Now we have to recognize all DataBlocks (we may have a big one or multiple):
		Document doc = null;
		// The root children of each further parseable block are appended to the first block's root,
		// so all blocks are returned together. A block that fails to parse is logged and skipped.
		for (int i = 0; i < diag.getNumberOfDataBlocks(); i++)
		{
			Object block = diag.getDataBlock(i);
			if (!(block instanceof DataBlock))
				continue;
			DataBlock db = (DataBlock) block;

			byte[] bytes = db.toByteArray();
			// The bytes are first decoded with the platform charset only to look for an encoding
			// declaration. A UTF-8 or ISO-8859-1 declaration re-decodes the same bytes with that
			// charset; any other declaration keeps the platform decoding.
			String xmlStream = new String(bytes);

			if (xmlStream.indexOf("encoding=\"UTF-8\"") > 0)
			{
				try {
					xmlStream = new String(bytes, "UTF-8");
				}
				catch (UnsupportedEncodingException e) {}
			}

			if (xmlStream.indexOf("encoding=\"ISO-8859-1\"") > 0)
			{
				try {
					xmlStream = new String(bytes, "ISO-8859-1");
				}
				catch (UnsupportedEncodingException e) {}
			}

			log.debug("Answer CacheOrder " + zop_single + ":\n" + xmlStream);

			try {
				Document part = IntuitivMetaData.parseXMLStream(xmlStream);
				// If the first block parses to null, doc stays null and the next block that parses
				// becomes the root.
				if (doc == null)
					doc = part;
				else if (part != null)
				{
					NodeList parts = part.getDocumentElement().getChildNodes();
					for (int j = 0; j < parts.getLength(); j++)
						doc.getDocumentElement().appendChild(doc.importNode(parts.item(j), true));
				}
			} catch (Throwable t) {
				log.error("Exception in CacheOrder", t);
			}
		}

		if(doc == null){
			log.warn("Response for cache order is missing." );
		}
		return doc;
	}

	public int[] checkCache(
		ServerLocation loc,
		ISession session,
		String charSet,
		String[] docIds,
		IDescriptorValueTransformator transformator)
		throws BlueLineException {
		// Priority -1 sends no PRIORITY attribute. Each answered DOCID is stored under
		// length-prefixed database name, primary key and date, with its CACHED text as the value;
		// a later duplicate key overwrites the earlier one.
		Document doc = executeOrder(loc, session, charSet, docIds, transformator, OperationCodes.ZOP_CACHE_CHECK, OperationCodes.ZOP_CACHE_CHECKMULTI, -1);
		HashMap map = new HashMap();

		if (doc != null)
		{
			Element element = doc.getDocumentElement();
			NodeList nl = element.getElementsByTagName("DOCID");

			for (int k = 0; k < nl.getLength(); k++)
			{
				Element el = (Element) nl.item(k);
				if (el.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String str1 = el.getAttribute("EXPRIM");
				String str2 = el.getAttribute("DOCDATE");
				String str3 = el.getAttribute("DBNAME");
				String str4 = el.getAttribute("CACHED");

				String id = createPart4DocID(str3) + createPart4DocID(str1) + createPart4DocID(str2);
				map.put(id, str4);
			}

		}
		// Keys are rebuilt in the same order so they match. CACHED NO gives 2, YES gives 1 and
		// PARTLY gives 3, ignoring case. An id that is absent from the reply or has any other
		// value stays 0, including when doc is null.
		int[] state = new int[docIds.length];
		for (int i = 0; i < docIds.length; i++)
		{
			state[i] = 0;
			DocumentID docId = new DocumentID(docIds[i]);
			String str1 = docId.getDatabaseName();
			String str2 = docId.getPrimaryKey();
			String str3 = docId.getDocumentDateString();
			String id =
				createPart4DocID(str1) + createPart4DocID(str2) + createPart4DocID(str3);
			String st = (String) map.get(id);

			if ("NO".equalsIgnoreCase(st))
			{
				state[i] = 2;
			}
			else if ("YES".equalsIgnoreCase(st))
			{
				state[i] = 1;
			}
			else if ("PARTLY".equalsIgnoreCase(st))
			{
				state[i] = 3;
			}
		}
		return state;
	}

	/**
	 * Prefixes str with its length padded to at least three digits, so the joined parts cannot
	 * blur: "ABC" gives "003ABC", and lengths of 1000 or more get no padding. null gives an empty
	 * string.
	 */
	private String createPart4DocID(String str) {
		if (str == null)
			return "";
		StringBuffer buffer = new StringBuffer();
		String len = Integer.toString(str.length());

		// three-digit length prefix, padded with zeros
		while (buffer.length() + len.length() < 3)
			buffer.append("0");
		buffer.append(len);
		buffer.append(str);
		return buffer.toString();
	}

	public void insertCache(
		ServerLocation loc,
		ISession session,
		String charSet,
		String[] docIds,
		IDescriptorValueTransformator transformator,
		int priority)
		throws BlueLineException {
		// The reply document is not used; the caller sees only exceptions from executeOrder.
		executeOrder(loc, session, charSet, docIds, transformator, OperationCodes.ZOP_CACHE_INSERT, OperationCodes.ZOP_CACHE_INSERTMULTI, priority);
	}

	public void removeCache(
		ServerLocation loc,
		ISession session,
		String charSet,
		String[] docIds,
		IDescriptorValueTransformator transformator)
		throws BlueLineException {
		executeOrder(loc, session, charSet, docIds, transformator, OperationCodes.ZOP_CACHE_REMOVE, OperationCodes.ZOP_CACHE_REMOVEMULTI, -1);
	}
	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError.
	 */
	static Class class$(String name) {
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
