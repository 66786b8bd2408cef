package de.ralvilor.shared.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools
{
    /**
     * These statics are shared by all callers and are read and changed only inside the
     * synchronized createTempFile.
     */
    private static boolean hasCheckedFileClass = false;
    private static boolean fileHasTmp = false;
    private static long tmpCounter = 0;

    /**
     * Prevent creation of instances.
     */
    private Tools()
    {
    }

    /**
     * Copies all data from the in stream to the out stream.
     *
     * @param in    input stream
     * @param out   output stream
     * @param close whether or not to close the streams
     * @throws IOException
     */
    public static void write2Stream(InputStream in, OutputStream out, boolean close) throws IOException
    {
        int len = 0;
        byte[] buffer = new byte[1024];
        // Copies until read returns -1, so this blocks on a stream that stays open.
        while ((len = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, len);
        }
        // The streams are closed only when close is true, in before out; otherwise the caller
        // keeps ownership of both.
        if (close)
        {
            in.close();
            out.close();
        }
    }

    /**
     * Returns the content of a file.
     *
     * @param f file
     * @return file content
     * @throws IOException
     */
    public static byte[] readFile(File f) throws IOException
    {
        int len = 0;
        byte buffer[] = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole file is buffered in memory, and buffer is reused to hold the result.
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f)))
        {
            buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            buffer = out.toByteArray();
        }
        finally
        {
            out.close();
        }
        return buffer;
    }

    /**
     * Copies all data from the in stream to the out stream.
     *
     * @param in  input stream
     * @param out output stream
     * @throws IOException
     */
    public static void write2Stream(InputStream in, OutputStream out) throws IOException
    {
        write2Stream(in, out, true);
    }

    /**
     * Erzeugt eine Zahl vom Array aus der Motorola -Notation
     *
     * @param data   Das Array mit den Daten
     * @param pos    Startposition im Array
     * @param length im Array enthaltene Bytes, die Verwendet werden
     * @return Die errechnete Zahl
     */
    public static int motorolaArray2Int(byte[] data, int pos, int length)
    {
        int l = 0, exp = 1;
        // Big-endian: data[pos] is the most significant byte. For example {0x01, 0x02} gives 258.
        // Negative bytes are lifted by 256 to count as unsigned. Four bytes with the top bit set
        // give a negative int, and more than four bytes overflow.
        for (int i = length - 1; i > -1; i--, exp *= 256)
        {
            l += ((data[i + pos] < 0) ? data[i + pos] + 256 : data[i + pos]) * exp;
        }
        return l;
    }

    /**
     * Reads a block from a stream and returns the data in an appropriate output
     * buffer.
     *
     * @param lenBlock number of bytes to be read
     */
    public static byte[] readBlock(InputStream in, int lenBlock) throws IOException
    {
        byte buffer[] = new byte[lenBlock];
        return readBlock(in, buffer, 0, lenBlock);
    }

    /**
     * Reads a block from a stream and returns the data in an appropriate output
     * buffer.
     *
     * @param dest     destination buffer
     * @param destPos  start position in destination buffer
     * @param lenBlock number of bytes to be read
     */
    public static byte[] readBlock(InputStream in, byte[] dest, int destPos, int lenBlock) throws IOException
    {
        // A zero length returns at once, without touching the stream.
        if (lenBlock == 0)
        {
            return dest;
        }
        int len = 0;
        int pos = 0;
        int rest = lenBlock;
        // A single read may return fewer bytes than requested, so this loops until exactly
        // lenBlock bytes are stored at dest[destPos..]. An early end of stream throws an
        // IOException, and the bytes read so far stay in dest.
        while (rest != 0)
        {
            len = in.read(dest, destPos + pos, rest);
            if (len == -1)
            {
                throw new IOException("No read for Block");
            }
            pos += len;
            rest -= len;
        }
        return dest;
    }

    /**
     * Erzeugt eine Zahl vom Array aus der Intel -Notation
     *
     * @param data    Das Array mit den Daten
     * @param startAt Startposition im Array
     * @param anz     im Array enthaltene Bytes, die Verwendet werden
     * @return Die errechnete Zahl
     */
    public static int intelArray2Int(byte[] data, int startAt, int anz)
    {
        int l = 0, exp = 1;
        // Little-endian: data[startAt] is the least significant byte. For example {0x02, 0x01}
        // gives 258. The same unsigned handling and 4-byte limit apply as in motorolaArray2Int.
        for (int i = 0; i < anz; i++, exp *= 256)
        {
            l += ((data[i + startAt] < 0) ? data[i + startAt] + 256 : data[i + startAt]) * exp;
        }
        return l;
    }

    /**
     * Erzeugt eine temporaere Datei
     *
     * @param dir        Das Verzeichnis, in das die tmp.Datei angelegt werden soll
     * @param extension  Die Dateiendung der zu erstellenden Datei
     * @param identifier Zusaetzliche Identifizierung
     * @return Eine temporaere Datei
     * @throws IOException wenn ein Fehler auftritt
     */
    public static synchronized File createTempFile(File dir, String extension, String identifier)
            throws IOException
    {
        // The reflection check whether File offers createTempFile runs once, and its result is
        // cached in fileHasTmp.
        if (!Tools.hasCheckedFileClass)
        {
            Method[] methods = File.class.getMethods();
            for (int i = 0; i < methods.length; i++)
            {
                Method method = methods[i];
                if ("createTempFile".equals(method.getName()))
                {
                    fileHasTmp = true;
                    break;
                }
            }
            Tools.hasCheckedFileClass = true;
        }
        File result = null;
        if (Tools.fileHasTmp)
        {
            // The counter only makes names differ; File.createTempFile still adds its own random
            // part and creates the file. The prefix "BL" plus "_" always meets its minimum of
            // three characters.
            String random = Long.toString(Tools.tmpCounter++);
            try
            {
                result = File.createTempFile("BL" + identifier + "_" + random + "_", extension, dir);
            }
            catch (IOException e)
            {
                throw new IOException(e.getMessage() + " (" + dir + ")", e);
            }
            // Only this branch marks the file for deletion when the JVM exits.
            result.deleteOnExit();
            // The counter wraps to 0 instead of overflowing into negative values.
            if (Tools.tmpCounter == Long.MAX_VALUE)
            {
                Tools.tmpCounter = 0;
            }
        }
        else
        {
            // This fallback only picks a name that does not exist yet; the file is neither created
            // nor marked deleteOnExit. Here extension is appended as given, so it must carry its
            // own dot.
            boolean found = false;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            do
            {
                Date now = new Date();
                String random = Long.toString(Tools.tmpCounter++);
                if (Tools.tmpCounter == Long.MAX_VALUE)
                {
                    Tools.tmpCounter = 0;
                }
                String fileName = "BL" + identifier + "a_" + formatter.format(now) + "_" + random + extension;
                result = new File(dir, fileName);
                found = !result.exists();
            }
            while (!found);
        }
        return result;
    }

    /**
     * Erzeugt eine temporaere Datei mit den Daten
     *
     * @param dir        Das Verzeichnis, in das die tmp.Datei angelegt werden soll
     * @param extension  Die Dateiendung der zu erstellenden Datei
     * @param data       Daten, die sich in der neuen temporaeren Datei befinden sollen
     * @param identifier Zusaetzliche Identifizierung
     * @return Eine temporaere Datei
     * @throws IOException wenn ein Fehler auftritt
     */
    public static File createTempFile(File dir, String extension, byte[] data, String identifier)
            throws IOException
    {
        File result = createTempFile(dir, extension, identifier);
        // data is written completely and the stream is closed by try-with-resources before the
        // file is returned.
        try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(result)))
        {
            out.write(data);
            out.close();
        }
        return result;
    }

    /**
     * Erzeugt ein Byte-Array aus dem InputStream
     *
     * @param is Stream, aus dem das Byte-Array erzeugt werden soll
     * @return Bytearray
     * @throws IOException wenn ein Fehler auftritt
     */
    public static byte[] getData4Stream(InputStream is) throws IOException
    {
        byte buffer[] = new byte[256];
        int len = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to the end of the stream and closes is, so the caller must not use it afterwards.
        while ((len = is.read(buffer)) != -1)
        {
            out.write(buffer, 0, len);
        }
        is.close();
        out.close();
        return out.toByteArray();
    }

    /**
     * Kehrt die Bitreihenfolge jedes Bytes um
     *
     * @param array Das zu Spiegelnde Array
     * @return Das Gespiegelte Array
     */
    public static byte[] mirrorImage(byte[] array)
    {
        byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++)
        {
            // Each bit moves to its mirrored position, and the masks discard the sign extension of
            // negative bytes. For example 0x01 becomes 0x80, and 0x06 becomes 0x60.
            result[i] = (byte) ((array[i] << 7 & 128) | (array[i] << 5 & 64) | (array[i] << 3 & 32)
                    | (array[i] << 1 & 16) | (array[i] >> 1 & 8) | (array[i] >> 3 & 4) | (array[i] >> 5 & 2)
                    | (array[i] >> 7 & 1));
        }
        return result;
    }

    /**
     * Gibt die Dateiendung eines Files als String zurueck Die Punkt ( . ) wird nicht mitgegeben.
     *
     * @param file Datei, von der die Dateiendung bestimmt werden soll
     * @return String mit der Dateiendung
     */
    public static String getExtension4File(File file)
    {
        String fileName = file.getName();
        // Only the last dot counts: "a.tar.gz" gives "gz", "name." gives "", and a name without a
        // dot gives "".
        int dotPos = fileName.lastIndexOf('.');
        if (dotPos < 0)
        {
            return "";
        }
        return fileName.substring(dotPos + 1);
    }

    /**
     * Erzeugt aus dem übergebenen String einen Neuen String in den übergebene
     * Text ersetzt wurde.
     *
     * @param textString   Hauptstring
     * @param oldString    Suchstring
     * @param pnewString   New String, durch den OldString ersetzt werden soll
     * @return Der Neue String
     */
    public static String replaceString(String textString, String oldString, String pnewString)
    {
        String newString;
        if (textString == null)
        {
            return null;
        }
        StringBuilder result = new StringBuilder();
        // Empty text or a null oldString returns "", not textString. A null pnewString deletes
        // every match.
        if (textString.length() > 0 && oldString != null)
        {
            if (pnewString == null)
            {
                newString = "";
            }
            else
            {
                newString = pnewString;
            }
            int next = 0;
            int old = oldString.length() > 0 ? textString.indexOf(oldString, next) : -1;
            while (old > -1)
            {
                result.append(textString.substring(next, old));
                result.append(newString);
                // The search continues after the replaced part, so matches never overlap and the
                // inserted text is never searched again.
                next = old + oldString.length();
                old = textString.indexOf(oldString, next);
            }
            if (next < textString.length())
            {
                result.append(textString.substring(next));
            }
        }
        return result.toString();
    }

    /**
     * Liefert die 2-Byteanordnung im Intel-Format zu einem Int
     *
     * @param i - Der Integer
     * @return Ein Bytearray
     */
    public static byte[] getBytes4IntIF(int i)
    {
        byte[] out = new byte[2];
        // Only the low 16 bits are kept, low byte first: 258 gives {0x02, 0x01}.
        out[0] = (byte) (i & 0x000000FF);
        out[1] = (byte) (((i >> 8) & 0x000000FF));
        return out;
    }

    /**
     * Liefert die 4-Byteanordnung im Intel-Format  zu einem Long
     *
     * @param i - Das Long
     * @return Ein Bytearray
     */
    public static byte[] getBytes4LongIF(long i)
    {
        byte[] out = new byte[4];
        // Only the low 32 bits are kept, low byte first, so higher bits of i are lost.
        out[0] = (byte) (i & 0x00000000000000FF);
        out[1] = (byte) (((i >> 8) & 0x00000000000000FF));
        out[2] = (byte) (((i >> 16) & 0x00000000000000FF));
        out[3] = (byte) (((i >> 24) & 0x00000000000000FF));
        return out;
    }
}
