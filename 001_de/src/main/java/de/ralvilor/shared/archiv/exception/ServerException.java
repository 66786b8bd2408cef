/*
 * Turns a numeric code pair (a main code and a sub code, either passed in or read from a wrapped
 * BlueLineException) into a German error text, and carries both codes in an exception. A static
 * initializer fills an in-memory table whose keys are six-character strings. readErrorCodes can
 * load a properties file, and getErrorString4Code checks that file first, then the table, and
 * falls back to "unknown". The constructors store the codes, build the exception message (the
 * int-pair forms append the looked-up text) and attach an ExceptionMessage to the base class. Both
 * lookup sources are static, so a later readErrorCodes call changes the text returned by every
 * lookup after it.
 */
package de.ralvilor.shared.archiv.exception;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.DocumentServerException;
import com.sytavia.blueline.ExceptionMessage;

import de.ralvilor.shared.archiv.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Exceptionklasse fuer die Ausnahmebehandlung schlechthin. Als Returncode (ermittelt aus dem
 * vorhergehenden Funktionsaufruf von Blueline) wird ein integerwert herangezogen.
 * 
 * Mit diesem Returncode wird dann der eigentliche Fehlertext ermittelt
 * 
 */
public class ServerException extends DocumentServerException {

    /**
     *  Der Errorcode ermittelt sich nach folgender Formel errorCode = "%03i%03i" (rCode, hCode);
     */
    private int rCode;

    /**
     * Sub code paired with rCode. It is -1 after the default and String constructors. When a
     * non-BlueLine exception is wrapped it keeps Java's default of 0. It supplies the last three
     * characters of the lookup key and the units part of getErrorCode.
     */
    private int hCode;

    /**
     * Log4j-Element
     */
    private static Logger log
        = Logger.getLogger("de.ralvilor.shared.archiv.exception.ServerException" );


    /**
     * Errorcodes und zugehörige Fehlertexte
     */
    private static ResourceBundle errCodes;

    //statisches Map mit allen bekannten Errornachrichten
    private static HashMap errorMsgs;

    static {
        // Raw HashMap from String key to String text. getErrorString4Code casts values back to
        // String, which works because every put below stores a String. Keys are rCode followed by
        // hCode, so rCode 39 with hCode 1 is found as "039001" when Tools.getString4Int renders
        // each number as three zero-padded digits.
        errorMsgs = new HashMap();


        // Entries for rCode 39 start here. Numbers within a group are not contiguous: 039007 to
        // 039079 have no entry, so a pair such as 39/7 gets "unknown" unless a loaded property
        // file supplies that key.
        errorMsgs.put("039001", "Das Dokument hat keine Daten.");
        errorMsgs.put("039002", "Die folgende Zusammenstellung ist aktiv");
        errorMsgs.put("039003", "Die Versionskontrolle ist aktiv");
        errorMsgs.put("039004", "Fehler bei der Suche. Dokumentenfenster schliessen?");
        errorMsgs.put("039005", "Keine Dokumente im angegebenen Teilbestand gefunden (suche Teilbestand) ");
        errorMsgs.put("039006", "Das Dokumentenverzeichnis existiert nicht");

        errorMsgs.put("039080", "Diese Funktion darf zur Zeit nicht ausgeführt werden!");
        errorMsgs.put("039081", "Shared-Memory konnte nicht aktualisiert werden!");

        // 039133 and 039138 carry identical text, as do 039142 and 039147. A map allows distinct
        // keys with equal values, and callers can still tell the cases apart through getRCode and
        // getHCode.
        errorMsgs.put("039132", "Inkonsistenz im Headerbereich");
        errorMsgs.put("039133", "Die oberste Baumstufe ist voll");
        errorMsgs.put("039134", "Inkonsistenz in Baum 3");
        errorMsgs.put("039135", "Kein Header vorhanden");
        errorMsgs.put("039137", "Ein leerer Index soll kopiert werden");
        errorMsgs.put("039138", "Die oberste Baumstufe ist voll");
        errorMsgs.put("039139", "Die Oberfläche ist voll oder die Trailer-Verkettung ist inkonsistent");
        errorMsgs.put("039140", "Fehler bei Ada(Seek)Write");
        errorMsgs.put("039141", "Fehler bei AdaGetBlCnt");
        errorMsgs.put("039142", "Fehler bei AdaGetBlSize");
        errorMsgs.put("039143", "Headerbereich beschrieben, Oberfläche voll");
        errorMsgs.put("039145", "Unbekannter Op-Code");
        errorMsgs.put("039146", "Unbekannter Zusatz-Op-Code");
        errorMsgs.put("039147", "Fehler bei AdaGetBlSize");
        errorMsgs.put("039148", "Fehler bei im_get_kanalnummer");
        errorMsgs.put("039149", "Der Block für die Einstellung der letzen Sicherung hat keinen Header");
        errorMsgs.put("039150", "Fehler im_fre_kanalnummer");
        errorMsgs.put("039151", "Keine Sicherung eingetragen");
        errorMsgs.put("039152", "Sicherungs-Trailer wurde nicht gefunden");
        errorMsgs.put("039153", "Sicherungs-Trailer hat Fehlerkennzeichen");
        errorMsgs.put("039154", "Keine FDE vorhanden");
        errorMsgs.put("039155", "Kein Speicher reservierbar");
        errorMsgs.put("039156", "Lesefehler Magnet");
        errorMsgs.put("039157", "Oberfläche ist keine WORM");
        errorMsgs.put("039158", "Fehler bei Ada(Seek)Read");

        // rCode 50 entries, mostly texts about buffers that are too small. 050026 has nearly the
        // same wording as 058026, but the lookup treats them as unrelated keys.
        errorMsgs.put("050001", "Der Speicherbereich für Passcodes ist zu klein");
        errorMsgs.put("050002", "Der Speicherbereich für File-Description-Extension ist zu klein");
        errorMsgs.put("050003", "Der Speicherbereich für die Limit-Liste ist zu klein");
        errorMsgs.put("050005", "Der Speicherbereich für den Primärschlüssel ist zu klein");
        errorMsgs.put("050006", "Der Speicherbereich für Sekundärschlüssel ist zu klein");
        errorMsgs.put("050007", "Der Speicherbereich für den Auswahlschlüssel ist zu klein");
        errorMsgs.put("050008", "Der Speicherbereich für Indizes ist zu klein");
        errorMsgs.put("050009", "Der Speicherbereich für Sekundärschlüsselverknüpfungen ist zu klein");
        // 050026 is the only rCode 50 entry above hCode 009. The gap from 010 to 025 has no
        // built-in text.
        errorMsgs.put("050026", "Der Partner der aktiven Session antwortet nicht mehr");

        // rCode 58 block. Lookup is an exact string match, so a caller reporting 58/14 or 58/17,
        // which are absent here, gets "unknown" from the map.
        errorMsgs.put("058010", "IPC-Fehler beim Lesen des Antwortblocks / der Daten nach Suchauftrag");
        errorMsgs.put("058011", "IPC-Fehler beim Lesen des Antwortblocks nach Schreibauftrag");
        errorMsgs.put("058012", "IPC-Fehler beim Lesen des Antwortblocks (Batch oder letzter Block)");
        errorMsgs.put("058013", "IPC-Fehler beim Senden von Daten an den Server");
        errorMsgs.put("058015", "Prozess (Suchauftrag) abgebrochen, Auftrag wiederholen");
        errorMsgs.put("058016", "Prozess (Schreibauftrag) abgebrochen, Auftrag wiederholen");
        errorMsgs.put("058018", "Auftrag kann nicht angenommen werden,  LAN-Server-Queue ist voll");
        errorMsgs.put("058019", "Aktive LAN-Verbindung kann nicht aufgebaut werden");
        errorMsgs.put("058020", "Auftrag kann nicht weitergeleitet werden (aktiv)");
        errorMsgs.put("058021", "Session kann nicht geöffnet werden (aktiv)");
        errorMsgs.put("058022", "Prozess (kein Schreibauftrag) abgebrochen, restart");
        errorMsgs.put("058023", "Prozess (Schreibauftrag) abgebrochen, restart");
        errorMsgs.put("058024", "Prozess (Suchauftrag) abgebrochen");
        errorMsgs.put("058025", "Prozess (Schreibauftrag) abgebrochen");
        errorMsgs.put("058026", "Der Partner der aktiven Session antwortet nicht");
        errorMsgs.put("058027", "Fehler im ITA-Dialog zu AG/AN. Der Auftrag wurde abgebrochen.");

        // The 058031 to 058043 entries continue rCode 58 after a gap at 058028 to 058030. The
        // order of the put calls does not matter, because a HashMap lookup does not depend on
        // insertion order.
        errorMsgs.put("058031", "Lfd. Blocknummer wurde wiederholt, Block doppelt");
        errorMsgs.put("058032", "Block fehlt");
        errorMsgs.put("058033", "Die Blocknummer ist zu groß");
        errorMsgs.put("058034", "Es wurden weniger Blöcke empfangen als angegeben");
        errorMsgs.put("058035", "Die Gesamtdatenlänge ist unstimmig");
        errorMsgs.put("058036", "Der Prüfsummentyp wechselt im Dokument");
        errorMsgs.put("058037", "Es ist keine Prüfsumme im Folgeblock vorhanden");
        errorMsgs.put("058038", "Die Dokumentenprüfsumme ist falsch");
        errorMsgs.put("058039", "Die Blockprüfsumme ist falsch");
        errorMsgs.put("058040", "Batch-Verarbeitungsfehler, Batch-Session besteht nicht mehr");
        errorMsgs.put("058041", "Read-After-Write Prüfungsfehler");
        errorMsgs.put("058042", "Falscher OP-Code in dem Datenblock");
        errorMsgs.put("058043", "Beim Datenschreiben trat ein Kommunikationsfehler zu worms auf.");

        // rCode 59 texts quote limits such as the year bound 1970 and the month range 1 to 12.
        // They are plain message text; this class checks none of these values.
        errorMsgs.put("059001", "Jahreszahl < 1970 in Dokumentendatum");
        errorMsgs.put("059002", "Monat < 1 oder > 12 in Dokumentendatum");
        errorMsgs.put("059003", "Tag < 1 oder > letzter Tag des Monats in Dokumentendatum");

        errorMsgs.put("059009", "Der Primärschlüssel ist zu lang");
        errorMsgs.put("059010", "Die File-Description-Extension ist zu lang");
        errorMsgs.put("059011", "Der Passcode ist zu lang");
        errorMsgs.put("059012", "Der Limit-Eintrag ist zu lang");
        errorMsgs.put("059013", "Der Sekundärschlüssel ist zu lang");
        errorMsgs.put("059014", "Der Auswahlschlüssel ist zu lang");
        errorMsgs.put("059015", "Der Datenbankname ist zu lang");
        errorMsgs.put("059016", "Die Sekundärschlüsselverknüpfung ist zu lang");
        errorMsgs.put("059017", "Die Sekundärschlüsselliste ist zu lang");
        errorMsgs.put("059018", "Die Auswahlschlüsselliste ist zu lang");
        errorMsgs.put("059019", "Die Liste der Datenbanknamen ist zu lang");
        errorMsgs.put("059020", "Mehr als eine Sekundärschlüsselverknüpfung");
        errorMsgs.put("059021", "Mehr als ein Zeitraum");
        errorMsgs.put("059022", "Der empfangene Block ist zu groß");
        errorMsgs.put("059023", "Die Passcode-Liste ist zu lang");
        errorMsgs.put("059024", "Die Limit-Liste ist zu lang");
        errorMsgs.put("059025", "Der Zeitraum-Key hat die falsche Länge");
        errorMsgs.put("059026", "Ein 'User'-Key ist zu lang");
        errorMsgs.put("059027", "Ein 'Folder'-Key ist zu lang");
        errorMsgs.put("059028", "Ein 'Range'-Key ist zu lang");
        errorMsgs.put("059029", "Die 'User'-Key-Liste ist zu lang");
        errorMsgs.put("059030", "Die 'Folder'-Key-Liste ist zu lang");
        errorMsgs.put("059031", "Die 'Range'-Key-Liste ist zu lang");
        errorMsgs.put("059032", "Die interpretierte Länge ist ungleich der Angabe");
        errorMsgs.put("059033", "Jahreszahl < 1970 im Zeitraum");
        errorMsgs.put("059034", "Monat < 1 oder > 12 in Zeitraum");
        errorMsgs.put("059035", "Tag < 1 oder > letzter Tag des Monats in Zeitraum");
        errorMsgs.put("059036", "Die Länge eines Schlüssels ist 0");
        errorMsgs.put("059037", "Der Schlüssel ist zu kurz fuer einen deskriptorlosen Index");
        errorMsgs.put("059046", "Die Blocklänge der Datenplatte ist kleiner als die Auftragslänge");
        errorMsgs.put("059048", "Blocklänge > Gesamtlänge");
        errorMsgs.put("059049", "Gesamtlänge < Kopflänge");
        errorMsgs.put("059050", "Die Gesamtlänge ist zu groß");
        errorMsgs.put("059064", "Nicht genug Speicher für 'alloc'");
        errorMsgs.put("059065", "Unbekannter Dokumententyp");
        errorMsgs.put("059066", "Parameterliste fehlerhaft");
        errorMsgs.put("059067", "Die Länge des 'Auswahl-Range-Key' ist ungerade");
        errorMsgs.put("059069", "Es fehlt ein Parameter im Auftragsblock");

        // rCode 60 entries. 060063 to 060065 are long sentences, and the three-argument
        // constructor appends the whole text after the caller's msg and a colon, so messages for
        // these codes are long.
        errorMsgs.put("060007", "Falscher Op-Code");
        errorMsgs.put("060008", "Kein Speicher reservierbar");
        errorMsgs.put("060009", "Keine 'Listen-Range'-Suche auf dem Server konfiguriert");
        errorMsgs.put("060010", "Index nicht gefunden");
        errorMsgs.put("060011", "Der gewünschte 'Listen-Range-Key' ist nicht auf dem Server konfiguriert");
        errorMsgs.put("060013", "Das Batch-Protokoll kann nicht geöffnet werden");
        errorMsgs.put("060015", "Fehler beim Locken von Dokumenten");
        errorMsgs.put("060017", "Der Auftrag kann nicht entgegengenommen werden, weil das WRITE im letzten Programmlauf nicht korrekt beendet wurde");
        errorMsgs.put("060018", "Der Auftrag kann nicht entgegengenommen werden, da die Warteschlange voll ist");
        errorMsgs.put("060019", "Der Auftrag kann nicht entgegengenommen werden, weil ITA beendet werden soll ");
        errorMsgs.put("060020", "Auftrag kann nicht ausgeführt werden, da Batch aktiv");
        errorMsgs.put("060022", "Es ist nur ein Datenbankname im Schreibauftrag erlaubt");
        errorMsgs.put("060023", "Der Index ist bereits gelöscht");
        errorMsgs.put("060024", "Für diese Datenbank ist im angegebenen Zeitraum kein Index vorhanden");
        errorMsgs.put("060025", "Die Indexnummer ist zu hoch");
        errorMsgs.put("060026", "Kein Sekundärschlüssel zum Suchen angegeben");
        errorMsgs.put("060027", "Abgebrochenes Dokument wurde nicht in den Index übernommen");
        errorMsgs.put("060028", "Die Datenbank wurde nicht angegeben");
        errorMsgs.put("060029", "Das zwischengespeicherte Trefferergebnis steht für Folgesuchennicht mehr zur Verfügung");
        errorMsgs.put("060030", "Die Indexverwaltung im Shared-Memory ist voll");
        errorMsgs.put("060031", "Es besteht bereits eine APPC-Verbindung");
        errorMsgs.put("060032", "Der ITA-Server ist nicht aktiv");
        errorMsgs.put("060035", "Indexeintrag inkonsistent beim Löschen");
        errorMsgs.put("060036", "Zeitraumüberschneidung beim Anlegen von Indizes");
        errorMsgs.put("060037", "Im angegebenen Suchzeitraum wurden zu viele Indizes gefunden");
        errorMsgs.put("060040", "Trefferverzeichnis ist voll");
        errorMsgs.put("060046", "Formatfehler im Auftragsblock");
        errorMsgs.put("060047", "Syntaxfehler in der Suchanfrage");
        errorMsgs.put("060048", "Ungültige Indexdaten ");
        errorMsgs.put("060050", "Fehler im Parameterblock");
        errorMsgs.put("060051", "Das angegebene Jahr liegt außerhalb des definierten Bereichs (1970-2099)");
        errorMsgs.put("060052", "Keine weitere bzw. leere Oberflaeche im zugehörigen Oberflaechenpool");
        errorMsgs.put("060053", "Konfigurationsfehler in der Datenbank-Verwaltung");
        errorMsgs.put("060054", "Die Datenbank ist nicht konfiguriert");
        errorMsgs.put("060055", "Fehler beim automatischen Anlegen eines Index");
        errorMsgs.put("060056", "Fehler beim Lesen der Server-UID");
        errorMsgs.put("060057", "Die Oberflaechen des Pools fuer die Indexauslagerung sind fast voll");
        errorMsgs.put("060058", "Die Anzahl der freien Oberflaechen im aktuellen Oberflächenpool liegt unter derkonfigurierten Mindestanzahl");
        errorMsgs.put("060060", "Systemfehler ITA-Server");
        errorMsgs.put("060061", "Falscher Blockaufbau Loris-Control Auftrag");
        errorMsgs.put("060062", "Transaktionslogeintrag konnte nicht geschrieben werden");
        errorMsgs.put("060063", "Replikation (Loris HA): Teilerfolg. Der Auftrag wurde lokal ausgeführt, aber noch nicht repliziert.");
        errorMsgs.put("060064", "Replikation (Loris HA): FAILSYNC. Der Auftrag kann nicht ausgeführt werden, da Backupserver nicht verfügbar sind.");
        errorMsgs.put("060065", "Replikation (Loris HA): Es scheint, daß der Loris-Prozess nicht läuft. Der Auftrag kann nicht ausgeführt werden.");
        errorMsgs.put("060088", "Fehler beim Laden eines AFP-Dokuments");
        errorMsgs.put("060089", "Weder Primärschlüssel noch Versionsschlüssel angegeben");
        errorMsgs.put("060090", "Dokumenten-ID hat falsches Format");

        // rCode 61 has only five hCodes defined here, so most 61/x pairs return "unknown" unless a
        // property file adds them.
        errorMsgs.put("061001", "Zeit-Limit überschritten");
        errorMsgs.put("061003", "Überlauf im Trefferverzeichnis");
        errorMsgs.put("061010", "Lock-Auftrag konnte nicht ausgeführt werden");
        errorMsgs.put("061011", "Freigabeauftrag konnte nicht ausgeführt werden");
        errorMsgs.put("061015", "Fehler beim Öffnen, Lesen oder Schreiben der Locking-Datei");

        // rCode 62 covers hCodes 001 to 005 without gaps.
        errorMsgs.put("062001", "Drucker-Server ist nicht bereit");
        errorMsgs.put("062002", "Drucker-Server ist nicht initialisiert (oder nicht bekannt)");
        errorMsgs.put("062003", "Drucker-Server-Fehler");
        errorMsgs.put("062004", "Druckerwarteschlange ist voll");
        errorMsgs.put("062005", "Drucker-Server ist falsch konfiguriert");

        // rCode 63 entries. 063080 and 065020 have almost the same wording under different rCodes,
        // so the text alone does not identify the pair.
        errorMsgs.put("063001", "Kanal nicht geöffnet");
        errorMsgs.put("063002", "Kanal ist bereits geöffnet");
        errorMsgs.put("063003", "Das Kommando ist nicht bekannt");
        errorMsgs.put("063004", "Fehlerhafte Übergabedaten");
        errorMsgs.put("063005", "Das Kommando kann nicht bearbeitet werden (Prozess läuft)");
        errorMsgs.put("063006", "Fehler in der Konfigurationsdatei");
        errorMsgs.put("063008", "Ein Kanal ist nicht geladen");
        errorMsgs.put("063009", "Die Benutzeranmeldung wurde abgelehnt, weil die maximale Anzahl der Benutzer erreicht wurde");
        errorMsgs.put("063011", "Schreibfehler bei 'Indexeintrag aktualisieren'");
        errorMsgs.put("063012", "Die Blockgröße ist falsch (Puffergröße)");
        errorMsgs.put("063013", "Die angegebene Kanalnummer ist nicht konfiguriert oder inaktiv!");
        errorMsgs.put("063014", "Kanal ist inaktiv");
        errorMsgs.put("063015", "Die von der WORM gelesene ITA-Blocklänge ist zu groß");
        errorMsgs.put("063016", "System-Fehler bei Dateioperation 'seek'");
        errorMsgs.put("063017", "Neuer Dokumentenanfang ohne vorheriges Dokumentende gefunden");
        errorMsgs.put("063020", "10x 'Medium Error' bei Batch-Archivierung aufgetreten");
        errorMsgs.put("063021", "Schreibfehler beim ersten Block der Batch-Archivierung aufgetreten");
        errorMsgs.put("063022", "Restart-Informationen bei Batch-Archivierung");
        errorMsgs.put("063023", "Restart-Informationen aufgrund falscher Auftragsblocknummer");
        errorMsgs.put("063062", "Es ist ein unvollständiges Dokument im Dokumenten-Cache");
        errorMsgs.put("063064", "Das Laufwerk ist leer");
        errorMsgs.put("063065", "Read Error beim Open (Read Block 0)");
        errorMsgs.put("063066", "Die Blocknummer ist falsch (zu groß)");
        errorMsgs.put("063067", "Ein Schreib- bzw. Lesefehler ist aufgetreten");
        errorMsgs.put("063068", "Fehler bei der Fehlermeldung");
        errorMsgs.put("063069", "SCSI-Adapter-Fehler");
        errorMsgs.put("063071", "Fehler in der Konfiguration der virtuellen Oberflächen!");
        errorMsgs.put("063075", "Fehler beim 'Open SCSI Command Test Unit Ready'");
        errorMsgs.put("063076", "Fehler beim 'Open SCSI Command Rezero Unit'");
        errorMsgs.put("063077", "Fehler beim 'Open SCSI Command Read Capacity'");
        errorMsgs.put("063078", "Fehler beim Opcode OF");
        errorMsgs.put("063079", "Falsche Blocknummer beim Schreiben des AIT-Bandes.");
        errorMsgs.put("063080", "Die Lagereinheit ist gesperrt.");

        // rCode 64 entries. Worked example: new ServerException(64, 25) looks up "064025" (given
        // three-digit padding). If no property file was loaded, or the file has no such key, its
        // message ends with the text stored here for that key.
        errorMsgs.put("064001", "Keine Zugriffsberechtigung");
        errorMsgs.put("064002", "Benutzer ist nicht in Datei geführt");
        errorMsgs.put("064003", "Fehler beim Dateischreiben");
        errorMsgs.put("064004", "Fehler beim Dateilesen");
        errorMsgs.put("064005", "Fehler bei der Speicherreservierung");
        errorMsgs.put("064006", "Der Benutzer ist schon an folgendem Arbeitsplatz angemeldet: WS");
        errorMsgs.put("064007", "Der Benutzer ist an anderer WS eingeloggt. Logout nicht möglich");
        errorMsgs.put("064008", "Der Benutzer war nicht mehr eingeloggt (doppelte Term-Id?)");
        errorMsgs.put("064009", "Anmeldeauftrag zurückgewiesen (maximale Benutzeranzahl erreicht)");
        errorMsgs.put("064010", "Kein Benutzername in Sekundärschlüsselliste");
        errorMsgs.put("064011", "Kein Kennwort in Passcode-Liste");
        errorMsgs.put("064012", "Fehler beim Dateiöffnen");
        errorMsgs.put("064013", "Satzlänge in 'GROUPS.DAT' ist falsch");
        errorMsgs.put("064014", "Gruppenname aus 'USERS.DAT' ist unbekannt");
        errorMsgs.put("064015", "Fehlende Zugriffsberechtigung zu den gefundenen Dokumenten");
        errorMsgs.put("064020", "Die Vorgangsmappe ist gesperrt");
        errorMsgs.put("064021", "Der Benutzer wurde nach drei Fehlversuchen gesperrt");
        errorMsgs.put("064022", "Das Kennwort ist abgelaufen");
        errorMsgs.put("064023", "Das Kennwort wurde in der Vergangenheit schon verwendet");
        errorMsgs.put("064024", "Der Kennwortaufbau ist ungültig");
        errorMsgs.put("064025", "Der Benutzername oder das Passwort ist falsch");
        errorMsgs.put("064026", "Der Benutzer ist gesperrt");
        errorMsgs.put("064027", "Der Benutzer hat keine Berechtigung für diese Aktion");
        errorMsgs.put("064028", "Die Verschlüsselungsmethode fehlt");
        errorMsgs.put("064029", "Die Verschlüsselungsmethode ist nicht bekannt");
        errorMsgs.put("064030", "Die Verschlüsselungsmethode passt nicht zum Eintrag in der Tabelle 1500");
        errorMsgs.put("064031", "Der Benutzer muss sein Passwort ändern");
        errorMsgs.put("064032", "Für den Benutzer ist kein Passwort gesetzt");
        errorMsgs.put("064033", "Es ist ein Konfigurationsfehler aufgetreten");
        errorMsgs.put("064034", "Es ist ein Laufzeitfehler aufgetreten");
        errorMsgs.put("064035", "Bei der Suche in der Datenbank ist ein Fehler aufgetreten");
        errorMsgs.put("064036", "Beim Holen von Daten aus der Datenbank ist ein Fehler aufgetreten");
        errorMsgs.put("064037", "Der Deskriptorname ist ungültig");
        errorMsgs.put("064038", "Beim Einfügen von Daten in die Datenbank ist ein Fehler aufgetreten");
        errorMsgs.put("064039", "Beim Ändern von Daten in die Datenbank ist ein Fehler aufgetreten");
        errorMsgs.put("064040", "Beim Löschen von Daten aus der Datenbank ist ein Fehler aufgetreten");
        errorMsgs.put("064041", "Es ist ein Datenbankfehler aufgetreten");
        errorMsgs.put("064042", "Das Benutzerkonto ist abgelaufen");

        // rCode 65 block. Several texts end in "!" and are returned with that punctuation, because
        // getErrorString4Code does no trimming or formatting.
        errorMsgs.put("065001", "Fehler beim Öffnen der Regalverwaltung");
        errorMsgs.put("065002", "Die Oberflächennummer ist ungültig bzw. nicht mehr in der Verwaltung");
        errorMsgs.put("065003", "Die Oberfläche ist ausgelagert (Operator benachrichtigen)");
        errorMsgs.put("065004", "Die Oberfläche ist eingelegt (Next Write Sektor prüfen)");
        errorMsgs.put("065005", "Die Oberfläche ist schon vorhanden");
        errorMsgs.put("065006", "Die Oberflaeche ist nicht verfuegbar, da weitere Oberflaeche des Mediums bereits im Zugriff");
        errorMsgs.put("065007", "Falscher OP-Code");
        errorMsgs.put("065008", "Die Medienverwaltung ist nicht operabel (NVRAM-Fehler)");
        errorMsgs.put("065009", "Die Regalverwaltung ist aktiv (busy)");
        errorMsgs.put("065010", "Die Regalnummer ist falsch");
        errorMsgs.put("065011", "Die Laufwerksnummer ist falsch");
        errorMsgs.put("065012", "Die Lagereinheitsnummer ist falsch");
        errorMsgs.put("065013", "Die Lagereinheit ist kein Handregal (Verriegeln / Entriegeln)");
        errorMsgs.put("065014", "Der Index-Kanal zum Datenschreiben ist ungültig (Kanal 1)");
        errorMsgs.put("065015", "Falscher Blockungsfaktor ?");
        errorMsgs.put("065019", "Der Auftrag kann nicht entgegengenommen werden");
        errorMsgs.put("065020", "Die Lagereinheit ist gesperrt");
        errorMsgs.put("065021", "Das Laufwerk ist gesperrt");
        errorMsgs.put("065022", "Das Regal ist gesperrt");
        errorMsgs.put("065027", "Die Oberfläche ist nicht initialisiert");
        errorMsgs.put("065028", "Die Oberfläche ist falsch initialisiert");
        errorMsgs.put("065029", "Der Benutzer hat den Auftrag abgebrochen");
        errorMsgs.put("065030", "Der Service-Modus der Lagereinheit ist aktiv");
        errorMsgs.put("065031", "Der Service-Modus der Lagereinheit ist nicht aktiv");
        errorMsgs.put("065032", "Die Oberfläche ist noch im Zugriff");
        errorMsgs.put("065033", "Es ist kein Medium im Feeder");
        errorMsgs.put("065034", "Es ist kein Regalfach frei");
        errorMsgs.put("065035", "Es ist kein Laufwerk frei");
        errorMsgs.put("065036", "Der Greifer ist nicht leer");
        errorMsgs.put("065038", "Konsistenzfehler in der Verwaltung");
        errorMsgs.put("065039", "Es ist nicht genügend Speicher verfügbar");
        errorMsgs.put("065040", "OPEN-Fehler: Laufwerk");
        errorMsgs.put("065041", "CLOSE-Fehler: Laufwerk");
        errorMsgs.put("065042", "Fehler bei der Ausführung eines Befehls durch die Lagereinheit");
        errorMsgs.put("065043", "Fehler bei Oberfläche eintragen in Zuordnungstabelle");
        errorMsgs.put("065044", "Fehler bei Oberfläche löschen aus Zuordnungstabelle");
        errorMsgs.put("065045", "Fehler bei Oberfläche suchen in Zuordnungstabelle");
        errorMsgs.put("065046", "Medienverwaltung zur Lagereinheit beendet");
        errorMsgs.put("065047", "Fehler bei der Einlegeoperation");
        errorMsgs.put("065048", "Oberfläche nicht invertiert aufgenommen, da keine Sicherungsgeneration vergeben wurde");
        errorMsgs.put("065050", "Fataler Fehler! Medienverwaltung abgemeldet");
        errorMsgs.put("065051", "Fehler bei Bestimmung des Greiferinhalts!");
        errorMsgs.put("065052", "Fehler bei Operation Greifer -> Regal!");
        errorMsgs.put("065053", "Fehler bei Operation Regal -> Feeder!");
        errorMsgs.put("065054", "Fehler bei physischem Regaltest!");
        errorMsgs.put("065057", "Das Medium befindet sich nicht im Safe!");
        errorMsgs.put("065058", "Das Medium befindet sich im Safe!");
        errorMsgs.put("065059", "Der Barcode kann nicht gelesen werden!");
        errorMsgs.put("065060", "Laufwerk oder Medium ist defekt!");
        errorMsgs.put("065067", "Die Lagereinheit ist voll!");
        errorMsgs.put("065068", "Es ist ein Lizenzfehler aufgetreten!");
        errorMsgs.put("065069", "Die Lagereinheit bzw. das Laufwerk ist leer!");
        errorMsgs.put("065070", "Lagereinheit-Child mit Core-Dump abgebrochen!");
        errorMsgs.put("065071", "Lagereinheit-Auftrag nicht beendet!");
        errorMsgs.put("065072", "Medium kann nicht aus Safe aufgenommen werden (unterschiedlicher Typ der Lagereinheit)!");

        // rCode 66 entries. 066020 is a short label rather than a sentence, and like every value
        // here it is returned as written.
        errorMsgs.put("066001", "Kein EMS Speicher verfügbar");
        errorMsgs.put("066002", "Kein NVRAM verfügbar");
        errorMsgs.put("066004", "Unbekanntes Programm mit Fehler abgebrochen");
        errorMsgs.put("066005", "Nicht genügend EMS Speicher verfügbar");
        errorMsgs.put("066007", "Falscher OPCODE UPSVC");
        errorMsgs.put("066010", "Zur Zeit sind zu wenig Ressourcen verfügbar. Später versuchen");
        errorMsgs.put("066020", "Task-Task-Kommunikation");
        errorMsgs.put("066025", "Fehler in Queue-Verwaltung WORMs");
        errorMsgs.put("066026", "Fehler in Oberflächen-Statistik (Inkonsistenz)");
        errorMsgs.put("066030", "Fehler beim Reservieren von Shared-Memory");
        errorMsgs.put("066031", "Fehler beim Einblenden von Shared-Memory");
        errorMsgs.put("066032", "Fehler beim Anfordern der Indexplatte");
        errorMsgs.put("066033", "Nicht genügend Plattenplatz verfügbar");
        errorMsgs.put("066034", "Die Indexverwaltung ist voll");
        errorMsgs.put("066038", "Kein Arbeitsbereichsverwaltungseintrag ist frei");
        errorMsgs.put("066039", "Nicht genügend Arbeitsbereich verfügbar");
        errorMsgs.put("066043", "OPEN auf NVRAM-Device ist fehlerhaft");
        errorMsgs.put("066044", "Fehler bei Datenübertragung vom Input-Cache-File auf WORM");

        // rCode 67 entries. Different rCodes can reuse an hCode with related wording, as 067026
        // and 068026 do. Only the three leading characters tell them apart, which is why the key
        // holds both parts and not hCode alone.
        errorMsgs.put("067001", "Physikalischer Fehler bei lesendem Zugriff auf den Index");
        errorMsgs.put("067002", "Physikalischer Fehler bei schreibendem Zugriff auf den Index");
        errorMsgs.put("067003", "Fehler bei der Konsistenzprüfung vor Update des Index");
        errorMsgs.put("067010", "Falscher Folgeseitenschlüssel. Beschriebenes Feld außerhalb des externen Primärschlüssel");
        errorMsgs.put("067015", "Es sind bereits zu viele Indexdateien vorhanden");
        errorMsgs.put("067016", "Konsistenzfehler Hash-Tabelle Primärschlüssel");
        errorMsgs.put("067017", "Konsistenzfehler Primärschlüssel -> Obf / Sek");
        errorMsgs.put("067018", "Konsistenzfehler Sekundärschlüssel -> Primärschlüssel");
        errorMsgs.put("067019", "Konsistenzfehler Datenbankname -> Indexnummer ");
        errorMsgs.put("067020", "Index ist schreibgeschützt");
        errorMsgs.put("067021", "Index ist geschlossen oder ausgelagert");
        errorMsgs.put("067022", "Primärschlüssel existiert bereits (interner od. externer!)");
        errorMsgs.put("067023", "Primärschlüssel wurde nicht gefunden");
        errorMsgs.put("067024", "Keine Sekundärschlüssel oder Auswahlschlüssel bei der Kommentarnacherfassung erlaubt");
        errorMsgs.put("067025", "Austausch des Auswahlschlüssel nicht möglich");
        errorMsgs.put("067026", "Längenfehler Lesen / Schreiben");
        errorMsgs.put("067027", "Fehler beim Bearbeiten des Header-Key (Auswahlschlüsselaustausch)");
        errorMsgs.put("067028", "Dokument wird vom ITA-Server angefordert...");
        errorMsgs.put("067029", "Ohne Primärschlüssel ist keine Archivierung möglich");
        errorMsgs.put("067030", "Ungültiges Schreibmodus-Kennzeichen im Index ");
        errorMsgs.put("067031", "Der Index hat einen veralteten Aufbau");
        errorMsgs.put("067032", "Bereichsüberschreitung (Index voll)");
        errorMsgs.put("067033", "Der Index ist inkonsistent, Fehler beim letzten Einfügen");
        errorMsgs.put("067034", "Die Oberfläche ist nicht in der Oberflächenliste des Index ");
        errorMsgs.put("067035", "Keine weitere Oberfläche eintragbar (max = 10)");
        errorMsgs.put("067036", "Die Oberfläche ist bereits als Schreiboberfläche vorhanden");
        errorMsgs.put("067037", "Die Volltextindizierung ist fehlgeschlagen");
        errorMsgs.put("067038", "Die Oberfläche ist voll");
        errorMsgs.put("067039", "Die Oberfläche ist voll (eingestelltes Ende erreicht)");
        errorMsgs.put("067041", "Die Oberflächenliste des Index darf momentan nicht gelöscht werden");
        errorMsgs.put("067042", "Keine Standard-Oberfläche eingetragen");
        errorMsgs.put("067043", "Die Standard-Datenbank ist gelöscht");
        errorMsgs.put("067044", "Der Index kann nicht gesperrt werden");
        errorMsgs.put("067045", "Der Index ist nicht geöffnet");
        errorMsgs.put("067046", "Der Zugriff auf diesen Index ist nicht erlaubt");
        errorMsgs.put("067047", "Nur lesender Zugriff auf den Index ist erlaubt");
        errorMsgs.put("067048", "Filesystem voll, beim Schreiben von Dokumenten in den Server-Cache");
        errorMsgs.put("067049", "Filesystem voll, beim Schreiben von Dokumenten in den Server-Spiegel-Cache");
        errorMsgs.put("067050", "Es ist kein Input-/ Output-Cache konfiguriert");
        errorMsgs.put("067051", "Die angegebene Hash-Funktion ist nicht implementiert");
        errorMsgs.put("067052", "Fehler beim 'SearchHeaderKey'");
        errorMsgs.put("067053", "Fehler bei der Konvertierung von Keys");
        errorMsgs.put("067054", "Auftragskennung ist schon vorhanden");
        errorMsgs.put("067055", "Die Auftragskennung soll in den Index eingetragen werden, daher ist als Input eine OD notwendig");
        errorMsgs.put("067060", "Logischer Fehler bei Insert- bzw. Search-Key aufgetreten");
        errorMsgs.put("067061", "Andere Repräsentation des Dokumentes wurde noch nicht archiviert");
        errorMsgs.put("067062", "Original-Header zum Composite-Dokument wurde nicht gefunden");
        errorMsgs.put("067063", "Retrieval Composite-Dokument nur über Primärschlüsselzugriff");
        errorMsgs.put("067064", "Fehler beim Einfügen / Ändern von Schlüsseln bei 'Write-Composite'");
        errorMsgs.put("067065", "Verkettungsfehler bei der Rekonstruktion von Nacherfassungen");
        errorMsgs.put("067066", "Logischer Fehler bei lorm write (logical reconstruction of WORM)");
        errorMsgs.put("067067", "Zu löschendes Dokument konnte mit den angegebenen Versionsschlüsseln nicht gefunden werden.");

        // rCode 68 has three entries. 068026 reuses hCode 026 from rCode 67 with similar text, and
        // the six-character key keeps the two apart.
        errorMsgs.put("068026", "Längenfehler Read / Write");
        errorMsgs.put("068041", "Arbeitsbereich ist nicht (mehr) reserviert");
        errorMsgs.put("068043", "Überschreitung des (reservierten) Arbeitsbereichs");

        // rCode 69 entries. 069032 and 067032 hold identical text, so two different pairs can
        // produce the same message.
        errorMsgs.put("069005", "Die sequentiellen Indizes sind leer");
        errorMsgs.put("069006", "Die Datenbank wird schon als normale Datenbank genutzt");
        errorMsgs.put("069007", "Fehler beim Schreiben");
        errorMsgs.put("069032", "Bereichsüberschreitung (Index voll)");
        errorMsgs.put("069044", "Falsche Schlüssel beim Opcode 12/1");

        // rCode 70 texts end in a period. Whatever punctuation a value has is carried into the
        // message built by the three-argument constructor.
        errorMsgs.put("070001", "Dokument ist bereits im Cache.");
        errorMsgs.put("070002", "Der Cache ist voll.");
        errorMsgs.put("070003", "Der Cache ist deaktiviert.");
        errorMsgs.put("070004", "Ein Cache ist für diese Datenbank nicht definiert.");

        // Every rCode 71 text ends with the suffix "(Funktion wird nicht mehr unterstützt)", and
        // so does every rCode 73 text below. The suffix is part of the stored value; the lookup
        // does not add it.
        errorMsgs.put("071001", "Fehler beim Suchen des Aktenkreisteilbestandes (oder Hilfsteilbestand) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071002", "Fehler beim Eintragen der Schlüssel in den Hilfsteilbestand (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071003", "Fehler bei Dokumentenaufnahme (CI-Header) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071004", "Fehler bei Status aktualisieren (CI-Header) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071005", "Fehler beim Bestimmen des Aktenkreisteilbestandes  (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071006", "Fehler bei Dokumentenaufnahme (NCI-Header) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071007", "Fehler bei Status aktualisieren (NCI-Seite) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071008", "Fehler bei Kurztext eintragen (CI-Header) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071009", "Fehler beim Suchen des Header-Key in Archivteilbestand  (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071010", "Fehler beim Suchen/Bestimmen des Archivteilbestandes  (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071011", "Fehler beim Eintragen des Header-Key (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071012", "Fehler beim Generieren des Header-Key (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071013", "Fehler beim Suchen des externen Primärschlüssel (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071014", "Fehler beim Einfügen von Schlüsseln in Archivteilbestand (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071015", "Fehler beim Schreiben des Teilbestandlisteneintrag  (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071016", "Fehler bei Auftragsblockanalyse / Zusammenführen der Dokumente (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071017", "Fehler beim Suchen des Auftragsbuches (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071018", "Keine Benutzer-Id in Auftragsblock (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071019", "Fehler beim Expandieren (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071020", "Folgeerfassungsfehler: Schlüssel ist in Hilfsteilbestand vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071021", "Keine Benutzer-Id im Auftragsblock (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071022", "Die Lasche ist bereits vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071023", "Die Lasche ist noch nicht vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071024", "Der Folgedokumentenschlüssel ist nicht gültig (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071025", "Die NCI-Seiten für diesen Schlüssel sind schon eingescannt (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071026", "Der CI-Header für dieses Dokument ist schon vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071027", "Fehler beim Löschen von Schlüsseln (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071028", "Das Dokument wurde im angegebenen Verzeichnis nicht gefunden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071030", "Das Registerverzeichnis wurde nicht gefunden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071031", "Das Auftragsbuch ist bereits in Arbeit (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071032", "Der benötigte Primärschlüssel fehlt (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071033", "Das Dokument kann nicht gelöscht werden (falscher Status) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071034", "Das Auftragsbuch kann nicht gelöscht werden (falscher Status) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071035", "Fehler beim Schreiben des Dokumentes auf die Oberfläche (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071036", "Fehler beim Anfordern der Oberfläche (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071037", "Fehler beim Lesen des CI-Headers (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071038", "Das Dokument wurde nicht gelöscht, da bereits zusammengeführt (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071050", "Konflikt bei Angaben 'Archiv - Teilbestand' Auftragsblock - Konfiguration (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071051", "Key-Listenanfang!= W-Key (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071052", "F-Key nicht gefunden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071053", "Der Aktenkreiszugriff ist fehlgeschlagen (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071054", "Der Index enthält für diesen Schlüssel mehrere Verzeichnisnummern (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071055", "Der Registereintrag wurde nicht gefunden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071056", "Der Register-/Dokumentname für dieses Verzeichnis ist bereits vergeben (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071057", "Das Verzeichnis ist nicht vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071058", "Der Zugriff auf den Eintrag ist nicht möglich (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071059", "Unbekannter Funktionscode (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071060", "Anzahl F- und L-Keys < 1 (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071061", "Die Schlüssellänge ist nicht erlaubt (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071062", "Unbekannte Kennung (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071063", "Die Verzeichnis-Prüfsumme ist falsch (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071064", "Die Version der Verzeichnisdaten ist ungleich der Version der Aktenverwaltungs-Software (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071065", "Der Header-Key ist bereits definiert (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071066", "Das Listenelement ist ohne Header (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071067", "Der Header-Key ist nicht in der Liste (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071068", "Der Sekundärschlüssel ist bereits definiert (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071069", "Listenelement ohne Sekundärschlüsseldaten (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071070", "Der im Header-Bereich gespeicherte Primärschlüssel enthält eine Versionsnummer!= 0. (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071071", "Der Name ist mit gelöschtem Register verknüpft (nicht mehr verwendbar) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("071072", "Das Listenende wurde nicht gefunden (Funktion wird nicht mehr unterstützt)");

        // rCode 72 entries. 072023 to 072025 begin with "Intern:", which is part of the text and
        // not a marker the lookup interprets.
        errorMsgs.put("072001", "Die Zahl der Folgedokumente ist zu groß");
        errorMsgs.put("072010", "Fehler bei der Definition des Teildokumentennummernfeldes");
        errorMsgs.put("072021", "Kein Folgedokumentenschlüssel im Auftragsblock");
        errorMsgs.put("072023", "Intern: Kein interner Primärschlüssel zum ersten Teildokument");
        errorMsgs.put("072024", "Intern: Kein Header für erstes Teildokument ");
        errorMsgs.put("072025", "Intern: Teildokument in Folge nicht gefunden");
        errorMsgs.put("072026", "Folgedokumente nur mit Header-Cache möglich");
        errorMsgs.put("072027", "Folgedokument mit externem Primärschlüssel schon vorhanden");
        errorMsgs.put("072028", "Die erste Seite zur Folgeseite ist im Archiv noch nicht vorhanden");
        errorMsgs.put("072030", "Nacherfassung für Folgeseiten unzulässig");

        errorMsgs.put("073008", "Der Belegmappenteilbestand ist voll (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073009", "Der Auftragsblock enthält keinen Teilbestandnamen (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073010", "Kein Belegnamenschlüssel im Auftragsblock (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073011", "Belegnamenteilbestand ungleich konfigurierter Belegnamenteilbestand  (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073012", "Zum übergebenen Sekundärschlüssel sind keine Belegmappen vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073013", "Fehler bei der Suche nach Belegmappenschlüssel (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073014", "Der Belegmappenschlüssel ist schon vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073015", "Fehler beim Anlegen der Belegmappe (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073016", "Fehler beim Löschen der Belegmappe (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073017", "Die FIFO-Tabelle ist voll! (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073018", "Kein Dokument zur Bearbeitung vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073019", "Der Belegmappenschlüssel muss eindeutig sein. (Keine Suche mit Wildcard!) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073020", "Originaldokument zur Nacherfassung nicht in FIFO vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073021", "Das Dokument wurde im FIFO nicht gefunden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073022", "Das Dokument ist bereits reserviert (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073023", "Es befindet sich kein Dokument in der FIFO-Mappe (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073024", "Die Belegmappe ist nicht vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073025", "Das Dokument kann nicht freigegeben werden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073026", "Das Dokument ist nicht reserviert (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073027", "Das Dokument ist von einem anderen Auftraggeber reserviert (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073028", "Es ist kein Dokument zur Bearbeitung reserviert worden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073029", "Es befindet sich kein externer Schlüssel im Auftragsblock (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073030", "Fehler bei der Suche nach externem Primärschlüssel (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073031", "Der Belegmappenschlüssel ist ungültig (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073032", "Die Belegmappe kann nicht reserviert werden (Dokumente sind im Zugriff) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073033", "Die Belegmappe ist für diesen Auftraggeber bereits reserviert (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073034", "Die Belegmappe ist für einen anderen Auftraggeber reserviert (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073035", "Die Belegmappe kann nicht freigegeben werden (ist nicht reserviert) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073036", "Die Belegmappe kann nicht freigegeben werden (Sie ist von einem anderen Auftraggeber reserviert) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073037", "Die Belegmappe kann nicht gelöscht werden (ist nicht reserviert) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073038", "Die Belegmappe kann nicht gelöscht werden (Sie ist von einem anderen Auftraggeber reserviert) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073039", "Die Belegmappe kann nicht gelöscht werden (Dokumente sind im Zugriff) (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073040", "Die Belegmappe befindet sich im exclusiven Zugriff (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073041", "Der zweite Belegmappenschlüssel im Auftragsblock fehlt (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073042", "Das Dokument ist in der Zielbelegmappe schon vorhanden (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073043", "Fehler beim Bestimmen des Teilbestandeintrages des Belegmappenteilbestandes  (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073044", "Fehler beim Einfügen des Hilfssekundärschlüssel in den Belegmappenteilbestand (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073045", "Fehler beim Feststellen der Sekundärschlüsselanzahl (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073046", "Fehler beim Bestimmen des Teilbestandeintrages des Archiv-Teilbestandes  (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073050", "Primarykey ist schon vorhanden in Belegmappe (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073066", "Nur ein Sekundärschlüssel erlaubt bei der Suche nach Sekundärschlüssel in der Belegmappe (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073067", "Diese Funktion ist nur mit Angabe des externen Primärschlüssels ausführbar (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073098", "ACHTUNG: Die Belegmappe enthält möglicherweise noch Dokumente! Möchten Sie die Belegmappe wirklich löschen? (Funktion wird nicht mehr unterstützt)");
        errorMsgs.put("073099", "OP-Code / Zusatz-OP-Code ist noch nicht implementiert (Funktion wird nicht mehr unterstützt)");

        // rCode 74 entries. 074063 and 074099 both report a timeout, so code that branches on the
        // condition has to compare getRCode and getHCode, not the message text.
        errorMsgs.put("074001", "Syntaxfehler im Datensatz");
        errorMsgs.put("074002", "Der Datensatz enthält ein nicht erlaubtes Zeichen");
        errorMsgs.put("074003", "Der Datensatz wurde nicht gefunden");
        errorMsgs.put("074004", "Der Datensatz ist zu lang");
        errorMsgs.put("074005", "Der Datensatz enthält zu viele Felder");
        errorMsgs.put("074006", "Schlüsselwort ohne nachfolgende Daten");
        errorMsgs.put("074007", "Unbekanntes Schlüsselwort");
        errorMsgs.put("074008", "Ein Schlüsselwort wurde erwartet, aber nicht gefunden");
        errorMsgs.put("074009", "Der Wert liegt außerhalb des erlaubten Wertebereiches");
        errorMsgs.put("074010", "Das Auswahlkriterium ist nicht eindeutig");
        errorMsgs.put("074011", "Die Daten konnten nicht gelöscht werden");
        errorMsgs.put("074012", "Die Datenbank-Operation konnte nicht ausgeführt werden");
        errorMsgs.put("074013", "Die IDENT-Nr. existiert bereits");
        errorMsgs.put("074014", "Die IDENT-Nr. existiert nicht");
        errorMsgs.put("074015", "Fehler im SER-Datensatzformat");
        errorMsgs.put("074016", "Unbekannte Datenbank");
        errorMsgs.put("074017", "Konsistenzproblem bei MODIFY");
        errorMsgs.put("074018", "Die Zeichen eines Strings konnten nicht umgewandelt werden");
        errorMsgs.put("074019", "Die Konvertierungstabelle konnte nicht geladen werden");
        errorMsgs.put("074020", "Der Datensatz ist schreibgeschützt");
        errorMsgs.put("074021", "Der Datensatz ist durch einen Batch-Auftrag schreibgeschützt");
        errorMsgs.put("074030", "Der Dateiname oder Datenbankname fehlt im Auftrag");
        errorMsgs.put("074032", "Allgemeiner Datenbankfehler");
        errorMsgs.put("074040", "Kein Zugriff auf das RDBMS möglich. Evtl. ist das RDBMS nicht aktiv");
        errorMsgs.put("074048", "Output-Datei konnte nicht erzeugt werden");
        errorMsgs.put("074049", "Auf Input-Datei konnte nicht zugegriffen werden");
        errorMsgs.put("074050", "Die Datei konnte nicht geöffnet werden");
        errorMsgs.put("074051", "Lesefehler bei Datei");
        errorMsgs.put("074052", "Schreibfehler bei Datei");
        errorMsgs.put("074053", "Datei konnte nicht geschlossen werden");
        errorMsgs.put("074054", "Datei konnte nicht gelöscht werden");
        errorMsgs.put("074055", "Der Dienstprogrammstart ist fehlgeschlagen");
        errorMsgs.put("074056", "Der Zugriff auf das Arbeitsverzeichnis ist fehlgeschlagen");
        errorMsgs.put("074057", "Außergewöhnliche Dienstprogramm-Meldung (siehe LOG-Datei)");
        errorMsgs.put("074058", "Der interne Funktionscode ist unbekannt");
        errorMsgs.put("074059", "Es ist kein Hauptspeicherbereich verfügbar");
        errorMsgs.put("074060", "Es sind keine Plattenspeicherbereiche verfügbar");
        errorMsgs.put("074061", "Fehler bei Prozesskommunikation");
        errorMsgs.put("074062", "Prozesserzeugung fehlgeschlagen");
        errorMsgs.put("074063", "Zeitgrenze überschritten (Timeout)");
        errorMsgs.put("074070", "Fehler bei einer Systemfunktion");
        errorMsgs.put("074071", "Unerlaubte Datenbank-Operation");
        errorMsgs.put("074072", "Schwerwiegender Datenbank-Fehler");
        errorMsgs.put("074073", "Fehler in der Programmkonfiguration");
        errorMsgs.put("074074", "Die Auftragsdatei kann nicht gelesen werden");
        errorMsgs.put("074075", "Die Umgebungsvariable ist unbekannt");
        errorMsgs.put("074076", "Fehler beim Setzen des Filepointers (Seek)");
        errorMsgs.put("074077", "Unterbrochene Verbindung");
        errorMsgs.put("074099", "Eine Zeitgrenze wurde ueberschritten (Timeout)");

        // rCode 75 entries, stored as plain sentences without placeholders.
        errorMsgs.put("075001", "Fehler beim Öffnen der Vorgangsnummerdatei");
        errorMsgs.put("075002", "Fehler beim Lesen der Vorgangsnummerdatei");
        errorMsgs.put("075003", "Fehler beim Schreiben der Vorgangsnummerdatei");
        errorMsgs.put("075004", "Fehler beim Öffnen der Vorgangsbenutzerverwaltung");
        errorMsgs.put("075005", "Fehler beim Lesen der Vorgangsbenutzerverwaltung");
        errorMsgs.put("075006", "Fehler beim Schreiben der Vorgangsbenutzerverwaltung");
        errorMsgs.put("075007", "Die Vorgangsnummer ist nicht im Server-Auftrag enthalten");
        errorMsgs.put("075008", "Die Vorgangsart ist nicht im Server-Auftrag enthalten");
        errorMsgs.put("075010", "Die Vorgangsmappe existiert nicht im angegebenen Suchzeitraum");
        errorMsgs.put("075011", "Fehler beim Öffnen der Vorgangsmappe");
        errorMsgs.put("075012", "Fehler beim Lesen der Vorgangsmappe");
        errorMsgs.put("075013", "Fehler beim Schreiben der Vorgangsmappe");
        errorMsgs.put("075014", "Der Vorgang ist bereits abgeschlossen");
        errorMsgs.put("075015", "Es ist keine Protokollsektion in der Vorgangsmappe vorhanden");
        errorMsgs.put("075020", "Fehler beim Kopieren der Auftragsmappenvorlage");
        errorMsgs.put("075021", "Fehler beim Anlegen der Auftragsmappenkopie");
        errorMsgs.put("075030", "Die Vorgangsmappe wurde bereits gelesen");
        errorMsgs.put("075040", "Systemfehler (intern)");

        // rCode 76 spans the widest hCode range in the table, 001 to 249. Below, it mixes error
        // texts with report labels.
        errorMsgs.put("076001", "Fehler in der Konfiguration");
        errorMsgs.put("076006", "Fehler in der Kommandozeile");
        errorMsgs.put("076040", "Unbekannter Startmodus");
        errorMsgs.put("076041", "Fehler beim Zugriff auf Shared-Memory");
        errorMsgs.put("076042", "Fehler beim Aufruf einer IPC-Funktion");
        errorMsgs.put("076043", "Fehler beim Aufruf einer semaphoren Funktion");
        errorMsgs.put("076044", "Fehler bei der Initialisierung");
        errorMsgs.put("076045", "unbekannter Opcode");
        errorMsgs.put("076046", "Verbindungsfehler (Kommunikation zum Queue-Verwalter)");
        errorMsgs.put("076047", "Speicher konnte nicht reserviert werden");
        errorMsgs.put("076048", "Es existiert schon ein Job mit dieser ID");
        errorMsgs.put("076049", "Ein Job mit dieser ID ist nicht bekannt");
        errorMsgs.put("076050", "Fehler beim Zugriff auf eine Datei");
        errorMsgs.put("076051", "Fehler beim Zugriff auf die Job-Queue");
        errorMsgs.put("076052", "Der Auftragsblock ist nicht vollständig");
        errorMsgs.put("076053", "Der Job ist aktiv!");
        errorMsgs.put("076054", "Der Job wurde vor dem Start gestoppt");
        // This value and 076059 and 076060 contain %1~%d~-style markers. getErrorString4Code
        // returns them literally and substitutes nothing, so messages built by the constructors
        // show the markers as written.
        errorMsgs.put("076055", "Die Seite %1~%d~ existiert nicht für das Dokument %2~%d~");
        errorMsgs.put("076056", "Der Auftrag wurde abgebrochen");
        errorMsgs.put("076057", "Es ist ein interner Software-Fehler aufgetreten");
        errorMsgs.put("076059", "Für den Job %1~%d~ existiert keine Protokolldatei");
        errorMsgs.put("076060", "Die Anzahl der Seiten kann für Dokument %1~%d~ nicht bestimmt werden");
        errorMsgs.put("076061", "Fehler beim Holen der Statistikdatei.");

        // 076100 onward are fixed-width labels padded with trailing spaces, and 076119 to 076123
        // are table header and rule lines. They are looked up exactly like error texts, so the
        // trailing spaces and drawing characters are part of the returned string.
        errorMsgs.put("076100", "JOB-Name           ");
        errorMsgs.put("076101", "JOB-ID             ");
        errorMsgs.put("076102", "Mandant            ");
        errorMsgs.put("076103", "JOB-Datei          ");
        errorMsgs.put("076104", "JOB-Start          ");
        errorMsgs.put("076105", "JOB-Ende           ");
        errorMsgs.put("076106", "Datendatei         ");
        errorMsgs.put("076107", "Arbeitsverzeichnis ");
        errorMsgs.put("076108", "Dateien            ");
        errorMsgs.put("076109", "Seitenaufbau       ");
        errorMsgs.put("076110", "Selektierung       ");
        errorMsgs.put("076111", "Dokumentenaufbau   ");
        errorMsgs.put("076112", "Indizierung        ");
        errorMsgs.put("076113", "Zeilen             ");
        errorMsgs.put("076114", "Seiten             ");
        errorMsgs.put("076115", "Dokumente          ");
        errorMsgs.put("076116", "Erkannte Belegarten");
        errorMsgs.put("076117", "Papierkorb         ");
        errorMsgs.put("076118", "Statistik          ");
        errorMsgs.put("076119", "Phase              | Start    | Ende     | Dauer    | Status ");
        errorMsgs.put("076120", "-------------------+----------+----------+----------+--------");
        errorMsgs.put("076121", "                   |          |          |          |        ");
        errorMsgs.put("076122", "----------------------------------------------------------------------");
        errorMsgs.put("076123", "======================================================================");
        errorMsgs.put("076124", "Sonstige           ");
        errorMsgs.put("076125", "Schlüsseldatei    ");
        errorMsgs.put("076126", "Gesamtlaufzeit:");
        errorMsgs.put("076127", "Modus              ");
        errorMsgs.put("076128", "Testmodus          ");
        errorMsgs.put("076129", "Archivierungsmodus ");
        errorMsgs.put("076130", "Selektierungen     ");
        errorMsgs.put("076131", "Wiederaufsetzen der Archivierung");
        errorMsgs.put("076132", "                   vor Reduzierung  reduziert  nach Reduzierung");
        errorMsgs.put("076133", "                   Gesamt   ");
        errorMsgs.put("076134", "archiviert         ");
        errorMsgs.put("076135", "                   Dokumente  Seiten");
        errorMsgs.put("076136", "Sel. ");
        errorMsgs.put("076137", "                   Papierkorb");
        errorMsgs.put("076138", "Seiten/Dokumente");
        errorMsgs.put("076139", "davon archiviert");
        errorMsgs.put("076140", "Seiten/Dokumente archiviert");
        errorMsgs.put("076141", "Status:");
        errorMsgs.put("076142", "Vorverarbeitung    ");
        errorMsgs.put("076143", "Nachverarbeitung   ");
        errorMsgs.put("076144", "Status             ");
        errorMsgs.put("076145", "erfolgreich beendet       ");
        errorMsgs.put("076146", "nicht erfolgreich beendet ");
        errorMsgs.put("076147", "Inputfile ist leer, springe zur Nachverarbeitung");
        // Many texts from here end with a label such as "Dateiname:" and no value. The lookup
        // appends nothing, and in the three-argument constructor the text is the final part of the
        // message.
        errorMsgs.put("076150", "Eingabedatei kann nicht geöffnet werden. Dateiname:");
        errorMsgs.put("076151", "Ausgabedatei kann nicht geöffnet werden. Dateiname:");
        errorMsgs.put("076152", "Fehler bei der Speicheranforderung. Bytes angefordert:");
        errorMsgs.put("076153", "Dateierweiterung kann nicht umgesetzt werden. Aktueller Dateiname:");
        errorMsgs.put("076154", "Es wurden keine Seiten erzeugt.");
        errorMsgs.put("076155", "Unbekannter Zeilen-/ Seitenendemodus. Modus:");
        errorMsgs.put("076156", "Datenwandlung mittels Wandlungstabelle war nicht erfolgreich. Eingestelle Wandlungstabelle:");
        errorMsgs.put("076157", "Unbekanntes Kanalsteuerzeichen");
        errorMsgs.put("076158", "in Zeile");
        errorMsgs.put("076159", "gefunden.");
        errorMsgs.put("076160", "Kein EOP in Zeile erkannt. Zeile:");
        errorMsgs.put("076161", "Die Dateigröße ist kein Vielfaches der Satzbreite. Satzbreite:");
        errorMsgs.put("076162", "Kein Zeilenendekriterium innerhalb der letzten 4096 Zeichen gefunden. Kriterium:");
        errorMsgs.put("076163", "Die Wandlungstabellendatei kann nicht geöffnet werden. Dateiname:");
        errorMsgs.put("076164", "Abbruch durch Signal.");
        errorMsgs.put("076165", "Temporärdatei kann nicht geöffnet werden. Dateiname:");
        errorMsgs.put("076166", "Seite konnte nicht initialisiert werden.");
        errorMsgs.put("076167", "Pointer-Datei kann nicht geöffnet werden.");
        errorMsgs.put("076168", "Pointer-Datei ist inkonsistent.");
        errorMsgs.put("076169", "Fehler bei Auslesen der Schlüsselselektionsdatei. Dateiname:");
        errorMsgs.put("076170", "Rückgabewert:");
        errorMsgs.put("076171", "Schlüsselselektionsdatei kann nicht geöffnet werden. Dateiname:");
        errorMsgs.put("076172", "Indizierung wurde vom Benutzer abgebrochen.");
        errorMsgs.put("076173", "Es konnten nicht alle Schlüssel gefüllt werden.");
        errorMsgs.put("076174", "Server-Fehler bei Nachindizierung.");
        errorMsgs.put("076175", "Fehler beim Zugriff auf die Indexdatei. Dateiname:");
        errorMsgs.put("076176", "Die Statistikdatei kann nicht gelöscht werden. Dateiname:");
        errorMsgs.put("076177", "Zu wenig Platz im Mandantenverzeichnis. Eingangsdatei wurde nicht umkopiert.");
        errorMsgs.put("076178", "Fehler beim Kopieren der Datei:");
        errorMsgs.put("076179", "Fehler beim Öffnen einer Datei. Dateiname:");
        errorMsgs.put("076180", "Die Eingangsdatei existiert nicht. Dateiname:");
        errorMsgs.put("076181", "Alle Seiten sind in den Papierkorb selektiert worden. Eine Separierung ist nicht möglich.");
        errorMsgs.put("076182", "Syntaxfehler in Tcl-Script. TclErrMsg:");
        errorMsgs.put("076183", "Fehler beim Ausführen einer externen Aktion. Fehler:");
        errorMsgs.put("076184", "Falsche Satzbreite in Schlüsselselektionsdatei. Satzbreite:");
        errorMsgs.put("076185", " Dateiname:");
        errorMsgs.put("076186", "Keine Speicherzuteilung bei Schlüsselselektion möglich. Dateiname:");
        errorMsgs.put("076187", "Keinen Datensatz zu dem/den Suchkriterium/Suchkriterien in der Schlüsselselektionsdatei gefunden. Dateiname:");
        errorMsgs.put("076188", "'lseek' in Schlüsselselektionsdatei fehlgeschlagen. Dateiname:");
        errorMsgs.put("076189", "'read' in Schlüsselselektionsdatei fehlgeschlagen. Dateiname:");
        errorMsgs.put("076190", "Die Größe der Statistikdatei ist kein Vielfaches von 200.");
        errorMsgs.put("076191", "Die TIFF-Datei kann nicht geöffnet werden. Dateiname:");
        errorMsgs.put("076192", "Der Seitenaufbau wurde vom Benutzer abgebrochen.");
        errorMsgs.put("076193", "Ein ITA-Block kann nicht gelesen werden. Blocklänge ist nicht auswertbar. ");
        errorMsgs.put("076194", "Die Wandeltabelle für ITA-Import im EBCDIC-Mode nicht vorhanden.");
        errorMsgs.put("076195", "Die Separierungen sind bei ITA-Import unzulässig.");
        errorMsgs.put("076196", "Es wurde keine Indizierung für den aktuellen JOB definiert.");
        errorMsgs.put("076197", "Fehler beim Verbindungsaufbau zum Archiv-Server. Server-Name: ");
        errorMsgs.put("076198", "Fehler beim Aufbau des Batch-Betriebes. Fehlernummer: ");
        errorMsgs.put("076199", "Fehler beim Setzen des Oberflächen-Pools. Poolname: ");
        errorMsgs.put("076200", "Fehler beim Eröffnen des Batch-Betriebes. Fehlernummer: ");
        errorMsgs.put("076201", "Fehler beim Schließen des Batch-Betriebes. Fehlernummer: ");
        errorMsgs.put("076202", "Fehler beim Verbindungsabbau zum Archiv-Server. Fehlernummer: ");
        errorMsgs.put("076203", "TIFF-Dateiname: ");
        errorMsgs.put("076204", "Fehler: das aktuelle TIFF-Directory ist ungültig. Directorynummer: ");
        errorMsgs.put("076205", "Fehler: TIFFTAG IMAGELENGTH ist nicht auswertbar.");
        errorMsgs.put("076206", "Fehler: TIFFTAG IMAGEWIDTH ist nicht auswertbar.");
        errorMsgs.put("076207", "Fehler: TIFFTAG ROWSPERSTRIP ist nicht auswertbar.");
        errorMsgs.put("076208", "Fehler: TIFFTAG RESOLUTIONUNIT ist nicht auswertbar.");
        errorMsgs.put("076209", "Fehler: notwendiges TIFFTAG XRESOLUTION ist nicht auswertbar.");
        errorMsgs.put("076210", "Fehler: Auflösung nicht im konfigurierten Bereich. Bereich");
        errorMsgs.put("076211", "Auflösung des Bildes: ");
        errorMsgs.put("076212", "Fehler: TIFFTAG SAMPLESPERPIXEL ist nicht auswertbar.");
        errorMsgs.put("076213", "Fehler: TIFFTAG PLANARCONFIGURATION ist nicht auswertbar.");
        errorMsgs.put("076214", "Fehler: TIFFTAG PHOTOMETRICINTERPRETATION ist nicht auswertbar");
        errorMsgs.put("076215", "Fehler: TIFFTAG ORIENTATION ist nicht auswertbar.");
        errorMsgs.put("076216", "Fehler: gespiegelte Bilder werden nicht unterstützt. Nur die Werte 1, 3, 6 und 8 sind für das TIFFTAG ORIENTATION gültig. Gelesener Wert: ");
        errorMsgs.put("076217", "Fehler: TIFFTAG COMPRESSION ist nicht auswertbar.");
        errorMsgs.put("076218", "Fehler: TIFFTAG GROUP3OPTIONS ist nicht auswertbar.");
        errorMsgs.put("076219", "Fehler: TIFFTAG GrOUP4OPTIONS ist nicht auswertbar.");
        errorMsgs.put("076220", "Fehler: unkomprimierte Gruppe 4 Bilder werden nicht unterstützt.");
        errorMsgs.put("076221", "Fehler: nicht unterstütze Komprimierung. Komprimierungstyp: ");
        errorMsgs.put("076222", "Fehler: TIFFTAG FILLORDER nicht auswertbar.");
        errorMsgs.put("076223", "Fehler beim Lesen des komprimierten Strips.");
        errorMsgs.put("076224", "Fehler beim Lesen eines dekodierten Strips. Stripnummer: ");
        errorMsgs.put("076225", "Fehler beim Verschlüsseln des TIFF-Images.");
        errorMsgs.put("076226", "Fehler beim Öffnen der TIFF-Datei. Dateiname: ");
        errorMsgs.put("076227", "Die Anzahl der Seiten des Dokumentes stimmt nicht mit der TIFF-Datei überein. ");
        errorMsgs.put("076228", "Syntaxfehler JOB-Beschreibung.");
        errorMsgs.put("076229", "Fehler es ist kein, oder ein zu langer Formdefschlüssel definiert.");
        errorMsgs.put("076230", "Fehler es ist kein, oder ein zu langer Pagedefschlüssel definiert.");
        errorMsgs.put("076231", "Warnung es ist kein, oder ein zu langer Formdefschlüssel definiert.");
        errorMsgs.put("076232", "Warnung es ist kein, oder ein zu langer Pagedefschlüssel definiert.");
        errorMsgs.put("076233", "Dokumentenretrieval lieferte keinen Treffer.");
        errorMsgs.put("076234", "Dokumentenretrieval lieferte mehr als einen Treffer.");
        errorMsgs.put("076235", "Dokumentenretrieval ok, Schluesselliste kann nicht erstellt werden (intern).");
        errorMsgs.put("076236", "Kein Suchschluessel hat das Schluesselattribut 'Retrieval'.");
        errorMsgs.put("076237", "Keinen Datenbankname mit Schluesselattribut 'Retrieval' gefunden.");
        errorMsgs.put("076238", "Keinen Zeitraumkey mit Schluesselattribut 'Retrieval' gefunden.");
        errorMsgs.put("076239", "Definierter Zeitraumschluessel muss Attribut 'Retrieval' besitzen.");
        errorMsgs.put("076240", "Konfigurierter Archiv-Server nicht erreichbar.");
        errorMsgs.put("076241", "Fehler beim Schreiben auf das Netzwerk (Socket).");
        errorMsgs.put("076242", "Fehler beim Lesen vom Netzwerk (Socket).");
        // Two literals are joined with +. The first ends with a period that runs straight into the
        // second, so the stored value has no space at that join.
        errorMsgs.put("076243", "Dokument enthält nicht druckbare Zeichen."
                              + "Wertebereich nicht druckbare Zeichen:0x00 - 0x09, 0x0B, 0x0E - 0x19, 0x1B - 0x1F und 0xFF");
        errorMsgs.put("076244", "Die maximale Seitenzahl pro Dokument wurde \u00fceberschritten. Anzahl Seiten erlaubt: ");
        errorMsgs.put("076245", "Die maximale Teildokumentenzahl von 65535 Teildokumenten pro Dokument wurde überschritten.");
        errorMsgs.put("076246", "Die Volltextrepräsentationsdatei kann nicht geöffnet werden.");
        errorMsgs.put("076247", "Der aktuelle JOB wurde auf Grund eines schwerwiegenden Serverfehlers abgebrochen.");
        errorMsgs.put("076248", "Der aktuelle JOB wurde abgebrochen, da der Login auf den Server fehlschlug.");
        errorMsgs.put("076249", "Fehler beim Löschen der Eingangsdatei.");


        // rCode 77 starts at hCode 009. Lower hCodes for 77 resolve to "unknown" unless the loaded
        // property file has the key.
        errorMsgs.put("077009", "Keine Berechtigung zum Aendern oder Einchecken des Dokuments.");
        errorMsgs.put("077010", "Keine ausgecheckten Dokumente gefunden.");
        errorMsgs.put("077011", "Das Dokument ist bereits ausgecheckt.");
        errorMsgs.put("077012", "Das Dokument ist bereits von Ihnen ausgecheckt.");
        errorMsgs.put("077013", "Das Checkout-Feature ist deaktiviert. Aktivierung ueber conf/checkout:CHECKOUT-FEATURE-ACTIVE");

        // rCode 78 block. 078014, 078015 and 078067 are absent, so gaps occur inside this run as
        // well.
        errorMsgs.put("078001", "Die Konfiguration ist fehlerhaft.");
        errorMsgs.put("078002", "Dokumenten-IDs koennen nicht ausgewertet werden.");
        errorMsgs.put("078003", "Ungueltiges Handle.");
        errorMsgs.put("078004", "Es ist ein Laufzeitfehler aufgetreten.");
        errorMsgs.put("078005", "Es ist ein Initialisierungsfehler aufgetreten.");
        errorMsgs.put("078006", "Es ist ein Syntaxfehler aufgetreten.");
        errorMsgs.put("078007", "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten.");
        errorMsgs.put("078008", "Eine Datei konnte nicht geoeffnet werden.");
        errorMsgs.put("078009", "Eine Datei konnte nicht geschlossen werden.");
        errorMsgs.put("078010", "Es konnte nicht in eine Datei geschrieben werden.");
        errorMsgs.put("078011", "Es konnte nicht aus einer Datei gelesen werden.");
        errorMsgs.put("078012", "Eine ungueltige Groesse wurde erkannt.");
        errorMsgs.put("078013", "Eine fehlerhafte Parameterliste wurde erkannt.");
        errorMsgs.put("078016", "Retention Management wird nicht benutzt.");
        errorMsgs.put("078017", "Fehlerhaftes XML.");
        errorMsgs.put("078018", "Unerlaubte Modifikation der Aufbewahrungsregeln.");
        errorMsgs.put("078019", "Im Auftragsblock fehlt die Datenbank-ID.");
        errorMsgs.put("078020", "Im Auftragsblock fehlt die System-ID.");
        errorMsgs.put("078021", "Es konnte kein Speicher allokiert werden.");
        errorMsgs.put("078022", "Diese Aufbewahrungsregel ist nicht definiert f\u00fcr diese Datenbank.");
        errorMsgs.put("078023", "Es ist ein IPC-Kommunikationsfehler aufgetreten.");
        errorMsgs.put("078024", "Es ist ein ICO-Kommunikationsfehler aufgetreten.");
        errorMsgs.put("078025", "Es ist ein Serverfehler aufgetreten.");
        errorMsgs.put("078026", "Nicht gefunden.");
        errorMsgs.put("078027", "Deskriptor von Retention-Tabelle fehlt.");
        errorMsgs.put("078028", "Ausf\u00fchrung eines SQL-Statements fehlgeschlagen.");
        errorMsgs.put("078029", "Konvertierung eines Strings fehlgeschlagen.");
        errorMsgs.put("078030", "Der Wert der Aufbewahrungsfrist ist fehlerhaft.");
        errorMsgs.put("078031", "Fehlerhafter Wert des Start-Datums des Gueltigkeitzeitraums.");
        errorMsgs.put("078032", "Fehlerhafter Wert des Ende-Datums des Gueltigkeitzeitraums.");
        errorMsgs.put("078033", "Der Wert der Mindestaufbewahrungsfrist ist fehlerhaft.");
        errorMsgs.put("078034", "Der Wert der Maximalaufbewahrungsfrist ist fehlerhaft.");
        errorMsgs.put("078035", "Ungueltiger Versuch Regeln zu l\u00f6schen.");
        errorMsgs.put("078036", "Ungueltiger Versuch die Gueltigkeitsdauer zu verkuerzen.");
        errorMsgs.put("078037", "Ungueltiger Name fuer eine Regel.");
        errorMsgs.put("078038", "Ungueltiges Datum.");
        errorMsgs.put("078039", "Ungueltiger Zeitraum einer Regel. Das Ende darf nicht vor dem Start sein.");
        errorMsgs.put("078040", "Die Aufbewahrungsfrist ist nicht abgelaufen f\u00fcr dieses Dokument.");
        errorMsgs.put("078041", "F\u00fcr dieses Dokument besteht eine L\u00f6schsperre.");
        errorMsgs.put("078042", "Das Dokumentendatum ist nicht g\u00fcltig um die Aufbewahrungsfrist zu pr\u00fcfen.");
        errorMsgs.put("078043", "Ein Retention Management-Schl\u00fcssel enth\u00e4lt einen ung\u00fcltigen Wert.");
        errorMsgs.put("078044", "Ein Retention Management-Schl\u00fcssel wurde mehrfach angegeben.");
        errorMsgs.put("078045", "Dies ist keine Ersterfassung.");
        errorMsgs.put("078046", "Fehler beim Verschieben eines Dokuments.");
        errorMsgs.put("078047", "Fehler bei der Pr\u00fcfung der Aufbewahrungszeit.");
        errorMsgs.put("078048", "Fehler bei der Ermittlung des kompletten Dokuments.");
        errorMsgs.put("078049", "Fehler beim L\u00f6schen von Dokumentendaten.");
        errorMsgs.put("078050", "Fehler beim L\u00f6schen von Indexdaten.");
        errorMsgs.put("078051", "Fehler bei der Bestimmung der Anzahl Tage f\u00fcr ein Datum.");
        errorMsgs.put("078052", "Fehler, kein g\u00fcltiges Basisdatum f\u00fcr diese Regel.");
        errorMsgs.put("078053", "Die maximale Aufbewahrungsfrist darf nicht kleiner als die minimale Aufbewahrungsfrist sein.");
        errorMsgs.put("078054", "Der Wert f\u00fcr den Schalter zur Benutzung des Dokumentendatums ist fehlerhaft.");
        errorMsgs.put("078055", "Ungueltiger Versuch die Datenbank-ID zu aendern.");
        errorMsgs.put("078056", "Die Regel-ID fehlt.");
        errorMsgs.put("078057", "Die Regel-ID ist nicht eindeutig.");
        errorMsgs.put("078058", "Die Datei mit den Aufbewahrungsregeln enthaelt keine Regeln.");
        errorMsgs.put("078059", "Es ist keine Standard-Regel fuer diese Datenbank definiert.");
        errorMsgs.put("078060", "Der Dokumentencache f\u00fcr diese Datenbank ist nicht aktiviert, Dokument kann nicht gel\u00f6scht werden.");
        errorMsgs.put("078061", "Fehler beim L\u00f6schen eines Dokuments aus dem Dokumentencache.");
        errorMsgs.put("078062", "Die Datenbank-ID aus dem Aufruf stimmt nicht mit der Datenbank-ID in der Regeldefinition ueberein.");
        errorMsgs.put("078063", "Der Typ der Oberfl\u00e4che kann nicht bestimmt werden (um das Ablaufdatum des Dokuments zu berechnen).");
        errorMsgs.put("078064", "Das Ablaufdatum f\u00fcr dieses Dokument kann nicht berechnet werden.");
        errorMsgs.put("078065", "Im Auftragsblock fehlt der ITA-Admin-Benutzername.");
        errorMsgs.put("078066", "Die Tabelle der Aufbewahrungsregeln ist schreibgesch\u00fctzt.");
        errorMsgs.put("078068", "Das Datum f\u00fcr die Aufbewahrungsregel darf nicht vor dem Dokumentendatum liegen.");

        // rCode 79 entries, the last group in the table.
        errorMsgs.put("079001", "Die Datei konnte nicht ge\u00f6ffnet werden!");
        errorMsgs.put("079002", "Die Datei konnte nicht geschlossen werden!");
        errorMsgs.put("079003", "Fehler beim Schreiben der Datei!");
        errorMsgs.put("079004", "Fehler beim Lesen der Datei!");
        errorMsgs.put("079007", "Funktion ist nicht implementiert!");
        errorMsgs.put("079010", "Die Datei existiert nicht!");
        errorMsgs.put("079011", "Die Datei existiert bereits!");
        errorMsgs.put("079012", "Nicht gen\u00fcgend Plattenplatz verf\u00fcgbar!");
        errorMsgs.put("079013", "Der Name der Zieldatei wurde nicht angegeben!");
        errorMsgs.put("079014", "Der Name der Quelldatei wurde nicht angegeben!");
        errorMsgs.put("079015", "Kein Dateiname angegeben!");
        errorMsgs.put("079016", "Fehler beim L\u00f6schen der Datei!");
        errorMsgs.put("079017", "Fehler beim Empfangen der Datei!");
        errorMsgs.put("079018", "Fehler beim Senden der Datei!");
        errorMsgs.put("079019", "Fehler beim Aufnehmen der Datei!");
        errorMsgs.put("079020", "Der Benutzer ist nicht Supervisor");
        errorMsgs.put("079021", "Anwendername oder Kennwort fehlt");
        // 079099 is an ordinary key, not a default. A pair found nowhere yields the literal
        // "unknown" from getErrorString4Code, not this text.
        errorMsgs.put("079099", "Keine Fehlerbeschreibung");

    }

    /**
     * Standard-Konstruktor, nicht verwenden
     */
    public ServerException () {
        // super() leaves the message to the base class. Both codes become -1, so getErrorCode
        // gives -1 * 1000 + -1 = -1001, a value that none of the table's pairs produces, since all
        // its keys are built from non-negative digits.
        super();
        rCode = -1;
        hCode = -1;
        // errorSource is an inherited field. It is set to 1 by this constructor, the String
        // constructor and the int-pair constructors; the Exception constructor leaves it at
        // whatever the base class assigned.
        errorSource = 1;
        // The ExceptionMessage uses key "TRACE" and a one-element argument array holding
        // "UNKNOWN". The String constructor builds the same shape with the caller's text in that
        // slot.
        setExceptionMessage(new ExceptionMessage("TRACE", new Object[]{"UNKNOWN"}));
    }

    /**
     *
     * @param msg String - Fehlermeldung aus anderen Quellen, wird nicht verarbeitet
     */
    public ServerException(String msg) {
        // msg goes to the base class unchanged. No lookup runs because no codes are known, and
        // both codes are set to -1 as in the default constructor.
        super(msg);
        rCode = -1;
        hCode = -1;
        errorSource = 1;
        // msg is also the single ExceptionMessage argument. A null msg is stored in the array as
        // null, since an Object array accepts null elements.
        setExceptionMessage(new ExceptionMessage("TRACE", new Object[]{msg}));
    }

    /**
     * DIr Exceptionmessage wir in den Exception-Chain uebergenommen.
     * Die abgeleitete Exception ist vom Typ BlueLineException,
     * dann werden zusaetzlich die Fehlernummern entnommen
     *
     * @param e Exception
     */
    public ServerException(Exception e) {
        // super(e) hands the cause to the base class. rCode and hCode are assigned only in the
        // branch below, so for any other exception type they stay at 0 and getErrorCode returns 0.
        super(e);
        // Only a BlueLineException carries the library's code pair. Its error number and sub error
        // number are copied, so getRCode, getHCode and getErrorCode report the same pair as the
        // wrapped exception.
        if (e instanceof BlueLineException) {
            BlueLineException e1 = (BlueLineException) e;
            rCode = e1.getErrorNumber();
            hCode = e1.getSubErrorNumber();
        }
        // The key here is "EXCEP" and the argument is e.getMessage(), which can be null for an
        // exception created without a message. e itself must be non-null, because getMessage is
        // called on it.
        setExceptionMessage(new ExceptionMessage("EXCEP", new Object[]{e.getMessage()}));
    }

    /**
     * Exceptiontext und die Biblotheksnummer und SubLibrarynummer werden entgegen-
     * generommen. Die Lubraryfehler werden in neue Exception verarbeitet
     *
     *
     * @param msg String - gepuschte Zusatzinformationen
     * @param rCode Errornumber von Blueline
     * @param hCode sub err number von blueline
     */
    public ServerException(String msg, int rCode, int hCode) {
        // getErrorString4Code is static, so it can run inside the super argument before any field
        // is set; it reads only the static tables. Example: msg "X" with 39 and 1 gives "X:"
        // followed by the text found for "039001". If readErrorCodes ran earlier, a matching file
        // entry wins over the built-in text.
        super(msg+":" + getErrorString4Code(rCode, hCode));
        // The parameters shadow the fields, hence the this. qualifiers. Without them the
        // assignments would write each parameter back to itself and the fields would stay 0.
        this.rCode = rCode;
        this.hCode = hCode;
        errorSource = 1;
        // The "ITAS" ExceptionMessage carries the raw numbers as boxed Integers, not the looked-up
        // text, so whatever formats it receives the codes rather than the German message.
        setExceptionMessage(new ExceptionMessage("ITAS", new Object[]{new Integer(rCode), new Integer(hCode)}));
    }

    /**
     * Konstruktor, RC und HC bekannt
     *
     * @param rCode Integer
     * @param hCode Integer
     */
    public ServerException(int rCode, int hCode) {
        // Delegates to the three-argument constructor with a generated prefix. For 64/25 the full
        // message becomes "Get Error from ITA-Server:64/25:" plus the text for key "064025". The
        // numbers in the prefix come from plain string concatenation, without padding.
        this("Get Error from ITA-Server:" + rCode + "/" + hCode, rCode, hCode);
    }

    /**
     * Returns the main code set by whichever constructor ran: -1 for the default and String forms,
     * the library's error number for a wrapped BlueLineException, 0 for any other wrapped
     * exception, and the argument for the int-pair forms.
     */
    public int getRCode() {
        return rCode;
    }

    /**
     * Returns the sub code, with the same per-constructor values as described for getRCode.
     */
    public int getHCode() {
        return hCode;
    }

    /**
     * Liefert den Text zum Errorcode aus der eingelesenen Property-Datei bzw. aus dem Hashmap zurueck
     * @param rCode - int
     * @param hCode - int
     * @return String Errornachricht
     */
    public static String getErrorString4Code(int rCode, int hCode) {
        // errStr stays null until a source yields text. Null is the signal used below to fall
        // through to the next source.
        String errStr = null;
        // The key is the two three-character strings joined together. The built-in table matches
        // only when Tools.getString4Int renders 39 as "039", the layout described at the rCode
        // field.
        String errorKey = Tools.getString4Int(rCode, 3) + Tools.getString4Int(hCode, 3);
        // errCodes is null until readErrorCodes succeeds at least once. Before that, every lookup
        // goes straight to the built-in map.
        if (errCodes!=null) {
            try {
                // File entries are checked first, so a property file can override any built-in
                // text or add keys the map lacks. ResourceBundle.getString throws
                // MissingResourceException for an absent key rather than returning null.
                errStr = errCodes.getString(errorKey);
            }
            catch (MissingResourceException e) {
                // An absent key is not an error here. Resetting errStr to null lets the map
                // fallback below handle it.
                errStr = null;
            }
        }
        // The map is consulted only when the file gave nothing. The static initializer has already
        // filled errorMsgs, so the null check passes for any call made after class initialization.
        if (errStr==null && errorMsgs!=null) {
            // The cast works because every value put into errorMsgs is a String. A missing key
            // makes get return null, which leaves errStr null.
            errStr = (String) errorMsgs.get(errorKey);
        }
        // Never returns null. A pair found in neither source yields the literal "unknown"; for
        // example 39/7 with no file entry, since "039007" has no map entry.
        return errStr==null?"unknown":errStr;
    }

    /**
     * Liest die Errorcode-Tabelle für ITA und das Server-Modul aus einer
     * Property-Datei, Pfad bestimmt externe File
     *
     * @param errCodeFile File
     * @return boolean
     */
    public static boolean readErrorCodes(File errCodeFile) {
        // Each successful call replaces errCodes wholesale rather than merging, so entries from an
        // earlier file are gone once a later file loads. The built-in map is not modified here.
        try {
            // FileInputStream throws FileNotFoundException, a subclass of IOException, for a
            // missing or unreadable file. The catch below turns that into false, and errCodes
            // keeps its previous value, which may be null.
            FileInputStream fStream = new FileInputStream(errCodeFile);
            try {
            BufferedInputStream bStream = new BufferedInputStream(fStream);
            // PropertyResourceBundle reads the whole stream in its constructor, so the streams can
            // be closed right after. If parsing throws, errCodes is not reassigned.
            errCodes = new PropertyResourceBundle(bStream);
            // Closing the buffered stream also closes fStream beneath it. The finally block then
            // closes fStream a second time, which has no further effect on a closed stream.
            bStream.close();
            } finally {
            // Runs on every path once the FileInputStream is open, including a parse failure that
            // skips bStream.close, so the file handle is released either way.
            fStream.close();
            }
            // true means the new bundle is in place. A failure while closing, after the
            // assignment, still reaches the catch and returns false even though errCodes already
            // holds the new bundle.
            return true;
        }
        catch (IOException e) {
        	// The exception is logged through the static class logger and not rethrown. Callers
        	// learn of the failure only from the false result.
        	log.error("Exception occured", e);
            return false;
        }
    }

    /**
     * RC und HC zu Fehlercode
     *
     * @return int
     */
    public int getErrorCode() {
        // Packs the pair into one int with rCode in the thousands: 64 and 25 give 64025, the key
        // "064025" without its leading zero. Pairs stay distinct only while hCode is within 0 to
        // 999: 1/1000 and 2/0 both give 2000. For -1/-1 the result is -1001, and rCode beyond
        // 2147483 in magnitude overflows int.
        return rCode * 1000 + hCode;
    }

    /**
     * Returns the same field as getRCode, so the two accessors always agree. The name matches the
     * accessor that the Exception constructor reads from BlueLineException.
     */
    public int getErrorNumber()
    {
        return rCode;
    }

    /**
     * Named like the BlueLineException accessor read in the Exception constructor. It returns
     * hCode, identical to getHCode.
     */
    public int getSubErrorNumber()
    {
        return hCode;
    }
}
