package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;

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
    this.conn = null;
    
    // The four IDs map to a cached UserDescription, so uploads with the same IDs share one client
    // ID and one order counter.
    this.user = UserDescription.getInstance(systemID, unitID, roleID, userID);
  }

  public void archivDocument(String periName, ArchivDescriptor[] descs, FDE fde, byte[] rawData, Date documentDate) throws BlueLineException 
  {
  }
  
  public void archivDocument(String periName, ArchivDescriptor[] descs, FDE fde, byte[] rawData) throws BlueLineException 
  {
    // The current time is used as the document date.
    archivDocument(periName, descs, fde, rawData, new Date());
  }
}
