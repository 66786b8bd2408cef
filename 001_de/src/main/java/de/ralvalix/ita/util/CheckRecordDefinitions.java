/*
 * Reads a KEY=VALUE ini file named on the command line, checks the required connection settings,
 * prompts on the console for a password the file lacks, and then runs logRecordDetails against a
 * document server. Each run method opens the log file into logWriter, builds server properties,
 * loads a factory by reflection, logs in, does its work and then closes the log, the session and
 * the server in that order in a finally block. writeLine and the print helpers depend on
 * logWriter, so they only work after a run method has opened it. Another run method shows a
 * console menu that lists record definition IDs and can export, import or delete them. A third
 * archives a new version of a fixed record and clears the keys of the version before it. Console
 * prompts all share one reader on standard input.
 */
package de.ralvalix.ita.util;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentImportFilter;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IProperties;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.ITicket;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.bluelineimpl.Document;
import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.bluelineimpl.version.GetVersion;
import de.ralvilor.shared.archiv.exception.ServerException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds the settings that main copies from the ini file, plus the log writer that the run methods
 * open and close.
 */
public class CheckRecordDefinitions {

	/**
	 * Connection settings. Each run method throws a BlueLineException before connecting if any one
	 * of them is null.
	 */
	private String	serverName;
	private String	systemName;
	private String	userName;
	private String	password;
	private String	tmpDir;
	private String	logFile;
	/**
	 * Comes from the ini key ArchivePort and is passed to the server as the ArchivPort property.
	 */
	private String	serverPort;
	private String	seratioPort;
	/**
	 * Only logRecordDetails requires this. main accepts an ini file without a RecordId line.
	 */
	private String	recordId;
	/**
	 * When set, logging is initialised at FATAL from log4j.xml, login goes through the internal
	 * interface, and showMainMenu returns before querying anything.
	 */
	private static boolean loginOnly = false;
	/**
	 * Null until a run method opens the log file. Calling writeLine before that throws a
	 * NullPointerException, which its IOException handler does not catch.
	 */
	private BufferedWriter logWriter = null;
	/**
	 * One reader serves every console prompt: password, file name and menu choice.
	 */
	private static final BufferedReader consoleReader = new BufferedReader(new InputStreamReader(System.in));

	/**
	 * Writes to the log first and the console second. If the log write fails, only the failure
	 * message reaches the console and the text itself is not echoed.
	 */
	private void writeLine (String text) {
		try {
			this.logWriter.write(text);
			this.logWriter.newLine();
			System.out.println(text);
		} catch (IOException e) {
			writeMessage("Problems writing log information");
		}
	}

	/**
	 * Lists every registered record definition ID and flags the bad ones, then performs the chosen
	 * operation. It returns false only for "q" (or when loginOnly is set), so any other answer,
	 * including an unknown one, redraws the listing.
	 */
	private boolean showMainMenu(IDocumentServer documentServer, ISession session) throws BlueLineException {
		boolean rc = true;
		// The caller's loop ends after this single call, so a loginOnly run does nothing beyond
		// logging in and out.
		if (CheckRecordDefinitions.loginOnly) return false;
		System.out.println("");
		System.out.println("****************************************************************************");
		System.out.println("Server: " + this.serverName + " System: " + this.systemName);
		System.out.println("");
		System.out.println("Defined RecordDefinitions: ");
		// The ID list is only available through the internal server interface, so the factory's
		// server must implement it or this cast throws ClassCastException.
		Vector fds = ((IInternalDocumentServer)documentServer).getFolderDefinitionIDs(session);
		Iterator it = fds.iterator();
		Vector invalidIds = new Vector();
		while (it.hasNext()) {
			String docid = (String)it.next();
			IDocument doc = null;
			try {
				// A lookup that throws is treated like a missing document, so that ID is flagged
				// as invalid, unless the server failed otherwise than with "primary key not found".
				doc = documentServer.getDocument4ID(docid, session);
			}
			catch (BlueLineException e) {
				if (e instanceof ServerException && ((ServerException)e).getErrorCode() != 67023) {
					throw e;
				}
			}
			System.out.println("    " + docid);
			// The else-if chain adds each ID to invalidIds at most once: first if it is missing,
			// then if its version is not 0, then if it is not a record definition.
			if (doc == null) {
				System.out.println("        ****** This record definition does not exist ***** ");
				invalidIds.addElement(docid);
			}
			else if (doc.getVersionNumber() != 0) {
				System.out.println("        ****** This is not the ID of a version 0 ***** ");
				invalidIds.addElement(docid);
			}
			else if (!FolderHandling.isFolderDefinition(doc)) {
				System.out.println("        ****** This is not the ID of a record definition ***** ");
				invalidIds.addElement(docid);
			}
			System.out.println("");
		}
		// The answer is compared exactly as read, so " 1" or "Q" selects nothing and the listing
		// is shown again.
		String answer = printMainMenu();

		if ("1".equals (answer)) {
			exportToFile(documentServer, session);
		}
		else if ("2".equals (answer)) {
			importFromFile(documentServer, session);
		}
		else if ("3".equals (answer)) {
			// Only IDs flagged in the listing just printed are deleted. invalidIds is rebuilt on
			// every call.
			it = invalidIds.iterator();
			while (it.hasNext()) {
				String docid = (String)it.next();
				System.out.println("Deleting: "+docid);
				((DocumentServer)documentServer).deleteFolderDefinitionID(session, docid);
			}
		}
		else if ("q".equals (answer)) {
			rc = false;
		}
		
		
		return rc;
	}

	/**
	 * Writes the currently registered IDs, one per line. This is the format importFromFile reads
	 * back.
	 */
	private void exportToFile(IDocumentServer documentServer, ISession session) throws BlueLineException {
		String fileName = readFileName();
		try {
			File f = new File(fileName);
			// Refuses to overwrite an existing file, so each export needs a new name.
			if (f.exists()) {
				System.out.println("### File already existis, export aborted!");
				return;
			}
			FileOutputStream logStream = null;
			OutputStreamWriter writer = null;
			BufferedWriter bWriter = null;
			logStream = new FileOutputStream (fileName);
			try {
				writer = new OutputStreamWriter(logStream);
				bWriter = new BufferedWriter (writer);

				Vector fds = ((IInternalDocumentServer)documentServer).getFolderDefinitionIDs(session);
				Iterator it = fds.iterator();
				while (it.hasNext()) {
					String docid = (String)it.next();
					bWriter.write(docid);
					bWriter.newLine();
				}
			}
			finally {
				// bWriter is null only if wrapping the stream failed. Closing it flushes the
				// buffered IDs before the underlying writer and stream are closed.
				if (bWriter != null) {
					bWriter.close();
					writer.close();
				}
				logStream.close();
			}
		} 
		catch (FileNotFoundException e) {
			System.out.println("### Error opening the file");
			e.printStackTrace();
		}
		catch (IOException e) {
			System.out.println("### Error writing the file");
			e.printStackTrace();
		}
	}

	/**
	 * Registers each ID read from the file with the server. The file must already exist.
	 */
	private void importFromFile(IDocumentServer documentServer, ISession session) throws BlueLineException {
		String fileName = readFileName();
		try {
			File f = new File(fileName);
			if (!f.exists()) {
				System.out.println("### File does not exist, import aborted!");
				return;
			}
			FileInputStream is = new FileInputStream(fileName);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bReader = new BufferedReader (isr);
			try {
				String id = null;
				// Import stops at end of file, at a read error or at the first blank line. IDs after
				// a blank line are not imported, so the export file must have no blank lines between IDs.
				do {
					try {
						id = bReader.readLine();
						// Blank is judged on the trimmed line, but the line is passed on as read,
						// with any surrounding spaces kept.
						if (id != null && id.trim().length() > 0) {
							System.out.println("Inserting RecordDefinition " + id);
							((DocumentServer)documentServer).addFolderDefinitionID(session, id); 
						}
					}
					catch (IOException e) {
						// Setting id to null ends the loop, so no line after a read error is
						// imported.
						System.out.println("### Error reading the file");
						e.printStackTrace();
						id = null;
					}
				} while (id != null && id.trim().length() > 0);
			}
			finally {
				// Closes the readers from outermost to innermost whether the import ended normally
				// or by a server exception.
				bReader.close();
				isr.close();
				is.close();
			}
		} 
		catch (FileNotFoundException e) {
			System.out.println("### Error opening the file");
			e.printStackTrace();
		}
		catch (IOException e) {
			System.out.println("### Error writing the file");
			e.printStackTrace();
		}
	}
	

	/**
	 * Logs one line per string value; for example, a descriptor with values "A" and "B" gives two
	 * lines. A descriptor with an empty value array gets a single "without values" line instead.
	 */
	private void printDescriptorAddition(IValueDescriptor vd) {
		String[] values = vd.getStringValues();
		for (int j = 0; j < values.length; j++) {
			writeLine ("   Descriptor " + vd.getName() + "(" + vd.getId() + "): " + values[j]);
		}
		if (values.length == 0) {
			writeLine ("   Descriptor " + vd.getName() + "(" + vd.getId() + ") without values.");
		}
	}

	/**
	 * Logs the document ID and version number, then each descriptor through
	 * printDescriptorAddition.
	 */
	private void printDocInfo(IDocument doc) {
		writeLine ("Document has ID: " + doc.getDocumentID().getID() + " and version " + doc.getVersionNumber());
		IValueDescriptor[] vds = doc.getDescriptorList();
		for (int i = 0; i < vds.length; i++) {
			printDescriptorAddition(vds[i]);
		}
	}

	
	/**
	 * Shows the record definition menu until the user quits
	 * @throws BlueLineException 
	 */
	private void checkRecordDefinitions() throws BlueLineException {
		// The handles are declared before the try so the finally block can release whatever was
		// opened before a failure.
		IDocumentServer documentServer	= null;
		ISession session = null;
		FileOutputStream logStream = null;
		OutputStreamWriter writer = null;
		// **********************************************************************************
		// Check parameters and open server
		// **********************************************************************************
		try {
			// The password is checked here as well, because the run method does not rely on main
			// having filled it.
			if (this.serverName == null) {
				throw new BlueLineException ("Missing ServerName in IniFile.");
			}
			if (this.systemName == null) {
				throw new BlueLineException ("Missing SystemName in IniFile.");
			}
			if (this.userName == null) {
				throw new BlueLineException ("Missing UserName in IniFile.");
			}
			if (this.tmpDir == null) {
				throw new BlueLineException ("Missing TmpDir in IniFile.");
			}
			if (this.password == null) {
				throw new BlueLineException ("Missing Password in IniFile.");
			}
			if (this.logFile == null) {
				throw new BlueLineException ("Missing LogFile in IniFile.");
			}
			if (this.serverPort == null) {
				throw new BlueLineException ("Missing ServerPort in IniFile.");
			}
			if (this.seratioPort == null) {
				throw new BlueLineException ("Missing SeratioPort in IniFile.");
			}
	
			try {
				// FileOutputStream without an append flag truncates the log, so each run replaces
				// the previous log file.
				logStream = new FileOutputStream (this.logFile);
				writer = new OutputStreamWriter(logStream);
				this.logWriter = new BufferedWriter (writer);
			} 
			catch (FileNotFoundException e) {
				throw new BlueLineException ("Logfile "+this.logFile+" cannot be opened.");
			}

			// Get factory using reflection
			ISerClassFactory blFactory;
			try {
				// The implementation factory is loaded by name, so it only has to be on the
				// classpath at run time. Any reflection failure becomes one BlueLineException.
				Class factoryClass = Class.forName("de.ralvilor.bluelineimpl.RALVILORClassFactory");
				blFactory = (ISerClassFactory)factoryClass.newInstance();
			} catch (Exception e) {
				throw new BlueLineException("Internal error: cannot instantiate factoryClass");
			}

			// get instance of artefact document server and login to system
			// with given credentials
			IProperties properties = blFactory.getPropertiesInstance();
			// The same host is used for both services, while ArchivPort and SeratioPort can
			// differ.
			properties.setProperty("Global", "ArchivServerName", this.serverName);
			properties.setProperty("Global", "SeratioServerName", this.serverName);
			properties.setProperty("Global", "ArchivPort", this.serverPort);
			properties.setProperty("Global", "SeratioPort", this.seratioPort);
			properties.setProperty("Global", "SysDBName", "SYSTEM");
			properties.setProperty("Global", "TmpDir", this.tmpDir);
			// Logging is initialised only on the loginOnly path. Otherwise InitLogging is "0" and
			// no XML configuration is named.
			if (CheckRecordDefinitions.loginOnly) {
				properties.setProperty("Logging", "InitLogging", "1");
				properties.setProperty("Logging", "LogLevel", "FATAL");
				properties.setProperty("Logging", "XmlConfigFile", "log4j.xml");
			}
			else {
				properties.setProperty("Logging", "InitLogging", "0");
				properties.setProperty("Logging", "XmlConfigFile", "");
			}

			documentServer = blFactory.getDocumentServerInstance(properties);
			if (documentServer == null) {
				throw new BlueLineException ("Cannot access server: " + this.serverName);
			}

			ISystem system = documentServer.getSystem(this.systemName);
			if (system == null) {
				throw new BlueLineException ("System "+this.systemName+" does not exits on server "+this.serverName);
			}
			// The loginOnly path gets a session directly from a string password. The normal path
			// logs in for a ticket and builds the session from it, failing early if no ticket
			// comes back.
			if (CheckRecordDefinitions.loginOnly) {
				session = ((IInternalDocumentServer)documentServer).login(system, this.userName, this.password, "0");
			}
			else {
				ITicket ticket = documentServer.login(system, this.userName, this.password.toCharArray());
				if (ticket == null) {
					throw new BlueLineException ("User "+this.userName+" cannot log on to system "+this.systemName+" on server "+this.serverName);
				}
				session = documentServer.createSession(ticket);
			}
			if (session == null) {
				throw new BlueLineException ("Cannot create session for user "+this.userName);
			}

			// Repeats the listing and menu until showMainMenu returns false.
			boolean moreMenu = true;
			while (moreMenu) {
				moreMenu = showMainMenu(documentServer, session);
			}
		}
		// ********************************************************************************
		// Work is done, cleanup resources
		// ********************************************************************************
		finally {
			// A non-null logStream means logWriter and writer were also created. The closing tag
			// is written before the writers are closed so that it reaches the file.
			if (logStream != null) {
				writeLine ("</BODY></HTML>");
				try {
					this.logWriter.close();
					writer.close();
					logStream.close();
				} catch (IOException e) {
				}
			}
			// Logs out before closing the server. Swallowing BlueLineException here keeps a
			// cleanup failure from replacing an exception already thrown from the try block.
			try {
				if (session != null) {
					documentServer.logout(session);
				}
				if (documentServer != null) {
					documentServer.close();
				}
			} catch (BlueLineException e) {
			}
		}
	}


	/**
	 * Logs all versions of the configured record with descriptors, representations
	 * and linked documents, and writes the first part document of each version to a file
	 * @throws IOException 
	 * @throws BlueLineException 
	 */
	private void logRecordDetails() throws BlueLineException, IOException {
		// Follows the same setup and cleanup sequence as checkRecordDefinitions, but also requires
		// recordId and sets IdentifyFolderManager.
		IDocumentServer documentServer	= null;
		ISession session = null;
		FileOutputStream logStream = null;
		OutputStreamWriter writer = null;
		// **********************************************************************************
		// Check parameters and open server
		// **********************************************************************************
		try {
			if (this.serverName == null) {
				throw new BlueLineException ("Missing ServerName in IniFile.");
			}
			if (this.systemName == null) {
				throw new BlueLineException ("Missing SystemName in IniFile.");
			}
			if (this.userName == null) {
				throw new BlueLineException ("Missing UserName in IniFile.");
			}
			if (this.tmpDir == null) {
				throw new BlueLineException ("Missing TmpDir in IniFile.");
			}
			if (this.password == null) {
				throw new BlueLineException ("Missing Password in IniFile.");
			}
			if (this.logFile == null) {
				throw new BlueLineException ("Missing LogFile in IniFile.");
			}
			if (this.serverPort == null) {
				throw new BlueLineException ("Missing ServerPort in IniFile.");
			}
			if (this.seratioPort == null) {
				throw new BlueLineException ("Missing SeratioPort in IniFile.");
			}
			if (this.recordId == null) {
				throw new BlueLineException ("Missing recordId in IniFile.");
			}
	
			try {
				logStream = new FileOutputStream (this.logFile);
				writer = new OutputStreamWriter(logStream);
				this.logWriter = new BufferedWriter (writer);
			} 
			catch (FileNotFoundException e) {
				throw new BlueLineException ("Logfile "+this.logFile+" cannot be opened.");
			}

			// Get factory using reflection
			ISerClassFactory blFactory;
			try {
				Class factoryClass = Class.forName("de.ralvilor.bluelineimpl.RALVILORClassFactory");
				blFactory = (ISerClassFactory)factoryClass.newInstance();
			} catch (Exception e) {
				throw new BlueLineException("Internal error: cannot instantiate factoryClass");
			}

			// get instance of artefact document server and login to system
			// with given credentials
			IProperties properties = blFactory.getPropertiesInstance();
			properties.setProperty("Global", "ArchivServerName", this.serverName);
			properties.setProperty("Global", "SeratioServerName", this.serverName);
			properties.setProperty("Global", "ArchivPort", this.serverPort);
			properties.setProperty("Global", "SeratioPort", this.seratioPort);
			properties.setProperty("Global", "SysDBName", "SYSTEM");
			properties.setProperty("Global", "TmpDir", this.tmpDir);
			properties.setProperty("Global", "IdentifyFolderManager", "1");
			if (CheckRecordDefinitions.loginOnly) {
				properties.setProperty("Logging", "InitLogging", "1");
				properties.setProperty("Logging", "LogLevel", "FATAL");
				properties.setProperty("Logging", "XmlConfigFile", "log4j.xml");
			}
			else {
				properties.setProperty("Logging", "InitLogging", "0");
				properties.setProperty("Logging", "XmlConfigFile", "");
			}

			documentServer = blFactory.getDocumentServerInstance(properties);
			if (documentServer == null) {
				throw new BlueLineException ("Cannot access server: " + this.serverName);
			}

			ISystem system = documentServer.getSystem(this.systemName);
			if (system == null) {
				throw new BlueLineException ("System "+this.systemName+" does not exits on server "+this.serverName);
			}
			if (CheckRecordDefinitions.loginOnly) {
				session = ((IInternalDocumentServer)documentServer).login(system, this.userName, this.password, "0");
			}
			else {
				ITicket ticket = documentServer.login(system, this.userName, this.password.toCharArray());
				if (ticket == null) {
					throw new BlueLineException ("User "+this.userName+" cannot log on to system "+this.systemName+" on server "+this.serverName);
				}
				session = documentServer.createSession(ticket);
			}
			if (session == null) {
				throw new BlueLineException ("Cannot create session for user "+this.userName);
			}

			// A null result stops the run with an error. An exception from the lookup propagates
			// after the finally block has cleaned up.
			IDocument doc = documentServer.getDocument4ID(this.recordId, session);
			if (doc == null) {
				throw new BlueLineException ("Record with ID \"" + this.recordId + "\" is not existing.");
			}
			
			// All versions of the record found above are logged in the order the hit list returns
			// them.
			IDocument[] docs = documentServer.searchAllVersions(doc, session).getDocuments();
			for (int i = 0; i < docs.length; i++) {
				writeLine("********************* Version: " + docs[i].getVersionNo());
				writeLine("ID: " + docs[i].getDocumentID().getID());
				IValueDescriptor[] vds = docs[i].getDescriptorList();
				for (int j = 0; j < vds.length; j++) {
					String[] values = vds[j].getStringValues();
					// Each value is logged on its own quoted line, and a descriptor with no values
					// gets one "has no values" line.
					if (values.length > 0) {
						for (int k = 0; k < values.length; k++) {
							writeLine ("   Descriptor " + vds[j].getId() + ": \"" + values[k]+"\"");
						}
					}
					else {
						writeLine ("   Descriptor " + vds[j].getId() + " has no values.");
					}
				}
				// Part counts are logged for every representation, but only representation 0 is
				// saved and scanned further.
				int reps = docs[i].getRepresentationCount();
				writeLine ("   Representations: " + reps);
				if (reps > 0) {
					for (int j = 0; j < reps; j++) {
						int parts = docs[i].getPartDocumentCount(j);
						writeLine ("   PartDocuments in Representation " + j + ": " + parts);
					}
					// Only the first part of representation 0 is handled, and only when that
					// representation has at least one part.
					if (docs[i].getPartDocumentCount(0) > 0) {
						IDocumentPart pd = docs[i].getPartDocument(0, 0);
						InputStream is = pd.getRawDataAsStream();
						// The file goes to the working directory. For example, recordId "A:B-C"
						// with version 3 gives "A_B_C_3". Both characters are literal in the
						// replaceAll regex.
						String fileName = this.recordId + "_" + docs[i].getVersionNo();
						fileName = fileName.replaceAll(":", "_");
						fileName = fileName.replaceAll("-", "_");
						try {
							FileOutputStream fos = new FileOutputStream(fileName);
							try {
								int val;
								// Copies byte by byte until read returns -1 at end of stream.
								while ((val = is.read()) > -1) {
									fos.write(val);
								}
							}
							finally {
								// The output file is closed in the inner finally and the input
								// stream in the outer one, so both close even if a write fails.
								fos.close();
							}
						}
						finally {
							is.close();
						}


						try {
							// Fetches the raw bytes again for the link scan and decodes them with
							// the platform default charset.
							byte[] bytes = pd.getRawData();
							String content = new String(bytes);
							int pos;
							// skip 'to_id="' and check every linked document ID
							while ((pos = content.indexOf("to_id")) > -1) {
								content = content.substring(pos+7);
								int pos2 = content.indexOf("\"");
								String linkId = content.substring(0, pos2);
								// Only link IDs starting with "0" are looked up; any other value
								// is skipped without a log line.
								if (linkId != null && linkId.startsWith("0")) {
									IDocument link = documentServer.getDocument4ID(linkId, session);
									if (link != null) {
										writeLine ("  Linked doc \"" + linkId + "\" is existing");
									}
									else {
										writeLine ("**Linked doc \"" + linkId + "\" is not existing ****** ");
									}
								}
							
							}
						}
						catch(Throwable t) {
							// Any exception, for example a to_id with no closing quote, ends the
							// scan for this version only. The loop then continues with the next
							// version.
							t.printStackTrace();
						}
					}
				}
			}
		}
		// ********************************************************************************
		// Work is done, cleanup resources
		// ********************************************************************************
		finally {
			// Unlike checkRecordDefinitions, no closing tag is written before the log is closed.
			if (logStream != null) {
				try {
					this.logWriter.close();
					writer.close();
					logStream.close();
				} catch (IOException e) {
				}
			}
			try {
				if (session != null) {
					documentServer.logout(session);
				}
				if (documentServer != null) {
					documentServer.close();
				}
			} catch (BlueLineException e) {
			}
		}
	}


	/**
	 * Creates a new version of a fixed record with the descriptors of the latest
	 * version and a new part document, then clears the keys of the previous version
	 * @throws BlueLineException 
	 */
	private void modifyRecord() throws BlueLineException {
		// The record ID is fixed in the code here; recordId from the ini file is not used.
		String folderid = "014TB_THEMENAKTEN032I0000220070508143023905022600000008200705080081027:005";
		IDocumentServer documentServer	= null;
		ISession session = null;
		FileOutputStream logStream = null;
		OutputStreamWriter writer = null;
		// **********************************************************************************
		// Check parameters and open server
		// **********************************************************************************
		try {
			if (this.serverName == null) {
				throw new BlueLineException ("Missing ServerName in IniFile.");
			}
			if (this.systemName == null) {
				throw new BlueLineException ("Missing SystemName in IniFile.");
			}
			if (this.userName == null) {
				throw new BlueLineException ("Missing UserName in IniFile.");
			}
			if (this.tmpDir == null) {
				throw new BlueLineException ("Missing TmpDir in IniFile.");
			}
			if (this.password == null) {
				throw new BlueLineException ("Missing Password in IniFile.");
			}
			if (this.logFile == null) {
				throw new BlueLineException ("Missing LogFile in IniFile.");
			}
			if (this.serverPort == null) {
				throw new BlueLineException ("Missing ServerPort in IniFile.");
			}
			if (this.seratioPort == null) {
				throw new BlueLineException ("Missing SeratioPort in IniFile.");
			}
	
			try {
				logStream = new FileOutputStream (this.logFile);
				writer = new OutputStreamWriter(logStream);
				this.logWriter = new BufferedWriter (writer);
			} 
			catch (FileNotFoundException e) {
				throw new BlueLineException ("Logfile "+this.logFile+" cannot be opened.");
			}

			// Get factory using reflection
			ISerClassFactory blFactory;
			try {
				Class factoryClass = Class.forName("de.ralvilor.bluelineimpl.RALVILORClassFactory");
				blFactory = (ISerClassFactory)factoryClass.newInstance();
			} catch (Exception e) {
				throw new BlueLineException("Internal error: cannot instantiate factoryClass");
			}

			// get instance of artefact document server and login to system
			// with given credentials
			IProperties properties = blFactory.getPropertiesInstance();
			properties.setProperty("Global", "ArchivServerName", this.serverName);
			properties.setProperty("Global", "SeratioServerName", this.serverName);
			properties.setProperty("Global", "ArchivPort", this.serverPort);
			properties.setProperty("Global", "SeratioPort", this.seratioPort);
			properties.setProperty("Global", "SysDBName", "SYSTEM");
			properties.setProperty("Global", "TmpDir", this.tmpDir);
			// Logging is always disabled here and loginOnly is not consulted. Login below always
			// uses the ticket path.
			properties.setProperty("Logging", "InitLogging", "0");
			properties.setProperty("Global", "IdentifyFolderManager", "1");
			properties.setProperty("Logging", "XmlConfigFile", "");

			documentServer = blFactory.getDocumentServerInstance(properties);
			if (documentServer == null) {
				throw new BlueLineException ("Cannot access server: " + this.serverName);
			}

			ISystem system = documentServer.getSystem(this.systemName);
			if (system == null) {
				throw new BlueLineException ("System "+this.systemName+" does not exits on server "+this.serverName);
			}
			ITicket ticket = documentServer.login(system, this.userName, this.password.toCharArray());
			if (ticket == null) {
				throw new BlueLineException ("User "+this.userName+" cannot log on to system "+this.systemName+" on server "+this.serverName);
			}
			session = documentServer.createSession(ticket);
			if (session == null) {
				throw new BlueLineException ("Cannot create session for user "+this.userName);
			}

			IDocument doc = documentServer.getDocument4ID(folderid, session);
			if (doc != null) {
				printDocInfo(doc);
				// Starting at -1 lets any version, including 0, become the latest on the first
				// comparison.
				int last = -1;
				IDocumentHitList hitList = documentServer.searchAllVersions(doc, session);
				IDocument[] docs = hitList.getDocuments();
				IDocument latest = null;
				writeLine ("Start search for versions");
				for (int i = 0; i < docs.length; i++) {
					printDocInfo(docs[i]);
					try {
						// Saves each version's first part as C:/temp/<ID without colons>.xml; for
						// example, ID "X:005" gives C:/temp/X005.xml. A failure is logged and the
						// loop goes on to the next version.
						IDocumentPart part = docs[i].getPartDocument(0, 0);
						String docid = docs[i].getDocumentID().getID();
						docid = docid.replaceAll(":", "");
						String fileName = "C:/temp/" + docid + ".xml";
						byte[] bytes = part.getRawData();
						FileOutputStream fos = new FileOutputStream(fileName);
						fos.write(bytes);
						fos.close();
						writeLine ("Document content written to: " + fileName);
					}
					catch (Throwable e) {
						writeLine ("Could not write document content.");
						e.printStackTrace();
					}
					// A strict comparison keeps the first document seen when two share the highest
					// version number.
					if (docs[i].getVersionNumber() > last) {
						last = docs[i].getVersionNumber();
						latest = docs[i];
					}
				}
				// A new version is only built when the highest version is above 0. Hit lists
				// holding only version 0 are reported and left unchanged.
				if (latest != null && latest.getVersionNumber() > 0) {
					writeLine ("End search for versions. Latest version is " + latest.getVersionNumber());
					IDocument newVersion = documentServer.getNewDocumentVersion(latest, session);
					IValueDescriptor[] descs = latest.getDescriptorList();
					for (int i = 0; i < descs.length; i++) {
						printDescriptorAddition(descs[i]);
						newVersion.addDescriptor(descs[i]);
					}
					writeLine ("All descriptors copied");
					// The new version's single part comes from C:/temp/folder10.xml through the
					// import filter returned for 2. That file must exist, or the run fails here
					// after the descriptors were copied.
					IDocumentImportFilter filter = documentServer.getDocumentImportFilter(2);
					filter.init(new File("C:/temp/folder10.xml"));
					IDocumentPart part = filter.getNextDocumentPart();
					newVersion.addPartDocument(part, 0);
					writeLine ("Part document added.");
					((Document)newVersion).allowFolderHandling();
					documentServer.archiveDocument(newVersion, session);
					writeLine ("New version archived");
					// The values are emptied only after the new version is archived.
					// updateDocumentKeys then writes the emptied descriptors of latest.
					String[] nullValues = new String[0];
					for (int i = 0; i < descs.length; i++) {
						descs[i].setValues(nullValues);
					}
					((Document)latest).allowFolderHandling();
					documentServer.updateDocumentKeys(latest, session);
					writeLine ("Keys for old version deleted");
					// Searches again so the log shows every version as it stands after the change.
					hitList = documentServer.searchAllVersions(doc, session);
					docs = hitList.getDocuments();
					writeLine ("Start search for versions after change");
					for (int i = 0; i < docs.length; i++) {
						printDocInfo(docs[i]);
					}
				}
				else if (latest == null) {
					writeLine ("No latest version found.");
				}
				else {
					writeLine ("Only version 0 found.");
				}
			}
			else {
				writeLine ("Document with ID " + folderid + " not found");
			}
		}
		// ********************************************************************************
		// Work is done, cleanup resources
		// ********************************************************************************
		finally {
			if (logStream != null) {
				try {
					this.logWriter.close();
					writer.close();
					logStream.close();
				} catch (IOException e) {
				}
			}
			try {
				if (session != null) {
					documentServer.logout(session);
				}
				if (documentServer != null) {
					documentServer.close();
				}
			} catch (BlueLineException e) {
			}
		}
	}


	/**
	 * Split the line into key/value pair as string array. Ignores comment lines
	 * @param line
	 * @return null, if this is a comment, key/value as string array otherwise.
	 */
	private static String[] splitLine(String line) {
		// Returns null for a null, blank or #-comment line; otherwise returns the trimmed parts
		// around each "=".
		if (line == null) {
			return null;
		}
		line = line.trim();
		if (line.length() == 0 || line.startsWith("#")) {
			return null;
		}
		// String.split drops trailing empty strings, so "ServerName=" yields one part and
		// "Password=a=b" yields three. main rejects both because it needs exactly two.
		String[] result = line.split("=");
		for (int i = 0; i < result.length; i++) {
			result[i] = result[i].trim();
		}
		return result;
	}
	

	/**
	 * Write message to console
	 * 
	 * @param message - The error message
	 */
	private static void writeMessage(String message) {
		System.out.println (message);
	}

	/**
	 * Ask for the password on the console
	 * 
	 * @return The entered password
	 */
	private String readPassword() throws BlueLineException {
		// Prints the target server, system and user so the user knows which login the password is
		// for.
		System.out.println ("Please enter the password for: ");
		System.out.println ("   Server  : " + this.serverName);
		System.out.println ("   System  : " + this.systemName);
		System.out.println ("   User    : " + this.userName);
		System.out.print ("   Password: ");
		try {
			// At end of input this returns null, and logRecordDetails then stops with "Missing
			// Password".
			String answer = consoleReader.readLine();
			return answer;
		}
		catch (IOException e) {
			throw new BlueLineException ("Error reading from keyboard.");
		}
	}

	private String readFileName() throws BlueLineException {
		System.out.println ("Please enter the filename: ");
		try {
			String answer = consoleReader.readLine();
			return answer;
		}
		catch (IOException e) {
			throw new BlueLineException ("Error reading from keyboard.");
		}
	}
	
	/**
	 * Returns the raw line, which showMainMenu compares exactly against "1", "2", "3" and "q".
	 */
	private String printMainMenu() throws BlueLineException {
		System.out.println ("Please enter you operation: ");
		System.out.println ("   (1) Export record definition IDs to file");
		System.out.println ("   (2) Import record definition IDs from file");
		System.out.println ("   (3) Delete incorrect record definition IDs");
		System.out.println ("   (q) Quit");
		try {
			String answer = consoleReader.readLine();
			return answer;
		}
		catch (IOException e) {
			throw new BlueLineException ("Error reading from keyboard.");
		}
	}

	/**
	 * Check whether value exists. If so, throw Exception, else set value to newValue.
	 * @param value
	 * @param parameterName
	 * @param newValue
	 * @return
	 * @throws BlueLineException 
	 */
	private String checkValue (String value, String parameterName, String newValue) throws BlueLineException {
		// value is what has been collected for the key so far. If a key appears twice, for example
		// two ServerName lines, the second one throws. The password value is never printed.
		if (value == null) {
			if ("Password".equalsIgnoreCase(parameterName)) {
				writeMessage ("Using " + parameterName + " from ini file.");
			}
			else {
				writeMessage ("Using " + parameterName + ": " + newValue);
			}
			return newValue;
		}
		else {
			throw new BlueLineException ("MultipleDefinition of " + parameterName + " in ini-file.");
		}
	}

	private void setPassword (String password) {
		this.password = password;
	}

	private void setServerName (String serverName) {
		this.serverName = serverName;
	}

	private void setSystemName (String systemName) {
		this.systemName = systemName;
	}

	private void setTmpDir (String tmpDir) {
		this.tmpDir = tmpDir;
	}

	private void setUserName (String userName) {
		this.userName = userName;
	}

	private void setLogFile (String logFile) {
		this.logFile = logFile;
	}

		/**
		 * @param args
		 */
		public static void main(String[] args) {
			// Parses the ini file, fills the fields, gets the password if needed and runs
			// logRecordDetails. Every BlueLineException ends up printed by the single catch below.
			CheckRecordDefinitions versions = new CheckRecordDefinitions();
			InputStreamReader iniFileReader = null;
			BufferedReader bufferedIniFileReader = null;
			// The version is printed before the arguments are checked, so it also appears on a
			// usage error.
			System.out.println("Version: " + versions.getVersion());
			try {
				if (args.length != 1) {
					throw new BlueLineException (
						"Usage: java de.ralvalix.ita.util.CheckRecordDefinitions [iniFile].");
				}
	
				// Open ini-file
				String fileName = args[0];
				try {
					FileInputStream iniFileInputStream = new FileInputStream(fileName);
					iniFileReader = new InputStreamReader(
						iniFileInputStream);
					bufferedIniFileReader = new BufferedReader(iniFileReader);
				}
				catch (FileNotFoundException e) {
					bufferedIniFileReader = null;
					throw new BlueLineException ("Initialisation-File "+args[0]+" does not exist.");
				}
	
				try {
					String line = null;
					String[] keyValue = null;
					String serverName		= null;
					String systemName		= null;
					String userName		= null;
					String password = null;
					String tmpDir			= null;
					String logFile			= null;
					String serverPort = null;
					String seratioPort = null;
					String recordId = null;
		
	
					if (bufferedIniFileReader == null) {
						throw new BlueLineException ("Cannot read files.");
					}
					// Keys match case-insensitively, and lines with unknown keys are reported and
					// skipped.
					while ((line = bufferedIniFileReader.readLine()) != null) {
						keyValue = splitLine(line);
						if (keyValue != null) {
							if (keyValue.length != 2) {
								throw new BlueLineException ("Wrong format in ini-file: "+line+". Format is KEY=VALUE");
							}
							else if (keyValue[0].equalsIgnoreCase("ServerName")) {
									serverName = versions.checkValue(serverName, "ServerName", keyValue[1]);
							}
							else if (keyValue[0].equalsIgnoreCase("SystemName")) {
									systemName = versions.checkValue(systemName, "SystemName", keyValue[1]);
							}
							else if (keyValue[0].equalsIgnoreCase("UserName")) {
									userName = versions.checkValue(userName, "UserName", keyValue[1]);
							}
							else if (keyValue[0].equalsIgnoreCase("Password")) {
									password = versions.checkValue(password, "Password", keyValue[1]);
							}
							else if (keyValue[0].equalsIgnoreCase("TmpDir")) {
									tmpDir = versions.checkValue(tmpDir, "TmpDir", keyValue[1]);
							}
							else if (keyValue[0].equalsIgnoreCase("LogFile")) {
									logFile = versions.checkValue(logFile, "LogFile", keyValue[1]);
							}
							else if (keyValue[0].equalsIgnoreCase("ArchivePort")) {
									serverPort = versions.checkValue(serverPort, "ArchivePort", keyValue[1]);
							}
							else if (keyValue[0].equalsIgnoreCase("SeratioPort")) {
									seratioPort = versions.checkValue(seratioPort, "SeratioPort", keyValue[1]);
							}
							else if (keyValue[0].equalsIgnoreCase("RecordId")) {
									recordId = versions.checkValue(recordId, "RecordId", keyValue[1]);
							}
							else {
								writeMessage ("Ignoring line in ini-File: "+line);
							}
						}
					}
		
					// Setting the reader to null stops the finally block from closing it a second
					// time.
					bufferedIniFileReader.close();
					iniFileReader.close();
					bufferedIniFileReader = null;
		
					// Password is not required here because it can be prompted for, and RecordId
					// is left for logRecordDetails to check.
					if (serverName == null) {
						throw new BlueLineException ("Missing ServerName in IniFile.");
					}
					if (systemName == null) {
						throw new BlueLineException ("Missing SystemName in IniFile.");
					}
					if (userName == null) {
						throw new BlueLineException ("Missing UserName in IniFile.");
					}
					if (tmpDir == null) {
						throw new BlueLineException ("Missing TmpDir in IniFile.");
					}
					if (logFile == null) {
						throw new BlueLineException ("Missing LogFile in IniFile.");
					}
					if (serverPort == null) {
						throw new BlueLineException ("Missing ServerPort in IniFile.");
					}
					if (seratioPort == null) {
						throw new BlueLineException ("Missing SeratioPort in IniFile.");
					}
					versions.setServerName(serverName);
					versions.setSystemName(systemName);
					versions.setUserName(userName);
					versions.setTmpDir(tmpDir);
					versions.setLogFile(logFile);
					versions.serverPort = serverPort;
					versions.seratioPort = seratioPort;
					versions.recordId = recordId;
					// The console prompt is used only when the ini file has no Password line.
					if (password == null) {
						password = versions.readPassword();
					}
					versions.setPassword(password);
		
					// This is the only run method main invokes.
					versions.logRecordDetails();
				}
				catch (IOException e) {
					// Turns read errors into a BlueLineException so the outer catch reports them
					// like other failures.
					throw new BlueLineException ("Error while reading files.");
				}
			} 
			catch (BlueLineException e) {
				e.printStackTrace();
				System.out.println ("\n\nError during operation: ");
				System.out.println (e.getMessage());
			}
			finally {
				try {
					// Still non-null only when parsing stopped early, so the file is closed on
					// every exit path.
					if (bufferedIniFileReader != null ) {
						bufferedIniFileReader.close();
						iniFileReader.close();
						bufferedIniFileReader = null;
					}
				}
				catch (IOException e) {
				}
			}
		}
		
		/**
		 * Get the version
		 * 
		 * @return Version from Internterface.
		 */
		public String getVersion() {
			new GetVersion();
			// The result looks like "1.0.0 Int: <interface version> Impl:
			// <implementation><major>.<minor>.<fix>", with no separator between the implementation
			// text and the major number.
			return new StringBuffer().append("1.0.0").append(" Int: ").append(
			com.sytavia.blueline.GetVersion.getVersion()).append(" Impl: ").append(
			de.ralvilor.bluelineimpl.version.GetVersion.getImplementation())
			.append(de.ralvilor.bluelineimpl.version.GetVersion.getMajorVersion()).append(".").append(
			de.ralvilor.bluelineimpl.version.GetVersion.getMinorVersion()).append(".").append(
			de.ralvilor.bluelineimpl.version.GetVersion.getFixVersion()).toString();
		}
	}
