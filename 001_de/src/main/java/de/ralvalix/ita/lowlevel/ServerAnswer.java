package de.ralvalix.ita.lowlevel;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.shared.archiv.exception.ServerException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Collect data from a server answer consisting of one header block (= class 
 * Header), one reply block (= class Reply) and one or more data blocks.
 * 
 */

public class ServerAnswer {
	
	/**
	 * The header block.
	 */
	private Header header = null;
	
	/**
	 * The reply block.
	 */
	private Reply reply = null;

	/**
	 * List of the data blocks
	 */
	private java.util.List dataBlocks = new java.util.ArrayList();
	
	/**
	 * Log4j instance for ServerAnswer.
	 */
	private static org.apache.log4j.Logger log =
		org.apache.log4j.Logger.getLogger("de.ralvalix.ita.lowlevel.ServerAnswer");

	/**
	 * Accessor for the header.
	 */
	public Header getHeader() {
		return header;
	}

	/**
	 * Mutator for the header
	 */
	public void setHeader(Header header) {
		this.header = header;
	}
	/**
	 * Accessor for the reply block.
	 */
	public Reply getReply() {
		return reply;
	}

	/**
	 * Mutator for the reply block.
	 */
	public void setReply(Reply reply) {
		this.reply = reply;
	}

	/**
	 * Add a data block to the list.
	 */
	public void addDataBlock(Object db) {
		dataBlocks.add(db);
	}

	/**
	 * Return the number of data blocks.
	 */
	public int getNumberOfDataBlocks() {
		return dataBlocks.size();
	}
	
	/**
	 * Return a data block.
	 */
	public Object getDataBlock(int idx) {
		return dataBlocks.get(idx);
	}
	
	/**
	 * Check the contents of the server answer.
	 * 
	 * @param sa the server answer
	 * @param errorText used as error text in the exception if there is one.
	 * @throws BlueLineException occurs if there is an error.
	 */
	public static void checkAnswer(ServerAnswer sa, String errorText) throws
	BlueLineException {
		// A null answer is reported as BlueLineException, unlike the ServerException thrown below
		// for an answer with bad codes.
		if (sa == null) {
			log.error("Server didn't answer.");
			throw new BlueLineException("Server didn't answer.");
		}
		
		// An answer is good if the op code of the header is 60, the zop code
		// is 98, 99 or 0 and the supplement return code of the reply is 0.
		Header head = sa.getHeader();
		if (
				(head.getOpCode() != 60) ||
				((head.getZopCode() != 98) && (head.getZopCode() != 99) && (head.getZopCode() != 0)) ||
				(sa.getReply() == null) ||
				(sa.getReply().getSupplementReturnCode() != 0)
		) {
			// The message ends with op code and supplement code. For example, op code 60 with
			// supplement 5 gives errorText + " 60/5"; hcode is -1 when the reply block is missing.
			int rcode = head.getOpCode();
			int hcode;
			
			if (sa.getReply() != null) {
				hcode = (sa.getReply()).getSupplementReturnCode();
			} else {
				hcode = -1;
			}
			throw new ServerException(errorText + " " + rcode + "/" + hcode, rcode, hcode);
		}
	}
	
	
}
