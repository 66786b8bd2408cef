package de.ralvilor.bluelineimpl;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.ISession;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.evita.orga.impl.UUID;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.archiv.util.SeratioSemaphore;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;
import de.ralvilor.shared.seratio.SeratioResult;
import de.ralvilor.shared.seratio.util.NewBlockInputStream;
import de.ralvilor.shared.seratio.util.ServerAnswer;
import de.ralvilor.shared.seratio.util.SqlCommand;
import de.ralvilor.shared.util.SuperBufferedInputStream;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.net.ConnectionFactory;
import de.ralvalix.ita.order.HistoryOrder;
import de.ralvalix.ita.order.RetentionManagement;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DocumentServer implements IInternalDocumentServer 
{  
  private transient Logger logger = Logger.getLogger("blueline");
  protected String serverKey;
  /**
   * Stays false unless changed here, so the method-entry debug lines are not written even when
   * debug logging is on.
   */
  private boolean debugMethods = false;

	/**
	 * Finally removes the specified documents through the retention management.
	 */
	public void removeDocuments (ISession session, IDocument[] documents)
			throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute removeDocuments(ISession, IDocument[])");

		// A new ServerLocation and RetentionManagement are created on every call. This server is
		// passed along for the callbacks.
		ServerLocation loc = createServerLocation();

		RetentionManagement rm = new RetentionManagement();
		rm.removeDocuments(this, session, documents, loc, getCharSet());
	}

	/**
	 * Deletes the specified documents through the retention management.
	 */
	public void deleteDocuments (ISession session, IDocument[] documents)
			throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute deleteDocuments(ISession, IDocument[])");

		ServerLocation loc = createServerLocation();

		RetentionManagement rm = new RetentionManagement();
		rm.deleteDocuments(this, session, documents, loc, getCharSet());
	}

	/**
	 * Delegates to getDocument4ID(String, ISession, boolean).
	 * see also {@link #getDocument4ID(String, ISession, boolean)}.
	 */
	public IDocument getDocument4ID(ISession session, String docid, int retentionState)
	    throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDocument4ID(ISession, String, " +
			  retentionState + ")");

		// Only 1 and 2 are accepted. 2 maps to true and 1 to false for the boolean overload.
		if ((retentionState != 1) &&
		    (retentionState != 2))
			throw new BlueLineException("Wrong parameter value retentionState=" + retentionState);

		boolean retState = false;

	  if (retentionState == 2) retState = true;

	  return getDocument4ID(docid, session, retState);
	}

	/**
	 * Restores the specified documents. A previous delete will be canceled.
	 */
	public void restoreDocuments (ISession session, IDocument[] documents)
			throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute restoreDocuments(ISession, IDocument[])");

		ServerLocation loc = createServerLocation();

		RetentionManagement rm = new RetentionManagement();
		rm.restoreDocuments(this, session, documents, loc, getCharSet());
	}

	/**
	 * Removes the specified document, see {@link #removeDocuments(ISession, IDocument[])}.
	 */
	public void removeDocument (ISession session, IDocument doc)
	    throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute removeDocument(ISession, IDocument)");

		// Wraps the single document, even null, in a one-element array for the batch method.
		IDocument[] docs = new IDocument[1];

		docs[0] = doc;
		removeDocuments(session, docs);
	}

	/**
	 * Restores the specified document. A previous delete will be canceled.
	 */
	public void restoreDocument (ISession session, IDocument doc)
			throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute restoreDocument(ISession, IDocument)");

		// Wraps the single document in a one-element array, so the batch restore handles it.
		IDocument[] docs = new IDocument[1];

		docs[0] = doc;
		restoreDocuments(session, docs);
	}

	/**
	 * Deletes the specified document, see {@link #deleteDocuments(ISession, IDocument[])}.
	 */
	public void deleteDocument (ISession session, IDocument doc) 
			throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute deleteDocument(ISession, IDocument)");

		// Wraps the single document in a one-element array, so the batch delete handles it.
		IDocument[] docs = new IDocument[1];

		docs[0] = doc;
		deleteDocuments(session, docs);
	}

	/**
	 * Returns the document-history.
	 */
	public String getHistory(ISession session, IDocument doc)
			throws BlueLineException {
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getHistory(ISession, IDocument)");

		ServerLocation loc = createServerLocation();

		HistoryOrder history = new HistoryOrder();
		return history.getHistory(loc, session, getCharSet(), 
			doc.getDocumentID(),
			this.getDecscriptorValueTransformator());
	}

	/**
	 * Returns the id of the 'nullversion' of this document.
	 */
	public String getNullVersionID(ISession session, IDocument doc)
			throws BlueLineException {
		String nullVersionID = null;

		// The cast requires the document id to be a DocumentID. Any other implementation fails
		// with ClassCastException.
		DocumentID docID = (DocumentID) doc.getDocumentID();

		String[] description = new String[4];
		// [0] = databaseName
		// [1] = versionKey
		// [2] = pageKey
		// [3] = docDate
		description[0] = docID.getDatabaseName();
		// Database name, page key and date come from the document's id, but the version key comes
		// from the document itself. The resulting id differs from the document's own id only in
		// the version part.
		description[1] = doc.getVersionKey();
		description[2] = docID.getPageKeyString();
		description[3] = docID.getDocumentDateString();
		DocumentID nv = new DocumentID(description);
		nullVersionID = nv.getID();

		return nullVersionID;
	}

  /**
   * Each connection carries its own lockingHost and lockingUser, filled by lockMetaData when the
   * lock is held elsewhere.
   */
  private class SeratioConnection implements ISeratioConnection
  {
    private String systemDataBaseName = "SYSTEM";
    private String serverName = null;
    private String serverKey = null;
    private int port = -1;
    private IDescriptorValueTransformator transformator = null;
    private static final String LOCK_TABLE = "SWAAPPLOCK";
	  private static final String LOCK_COLUMN_LOCK = "SWAAPPLOCK_LOCK";
	  private static final String LOCK_COLUMN_LOCKID = "SWAAPPLOCK_LOCKID";
	  private static final String LOCK_COLUMN_CLIENT = "SWAAPPLOCK_CLIENT";
	  private static final String LOCK_COLUMN_USER = "SWAAPPLOCK_USER";
	  private static final String LOCK_COLUMN_LOCKTYPE = "SWAAPPLOCK_LOCKTYPE";
	  private static final String LOCK_VALUE_LOCKTYPE = "All MetaData";
	  private String lockingUser;
	  private String lockingHost;
	  private boolean extendedUserInfoDisabled;
	  
    public SeratioConnection(String serverName, int port,
      IDescriptorValueTransformator transformator, String serverKey, boolean disableExtendedUserInfo)
    {
      this.serverName = serverName;
      this.port = port;
      this.transformator = transformator;  
      this.serverKey = serverKey;    
      this.extendedUserInfoDisabled = disableExtendedUserInfo;
    }
    
	  public boolean isExtendedUserInfoDisabled() {
		return extendedUserInfoDisabled;
	  }
	  
    public String toString() 
    {
        return this.serverName + ":" + this.port + " (" 
          + this.systemDataBaseName + ")";
    }
  
    public String getSystemDataBaseName() {
      return systemDataBaseName;
    }
  
    public void setSystemDataBaseName(String systemDataBaseName) {
      this.systemDataBaseName = systemDataBaseName;
    }
   
    /**
     * Each call opens its own XSeratioConnection and closes it in finally, so no socket or
     * semaphore slot is held between calls.
     */
    public ResultSet executeQuery(String sqlCmd) throws SeratioException
    {
        XSeratioConnection con = null;
        ResultSet rs = null;
        try
        {
            con = new XSeratioConnection(this.serverName,this.port, getTransformator(), this.serverKey);
            con.open();
            rs = con.executeQuery(sqlCmd);
        }
        finally
        {
            if (con!=null) con.close();
        }
        return rs;
    }
    
    /**
     * Runs the update in its own transaction and commits it at once. On a SeratioException it
     * rolls back and rethrows the error wrapped in a new SeratioException.
     */
    public int executeUpdate(String updtCmd) throws SeratioException
    {
        XSeratioConnection con = null;
        int rs = 0;
        try
        {
            con = new XSeratioConnection(this.serverName,this.port, getTransformator(), this.serverKey);
            con.open();
            rs = con.executeUpdate(updtCmd);
            con.commit();
        }
        catch (SeratioException e)
        {
            if (con!=null) con.rollBack();
            throw new SeratioException(e);
        }
        finally
        {
            if (con!=null) con.close();
        }
        return rs;
    }
    
	  /**
	   * Takes the single metadata lock row with FOR UPDATE and, unless another id holds it, writes
	   * a new lock id, this host and this user in the same transaction. It returns "LOCKED" when
	   * another holder exists. formerLockId must not be null, because it is compared with equals.
	   * A lock still held under formerLockId counts as the caller's own and is replaced by a fresh
	   * id.
	   */
	  public String lockMetaData(String user, String host, String formerLockId) throws SeratioException {
      XSeratioConnection con = null;
      String lockId = "";
      try
      {
        boolean locked = false;
        // Select update MetaDataLock
        String sqlCmd = "SELECT "
            + SeratioConnection.LOCK_COLUMN_LOCK + ", "
            + SeratioConnection.LOCK_COLUMN_LOCKID + ", "
            + SeratioConnection.LOCK_COLUMN_CLIENT + ", "
            + SeratioConnection.LOCK_COLUMN_USER 
            + " FROM " + SeratioConnection.LOCK_TABLE 
            + " WHERE " + SeratioConnection.LOCK_COLUMN_LOCKTYPE
            + " = '" + SeratioConnection.LOCK_VALUE_LOCKTYPE + "' FOR UPDATE";
        con = new XSeratioConnection(this.serverName,this.port, getTransformator(), this.serverKey);
        con.open();
        ResultSet rs = con.executeQuery(sqlCmd);
        // Check if Metadata is locked
        rs = con.executeQuery(sqlCmd);
        while (rs.next())
        {
          int index = 1;
          String lock = rs.getString(index++);
          String lockid = rs.getString(index++);
          // Only rows with lock flag "1" and a different lock id block the caller. lockingHost and
          // lockingUser are set only here and are never cleared, so after a successful lock they
          // still hold the values from the last refusal.
          if ("1".equals(lock) && !formerLockId.equals(lockid))
          { // Information about locking user
            lockingHost = rs.getString(index++);
            lockingUser = rs.getString(index++);
            locked = true;
          }
        }
        rs.close();
        if (locked)
        {
          lockId = "LOCKED";
          // Rolling back here releases the row lock taken by FOR UPDATE without changing anything.
          con.rollBack();
        } else
        {
          lockId = UUID.randomUUID().toMsIDString();
          // Quotes in the values are doubled so they stay inside the SQL literals
          sqlCmd = "UPDATE " + SeratioConnection.LOCK_TABLE 
          + " SET " + SeratioConnection.LOCK_COLUMN_LOCK
          + " = '1', " + SeratioConnection.LOCK_COLUMN_LOCKID
          + " = '" + lockId + "', " + SeratioConnection.LOCK_COLUMN_CLIENT
          + " = '" + String.valueOf(host).replace("'", "''") + "', " + SeratioConnection.LOCK_COLUMN_USER
          + " = '" + String.valueOf(user).replace("'", "''") + "'" +
          " WHERE " + SeratioConnection.LOCK_COLUMN_LOCKTYPE
          + " = '" + SeratioConnection.LOCK_VALUE_LOCKTYPE + "' ";
          con.executeUpdate(sqlCmd);
      	  con.commit();
        }
      } catch (SQLException e)
      {
          if (con!=null) con.rollBack();
          throw new SeratioException(e);
      } catch (SeratioException e)
      {
          if (con!=null) con.rollBack();
          throw new SeratioException(e);
      } finally
      {
          if (con!=null) con.close();
      }
      return lockId;
    }
	
	  /**
	   * Check if a lockId is valid.
	   * @param lockId
	   * @return true, if lock is active
	   * @throws SeratioException
	   */
	  public boolean checkLock(String lockId) throws SeratioException {
        XSeratioConnection con = null;
        boolean lockExists = false;
        try
        {
          // Select MetaDataLock
          String sqlCmd = "SELECT "
              + SeratioConnection.LOCK_COLUMN_LOCK + ", "
              + SeratioConnection.LOCK_COLUMN_LOCKID + ", "
              + SeratioConnection.LOCK_COLUMN_CLIENT + ", "
              + SeratioConnection.LOCK_COLUMN_USER 
              + " FROM " + SeratioConnection.LOCK_TABLE 
              + " WHERE " + SeratioConnection.LOCK_COLUMN_LOCKTYPE
              + " = '" + SeratioConnection.LOCK_VALUE_LOCKTYPE + "'";
          con = new XSeratioConnection(this.serverName,this.port, getTransformator(), this.serverKey);
          con.open();
          ResultSet rs = con.executeQuery(sqlCmd);
          // Check if Metadata is locked
          while (rs.next())
          {
            int index = 1;
            String lock = rs.getString(index++);
            String lockid = rs.getString(index++);
            if ("1".equals(lock) && lockId.equals(lockid))
            { // Correct id
              lockExists = true;
            }
          }
          rs.close();
        }
        catch (SQLException e)
        {
            if (con!=null) con.rollBack();
            throw new SeratioException(e);
        }
        catch (SeratioException e)
        {
            if (con!=null) con.rollBack();
            throw new SeratioException(e);
        }
        finally
        {
            if (con!=null) con.close();
        }
        return lockExists;
	  }
	  /**
   	 * Unlock the metadata lock
	   * @throws SeratioException
	   */	  
	  public void unlockMetaData() throws SeratioException {
      XSeratioConnection con = null;
      try
      {
        String sqlCmd = "UPDATE " + LOCK_TABLE
          + " SET " + LOCK_COLUMN_LOCK
          + " = '0', " + LOCK_COLUMN_LOCKID
          + " = '', " + LOCK_COLUMN_CLIENT
          + " = '', " + LOCK_COLUMN_USER
          + " = '' WHERE " + LOCK_COLUMN_LOCKTYPE
          + " = '" + LOCK_VALUE_LOCKTYPE + "' ";
        con = new XSeratioConnection(this.serverName,this.port, getTransformator(), this.serverKey);
        con.open();
        con.executeUpdate(sqlCmd);
        con.commit();
      } catch (SeratioException e)
      {
          if (con!=null) con.rollBack();
          throw new SeratioException(e);
      } finally
      {
          if (con!=null) con.close();
      }
    }
	  public String getLockingHost() {
	    return lockingHost;
	  }

	  public String getLockingUser() {
	    return lockingUser;
	  }

	  private IDescriptorValueTransformator getTransformator() {
      return transformator;
    }

	  public void setDescriptorValueTransformator(IDescriptorValueTransformator transformator) {
	      this.transformator = transformator;
	  }

	  public String getServerKey() {
      return serverKey;
    }
    
    /**
     * One socket session to the server for a single unit of work. Every command method requires a
     * prior successful open().
     */
    private class XSeratioConnection
    {
      private SeratioSemaphore semaphore;
      private Logger logger = Logger.getLogger("blueline.seratio");
      private String systemDataBaseName = "SYSTEM";
      private String serverName = null;
      private int port = -1;
      private Socket socket;
      private NewBlockInputStream in;
      private OutputStream out;
      private boolean uncommitedCmds = false;
      private boolean semaphoreOpened = false;
      private IDescriptorValueTransformator transformator;
      private String serverKey = null;
   
      public XSeratioConnection(String serverName, int port,
        IDescriptorValueTransformator transformator, String serverKey)
      {
        this.serverName = serverName;
        this.port = port;
        this.transformator = transformator;
        this.serverKey = serverKey;
        this.semaphore = SeratioSemaphore.getInstance(this.serverKey);
      }
    
      public String toString() 
      {
          return this.serverName + ":" + this.port + " (" 
            + this.systemDataBaseName + ")";
      }
    
      public String getSystemDataBaseName() {
        return systemDataBaseName;
      }
    
      public void setSystemDataBaseName(String systemDataBaseName) {
        this.systemDataBaseName = systemDataBaseName;
      }
      
      public void open() throws SeratioException
      {
        try
        {
    		  // The semaphore comes from the server key and is entered before the socket is
    		  // opened. semaphoreOpened records that close() must leave it.
    		  this.semaphore.enter();
    		  this.semaphoreOpened = true;
          if (BLConfig.getTrace(this.serverKey).isSeratioTrace())
          {
            this.socket = ConnectionFactory.getInstance().openDumpSocket(
              BLConfig.getTrace(this.serverKey).getSeratioTraceDir(), 
              this.serverName +"_"+this.port+"_in_seratio",
              this.serverName +"_"+this.port+"_out_seratio",
              BLConfig.getTrace(this.serverKey).getExtension(), 
              this.serverName, this.port, BLConfig.getSeratio(this.serverKey).getReadTimeOut(),
              BLConfig.getSeratio(this.serverKey).getLingerTime());            
          }
          else
          {
            this.socket = ConnectionFactory.getInstance().openSocket(            
              this.serverName, this.port, BLConfig.getSeratio(this.serverKey).getReadTimeOut(),
              BLConfig.getSeratio(this.serverKey).getLingerTime());
          }
          // A null socket from the factory is turned into an exception, so the later reads and
          // writes never see a missing socket.
          if (this.socket == null) throw new SeratioException("Can't connect to "+
            this.serverName+":"+this.port );
          this.out = new BufferedOutputStream(this.socket.getOutputStream());
          this.in = new NewBlockInputStream(new SuperBufferedInputStream(
            this.socket.getInputStream()));
        } catch (InterruptedException e) {
          logger.error(e);
        }catch (IOException e) {
            logger.error(e);
            throw new SeratioException(e);
        } catch (KeyManagementException e) {
          logger.error(e);
          throw new SeratioException(e);
        } catch (NoSuchAlgorithmException e) {
          logger.error(e);
          throw new SeratioException(e);
        }
      }
      
      /**
       * Order matters: pending updates are rolled back first, while the socket is still open. Then
       * the end block is sent, and out, in and socket are closed. Each close has its own try, so
       * one failure does not skip the rest. The first exception is rethrown only after the
       * semaphore has been left.
       */
      public void close() throws SeratioException
      {
        Exception firstException = null;
        if (this.uncommitedCmds) rollBack();
      	try
		    {
        	if (this.out != null)
        	{
        		this.out.write(SqlCommand.getEndBlock());
        		this.out.flush();
        	}
		    } catch (IOException e) {
		      logger.error(e);
          if (firstException == null) firstException = e;
		    }
        try
        {
        	if ( this.out != null) this.out.close();
        } catch (IOException e) {
          logger.error(e);
          if (firstException == null) firstException = e;
        }
        try
        {
        	if (this.in != null) this.in.close();
        } catch (IOException e) {
          logger.error(e);
          if (firstException == null) firstException = e;
        }
        try
        {
        	if (this.socket != null) this.socket.close();
        } catch (IOException e) {
          logger.error(e);
          if (firstException == null) firstException = e;
        }
    	  this.in = null;
    	  this.out = null;
    	  this.socket = null;
        // Leaves the semaphore only if open() entered it, so closing a connection that never
        // opened does not release a slot it does not hold.
        if (this.semaphoreOpened)
        {
          this.semaphore.leave();
          this.semaphoreOpened = false;
        }
		    if (firstException != null) throw new SeratioException(firstException);
      }
      
      public void commit() throws SeratioException {
    	  // Commit needs an open socket. Calling it before open() or after close() fails.
    	  if (this.socket == null)
    	  {
    		try
    		{
    		  throw new SeratioException("Element not initialised");
    		} catch (SeratioException e) {
    			throw e;
    		}
    	  }
          try
          {
            SqlCommand transCmd = new SqlCommand(this.systemDataBaseName,"commit",this.transformator);
            this.out.write(transCmd.getRawData());
            this.out.flush();
            // The input stream is reset before and after reading the answer, so the next command
            // starts reading at a fresh block.
            this.in.reset();
            ServerAnswer answer = new ServerAnswer(this.in);
            if (answer.getErrorNumber() != null ||
                answer.getErrorString() != null)
            {
              String errStr = "Fehler("+
                    ((answer.getErrorNumber() == null)?"-1":
                      Integer.toString(answer.getErrorNumber().getErrorNumber()))+
                    "):"+((answer.getErrorString() == null)?"Unknown":
                      answer.getErrorString().getErrorString());
              throw new SeratioException(errStr);
            }
            this.in.reset();
            this.uncommitedCmds = false;
          } catch (IOException e) {
            logger.error(e);
             throw new SeratioException(e);
          }
      }
      
      public void rollBack() throws SeratioException {
    	  if (this.socket == null)
    	  {
    		try
    		{
    		  throw new SeratioException("Element not initialised");
    		} catch (SeratioException e) {
    			throw e;
    		}
    	  }
          try
          {
            SqlCommand transCmd = new SqlCommand(this.systemDataBaseName,"rollback",this.transformator);
            this.out.write(transCmd.getRawData());
            this.out.flush();
            this.in.reset();
            ServerAnswer answer = new ServerAnswer(this.in);
            if (answer.getErrorNumber() != null ||
                answer.getErrorString() != null)
            {
              String errStr = "Fehler("+
                    ((answer.getErrorNumber() == null)?"-1":
                      Integer.toString(answer.getErrorNumber().getErrorNumber()))+
                    "):"+((answer.getErrorString() == null)?"Unknown":
                      answer.getErrorString().getErrorString());
              throw new SeratioException(errStr);
            }
            this.in.reset();
          } catch (IOException e) {
            logger.error(e);
             throw new SeratioException(e);
          }
      }
      
      public ResultSet executeQuery(String sqlCmd) throws SeratioException {
    	  if (this.socket == null)
    	  {
    		try
    		{
    		  throw new SeratioException("Element not initialised");
    		} catch (SeratioException e) {
    			throw e;
    		}
    	  }
          try
          {
            ResultSet seratioresult = null;
            SqlCommand sql = new SqlCommand(this.systemDataBaseName,sqlCmd,this.transformator);
            logger.debug("Excecute SqlCmd: >"+sqlCmd+"<");
            this.out.write(sql.getRawData());
            this.out.flush();
            ServerAnswer answer = new ServerAnswer(this.in);
            if (answer.getErrorNumber() != null ||
                answer.getErrorString() != null)
            {
              // Builds "Fehler(<number>):<text>" and uses -1 or "Unknown" for a missing part. For
              // example, error number 42 without text gives "Fehler(42):Unknown".
              String errStr = "Fehler("+
                    ((answer.getErrorNumber() == null)?"-1":
                      Integer.toString(answer.getErrorNumber().getErrorNumber()))+
                    "):"+((answer.getErrorString() == null)?"Unknown":
                      answer.getErrorString().getErrorString());
              throw new SeratioException(errStr);
            }
            // An answer without error but also without a table header cannot be turned into a
            // result set and is rejected.
            if (answer.getTableHeader() == null)
            {
              throw new SeratioException("Unknown data from seratio. No tableheader");
            }
            // The result is built from the header and rows already taken from the answer. The
            // caller reads it after the outer executeQuery has closed the connection.
            seratioresult = new SeratioResult(answer.getTableHeader(),answer.getRows(),
              this.transformator);
            this.in.reset();
            return seratioresult;
          } catch (UnknownHostException e) {
        	  logger.error(e);
              throw new SeratioException("Server ist nicht bekannt: "+e);
          }catch (IOException e) {
        	  logger.error("Error-SeratioCommunication",e);
              throw new SeratioException("Fehler bei der Kommunikation mit dem Server: "+e);
          }
      }
    
      public int executeUpdate(String updtCmd) throws SeratioException {
    	  if (this.socket == null)
    	  {
    		try
    		{
    		  throw new SeratioException("Element not initialised");
    		} catch (SeratioException e) {
    			throw e;
    		}
    	  }
          // -1 is returned when the answer has no row count.
          int result = -1;
          try
          {
            SqlCommand sql = new SqlCommand(this.systemDataBaseName,updtCmd,this.transformator);
            logger.debug("Excecute SqlCmd: >"+updtCmd+"<");
            this.out.write(sql.getRawData());
            this.out.flush();
            // Set before the answer is read, so an update the server rejects is still rolled back
            // when the connection closes.
            this.uncommitedCmds = true;
            ServerAnswer answer = new ServerAnswer(this.in);
            if (answer.getErrorNumber() != null ||
                answer.getErrorString() != null)
            {
              String errStr = "Fehler("+
                    ((answer.getErrorNumber() == null)?"-1":
                    Integer.toString(answer.getErrorNumber().getErrorNumber()))+
                    "):"+((answer.getErrorString() == null)?"Unknown":
                    answer.getErrorString().getErrorString());
              logger.error("XSeratioConnection.executeUpdate: "+errStr);
              throw new SeratioException(errStr);
            }
            // The result stays -1 when the server answer carries no row count.
            if (answer.getRowCount() != null)
            {
              result = answer.getRowCount().getRowCount();
            }
            this.in.reset();
            return result;
          } catch (UnknownHostException e) {
              throw new SeratioException("Server ist nicht bekannt: "+e);
          }catch (IOException e) {
              logger.error("Error-SeratioCommunication",e);
              throw new SeratioException("Fehler bei der Kommunikation mit dem Server: "+e);
          }
      }
    }
  }
  
  private class ServerConnection implements IServerConnection
  {
    private static final String DEFAULT_CHARSET_OEM = "OEM850";
    private static final String DEFAULT_CHARSET_ANSI = "ANSI1252";
  }
}
