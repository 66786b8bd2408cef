/*
 * Answers IWatchDog checks when there is no document class: getArchiveClass yields null, and no
 * check method throws BLSecurityException, which is the only way WatchDog signals a denial, so
 * every action passes. The session passed in is returned by getSession, and the constructor also
 * fetches the document server's security manager.
 */
package de.ralvilor.bluelineimpl.security;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.metaDataComponents.IArchiveClass;
import com.sytavia.blueline.security.BLSecurityException;

import de.ralvilor.bluelineimpl.Session;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;

/**
 * IWatchDog ohne Dokumentenklasse; alle Prüfungen lassen die Aktion zu.
 */
public class FolderWatchDog implements IWatchDog
{
  private Session session;
  private EvitaSecurityManager securityManager;

  public FolderWatchDog(Session session)
  {
    this.session = session;
    // The cast throws ClassCastException unless the document server's security manager is an
    // EvitaSecurityManager, so construction only succeeds for such a server.
    securityManager =
      (EvitaSecurityManager)session.getDocumentServer().getSecurityManager();
  }

  public IArchiveClass getArchiveClass()
  {
    // Callers must expect null here, whereas WatchDog returns the document class it was built
    // with.
    return null;
  }

  /**
   * desc is ignored, including null; returning normally means the change is allowed.
   */
  public void checkModifyDescriptors( IDescriptor desc ) throws BLSecurityException
  {
  }

  public void checkUseDescriptor4Filing( IDescriptor desc ) throws BLSecurityException
  {
  }

  public void checkAppendData2Document() throws BLSecurityException
  {
  }

  public void checkAppendRepresentation2Document() throws BLSecurityException
  {
  }

  public void checkAddAnnotations() throws BLSecurityException
  {
  }

  public void checkDeleteAnnotations() throws BLSecurityException
  {
  }

  public void checkAccess2DocumentContent() throws BLSecurityException
  {
  }

  public void checkCreateDocument() throws BLSecurityException
  {
  }

  public void checkCreateDocumentVersion() throws BLSecurityException
  {
  }

  public void checkRevokeCheckout() throws BLSecurityException
  {
  }

  public void checkAddSignature() throws BLSecurityException
  {
  }

  public void checkEditSignature() throws BLSecurityException
  {
  }

  public void checkDeleteSignature() throws BLSecurityException
  {
  }

  public void checkEditAnnotations() throws BLSecurityException
  {
  }

  public void checkViewForeignAnnotations() throws BLSecurityException
  {
  }

  public void checkAddForeignAnnotations() throws BLSecurityException
  {
  }

  public void checkEditForeignAnnotations() throws BLSecurityException
  {
  }

  public void checkDeleteForeignAnnotations() throws BLSecurityException
  {
  }

  /**
   * Gibt das Session-Objekt zurück, das zu Erzeugung dieses IWatchDogs geführt hat
   * Implementierungssicherheit: B
   */
  public ISession getSession()
  {
    return session;
  }

  public void checkChangeRetentionPolicy() throws BLSecurityException
  {

  }
}
