/*
 * Reads metadata records from the SWAAPPDATA table of a Seratio server over a socket, and keeps a
 * lock over all metadata in the SWAAPPLOCK table. init parses the host, port and system database
 * name. getMetaData then turns a descriptor's non-null fields into a select, runs it through the
 * inner SeratioConnection and wraps each row in a SeratioMetaData. SeratioConnection opens a fresh
 * XSeratioConnection for every query, update or lock call and closes it in a finally block, so no
 * socket outlives a call. XSeratioConnection holds the SeratioSemaphore obtained for serverKey
 * from open to close. It writes SqlCommand blocks to the socket and turns any error the
 * ServerAnswer reports into a SeratioException.
 */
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
 * Metadata source backed by a Seratio server; init must run before getMetaData, because the
 * constructor leaves host, port and database name unset (null, 0, null).
 */
public class SWASeratioMetaDataSource implements IDefaultMetaDataSource
{
  /**
   * getManagedTypes returns this array itself, not a copy, so every caller sees the same instance.
   */
  protected static final String[] MANAGED_TYPES = { "DocClassArchive", "ArchiveDlgDefinition", "DocClassQuery", "QueryDlgDefinition", "ResultDlgDefinition"};

  
  public static final String META_DATA_TABLE       = "SWAAPPDATA";

  /**
   * Every column name is wrapped in square brackets, e.g. TYPE_ATTRIBUTE is
   * "[SWAAPPDATA_DATATYPE]"; the lock columns further down are not bracketed.
   */
  public static final String TYPE_ATTRIBUTE        = '[' + META_DATA_TABLE + "_DATATYPE"  + ']';
  public static final String APPLICATION_ATTRIBUTE = '[' + META_DATA_TABLE + "_APPID"     + ']';
  public static final String INSTANCE_ATTRIBUTE    = '[' + META_DATA_TABLE + "_DATAID"    + ']';
  public static final String SYSTEMID_ATTRIBUTE    = '[' + META_DATA_TABLE + "_SYSTEMID"  + ']';
  public static final String DATA_ATTRIBUTE        = '[' + META_DATA_TABLE + "_DATA"      + ']';
  public static final String NAME_ATTRIBUTE        = '[' + META_DATA_TABLE + "_NAME"      + ']';

  /**
   * Column order is 1 system id, 2 application, 3 data type, 4 data id, 5 data; getMetaData reads
   * by these positions, so reordering here means changing those reads and DATA_ATTRIBUTE_COLUMN.
   * The trailing " where " is cut off by generateSelect when no condition is added.
   */
  public static final String SELECT_TEMPLATE                = "select "+SYSTEMID_ATTRIBUTE+", "+APPLICATION_ATTRIBUTE+", "+TYPE_ATTRIBUTE+", "+INSTANCE_ATTRIBUTE+", "+DATA_ATTRIBUTE+" from " + META_DATA_TABLE + " where ";
  /**
   * 1-based position of DATA_ATTRIBUTE in SELECT_TEMPLATE, as ResultSet indexes are 1-based.
   */
  public static final int    DATA_ATTRIBUTE_COLUMN          = 5;
  
  public static final String BLUELINE_APP_ID       = "{98841D6D-0612-4B02-B27D-C892962BD75F}";

  /**
   * The logger.
   */
  protected Logger       logger = Logger.getLogger("blueline.metadata.seratio");
  /**
   * Connection settings filled by init; each SeratioConnection created in getMetaData copies host,
   * port, transformator and serverKey, and reads systemDBName from this outer instance in its
   * constructor.
   */
  protected String       seratioHost;
  protected int          seratioPort;
  protected String       systemDBName;
  private IDescriptorValueTransformator transformator = null;
  private String serverKey;

  public SWASeratioMetaDataSource()
  {
    logger.debug("SeratioMetaDataSource is alive.");
  }


  /**
   * Parses "host:port:db" with StringTokenizer, which skips empty tokens: "srv::SYSDB" yields
   * "srv" and "SYSDB", so parsing "SYSDB" as the port fails. A missing token, a bad port or a null
   * string all end in the catch and become a MetaDataException. Tokens after the third are
   * ignored. Fields set before the failing token keep their new values.
   */
  public void init(String initString, IDescriptorValueTransformator transformator, String serverKey) throws MetaDataException
  {
    try
    {
      // initString have to be in the form seratioServer:seratioPort:SystemDBName
      StringTokenizer tokens = new StringTokenizer(initString, ":");
      seratioHost       = tokens.nextToken();
      seratioPort       = Integer.parseInt(tokens.nextToken());
      systemDBName      = tokens.nextToken();
      this.transformator = transformator;
      this.serverKey     = serverKey;
      logger.debug("SeratioHost:>" + seratioHost + "<;SeratioPort:>" + seratioPort + "<;SystemDBName:>" + systemDBName);
    } catch (Exception e)
    {
      throw new MetaDataException("Wrong initString " + '(' + "needed is 'seratioServer:seratioPort:SystemDBName'" + ')' + " for " + this.getClass().getName() + ':' + initString);
    }

  }

  /**
   * Hands out the shared MANAGED_TYPES array.
   */
  public String[] getManagedTypes()
  {
    return MANAGED_TYPES;
  }

  /**
   * Each call builds its own SeratioConnection, so calls share no socket. Any failure, including
   * one halfway through the rows, is logged and rethrown as MetaDataException, and no partial
   * array is returned. A query with no matching rows gives a zero-length array.
   */
  public IMetaData[] getMetaData(IMetaDataDescriptor desc) throws MetaDataException
  {

    Vector vresult = new Vector();
    try
    {
      ISeratioConnection con = new SeratioConnection(seratioHost, seratioPort, transformator, serverKey);
      String select = generateSelect(desc);
      logger.debug("Select:>" + select + '<');
      ResultSet rset = con.executeQuery(select);

      while (rset.next())
      {
        // Maps result columns into the descriptor in the order 2 application, 3 type, 4 data id, 1
        // system id; the payload bytes come from column 5.
        IMetaDataDescriptor rdesc = new SeratioMetaDataDescriptor(rset.getString(2), rset.getString(3), rset.getString(4), rset.getString(1));
        IMetaData rmd  = new SeratioMetaData(rdesc, rset.getBytes(DATA_ATTRIBUTE_COLUMN));        
        vresult.addElement(rmd);
      }

    } catch (Exception e)
    {
      logger.error("Error by getMetaData(...).",e);
      throw new MetaDataException(e);
    }
    // The Vector is copied into an array sized exactly to the rows read.
    IMetaData[] result = new IMetaData[vresult.size()];
    vresult.copyInto(result);
    return result;
  }

  /**
   * Doubles single quotes so the value can be placed inside an SQL string literal.
   */
  private static String escapeSql(String value)
  {
    // Example: "O'Neil" becomes "O''Neil". A null value stays null, and StringBuffer.append then
    // writes the text "null".
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Adds one "like" condition for each non-null of application, instance and type, in that order,
   * joined with AND. Because the values are LIKE patterns, % and _ inside them match as SQL
   * wildcards. Example: application "A", instance null, type "T" gives "... where
   * [SWAAPPDATA_APPID] like 'A' AND  [SWAAPPDATA_DATATYPE] like 'T'". With all three null, no
   * filter remains and every row is selected.
   */
  private String generateSelect(IMetaDataDescriptor desc)
  {
    StringBuffer select = new StringBuffer(SELECT_TEMPLATE);

    // Stays true until the first condition is written; it decides both whether " AND " is needed
    // and whether the where clause is removed at the end.
    boolean isFirst = true;
    	
    if (desc.getApplication() != null)
    {
      if (!isFirst)
      {
        select.append(" AND ");
      }
      else
      {
        // next round (or next usages) we need must also use the AND
        isFirst = false;
      }
      select.append(' ')
            .append(APPLICATION_ATTRIBUTE)
            .append(" like ")
            .append('\'')
            .append(escapeSql(desc.getApplication()))
            .append('\'');
    }

    if (desc.getInstance() != null)
    {
      if (!isFirst)
      {
        select.append(" AND ");
      }
      else
      {
        isFirst = false;
      }

      select.append(' ')
            .append(INSTANCE_ATTRIBUTE)
            .append(" like ")
            .append('\'')
            .append(escapeSql(desc.getInstance()))
            .append('\'');
    }

    if (desc.getType() != null)
    {
      if (!isFirst)
      {
        select.append(" AND ");
      }
      else
      {
        isFirst = false;
      }

      select.append(' ')
            .append(TYPE_ATTRIBUTE)
            .append(" like ")
            .append('\'')
            .append(escapeSql(desc.getType()))
            .append('\'');
    }
    // No condition was added, so the 7 characters of " where " at the end of SELECT_TEMPLATE are
    // cut off, leaving a plain select over the whole table.
    if (isFirst)
    {
      select.setLength(select.length() - " where ".length());
    }
    return select.toString();
  }

  public void setMetaData(IMetaDataDescriptor desc, InputStream data) throws MetaDataException
  {
    throw new MetaDataException("Not implemented");

  }

  /**
   * Every call returns a new SeratioMetaDataDescriptor, so callers never share a descriptor
   * instance.
   */
  public IMetaDataDescriptor getMetaDataDescriptorInstance()
  {
    return new SeratioMetaDataDescriptor();
  }

  public boolean canHandle(IMetaDataDescriptor desc)
  {
    // kann alles vorerst
    return true;
  }

  /**
   * Non-static inner class: it reads the outer systemDBName when constructed. Each public
   * operation opens a separate XSeratioConnection and always closes it in finally, so every
   * operation is one round of open, work and close.
   */
  private class SeratioConnection implements ISeratioConnection
  {
    /**
     * The "SYSTEM" default is always replaced in the constructor by the outer systemDBName.
     */
    private String                         systemDataBaseName = "SYSTEM";
    private String                         serverName         = null;
    private String                         serverKey          = null;
    private int                            port               = -1;
    private IDescriptorValueTransformator  transformator      = null;

    // Constants for lock table and comuns
    private static final String            LOCK_TABLE                        = "SWAAPPLOCK";
    /**
     * Every lock statement addresses the single row whose LOCKTYPE equals LOCK_VALUE_LOCKTYPE.
     */
    private static final String            LOCK_COLUMN_LOCK                  = LOCK_TABLE + "_LOCK";
    private static final String            LOCK_COLUMN_LOCKID                = LOCK_TABLE + "_LOCKID";
    private static final String            LOCK_COLUMN_CLIENT                = LOCK_TABLE + "_CLIENT";
    private static final String            LOCK_COLUMN_USER                  = LOCK_TABLE + "_USER";
    private static final String            LOCK_COLUMN_LOCKTYPE              = LOCK_TABLE + "_LOCKTYPE";
    private static final String            LOCK_VALUE_LOCKTYPE               = "All MetaData";

    /**
     * Set only by lockMetaData when it finds a lock held under another id; never reset, so after a
     * successful lock they still hold the last recorded holder.
     */
    private String                         lockingUser;
    private String                         lockingHost;

    public SeratioConnection(String serverName, int port, IDescriptorValueTransformator transformator, String serverKey)
    {
      // Reads the outer instance's systemDBName; the serverName and port arguments are stored as
      // given.
      this.systemDataBaseName = systemDBName;
      this.serverName     = serverName;
      this.port           = port;
      this.transformator  = transformator;
      this.serverKey      = serverKey;
    }

    @Override
    public boolean isExtendedUserInfoDisabled()
    {
      return false; // just override
    }

    @Override
    public String toString()
    {
      return serverName + ":" + port + " " + '(' + systemDataBaseName + ')';
    }

    public String getSystemDataBaseName()
    {
      return this.systemDataBaseName;
    }

    public void setSystemDataBaseName(String systemDataBaseName)
    {
      this.systemDataBaseName = systemDataBaseName;
    }

    /**
     * The returned result is the SeratioResult that XSeratioConnection builds from the server
     * answer's table header and rows. The socket is closed in finally before returning, and also
     * when the query throws.
     */
    public ResultSet executeQuery(String sqlCmd) throws SeratioException
    {
      XSeratioConnection con = null;
      ResultSet rs = null;
      try
      {
        con = new XSeratioConnection(serverName, port, getTransformator(), serverKey);
        con.open();
        rs = con.executeQuery(sqlCmd);
      }
      finally
      {
        if (con != null)
          con.close();
      }

      return rs;
    }

    /**
     * Commits on success and returns the row count, or -1 when the answer carries none. On
     * SeratioException it rolls back, then rethrows the error wrapped. If rollBack itself throws,
     * that exception replaces the original one.
     */
    public int executeUpdate(String updtCmd) throws SeratioException
    {
      XSeratioConnection con = null;
      int rs = 0;
      try
      {
        con = new XSeratioConnection(serverName, port, getTransformator(), serverKey);
        con.open();

        rs = con.executeUpdate(updtCmd);
        con.commit();
      }
      catch (SeratioException e)
      {
        if (con != null)
          con.rollBack();

        throw new SeratioException(e);
      }
      finally
      {
        if (con != null)
          con.close();
      }

      return rs;
    }

    /**
     * lock all meta data
     */
    @Override
    public String lockMetaData(String user, String host, String formerLockId) throws SeratioException
    {
      XSeratioConnection con = null;
      String lockId = "";
      try
      {
        boolean locked = false;
        String sqlCmd = "SELECT " +
                        LOCK_COLUMN_LOCK + ", " +
                        LOCK_COLUMN_LOCKID + ", " +
                        LOCK_COLUMN_CLIENT + ", " +
                        LOCK_COLUMN_USER + " FROM " +
                        LOCK_TABLE + " WHERE " +
                        LOCK_COLUMN_LOCKTYPE + " = '" + LOCK_VALUE_LOCKTYPE + "' FOR UPDATE";
        con = new XSeratioConnection(serverName, port, getTransformator(), serverKey);
        con.open();

        ResultSet rs = con.executeQuery(sqlCmd);
        rs = con.executeQuery(sqlCmd);
        while (rs.next())
        {
          int index = 1;
          String lock = rs.getString(index++);
          String lockid = rs.getString(index++);
          if (("1".equals(lock)) && !(formerLockId.equals(lockid)))
          {
            // The CLIENT column (index 3) becomes the host and USER (index 4) becomes the user, in
            // select order.
            lockingHost = rs.getString(index++);
            lockingUser = rs.getString(index++);
            locked = true;
          }
        }
        rs.close();

        if (locked)
        {
          // Callers tell this sentinel apart from a real id; the holder is then available from
          // getLockingHost and getLockingUser.
          lockId = "LOCKED";
          con.rollBack();
        }
        else
        {
          // The id comes from UUID.randomUUID().toMsIDString(); checkLock later compares against
          // this exact string.
          lockId = UUID.randomUUID().toMsIDString();

          sqlCmd = "UPDATE " +
          LOCK_TABLE + " SET " + 
          LOCK_COLUMN_LOCK + " = '1', " +
          LOCK_COLUMN_LOCKID + " = '" + lockId + "', " +
          LOCK_COLUMN_CLIENT + " = '" + escapeSql(host) + "', " +
          LOCK_COLUMN_USER + " = '" + escapeSql(user) + "'" +
          " WHERE " + LOCK_COLUMN_LOCKTYPE + " = '" + LOCK_VALUE_LOCKTYPE + "' ";
          con.executeUpdate(sqlCmd);
          con.commit();
        }

      }
      catch (SQLException e)
      {
        if (con != null)
          con.rollBack();

        throw new SeratioException(e);
      }
      catch (SeratioException e)
      {
        if (con != null)
          con.rollBack();

        throw new SeratioException(e);
      }
      finally
      {
        if (con != null)
          con.close();
      }

      return lockId;
    }

    /**
     * check if all meta data are locked
     */
    @Override
    public boolean checkLock(String lockId) throws SeratioException
    {
      XSeratioConnection con = null;
      boolean lockExists = false;
      try
      {
        String sqlCmd = "SELECT " + LOCK_COLUMN_LOCK + ", " + LOCK_COLUMN_LOCKID + ", " + LOCK_COLUMN_CLIENT + ", " + LOCK_COLUMN_USER + " FROM " + LOCK_TABLE + " WHERE " + LOCK_COLUMN_LOCKTYPE + " = '" + LOCK_VALUE_LOCKTYPE + "'";
        con = new XSeratioConnection(serverName, port, getTransformator(), serverKey);
        con.open();

        ResultSet rs = con.executeQuery(sqlCmd);
        while (rs.next())
        {
          int index = 1;
          String lock = rs.getString(index++);
          String lockid = rs.getString(index++);
          if ("1".equals(lock) && lockId.equals(lockid))
          {
            lockExists = true;
          }
        }
        rs.close();
      }
      catch (SQLException e)
      {
        if (con != null)
          con.rollBack();

        throw new SeratioException(e);
      }
      catch (SeratioException e)
      {
        if (con != null)
          con.rollBack();

        throw new SeratioException(e);
      }
      finally
      {
        if (con != null)
          con.close();
      }

      return lockExists;
    }

    @Override
    public void unlockMetaData() throws SeratioException
    {
      XSeratioConnection con = null;
      try
      {
        String sqlCmd = "UPDATE " +
        LOCK_TABLE + " SET " +
        LOCK_COLUMN_LOCK + " = '0', " +
        LOCK_COLUMN_LOCKID + " = '', " +
        LOCK_COLUMN_CLIENT + " = '', " +
        LOCK_COLUMN_USER + " = '' WHERE " +
        LOCK_COLUMN_LOCKTYPE + " = '" + LOCK_VALUE_LOCKTYPE + "' ";

        con = new XSeratioConnection(serverName, port, getTransformator(), serverKey);
        con.open();

        con.executeUpdate(sqlCmd);
        con.commit();
      }
      catch (SeratioException e)
      {
        if (con != null)
          con.rollBack();

        throw new SeratioException(e);
      }
      finally
      {
        if (con != null)
          con.close();
      }
    }

    @Override
    public String getLockingHost()
    {
      return lockingHost;
    }

    @Override
    public String getLockingUser()
    {
      return lockingUser;
    }

    /**
     * Passed to every XSeratioConnection created afterwards; setDescriptorValueTransformator only
     * affects connections opened later.
     */
    private IDescriptorValueTransformator getTransformator()
    {
      return transformator;
    }

    @Override
    public void setDescriptorValueTransformator(IDescriptorValueTransformator transformator)
    {
      this.transformator = transformator;
    }

    @Override
    public String getServerKey()
    {
      return serverKey;
    }

    /**
     * One socket and one semaphore permit per instance. The required order is open, then
     * executeQuery or executeUpdate, then commit or rollBack, then close. Before open or after
     * close, commit, rollBack and both execute methods throw "Element not initialised".
     * uncommitedCmds is set by executeUpdate and cleared only by a successful commit; close rolls
     * back while it is set.
     */
    private class XSeratioConnection
    {
      private SeratioSemaphore               semaphore;
      private Logger                         logger = Logger.getLogger("blueline.seratio");
      private String                         systemDataBaseName = "SYSTEM";
      private String                         serverName = null;
      private int                            port = -1;
      private Socket                         socket;
      private NewBlockInputStream            in;
      private OutputStream                   out;
      private boolean                        uncommitedCmds      = false;
      private boolean                        semaphoreOpened     = false;
      private IDescriptorValueTransformator  transformator       = null;
      private String                         serverKey           = null;

      public XSeratioConnection(String serverName, int port, IDescriptorValueTransformator transformator, String serverKey)
      {
        this.serverName     = serverName;
        this.port           = port;
        this.transformator  = transformator;
        this.serverKey      = serverKey;

        // Copies the enclosing connection's database name; every SqlCommand built here is
        // addressed to it.
        this.systemDataBaseName = SeratioConnection.this.systemDataBaseName;
        // The semaphore is only looked up here; it is entered in open and left in close.
        semaphore = SeratioSemaphore.getInstance(serverKey);
      }

      @Override
      public String toString()
      {
        return serverName + ":" + port + " " + '(' + systemDataBaseName + ')';
      }

      public String getSystemDataBaseName()
      {
        return systemDataBaseName;
      }

      public void setSystemDataBaseName(String systemDataBaseName)
      {
        this.systemDataBaseName = systemDataBaseName;
      }

      /**
       * Enters the semaphore first, which can block. When tracing is on, a dump socket records
       * traffic under names like "srv_4711_in_seratio" for server "srv" on port 4711. Read timeout
       * and linger time come from BLConfig for this serverKey. A null socket is turned into a
       * SeratioException.
       */
      public void open() throws SeratioException
      {
        try
        {
          semaphore.enter();
          // Set right after entering, so close releases the permit even when the socket or streams
          // fail to open. The callers assign con before calling open and always call close in
          // finally.
          semaphoreOpened = true;
          if (BLConfig.getTrace(serverKey).isSeratioTrace())
          {
            socket = ConnectionFactory.getInstance().openDumpSocket(BLConfig.getTrace(serverKey).getSeratioTraceDir(), serverName + '_' + port + "_in_seratio", serverName + '_' + port + "_out_seratio", BLConfig.getTrace(serverKey).getExtension(), serverName, port, BLConfig.getSeratio(serverKey).getReadTimeOut(), BLConfig.getSeratio(serverKey).getLingerTime());
          }
          else
          {
            socket = ConnectionFactory.getInstance().openSocket(serverName, port, BLConfig.getSeratio(serverKey).getReadTimeOut(), BLConfig.getSeratio(serverKey).getLingerTime());
          }

          if (socket == null)
          {
            throw new SeratioException("Can't connect to " + serverName + ":" + port);
          }

          out = new BufferedOutputStream(socket.getOutputStream());
          in = new NewBlockInputStream(new SuperBufferedInputStream(socket.getInputStream()));
        }
        catch (InterruptedException e)
        {
          logger.error(e);
          // Restores the interrupt flag that InterruptedException cleared before the error is
          // rethrown.
          Thread.currentThread().interrupt();
          throw new SeratioException(e);
        }
        catch (IOException e)
        {
          logger.error(e);
          throw new SeratioException(e);
        }
        catch (KeyManagementException e)
        {
          logger.error(e);
          throw new SeratioException(e);
        }
        catch (NoSuchAlgorithmException e)
        {
          logger.error(e);
          throw new SeratioException(e);
        }

      }

      /**
       * Steps run in this order: roll back pending work, send the end block, close the output,
       * close the input, close the socket, release the semaphore. Each stream and socket step runs
       * even if an earlier one failed. Only the first exception is rethrown, and only after the
       * semaphore has been left.
       */
      public void close() throws SeratioException
      {
        Exception firstException = null;

        // Updates that were sent but never committed are rolled back before the end block goes
        // out.
        if (uncommitedCmds)
        {
          try
          {
            rollBack();
          }
          catch (SeratioException e)
          {
            logger.error(e);

            if (firstException == null)
              firstException = e;
          }
        }

        try
        {
          // Streams exist only if open got that far, so a failed open skips the end block.
          if (out != null)
          {
            out.write(SqlCommand.getEndBlock());
            out.flush();
          }
        }
        catch (IOException e)
        {
          logger.error(e);

          if (firstException == null)
            firstException = e;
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
            firstException = e;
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
            firstException = e;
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
            firstException = e;
        }

        in = null;
        // With the socket cleared, later command calls fail with "Element not initialised", and a
        // repeated close skips all stream work.
        out = null;
        socket = null;

        // The flag makes leave happen at most once per enter, even if close runs twice.
        if (semaphoreOpened)
        {
          semaphore.leave();
          semaphoreOpened = false;
        }

        if (firstException != null)
          throw new SeratioException(firstException);
      }

      /**
       * Sends "commit" as its own SqlCommand and checks the answer. uncommitedCmds is cleared only
       * after the server reports no error, so a failed commit still leads to a rollback in close.
       */
      public void commit() throws SeratioException
      {
        if (socket == null)
          throw new SeratioException("Element not initialised");

        try
        {
          SqlCommand transCmd = new SqlCommand(systemDataBaseName, "commit", transformator);
          out.write(transCmd.getRawData());
          out.flush();

          in.reset();
          ServerAnswer answer = new ServerAnswer(in);

          if ((answer.getErrorNumber() != null) || (answer.getErrorString() != null))
          {
            // Message format: "Fehler(<number>):<text>", with -1 when no number is present and
            // "Unknown" when no text is. Example: number 42 without text gives
            // "Fehler(42):Unknown".
            String errStr = "Fehler(" + ((answer.getErrorNumber() == null) ? "-1" : Integer.toString(answer.getErrorNumber().getErrorNumber())) + "):" + ((answer.getErrorString() == null) ? "Unknown" : answer.getErrorString().getErrorString());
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

      /**
       * Unlike commit, this leaves uncommitedCmds unchanged.
       */
      public void rollBack() throws SeratioException
      {
        if (socket == null)
          throw new SeratioException("Element not initialised");

        try
        {
          SqlCommand transCmd = new SqlCommand(systemDataBaseName, "rollback", transformator);
          out.write(transCmd.getRawData());
          out.flush();

          in.reset();
          ServerAnswer answer = new ServerAnswer(in);

          if ((answer.getErrorNumber() != null) || (answer.getErrorString() != null))
          {
            String errStr = "Fehler(" + ((answer.getErrorNumber() == null) ? "-1" : Integer.toString(answer.getErrorNumber().getErrorNumber())) + "):" + ((answer.getErrorString() == null) ? "Unknown" : answer.getErrorString().getErrorString());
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

      /**
       * A successful answer must carry a table header; an answer without one is rejected even when
       * it reports no error. No uncommitted state is set here.
       */
      public ResultSet executeQuery(String sqlCmd) throws SeratioException
      {
        if (socket == null)
          throw new SeratioException("Element not initialised");

        try
        {
          ResultSet seratioresult = null;
          SqlCommand sql = new SqlCommand(systemDataBaseName, sqlCmd, transformator);

          logger.debug("Excecute SqlCmd: >" + sqlCmd + "<");

          out.write(sql.getRawData());
          out.flush();
          ServerAnswer answer = new ServerAnswer(in);


          if ((answer.getErrorNumber() != null) || (answer.getErrorString() != null))
          {
            String errStr = "Fehler(" + ((answer.getErrorNumber() == null) ? "-1" : Integer.toString(answer.getErrorNumber().getErrorNumber())) + "):" + ((answer.getErrorString() == null) ? "Unknown" : answer.getErrorString().getErrorString());
            throw new SeratioException(errStr);
          }

          if (answer.getTableHeader() != null)
          {
            seratioresult = new SeratioResult(answer.getTableHeader(), answer.getRows(), transformator);
          }
          else
          {
            throw new SeratioException("Unknown data from seratio. No tableheader");
          }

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
          logger.error("Error-SeratioCommunication", e);
          throw new SeratioException("Fehler bei der Kommunikation mit dem Server: " + e);
        }
      }

      /**
       * uncommitedCmds is set as soon as the command is written, before the answer is read, so
       * even a rejected update leads to a rollback in close. Returns -1 when the answer has no row
       * count.
       */
      public int executeUpdate(String updtCmd) throws SeratioException
      {
        if (socket == null)
          throw new SeratioException("Element not initialised");

        int result = -1;
        try
        {
          SqlCommand sql = new SqlCommand(systemDataBaseName, updtCmd, transformator);
          logger.debug("Excecute SqlCmd: >" + updtCmd + "<");

          out.write(sql.getRawData());
          out.flush();
          uncommitedCmds = true;

          ServerAnswer answer = new ServerAnswer(in);

          if ((answer.getErrorNumber() != null) || (answer.getErrorString() != null))
          {
            String errStr = "Fehler(" + ((answer.getErrorNumber() == null) ? "-1" : Integer.toString(answer.getErrorNumber().getErrorNumber())) + "):" + ((answer.getErrorString() == null) ? "Unknown" : answer.getErrorString().getErrorString());

            logger.error("XSeratioConnection.executeUpdate: "+errStr);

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
          logger.error("Error-SeratioCommunication", e);
          throw new SeratioException("Fehler bei der Kommunikation mit dem Server: " + e);
        }
      }
    }
  }
}
