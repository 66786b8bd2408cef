package de.ralvilor.bluelineimpl.metadata;

import com.sytavia.blueline.MetaDataException;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.evita.orga.impl.UUID;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IDefaultMetaDataSource;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaData;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;
import de.ralvilor.shared.archiv.util.SeratioSemaphore;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;
import de.ralvilor.shared.seratio.SeratioResult;
import de.ralvilor.shared.seratio.util.NewBlockInputStream;
import de.ralvilor.shared.seratio.util.ServerAnswer;
import de.ralvilor.shared.seratio.util.SqlCommand;
import de.ralvilor.shared.util.SuperBufferedInputStream;
import de.ralvalix.ita.net.ConnectionFactory;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Implementation of the IMetaDataSource.
 * The metadata is stored inside a serato database.
 * Only the APPDATA table will be used.
 *
 */
public class SeratioMetaDataSource implements IDefaultMetaDataSource
{

	/**
	 * All MetaDataTypes that can be handled by this source.
	 */
	protected static final String[] MANAGED_TYPES =
	{
		"DocClassArchive",
		"ArchiveDlgDefinition",
		"DocClassQuery",
		"QueryDlgDefinition",
		"ResultDlgDefinition" };

	/**
	 * The table that contains the required informations.
	 */
	protected static final String META_DATA_TABLE = "APPDATA";

	/**
	 * The attribute name which contains the type of metadata.
	 */
	protected static final String TYPE_ATTRIBUTE = "[DATATYPE]";

	/**
	 * The attribute name of the application. This is used mostly only by BLUELINE.
	 */
	protected static final String APPLICATION_ATTRIBUTE = "[APPID]";

	/**
	 * The attribute name of the instance of metadata. This is the identification
	 * of certain metadata of the named type.
	 */
	protected static final String INSTANCE_ATTRIBUTE = "[DATAID]";

	/**
	 * The unique id of the metadataobject.
	 */
	protected static final String SYSTEMID_ATTRIBUTE = "[SYSTEMID]";

	/**
	 * The attribute with the metadata.
	 */
	protected static final String DATA_ATTRIBUTE = "[DATA]";

	/**
	 * A select statement that selects anything from the database.
	 */
	protected static final String SELECT_TEMPLATE =
		"select "
			+ SYSTEMID_ATTRIBUTE
			+ ", "
			+ APPLICATION_ATTRIBUTE
			+ ", "
			+ TYPE_ATTRIBUTE
			+ ", "
			+ INSTANCE_ATTRIBUTE
			+ ", "
			+ DATA_ATTRIBUTE
			+ " from "
			+ META_DATA_TABLE
			+ " where ";

	/**
	 * Logger.
	 */
	protected Logger logger = Logger.getLogger("blueline.metadata.seratio");

	/**
	 * Special host of the seratio.
	 */
	protected String seratioHost;

	/**
	 * Special port of the seratio.
	 */
	protected int seratioPort;
	/**
	 * Name of the database that contains the metadata.
	 */
	protected String systemDBName;
	
	private IDescriptorValueTransformator transformator = null;
	
	/**
	 * Selects the BLConfig settings and the semaphore used for every connection.
	 */
	private String serverKey; 

	/**
	 * Konstruktor
	 */
	public SeratioMetaDataSource()
	{
		super();
		logger.debug("SeratioMetaDataSource is alive.");
	}

	/**
	 * Initialise the source.
	 *
	 * @param initString the information to contact the seratio. It consist of <ul>
	 * <li> The server name of the seratio
	 * <li> The port of the seratio
	 * <li> the name of the database
	 * </ul>
	 * @throws MetaDataException if an error occurs or the initString is in a wrong format.
	 */
	public void init(String initString, IDescriptorValueTransformator transformator, String serverKey ) throws MetaDataException
	{
		try
		{
			// Expects "host:port:db", for example "srv:4000:SYSTEM". A missing token or a
			// non-numeric port raises MetaDataException. Tokens after the third are ignored.
			StringTokenizer tokens = new StringTokenizer(initString, ":"); //$NON-NLS-1$
			seratioHost = tokens.nextToken();
			seratioPort = Integer.parseInt(tokens.nextToken());
			systemDBName = tokens.nextToken();
			this.transformator = transformator;
			this.serverKey = serverKey;
			logger.debug("SeratioHost:>" + seratioHost + "<;SeratioPort:>" +seratioPort+ "<;SystemDBName:>"  +systemDBName);
		}
		catch (Exception e)
		{
			throw new MetaDataException(
				"Wrong initString (needed is 'seratioServer:seratioPort:SystemDBName') for "
					+ this.getClass().getName()
					+ ":"
					+ initString);
		}
	}

	/***
	 * Answer all types that can be managed by this source.
	 */
	public String[] getManagedTypes()
	{
		return MANAGED_TYPES;
	}

	/**
	 * Answer all MetaData that matches with the described specification.
	 *
	 * @param desc - specification of needed MetaData. If some fields are 'null', they
	 * will be ignored.
	 * @return an array of all MetaData matching the describion. If no such metadata
	 * exists, the array is empty.
	 */
	public IMetaData[] getMetaData(IMetaDataDescriptor desc) throws MetaDataException
	{
		Vector vresult = new Vector();

		try
		{
			// Each call creates its own connection, and each command opens and closes its own
			// socket.
			ISeratioConnection con = new SeratioConnection(seratioHost,seratioPort,this.transformator,serverKey);
			String select = generateSelect(desc);
			logger.debug("Select:>"+select+"<");
			// The rows are read into the answer inside executeQuery before that connection is
			// closed, and the result is built from them.
			ResultSet rset = con.executeQuery(select);
			while (rset.next())
			{
				// Column indices follow SELECT_TEMPLATE: 1 SYSTEMID, 2 APPID, 3 DATATYPE, 4
				// DATAID, 5 DATA. The descriptor takes application, type, instance, systemId in
				// that order. Reordering the template breaks these indices.
				IMetaDataDescriptor rdesc =
					new SeratioMetaDataDescriptor(rset.getString(2),rset.getString(3),rset.getString(4),rset.getString(1));
				IMetaData rmd = new SeratioMetaData(rdesc,rset.getBytes(5));
				vresult.addElement(rmd);
			}
		}
		catch (Exception e)
		{
			logger.error("Error by getMetaData(...).", e);
			throw new MetaDataException(e);
		}

		// No matching rows gives an empty array, never null.
		IMetaData[] result = new IMetaData[vresult.size()];
		vresult.copyInto(result);
		return result;
	}

	/**
	 * Doubles single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String escapeSql(String value)
	{
		// Example: O'Neil becomes O''Neil. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Generate the select for a given MetaData specification.
	 *
	 * @param desc descriptor of the metadata. If some fields are 'null',
	 * they will be ignored.
	 */
	private String generateSelect(IMetaDataDescriptor desc)
	{
		// Conditions are joined with AND in the order application, instance, type. A null field
		// adds no condition. For application "BL" and type "DocClassQuery" the result ends with
		// "where  [APPID] like 'BL' AND  [DATATYPE] like 'DocClassQuery'".
		StringBuffer select = new StringBuffer(SELECT_TEMPLATE);
		boolean isFirst = true;
		if (desc.getApplication() != null)
		{
			if (isFirst == false) select.append(" AND ");
			else isFirst = false;
			// Values are compared with like, so % and _ inside a value act as SQL wildcards.
			select
				.append(" ")
				.append(APPLICATION_ATTRIBUTE)
				.append(" like ")
				.append("'")
				.append(escapeSql(desc.getApplication()))
				.append("'");
		}
		if (desc.getInstance() != null)
		{
			if (isFirst == false) select.append(" AND ");
			else isFirst = false;
			select
				.append(" ")
				.append(INSTANCE_ATTRIBUTE)
				.append(" like ")
				.append("'")
				.append(escapeSql(desc.getInstance()))
				.append("'");
		}
		if (desc.getType() != null)
		{
			if (isFirst == false) select.append(" AND ");
			else isFirst = false;
			select
				.append(" ")
				.append(TYPE_ATTRIBUTE)
				.append(" like ")
				.append("'")
				.append(escapeSql(desc.getType()))
				.append("'");
		}
		if (isFirst)
		{
			// No condition at all: drop the trailing " where " so every row is selected.
			select.setLength(SELECT_TEMPLATE.length() - " where ".length());
		}
		return select.toString();
	}

	/**
	 * Add or update MetaData in this repository.
	 *
	 * @param desc - specification of this metadata object
	 * @param data - metadata itself
	 * @throws MetaDataException if anything goes wrong
	 */
	public void setMetaData(IMetaDataDescriptor desc, InputStream data)
		throws MetaDataException
	{
		// This source is read-only; every call fails.
		throw new MetaDataException(
			"Not implemented");
			
	}


	/**
	 * Create a descriptor instance for this source.
	 *
	 * @return an instance of a descriptor that can be used to describe MetaData
	 * handled by this source.
	 */
	public IMetaDataDescriptor getMetaDataDescriptorInstance()
	{
		return new SeratioMetaDataDescriptor();
	}

	/**
	 * Can the source handle this kind of descriptors.
	 *
	 * @param desc The descriptor to check
	 * @return <code>true</code> if this source can handle this type of descriptor,
	 * otherwise <code>false</code>
	 */
	public boolean canHandle(IMetaDataDescriptor desc)
	{
		// Accepts any descriptor.
		return true;
	}
	
	/**
	 * Every operation opens its own XSeratioConnection and closes it in finally, so no socket or
	 * semaphore slot outlives a single call.
	 */
	private class SeratioConnection implements ISeratioConnection 
	{
		
		private String systemDataBaseName = SeratioMetaDataSource.this.systemDBName;
		private String serverName = null;
		private String serverKey = null;
		private int port = -1;
		private IDescriptorValueTransformator transformator = null;
		
		public SeratioConnection( String serverName,  int port, IDescriptorValueTransformator transformator, String serverKey)
		{
			this.serverName = serverName;
			this.port = port;
			this.transformator = transformator;
			this.serverKey = serverKey;
		}
		
		public boolean isExtendedUserInfoDisabled() 
		{
			return false;
		}
		

		public String toString()
		{
			return serverName + ":" + port + " (" +systemDataBaseName + ")";
		}
		
		/**
		 * @return the systemDataBaseName
		 */
		public String getSystemDataBaseName() 
		{
			return systemDataBaseName;
		}

		/**
		 * @param systemDataBaseName the systemDataBaseName to set
		 */
		public void setSystemDataBaseName(String systemDataBaseName) 
		{
			this.systemDataBaseName = systemDataBaseName;
		}		
		
		public ResultSet executeQuery( String sqlCmd) throws SeratioException 
		{
			XSeratioConnection con = null;
			ResultSet rs = null;
			try
			{
				// Queries are never committed. close() rolls back only when an update was sent.
				con = new XSeratioConnection(this.serverName, this.port,getTransformator(),serverKey);
				con.open();
				rs = con.executeQuery(sqlCmd);
			}
			finally
			{
				if(con != null)
				{
					con.close();
				}
			}
			return rs;		
		}

		public int executeUpdate(String updtCmd) throws SeratioException 
		{
			XSeratioConnection con = null;
			int rs = 0;
			try
			{
				con = new XSeratioConnection(this.serverName, this.port,getTransformator(),serverKey);
				con.open();
				rs = con.executeUpdate(updtCmd);
				// Commit before close(); otherwise uncommitedCmds is still true and close() would
				// roll the update back.
				con.commit();
			}
			catch (SeratioException e)
			{
				if(con != null)
				{
					// The rollback runs before the exception is rethrown, so a failed update
					// leaves no open transaction.
					con.rollBack();
				}
				throw new SeratioException(e);
			}
			finally
			{
				if(con != null)
				{
					con.close();
				}
			}
			return rs;		
		}
		
		private static final String LOCK_TABLE = "SWAAPPLOCK";
		private static final String LOCK_COLUMN_LOCK = "SWAAPPLOCK_LOCK";
		private static final String LOCK_COLUMN_LOCKID = "SWAAPPLOCK_LOCKID";
		private static final String LOCK_COLUMN_CLIENT = "SWAAPPLOCK_CLIENT";
		private static final String LOCK_COLUMN_USER = "SWAAPPLOCK_USER";
		private static final String LOCK_COLUMN_LOCKTYPE = "SWAAPPLOCK_LOCKTYPE";
		private static final String LOCK_VALUE_LOCKTYPE = "All MetaData";
		
		private String lockingUser;
		private String lockingHost;
		
		// lock the MetaData if possible, answers the new lock id.
		// If the MetaData could not be locked, the returned String
		// equals "LOCKED"
		public String lockMetaData(String user, String host, String formerLockId) throws SeratioException
		{
			XSeratioConnection con = null;
			String lockId = "";
			try
			{
				boolean locked = false;
				
				// FOR UPDATE holds the lock row until commit or rollBack on this same connection,
				// so the check below and the following UPDATE cannot interleave with another
				// client doing the same.
				String sqlCmd = 
					"SELECT " +
					LOCK_COLUMN_LOCK + ", " +
					LOCK_COLUMN_LOCKID + ", " +
					LOCK_COLUMN_CLIENT + ", " +
					LOCK_COLUMN_USER + 
					" FROM " + LOCK_TABLE + " WHERE " + LOCK_COLUMN_LOCKTYPE + " = '" + LOCK_VALUE_LOCKTYPE + "'" +
					" FOR UPDATE"
					;
				con = new XSeratioConnection(this.serverName, this.port,getTransformator(),serverKey);
				con.open();
				
				ResultSet rs = con.executeQuery(sqlCmd);
				rs = con.executeQuery(sqlCmd);
				while(rs.next())
				{
					int index = 1;
					String lock = rs.getString(index++);
					String lockid = rs.getString(index++);
					// A lock counts as foreign only when its flag is "1" and its id differs from
					// formerLockId, so a caller passing its own current id gets a fresh id instead
					// of "LOCKED". formerLockId must not be null.
					if("1".equals(lock)&&!formerLockId.equals(lockid))
					{
						// locked by another client
						lockingHost = rs.getString(index++);
						lockingUser = rs.getString(index++);
						locked = true;
					}
				}
				rs.close();
				
				if(locked)
				{
					lockId = "LOCKED";
					// Rolling back ends the transaction and releases the row lock taken by FOR
					// UPDATE.
					con.rollBack();
				}
				else
				{
					// Every successful lock gets a new id. host and user are escaped because they
					// come from the caller.
					lockId = UUID.randomUUID().toMsIDString();
					
					sqlCmd = 
						"UPDATE " + LOCK_TABLE + 
						" SET " + 
						LOCK_COLUMN_LOCK + " = '1', " +
						LOCK_COLUMN_LOCKID + " = '" + lockId + "', " +
						LOCK_COLUMN_CLIENT + " = '" + escapeSql(host) + "', " +
						LOCK_COLUMN_USER + " = '" + escapeSql(user) + "'" +
						" WHERE " + LOCK_COLUMN_LOCKTYPE + " = '" + LOCK_VALUE_LOCKTYPE + "' ";
					// Updates every row of this lock type, not only the row that was read.
					con.executeUpdate(sqlCmd);
					con.commit();
				}
			}
			catch(SQLException e)
			{
				if(con != null)
				{
					con.rollBack();
				}
				throw new SeratioException(e);				
			}
			catch (SeratioException e)
			{
				if(con != null)
				{
					con.rollBack();
				}
				throw new SeratioException(e);
			}
			finally
			{
				if(con != null)
				{
					con.close();
				}
			}
			return lockId;		
		}
		
		public boolean checkLock(String lockId) throws SeratioException
		{
			XSeratioConnection con = null;
			boolean lockExists = false;
			try
			{
				String sqlCmd = 
					"SELECT " +
					LOCK_COLUMN_LOCK + ", " +
					LOCK_COLUMN_LOCKID + ", " +
					LOCK_COLUMN_CLIENT + ", " +
					LOCK_COLUMN_USER + 
					" FROM " + LOCK_TABLE + " WHERE " + LOCK_COLUMN_LOCKTYPE + " = '" + LOCK_VALUE_LOCKTYPE + "'";
				con = new XSeratioConnection(this.serverName, this.port,getTransformator(),serverKey);
				con.open();
				
				ResultSet rs = con.executeQuery(sqlCmd);
				while(rs.next())
				{
					int index = 1;
					String lock = rs.getString(index++);
					String lockid = rs.getString(index++);
					// True only when the flag is "1" and the stored id equals lockId. lockId must
					// not be null.
					if("1".equals(lock)&&lockId.equals(lockid))
					{
						lockExists = true;
					}
				}
				rs.close();				
			}
			catch(SQLException e)
			{
				if(con != null)
				{
					con.rollBack();
				}
				throw new SeratioException(e);				
			}
			catch (SeratioException e)
			{
				if(con != null)
				{
					con.rollBack();
				}
				throw new SeratioException(e);
			}
			finally
			{
				if(con != null)
				{
					con.close();
				}
			}
			return lockExists;		
		}
				
		public void unlockMetaData() throws SeratioException
		{	
			XSeratioConnection con = null;
			try
			{
				// Clears the lock without checking its id, so it releases a lock held by any
				// client.
				String sqlCmd = 
					"UPDATE " + LOCK_TABLE + 
					" SET " + 
						LOCK_COLUMN_LOCK + " = '0', " +
						LOCK_COLUMN_LOCKID + " = '', " +
						LOCK_COLUMN_CLIENT + " = '', " +
						LOCK_COLUMN_USER + " = ''" +
					" WHERE " + LOCK_COLUMN_LOCKTYPE + " = '" + LOCK_VALUE_LOCKTYPE + "' ";
				con = new XSeratioConnection(this.serverName, this.port,getTransformator(),serverKey);
				con.open();
				
				con.executeUpdate(sqlCmd);
				con.commit();		
			}
			catch(SeratioException e)
			{
				if(con != null)
				{
					con.rollBack();
				}
				throw new SeratioException(e);	
			}
			finally
			{
				if(con != null)
				{
					con.close();
				}
			}
		}
		public String getLockingHost() {
			return this.lockingHost;
		}
		public String getLockingUser() {
			return lockingUser;
		}
		
		/**
		 * @return the transformator
		 */
		private IDescriptorValueTransformator getTransformator() {
			return transformator;
		}

		/**
		 * @param transformator the transformator to set
		 */
		public void setDescriptorValueTransformator(IDescriptorValueTransformator transformator) {
			this.transformator = transformator;
		}

		public String getServerKey()
		{
			return this.serverKey;
		}
		
		/**
		 * Wraps one socket to the server. open() must be called before any command, and close()
		 * must follow it.
		 */
		private class XSeratioConnection
		{
			private SeratioSemaphore semaphore;
		
			private Logger logger = Logger.getLogger("blueline.seratio");
		
			/**
			 * Commands go to the database of the enclosing connection unless setSystemDataBaseName is called.
			 */
			private String systemDataBaseName = SeratioConnection.this.systemDataBaseName;
			private String serverName = null;
			private int port = -1;
		
			private Socket socket;
			private NewBlockInputStream in;
			private OutputStream out;

			private boolean uncommitedCmds = false;
			private boolean semaphoreOpened = false;
			private IDescriptorValueTransformator transformator = null;
			private String serverKey = null;
	
			public XSeratioConnection( String serverName,  int port, IDescriptorValueTransformator transformator, String serverKey)
			{
				this.serverName = serverName;
				this.port = port;
				this.transformator = transformator;
				this.serverKey = serverKey;
				// The semaphore is shared per serverKey. open() enters it and close() leaves it,
				// which limits how many connections to one server are open at once.
				semaphore = SeratioSemaphore.getInstance(this.serverKey);
			}
		
			public String toString()
			{
				return serverName + ":" + port + " (" +systemDataBaseName + ")";
			}
		
			/**
			 * @return the systemDataBaseName
			 */
			public String getSystemDataBaseName() 
			{
				return systemDataBaseName;
			}

			/**
			 * @param systemDataBaseName the systemDataBaseName to set
			 */
			public void setSystemDataBaseName(String systemDataBaseName) 
			{
				this.systemDataBaseName = systemDataBaseName;
			}		
		
			public void open() throws SeratioException
			{
				try
				{
					semaphore.enter();					
					semaphoreOpened = true;
					// With tracing on, traffic is recorded to files in the trace directory. For
					// host "srv" and port 4000 the names are "srv_4000_in_seratio" and
					// "srv_4000_out_seratio".
					if(BLConfig.getTrace(this.serverKey).isSeratioTrace() == true)
					{
						socket = ConnectionFactory.getInstance().openDumpSocket(
							BLConfig.getTrace(this.serverKey).getSeratioTraceDir(),
							new StringBuffer().append(serverName).append("_").append(port)
								.append("_in_seratio").toString(),
							new StringBuffer().append(serverName).append("_").append(port)
								.append("_out_seratio").toString(),
							BLConfig.getTrace(this.serverKey).getExtension(), 
							serverName,	port,
							BLConfig.getSeratio(this.serverKey).getReadTimeOut(), 
							BLConfig.getSeratio(this.serverKey).getLingerTime());
					}
					else
					{

						socket = ConnectionFactory.getInstance().openSocket(serverName, port, 
							BLConfig.getSeratio(this.serverKey).getReadTimeOut(), BLConfig.getSeratio(this.serverKey).getLingerTime());
					}
		
					// A null socket from the factory is treated as a failed connect.
					if (socket == null)
					{
						throw new SeratioException("Can't connect to " + serverName + ":" +port);
					}
					out = new BufferedOutputStream(socket.getOutputStream());
					in = new NewBlockInputStream(new SuperBufferedInputStream(socket.getInputStream()));
		
				}
				catch (InterruptedException e)
				{
					logger.error(e);
					Thread.currentThread().interrupt();
					throw new SeratioException(e);
				}
				catch (IOException e)
				{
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
			
	//		 close the current connection
			public void close() throws SeratioException
			{
				// Each close step runs even if an earlier one fails. Only the first error is
				// rethrown, and only after the streams are dropped and the semaphore is left.
				Exception firstException = null;
				// Uncommitted updates are rolled back before the end block is sent, so closing
				// never keeps half-done changes.
				if (uncommitedCmds)
				{
					try
					{
						rollBack();
					}
					catch (SeratioException e)
					{
						logger.error(e);
						firstException = e;
					}
				}
				try
				{
					if (out != null)
					{
						// The end block tells the server the session is over before the streams
						// are closed.
						out.write(SqlCommand.getEndBlock());
						out.flush();
					}
				}
				catch (IOException e)
				{
					logger.error(e);
					if (firstException == null)
					{
						firstException = e;
					}
				}
				try
				{
					if (out != null)
						out.close();
				}
				catch (IOException e)
				{
					logger.error(e);
					if (firstException == null)
					{
						firstException = e;
					}
				}
				try
				{
					if (in != null)
						in.close();
				}
				catch (IOException e)
				{
					logger.error(e);
					if (firstException == null)
					{
						firstException = e;
					}
				}
				try
				{
					if (socket != null)
						socket.close();
				}
				catch (IOException e)
				{
					logger.error(e);
					if (firstException == null)
					{
						firstException = e;
					}
				}
				in = null;
				// With socket set back to null, any later call on this instance fails with
				// "Element not initialised" until open() runs again.
				out = null;
				socket = null;
				// The flag makes leave() run only once per enter(), and not at all if enter()
				// never succeeded.
				if (semaphoreOpened)
				{
					semaphore.leave();
					semaphoreOpened = false;
				}
				if (firstException != null)
				{
					throw new SeratioException(firstException);
				}
			}
			
	//		 commit the current transaction
			public void commit() throws SeratioException
			{
				if (socket == null)
				{
					throw new SeratioException("Element not initialised");
				}
				try
				{
					SqlCommand transCmd = new SqlCommand(systemDataBaseName, "commit", transformator);
					out.write(transCmd.getRawData());
					// The output is buffered. Without flush() the command could stay in the buffer
					// while the answer is awaited.
					out.flush();
					in.reset();
					ServerAnswer answer = new ServerAnswer(in);
					// Either an error number or an error text marks failure. With number 5 and no
					// text the message is "Fehler(5):Unknown". With text only, the number shows as
					// -1.
					if (answer.getErrorNumber() != null || answer.getErrorString() != null)
					{
						String errStr =
							"Fehler("
								+ (answer.getErrorNumber() == null ? "-1" : Integer.toString(answer.getErrorNumber().getErrorNumber()))
								+ "):"
								+ (answer.getErrorString() == null ? "Unknown" : answer.getErrorString().getErrorString());
						throw new SeratioException(errStr);
					}
					in.reset();
					uncommitedCmds = false;
				}
				catch (IOException e)
				{
					logger.error(e);
					throw new SeratioException(e);				
				}
			}
			
	//		 roll back the current transaction
			public void rollBack() throws SeratioException
			{
				if (socket == null)
				{
					throw new SeratioException("Element not initialised");
				}
				try
				{
					SqlCommand transCmd = new SqlCommand(systemDataBaseName, "rollback", transformator);
					out.write(transCmd.getRawData());
					out.flush();
					in.reset();
					ServerAnswer answer = new ServerAnswer(in);
					if (answer.getErrorNumber() != null || answer.getErrorString() != null)
					{
						String errStr =
							"Fehler("
								+ (answer.getErrorNumber() == null ? "-1" : Integer.toString(answer.getErrorNumber().getErrorNumber()))
								+ "):"
								+ (answer.getErrorString() == null ? "Unknown" : answer.getErrorString().getErrorString());
						throw new SeratioException(errStr);
					}
					in.reset();
				}
				catch (IOException e)
				{
					logger.error(e);
					throw new SeratioException(e);				
				}
			}
		
			public ResultSet executeQuery(String sqlCmd) throws SeratioException
			{
				if (socket == null)
				{
					throw new SeratioException("Element not initialised");
				}
				try
				{
					ResultSet seratioresult = null;
					SqlCommand sql = new SqlCommand(systemDataBaseName, sqlCmd,this.transformator);
					logger.debug("Excecute SqlCmd: >" + sqlCmd + "<");
					out.write(sql.getRawData());
					out.flush();
					ServerAnswer answer = new ServerAnswer(in);
					if (answer.getErrorNumber() != null || answer.getErrorString() != null)
					{
						String errStr =
							"Fehler("
								+ (answer.getErrorNumber() == null ? "-1" : Integer.toString(answer.getErrorNumber().getErrorNumber()))
								+ "):"
								+ (answer.getErrorString() == null ? "Unknown" : answer.getErrorString().getErrorString());
						throw new SeratioException(errStr);
					}
					// A query answer must carry a table header, even when no error was reported.
					if (answer.getTableHeader() == null)
					{
						throw new SeratioException("Unknown data from seratio. No tableheader");
					}
					seratioresult = new SeratioResult(answer.getTableHeader(), answer.getRows(),this.transformator);
					in.reset();
					return seratioresult;
				}
				catch (UnknownHostException e)
				{
					logger.error(e);
					throw new SeratioException("Server ist nicht bekannt: " + e);
				}
				catch (IOException e)
				{
					logger.error("Error-SeratioCommunication",e);
					throw new SeratioException("Fehler bei der Kommunikation mit dem Server: " + e);
				}
			}
			
	//		 execute a update statement and answer the number of updated rows
			public int executeUpdate(String updtCmd) throws SeratioException
			{
				if (socket == null)
				{
					throw new SeratioException("Element not initialised");
				}
				// Stays -1 when the server sends no row count.
				int result = -1;
				try
				{
					SqlCommand sql = new SqlCommand(systemDataBaseName, updtCmd,transformator);
						
					logger.debug("Excecute SqlCmd: >" + updtCmd + "<");
					out.write(sql.getRawData());
					out.flush();
					// The flag is set as soon as the command is sent, before the answer is
					// checked, so close() rolls back even an update the server reported as failed.
					uncommitedCmds = true;
					ServerAnswer answer = new ServerAnswer(in);
					if (answer.getErrorNumber() != null || answer.getErrorString() != null)
					{
						String errStr =
							"Fehler("
								+ (answer.getErrorNumber() == null ? "-1" : Integer.toString(answer.getErrorNumber().getErrorNumber()))
								+ "):"
								+ (answer.getErrorString() == null ? "Unknown" : answer.getErrorString().getErrorString());
						logger.error("XSeratioConnection.executeUpdate: " + errStr);
						throw new SeratioException(errStr);
					}
					if (answer.getRowCount() != null)
					{
						result = answer.getRowCount().getRowCount();
					}
					in.reset();
					return result;
				}
				catch (UnknownHostException e)
				{
					throw new SeratioException("Server ist nicht bekannt: " + e);
				}
				catch (IOException e)
				{
					logger.error("Error-SeratioCommunication",e);
					throw new SeratioException("Fehler bei der Kommunikation mit dem Server: " + e);
				}
			}			
		}
	}
}
