/*
 * Converts fixed-width fields of a byte array to and from ints, chars, strings and dates, and
 * prints byte ranges to standard output for inspection. Integers are little-endian, so readAsInt
 * reverses write(int,...) when both use the same length and the value fits. Strings and formatted
 * dates use the platform default charset. Each write copies exactly length bytes, so the encoded
 * text must be at least that long. The only shared state is the logger.
 */
package de.ralvalix.ita.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * The byte tool class contains static methods to convert byte arrays
 * to other types. Integers are stored with the least significant byte first.<br>
 * Provides methods to convert datatypes into byte arrays and vice versa.
 */
public class ByteTool {
    /**
     * Used only by readAsDate to report text it cannot parse.
     */
    static private Logger log = Logger.getLogger("blueline.ita");

    /**
     * Hidden constructor to be sure that this cannot be constructed.
     */
    protected ByteTool() {
    }

    /**
     * Read the bytes as an integer.
     */
    static public int readAsInt(byte[] array,int offset,int length) {
        // A return of -1 means the field would run past the array end.
        if(offset+length > array.length)
            return -1;
        int i=0;
        // The loop walks from the last, most significant byte back to offset and shifts the
        // running value left 8 bits before adding each byte; {0x34,0x12} with length 2 gives 0x12,
        // then 0x1234 = 4660.
        int last = offset+length-1;
        for(int j=0;j<length;j++) {
            if(j>0)
                i<<=8;
            // Masking with 0xFF stops negative bytes from sign-extending into the higher bits.
            i += (int)array[last-j] & 0xFF;
        }
        return i;
    }

    /**
     * Read as a character (just a cast of the byte).
     */
    static public char readAsChar(byte[] array,int position) {
        return (char) array[position];
    }

    /**
     * Read the given bytes as a String.
     */
    static public String readAsString(byte[] array,int offset,int length) {
        if(offset+length > array.length)
            return null;
        String s = new String(array,offset,length);
        return s;
    }

    /**
     * Read a date using the given format.
     */
    static public Date readAsDate(byte[] array,int offset, int length,String format) {
        String date;
        // A new formatter is built on each call, so concurrent callers share no formatter.
        SimpleDateFormat sdf = new SimpleDateFormat();
        if(offset+length > array.length)
            return null;
        sdf.applyPattern(format);
        Date d = null;
        date = new String(array,offset,length);
        // A blank field gives null instead of a logged parse error. trim also strips the zero
        // bytes that write writes for a null date, so that round trip reads back as null.
        if(date.trim().equals(""))
            return null;
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            log.error("Could not parse date "+new String(array,offset,length));
            d=null;
        }
        return d;
    }

    /**
     * Write a date using the given format.
     */
    static public void write(Date d,byte[] array, int offset, int length,String format) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        // A null date fills the field with zero bytes, which readAsDate reads back as null.
        if(d==null)
        {
            for(int i=0;i<length;i++)
                array[offset+i] = 0;
            return;
        }
        sdf.applyPattern(format);
        // Only the first length bytes of the formatted text are copied, and any longer text is cut
        // off.
        byte[] date = sdf.format(d).getBytes();
        for(int i = 0;i < length;i++) {
            array[offset+i] = date[i];
        }
    }

     /**
     * Write the integer appropriately.
     */
    static public void write(int val,byte[] array, int offset, int length) {
        byte[] buf = new byte[length];
        int v = val;
        // Stores the low byte first, then shifts right. The arithmetic shift keeps the sign, so -1
        // with length 4 writes FF FF FF FF and 258 with length 2 writes 02 01.
        for(int i = 0;i<length;i++) {
            buf[i] = (byte) (v & 0xFF);
            v >>= 8;
            array[offset+i] = buf[i];
        }
    }

    /**
     * Write the character appropriately.
     */
    static public void write(char c,byte[] array, int position) {
        // Only the low 8 bits of the char are kept.
        array[position] = (byte) c;
    }

    /**
     * Write the String appropriately.
     */
    static public void write(String s,byte[] array, int offset, int length) {
        // Uses the default charset, and the encoded string must span at least length bytes.
        byte[] sb = s.getBytes();
        for(int i = 0;i < length;i++) {
            array[offset+i] = sb[i];
        }
    }

   /**
     * Print out the binary content of the bytes in parameter array in
     * a dump-like hexadecimal form, with offset, hex and char
     * representations on each line.
     */
    static public void hexDump(byte[] array, int len) {
        StringBuffer charrep = new StringBuffer();
        // A negative len dumps the whole array.
        if(len<0) 
            len=array.length;
        for(int i=0; i<len; i++) {
            // The character column for a line is printed only when the next line starts or after
            // the loop.
            if(i>0 && i%16==0) {
                System.out.print("    "+charrep.toString()+"\n");
                charrep = new StringBuffer();
            }
            if(i%16==0) {
                String s = Integer.toHexString(i);
                // Left-pads the offset with zeros to four hex digits.
                if(s.length()<4)
                    s="0000".substring(s.length())+s;
                System.out.print(s+"  ");
            }
            int d = (int)array[i];
            // Bytes below 32, which includes every negative byte, appear as '.' in the character
            // column.
            if(d<32)
                charrep.append('.');
            else
                charrep.append((char)d);
            // Adds 256 to negative bytes so the hex shows 00 to ff.
            if(d<0)
                d+=256;
            String s = Integer.toHexString(d);
            if(s.length()<2)
                s="0"+s;
            System.out.print(s+" ");
            if(i%16==7)System.out.print(" ");
        }
        // j is the number of bytes on the last line, or 16 when it is full; for len 20 it is 4, so
        // 12 empty cells are padded and the character column lines up.
        int j=(len>0 && len%16==0) ? 16 : len%16;
        for(int k=j;k<16;k++) {
            System.out.print("   ");
            if(k==7) System.out.print(" ");
        }
        System.out.print("    "+charrep.toString()+"\n\n");
    }

    /**
     * Maps 0 to 15 to one uppercase hex digit.
     */
    static private String getHex(int val) {
        if(val==10) return "A";
        if(val==11) return "B";
        if(val==12) return "C";
        if(val==13) return "D";
        if(val==14) return "E";
        if(val==15) return "F";
        return ""+val;
    }

    /**
     * Gives two digits only when value is between 0 and 255.
     */
    static private String getHexRep(int value) {
        int high = (value/16);
        int low = (value%16);
        return getHex(high)+getHex(low);
    }

    /**
     * Dump the bytes to standard output in a textual way.
     */
    static public void stringDump(byte[] bytes,int start, int len, boolean addNewLine) {
        // A len of -1 means from start to the end of the array.
        if(len==-1)
            len = bytes.length-start;
        StringBuffer stringRep = new StringBuffer();
        StringBuffer numericRep = new StringBuffer();
        StringBuffer hexRep = new StringBuffer();
        int linenr=1;
        stringRep.append("  1: ");
        numericRep.append("  1: ");
        hexRep.append("  1: ");

        for(int i = start;i<start+len;i++)
        {
            int value = (int)bytes[i];
            if(value<0)
                value+=256;
            // Only values 32 to 128 appear as text. Every other value prints four blanks so the
            // three rows keep four-character columns.
            if(value>31 && value<129) {
                stringRep.append("   "+new String(bytes,i,1));
            }
            else
                stringRep.append("    ");
            // Right-aligns the decimal value to width four.
            if(value<10)
                numericRep.append("   "+value);
            else if(value<100)
                numericRep.append("  "+value);
            else
                numericRep.append(" "+value);
            hexRep.append(" "+getHexRep(value));
            
            // When addNewLine is set, each 16th byte ends the line. The next line's number is
            // padded to width three.
            if(addNewLine && ((i-start)%16)==15)
            {
                stringRep.append("\n");
                numericRep.append("\n");
                hexRep.append("\n");
                linenr++;
                if(linenr<10) 
                {
                    stringRep.append("  "+linenr+": ");
                    numericRep.append("  "+linenr+": ");
                    hexRep.append("  "+linenr+": ");
                }
                else if(linenr<100)
                {
                    stringRep.append(" "+linenr+": ");
                    numericRep.append(" "+linenr+": ");
                    hexRep.append(" "+linenr+": ");
                }
                else {
                    stringRep.append(linenr+": ");
                    numericRep.append(linenr+": ");
                    hexRep.append(linenr+": ");
                }
            }
        }
        System.out.println("=====================================================");
        System.out.println(stringRep.toString());
        System.out.println("-----------------------------------------------------");
        System.out.println(numericRep.toString());
        System.out.println("-----------------------------------------------------");
        System.out.println(hexRep.toString());
        System.out.println("=====================================================");
    }
}
