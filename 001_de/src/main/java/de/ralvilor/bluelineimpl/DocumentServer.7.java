package de.ralvilor.bluelineimpl;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IServerInfo;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.config.LoggingConfig;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.shared.archiv.AbstractServerInfo;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.ArchivRepresentation;
import de.ralvilor.shared.archiv.ClassicAnnotation;
import de.ralvilor.shared.archiv.DataBlockGet;
import de.ralvilor.shared.archiv.DataBlockGetAnno;
import de.ralvilor.shared.archiv.DataBlockGetServerInfo;
import de.ralvilor.shared.archiv.DataBlockSearch;
import de.ralvilor.shared.archiv.DocumentDescription;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.HitList;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.archiv.IntuitivID;
import de.ralvilor.shared.archiv.PingBlock;
import de.ralvilor.shared.archiv.Query;
import de.ralvilor.shared.archiv.RepresentationDescription;
import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.archiv.ServerAnswerStart;
import de.ralvilor.shared.archiv.StartBlock;
import de.ralvilor.shared.archiv.SystemDB;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.archiv.annotation.Annotations;
import de.ralvilor.shared.archiv.annotation.NoteOverlay;
import de.ralvilor.shared.archiv.annotation.OverlayLayer;
import de.ralvilor.shared.archiv.exception.InputException;
import de.ralvilor.shared.archiv.exception.QueryException;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.util.ArchivSemaphore;
import de.ralvalix.ita.net.ConnectionFactory;

import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DocumentServer implements IInternalDocumentServer {

    private static LoggingConfig loggingConfig;

    private static boolean logServerConnection;

    private transient Logger logger = Logger.getLogger("blueline");

	protected String serverKey;

    private boolean debugMethods = false;

	/**
	 * the connection for the server
	 */
	private class ServerConnection implements IServerConnection {

		/**
		 * Semaphore for this server key. Every network call enters it before opening its socket
		 * and leaves it in finally, after the streams and socket are closed.
		 */
		private ArchivSemaphore semaphore;

		private String server;

		private int port;

		private SystemDB systemDB;

		private IntuitivID intuitivID;

		private transient Logger archive_logger = Logger.getLogger("blueline.archiv.connection.archive");

		private transient Logger search_logger = Logger.getLogger("blueline.archiv.connection.search");

		private transient Logger keychange_logger = Logger.getLogger("blueline.archiv.connection.keychange");

		private IServerInfo serverInfo;

		private IDescriptorValueTransformator currentDescTransformer;

		private Hashtable descTransformers;

        protected String serverKey;

        protected String traceExtension;

        protected File traceDir;

        protected boolean traceOn;
        
		/**
		 * With tracing on, the dump socket is named from the server key plus the given suffixes in
		 * the trace directory. Both branches use the configured read timeout and linger time.
		 */
		private Socket openSocket(String inString, String outString)
		throws KeyManagementException, IOException, NoSuchAlgorithmException 
		{
            Socket socket;
            if (traceOn) {
                socket = ConnectionFactory.getInstance().openDumpSocket(
                    traceDir,
                    new StringBuffer().append(serverKey).append(inString).toString(),
                    new StringBuffer().append(serverKey).append(outString).toString(),
                    traceExtension,
                    server, 
                    port, 
                    BLConfig.getArchiv(serverKey).getReadTimeOut(),
                    BLConfig.getArchiv(serverKey).getLingerTime());
            } else {
                socket = ConnectionFactory.getInstance().openSocket(server, port,
                        BLConfig.getArchiv(serverKey).getReadTimeOut(),
                        BLConfig.getArchiv(serverKey).getLingerTime());
            }
            return socket;
        }
		  
        /**
         * Same as above, but the caller supplies the read timeout.
         */
        private Socket openSocket(String inString, String outString, int timeOut)
        throws KeyManagementException, IOException, NoSuchAlgorithmException 
        {
            Socket socket;
            
            if (traceOn) {
                socket = ConnectionFactory.getInstance().openDumpSocket(
                    traceDir,
                    new StringBuffer().append(serverKey).append(inString).toString(),
                    new StringBuffer().append(serverKey).append(outString).toString(),
                    traceExtension,
                    server, 
                    port, 
                    timeOut,
                    BLConfig.getArchiv(serverKey).getLingerTime());
            } else {
                socket = ConnectionFactory.getInstance().openSocket(server, port,
                    timeOut,
                    BLConfig.getArchiv(serverKey).getLingerTime());
            }   
            return socket;        	
        }
		  
		public ServerConnection(
			String key, 
			String server, 
			int port, 
			String defaultArchiv)
			throws ServerException 
		{
			// A missing server name fails construction, while the port is taken as given.
			if (server == null || server.length() == 0)
				throw new ServerException("Servername not set");

			// An empty or null default archive becomes "SYSTEM".
			if (defaultArchiv == null || defaultArchiv.length() == 0) {
				defaultArchiv = "SYSTEM";
			}
			this.semaphore = ArchivSemaphore.getInstance(key);
			this.serverKey = key;
			this.server = server;
			this.port = port;
			this.intuitivID = new IntuitivID();
			this.systemDB = new SystemDB(defaultArchiv);
            this.traceExtension = BLConfig.getTrace(key).getExtension();
            this.traceOn = BLConfig.getTrace(key).isArchivTrace();
            this.traceDir = BLConfig.getTrace(key).getArchiveTraceDir();

            // The factory is switched to dump sockets only when tracing is on. Nothing here
            // switches it back.
            if (traceOn) ConnectionFactory.getInstance().setUseDumpSocket(true, traceDir);
            // The logging config is static and is loaded only by the first connection created. All
            // later instances share it.
            if ( loggingConfig == null )
            {
                loggingConfig = BLConfig.getLogging();
                logServerConnection = loggingConfig.getLogServerConnection();
            }
		}

		public boolean isAlive() {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute isAlive()" );
			Socket socket = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try {
				// The semaphore is held for the whole exchange, from opening the socket until the
				// answer has been read.
				semaphore.enter();
				StartBlock start = new StartBlock();
				PingBlock data = new PingBlock();
				socket = openSocket("_in_alive", "_out_alive");
				if (socket == null)
					throw new BlueLineException("No network connection.");

				out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());

				byte[] block;
				while ((block = data.getBlock()) != null) {
					// Both lengths in the start block are the data block length plus two, so a
					// 10-byte block is announced as 12. The start block is written directly before
					// each data block.
					start.setBlockLen(block.length + 2);
					start.setDataBlockLen(block.length + 2);
					out.write(start.getData());
					out.write(block);
				}
				out.flush();
				ServerAnswerStart sa = new ServerAnswerStart(in);
				// The ping counts as alive only when all three opcodes match exactly. Any
				// exception is logged and turns into false instead of being thrown.
				return sa.getOpCode() == 0x3c
					&& sa.getZOpCode() == 0x62
					&& sa.getHOpCode() == 0;
			} catch (Exception e) 
			{
                logger.error( "Exception occured", e );
			} finally {
				// The input stream is closed first, then the output stream, then the socket, and
				// the semaphore is released last.
				silentClose(in);
				silentClose(out);
				silentClose(socket);
				semaphore.leave();
			}
			return false;
		}

		public HitList doSearch(Query search,  UserDescription user) throws QueryException,ServerException,FormatException 
		{        	
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute doSearch(...)" );
			HitList hitList = null;
			Socket socket = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try {
				semaphore.enter();
				if (!search.isValid())
					throw new QueryException("Query is not valid");
				// Only a first run takes the user's client ID and consumes a new order ID. A
				// re-query keeps the IDs from the first run.
				if (!search.isReQuery()) {
					search.setClientID(user.getClientID());
					search.setOrderID(user.getNextOrderID());
				}
				StartBlock start = new StartBlock();
				// The select buffer is only built for the debug message when debug logging is
				// enabled for the search logger.
				if (search_logger.isDebugEnabled()) {
					search_logger.debug(
						"Query >"
							+ new String(search.getSelectBuffer(getDescriptorValueTransformator()))
							+ "< with clientID >"
							+ user.getClientID()
							+ "<");
				}
    
				DataBlockSearch data =
					new DataBlockSearch(
						search,
						user,
						systemDB,
						intuitivID,
						getDescriptorValueTransformator() );
				int searchTime = search.getLimitTime();
				int socketTimeout;
				// A limit time of zero falls back to the configured read timeout for this server
				// key, so a socket timeout of zero is never passed on.
				if (searchTime == 0) {
					socketTimeout = BLConfig.getArchiv(serverKey).getReadTimeOut();
				} else {
					// The limit time is multiplied by 1000 and doubled, so a limit of 30 gives a
					// socket timeout of 60000. The int product overflows once the limit exceeds
					// 1073741.
					socketTimeout = searchTime * 1000 * 2;
				}
				socket = openSocket("_in_search", "_out_search", socketTimeout);
				if (socket == null)
					throw new BlueLineException("No network connection.");
				out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());
				
				byte[] block;
				while ( (block = data.getBlock()) != null) 
				{
					start.setBlockLen(block.length + 2);
					start.setDataBlockLen(block.length + 2);
					out.write(start.getData());
					out.write(block);
				}
				out.flush();
				// Bit 0x02 of the retention state decides whether the hit list is read as coming
				// from the RMDB.
				boolean fromRMDB = (search.getRetentionState() & 0x02) == 0x02;
				hitList = new HitList( in, getDescriptorValueTransformator(), true, fromRMDB );
				// The query is marked as a re-query only after the hit list was read. A failed
				// search leaves the flag unchanged, so a retry draws another order ID.
				search.setReQuery(true);
				search.addFoundHits(hitList.getSize());
			} catch (Exception e) 
			{
				search_logger.error("Create ServerException for ", e);
				// Every failure is wrapped in a ServerException, including the QueryException
				// thrown above for an invalid query, so callers never see that QueryException
				// directly.
				throw new ServerException(e);
			} finally {
                silentClose(in);
                silentClose(out);
                silentClose(socket);
                semaphore.leave();
			}
			return hitList;
		}
		
		/**
		 * returns the server info, fetching it from the server on first use
		 * @throws ServerException
		 */
		protected IServerInfo getCachedServerInfo() throws ServerException 
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getCachedServerInfo()" );
			// On the first call this fetches type 0 info, and later calls return the same object.
			// A failed fetch throws before the assignment, so the next call tries again.
			if (this.serverInfo == null) {
				serverInfo = getServerInfo();
			}
			return serverInfo;
		}

		public IServerInfo getServerInfo() throws ServerException {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getServerInfo()" );
			return getServerInfo(0);
		}

		public IServerInfo getServerInfo(int type) throws ServerException 
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getServerInfo("+type+")" );
			Socket socket = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try 
			{
				semaphore.enter();
				
				AbstractServerInfo info = AbstractServerInfo.getInstance(type);
				
				StartBlock start = new StartBlock();
				DataBlockGetServerInfo data = new DataBlockGetServerInfo(
					info.getQueryDescList());
				
                socket = openSocket("_in_sinfo", "_out_sinfo");

                if (socket == null) throw new BlueLineException("No network connection");
                
                out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());
                
				byte[] block;
				while ((block = data.getBlock()) != null) 
				{
					start.setBlockLen(block.length + 2);
					start.setDataBlockLen(block.length + 2);
					out.write(start.getData());
					out.write(block);
				}
				out.flush();
				info.readServerAnswer(in);
        		return info;
			} 
			catch (Exception e) 
			{
				search_logger.error("Create ServerException for ", e);
				throw new ServerException(e);
			} 
			finally {
			    silentClose(in);
			    silentClose(out);
			    silentClose(socket);
				semaphore.leave();
			}
		}
		public void silentClose(Socket socket) {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute silentClose(Socket)" );
			if (socket != null) {
				try {
					socket.close();
				} 
				catch (IOException e) 
				{
					// Errors while closing a socket are logged, whereas errors while closing
					// streams below are dropped.
					logger.error( new StringBuffer().append( "Error closing socket ").append( e ).toString() );
				}
			}
		}

		public void silentClose(InputStream in) {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute silentClose(InputStream)" );
			if (in != null) {
				try {
					in.close();
				} catch (IOException io) {
				}
			}
		}

		public void silentClose(OutputStream out) {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute silentClose(OutputStream)" );
			if (out != null) {
				try {
					out.close();
				} catch (IOException io) {
				}
			}
		}

		public ArchivRepresentation getRepresentation(DocumentID docID, UserDescription user) throws ServerException,FormatException 
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getRepresentation(2)" );
			return getRepresentation(docID,user,(RepresentationDescription)null);
		}
			
		public ArchivRepresentation getRepresentation(DocumentID docID, 
			  UserDescription user,
			  RepresentationDescription repDesc) 
			  throws ServerException,FormatException 
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getRepresentation(3)" );
			int size;
			// The part counter of a given representation description takes precedence over the one
			// in the document ID.
			if ( repDesc != null) {
				size = repDesc.getPartCounter();
			} else {
				size = docID.getPartCounter();	
			}
			Vector docParts = new Vector();
			// Zero parts yields null rather than an empty representation.
			if ( size == 0 ) {
				return null;
			}
			// Each part is fetched over its own connection with fromRMDB false. The document
			// description of the result is taken from part 0.
			for (int i=0;i<size;i++) 
			{
				RepresentationPart part = getRepresentationPart(docID,user,i,repDesc,false);
				docParts.addElement(part);
			}
			RepresentationPart part;
			part = (RepresentationPart) docParts.elementAt(0);
			return new ArchivRepresentation(part.getDocumentDescription(),docParts);
		}
	
		public RepresentationPart getRepresentationPart(DocumentID docID, 
				UserDescription user, 
				int page,
				RepresentationDescription repDesc,
				boolean fromRMDB) 
				throws ServerException,FormatException {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getRepresentation(4)" );
			RepresentationPart part = null;
			Socket socket = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try 
			{
				semaphore.enter();
				StartBlock start = new StartBlock();
				DataBlockGet data = new DataBlockGet(
					docID,
					user,
					systemDB,
					intuitivID,
					page,
					repDesc,
					getDescriptorValueTransformator(),
					fromRMDB);
				socket = openSocket("_in_getpart", "_out_getpart");
				if (socket == null)
					throw new BlueLineException("No network connection.");
                
				out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());
				
				// Unlike search and ping, only the first block from the data block is sent here.
				byte[] block = data.getBlock();
				start.setBlockLen(block.length + 2);
				start.setDataBlockLen(block.length + 2);
				out.write(start.getData());
				out.write(block);
				out.flush();
				part = new RepresentationPart( in,getDescriptorValueTransformator() );
				if (part.getCountDocuments() == 0)
					search_logger.warn(
						"Cant get documents in getRepPart for >"
							+ docID.getID()
							+ "<");
				// Annotations are fetched over a separate connection and replace the part's
				// overlay layers. The classic overlay layer below is added after them, so it is
				// appended to the server layers.
				if (part.getDocumentDescription().getAnnoCnt() > 0) 
				{
					addAnnotations(user, part, repDesc, page);
				}
				// system pool 5 holds the classic annotations
				ClassicAnnotation cAnno = (ClassicAnnotation)part.getDocumentDescription().getSystemPool(5);
				// Each classic annotation descriptor becomes one NoteOverlay at (50,50), stamped
				// with the current time. All of them go into a single layer.
				if ( ! cAnno.isEmpty() ) 
				{
					try {
						ArchivDescriptor[] alist = cAnno.getDescriptorList();
						OverlayLayer ovll = null;
						for (int i=0;i<alist.length;i++) {
							NoteOverlay ovl = new NoteOverlay();
							ovl.setDate(new Date());
							ovl.setStartPosition(
								new Point(50,50));
							// With the eth fix, a leading "00" is cut from each value, so "00abc"
							// becomes "abc" and "abc" stays unchanged.
							if ( BLConfig.getArchiv(serverKey).isEthFix() ) {	
								String[] ovalues = alist[i].getStringValues();
								String[] values = new String[ovalues.length];
								for ( int j=0; j< ovalues.length; j++ ) {
									if ( ovalues[j].startsWith("00") ) {
										values[j] = ovalues[j].substring(2);
									} else {
										values[j] = ovalues[j];
									}
								}
								ovl.setText(values);
							} else {
								ovl.setText(alist[i].getStringValues());
							}
							if ( ovll == null )
							{
								ovll = new OverlayLayer(ovl);
							} 
							else 
							{
								ovll.addOverlay(ovl);
							}
						}
						part.addOverlayLayer(ovll);
					} catch (BlueLineException e) {
						this.search_logger.error("Create ServerException for ",e);
						// Only errors with source 1 carry their return code and sub-error code
						// into the ServerException. All others keep only the message.
						if ( e.getErrorSource() == 1 ) {
							int rcode = e.getErrorNumber();
							int hcode = e.getSubErrorNumber();
							throw new ServerException("Error by classicOverlay",rcode,hcode);
						}
						throw new ServerException("Error by classicOverlay");
					}
				}
			} 
			catch (Exception e) 
			{
                logger.error( "Exception ocurred", e );
				// A ServerException thrown inside the try block is caught here as well and wrapped
				// again. Its codes survive only if it is a BlueLineException with error source 1.
				if ( e instanceof BlueLineException ) 
				{
					BlueLineException be = (BlueLineException)e;
					if ( be.getErrorSource() == 1 ) 
					{
						int rcode = be.getErrorNumber();
						int hcode = be.getSubErrorNumber();
						throw new ServerException("Exception :"+e,rcode,hcode);
					}
					throw new ServerException("Exception :"+e);
				}
				throw new ServerException("Exception :"+e);
			} finally {
				silentClose(in);
				silentClose(out);
				silentClose(socket);
				semaphore.leave();
			} 
			return part;
		}
				
		public void addAnnotations(UserDescription user, RepresentationPart part, RepresentationDescription repDesc, int page)
		throws ServerException, FormatException
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute addAnnotations(...)" );
			Socket socket = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try 
			{
				semaphore.enter();
				StartBlock start = new StartBlock();
				DataBlockGetAnno data = new DataBlockGetAnno(
						user,
						part.getDocumentDescription().getDocumentID(),
						intuitivID,
						repDesc,
						page,
						getDescriptorValueTransformator());
				socket = openSocket("_in_getanno", "_out_getanno");
				if (socket == null) throw new BlueLineException("No network connection.");
			   
				out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());
			   
				byte[] block = data.getBlock();
				start.setBlockLen(block.length + 2);
				start.setDataBlockLen(block.length + 2);
				out.write(start.getData());
				out.write(block);
				out.flush();
				// The answer is read fully before the part is changed, so a failed read leaves the
				// part's overlays and signatures as they were.
				Annotations anno	= new Annotations(in,getDescriptorValueTransformator());
				part.setOverlayLayers(anno.getOverlayLayers());
                part.setSignatureContainer(anno.getSignatureContainers());
			}
			catch (Exception e) 
			{
				// Any failure is printed and turned into a ServerException that carries only the
				// message text.
				e.printStackTrace();
				throw new ServerException("Exception :" + e);
			}
			finally
			{
				silentClose(in);
				silentClose(out);
				silentClose(socket);
				semaphore.leave();
			}
		}

		public void archivRepresentation(ArchivRepresentation doc, UserDescription user) throws ServerException, FormatException, InputException
		{	
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute archivRepresentation(...)" );
			DocumentDescription desc 	= doc.getDocumentDescription();
			int size 					= doc.getSize();
			for (int i=0; i<size;i++) 
			{
				RepresentationPart part = doc.getDocPart(i);
				// Parts that already carry a document description are skipped. isFirstPage is true
				// only for index 0, even when that part is skipped.
				if ( part.getDocumentDescription() == null ) {
					archivRepresentationPart(desc, part, user,i==0);
				}
			}
		}
			
		public void archivRepresentationPart(	DocumentDescription desc, 
												RepresentationPart part,
												UserDescription user,
												boolean isFirstPage) throws ServerException,FormatException, InputException 
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute archivRepresentationPart(4)" );
			// Delegates with null as the second argument.
			archivRepresentationPart(desc, null, part, user, isFirstPage);
		}			
	}
}
