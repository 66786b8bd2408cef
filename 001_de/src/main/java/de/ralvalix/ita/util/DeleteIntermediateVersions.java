/*
 * Command-line tool that takes a list of document IDs and, for each one that is a folder, removes
 * every version except the lowest- and highest-numbered one. main reads a KEY=VALUE ini file and
 * the ID file, asks on the console for the password if the ini file lacks it, then asks for the
 * mode, and hands the IDs to deleteIntermediateVersions. That method opens an HTML log with .txt
 * and .bad companion files, logs on to the server and calls processFolder once per distinct
 * folder. processFolder writes a table of all versions with their descriptor values and the action
 * taken for each. Real deletion only happens when the operator typed "yes"; otherwise each
 * intermediate version is reported as "would delete". The log writers are fields, so writeLine and
 * processFolder can only be used while deleteIntermediateVersions holds the files open.
 */
package de.ralvalix.ita.util;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.ITicket;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.bluelineimpl.Folder;
import de.ralvilor.bluelineimpl.version.GetVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/** **
 * Description:  Hilfsprogramm zum Löschen von überflüssigen
 *               Versionen in ITA-Dossiers
 *
 * Benötigte Parameter:
 *   Initialisation-File:
 *     ServerName=<IName>
 *     SystemName=<SName>
 *     UserName=<UName>
 *     Password=<PWD>
 *     TmpDir=<TmpDir>
 *     LogFile=<Logfile>
 *   Doc-ID-File:
 *     jede Doc-Id in einer Zeile
 *
 * ***/
public class DeleteIntermediateVersions {

   private String            serverName;
   private String            systemName;
   private String            userName;
   private String            password;
   private String            tmpDir;
   private String            logFile;
   /**
    * Starts as true and only becomes false when readSimMode got the exact answer "yes"; while it
    * is true, processFolder reports intermediate versions without deleting them.
    */
   private boolean           simulationMode = true;
   /**
    * These three maps act as sets inside deleteIntermediateVersions, which creates them before its
    * ID loop: usedIds and deletedIds map an input ID to itself, while nullVersionIds maps a
    * folder's version key to the first input ID that led to it, so a later ID with the same key
    * can name that ID in the log.
    */
   private HashMap           deletedIds;
   private HashMap           usedIds;
   private HashMap           nullVersionIds;
   /**
    * Opened by deleteIntermediateVersions and written by writeLine and processFolder; badWriter
    * receives one input ID per folder that had versions between its lowest and highest.
    */
   private BufferedWriter    logWriter      = null;
   private BufferedWriter    badWriter      = null;
   /**
    * Shared by readPassword and readSimMode; readSimMode closes it, so the password prompt has to
    * come first.
    */
   private BufferedReader    stdin          = new BufferedReader(new InputStreamReader(System.in));

   /**
    * Appends one line to the HTML log; an IOException is only reported on the console and
    * swallowed, so a failing log never stops the run or its deletions.
    */
   private void writeLine(String aLine) {
      try {
         logWriter.write(aLine);
         logWriter.newLine();
      }
      catch (IOException e) {
         writeMessage("Problems writing log information");
      }
   }
   
   /**
    * Lists every version of the folder, keeps each version whose number equals the lowest or
    * highest found, and deletes (or in simulation only marks) all others, writing one HTML table
    * row per version. Example: versions 1, 2, 3, 4 keep 1 and 4 and delete 2 and 3; with only one
    * or two versions everything is kept, because each equals the minimum or maximum. anId is the
    * input ID written to the .bad file when anything lay in between.
    */
   private void processFolder(IDocumentServer aDocumentServer, ISession aSession, IDocument aDocument, String anId) {
      try {
         // getDocument4ID hands a folder out as a Folder, which searchAllVersions refuses: the
         // versions are searched from the version it was read as.
         IDocumentHitList docList = aDocumentServer.searchAllVersions(((Folder) aDocument).getCurrentVersion(), aSession);
         // desList maps descriptor ID to display name across all versions; as a TreeMap it fixes
         // the column order by ID for the header and every row. desVal holds each version's joined
         // values under the key docId + "###" + descriptor ID.
         TreeMap          desList = new TreeMap();
         TreeMap          desVal  = new TreeMap();
         // These start values make the first version seen set both bounds.
         int              maxV    = -1;
         int              minV    = Integer.MAX_VALUE;
         boolean          isBad   = false; //Ordner ist problematisch
         
         if (null != docList) {
            IDocument[] docArr = docList.getDocuments();
            
            // First pass only gathers bounds and descriptor values; nothing is deleted until the
            // bounds of all versions are known, otherwise a version could be judged against a
            // partial range.
            for (int docIdx = 0; ((null != docArr) && (docIdx < docArr.length)); docIdx++) {
               IValueDescriptor[] vDesList = docArr[docIdx].getDescriptorList();
               int                ver      = docArr[docIdx].getVersionNumber();
               
               if (ver > maxV) maxV = ver;
               if (ver < minV) minV = ver;
               
               String docId = docArr[docIdx].getDocumentID().toString();
               
               for (int desIdx = 0; ((null != vDesList) && (desIdx < vDesList.length)); desIdx++) {
                  IValueDescriptor vDes    = vDesList[desIdx];
                  String           vDesId  = vDes.getId();
                  String           vDesHr  = vDes.getName();
                  String           vDesVal = "";
                  
                  // A descriptor present in only some versions still gets a column; rows lacking
                  // it print a blank cell.
                  desList.put(vDesId, vDesHr);
                  
                  String values[] = vDes.getStringValues();
                  
                  // Multi-valued descriptors are joined with ", ", e.g. values {"A","B","C"} give
                  // "A, B, C"; null or empty value arrays leave an empty string.
                  for (int i = 0; ((null != values) && (i < values.length)); i++) {
                     if (i > 0) vDesVal = vDesVal + ", " + values[i];
                     else vDesVal = values[i];
                  }
                  
                  desVal.put(docId + "###" + vDesId, vDesVal);
               }
            }
            
            // The table is only written when the search returned a hit list; with a null list
            // nothing is logged and the folder is not marked bad.
            writeLine("<table border= \"1\">");
            writeLine("<tr>");
            writeLine("<td>Version</td>");
            writeLine("<td>Action</td>");

            // Header row: one column per descriptor name, in descriptor-ID order, between Action
            // and DocID.
            Iterator desListIter = desList.keySet().iterator();
            
            while (desListIter.hasNext()) {
               String desId = (String) desListIter.next();
               String desHr = (String) desList.get(desId);
               writeLine("<td>" + desHr + "</td>");
            }
            writeLine("<td>DocID</td>");
            writeLine("</tr>");
            
            // Second pass: rows follow the hit list's order, not the version order.
            for (int docIdx = 0; ((null != docArr) && (docIdx < docArr.length)); docIdx++) {
               int         ver  = docArr[docIdx].getVersionNumber();
               IDocumentID docId = docArr[docIdx].getDocumentID();
               String      docHr = docId.toString();
               String action;
               
               // The decision is by version number, so if several hits share the minimum or
               // maximum number, all of them are kept.
               if ((ver == minV) || (ver == maxV)) {
                  action = "keep";
               }
               else {
                  if (simulationMode) {
                     action = "would delete";
                  }
                  else {
                     action = "delete";
                     // Deletion happens while the table is being written; if it throws, the catch
                     // below ends this folder with the earlier deletions already done and the
                     // table left open in the log.
                     aDocumentServer.deleteDocumentByID(docId, aSession);
                  }
                  isBad = true; //nur wenn überflüssige Versionen, wird .bad ausgegeben.
               }

               writeLine("<tr>");
               writeLine("<td>" + ver + "</td>");
               writeLine("<td>" + action + "</td>");

               // A fresh iterator over the same TreeMap keeps each row's cells aligned with the
               // header columns.
               desListIter = desList.keySet().iterator();
               
               while (desListIter.hasNext()) {
                  String desId = (String) desListIter.next();
                  String desV  = (String) desVal.get(docHr + "###" + desId);
                  
                  if (null != desV)
                     writeLine("<td>" + desV + "</td>");
                  else
                     writeLine("<td> &nbsp; </td>");
               }
               writeLine("<td>" + docHr + "</td>");
               writeLine("</tr>");
            }
            writeLine("</table>");
         }

         // Written after the table, so an ID in the .bad file means intermediate versions were
         // found and deleted or, in simulation, only reported.
         if (isBad) {
            try {
               badWriter.write(anId);
               badWriter.newLine();
            }
            catch (IOException e) {
               writeMessage("Problems writing log information");
            }
         }
      }
      catch (BlueLineException e) {
         // A server error ends only this folder; the caller goes on and still records this ID in
         // the .txt file.
         e.printStackTrace();
         writeLine("<br>Error in BlueLine");
      }
   }
   

   /**
    * Löscht alle Zwischen-Versionen von Ordnern<br/><br/>
    *
    * <br/>
    *
    * @param aDocIDList Vector mit allen Doc-IDs, für deren Ordner
    * nur die ersten und letzten Versionen
    * übrigbleiben sollen.
    * @throws de.ralvalix.ita.util.DeleteIntermediateVersionsException
    */
   private void deleteIntermediateVersions(Vector aDocIDList) throws DeleteIntermediateVersionsException {
      // Runs the whole batch: validates the settings, opens the three output files, logs on, then
      // for each input ID decides whether its folder still needs processing; the finally block
      // closes files and session whatever happened.
      IDocumentServer documentServer    = null;
      ISession        session           = null;
      FileOutputStream logStream        = null;
      FileOutputStream txtStream        = null;
      FileOutputStream badStream        = null;
      OutputStreamWriter logOutW        = null;
      OutputStreamWriter txtOutW        = null;
      OutputStreamWriter badOutW        = null;
      BufferedWriter     txtWriter      = null;
      
      // Password is checked here too, because main fills it from the console prompt, which yields
      // null once standard input has ended.
      try {
         if (null == serverName)
            throw new DeleteIntermediateVersionsException("Missing ServerName in IniFile.");
         if (null == systemName)
            throw new DeleteIntermediateVersionsException("Missing SystemName in IniFile.");
         if (null == userName)
            throw new DeleteIntermediateVersionsException("Missing UserName in IniFile.");
         if (null == tmpDir)
            throw new DeleteIntermediateVersionsException("Missing TmpDir in IniFile.");
         if (null == password)
            throw new DeleteIntermediateVersionsException("Missing Password in IniFile.");
         if (null == logFile)
            throw new DeleteIntermediateVersionsException("Missing LogFile in IniFile.");

         //Log-File oeffnen
         try {
            // The HTML log goes to logFile itself, the .txt file receives each input ID whose
            // folder was processed, and the .bad file each ID whose folder had intermediate
            // versions; existing files are overwritten.
            logStream = new FileOutputStream(logFile);
            logOutW   = new OutputStreamWriter(logStream);            
            logWriter = new BufferedWriter(logOutW);
         }
         catch (FileNotFoundException fnfe1) {
            throw new DeleteIntermediateVersionsException("Logfile " + logFile + " cannot be opened.");
         }

         try {
            txtStream = new FileOutputStream(logFile + ".txt");
            txtOutW   = new OutputStreamWriter(txtStream);            
            txtWriter = new BufferedWriter(txtOutW);
         }
         catch (FileNotFoundException fnfe1) {
            throw new DeleteIntermediateVersionsException("Logfile " + logFile + ".txt cannot be opened.");
         }

         try {
            badStream = new FileOutputStream(logFile + ".bad");
            badOutW   = new OutputStreamWriter(badStream);            
            badWriter = new BufferedWriter(badOutW);
         }
         catch (FileNotFoundException fnfe1) {
            throw new DeleteIntermediateVersionsException("Logfile " + logFile + ".bad cannot be opened.");
         }

         //Init Server
         ISerClassFactory blFactory;
         try {
            // The implementation class is loaded by name, so it must be on the classpath at run
            // time; any failure, including a wrong type at the cast, becomes one internal error.
            Class factoryClass = Class.forName("de.ralvilor.bluelineimpl.RALVILORClassFactory");
            blFactory = (ISerClassFactory) factoryClass.newInstance();
         }
         catch (Exception e1) {
            throw new DeleteIntermediateVersionsException("Internal error: " +
                                                          "cannot instantiate factoryClass");
         }
         
         String logLevel       = "WARN";
         String serverContext  = "SYSTEM";
         // Pipe-separated startup string: server "srv" and tmpDir "/tmp" give
         // "srv|srv|2000|2005|SYSTEM|||/tmp|WARN", with the server name filling both of the first
         // two fields.
         String iniParamString = serverName + "|" + serverName + "|2000|2005|" +
                                 serverContext + "|||" +
                                 tmpDir + "|" + logLevel;
         
         documentServer = blFactory.getDocumentServerInstance(iniParamString);
         
         if (null == documentServer)
            throw new DeleteIntermediateVersionsException("Cannot access server: " +
                                                          serverName);
         
         ISystem system = documentServer.getSystem(systemName);
         
         if (null == system)
            throw new DeleteIntermediateVersionsException("System " + systemName + " does not exits on server " +
                                                          serverName);
         
         // The logon steps depend on each other (system, then ticket, then session); any null
         // result stops the run before any document is touched.
         ITicket ticket = documentServer.login(system, userName, password.toCharArray());
         
         if (null == ticket)
           throw new DeleteIntermediateVersionsException("User " + userName + " cannot log on to system " +
                                                         systemName + " on server " + serverName);
         
         session = documentServer.createSession(ticket);
         
         if (null == session)
            throw new DeleteIntermediateVersionsException("Cannot create session for user " +
                                                          userName);
         
         // The header is only written once the session exists, while the finally block appends the
         // closing tags whenever the log was opened, so an early failure can leave a log with
         // closing tags only.
         writeLine("<HTML><HEAD><TITLE>Delete Intermediate Versions</TITLE></HEAD><BODY>");
         
         // Created per run, so IDs only count as duplicates within one ID list.
         deletedIds     = new HashMap();
         usedIds        = new HashMap();
         nullVersionIds = new HashMap();
                  
         Iterator toDelIDListIter = aDocIDList.iterator();
         
         while(toDelIDListIter.hasNext()) {
            String     toDelDocID = (String) toDelIDListIter.next();
            
            writeLine("<br><b>Processing document: " + toDelDocID + "</b>");
            writeMessage(toDelDocID);
            
            // An ID listed twice in the file is handled once; the later occurrence only logs
            // "DocId double".
            String tmpToDel = (String) usedIds.get(toDelDocID);
            
            if (null == tmpToDel) {
               //assert toDelDocID nicht in usedIds
               usedIds.put(toDelDocID, toDelDocID);
            
               tmpToDel = (String) deletedIds.get(toDelDocID);
            
               if (null == tmpToDel) {
                  IDocumentID docID = null;
                  IDocument   doc   = null;
                   
                  try {
                     // Whether getDocument4ID throws or returns null, the failure is logged, doc
                     // stays null and the loop goes on with the next ID.
                     docID = blFactory.getDocumentIdInstance(toDelDocID);
                     doc = documentServer.getDocument4ID(docID, session);

                     if (null == doc) writeLine("<br>Cannot read document from ITA server.");
                  }
                  catch (BlueLineException ble) {
                     writeLine("<br>Document cannot be read from ITA server.");
                     doc = null;
                  }
                  
                  if (null != doc) {
                     // Documents that FolderHandling.isFolder rejects are logged and skipped.
                     if (FolderHandling.isFolder(doc)) {
                        String nullKey = doc.getVersionKey();
                        
                        // The version key decides identity: if an earlier ID led to a document
                        // with the same key, this ID is skipped and the log names the earlier ID,
                        // so such a folder is pruned only once.
                        if (null != nullKey) {
                           tmpToDel = (String) nullVersionIds.get(nullKey);
                           
                           if (null == tmpToDel) {
                              //assert Ordner mit Version-Null noch nicht behandelt
                              nullVersionIds.put(nullKey, toDelDocID);

                              // Recorded before processFolder runs, so the ID stays marked even if
                              // processing ends early on a server error.
                              deletedIds.put(toDelDocID, toDelDocID);

                              processFolder(documentServer, session, doc, toDelDocID);
                              
                              try {
                                 // Written after processFolder returns, whatever it logged, so the
                                 // .txt file lists every ID whose folder was attempted.
                                 txtWriter.write(toDelDocID);
                                 txtWriter.newLine();
                              }
                              catch (IOException e) {
                                 writeMessage("Problems writing txt information.");
                              }
                           }
                           else {
                              writeLine("<br>Already processed folder when using " + tmpToDel);
                           }
                        }
                        else {
                           writeLine("<br>Folder has no version key.");
                        }
                     }
                     else {
                        writeLine("<br>Document is not a folder.");
                     }
                  } //if (null != doc)
               } //if (null == tmpToDel)
               else {
                  writeLine("<br>Document already deleted when processing " + tmpToDel);
               }
            }
            else {
               writeLine("<br>DocId double, nothing to do.");
            }
         }
      }
      catch (BlueLineException ble) {
         // DeleteIntermediateVersionsException is itself a BlueLineException, so the settings and
         // logon failures thrown above also land here and are wrapped once more.
         throw new DeleteIntermediateVersionsException(ble);
      }
      finally {
         // A non-null logStream means the log was opened, so the closing tags can still be
         // written; each writer is closed before its underlying streams so buffered lines are
         // flushed.
         if (null != logStream) {
            writeLine("</BODY></HTML>");
            
            try { logWriter.close(); logOutW.close(); logStream.close(); } catch (IOException e) {};
            if (null != txtStream) { try { txtWriter.close(); txtOutW.close(); txtStream.close(); } catch (IOException e) {}; }
            if (null != badStream) { try { badWriter.close(); badOutW.close(); badStream.close(); } catch (IOException e) {}; }
         }
                  
         try {
            // Runs even after errors; server exceptions here are ignored so they do not replace
            // the exception that ended the run.
            if (null != session)         { documentServer.logout(session); }
            if (null != documentServer)  { documentServer.close(); }
         }
         catch (BlueLineException e) { }
      }
   }

   /**
    * Trennt eine Zeile duch "=" auf
    *
    * <br/><br/>
    *
    * @param aLine Eingabe-Zeile zum auftrennen.
    * @return String-Array
    */
   private static String [] splitLine(String aLine) {
      // Returns null for null, blank and '#' comment lines, which main skips. Otherwise it splits
      // on every '=' and trims each part: "UserName = bob" gives {"UserName","bob"},
      // "Password=a=b" gives three parts and "LogFile=" only {"LogFile"}, because split drops
      // trailing empty strings; main rejects both of the latter as a wrong format.
      if (null == aLine) return null;
      
      aLine = aLine.trim();
      
      if ((0 == aLine.length()) || (aLine.startsWith("#"))) //Kommentar
         return null;
      else {
         String result[] = aLine.split("=");
         
         for (int i = 0; i < result.length; i++) {
            result[i] = result[i].trim();
         }
         
         return result;
      }
   }

   /**
    * Anzeigen einer Meldung in der Konsolen-Ausgabe
    *
    * <br/><br/>
    *
    * @param aMessage
    */
   private static void writeMessage(String aMessage) {
      System.out.println(aMessage);
   }

   /**
    * Lesen des Passwords von der Konsole
    *
    * <br/><br/>
    *
    * @throws de.ralvalix.ita.util.DeleteIntermediateVersionsException
    * @return Password als String
    */
   private String readPassword() throws DeleteIntermediateVersionsException {
      // The password is read as a plain line from standard input; at end of input the result is
      // null, which deleteIntermediateVersions later reports as a missing password.
      System.out.println("Please enter the password for: ");
      System.out.println("   Server  : " + serverName);
      System.out.println("   System  : " + systemName);
      System.out.println("   User    : " + userName);
      System.out.print  ("   Password: ");

      try {
         return stdin.readLine();
      }
      catch (IOException ioe) {
         throw new DeleteIntermediateVersionsException("Error reading from keyboard.");
      }
   }

   /**
    * Lesen des Modus (simulation|execute) von der Konsole
    *
    * <br/><br/>
    *
    * @throws de.ralvalix.ita.util.DeleteIntermediateVersionsException
    * @return Boolean(True|False)
    */
   private boolean readSimMode() throws DeleteIntermediateVersionsException {
      // Only the exact, case-sensitive answer "yes" with no surrounding spaces switches to real
      // deletion; any other text, or end of input, keeps simulation.
      System.out.print("\n\nIf records should be deleted, enter \"yes\": ");

      try {
         String answer    = stdin.readLine();
         
         boolean simMode = true;
         if ("yes".equals(answer)) {
            simMode = false;
         }

         // Closes the shared standard-input reader, so no console input can be read after this
         // call.
         stdin.close();
            
         return simMode;
      }
      catch (IOException ioe) {
         throw new DeleteIntermediateVersionsException("Error reading from keyboard.");
      }
   }

   /**
    * Wertezuweisung mit Test auf Mehrfachdefinition.<br/><br/>
    * Jeder Parameter darf in der ini-Datei nur einmal angegeben werden.
    *
    * <br/><br/>
    *
    * @param aValue: Der bisherig vorhandene Wert
    * @param aParamName: In der ini-Datei auftretender Parameter-Name
    * @param aNewValue: Neuer Wert (Parameter-Inhalt)
    * @throws de.ralvalix.ita.util.DeleteIntermediateVersionsException
    * @return String der den neuen Wert des Parameters enthaelt.
    */
   private String checkValue(String aValue, String aParamName, String aNewValue) throws DeleteIntermediateVersionsException {
      String newValue = aNewValue;
      
      // A non-null previous value means the key already appeared in the ini file, which aborts the
      // run; otherwise the value is echoed to the console, except for the password, whose value is
      // never printed.
      if (null == aValue) {
         if ("Password".equalsIgnoreCase(aParamName)) {
            writeMessage("Using " + aParamName + " from ini file.");
         }
         else {
            writeMessage("Using " + aParamName + ": " + newValue);
         }
      }
      else {
         throw new DeleteIntermediateVersionsException("MultipleDefinition of " + aParamName +
                                             " in ini-file.");
      }
      
      return newValue;
   }

   /**
    * Initialisierung des Parameters Password
    *
    * <br/><br/>
    *
    * @param aPassword: Password fuer den Befehl
    */
   private void setPassword(String aPassword) { password = aPassword; }

   /**
    * Auslesen des Parameters ServerName
    *
    * <br/><br/>
    *
    * @return ServerName fuer den Befehl
    */
   private String getServerName() { return serverName; }

   /**
    * Initialisierung des Parameters ServerName
    *
    * <br/><br/>
    *
    * @param aServer: ServerName fuer den Befehl
    */
   private void setServerName(String aServer) { serverName = aServer; }
   
   /**
    * Auslesen des Simulationsmodus
    *
    * <br/><br/>
    *
    * @return Wert des Simulationsmodus
    */
   private boolean isSimulationMode() {return simulationMode; }

   /**
    * Setzen des Simulationsmodus
    *
    * <br/><br/>
    *
    * @param aMode Wert des Simulationsmodus
    */
   private void setSimulationMode(boolean aMode) { simulationMode = aMode; }

   /**
    * Auslesen des Parameters SystemName
    *
    * <br/><br/>
    *
    * @return SystemName fuer den ITA-Zugang
    */
   private String getSystemName() { return systemName; }

   /**
    * Initialisierung des Parameters SystemName
    *
    * <br/><br/>
    *
    * @param aName: SystemName fuer den ITA-Zugang
    */
   private void setSystemName(String aName) { systemName = aName; }

   /**
    * Auslesen des Parameters TmpDir
    *
    * <br/><br/>
    *
    * @return TmpDir
    */
   private String getTmpDir() { return tmpDir; }

   /**
    * Initialisierung des Parameters TmpDir
    *
    * <br/><br/>
    *
    * @param aTmpDir
    */
   private void setTmpDir(String aTmpDir) { tmpDir = aTmpDir; }

   /**
    * Auslesen des Parameters UserName
    *
    * <br/><br/>
    *
    * @return UserName fuer den ITA-Zugang
    */
   private String getUserName() { return userName; }

   /**
    * Initialisierung des Parameters userName
    *
    * <br/><br/>
    *
    * @param aName: UserName fuer den ITA-Zugang
    */
   private void setUserName(String aName) { userName = aName; }

   /**
    * Auslesen des Parameters Logfile
    *
    * <br/><br/>
    *
    * @return Datei-Name fuer das Logfile
    */
   private String getLogFile() { return logFile; }

   /**
    * Initialisierung des Parameters LogFile
    *
    * <br/><br/>
    *
    * @param aName
    */
   private void setLogFile(String aName) { logFile = aName; }
   
   /**
    * main-Programm. Dient zur Verwaltung der uebergebenen Parameter
    * und zum Aufruf von deleteIntermediateVersions in Abhaengigkeit der
    * uebergebenen Parameter
    *
    * <br/><br/>
    *
    * @param args[]: ini-Datei und Doc-ID-Datei
    */
   public static void main(String args[]) {
      DeleteIntermediateVersions  dmLoadIDs = new DeleteIntermediateVersions();
      InputStreamReader   iniFileReader     = null;
      InputStreamReader   docIDFileReader   = null;
      BufferedReader      iniBufReader      = null;
      BufferedReader      docIDBufReader    = null;
      
      // The version is printed before the arguments are checked, so it appears even on a usage
      // error.
      System.out.println("Version: " + dmLoadIDs.getVersion());

      try {
         // Exactly two arguments are required: the ini file first, then the file of document IDs.
         if (2 != args.length) {
            throw new DeleteIntermediateVersionsException("Usage: java de.ralvalix.ita.util.DeleteIntermediateVersions " +
                                                "[iniFile] [docIDFile].");
         }
         else {
            try {
               FileInputStream iniInStream = new FileInputStream(args[0]);
               iniFileReader = new InputStreamReader(iniInStream);
               iniBufReader  = new BufferedReader(iniFileReader);
            }
            catch (FileNotFoundException exFile) {
               iniBufReader  = null;
               throw new DeleteIntermediateVersionsException("Initialisation-File " + args[0] +
                                                   " does not exist.");
            }

            try {
               FileInputStream docIDInStream = new FileInputStream(args[1]);
               docIDFileReader = new InputStreamReader(docIDInStream);
               docIDBufReader  = new BufferedReader(docIDFileReader);
            }
            catch (FileNotFoundException exFile) {
               docIDBufReader  = null;
               throw new DeleteIntermediateVersionsException("Doc-ID-File " + args[1] +
                                                   " does not exist.");
            }

            try {
               String             serverName   = null;
               String             systemName   = null;
               String             userName     = null;
               String             password     = null;
               String             tmpDir       = null;
               String             logFile      = null;
               String             line         = null;
               String             keyValue[]   = null;
               boolean            simMode      = true;
               Vector             docIDList    = new Vector();
               
               if ((null != iniBufReader) && (null != docIDBufReader)) {
                  // Keys match case-insensitively; unknown keys are only reported, and a repeated
                  // known key aborts through checkValue before any logon.
                  while (null != (line = iniBufReader.readLine())) {
                     keyValue = splitLine(line);
                     if (null != keyValue) {
                        if (2 == keyValue.length) {
                           if (keyValue[0].equalsIgnoreCase("ServerName")) {
                              serverName = dmLoadIDs.checkValue(serverName, "ServerName",
                                                                keyValue[1]);
                           }
                           else if (keyValue[0].equalsIgnoreCase("SystemName")) {
                              systemName = dmLoadIDs.checkValue(systemName, "SystemName",
                                                                keyValue[1]);
                           }
                           else if (keyValue[0].equalsIgnoreCase("UserName")) {
                              userName = dmLoadIDs.checkValue(userName, "UserName",
                                                              keyValue[1]);
                           }
                           else if (keyValue[0].equalsIgnoreCase("Password")) {
                              password = dmLoadIDs.checkValue(password, "Password",
                                                              keyValue[1]);
                           }
                           else if (keyValue[0].equalsIgnoreCase("TmpDir")) {
                              tmpDir = dmLoadIDs.checkValue(tmpDir, "TmpDir",
                                                            keyValue[1]);
                           }
                           else if (keyValue[0].equalsIgnoreCase("LogFile")) {
                              logFile = dmLoadIDs.checkValue(logFile, "LogFile",
                                                             keyValue[1]);
                           }
                           else {
                              writeMessage("Ignoring line in ini-File: " + line);
                           }
                        }
                        else {
                           throw new DeleteIntermediateVersionsException("Wrong format in ini-file: " +
                                                               line + ". Format is KEY=VALUE");
                        }
                     }
                  }
                  // Every line of the ID file becomes one ID exactly as read, with no trimming and
                  // no skipping of blank lines.
                  while (null != (line = docIDBufReader.readLine())) {
                     docIDList.addElement(line);
                  }
                  
                  docIDBufReader.close();
                   docIDFileReader.close();
                  iniBufReader.close();
                  iniFileReader.close();
              
                   // Nulling the readers tells the finally block they are already closed.
                   iniBufReader      = null;
                   docIDBufReader    = null;

                  // Password is not required here: when missing it is asked for on the console
                  // below.
                  if (null == serverName)
                     throw new DeleteIntermediateVersionsException("Missing ServerName in IniFile.");
                  if (null == systemName)
                     throw new DeleteIntermediateVersionsException("Missing SystemName in IniFile.");
                  if (null == userName)
                     throw new DeleteIntermediateVersionsException("Missing UserName in IniFile.");
                  if (null == tmpDir)
                     throw new DeleteIntermediateVersionsException("Missing TmpDir in IniFile.");
                  if (null == logFile)
                     throw new DeleteIntermediateVersionsException("Missing LogFile in IniFile.");
                  
                  dmLoadIDs.setServerName(serverName);
                  dmLoadIDs.setSystemName(systemName);
                  dmLoadIDs.setUserName(userName);
                  dmLoadIDs.setTmpDir(tmpDir);
                  dmLoadIDs.setLogFile(logFile);

                  // The password prompt must come before readSimMode, which closes standard input.
                  if (null == password) {
                     password = dmLoadIDs.readPassword();
                  }

                  dmLoadIDs.setPassword(password);
                  
                  simMode = dmLoadIDs.readSimMode();
                  dmLoadIDs.setSimulationMode(simMode);
                  
                  dmLoadIDs.deleteIntermediateVersions(docIDList);
               }
               else {
                  throw new DeleteIntermediateVersionsException("Cannot read files.");
               }
            }
            catch (IOException e) {
               // A read error in either file ends the run with one common message.
               throw new DeleteIntermediateVersionsException("Error while reading files.");
            }
         } //erster else
      } //try
      catch (DeleteIntermediateVersionsException aException) {
         // Every error of the run ends here with stack trace and message; main then returns
         // normally.
         aException.printStackTrace();
         System.out.println("\n\nError during operation: ");
         System.out.println(aException.getMessage());
      }
      finally {
         try {
            // Closes whatever is still open after an early error, each buffered reader before its
            // InputStreamReader.
            if (null != docIDBufReader) {
               docIDBufReader.close();
                docIDFileReader.close();
                docIDBufReader = null;            
            }

            if (null != iniBufReader) {
               iniBufReader.close();
               iniFileReader.close();
               iniBufReader = null;            
               
            }
         }
         catch (IOException e) {}
      }
   }

   public String getVersion()
   {
      GetVersion implVer  = new GetVersion();
      
      // Combines the tool's fixed version with the interface and implementation versions; the
      // implementation name is followed directly by major.minor.fix without a separator.
      String exitVersion = "1.0.0 Int: " + com.sytavia.blueline.GetVersion.getVersion() +
                           " Impl: " + implVer.getImplementation() +
                           implVer.getMajorVersion() + "." +
                           implVer.getMinorVersion() + "." +
                           implVer.getFixVersion();
      
      return exitVersion;
   }
}
