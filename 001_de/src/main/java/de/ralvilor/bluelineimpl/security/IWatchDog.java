package de.ralvilor.bluelineimpl.security;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.metaDataComponents.IArchiveClass;
import com.sytavia.blueline.security.BLSecurityException;

public interface IWatchDog
{
  /**
   * @return die Dokumentenklasse, für die dieser IWatchDog prüft, oder null
   *         Implementierungssicherheit: A
   */
  public abstract IArchiveClass getArchiveClass();

  /**
   * Prüft, ob der Benutzer berechtigt ist, Schlagworte zu ändern. Erzeugt kein Änderungs-Recht,
   * da die Eigenschaften direkt in der Datenbank geändert werden
   * (keine Zwischenspeicherung möglich). Wenn diese Methode mit Null als Parameter
   * aufgerufen wird, prüft das Recht für das übergebene Dokument.
   * Wenn es mit einem ungleich Null besetzten Descriptor aufgerufen wird, prüft es
   * explizit für diesen Descriptor
   * Implementierungssicherheit: A
   */
  public abstract void checkModifyDescriptors( IDescriptor desc ) throws BLSecurityException;

  /**
   * Prüft, ob der Benutzer berechtigt ist, das Schlagwort zur Ablage zu benutzen
   * Implementierungssicherheit: A
   */
  public abstract void checkUseDescriptor4Filing( IDescriptor desc ) throws BLSecurityException;

  /**
   * Prüft, ob der Benutzer berechtigt ist, Daten an das Dokument, das durch den
   * IWatchDog repräsentiert wird, anzuhängen.
   * Implementierungssicherheit: A
   */
  public abstract void checkAppendData2Document() throws BLSecurityException;

  /**
   * Prüft, ob der Benutzer berechtigt ist, neue Repräsentationen an das Dokument, das durch
   * den IWatchDog repräsentiert wird, anzuhängen.
   * Implementierungssicherheit: A
   */
  public abstract void checkAppendRepresentation2Document() throws BLSecurityException;

  /**
   * Prüft, ob der Benutzer Overlays an das Dokument, das durch diesen IWatchdog
   * repräsentiert wird, anhängen darf
   * Implementierungssicherheit: A
   */
  public abstract void checkAddAnnotations() throws BLSecurityException;

  /**
   * Prüft, ob Overlay im Dokument gelöscht werden dürfen,
   * das durch diesen Watchdog repräsentiert wird
   * Implementierungssicherheit: A
   */
  public abstract void checkDeleteAnnotations() throws BLSecurityException;

  /**
   * Prüft, ob der Benutzer auf den Inhalt von Dokumenten
   * dieser Dokumentenklasse zugreifen darf.
   * Implementierungssicherheit: A
   */
  public abstract void checkAccess2DocumentContent() throws BLSecurityException;

  /**
   * Prüft, ob der Benutzer Dokumente dieses Dokumenten-Typs erzeugen darf
   * Implementierungssicherheit: A
   */
  public abstract void checkCreateDocument() throws BLSecurityException;

  /**
   * Prüft, ob der Benutzer neue Versionen (z.B. Revisionen) von Dokumenten
   * dieses Dokumenten-Typs erzeugen darf
   * Implementierungssicherheit: A
   */
  public abstract void checkCreateDocumentVersion() throws BLSecurityException;

  /**
   * Prüft, ob der Benutzer den Checkout eines Dokuments zurücknehmen darf.
   * Implementierungssicherheit: B
   */
  public abstract void checkRevokeCheckout() throws BLSecurityException;

  /**
   * Überprüft, ob der Anwender eine digitale Signatur im Inhalt dieses Dokuments
   * ablegen darf
   * Implementierungssicherheit: C
   */
  public abstract void checkAddSignature() throws BLSecurityException;

  /**
   * Überprüft, ob der Anwender die digitale Signatur des Inhalts dieses Dokuments
   * ändern darf
   * Implementierungssicherheit: C
   */
  public abstract void checkEditSignature() throws BLSecurityException;

  /**
   * Überprüft, ob der Anwender die digitale Signatur des Inhalts dieses Dokuments
   * löschen darf
   * Implementierungssicherheit: C
   */
  public abstract void checkDeleteSignature() throws BLSecurityException;

  /**
   * Überprüft, ob der Anwender darf die eigenen Overlays dieses Dokuments
   * ändern darf
   * Implementierungssicherheit: C
   */
  public abstract void checkEditAnnotations() throws BLSecurityException;

  /**
   * Überprüft, ob der Anwender auch die Overlays anderer Anwender sehen darf
   * Implementierungssicherheit: C
   */
  public abstract void checkViewForeignAnnotations() throws BLSecurityException;

  /**
   * Überprüft, ob der Anwender auch Overlays hinzufügen darf
   * Implementierungssicherheit: C
   */
  public abstract void checkAddForeignAnnotations() throws BLSecurityException;

  /**
   * Prüft, ob man auch fremde Annotationen ändern darf
   * Implementierungssicherheit: C
   */
  public abstract void checkEditForeignAnnotations() throws BLSecurityException;

  /**
   * Prüft, ob man auch fremde Annotationen löschen darf
   * Implementierungssicherheit: C
   */
  public void checkDeleteForeignAnnotations() throws BLSecurityException;

  /**
   * Gibt das Session-Objekt zurück, das zu Erzeugung dieses IWatchDogs geführt hat
   * Implementierungssicherheit: B
   */
  public abstract ISession getSession();

  /**
   * Überprüft, ob der aktuelle Anwender die Retention-Policy des aktuellen Dokuments
   * ändern darf.
   */
  public void checkChangeRetentionPolicy() throws BLSecurityException;

}
