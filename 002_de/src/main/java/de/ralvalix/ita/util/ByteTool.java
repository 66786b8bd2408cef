package de.ralvalix.ita.util;

import de.ralvalix.tools.BluelineUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;

/**
 * The ByteTool is an utility/toolkit class that is used by the
 * transactions to compute an output and send it through a stream
 * or to read it from a stream and parse its value.
 * For example, the ByteTool has one function to translate an
 * integer into a byte[] conforming to the byte order of the ITA
 * protocol.
 * 
 * @see #write(int, byte[], int, int)
 */
public class ByteTool {

    private static final Log log = BluelineUtils.getLog("blueline.ita");

    /**
     * protected by default.
     * Creates a new ByteTool-Object
     */
    protected ByteTool() {
        // empty
    }

    /**
     * Reads a number of bytes to an int value. The order of the bytes is
     * taken into account, only for reading not for internal representation.
     * This method assumes that the ByteArray is set up in Intel ordering
     * and returns the original value as Motorola-byter, latest digit first.
     * Means:
     *   where the Intel byter has 0x04 0x03 0x02 0x01, a value of 0x01020304
     * is returned.
     * For only one byte use readAsChar 
     * @param array       The ByteArray
     * @param offset      The offset of the value in the ByteArray
     * @param length      The length the the value in bytes, but max 4
     * @return The calculated value as integer, or -1 if the range exceeds the array
     */
    public static int readAsInt(byte[] array, int offset, int length) {
        int i = 0;
        if (offset + length > array.length) {
            return -1;
        }
        int last = offset + length - 1;
        for (int j = 0; j < length; j++) {
            if (j > 0) {
                i = i << 8;
            }
            i = i + (array[last - j] & 0xff);
        }
        return i;
    }

    /**
     * Reads a byte to a char value.
     * @param array       The ByteArray
     * @param position    The position of the value in the ByteArray
     * @return The calculated value as char
     */
    public static char readAsChar(byte[] array, int position) {
        return (char) array[position];
    }

    /**
     * Reads a number of bytes to a string, without changing the order.
     * @param array       The ByteArray
     * @param offset      The offset of the string in the ByteArray
     * @param length      The length of the string
     * @return The string in the ByteArray as String
     */
    public static String readAsString(byte[] array, int offset, int length) {
        if (offset + length > array.length) {
            return null;
        }

        return new String(array, offset, length);
    }

    /**
     * Reads a number of bytes to a string, and parses it as Date-String
     * The String within the bytes must be in the Input-format the
     * SimpleDateFormat uses. The format is given in the parameter format.
     * @param array     The ByteArray
     * @param offset    The offset of the date-string in the ByteArray
     * @param length    The length of the date-string in the ByteArray
     * @param format    The format of the date-String
     * @return The string in the ByteArray as Date
     */
    public static Date readAsDate(byte[] array, int offset, int length,
                                  String format) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (offset + length > array.length) {
            return null;
        }
        sdf.applyPattern(format);

        Date d = null;
        String date = new String(array, offset, length);
        if ("".equals(date.trim())) {
            return null;
        }
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            log.error("Could not parse date " + new String(array, offset, length));
            d = null;
        }
        return d;
    }

    /**
     * Writes a date the bytearray. If the date is null, the array is filled
     * with zero-bytes (0x0). The string must be in the Output-format the
     * SimpleDateFormat uses. The format is given in the parameter format.
     * @param d       The Date to write
     * @param array   The ByteArray
     * @param offset  The offset of the date-string in the ByteArray
     * @param length  The length of the date-string in the ByteArray
     * @param format    The format of the date-String
     */
    public static void write(Date d, byte[] array, int offset,
                             int length, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (d == null) {
            for (int i = 0; i < length; i++) {
                array[offset + i] = 0;
            }
            return;
        }
        sdf.applyPattern(format);
        byte[] date = sdf.format(d).getBytes();

        for (int i = 0; i < length; i++) {
            array[offset + i] = date[i];
        }
    }

    /**
     * Writes an integer the bytearray in Intel order (ITA).
     * Only the lowest length bytes of the value are written.
     * @param val     The value the bytearray
     * @param array   The ByteArray
     * @param offset  The offset of the value in the ByteArray
     * @param length  The length the the value in bytes
     */
    public static void write(int val, byte[] array, int offset, int length) {
        byte[] buf = new byte[length];
        int v = val;
        for (int i = 0; i < length; i++) {
            buf[i] = (byte) (v & 0xff);
            v = v >> 8;
            array[offset + i] = buf[i];
        }
    }

    /**
     * Writes the value of the char at the position into the array at the given
     * position.
     * @param c Char to write into the array
     * @param array ByteArray
     * @param position position in the array
     */
    public static void write(char c, byte[] array, int position) {
        array[position] = (byte) c;
    }

    /**
     * Writes the first length bytes of a string into the bytearray
     * at the given position.
     * @param s String to insert
     * @param array the ByteArray
     * @param offset offset within the array
     * @param length number of bytes to write
     */
    public static void write(String s, byte[] array, int offset, int length) {
        byte[] sb = s.getBytes();
        for (int i = 0; i < length; i++) {
            array[offset + i] = sb[i];
        }
    }

    /**
     * Writes the first length bytes of a string, encoded with the given
     * charset, into the bytearray at the given position.
     * @param s String to insert
     * @param array the ByteArray
     * @param offset offset within the array
     * @param length number of bytes to write
     * @param charset character set to use
     */
    public static void write(String s, byte[] array, int offset, int length, String charset) {
        byte[] sb;
        try {
            sb = s.getBytes(charset);
        }
        catch (Exception e) {
            // falls back to the platform default charset
            sb = s.getBytes();
        }
        for (int i = 0; i < length; i++) {
            array[offset + i] = sb[i];
        }
    }

    /**
     * dumps a byte array and its hex readable version.
     * @param array the array to dump
     * @param len the number of bytes to dump
     */
    public static void hexDump(byte[] array, int len) {
        StringBuilder charrep = new StringBuilder();
        if (len < 0) {
            len = array.length;
        }
        for (int i = 0; i < len; i++) {
            if (i > 0 && i % 16 == 0) {
                System.out.println("    " + charrep.toString());
                charrep = new StringBuilder();
            }
            if (i % 16 == 0) {
                String s = Integer.toHexString(i);
                if (s.length() < 4) {
                    s = "0000".substring(s.length()) + s;
                }

                System.out.print(s + "  ");
            }
            int d = array[i];
            if (d < 32) {
                charrep.append('.');
            } else {
                charrep.append((char) d);
            }

            if (d < 0) {
                d = d + 256;
            }

            String s = Integer.toHexString(d);


            if (s.length() < 2) {
                s = "0" + s;
            }

            System.out.print(s + " ");
            if (i % 16 == 7) {
                System.out.print(" ");
            }

        }
        int j = (len > 0 && len % 16 == 0) ? 16 : len % 16;

        for (int k = j; k < 16; k++) {
            System.out.print("   ");
            if (k == 7) {
                System.out.print(" ");
            }
        }

        System.out.println("    " + charrep.toString() + "\n");
    }

    private static String getHex(int val) {
        if (val == 10) {
            return "A";
        }
        if (val == 11) {
            return "B";
        }
        if (val == 12) {
            return "C";
        }
        if (val == 13) {
            return "D";
        }
        if (val == 14) {
            return "E";
        }
        if (val == 15) {
            return "F";
        }
        return Integer.toString(val);
    }

    private static String getHexRep(int value) {
        int high = value / 16;
        int low = value % 16;
        return getHex(high) + getHex(low);
    }

    /**
     * dumps a string visually.
     * @param bytes the array to dump
     * @param start the position in array
     * @param len how many bytes
     * @param addNewLine whether to add new line or not
     */
    public static void stringDump(byte[] bytes, int start, int len, boolean addNewLine) {
        if (len == -1) {
            len = bytes.length - start;
        }
        StringBuilder stringRep = new StringBuilder();
        StringBuilder numericRep = new StringBuilder();
        StringBuilder hexRep = new StringBuilder();
        int linenr = 1;
        stringRep.append("  1: ");
        numericRep.append("  1: ");
        hexRep.append("  1: ");

        for (int i = start; i < start + len; i++) {
            int value = bytes[i];
            if (value < 0) {
                value = value + 256;
            }
            if (value > 31 && value < 129) {
                stringRep.append("   " + new String(bytes, i, 1));
            } else {
                stringRep.append("    ");
            }
            if (value < 10) {
                numericRep.append("   " + value);
            } else if (value < 100) {
                numericRep.append("  " + value);
            } else {
                numericRep.append(" " + value);
            }

            hexRep.append(" " + getHexRep(value));


            if (addNewLine && (i - start) % 16 == 15) {
                stringRep.append("\n");
                numericRep.append("\n");
                hexRep.append("\n");
                ++linenr;

                if (linenr < 10) {
                    stringRep.append("  " + linenr + ": ");
                    numericRep.append("  " + linenr + ": ");
                    hexRep.append("  " + linenr + ": ");
                } else if (linenr < 100) {
                    stringRep.append(" " + linenr + ": ");
                    numericRep.append(" " + linenr + ": ");
                    hexRep.append(" " + linenr + ": ");
                } else {
                    stringRep.append(linenr + ": ");
                    numericRep.append(linenr + ": ");
                    hexRep.append(linenr + ": ");
                }

            }
        }
        log.debug("=====================================================");
        log.debug(stringRep.toString());
        log.debug("-----------------------------------------------------");
        log.debug(numericRep.toString());
        log.debug("-----------------------------------------------------");
        log.debug(hexRep.toString());
        log.debug("=====================================================");

    }
}
