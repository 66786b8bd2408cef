package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.fde.FDE;

import java.util.Date;

public class SimpleUpload 
{
  private static final String DEFAULT_SYSTEM_DB = "SYSTEM";
  private IServerConnection conn;
  private UserDescription user;

  public SimpleUpload(String serverName, int port,
          String systemDBName,
          String systemID, String unitID, String roleID,
          String userID) throws ServerException 
  {
    if (systemDBName == null)
    {
        systemDBName = DEFAULT_SYSTEM_DB;
    }
    // The archive connection of a DocumentServer on serverName and port; its Seratio server is
    // taken on the same host at the default port.
    this.conn = new DocumentServer(serverName + "|" + serverName + "|" + port + "||" + systemDBName).getServerConnection();
    
    // The four IDs map to a cached UserDescription, so uploads with the same IDs share one client
    // ID and one order counter.
    this.user = UserDescription.getInstance(systemID, unitID, roleID, userID);
  }

  /**
   * Archives one part, the FDE and the bytes, as a new document under the descriptors into periName
   * at documentDate.
   */
  public void archivDocument(String periName, ArchivDescriptor[] descs, FDE fde, byte[] rawData, Date documentDate) throws BlueLineException 
  {
    DocumentID docID = new DocumentID();
    docID.init(periName);
    docID.setDocumentDate(documentDate);
    VersionDescription versDesc = new VersionDescription();
    versDesc.init(docID);
    RepresentationDescription repDesc = new RepresentationDescription();
    repDesc.init();
    DocumentDescription docDesc = new DocumentDescription(docID, this.user, versDesc, repDesc, new ArchivMaskDescription());
    for (int i = 0; i < descs.length; i++)
    {
      docDesc.addExternalDescriptor(descs[i]);
    }
    this.conn.archivRepresentationPart(docDesc, repDesc, new RepresentationPart(fde, rawData), this.user, true);
  }
  
  public void archivDocument(String periName, ArchivDescriptor[] descs, FDE fde, byte[] rawData) throws BlueLineException 
  {
    // The current time is used as the document date.
    archivDocument(periName, descs, fde, rawData, new Date());
  }
}
