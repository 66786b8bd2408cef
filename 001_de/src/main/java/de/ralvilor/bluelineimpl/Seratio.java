/*
 * Wraps one connection to the Seratio store. It loads users with their password settings and
 * access identifiers, registers and removes connection rows, looks up systems, descriptors and
 * databases through three containers, and renders dictionary-described tables as HTML. The
 * containers are either filled eagerly by init() from the constructor or, when fast init is
 * configured for the server key, built lazily by the get...Container accessors on first use; the
 * default password map follows the same two paths. Folder definition ids are kept as XML id lists
 * split over numbered SWAAPPDATA rows, and adding or deleting an id reads every row, rebuilds the
 * list and rewrites the rows in order. getTimeStamp joins stamp values for a fixed list of tables,
 * so isUpToDate can tell whether any of them changed.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IClassicImplDescriptor;
import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.intuitivMetaData.implementation.IntuitivMetaData;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.evita.orga.impl.UserContainer;
import de.ralvilor.bluelineimpl.evita.orga.impl.UserPasswordInfo;
import de.ralvilor.bluelineimpl.evita.security.impl.AccessIdentifier;
import de.ralvilor.bluelineimpl.util.DatabaseContainer;
import de.ralvilor.bluelineimpl.util.DescriptorContainer;
import de.ralvilor.bluelineimpl.util.SystemContainer;
import de.ralvilor.shared.seratio.Crypt;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;
import de.ralvilor.shared.seratio.elements.DBBenutzer;
import de.ralvilor.shared.seratio.elements.DBDatabase;
import de.ralvilor.shared.seratio.elements.DBITAConnection;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Model Class for access to the Seratio database
 * 
 * The Seratio class encapsulates access to the Seratio database.
 */
public class Seratio {

	public final static String DEFAULF_SERVERNAME = "seratio";
	/**
	 * The constructor writes this port first, and the passed port replaces it straight after.
	 */
	public final static int DEFAULF_SERVERPORT = 2005;
	
	/**
	 * Shared by every query and update in this class and handed to each container when it is
	 * created.
	 */
	private ISeratioConnection seratioConnection;
	private Logger logger = Logger.getLogger("blueline.seratio");
	private String serverName;
	private int serverPort;
	
	/**
	 * All three stay null under fast init until their accessor builds them. Methods here reach
	 * them through those accessors, while init() uses the fields directly.
	 */
	private SystemContainer systemContainer;
	private DescriptorContainer descriptorContainer;
	private DatabaseContainer databaseContainer;
	private String serverKey;
	private IServerInfo serverInfo;
	/**
	 * Raw map from system id string to UserPasswordInfo. It stays null until init() or the first
	 * getDefaultPasswordInfo call builds it.
	 */
	private HashMap defaultPasswordInfos;
	
	/**
	 * Data type value that every folder definition select, insert, update and delete filters on in
	 * SWAAPPDATA.
	 */
	private static final String metaDataTypeFolderDefinitions = "FolderDefinitions";
	/**
	 * Root element name written by initStringBuffer and searched for by copyXMLStringToVector, so
	 * both sides rely on this one value.
	 */
	private static final String tagForXmlString = "FolderDefinitionIds";
	/**
	 * A buffer longer than this many characters is closed and written as its own row. The check
	 * runs before the next id is appended, so a row can exceed it by one id entry plus the closing
	 * tag.
	 */
	private static final int maxLengthFolderDef = 65000;

	public Seratio(
			String serverKey,
			String serverName, 
		    int serverPort,	
		    ISeratioConnection seratioCon,
		    IServerInfo serverInfo) throws BlueLineException
	{
		// Defaults only; each of these fields is overwritten below or in the fast-init branch.
		this.seratioConnection = null;
		this.serverName = null;
		this.serverPort = DEFAULF_SERVERPORT;
		this.systemContainer = null;
		this.descriptorContainer = null;
		this.databaseContainer = null;
		this.defaultPasswordInfos = null;
			
		this.serverName   = serverName;
		this.serverPort   = serverPort;
		this.serverKey    = serverKey;
		this.serverInfo   = serverInfo;
		
		this.seratioConnection  = seratioCon;
		
		// Fast init skips init(); defaultPasswordInfos is then built on first use by getDefaultPasswordInfo.
		if ( BLConfig.getSeratio(serverKey).isFastSeratioInit() == false) {
			// The system container is created first because the descriptor container is
			// constructed with it.
			systemContainer = new SystemContainer(seratioConnection); 
			databaseContainer = new DatabaseContainer(seratioConnection);
			descriptorContainer = new DescriptorContainer(seratioConnection, systemContainer);
		
			init();
		} else {
			this.systemContainer        = null;
			this.databaseContainer      = null;
			this.descriptorContainer    = null;
		}
	}
	
	
	/**
	 * Requires the three container fields to be set, as the constructor does when fast init is
	 * off. The system container is initialized before the descriptor container that was given a
	 * reference to it, and the password map is built last.
	 */
	public void init() throws BlueLineException {
		systemContainer.init();
		descriptorContainer.init();
		databaseContainer.init(serverInfo);
		
		defaultPasswordInfos = initDefaultPasswordInfo();
	}
	
	/**
	 * Reads the map filled by init(), building it on first use when init() has not run.
	 */
	public UserPasswordInfo getDefaultPasswordInfo(String systemID) {
		if ( defaultPasswordInfos == null ) {
			defaultPasswordInfos = initDefaultPasswordInfo();
		}
		// Once built, the map is kept even when a failed query left it empty, so an unknown system
		// id keeps returning null.
		return((UserPasswordInfo)defaultPasswordInfos.get(systemID));
	}
	
	/**
	 * Builds the map from system id to default password settings. Every row of the query
	 * is read. On an SQL or Seratio error the map is returned empty, not null.
	 */
	private HashMap initDefaultPasswordInfo() {
		HashMap dpi = new HashMap();
		
		try {
			final String XDEF_TABLE = "[1600]";
			final String XCOL_SYSTEMID = "[90001601]";
			final String XCOL_PWD_FORMAT = "[90001602]";
			final String XCOL_MIN_PWD_LENGTH = "[90001603]";
			final String XCOL_MAX_NO_FAILED_LOGINS = "[90001604]";
			final String XCOL_PWD_LIFESPAN = "[90001605]";
			final String XCOL_MAX_PERIOD_AFTER_LOGIN = "[90001606]";
			final String XCOL_NO_ENTRIES_PWD_HISTORY = "[90001607]";
			
			String sqlCmd =  "SELECT "+XCOL_SYSTEMID+", "+XCOL_PWD_FORMAT+
			                 ", "+XCOL_MIN_PWD_LENGTH+
			                 ", "+XCOL_MAX_NO_FAILED_LOGINS+
			                 ", "+XCOL_PWD_LIFESPAN+
			                 ", "+XCOL_MAX_PERIOD_AFTER_LOGIN+
			                 ", "+XCOL_NO_ENTRIES_PWD_HISTORY+
			                 " FROM "+XDEF_TABLE+
			                 "";
			
			// Columns are read back below by position, in the same order as this SELECT list.
			ResultSet rs = seratioConnection.executeQuery(sqlCmd);
			// Every row is mapped, one entry per system.
			while ( rs.next() ) {
				int index = 1;
				UserPasswordInfo pwi = new UserPasswordInfo();
				pwi.setSystemId(rs.getString(index++));
				pwi.setPasswordFormat(rs.getString(index++));
				pwi.setMinPasswordLength(rs.getString(index++));
				pwi.setMaxNumberOfFailedLogins(rs.getString(index++));
				pwi.setPasswordLifespan(rs.getString(index++));
				pwi.setMaxPeriodAfterLogin(rs.getString(index++));
				pwi.setNumberEntriesPasswordHistory(rs.getString(index++));
				
				// A later row with the same system id replaces the earlier entry.
				dpi.put(pwi.getSystemId(), pwi);
			}
			
			rs.close();
		} catch(SQLException e) {
			// do nothing
		} catch(SeratioException e) {
			// do nothing;
		}
		
		return dpi;
	}
	
	/**
	* @see java.lang.Object#toString()
	*/
	public String toString() {
		return seratioConnection.toString();
	}
	
	/**
	* Find a descriptor via id and system id. 
	*/
	protected IClassicImplDescriptor getDescriptor(String id, String systemID) throws BlueLineException {
		// Under fast init the first descriptor lookup builds and initializes the descriptor
		// container, and with it the system container.
		return getDescriptorContainer().get(id,systemID);
	}
	
	protected IClassicImplDescriptor[] getDescriptorByName(String name) throws BlueLineException {
		return getDescriptorContainer().getByName(name);
	}
	
	/**
	* Find all descriptors defined for the passed system
	*/
	protected IClassicImplDescriptor[] getDescriptors(String systemID) throws BlueLineException {
		return getDescriptorContainer().getAll(systemID);
	}
	
	/**
	 * get all systems from database
	 * @return an Array with the systems from the Database
	 */
	public ITASystem[] getSystems() throws BlueLineException {
		// Under fast init the first call builds and initializes the system container.
		return getSystemContainer().getAll();
	}
	
	/**
	 * loads the user with the passed login in the passed system,
	 * returns null if there is no valid user
	 */
	public User getUser(String login, ITASystem system, Security security) throws BlueLineException {
		try {
			// Selects the user rows matching the login and the system id. Both values pass through
			// UserContainer.databaseString before being joined into the SQL text.
			String sqlCmd =  "SELECT "+DBBenutzer.getAttributeList()+" FROM "+"[1000]"+
			                 " WHERE "+"[90001003]"+"="+UserContainer.databaseString(login)+
			                 " AND "+"[90001002]"+"="+UserContainer.databaseString(system.getId())
			                 ;
			DBBenutzer curBen = null;
			ResultSet rs = seratioConnection.executeQuery(sqlCmd);
			while(rs.next()) {
				DBBenutzer dbBen = new DBBenutzer();
				dbBen.setAttributeValues(rs);
				// Rows that are not valid are skipped. At most one valid row is accepted; a second
				// valid row closes the result set and throws. For example, one valid and two
				// invalid rows yield that user, while two valid rows raise INKONSISTENTDATABASE.
				if (dbBen.isValid() == true)
				{
					if (curBen == null) {
						curBen = dbBen;
					} else {
						rs.close();
						throw new BlueLineException("INKONSISTENTDATABASE");
					}
				}
			}
			rs.close();
			
			// No valid row means no user, and the password and security lookups are not run.
			if ( curBen == null ) {
				return null;
			}
			
			UserPasswordInfo pwi = null;
			// Password settings are selected by the found user's id and the system id.
			sqlCmd =  "SELECT "+UserPasswordInfo.getAttributeList()
			        + " FROM "+"[1500]"
					+ " WHERE "+"[90001501]"+"="+UserContainer.databaseString(String.valueOf(curBen.getUserID()))
					+ " AND "+"[90001502]"+"="+UserContainer.databaseString(system.getId())
			        ;
			try {
				rs = seratioConnection.executeQuery(sqlCmd);
				while(rs.next()) {
					// Each row replaces the previous object, so the last row wins; with no rows
					// pwi stays null.
					pwi = new UserPasswordInfo(rs);
				}
				rs.close();
			} catch( Exception e) {
				// errors are ignored, the password info stays null
			}
			
			// Looks up the "Person" identifier for this user in this system.
			IAccessIdentifier accIdentUser = security.getAccessIdentifier(system.getId(), "Person", curBen.getUserID() );
			if (accIdentUser == null) {
				// this is just a fallback solution, since there is no access identifier defined for the current user yet
				accIdentUser = new AccessIdentifier("-1", curBen.getUserID(), curBen.getLogin(), system.getId(), "Person" );
			}
			curBen.setAccessIdentifier( accIdentUser );
			
			// pwi may still be null here when the password query found nothing or failed.
			User u = new User ( curBen, system, pwi );
			
			// Groups come from the orga manager for the user just built, and the role list is set
			// afterwards on the same object.
			u.setGroups( security.getOrgaManager().getGroups(u) );
			security.setUserRoleList( u );
			
			return u;
		} catch (SQLException e) {
			// Only SQLException is wrapped here; the BlueLineException thrown for duplicate users
			// passes through unchanged.
			throw new BlueLineException( e );
		}
	}
	
	/**
	* getAllConnections
	*/
	public DBITAConnection[] getAllConnections(ISystem system) throws BlueLineException {
		try {
			String sqlCmd = "SELECT "+DBITAConnection.getAttributeList()+" FROM "+"[1800]"+
			                " WHERE "+"[90001802]"+"="+UserContainer.databaseString(system.getId());

			DBITAConnection itaCon = null;
			Vector connections = new Vector();
			ResultSet rs = seratioConnection.executeQuery(sqlCmd);
			while(rs.next()) {
				itaCon = new DBITAConnection();
				itaCon.setAttributeValues(rs);
				connections.addElement(itaCon);
			}
			rs.close();
			
			// No matching rows give a zero-length array, not null.
			DBITAConnection result[] = new DBITAConnection[connections.size()];
			connections.copyInto(result);
			return result;
		} catch (SQLException e) {
			throw new BlueLineException( e );
		}	
	}
	
	public void insertConnection(DBITAConnection conn) throws BlueLineException {
		String insertCmd = "INSERT INTO "+"[1800]"+
		                   " ("+DBITAConnection.getAttributeList()+")"+
		                   " VALUES ("+conn.getInsertAttributeList()+")";
		// The full statement text is logged at debug level.
		logger.debug("RegSess:>"+insertCmd+"<");
		seratioConnection.executeUpdate(insertCmd);
	}
	
	public void deleteConnection( DBITAConnection conn) throws BlueLineException {
		// Delegates to the id-based overload with this connection's id.
		deleteConnection(conn.getConnectionID());
	}
	
	public void deleteConnection( String id ) throws BlueLineException {
		String deleteCmd = "DELETE FROM "+"[1800]"+
		                   " WHERE "+"[90001801]"+" = "+UserContainer.databaseString(id);
		logger.debug("UNRegSess:>"+deleteCmd+"<");
		seratioConnection.executeUpdate(deleteCmd);
	}
	

	/**
	 * Returns an empty string on any formatting failure, such as an invalid pattern or a null
	 * date, so callers always get a string.
	 */
	private String getDateString(Date d, String formatString)  {
		try {
			SimpleDateFormat formater = new SimpleDateFormat(formatString);
			String s = formater.format(d);
			return s;
		} catch( Exception e) {
			return "";
		}
	}
	
	/**
	 * stores the encrypted new password together with the change date and the attribute field
	 */
	public boolean setPassword(User user, String newPwd) throws BlueLineException {
		// The stored value is produced by Crypt from the login together with the new password.
		String cryptPwd = Crypt.cryptPassword(user.getLogin(), newPwd );
		
		// The counter is reset on the user object before the attribute field is read into the
		// UPDATE below.
		user.resetLoginCounter();
		
		String updtCmd = "UPDATE "+"[1000]"+" SET "+
		               "[90001004]"+"="+UserContainer.databaseString(cryptPwd)+", "+
		               "[90001009]"+"="+UserContainer.databaseString(getDateString( new java.util.Date(), "yyyyMMddHHmmss"))+", "+
		               "[90001008]"+"="+UserContainer.databaseString(String.valueOf(user.getAttributeField()))+
		               " WHERE "+"[90001001]"+"="+UserContainer.databaseString(String.valueOf(user.getId()))+
				 	   " AND "+"[90001002]"+"="+UserContainer.databaseString(user.getITASystem().getId())
				       ;
		
		int updtCount = seratioConnection.executeUpdate(updtCmd);
		
		// True when at least one row matched the user id and system id.
		return (updtCount > 0);
	}
	
	/**
	 * put updated values in attributefield into the database as well
	 */
	public boolean updateAttributeField(User user) throws BlueLineException {
		// Uses the same WHERE clause as setPassword but writes only the attribute field.
		String updtCmd = "UPDATE "+"[1000]"+" SET "+
	               "[90001008]"+"="+UserContainer.databaseString(String.valueOf(user.getAttributeField()))+
	               " WHERE "+"[90001001]"+"="+UserContainer.databaseString(String.valueOf(user.getId()))+
			 	   " AND "+"[90001002]"+"="+UserContainer.databaseString(user.getITASystem().getId())
			       ;
		int updtCount = seratioConnection.executeUpdate(updtCmd);
		return (updtCount > 0);
	}
	
	/**
	 * deletes all connections belonging to the passed system
	 */
	public void cleanupAllConnections(ISystem system) throws BlueLineException {
		// Reads a snapshot of the rows first, then deletes them one statement at a time. An
		// exception stops the loop and leaves the remaining rows in place.
		DBITAConnection[] conns = getAllConnections(system);
		for( int i = 0; i < conns.length; i++) {
			DBITAConnection conn = conns[i];
			deleteConnection(conn);
		}
	}
	
	public String[] getDatabaseNames(ISystem system) throws BlueLineException {
		DBDatabase[] dbs = getDatabaseContainer().getAll(system);
		// Names are returned in the same order the container gives its databases.
		String[] result = new String[dbs.length];
		for( int i = 0; i < result.length; i++) {
			result[i] = dbs[i].getDatabaseName();
		}
		
		return result;
	}
	
	/**
	 * get Databases associated to the passed system
	 */
	public IDatabase[] getDatabases(ISystem system) throws BlueLineException {
		return getDatabaseContainer().getAll(system);
	}
	
	/**
	 * Method getDatabase.
	 * @param dataBaseID
	 * @return IDatabase
	 */
	public IDatabase getDatabase(ISystem system, String dataBaseID) throws BlueLineException {
		// Linear search by exact id; the first match is returned and null if none matches.
		DBDatabase[] dbs = getDatabaseContainer().getAll(system);
		for( int i = 0; i < dbs.length; i++) {
			if ( dbs[i].getDatabaseID().equals(dataBaseID) ) {
				return dbs[i];
			}
		}
		
		return null;
	}

	/**
	 * Method getDatabaseByName.
	 * @param dataBaseName
	 * @return IDatabase
	 */
	public IDatabase getDatabaseByName(ISystem system, String dataBaseName) throws BlueLineException {
		// Linear search by exact, case-sensitive name; returns null if none matches.
		DBDatabase[] dbs = getDatabaseContainer().getAll(system);
		for( int i = 0; i < dbs.length; i++) {
			if ( dbs[i].getDatabaseName().equals(dataBaseName) ) {
				return dbs[i];
			}
		}
		
		return null;	
	}
	
	/**
	 * Creates and initializes the container on first use.
	 */
	protected SystemContainer getSystemContainer() throws BlueLineException {
		if ( systemContainer == null ) {
			systemContainer = new SystemContainer(seratioConnection);
			systemContainer.init();
		}
		
		return systemContainer;
	}

	/**
	 * Creates and initializes the container on first use.
	 */
	protected DescriptorContainer getDescriptorContainer() throws BlueLineException {
		if ( descriptorContainer == null ) {
			// Goes through getSystemContainer, so the system container is built and initialized
			// before this container.
			descriptorContainer = new DescriptorContainer(seratioConnection, getSystemContainer());
			descriptorContainer.init();
		}
		
		return descriptorContainer;
	}

	/**
	 * Creates and initializes the container on first use.
	 */
	protected DatabaseContainer getDatabaseContainer() throws BlueLineException {
		if ( databaseContainer == null ) {
			databaseContainer = new DatabaseContainer(seratioConnection);
			databaseContainer.init(serverInfo);
		}
		
		return databaseContainer;
	}

	/**
	 * Returns the serverName.
	 * @return String
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * Returns the serverPort.
	 * @return int
	 */
	public int getServerPort() {
		return serverPort;
	}

	
	/**
	 * Maps a dictionary column name to its table by prefix. It returns null for dictionary
	 * entries, unknown names and a null input, and getTablesAsHtml skips every null. Unknown names
	 * are also printed to standard output.
	 */
	private String getTableNameFromColName(String colName)
	{
		String tableName = null;
		
		if ( colName == null ) {
			return null;
		}
		if(colName.startsWith("9000")) {
			// Characters 5 and 6 name the table. For example, "90001603" gives substring "16" and
			// the table "[1600]".
			tableName = "["+colName.substring(4,6)+"00]";
		}
		else if(colName.startsWith("SWAAPPDATA_")) {
			tableName = "SWAAPPDATA";
		}
		else if(colName.startsWith("SWADESCFORM_")) {
			tableName = "SWADESCFORM";
		}
		else if(colName.startsWith("SWAAPPLOCK_")) {
			tableName = "SWAAPPLOCK";
		}
		else if(colName.startsWith("SWAGM_GROUP_")) {
			tableName = "SWAGM_GROUP";
		}
		else if(colName.startsWith("SWAGM_RELATION_")) {
			tableName = "SWAGM_RELATION";
		}
		else if(colName.startsWith("SWASM_IDENTIFIER_")) {
			tableName = "SWASM_IDENTIFIER";
		}
		else if(colName.startsWith("SWASM_OBJECTCLASS")) {
			tableName = "SWASM_OBJECTCLASS";
		}
		else if(colName.startsWith("SWASM_RIGHT")) {
			tableName = "SWASM_RIGHT";
		}
		else if(colName.startsWith("SWASM_OBJECTRIGHTPROP")) {
			tableName = "SWASM_OBJECTRIGHTPROP";
		}
		else if(colName.startsWith("SWASM_OBJECT")) {
			tableName = "SWASM_OBJECT";
		}
		else if(colName.startsWith("SWASM_ENTRY")) {
			tableName = "SWASM_ENTRY";
		}
		else if(colName.startsWith("DD_")) {
			tableName = null; // dictionary data
		}
		else if(colName.startsWith("TABLE_")) {
			tableName = null; // dictionary data
		}
		else if(colName.startsWith("REMARKS")) {
			tableName = null; // dictionary data
		}
		else if(colName.startsWith("ITALIC")) {
			tableName = null; // dictionary data
		}
		else if(colName.startsWith("ORGA_TRANSMITTER_MAP")) {
			tableName = "ORGA_TRANSMITTER_MAP";
		}
		else if(colName.startsWith("RETENTIONRULES")) {
			tableName = "RETENTIONRULES";
		}
		
		else {
			
			System.out.println("Cannot find table for column "+colName );
			
			tableName = null; // unbekannt
		}
		
		
		return tableName;
	}
	
	/**
	 * Renders one table as HTML. An anchor named table plus index matches the link list in
	 * getTablesAsHtml, followed by a header row of column names, a row of dictionary texts, and
	 * one row per record.
	 */
	private StringBuffer getColumnsAsHtml(String tableName, TreeMap columns, int index) throws Exception {
		StringBuffer rc = new StringBuffer("<br><br><A name=\"table"+index+"\"><b>Table: "+tableName+"</b></A><br>"+
                								   "<table border=\"1\">");
		
		StringBuffer sqlStatement = new StringBuffer("SELECT ");
		StringBuffer orderBy = new StringBuffer(" ORDER BY ");
		StringBuffer firstLine = new StringBuffer("\n<tr>");
		StringBuffer secondLine = new StringBuffer("\n<tr>"); 
		boolean first = true;		
		
		// These tables get fixed leading sort keys ahead of the full column list.
		if ( tableName.equals("SWAAPPDATA")) {
			orderBy.append(" SWAAPPDATA_DATATYPE, SWAAPPDATA_DATAID, ");
		} else if ( tableName.equals("SWASM_RIGHT")) {
			orderBy.append(" SWASM_RIGHT_PARENT, ");
		}
		

		// TreeMap keys come in sorted order. The same order builds the header, the SELECT list and
		// the ORDER BY, so rs.getString(i) below lines up with the header columns.
		for( Iterator it = columns.keySet().iterator(); it.hasNext();)
		{
			String column = (String) it.next();
			String text = (String) columns.get(column);
			
			firstLine.append("\n<td><b>"+column+"</b></td>");
			
			
			if ( text != null ) {
				secondLine.append("\n<td><b>"+text+"</b></td>");
			} else {
				secondLine.append("\n<td>&nbsp;</td>");
			}
			
			
			if ( first ) {
				sqlStatement.append(" "+column);
				orderBy.append(" "+column);
				first = false;
			} else {
				sqlStatement.append(", "+column);
				orderBy.append(", "+column);
			}
		}
		
		firstLine.append("\n</tr>");
		secondLine.append("\n</tr>"); 
		rc.append( firstLine );
		rc.append( secondLine );		
		
		
		sqlStatement.append(" FROM "+tableName);
		sqlStatement.append(orderBy);
		
		
		ResultSet rs = null;
		
		// A failed query is logged and the table is emitted with its header rows only.
		try {
			rs = seratioConnection.executeQuery( sqlStatement.toString() );
		}
		catch( Exception e) {
			logger.error( "Error fetching table information for "+tableName, e);
		}
		
		if ( rs != null )
		{
			
			while( rs.next())
			{
				StringBuffer line = new StringBuffer("\n<tr>");
				
				for(int i = 1; i <= columns.size(); i++) {
					String value = rs.getString(i);
					
					if ( value != null ) {
						// Angle brackets are escaped first. Line breaks are then inserted before
						// the escaped Control and AdditionalProperty tags so long XML values wrap
						// per element.
						value = value.replaceAll("<", "&lt;");
						value = value.replaceAll(">", "&gt;");
						value = value.replaceAll("&lt;Control Name", "<br>&lt;Control Name");
						value = value.replaceAll("&lt;AdditionalProperty Name", "<br>&lt;AdditionalProperty Name");
						
					}
					
					// A null value shows as (NULL) and a blank one as a non-breaking space, so
					// each cell keeps its border.
					if ( value == null ) {
						line.append("\n<td>(NULL)</td>");
					} else {
						if ( value.trim().length() == 0 ) {
							line.append("\n<td>&nbsp;</td>");
						} else {
							line.append("\n<td>"+value+"</td>");
						}
					}
				}
				
				line.append("\n</tr>");
				rc.append( line );
				
			}
		
			rs.close();
		}
		
		rc.append("</table>");
		
		
		return rc;
	}
	
	/**
	 * Produces HTML only for SWAAPPDATA and returns an empty string for any other table. It lists
	 * script text found either inside XML rows or in rows whose data type contains "script".
	 */
	private String getScriptsAsHTML(String tableName, TreeMap columns, int index) throws Exception {
		if ( tableName.equals("SWAAPPDATA")) {
			StringBuffer rc = new StringBuffer("<br><br><A name=\"table"+index+"\"><b>Table: "+tableName+"</b></A><br>"+
											   "");
			StringBuffer sqlStatement = new StringBuffer("SELECT ");
			StringBuffer orderBy = new StringBuffer(" ORDER BY ");
			
			boolean first = true;		
			HashMap names = new HashMap();
			
			orderBy.append(" SWAAPPDATA_DATATYPE, SWAAPPDATA_DATAID, ");
			
			
			for( Iterator it = columns.keySet().iterator(); it.hasNext();)
			{
				String column = (String) it.next();
				
				if ( first ) {
					sqlStatement.append(" "+column);
					orderBy.append(" "+column);
					first = false;
				} else {
					sqlStatement.append(", "+column);
					orderBy.append(", "+column);
				}
			}
			
			sqlStatement.append(" FROM "+tableName);
			sqlStatement.append(orderBy);
			
			
			ResultSet rs = null;
			
			try {
				rs = seratioConnection.executeQuery( sqlStatement.toString() );
			}
			catch( Exception e) {
				logger.error( "Error fetching table information for "+tableName, e);
			}
			
			if ( rs != null )
			{
				
				while( rs.next())
				{
					// Columns are read by position, which follows the sorted order of the column
					// keys used to build the SELECT.
					String datatype = rs.getString(4);
					String content  = rs.getString(2);
					String dataid   = rs.getString(3);
					String name     = rs.getString(5);
					
					// XML rows are parsed. Each top-level element's GUID is mapped to the row
					// name, and the text of its Script children replaces content.
					if ( content.startsWith("<?xml") ) {
						if ( content.indexOf("encoding=\"UTF-8") > 0 ) {
							// When the declaration names UTF-8, the string's bytes in the platform
							// encoding are decoded again as UTF-8.
							content = new String(content.getBytes(), "UTF-8");
						}
						
						Document doc = IntuitivMetaData.parseDocument(content, true);
						// content is cleared so an XML row without a Script child is not rendered
						// below.
						content = null;
						
						
						NodeList nl = doc.getChildNodes();
						for( int i = 0; i < nl.getLength(); i++) {
							Node node = nl.item(i);

							String guid     = ((Element)node).getAttribute("GUID");
							
							// Only GUIDs longer than five characters after trimming are recorded,
							// and only when the row has a name.
							if ( guid != null && guid.trim().length()>5 && name != null) {
								names.put(guid,name);
							}
							
							
							NodeList nl2 = node.getChildNodes();
							for( int j = 0; j < nl2.getLength(); j++) {
								Node node2 = nl2.item(j);	
								
								if ( "Script".equals(node2.getNodeName()) ) {
									NodeList nl3 = node2.getChildNodes();
									for( int k = 0; k < nl3.getLength(); k++) {
										Node node3 = nl3.item(k);	
										
										NodeList nl4 = node3.getChildNodes();
										for( int l = 0; l < nl4.getLength(); l++) {
											Node node4 = nl4.item(l);
											// Every text node under a Script child overwrites
											// content, so the last one wins, and the name becomes
											// the element's Name attribute.
											content = node4.getNodeValue();
											name = ((Element)node).getAttribute("Name");
										}
									}
								}
							}
						}
						
						
					} else {
						// indexOf must be greater than 0, so "script" has to appear after the
						// first character of the data type. A name recorded earlier from an XML
						// row with a GUID equal to this dataid replaces the row name.
						if ( datatype != null && datatype.toLowerCase().indexOf("script") > 0 && content != null) {
							
							String nname = (String)names.get(dataid);
							if ( nname != null ) {
								name = nname;
							}
						} else {
							content = null;
						}
					}	
					
					// Newlines become <br>, carriage returns are dropped and each tab becomes four
					// non-breaking spaces.
					if ( content != null ) {
						rc.append("<br><h1>"+datatype+" "+name+" ("+dataid+") </h1>");
						
						content = content.replaceAll("\n", "<br>");
						content = content.replaceAll("\r", "");
						content = content.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
						rc.append("<br>"+content+"<br>");
					}
				}
			
				rs.close();
			}

			return rc.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Reads the column dictionary, groups its entries by table, then writes a link list followed
	 * by one HTML table per table. Tables appear in sorted name order because both loops walk the
	 * same TreeMap.
	 */
	public String getTablesAsHtml()
	{
		String sqlCmd = "SELECT DD_NAME, DD_TEXT FROM [9000]";;
		StringBuffer rc = new StringBuffer("<HTML><HEAD><TITLE>Seratio Datenbank</TITLE></HEAD><BODY>");
		TreeMap tables = new TreeMap();
		
		try {
			ResultSet rs = seratioConnection.executeQuery(sqlCmd);
			while (rs.next()) {
				String colName = rs.getString(1);
				String colText = rs.getString(2);

				String tableName = getTableNameFromColName(colName);
				
				if ( tableName != null ) {
					TreeMap columns = (TreeMap)tables.get(tableName);
					if ( columns == null ) {
						columns = new TreeMap();
						tables.put(tableName,columns);
					}
					
					// Numeric column names are bracketed for the SELECT, e.g. "90001603" becomes
					// "[90001603]".
					if ( colName.startsWith("9000")) {
						colName = "["+colName+"]";
					}
					columns.put(colName,colText);
				}
			}
			rs.close();
			
			// Both loops count from 1 over the same key order, so each link "#tableN" points to
			// the anchor written for the same table.
			int i = 1;
			for( Iterator it = tables.keySet().iterator(); it.hasNext();) {
				String tableName = (String)it.next();
				
				rc.append("\n<br><A href=\"#table"+i+"\"><b>Table: "+tableName+"</b></A>");
				i++;
			}
			
			
			i = 1;
			for( Iterator it = tables.keySet().iterator(); it.hasNext();) {
				String tableName = (String)it.next();
				TreeMap columns = (TreeMap)tables.get(tableName);

				rc.append( getColumnsAsHtml(tableName,columns, i) );
				
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			rc.append("EXCEPTION!");
		}
		

		rc.append("</BODY></HTML>");
		
		return rc.toString();
	}
	

	
	public String getServerKey() {
		return serverKey;
	}
	
	private ResultSet getResultSetForFolderDefinitionIDs(String systemID) throws BlueLineException
	{
		// The fifth selected column is SWAAPPDATA_DATA, which copyResultSetToVector reads by
		// position.
		String selectString = "select [SWAAPPDATA_SYSTEMID], [SWAAPPDATA_APPID], [SWAAPPDATA_DATATYPE], [SWAAPPDATA_DATAID], [SWAAPPDATA_DATA] from SWAAPPDATA where  "+
		                      "[SWAAPPDATA_DATATYPE] = '"+Seratio.metaDataTypeFolderDefinitions+"'"+
		                      " AND "+"[SWAAPPDATA_SYSTEMID]"+" = "+UserContainer.databaseString(systemID);

		ResultSet rs = null;
		rs = seratioConnection.executeQuery(selectString);
		return rs;
	}
	
	
	/**
	 * Parses one row's XML and appends each Id text found under the FolderDefinitionIds root to
	 * ids. Ids are trimmed, and any already present in map or equal to toDelete are skipped.
	 */
	public void copyXMLStringToVector(String xmlString, Vector ids, HashMap map, String toDelete) throws BlueLineException
	{
		
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// External general and parameter entities are switched off for this parser.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder       builder  = factory.newDocumentBuilder();
				Document              doc      = builder.parse(new ByteArrayInputStream(xmlString.getBytes("UTF-8")));

				 NodeList nodeList = doc.getChildNodes();
				 
				 for ( int i = 0; i < nodeList.getLength(); i++)
				 {
					 Node childNode = nodeList.item(i);
					 
					 // Only a top-level element with the expected root tag is searched; Id
					 // elements elsewhere are ignored.
					 if ( childNode.getNodeType() == Node.ELEMENT_NODE && Seratio.tagForXmlString.equals(childNode.getNodeName()) )
					 {
						 NodeList idList = childNode.getChildNodes();
						 
						 for ( int j = 0; j < idList.getLength(); j++)
						 {
							 Node idNode = idList.item(j);
							 
							 if ( idNode.getNodeType() == Node.ELEMENT_NODE && "Id".equals(idNode.getNodeName()) )
							 {
								 NodeList textList = idNode.getChildNodes();
								 
								 for ( int k = 0; k < textList.getLength(); k++)
								 {
									 Node textNode = textList.item(k);
									 
									 if ( textNode.getNodeType() == Node.TEXT_NODE )
									 {
										 String id = textNode.getNodeValue();
										 
										 if ( id != null) {
											 id = id.trim();
											 // The map is shared across all rows of one read, so
											 // an id repeated in several rows is kept once, in
											 // first-seen order.
											 String testId = (String)map.get(id);
											 if ( testId == null ) {
												 // toDelete is compared as passed, case-sensitively,
												 // against the trimmed id; null means nothing is
												 // filtered.
												 if ( toDelete == null || ! toDelete.equals(id) ) {
													 ids.add(id);
													 map.put(id,id);
												 }
											 }
										 }
									 }
								 }
							 }
						 }
					 }
				 }
			}
			catch( Exception e)
			{
				logger.error("Error reading XML stream",e);
				// Any parse failure is logged and rethrown wrapped, while ids already added from
				// earlier rows stay in the vector.
				throw new BlueLineException(e);
			}
	}
	
	
	/**
	 * Returns the number of rows read, not the number of ids, and closes the result set in all
	 * cases.
	 */
	private int copyResultSetToVector(ResultSet rs,Vector ids, String toDelete) throws BlueLineException
	{
		int nr = 0;
		HashMap map = new HashMap();
		
		try {
			while( rs.next())
			{
				String id = rs.getString(5);
				
				copyXMLStringToVector(id,ids,map, toDelete);
				nr++;
				
			}
		}
		catch( SQLException e) {
			logger.error("Error reading result set",e);
			throw new BlueLineException(e);
		}
		finally {
			try {
				rs.close();
			} catch( SQLException e) {
				logger.error("Error closing result set",e);
			}
		}
		
		return nr;
	}
	
	/**
	 * Returns every distinct folder definition id for the session's system, in first-seen order
	 * across rows.
	 */
	public Vector getFolderDefinitionIDs(ISession session) throws BlueLineException
	{
		Vector vector = new Vector();
		ResultSet rs = getResultSetForFolderDefinitionIDs(session.getSystem().getId());

		copyResultSetToVector(rs,vector, null);
		
		return vector;
	}
	
	private StringBuffer initStringBuffer()
	{
		// Starts with the XML declaration and opening root tag; 1000 is only the initial capacity.
		StringBuffer sb = new StringBuffer(1000);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <"+tagForXmlString+">");
		return sb;
	}
	
	private void closeStringBuffer(StringBuffer sb)
	{
		sb.append("</"+tagForXmlString+">");
	}
	
	private static String xmlText(String value)
	{
		// & is replaced first so the entities added afterwards are not escaped again. For example,
		// "a<b&c" becomes "a&lt;b&amp;c".
		return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
	
	private void writeFolderDefinitions(StringBuffer sb, int rowToWrite, int alreadyExsting, String systemId) throws BlueLineException
	{
		String rowToWriteString = String.valueOf(rowToWrite);
		// Row ids are padded to four digits, e.g. 7 becomes "000" plus "7", giving "0007". Values
		// of four digits or more are used unchanged.
		if ( rowToWriteString.length() < 4) {
			rowToWriteString = "0000".substring(rowToWriteString.length())+rowToWriteString;
		}
		
		
		StringBuffer sql = null;
		
		// Rows numbered above the count that already existed are inserted; the others are updated
		// in place by their padded data id.
		if ( rowToWrite > alreadyExsting )
		{
			sql = new StringBuffer("INSERT INTO ");
			sql.append("SWAAPPDATA");
			sql.append("([SWAAPPDATA_APPID], [SWAAPPDATA_DATA], [SWAAPPDATA_DATAID], [SWAAPPDATA_DATATYPE], [SWAAPPDATA_NAME], [SWAAPPDATA_SYSTEMID]");
			sql.append(") VALUES (");
			sql.append("'{98841D6D-0612-4B02-B27D-C892962BD75F}', ");
			sql.append(UserContainer.databaseString(sb.toString()));
			sql.append(", ");
			sql.append(UserContainer.databaseString(rowToWriteString)+", ");
			sql.append("'"+Seratio.metaDataTypeFolderDefinitions+"', ");
			sql.append("'', ");
			sql.append(UserContainer.databaseString(systemId));
			sql.append(")");
		}
		else
		{
			sql = new StringBuffer("UPDATE ");
			sql.append("SWAAPPDATA");
			sql.append(" SET ");
			sql.append("[SWAAPPDATA_DATA]");
			sql.append("= ");
			sql.append(UserContainer.databaseString(sb.toString()));
			sql.append(" WHERE ");
			sql.append("[SWAAPPDATA_SYSTEMID]");
			sql.append("=");
			sql.append(UserContainer.databaseString(systemId));
			sql.append(" AND ");
			sql.append("[SWAAPPDATA_DATATYPE]");
			sql.append("='");
			sql.append(Seratio.metaDataTypeFolderDefinitions);
			sql.append("' AND ");
			sql.append("[SWAAPPDATA_DATAID]");
			sql.append("=");
			sql.append(UserContainer.databaseString(rowToWriteString));
		}
		
		logger.debug(sql.toString());
		
		
		seratioConnection.executeUpdate(sql.toString());
	}
	
	
	/**
	 * Removes every folder definition row for the session's system in one statement.
	 */
	private void deleteAllFolderDefinitions(ISession session) throws BlueLineException
	{
		StringBuffer sql = new StringBuffer("DELETE FROM ");
		sql.append("SWAAPPDATA");
		sql.append(" WHERE ");
		sql.append("[SWAAPPDATA_SYSTEMID]");
		sql.append("=");
		sql.append(UserContainer.databaseString(session.getSystem().getId()));
		sql.append(" AND ");
		sql.append("[SWAAPPDATA_DATATYPE]");
		sql.append("='");
		sql.append(Seratio.metaDataTypeFolderDefinitions);
		sql.append("'");
		
		logger.debug(sql.toString());
		
		
		seratioConnection.executeUpdate(sql.toString());
			
	}
	

	
	public void addFolderDefinitionID(ISession session, String id) throws BlueLineException
	{
		Vector vector = new Vector();
		
		// A null or blank id changes nothing.
		if ( id == null || id.trim().length() == 0 )
			return;
		
		
		ResultSet rs = getResultSetForFolderDefinitionIDs(session.getSystem().getId());
		// nrRows is the number of existing rows, used to choose between insert and update and to
		// clear leftover rows.
		int nrRows = copyResultSetToVector(rs,vector, null);
		int nrWritten = 0;
		
		for( Iterator it = vector.iterator(); it.hasNext();)
		{
			String docid = (String)it.next();
			// The duplicate check ignores case and throws before any row is written.
			if ( docid.equalsIgnoreCase(id.trim()))
			{
				throw new BlueLineException("folder definition already exists"); 
			}
		}
		
		vector.add(id.trim());
		
		
		
		StringBuffer sb = null;
		for( Iterator it = vector.iterator(); it.hasNext();)
		{
			// A new buffer is started before the first id, and again whenever the current one has
			// grown past maxLengthFolderDef; the full buffer is written as the next numbered row.
			if ( sb == null || sb.length() > maxLengthFolderDef)
			{
				if ( sb != null)
				{
					closeStringBuffer(sb);
					nrWritten++;
					writeFolderDefinitions(sb,nrWritten,nrRows,session.getSystem().getId());
				}
					
				sb = initStringBuffer();
			}
			
			String docId = (String)it.next();
			sb.append("<Id>"+xmlText(docId)+"</Id> ");
		}
		
		if ( sb != null )
		{
			closeStringBuffer(sb);
			nrWritten++;
			writeFolderDefinitions(sb,nrWritten,nrRows,session.getSystem().getId());
		}
		
		// Rows past the new count are overwritten with empty lists rather than deleted. For
		// example, with 3 existing rows and ids fitting in 2, rows 1 and 2 are updated and row 3
		// gets an empty root element.
		while (nrWritten < nrRows )
		{
			sb = initStringBuffer();
			closeStringBuffer(sb);
			nrWritten++;
			writeFolderDefinitions(sb,nrWritten,nrRows,session.getSystem().getId());
		}
	
	}
	
	
	
	/**
	 * Rewrites the folder definition rows without the given id, using the same chunking and row
	 * numbering as addFolderDefinitionID. An id that is not present still rewrites all rows
	 * unchanged.
	 */
	public void deleteFolderDefinitionID(ISession session, String id) throws BlueLineException
	{
		Vector vector = new Vector();
		
		if ( id == null || id.trim().length() == 0 )
			return;
		
		
		ResultSet rs = getResultSetForFolderDefinitionIDs(session.getSystem().getId());
		// The id to remove is filtered out while reading, so it never reaches the rebuilt list.
		int nrRows = copyResultSetToVector(rs,vector, id);
		int nrWritten = 0;
		
		
		StringBuffer sb = null;
		for( Iterator it = vector.iterator(); it.hasNext();)
		{
			if ( sb == null || sb.length() > maxLengthFolderDef)
			{
				if ( sb != null)
				{
					closeStringBuffer(sb);
					nrWritten++;
					writeFolderDefinitions(sb,nrWritten,nrRows,session.getSystem().getId());
				}
					
				sb = initStringBuffer();
			}
			
			String docId = (String)it.next();
			sb.append("<Id>"+xmlText(docId)+"</Id> ");
		}
		
		// The existing row count is kept, so any row no longer needed is filled with an empty list
		// by the loop below.
		if ( sb != null )
		{
			closeStringBuffer(sb);
			nrWritten++;
			writeFolderDefinitions(sb,nrWritten,nrRows,session.getSystem().getId());
		}
		
		while (nrWritten < nrRows )
		{
			sb = initStringBuffer();
			closeStringBuffer(sb);
			nrWritten++;
			writeFolderDefinitions(sb,nrWritten,nrRows,session.getSystem().getId());
		}
	
	}

	/**
	 * True only when both stamps are non-null and identical; a change in any stamp value of the
	 * listed tables makes them differ.
	 */
	public boolean isUpToDate(String oldTimeStamp)
	{
		String timeStamp = getTimeStamp();
		
		if ( timeStamp != null && oldTimeStamp != null && timeStamp.equals(oldTimeStamp)) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Joins the stamp values of the listed tables, each followed by "_". The fixed ORDER BY keeps
	 * the joined string stable between calls. With no rows the result is empty. On error the
	 * exception message and the current time are appended, so the result still changes and is not null.
	 */
	public String getTimeStamp()
	{
		StringBuffer buffer = new StringBuffer();
		
		String selectString;
		try {
			// The table list is fixed in this query; tables left out of it do not affect the
			// stamp.
			selectString = "SELECT [90008204] FROM [8200] WHERE [90008203] = 'SWAAPPDATA' OR [90008203] = 'SWADESCFORM' OR [90008203] = 'SWAGM_GROUP' OR [90008203] = 'SWAGM_RELATION' OR [90008203] = 'SWASM_IDENTIFIER' OR [90008203] = 'SWASM_OBJECT' OR [90008203] = 'SWASM_ENTRY' OR [90008203] = 'SWASM_OBJECTCLASS' OR [90008203] = 'SWASM_OBJECTRIGHTPROP' OR [90008203] = 'SWASM_RIGHT' OR [90008203] = '1000' OR [90008203] = '1100' OR [90008203] = '1200' OR [90008203] = '1300' OR [90008203] = '1400' OR [90008203] = '1600' OR [90008203] = '1700' ORDER BY [90008203], [90008201], [90008202], [90008204]";					  

			ResultSet rs = seratioConnection.executeQuery(selectString);

			
			while(rs.next()) 
			{
				String value = rs.getString(1);
				// A null stamp value is appended as the text "null", so the joined string stays
				// aligned with the rows.
				buffer.append(value+"_");
			}
			rs.close();
		}
		catch(Exception e)
		{
			logger.error("Exception during evaluating time stamp",e);
			buffer.append(e.getMessage()+"_"+System.currentTimeMillis());
		}
		
		return buffer.toString();
	}
}
