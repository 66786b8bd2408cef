package de.ralvilor.shared.archiv.util;

import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.exception.InputException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * <p>Überschrift: Bildlese (-schreib) Routinen</p>
 *
 * <p>Beschreibung: Diese Klasse stellet statische Funktionen zur Verfügung, welche
 * im Zusammenhamg mit den Bildarchiven benötigt werden.</p>
 *
 */
public class Tools
{

  // wurde schon überprüft ob 'createTempFile' in der JVM vorhanden ist ?
  static public boolean hasCheckedFileClass = false;
  // gibt es die Methode 'createTempFile' ?
  static public boolean fileHasTmp = false;
  // Hilfsvariabel, damit bei gleichzeitigen Tempfile-Erzeugung nicht das Problem auftaucht
  // das die geöffneten Files überschrieben schrieben werden
  static public long tmpCounter = 0;

  private static Logger log = Logger.getLogger(Tools.class.getName());

  // zwischengespeicherte Klasse java.io.File
  static Class fileClass;

  /**
   * Der Contructor ist privat, damit nur mit den statischen Methoden gearbeitet werden kann
   *
   */
  private Tools()
  {
  }

  /**
   * Liest die Anzahl der Image-Pages in einem Tiff aus.<BR>
   * Voraussetzung: gültiges Tiff<BR>
   *
   * @param fileName String<BR>
   * @return int Anzahl Pages<BR>-1 bei einem Fehler<BR>
   */
  public static int getCountTiffPages(String fileName)
  {
    int nextIFD, anzTag, len;
    RandomAccessFile file = null;
    byte[] buffer = new byte[4096];
    int anzahl = 0;

    try
    {
      file = new RandomAccessFile(fileName, "r");
      // Das erste Byte der Datei gibt über die Codierung der TIFF-Datei auskunft.
      // 'I' wenn Intelkodiert
      len = file.read(buffer, 0, 1);
      // Only the first byte is tested: 'I' selects little-endian ("II"), anything else big-endian.
      // For an empty file the read returns -1, buffer[0] stays 0 and big-endian is assumed; the
      // read at offset 4 then returns -1 and the method returns -1.
      boolean intel = ( (buffer[0] < 0 ? buffer[0] + 256 : buffer[0]) == 'I');

      // Startoffset ermitteln
      file.seek(4);
      // Bytes 4..7 of the TIFF header hold the offset of the first IFD, in the byte order chosen
      // above.
      len = file.read(buffer, 0, 4);

      if (intel)
      {
        nextIFD = intelArray2Int(buffer, 0, 4);
      }
      else
      {
        nextIFD = motorolaArray2Int(buffer, 0, 4);
      }

      // Each IFD is one page. A next-IFD pointer of 0 ends the chain. A read past the end of the
      // file ends it with -1.
      while (nextIFD != 0 && len != -1)
      {
        // Anzahl der Seiten um eins erhöhen
        anzahl++;

        // Kopf ranspringen
        file.seek(nextIFD);
        // Anzahl der Tags bestimmen
        len = file.read(buffer, 0, 2);

        if (len == -1)
        {
          return -1;
        }
        if (intel)
        {
          anzTag = intelArray2Int(buffer, 0, 2);
        }
        else
        {
          anzTag = motorolaArray2Int(buffer, 0, 2);
        }

        // Auf den nächsten IFD-Anfang springen
        file.seek(nextIFD + 2 + (anzTag * 12));

        // NextIFD Pointer aus dem Header entnehmen
        len = file.read(buffer, 0, 4);

        if (len == -1)
        {
          return -1;
        }
        if (intel)
        {
          nextIFD = intelArray2Int(buffer, 0, 4);
        }
        else
        {
          nextIFD = motorolaArray2Int(buffer, 0, 4);
        }
      }

      // Reached when the read of the first IFD offset hit the end of the file.
      if (len == -1)
      {
        return -1;
      }
      return anzahl;
    }
    catch (IOException e)
    {
    	log.error("Exception occured", e);
    	return -1;
    }
    finally
    {
      if (file != null)
      {
        try
        {
          file.close();
        }
        catch (IOException ex)
        {
        }
      }
    }
  }

  /**
   * Wandelt ein Array von Bytes in einem Integer in Intel-Format um.<BR>
   *
   * @param bytes byte[]
   * @param pos int
   * @param len int
   * @return int
   */
  public static int intelArray2Int(byte[] bytes, int pos, int len)
  {
    int result = 0, exp = 1;
    for (int i = 0; i < len; i++)
    {
      // Little-endian: the byte at pos has weight 1 and the next one 256. Example: 08 00 00 00
      // gives 8.
      result += ( (bytes[i + pos] < 0 ? bytes[i + pos] + 256 : bytes[i + pos]) * exp);

      exp *= 256;
    }

    return result;
  }

  public static int motorolaArray2Int(byte[] bytes, int pos, int len)
  {
    int result = 0, exp = 1;
    // Big-endian: the last byte has weight 1. Example: 00 00 00 08 gives 8.
    for (int i = len - 1; i > -1; i--)
    {
      result += ( (bytes[i + pos] < 0 ? bytes[i + pos] + 256 : bytes[i + pos]) * exp);

      exp *= 256;
    }

    return result;
  }

  /**
   * Ändert die Reihenfolge der Bits innerhalb der Bytes von hinten nach vorn<BR>
   *
   * @param buffer byte[]
   * @return byte[]
   */
  public static byte[] mirrorImage(byte[] buffer)
  {
    byte[] result = new byte[buffer.length];

    for (int i = 0; i < buffer.length; i++)
    {
      // Reverses the bit order within each byte. For example, 0x01 becomes 0x80 and 0xC0 becomes
      // 0x03. The masks drop the sign bits that >> copies in from negative bytes.
      result[i] = (byte) (
          (buffer[i] << 7) & 0x80 |
          (buffer[i] << 5) & 0x40 |
          (buffer[i] << 3) & 0x20 |
          (buffer[i] << 1) & 0x10 |
          (buffer[i] >> 1) & 0x08 |
          (buffer[i] >> 3) & 0x04 |
          (buffer[i] >> 5) & 0x02 |
          (buffer[i] >> 7) & 0x01
          );
    }
    return result;
  }

  /**
   * Wandelt ein Integer in einen String und füllt in mit führenden Nullen auf, so das er genau
   * die übergebene Länge hat<BR>
   *
   * @param value int
   * @param len int
   * @return String
   */
  public static String getString4Int(int value, int len)
  {
    String strVal = Integer.toString(value);

    return formatString(strVal, len, '0', true);
  }

  /**
   * Füllt einen String mit gewünschten Zeichen auf, so das er genau
   * die übergebene Länge hat.<BR>
   *
   * @param str String
   * @param len int das gewünschte Längenmaß
   * @param fillChar char das Zeichen mit welchen der String aufgefüllt werden soll
   * @param right boolean wenn die Auffüllung von rechts erfolgen soll(links)
   * @return String
   */
  public static String formatString(String str, int len, char fillChar, boolean right)
  {
    StringBuffer buffer = new StringBuffer();
    int diff = len - str.length();

    // With right == true the fill characters come before str. For example, getString4Int(42, 5)
    // gives "00042". If str is already at least len long, nothing is added.
    if (!right)
    buffer.append( (str == null) ? "" : str);
    while (diff-- > 0)
    buffer.append(fillChar);
    if (right)
    buffer.append(str);

    return buffer.toString();
  }

  public static String getPKey4Page(DocumentID id, int page)
  {
    String pKey = id.getPrimaryKey();
    if (id.getPageKey() == null)
      return pKey;

    // Only the first string value of the page key is used. Its 8 characters are: a character that
    // is ignored, 3 digits giving the counter position in the primary key, another ignored
    // character, and 3 digits giving the counter length.
    String pageKey = id.getPageKey().getStringValues()[0];
    //wenn der Pagekkey nicht 8 Stellen hat --> keine Seitenzählung
    //8 Stellen: FORMAT: A000|0000
    if (pageKey.trim().length() != 8) return pKey;


    int pageCounterPos = Integer.parseInt(pageKey.substring(1,4));
    int pageCounterLen = Integer.parseInt(pageKey.substring(5));
    //wenn die Länge des Seitenzählers 0 ist --> keine Seitenzählung
    if (pageCounterLen == 0) return pKey;

    // Example: page key "P003L003", primary key "ABC999XY", page 7 gives "ABC" + "007" + "XY" =
    // "ABC007XY". The primary key must be at least pos + len characters long.
    String firstPrimKeyFix = pKey.substring(0, pageCounterPos);
    String lastPrimKeyFix = pKey.substring(pageCounterPos + pageCounterLen);

    // Seitennummer mit führenden Nullen auf die Länge des Seitenzählers bringen
    StringBuffer pageNumber = new StringBuffer(); 
    pageNumber.append(Integer.toString(page)); 
    // Padding only lengthens the number. A page number with more digits than pageCounterLen is
    // kept whole, so the resulting key grows.
    while (pageCounterLen > pageNumber.length())
    {
      pageNumber.insert(0,'0');
    }

    return firstPrimKeyFix + pageNumber.toString() + lastPrimKeyFix;
  }

  /**
   * Wandelt einen Integer ins LITTLE END Format und umgekehrt um.<BR>
   * Das Long wird dabei immer auf dem Indize 0 angelegt
   *
   * @param i int
   * @return byte[]
   */
  public static byte[] getBytes4IntIF(int i)
  {
    // Only the low 16 bits are kept, low byte first. For example, 0x1234 gives {0x34, 0x12}.
    byte[] out = new byte[2];

    out[0] = (byte) (i & 0xff);
    out[1] = (byte) ( (i >> 8) & 0xff);

    return out;
  }

  /**
   * Verknüpft ein High- und ein Lowbyte zu einem 2byte Integer.<BR>
   * Dabei wird auch das Highbyte innerhalb des 2byte Integers gewichtet
   *
   * @param high byte das Highbyte
   * @param low byte das Lowbyte
   * @return int
   */
  public static int byteToInt(byte high, byte low)
  {
    int i = 0;
    // Signed bytes are lifted into 0..255 by adding 0x100, so (byte)0xFF counts as 255. Example:
    // high 0x12 and low 0x34 give 0x1234.
    int lowInt = low;
    // problem wegen des Signed
    if (lowInt < 0)
    {
      lowInt += 0x100;
    }
    int highInt = high;
    // problem wegen des Signed
    if (highInt < 0)
    {
      highInt += 0x100;
    }
    // verknüpfe des Highbyte
    i |= highInt;
    // verschiebe das Highbyte
    i = i << 8;
    // ergänze um des Hintere Byte
    i |= lowInt;
    return i;
  }

  /**
   * Wandelt eine einzelnes Byte inkl.Abarbeitung des Signed Bereichs in einen
   * Integer um.<BR>
   *
   * @param b byte
   * @return int
   */
  public static int byteToInt(byte b)
  {
    int low = b;
    // problem wegen des Signed
    if (low < 0)
    {
      low += 0x100;
    }
    return low;
  }

  /**
   * Wandelt einen Long ins LITTLE END Format und umgekehrt um.<BR>
   *
   * @param i long der zuwandelde long
   * @param data byte[]
   * @param pos int
   * @return byte[]
   */
  public static byte[] getBytes4LongIF(long i, byte[] data, int pos)
  {
    // Only the low 32 bits of i are written, low byte first. data needs room for indexes
    // pos..pos+3.
    data[pos] = new Long(i & 0xff).byteValue();
    data[pos + 1] = new Long( (i >> 8) & 0xff).byteValue();
    data[pos + 2] = new Long( (i >> 16) & 0xff).byteValue();
    data[pos + 3] = new Long( (i >> 24) & 0xff).byteValue();

    return data;
  }

  /**
   * Wandelt 2byte eines ByteArray in Intelformat von einem Integer um und umgekehrt<BR>
   *
   * @param bytes konkretes ByteArray
   * @param pos int der Array-Offset
   * @return int
   */
  public static int bytesToIntIF(byte[] bytes, int pos)
  {
    int i = 0;
    // bytes[pos] is the low byte and bytes[pos + 1] the high byte.
    int lowInt = bytes[pos];
    // problem wegen des Signed
    if (lowInt < 0)
    {
      lowInt += 0x100;
    }
    int highInt = bytes[pos + 1];
    // problem wegen des Signed
    if (highInt < 0)
    {
      highInt += 0x100;
    }
    // verknüpfe des Highbyte
    i |= highInt;
    // verschiebe das Highbyte
    i = i << 8;
    // ergänze um des Hintere Byte
    i |= lowInt;
    return i;
  }

  /**
   * Wandelt 2byte eines Integers in Intelformat in einen
   * byte-array um.<BR>
   *
   * @param i int der zu wandelnde Integer
   * @param data byte[] konkretes ByteArray
   * @param pos int wohin es geschrieben werden soll
   * @return byte[]
   */
  public static byte[] getBytes4IntIF(int i, byte[] data, int pos)
  {
    data[pos] = (byte) (i & 0xff);
    data[pos + 1] = (byte) ( (i >> 8) & 0xff);

    return data;
  }

  /**
   * Wandelt 4byte aus einem ByteArray in Intelformat von einem Long um und umgekehrt<BR>
   *
   * @param bytes konkretes ByteArray
   * @param pos int der Array-Offset
   * @return long
   */
  public static long bytesToLongIF(byte[] bytes, int pos)
  {
    // Reads 4 bytes little-endian into a long, so no sign wrap occurs. For example, FF FF FF FF
    // gives 4294967295.
    long result = 0;
    long[] parts = new long[4];

    for (int i = 0; i < 4; i++)
    {
      parts[i] = bytes[pos + i];
      // problem wegen des Signed
      if (parts[i] < 0)
      {
        parts[i] += 0x100;
      }
    }
    // verknüpfe des einzelnen Bytes
    for (int i = 3; i >= 0; i--)
    {
      // The highest byte comes first and is shifted left after every byte except the last (i ==
      // 0).
      result |= parts[i];

      if (i != 0)
      {
        result = result << 8;
      }
    }
    return result;
  }

  public static int oneByteToInt(byte[] data, int pos)
  {
    return nByteToInt(data, pos, 1);
  }
  public static int twoByteToInt(byte[] data, int pos)
  {
    return nByteToInt(data, pos, 2);
  }
  public static int fourByteToInt(byte[] data, int pos)
  {
    return nByteToInt(data, pos, 4);
  }

  /**
   *- Wandelt einen Integer in ein n <i>byte</i>-Array im Intelformat um.<BR>
   *
   * @param i int zu konvertierender Integer
   * @param n int Anzahl Bytes
   * @return byte[]
   */
  public static byte[] getNBytes4IntIF(int i, int n)
  {
    byte[] out = new byte[n];
    for (int j=0; j<n; j++)
    {
      // Byte j holds bits 8*j..8*j+7 of i, lowest byte first.
      out[j] = (new Integer((i >> (8* j)) & 0xFF)).byteValue();
    }

    return out;
  }

  /**
   * - Wandelt n <i>byte</i>-Array in ein Integer um.<BR>
   * - Problem wegen des Signed wird behoben durch Addition +0x100<BR>
   *
   * @param data byte zu konvertierenden Bytearray
   * @param pos int Startposition
   * @param n int Anzahl Bytes
   * @return int
   */
  public static int nByteToInt(byte[] data, int pos, int n)
  {
    int i = 0;
    int tmp;
    // The bytes are little-endian, with data[pos] as the lowest. Example: {0x34, 0x12} with n = 2
    // gives 0x1234. With n = 4, a top byte of 0x80 or more lands in the int's sign bit.
    for (int j=n-1; j>-1; j--)
    {
      i = i << 8;
      // problem wegen des Signed
      tmp = data[pos + j];
    if (tmp < 0)
    {
      tmp += 0x100;
    }
    i |= tmp;
    }

    return i;
  }

  /**
   * Wandelt einen Long ins LITTLE END Format und umgekehrt um.<BR>
   * Immer 4byte
   *
   * @param i long der zuwandelde long
   * @return byte[]
   */
  public static byte[] getBytes4LongIF(long i)
  {
    byte[] out = new byte[4];

    out[0] = new Long(i & 0xff).byteValue();
    out[1] = new Long( (i >> 8) & 0xff).byteValue();
    out[2] = new Long( (i >> 16) & 0xff).byteValue();
    out[3] = new Long( (i >> 24) & 0xff).byteValue();

    return out;
  }

  /**
   * Liest aus einen Stream die geforderte Anzahl an Bytes<BR>
   * Direkt wird dann ein ByteArray mit den gelesenen Bytes zurückgeliefert<BR>
   * Beachte: die Routine fordert die geforderte Anzahl an Bytes, Problem, falls der Stream
   * frühzeitig abbricht oder es keine alternative CodeRoutine gibt<BR>
   *
   * @param in InputStream der einzulesende Stream
   * @param lenBlock int die geforderte Anzahl an Bytes
   * @throws IOException falls es ein Problem beim Stream lesen besteht
   * @throws InputException falls die Anzahl an Bytes nicht erreicht werden konnte
   * @return byte[] die gelesenen Pixeldaten
   */
  public static byte[] readBlock(InputStream in, int lenBlock) throws IOException, InputException
  {
    byte[] buffer = new byte[lenBlock];

    return readBlock(in, buffer, 0, lenBlock);
  }

  /**
   * Liest aus einen Stream die geforderte Anzahl an Bytes<BR>
   * Direkt wird dann ein ByteArray mit den gelesenen Bytes zurückgeliefert<BR>
   * Beachte: die Routine fordert die geforderte Anzahl an Bytes, Problem, falls der Stream
   * frühzeitig abbricht oder es keine alternative CodeRoutine gibt<BR>
   *
   * @param in InputStream der einzulesende Stream
   * @param dest byte[] bytearray, was als Zielarray für den stream dienen soll
   * @param destPos Postion im Bytearray wohin die Daten geschrieben werden sollen
   * @param lenBlock int die geforderte Anzahl an Bytes
   * @throws IOException falls es ein Problem beim Stream lesen besteht
   * @throws InputException falls die Anzahl an Bytes nicht erreicht werden konnte
   * @return byte[] die gelesenen Pixeldaten
   */
  public static byte[] readBlock(InputStream in, byte[] dest, int destPos, int lenBlock) throws IOException, InputException
  {
    // Zero length returns dest untouched, without touching the stream.
    if (lenBlock == 0)
    {
      return dest;
    }

    int len=0, pos=0, rest=lenBlock;
    // A single read may deliver fewer bytes than requested, so reading repeats until lenBlock
    // bytes have arrived. If the stream ends early, an InputException is thrown, and the bytes
    // already read remain in dest.
    while (rest != 0)
    {
      len = in.read(dest, destPos+pos, rest);
      if (len == -1)
      {
        throw new InputException("No read for Block");
      }
      pos += len;
      rest -= len;
    }

    return dest;
  }

  /**
   * Liefert zu einem Objektarray ein FormatierterString, welcher lesbar ist<BR>
   *
   * @param array Object[]
   * @return String
   */
  public static String array2String(Object[] array)
  {
        StringBuffer buffer = new StringBuffer();

        buffer.append("{");
        for (int i=0; i<array.length; i++)
        {
            buffer.append("{");
            // Each element is wrapped in braces. For example, {"a", "b"} gives "{{a}{b}}" and an
            // empty array gives "{}". A null element throws a NullPointerException.
            buffer.append( array[i].toString() );
            buffer.append("}");
        }
        buffer.append("}");

        return buffer.toString();
  }

  public static byte[] readFile(File f) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(f));
    byte[] buffer = new byte[1024];

    int len;
    // The whole file is held in memory.
    try
    {
      while ((len = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, len);
      }
    }
    finally
    {
      in.close();
    }
    out.close();

    return out.toByteArray();
  }

  public static void write2Stream(InputStream in, OutputStream out) throws IOException
  {
    write2Stream(in, out, true);
  }

  /**
   * With close == false, both streams stay open and remain the caller's to close.
   */
  public static void write2Stream(InputStream in, OutputStream out, boolean close) throws IOException
  {
    int len;
    byte[] buffer = new byte[1024];

    while ((len = in.read(buffer)) != -1)
    {
      out.write(buffer, 0, len);
    }

    if (close)
    {
    in.close();
    out.close();
  }
  }

  /**
   * Ersetzt im String 'textString' den Text 'oldString' gegen den Text 'newString'<BR>
   * Wenn 'newString' null ist, so wird der Text 'oldString' gelöscht<BR>
   * Die LeerStrings sind keine erlaubten Parameterwerte (NULL-Pointer Abfangen, ansonsten ...)
   *
   * @param textString String der zu bearbeitende Originalstring
   * @param oldString String welcher im String ersetzt wird
   * @param newString String der alte wird gegen diesen neuen String ersetzt
   * @return String der konvertierte String
   */
  public static String replaceString(String textString, String oldString, String newString)
  {
    // Null text gives null, and empty text gives "".
    if (textString == null)
    {
      return null;
    }
    StringBuffer result = new StringBuffer();

    if ( (textString != null) && (textString.length() > 0))
    {
      if (oldString != null)
      {
        if (newString == null)
        {
          newString = "";
        }
        int old, next = 0;
        // The search resumes behind each replaced occurrence, so matches never overlap. For
        // example, "aaa" with "aa" replaced by "b" gives "ba", and "a-b-c" with "-" replaced by
        // "+" gives "a+b+c".
        while (oldString.length() > 0 && (old = textString.indexOf(oldString, next)) > -1)
        {
          result.append(textString.substring(next, old));
          result.append(newString);

          next = old + oldString.length();
        }
        if (next < textString.length())
        {
          result.append(textString.substring(next));
        }
      }
    }

    return result.toString();
  }

  /**
   * Ermittelt auf synchrone Art und Weise eine unbenutzete Datei im übergebenen Directory
   * (Offends)<BR>
   * Beachte das nur ab Java1.2 das Löschen von temporären Dateien möglich ist, normalerweiße
   * wird beim Beenden der JVM die Datei gelöscht
   *
   * @param dir File das Directory in welcher die temp Datei gesucht werden soll
   * @param extension String die Extension
   * @throws IOException falls die temporäre Datei nicht erzeugt werden konnte
   * @return File die gefundene, nicht vorhandene Datei
   */
  public synchronized static File createTempFile(File dir, String extension)
      throws IOException
  {
    // The reflection lookup runs only once per JVM. Its result is cached in the static flags,
    // which are guarded by the class lock of this synchronized method.
    if (!hasCheckedFileClass)
    {
      // über Reflection, da die Methoden <code>createTempFile()</code> sonst in älteren
      // JVM zu Problemen führen
      Class fc = fileClass == null ? (fileClass = classForName("java.io.File")) : fileClass;
      Method[] mets = fc.getMethods();
      for (int i=0; i<mets.length; i++)
      {
        if (mets[i].getName().equals("createTempFile"))
        {
          fileHasTmp = true;
          break;
        }
      }
      hasCheckedFileClass = true;
    }
    if (fileHasTmp)
    {
      // tmp function wird ab Jdk 1.2 zur Verfügung gestellt
      String random = Long.toString(tmpCounter++);
      // The extension is used verbatim as the suffix, so it must include its leading dot. A null
      // dir uses the default temp directory. The counter in the prefix keeps names distinct
      // between calls.
      File result = File.createTempFile("BL_" + random + "_", extension, dir);
      result.deleteOnExit();
      // The counter wraps to 0 before it can overflow.
      if (tmpCounter == Long.MAX_VALUE)
      {
        tmpCounter = 0;
      }

      return result;
    }
    else
    { // HILFSROUTINE
      // This branch only looks for a name that did not exist at the time of the check. Unlike the
      // branch above, it creates no file and does not register deleteOnExit.
      boolean found=false;
      SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmssSSS");
      File tmpFile;
      do
      {
        Date now = new Date();
        String random = Long.toString(tmpCounter++);
        if (tmpCounter == Long.MAX_VALUE)
        {
          tmpCounter = 0;
        }
        // Example: "BL_20240101120000000_5.tif" when extension is ".tif". The extension is
        // appended without an added dot.
        String fileName = "BL_" + formatter.format (now) + "_" + random + extension;
        tmpFile = new File(dir, fileName);
        found = !tmpFile.exists();
      }
      while (!found);

      return tmpFile;
    }
  }

  /**
   * Erzeugt im übergebenen Verzeichnis eine temporäre Datei und schreibt die Daten in die Datei
   * (Offends)<BR>
   * Beachte das nur ab Java1.2 das Löschen von temporären Dateien möglich ist, normalerweiße
   * wird beim Beenden der JVM die Datei gelöscht
   *
   * @param dir File das Directory in welcher die Datei erzeugt werden soll
   * @param extension String die Extension der tmp Datei
   * @param data byte[] die zu schreibenen Bilddaten
   * @throws IOException
   * @return File die erzeugte Datei
   */
  public static File createTempFile(File dir, String extension, byte[] data) throws IOException
  {
    File result = Tools.createTempFile(dir, extension);
    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(result));
    try
    {
      out.write(data);
    }
    finally
    {
      out.close();
    }
    return result;
  }

  /**
   * Liest aus einem Dateinamen, gegebenenfalls mit kompletten Pfad versehen,
   * die Extension und liefert diese zurück<BR>
   * Die Extension ist der Substring hinter dem letzen Punkt, wenn kein Punkt erkannt wird,
   * wird ein LeerString als Extension zurückgegeben<BR>
   *
   * @param f File File aus welchen die Extension bestimmt werden soll
   * @return String die gefundene Extension
   */
  public static String getExtension4File(File f)
  {
    // lese die Extensions und stelle das Datei-Format in einem lesbaren Format dar
    String fileName = f.getName();
    // Only the text after the last dot counts. For example, "a.tar.gz" gives "gz", "name." gives
    // "", and ".profile" gives "profile".
    int dotPos = fileName.lastIndexOf('.');
    if (dotPos < 0)
    {
      return "";
    }
    else
    {
      return fileName.substring(dotPos + 1);
    }
  }

  /**
   * Liest eine beliebige Datei in ein Array ein<BR>
   *
   * @param file File die zu lesende Datei
   * @throws IOException falls es Probleme beim Dateizugriff gab
   * @return byte[] das gefüllte
   */
  public static byte[] getFileAsRAW(File file) throws IOException
  {
    byte[] buffer = new byte[256];
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    int len = 0;
    try
    {
      while ( (len = in.read(buffer)) != -1)
      {
        out.write(buffer, 0, len);
      }
    }
    finally
    {
      in.close();
    }
    out.close();

    return out.toByteArray();
  }

  /**
   * Copies a scanfile
   * @param from
   * @param to
   * @return
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static boolean copyFile(String from, String to) throws FileNotFoundException,
      IOException
  {
    // Erzeuge das benötigte Verzeichnis ( im Ziel )
    String dirTo = to;
    // The target directory is the part of 'to' before the last File.separator. mkdirs returns
    // false if it already exists, and that result is ignored.
    int idx = dirTo.lastIndexOf(File.separator); // "/"
    if(idx > 0)
    {
      dirTo = dirTo.substring(0, idx);
    }
    else
    {
      dirTo = ".";
    }
    File dir = new File(dirTo);
    dir.mkdirs(); // Erzeug das Verzeichnis

    // Kopiere die Datei
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(from));
    try
    {
      BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(to));
      try
      {
        byte[] buffer = new byte[1000];
        int nread;
        while ( (nread = in.read(buffer, 0, 1000)) > 0)
        {
          out.write(buffer, 0, nread);
        }
        out.flush();
      }
      finally
      {
        out.close();
      }
    }
    finally
    {
      in.close();
    }

    // Failures surface only as exceptions, so a normal return is always true.
    return true; // ok, es gab keinen Fehler
  }

  public static boolean moveFile(String from, String to) throws FileNotFoundException,
      IOException
  {
    File f = new File(from);
    // This is copy-then-delete, not a rename. True requires that the source existed, the copy
    // completed and the delete succeeded. If the delete fails, the copy stays at the target and
    // false is returned.
    if( f.exists() && Tools.copyFile(from, to) )
    if(f.delete())
    {
      return true;
    }
    return false; // Fehler beim Verschieben
  }

  /**
   * shortens a string at the beginning and end<BR>
   *
   * @param s String zu kürzender String
   * @return String String wo LeerChar wgenommen wurden
   */
  public static String shortString(String s)
  {
    if (s != null)
    return s.trim();

    return "";
  }

  /**
   * Kürzt eine String auf den die Länge 'len'<BR>
   *
   * @param text String
   * @param len int maximalste Längenmaß
   * @return String
   */
  public static String cutText(String text, int len)
  {
    // A text longer than len is cut to its first len characters. For example, cutText("abcdef", 3)
    // gives "abc".
    if (text.length() < len)
    return text;

    return text.substring(0, len);
  }

    /**
     * Versieht einen String mit gewünschten Zeichen bis zu einer bestimmten Länge aufwärts
     * (von hinten)<BR>
     * - erwartet wird ein String und einen Zeichen(Character)<BR>
     *
     * @param s String zu ergänzender String
     * @param c Character das Zeichen mit welchen der String aufgefüllt werden soll
     * @param len int die Länge, auf welche der String erweitert werden soll
     * @return String der aufgefüllte String, bei null oder LeerString unverändert
     */
    public static String rightfillString(String s, char c, int len)
    {
      // Null or empty input is returned as it is, not filled. A string that is already at least
      // len long is never shortened.
      if ((s == null) || (s.length() <= 0))
      {
        return s;
      }

      StringBuffer sb = new StringBuffer(s);
      while (sb.length() < len)
      {
        sb.append(c);
      }

      return sb.toString();
    }

    /**
     * Versieht einen String mit gewünschten Zeichen bis zu einer bestimmten Länge aufwärts
     * (von vorne)<BR>
     * - erwartet wird ein String und einen Zeichen(Character)<BR>
     *
     * @param s String zu ergänzender String
     * @param c Character das Zeichen mit welchen der String aufgefüllt werden soll
     * @param len int die Länge, auf welche der String erweitert werden soll
     * @return String
     */
    public static String leftfillString(String s, char c, int len)
    {
      // Example: leftfillString("7", '0', 3) gives "007". Null or empty input is returned as it
      // is.
      if ((s == null) || (s.length() <= 0))
      {
        return s;
      }

      StringBuffer sb = new StringBuffer(s);
      while (sb.length() < len)
      {
        sb.insert(0, c);
      }

      return sb.toString();
    }

    /**
     * Liefert den Stack Trace einer Exception als String zurück
     *
     * @param e Exception
     * @return String
     */
    public static String exceptionStackTrace2String(Exception e)
    {
      StringWriter writer=new StringWriter();
      e.printStackTrace(new PrintWriter(writer));

      return writer.toString();
    }

  /**
   * Liefert zu zwei Date den Abstand in Tagen
   * ACHTUNG:  kann zu Fehlern bei der Sommer- Winter- Zeitumstellung führen
   *           da diese ignoriert wird
   *
   * @param von Date
   * @param bis Date
   * @return long
   */
  public static long getDateRange(Date von, Date bis)
  {
    long dateVon, dateBis;

    // prüfe auf NULL-Pointer
    if ( (von == null) && (bis == null))
    {
      return 0;
    }
    else if ( (von == null) || (bis == null))
    {
      return 1;
    }

    dateVon = von.getTime();
    dateBis = bis.getTime();

    // Integer division truncates toward zero, and the +1 counts both end days. For example, 48
    // hours apart gives 3, under 24 hours gives 1, and bis exactly one day before von gives 0.
    long diff = dateBis - dateVon;
    diff /= 1000;
    diff /= 60;
    diff /= 60;
    diff /= 24; // Diff hat nun die Tage

    return (diff + 1l);
  }

  /**
   * Liest den Pixeldatem-Stream und liefert einen byte[] zurück<BR>
   *
   * @param in InputStream zu lesender Stream
   * @throws IOException wenn der Stream Fehler verursacht hat
   * @return byte[] was dabei herauskam
   */
  public static byte[] getData4Stream(InputStream in) throws IOException
  {
    byte[] buffer = new byte[256];
    int len = 0;
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    while ( (len = in.read(buffer)) != -1)
    {
      out.write(buffer, 0, len);
    }

    // The passed stream is closed here, so the caller must not reuse it.
    in.close();
    out.close();

    return out.toByteArray();
  }

  /**
   * Lädt eine Klasse über ihren Namen.<BR>
   * Die Exceptions <code>ClassNotFoundException</code> wird per
   * <code>NoClassDefFoundError</code> abgefangen
   *
   * @param className String klasse zu ladende Klasse
   * @return Class geladene Klasse
   */
  static Class classForName(String className)
  {
    try
    {
       return Class.forName(className);
    }
    catch (java.lang.ClassNotFoundException e)
    {
       // The checked exception is turned into an Error, so callers need no throws clause.
       throw new NoClassDefFoundError(e.getMessage());
    }
 }
}
