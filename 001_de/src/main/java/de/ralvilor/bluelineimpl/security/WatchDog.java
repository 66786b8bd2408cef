package de.ralvilor.bluelineimpl.security;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.metaDataComponents.IArchiveClass;
import com.sytavia.blueline.security.BLSecurityException;

import de.ralvilor.bluelineimpl.Session;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;

public class WatchDog implements IWatchDog
{
  private Session session;
  private IArchiveClass archiveClass;
  private EvitaSecurityManager securityManager;

  public WatchDog(Session session,IArchiveClass archiveClass)
  {
    this.session = session;
    this.archiveClass = archiveClass;
    securityManager =
      (EvitaSecurityManager)session.getDocumentServer().getSecurityManager();
  }

  public IArchiveClass getArchiveClass()
  {
    return archiveClass;
  }

  /**
   * Prüft, ob der Benutzer berechtigt ist, Schlagworte zu ändern. Erzeugt kein Änderungs-Recht,
   * da die Eigenschaften direkt in der Datenbank geändert werden
   * (keine Zwischenspeicherung möglich)
   * Prüft das Recht für das übergebene Schlagwort.
   * Implementierungssicherheit: A
   */
  public void checkModifyDescriptors( IDescriptor desc ) throws BLSecurityException
  {
    if ( desc != null && !securityManager.hasRight( session, desc, 8L ) )
    {
      throw new BLSecurityException( session.getUser(), desc, 8L, "User hasn't rights to use descriptor for filing (keychange) >" + desc.getId() + "<" );
    }

    if ( !securityManager.hasRight( session, archiveClass , 16L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 16L, "User hasn't rights to edit documentDescriptors for documentclass >" + archiveClass.getID() + "<" );
    }

  }

  /**
   * Prüft, ob der Benutzer berechtigt ist, das Schlagwort zur Ablage zu benutzen
   * Implementierungssicherheit: A
   */
  public void checkUseDescriptor4Filing( IDescriptor desc ) throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, desc, 8L ) )
    {
      throw new BLSecurityException( session.getUser(), desc, 8L, "User hasn't rights to use descriptor for filing >" + desc.getId() + "<" );
    }
  }

  /**
   * Prüft, ob der Benutzer berechtigt ist, Daten an das Dokument, das durch den
   * IWatchDog repräsentiert wird, anzuhängen.
   * Implementierungssicherheit: A
   */
  public void checkAppendData2Document() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 8L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 8L, "User hasn't rights to append data to documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Prüft, ob der Benutzer berechtigt ist, neue Repräsentationen an das Dokument, das durch
   * den IWatchDog repräsentiert wird, anzuhängen.
   * Implementierungssicherheit: A
   */
  public void checkAppendRepresentation2Document() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass , 262144L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 262144L, "User hasn't rights to append representation to document for documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Prüft, ob der Benutzer Overlays an das Dokument, das durch diesen IWatchdog
   * repräsentiert wird, anhängen darf
   * Implementierungssicherheit: A
   */
  public void checkAddAnnotations() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 128L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 128L, "User hasn't rights to append overlay to documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Prüft, ob Overlay im Dokument gelöscht werden dürfen,
   * das durch diesen Watchdog repräsentiert wird
   * Implementierungssicherheit: A
   */
  public void checkDeleteAnnotations() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 512L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 512L, "User hasn't rights to delete overlay to documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Prüft, ob der Benutzer auf den Inhalt von Dokumenten
   * dieser Dokumentenklasse zugreifen darf
   * Implementierungssicherheit: A
   */
  public void checkAccess2DocumentContent() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 32L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 32L, "User hasn't rights to access documentcontent for documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Prüft, ob der Benutzer Dokumente dieses Dokumenten-Typs erzeugen darf
   * Implementierungssicherheit: A
   */
  public void checkCreateDocument() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 4L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 4L, "User hasn't rights to create document for documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Prüft, ob der Benutzer neue Versionen (z.B. Revisionen) von Dokumenten
   * dieses Dokumenten-Typs erzeugen darf
   * Implementierungssicherheit: A
   */
  public void checkCreateDocumentVersion() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 64L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 64L, "User hasn't rights to version document for documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Prüft, ob der Benutzer den Checkout eines Dokuments zurücknehmen darf.
   * Implementierungssicherheit: B
   */
  public void checkRevokeCheckout() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 1024L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 1024L, "User hasn't rights to revoke checkout document for documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Überprüft, ob der Anwender eine digitale Signatur im Inhalt dieses Dokuments
   * ablegen darf
   * Implementierungssicherheit: C
   */
  public void checkAddSignature() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 2048L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 2048L, "User hasn't rights to add signature for documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Überprüft, ob der Anwender die digitale Signatur des Inhalts dieses Dokuments
   * ändern darf
   * Implementierungssicherheit: C
   */
  public void checkEditSignature() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 4096L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 4096L, "User hasn't rights to edit signature for documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Überprüft, ob der Anwender die digitale Signatur des Inhalts dieses Dokuments
   * löschen darf
   * Implementierungssicherheit: C
   */
  public void checkDeleteSignature() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 8192L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 8192L, "User hasn't rights to delete signature for documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Überprüft, ob der Anwender darf die eigenen Overlays dieses Dokuments
   * ändern darf
   * Implementierungssicherheit: C
   */
  public void checkEditAnnotations() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 256L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 256L, "User hasn't rights to edit overlay in documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Überprüft, ob der Anwender auch die Overlays anderer Anwender sehen darf
   * Implementierungssicherheit: C
   */
  public void checkViewForeignAnnotations() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 16384L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 16384L, "User hasn't rights to view foreign overlay in documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Überprüft, ob der Anwender auch Overlays hinzufügen darf
   * Implementierungssicherheit: C
   */
  public void checkAddForeignAnnotations() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 32768L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 32768L, "User hasn't rights to append foreign overlay to documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Prüft, ob man auch fremde Annotationen ändern darf
   * Implementierungssicherheit: C
   */
  public void checkEditForeignAnnotations() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 65536L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 65536L, "User hasn't rights to edit foreign overlay in documentclass >" + archiveClass.getID() + "<" );
    }
  }

  /**
   * Prüft, ob man auch fremde Annotationen löschen darf
   * Implementierungssicherheit: C
   */
  public void checkDeleteForeignAnnotations() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass, 131072L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 131072L, "User hasn't rights to delete foreign overlay in documentclass >" + archiveClass.getID() + "<" );
    }

  }

  /**
   * Gibt das Session-Objekt zurück, das zu Erzeugung dieses IWatchDogs geführt hat
   * Implementierungssicherheit: B
   */
  public ISession getSession()
  {
    return session;
  }

  /**
   * Überprüft, ob der aktuelle Anwender die Retention-Policy des aktuellen Dokuments
   * ändern darf.
   */
  public void checkChangeRetentionPolicy() throws BLSecurityException
  {
    if ( !securityManager.hasRight( session, archiveClass , 524288L ) )
    {
      throw new BLSecurityException( session.getUser(), archiveClass, 524288L, "User hasn't rights to change retention policy in documentclass >" + archiveClass.getID() + "<" );
    }
  }
}
