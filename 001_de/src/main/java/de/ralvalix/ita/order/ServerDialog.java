package de.ralvalix.ita.order;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.HitList;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.lowlevel.DataBlock;
import de.ralvalix.ita.lowlevel.DocumentHead;
import de.ralvalix.ita.lowlevel.Header;
import de.ralvalix.ita.lowlevel.OperationCodes;
import de.ralvalix.ita.lowlevel.OrderHeader;
import de.ralvalix.ita.lowlevel.OrderHeaderAndData;
import de.ralvalix.ita.lowlevel.Reply;
import de.ralvalix.ita.lowlevel.ServerAnswer;
import de.ralvalix.ita.lowlevel.Telegram;
import de.ralvalix.ita.net.AbstractConnection;
import de.ralvalix.ita.net.ConnectionFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class offers access to the ITA server on a really low level.
 * 
 *   The whole protocol is abstracted away. You provide the order
 * as an <tt>OrderHeader</tt> object and some more arguments for 
 * types of replies and details. You get back a <tt>ServerAnswer</tt>
 * object.
 * 
 */
public class ServerDialog {
	
	private Logger log = Logger.getLogger("blueline.ita");
	
	private DataBlock   block = null;
	/**
	 * Filled only by requestExpectingData and never cleared. Entries from earlier calls on the
	 * same dialog stay, and indices keep growing.
	 */
	private List        dataBlocks = new ArrayList();
	
	private AbstractConnection connection = null;
	
	/**
	 * These four values are copied into the header of every request. They keep their values
	 * between calls.
	 */
	private int     operationCode           = 0;
	private int     additionalOperationCode = 0;
	private int     clientCode              = 0;
	private int     clientSequenceNumber    = 0;
	
	private ServerLocation location = null;
	
	public ServerDialog(ServerLocation loc) {
		super();
		location = loc;
	}
	
	private void openConnection() {
		String host = location.getHost();
		int port = location.getPort();
		connection = null;
		try {
			// On failure the error is only logged and connection stays null. The
			// request methods treat null as not connected and return null.
			connection = ConnectionFactory.getInstance().openSocketConnection(host, port, BLConfig.getArchiv(null).getReadTimeOut(), BLConfig.getArchiv(null).getLingerTime());
		} catch (Exception e) {
			log.error("Could not open connection...", e);
		}
	}
	
	private void closeConnection() {
		connection.close();
	}
	
	/**
	 * Errors closing a stream are ignored so the socket close still runs. Anything else thrown is
	 * logged and not passed on. is is still null when sending failed, so then only the output
	 * stream is closed.
	 */
	private void internalCloseConnection(OutputStream os, InputStream is) {
		try {
			// close streams
			if (os != null)
				try {
					os.close();
				} catch (IOException e) {
				}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			// close socket
			connection.close();
		} catch (Throwable t) {
			log.error("Error closing connection catched", t);
		}
	}
	
	/**
	 * Sends an order and expects a reply containing only header information. There might exist an additional
	 * data block but we discard this information.
	 * 
	 * @param order The order header
	 * @return the reply header
	 */
	public ServerAnswer requestExpectNothing(OrderHeader order) {
		Reply reply = null;
		ServerAnswer sa = new ServerAnswer();
		block = null;
	    
	    // These header fields come from the setters, so op code, zop code, orderer and order
	    // number must be set before the call.
	    Header head = new Header();
		head.setOpCode(operationCode);
		head.setZopCode(additionalOperationCode);
		head.setOrderer(clientCode);
		head.setOrderNumber(clientSequenceNumber);
		Telegram t = new Telegram(head, order);

		openConnection();
        // Null means the connection could not be opened.
        if(connection == null) return null;
	        OutputStream os = connection.getOutputStream();
		    InputStream is = null;
	        try {
				// order has to be send
	            t.send(os);
			} catch (IOException e) {
				log.error("Error during transmission.", e);
				internalCloseConnection(os, is);
				return null;
            } 
	        try {
	  		     //  opCode 60 (reply expected) is expected:
	  			is = connection.getInputStream();
	    		 // The header is stored even when it is not a reply code. Then the answer carries
	    		 // a header but no Reply. Anything sent after the header is left unread.
	    		 Header replyHead = new Header(is);
	    		 sa.setHeader(replyHead);
	    		 if(OperationCodes.isReply(replyHead.getOpCode())) {
	    			 reply = new Reply(replyHead);
	    	         sa.setReply(reply);
	    		 } else {
	    			 // protocol error: reply expected (third order...)
	    			 // -> reply is not added to server anwer   
	    		 }
	    	} catch (IOException e) {
	      		   log.error("Error in communication protocol.", e);
	              // report error: nothing further to do: 
				   internalCloseConnection(os, is);
	    		   return null;
	    	}
				internalCloseConnection(os, is);
	        return sa;
	}
	
	/**
	 * Not supported; always throws.
	 * 
	 * @param order The order header
	 * @param data The data to send
	 * @return never returns normally
	 */
	public ServerAnswer requestSendingData(OrderHeader order, byte [] data) {
		throw new RuntimeException("Not implemented yet!");
	}
	
	/**
	 * Sends an order and collects the document headers of the reply in the server answer.
	 * 
	 * @param order The order header
	 * @return the server answer, or null on a communication error
	 */
	public ServerAnswer requestExpectingDocumentHeaders(OrderHeader order) {
		Reply reply = null;
		ServerAnswer sa = new ServerAnswer();
		block = null;
	    
	    Header head = new Header();
		head.setOpCode(operationCode);
		head.setZopCode(additionalOperationCode);
		head.setOrderer(clientCode);
		head.setOrderNumber(clientSequenceNumber);
		Telegram t = new Telegram(head, order);

		openConnection();
        if(connection == null) return null;
	        OutputStream os = connection.getOutputStream();
		    InputStream is = null;
	        try {
				// order has to be send
	            t.send(os);
			} catch (IOException e) {
				internalCloseConnection(os, is);
				log.error("Error during transmission.", e);
				return null;
            } 
	        try {
	  		     //  opCode 60 (reply expected) is expected:
	  			is = connection.getInputStream();
	    		 Header replyHead = new Header(is);
	    		 sa.setHeader(replyHead);
	    		 if(OperationCodes.isReply(replyHead.getOpCode())) {
	    			 reply = new Reply(replyHead);
	    	         sa.setReply(reply);
	    		 } else {
	    			 // protocol error: reply expected (third order...)
	    			 // -> reply is not added to server anwer   
	    			 return sa;
	    		 }
   				 // Only op code 60 is followed by sub-headers. Any other reply code, or zop 98 on
   				 // the reply itself, ends the answer with no data.
   				 if(replyHead.getOpCode() != 60) return sa;
   				 if(replyHead.getZopCode() == 98) {
	    			 // no data available
   					 return sa;
	    		 }
  	  			 int cnt = 0;
	    		 do {
	    			 // The count is compared before it is incremented, so at most 2001 sub-headers
	    			 // are read. After that the loop stops without an end marker, and the answer
	    			 // is returned as collected so far.
	    			 if(cnt++ > 2000) break;
	    			 Header subhead = new Header(is);
       				 // Only op code 80 headers are kept, as DocumentHead entries in the answer.
       				 // Others are read and dropped until a zop 98 header ends the list.
       				 if(subhead.getOpCode() == 80) {
	    				 // document Header
		    			 block = new DataBlock();
			             DocumentHead dh = new DocumentHead(subhead);
			             sa.addDataBlock(dh);
	    				 if(dh.hasData()) block.appendData(dh.getData());
	    			 } 
	    	         if(subhead.getZopCode() == 98) {
	    	        	 // end of blocks reached
		 				return sa;
		             }
	    	     } while(true);
	    	        
	    	} catch (IOException e) {
	      		   log.error("Error in communication protocol.", e);
	              // report error: nothing further to do: 
				   internalCloseConnection(os, is);
	    		   return null;
	    	} finally {
				internalCloseConnection(os, is);
            }
	        return sa;
	}
	
	/**
	 * Sends an order and reads the reply as a hit list.
	 * 
	 * @param order The order header
	 * @param transformator Transformator for descriptor values
	 * @return the hit list, or null if the order could not be sent
	 */
	public HitList requestExpectingDocumentHitList(OrderHeaderAndData order, IDescriptorValueTransformator transformator) throws BlueLineException {
		block = null;
	    
	    Header head = new Header();
		head.setOpCode(operationCode);
		head.setZopCode(additionalOperationCode);
		head.setOrderer(clientCode);
		head.setOrderNumber(clientSequenceNumber);
		Telegram t = new Telegram(head, order);

		openConnection();
        if(connection == null) return null;
	        OutputStream os = connection.getOutputStream();
		    InputStream is = null;
		    BufferedInputStream bis = null;
	        
			  // order has to be send
	            try{
					t.send(os);
				} catch (IOException e) {
					log.error("Error during transmission.", e);
					internalCloseConnection(os, is);
					return null;
				}
	        try {
	  			is = connection.getInputStream();
	  			bis = new BufferedInputStream(is);
	  			HitList htl = new HitList(bis, transformator, false, false);
	  			return htl;
	        } finally {
	        	// The connection is closed as soon as the HitList constructor returns, so
	        	// everything the hit list needs must be read from the stream during construction.
	        	internalCloseConnection(os, is);
	        }
	}
	
	/**
	 * implements first low level transaction... (EXPECT_DATA)
	 * 
	 *
	 */
	public ServerAnswer requestExpectingData(OrderHeader order) {
		ServerAnswer sa = new ServerAnswer();
		block = null;
	    
	    Header head = new Header();
		head.setOpCode(operationCode);
		head.setZopCode(additionalOperationCode);
		head.setOrderer(clientCode);
		head.setOrderNumber(clientSequenceNumber);
		Telegram t = new Telegram(head, order);
		openConnection();
        if(connection == null) return null;
	        OutputStream os = connection.getOutputStream();
		    InputStream is = null;
	        try {
				// order has to be send
	            t.send(os);
			} catch (IOException e) {
				log.error("Error during transmission.", e);
				internalCloseConnection(os, is);
				return null;
            } 
	        try {
	  		     //  opCode 60 (reply expected) is expected:
	  			is = connection.getInputStream();
	    		 Header replyHead = new Header(is);
	    		 sa.setHeader(replyHead);
	    		 if(OperationCodes.isReply(replyHead.getOpCode())) {
	    			 Reply reply = new Reply(replyHead);
	    	         sa.setReply(reply);
	    		 } else {
	    			 // protocol error: reply expected (third order...)
	    			 // -> reply is not added to server anwer   
	    			 return sa;
	    		 }
   				 if(replyHead.getOpCode() != 60) return sa;
   				 if(replyHead.getZopCode() == 98) {
	    			 // no data available
   					 return sa;
	    		 }
  	  			 int cnt = 0;
	    		 do {
	    			 // Same cap as above: at most 2001 sub-headers. Leaving the loop this way
	    			 // skips every end-marker path, so an open block is only logged and is never
	    			 // added to dataBlocks.
	    			 if(cnt++ > 2000) break;
	    			 Header subhead = new Header(is);
       				 // Document heads and data blocks both go into dataBlocks, in arrival order.
       				 // The server answer itself only gets header and reply.
       				 if(OperationCodes.isDocument(subhead.getOpCode())) {
	    				 // document Header
		    			 byte[] db = subhead.getBlock();
			             DocumentHead dh = new DocumentHead(subhead);
			             if(dh.hasData() && block != null) dataBlocks.add(block);
			             dataBlocks.add(dh);
	    				 if(dh.hasData()) {
			    			 block = new DataBlock();
				             block.appendData(dh.getData());
						     if(subhead.getZopCode() == 98) {
							        // end of blocks reached
				                 dataBlocks.add(block);
								 block = null;
								 internalCloseConnection(os, is);
								 return sa;
					     }
				         } else {
					        if(subhead.getZopCode() == 98) {
						        // end of blocks reached
			                    dataBlocks.add(block);
							    block = null;
							    internalCloseConnection(os, is);
							    return sa;
				    	     }
				         } 
     	    			 } else if(OperationCodes.isData(subhead.getOpCode())) {
	    				 // data Header
		    			 if(block == null) block = new DataBlock();
		    			 block.appendData(subhead);
	    				 // Zop code 97 closes the current data block. The next data header starts
	    				 // a fresh one, so one answer can yield several DataBlock entries.
	    				 if(subhead.getZopCode() == 97) {
	    					 // nosing further to do, 
	    					 // data was put into same data block by caller
	    					 // though we will put it into a different data block by our side
		    			     dataBlocks.add(block);
		    			     block = null;
		    			 }
	    	             if(subhead.getZopCode() == 98) {
	    	        	     // end of blocks reached
			                 dataBlocks.add(block);
		  				     block = null;
		  				     internalCloseConnection(os, is);
		 					 return sa;
		                 }
	    			 }
	    	     } while(true);
	    	    if(block != null) log.error("Data block was not received completely.");
	    	    
	    	} catch (IOException e) {
	      		   log.error("Error in communication protocol.", e);
	              // report error: nothing further to do: 
				   internalCloseConnection(os, is);
	    		   return null;
	    	} finally {
				internalCloseConnection(os, is);
            }
	        return sa;
		
	}

	/**
	 * Not supported; always throws.
	 */
	public ServerAnswer requestSendingNFSFile(OrderHeader order, String nfs_path) {
		throw new RuntimeException("Not implemented yet!");
	}
	
	// Operation code and related
	
	public int getOperationCode() {
		return operationCode;
	}
	public void setOperationCode(int operationCode) {
		this.operationCode = operationCode;
	}
	public int getAdditionalOperationCode() {
		return additionalOperationCode;
	}
	public void setAdditionalOperationCode(int additionalOperationCode) {
		this.additionalOperationCode = additionalOperationCode;
	}
	public int getClientCode() {
		return clientCode;
	}
	public void setClientCode(int clientCode) {
		this.clientCode = clientCode;
	}
	public int getClientSequenceNumber() {
		return clientSequenceNumber;
	}
	public void setClientSequenceNumber(int clientSequenceNumber) {
		this.clientSequenceNumber = clientSequenceNumber;
	}
	
	public int getNumberOfDataBlocks() {
		return dataBlocks.size();
	}
	
	/**
	 * Returns a DocumentHead or a DataBlock, or null where an end marker arrived with no open
	 * block. Callers must check the type.
	 */
	public Object getDataBlock(int idx) {
		return dataBlocks.get(idx);
	}
}
