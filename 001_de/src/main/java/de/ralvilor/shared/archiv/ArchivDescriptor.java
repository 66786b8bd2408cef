/*
 * Holds one archive descriptor, a key plus a list of typed values, which can be parsed from a
 * length-prefixed byte record, written back to one, or turned into an SQL condition fragment.
 * setKey reads the key's first character to set the flag fields and strips the type prefix from
 * plain keys. getClassicID and the two buffer writers put that prefix back from the flags, so a
 * parsed record can be written out again. Each addValue and setValues overload first asks an
 * optional watchdog for permission and, once a document is attached, validates values for certain
 * value types. Name, length, format and type are delegated to a descriptor definition, which is
 * created on demand as a DummyDescriptor when none is held.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IBinaryValue;
import com.sytavia.blueline.IBooleanValue;
import com.sytavia.blueline.IByteValue;
import com.sytavia.blueline.ICharacterValue;
import com.sytavia.blueline.IClassicImplDescriptor;
import com.sytavia.blueline.IDateValue;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDescriptorFormat;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDoubleValue;
import com.sytavia.blueline.IFloatValue;
import com.sytavia.blueline.IFormatString;
import com.sytavia.blueline.IIntegerValue;
import com.sytavia.blueline.ILongValue;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IShortValue;
import com.sytavia.blueline.IStringValue;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IValue;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.bluelineimpl.DummyDescriptor;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.core.values.AbstractValue;
import de.ralvilor.bluelineimpl.core.values.StringValue;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.security.IWatchDog;
import de.ralvilor.shared.archiv.util.Tools;
import de.ralvalix.tools.DescriptorValueConverter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/** Object that represents a single descriptor inside an archive 
 * implements the @see IValueDescriptor Interface
 * It is comparable to the "classic" annotation.
 */
public class ArchivDescriptor implements IDescriptorID, IValueDescriptor,
		IClassicImplDescriptor, Serializable {

    /**
     * Table qualifier put in front of the key in SQL fragments, giving column names such as
     * 0200:XYZ1.
     */
    public static final String DESC_TABLE = "0200";

    /**
     * Mutable and shared by all instances. The byte-array constructors that take no explicit
     * length read it at call time, so setDescriptorLength affects every later parse.
     */
    public static int DEFAULT_DESCRIPTOR_LEN = 5; // Standard descriptor length

    /**
     * Upper bound on a value's length when it is written to an archive buffer; the static
     * initializer replaces this default with the configured value when the class loads.
     */
    private static int max_desc_len = 250;

    /**
     * Stays null until setDocument gets a non-null document; only then do the value-format checks
     * run.
     */
    private IDocument document = null;

    /**
     * Holds IValue objects in insertion order. getStringValues, getIValues and the buffer writers
     * index into it directly.
     */
    private Vector values;

    /**
     * For plain descriptors the key is stored without its one-letter type prefix. For system, page
     * and database keys it is stored whole.
     */
    private String key;

    /**
     * The initializer value is always overwritten by setKey, which every constructor reaches.
     */
    private boolean index = true;

    private boolean fullText;

    private boolean classicAnnoKey;

    private boolean system;

    private boolean databaseKey;

    private boolean pageKey;

    /**
     * True only for instances built from a byte record; other instances stay false until
     * setUpToDate is called.
     */
    private boolean upToDate = false;

    /**
     * Set for keys starting with '+', so getClassicID and the buffer writers put '+' back in front
     * of the stored key.
     */
    private boolean isPlusKey = false;

    /**
     * Replaced by a fresh DummyDescriptor on every setKey call. Constructors and setDescriptor
     * therefore assign their own definition after setKey has run.
     */
    private IDescriptor iDesc;

    private IWatchDog watchDog;

    /**
     * Transient, so it is not serialized; readObject has to recreate it.
     */
    protected transient Logger logger = Logger.getLogger("blueline.archiv");

    /**
     * Restores the transient logger after default deserialization; without this, any later logging
     * call would hit a null logger.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        logger = Logger.getLogger("blueline.archiv");
    }

    static {

        // Runs once at class load, before any instance exists, so every instance shares the
        // configured truncation limit.
        max_desc_len = BLConfig.getArchiv(null).getMaxDescLen();
    }

    /**
	 * the same as @see #ArchivDescriptor(String, String[])
	 * @param key
	 *            The classic descriptor key
	 * @param value
	 *            The value
	 */
    public ArchivDescriptor(String key, String value) {
        // Wraps the single value so the array constructor's init path handles the key parsing.
        this(key, new String[] { value });
    }

    /** @param iDesc the descriptor definition, must not be internal */
    public ArchivDescriptor(IClassicImplDescriptor iDesc) {
        // Internal definitions are refused outright, and the value list starts empty.
        if (iDesc.isInternal())
            throw new RuntimeException("Value descriptor can't be created from internal descriptor");
        // setKey installs a DummyDescriptor, so the real definition has to be assigned after it,
        // as the next line does; swapping the two lines would lose the definition.
        setKey(iDesc.getClassicID());
        this.iDesc = iDesc;
        values = new Vector();
    }

    /**
     * 
     * @param data
     *            the complete line in the descriptor file
     * @param transformator
     *            character set transformator
     * @throws FormatException
     *             thrown if something goes wrong while decoding data
     */
    public ArchivDescriptor(byte[] data, IDescriptorValueTransformator transformator)
            throws FormatException {
        // Starts parsing at offset 0 with the current default key length.
        this(data, 0, transformator);
    }

    /**
     * 
     * @param data
     *            the complete line in the descriptor file
     * @param pos
     *            the position in the data array to start with
     * @param transformator
     *            character set transformator
     * @throws FormatException
     *             thrown if something goes wrong while decoding data
     */
    public ArchivDescriptor(byte[] data, int pos, IDescriptorValueTransformator transformator)
            throws FormatException {
        // Reads DEFAULT_DESCRIPTOR_LEN at call time, so a prior setDescriptorLength call changes
        // how the key is split.
        this(data, pos, DEFAULT_DESCRIPTOR_LEN, transformator);
    }

    /**
     * 
     * @param data
     *            the complete line in the descriptor file
     * @param pos
     *            the position in the data array to start with
     * @param descLen
     *            the length of the descriptor key
     * @param transformator
     *            character set transformator
     * @throws FormatException
     *             thrown if something goes wrong while decoding data
     */
    public ArchivDescriptor(byte[] data, int pos, int descLen,
            IDescriptorValueTransformator transformator) throws FormatException {
        // Marks the instance as matching the stored record, since it is built straight from
        // archive bytes.
        upToDate = true;
        // The first byte is the payload length, read unsigned. For example, a stored byte of -56
        // gives 200, so payloads of up to 255 bytes can be addressed.
        int len = byteToInt(data[pos]);
        byte[] tmpBuffer = new byte[len];
        // Copies only the payload after the length byte. If data holds fewer than len bytes after
        // pos, arraycopy throws.
        System.arraycopy(data, pos + 1, tmpBuffer, 0, len);
        String tmp = transformator.getArchiveStringRepresentation(tmpBuffer);
        // Keys marked with '$' are three characters long no matter what descLen is. For example,
        // "K$Xabc" splits into key "K$X" and value "abc".
        if (tmp.startsWith("A$") || tmp.startsWith("K$")) {
            init(tmp.substring(0, Math.min(tmp.length(), 3)),
                    new String[] { tmp.substring(Math.min(tmp.length(), 3)) });
        } else if (tmp.startsWith("D") || tmp.startsWith("K") || tmp.startsWith("A")
                || tmp.startsWith("I") || tmp.startsWith("J")) {
            // With descLen 5, "AXYZ1abc" splits into key "AXYZ1" and value "abc". setKey then
            // stores "XYZ1", and getClassicID rebuilds "AXYZ1".
            init(tmp.substring(0, Math.min(tmp.length(), descLen)),
                    new String[] { tmp.substring(Math.min(tmp.length(), descLen)) });
        } else if (tmp.startsWith("T")) {
            // Same split as the plain-letter case, with the parsed pair also written to the debug
            // log.
            init(tmp.substring(0, Math.min(tmp.length(), descLen)),
                    new String[] { tmp.substring(Math.min(tmp.length(), descLen)) });
            logger.debug("ClassicAnno: key:>" + getClassicKey() + "<,Value:"
                    + Tools.array2String(getStringValues()));

        } else if (tmp.startsWith("M") || tmp.startsWith("O") || tmp.startsWith("G")
                || tmp.startsWith("!") || tmp.startsWith("Z") || tmp.startsWith("H")) {
            // These markers have a one-character key, so the whole rest of the string is the
            // value.
            init(tmp.substring(0, 1), new String[] { tmp.substring(1) });
        } else if (tmp.startsWith("P")) {
            // The value after "P" may end with space padding and a literal "000", as written by
            // the buffer writers. That tail is cut off and the spaces trimmed.
            String tmp2 = tmp.substring(1);
            // The last "000" is used, so a name that itself contains "000" keeps it as long as the
            // padded suffix follows. For "PMYNAME   000", pos000 is 10 and the name becomes
            // "MYNAME".
            int pos000 = tmp2.lastIndexOf("000");
            String periName;
            // A position of 0 or -1 (no suffix, or a value that is only "000") keeps the value
            // whole.
            if (pos000 > 0) {
                periName = tmp2.substring(0, pos000).trim();
            } else {
                periName = tmp2;
            }
            // The stored value is the name alone. getItaClassicBuffer pads it back to 30
            // characters and adds "000" when writing.
            init(tmp.substring(0, 1), new String[] { periName });
        } else
        // Digit --> alter Diskpool-Deskriptor, Schluessel ist ein Zeichen kuerzer
        if (Character.isDigit(tmp.charAt(0)))
            init(tmp.substring(0, Math.min(tmp.length(), descLen - 1)),
                    new String[] { tmp.substring(Math.min(tmp.length(), descLen - 1)) });
        else
            init(tmp.substring(0, Math.min(tmp.length(), descLen)),
                    new String[] { tmp.substring(Math.min(tmp.length(), descLen)) });
    }

    /**
     * Each array element becomes a StringValue. A null array element produces a StringValue
     * holding null, which init then keeps.
     */
    public ArchivDescriptor(String key, String[] v) {
        init(key, v);
    }

    /**
     * Wraps every string as a StringValue and passes the result on to the IValue overload.
     */
    private void init(String key, String[] v) {
        IValue[] values = new IValue[v.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StringValue(v[i]);
        }
        init(key, values);
    }

    /**
     * Builds a fresh list, skipping null entries and treating a null array as empty, and only then
     * parses the key.
     */
    private void init(String key, IValue[] v) {
        values = new Vector();
        if (v != null) {
            for (int i = 0; i < v.length; i++) {
                if (v[i] != null) {
                    values.addElement(v[i]);
                }
            }
        }
        // The key must be non-empty, because setKey reads its first character. Keys starting with
        // K, I, J, + or A need at least two characters.
        setKey(key);
    }

    /**
	 * @param key the classic descriptor key
	 */
    public void setKey(String key) {
        // Upper-casing first means the switch below and all stored keys are case-insensitive with
        // respect to the input.
        key = key.toUpperCase();

        // DummyDeskriptor erzeugen (ganz normale Desskriptoren aus Archiv)
        iDesc = new DummyDescriptor(key);
        // ENDE: Deskriptor erzeugen

        system = false;
        // All flags are reset so that calling setKey again on an existing instance does not carry
        // over flags from the previous key.
        fullText = false;
        index = false;
        databaseKey = false;
        pageKey = false;
        classicAnnoKey = false;
        isPlusKey = false;

        // Keys starting with a character not handled here, such as a digit, leave every flag
        // false. getClassicID then reports them with an "A" prefix.
        switch (key.charAt(0)) {
        case 'O':
        case 'G':
        case 'Z':
        case 'M':
        case 'D':
        case 'H': {
            system = true;
            break;
        }
        case 'P': {
            system = true;
            databaseKey = true;
            break;
        }
        case 'T': {
            system = true;
            classicAnnoKey = true;
            // The "T" is removed from the stored key; getClassicID and the buffer writers add it
            // back through classicAnnoKey.
            key = key.substring(1);
            break;
        }
        case '!': {
            system = true;
            pageKey = true;
            break;
        }
        case '+':
        case 'K':
        case 'J':
        case 'I': {
            // A '$' in second position makes this a system key stored whole. For "K$..." it is
            // also an index key.
            if (key.charAt(1) == '$') {
                system = true;
                index = true;
            } else {
                fullText = ((key.charAt(0) == 'I') || (key.charAt(0) == 'J'));
                index = (key.charAt(0) == 'K');
                isPlusKey = (key.charAt(0) == '+');
                key = key.substring(1);
            }
            break;
        }
        case 'A': {
            // "A$..." keys are stored whole as system keys. Other "A" keys lose the prefix and
            // keep every flag false, which is the default "A" case.
            if (key.charAt(1) == '$') {
                system = true;
            } else {
                key = key.substring(1);
            }
            break;
        }
        }

        // Assigned last, so this.key holds the key after any prefix has been removed.
        this.key = key;
    }

    /**
	 * Adds a String representation as value to the descriptor
	 * 
	 * @throws BlueLineException
	 */
    public void addValue(String value) throws BlueLineException {
        // The permission check runs before validation, so a refused change throws before the value
        // is looked at.
        if (watchDog != null)
            watchDog.checkModifyDescriptors(this);
        // Throws if the value fails format validation, so nothing is added in that case.
        checkSignedDescriptors(value);
        values.addElement(new StringValue(value));
    }

    /**
     * Copies the other descriptor's values through the IValue overload, so this descriptor's
     * watchdog and checks still apply.
     */
    public void setValues(ArchivDescriptor desc) throws BlueLineException {
        setValues(desc.getValues());
    }

    /**
     * Every value is validated before any is added, so one bad value leaves the list unchanged.
     */
    public void addValue(String[] v) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        for (int i = 0; i < v.length; i++) {
            checkSignedDescriptors(v[i]);
        }
        for (int i = 0; i < v.length; i++) {
            values.addElement(new StringValue(v[i]));
        }
    }

    /**
     * Validates the whole array before replacing the list; if any value is rejected, the old
     * values stay in place.
     */
    public void setValues(String[] v) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        for (int i = 0; i < v.length; i++) {
            checkSignedDescriptors(v[i]);
        }
        values = new Vector();
        for (int i = 0; i < v.length; i++) {
            values.addElement(new StringValue(v[i]));
        }
    }

    /**
	 * @return the System independent descriptor key
	 */
    public String getKey() {
        // Returns the key without its type prefix for plain descriptors; getClassicID gives the
        // prefixed form.
        return key;
    }

    /**
	 * @return the Classic descriptor Key
	 */
    public String getClassicKey() {
        return getClassicID();
    }

    /**
	 * @return the Classic descriptor Key
	 */
    public String getClassicID() {
        // The flags are tested in priority order. A key can be both system and index (such as
        // "K$..."), and the system test wins, so the whole stored key is returned.
        if (classicAnnoKey)
            return "T" + key;
        else if (databaseKey || pageKey || system)
            return key;
        else if (index)
            return "K" + key;
        else if (fullText) {
            if (iDesc != null && iDesc.isFulltext())
                return "J" + key;
            else
                return "I" + key;
        } else if (isPlusKey)
            return "+" + key;
        else
            return "A" + key;
    }

    /**
	 * @return a array of values
	 */
    public IValue[] getValues() {
        // Both getters return a new array each call, so changing the array does not change the
        // descriptor; the value objects inside are shared.
        return getIValues();
    }

    public IValue[] getIValues() {
        IValue[] valuesArray = new IValue[values.size()];
        values.copyInto(valuesArray);
        return valuesArray;
    }

    /**
	 * @return a array of String-Values
	 */
    public String[] getStringValues() {
        // Calls each value's string form. A null entry (possible through setValues(IValue[]))
        // would throw here.
        String[] valuesArray = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            valuesArray[i] = ((IValue) values.elementAt(i)).getStringRepresentation();
        }
        return valuesArray;
    }

    /**
	 * Returns a Part of an sql select statement
	 * @return a String
	 */
    public String getSelectBuffer() {
        // Full-text descriptors produce a CONTAINS predicate on the first value only; other
        // descriptors AND together one condition per value.
        if (isFullText())
            return getSelectBuffer4FullText();
        StringBuffer buffer = new StringBuffer();
        String[] values = getStringValues();
        String key;
        // The key "0000" is written as "*" instead of a qualified column name.
        if (getKey().equals("0000")) {
            key = "*";
        } else {
            key = DESC_TABLE + ":" + getKey();
        }
        // No values produce an empty string. Two values ">=10" and "a->z" on key XYZ1 produce "(
        // 0200:XYZ1 = '10' OR 0200:XYZ1 > '10' ) AND ( 0200:XYZ1 > 'a' AND 0200:XYZ1 < 'z' )".
        for (int i = 0; i < values.length; i++) {
            String expr = parseValue(key, values[i]);
            if (i == 0) {
                buffer.append(expr);
            } else {
                buffer.append(" " + "AND" + " " + expr);
            }
        }
        return buffer.toString();
    }

    /**
	 * @param key the qualified descriptor column
	 * @param val the value, optionally with a relational prefix or a "->" range
	 * @return the condition expression
	 */
    private String parseValue(String key, String val) {
        // The two-character prefixes are tested before the one-character ones. Otherwise ">=5"
        // would match ">" and compare against "=5".
        try {
            if (val.startsWith(">=")) {
                return "( " + key + " = " + "'" + escapeLiteral(val.substring(2)) + "'" + " OR " + key + " > "
                        + "'" + escapeLiteral(val.substring(2)) + "'" + " )";
            }
            if (val.startsWith(">")) {
                return "( " + key + " > " + "'" + escapeLiteral(val.substring(1)) + "'" + " )";
            }
            if (val.startsWith("<=")) {
                return "( " + key + " = " + "'" + escapeLiteral(val.substring(2)) + "'" + " OR " + key + " < "
                        + "'" + escapeLiteral(val.substring(2)) + "'" + " )";
            }
            if (val.startsWith("<")) {
                return "( " + key + " < " + "'" + escapeLiteral(val.substring(1)) + "'" + " )";
            }
            // A range needs at least one character before "->", so "->x" falls through to LIKE.
            // Both bounds are exclusive, and only the first "->" splits the value.
            if (val.indexOf("->") > 0) {
                int pos = val.indexOf("->");
                String expr1 = val.substring(0, pos);
                String expr2 = val.substring(pos + 2);
                return "( " + key + " > " + "'" + escapeLiteral(expr1) + "'" + " " + "AND" + " " + key + " < "
                        + "'" + escapeLiteral(expr2) + "'" + " )";
            }
            // A value with no operator prefix becomes a LIKE pattern as given, so any wildcard
            // characters it contains go through unchanged.
            return key + " " + "LIKE" + " " + "'" + escapeLiteral(val) + "'";
        } catch (Exception e) {
            // If building a condition throws, the error is logged and a plain LIKE on the whole
            // value is returned, so callers always get a string.
            logger.error("Error parsing <" + key + "> <" + val + ">", e);
            return key + " " + "LIKE" + " " + "'" + escapeLiteral(val) + "'";
        }
    }

    /**
     * Doubles each single quote so the value stays inside its quoted literal: "it's" becomes
     * "it''s". A null input is returned as null.
     */
    private static String escapeLiteral(String val) {
        if (val == null)
            return val;
        StringBuffer buffer = new StringBuffer(val.length());
        for (int i = 0; i < val.length(); i++) {
            char c = val.charAt(i);
            if (c == '\'')
                buffer.append('\'');
            buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * Uses the same prefix and "->" rules as parseValue, so it is true exactly when parseValue
     * would not fall back to LIKE.
     */
    public boolean isRelation(String val) {
        if (val == null)
            return false;
        return val.startsWith(">=") || val.startsWith(">") || val.startsWith("<=")
                || val.startsWith("<") || val.indexOf("->") > 0;
    }

    /**
     * Needs at least one value, because element 0 is read. The value goes in through
     * String.valueOf, so its toString form is used.
     */
    private String getSelectBuffer4FullText() {
        return "( " + "CONTAINS" + "(" + DESC_TABLE + ":" + getKey() + "," + "'"
                + escapeLiteral(String.valueOf(getValues()[0])) + "'" + ")" + " > 0)";
    }

    /**
     * 
     * @param pos
     *            index of the value
     * @param transformer
     *            character set transformator
     * @return byte representation of the buffer, null on error
     */
    public byte[] getItaClassicBuffer(int pos, IDescriptorValueTransformator transformer) {
        // Any exception, including a pos outside the list, is logged and turned into a null
        // return.
        try {
            if ((values.elementAt(pos)) == null) {
                return null;
            }
            // Plain system keys such as "O" or "K$X" already hold their marker, so the key is
            // written unchanged. Those that are also database, page, full-text or annotation keys
            // go to the branches below.
            if (system == true && databaseKey == false && pageKey == false && fullText == false
                    && classicAnnoKey == false) {
                return createClassicBuffer4KeyString(key
                        + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                        transformer);
            } else if (databaseKey == true) {
                // Database keys are always written as "P" plus the value padded to 30 characters
                // plus "000". This is the layout the byte constructor strips when reading.
                return createClassicBuffer4KeyString("P"
                        + fillRight(correctLen4Archive(((IValue) values.elementAt(pos))
                                .getStringRepresentation()), 30, ' ') + "000", transformer);
            } else if (pageKey == true) {
                return createClassicBuffer4KeyString(key
                        + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                        transformer);
            } else if (fullText) {
                if (iDesc != null && iDesc.isFulltext())
                    return createClassicBuffer4KeyString("J" + key
                            + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                            transformer);
                else
                    return createClassicBuffer4KeyString("I" + key
                            + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                            transformer);
            } else if (classicAnnoKey) {
                return createClassicBuffer4KeyString("T" + key
                        + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                        transformer);
            } else if (index) {
                return createClassicBuffer4KeyString("K" + key
                        + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                        transformer);
            } else if (isPlusKey) {
                return createClassicBuffer4KeyString("+" + key
                        + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                        transformer);
            } else {
                // Default case: a key with no flags gets "A", so "XYZ1" with value "abc" is
                // written as length byte 8 followed by "AXYZ1abc".
                return createClassicBuffer4KeyString("A" + key
                        + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                        transformer);
            }
        } catch (Exception e) {
            logger.error("Exception bei schreiben in ByteArray in getItaBuffer", e);
            return null;
        }
    }

    /**
     * 
     * @param pos
     *            index of the value
     * @param transformator
     *            character set transformator
     * @return byte representation of the buffer, null for an empty value
     * @throws FormatException
     */
    public byte[] getItaClassicBufferForOrder(int pos, IDescriptorValueTransformator transformator)
            throws FormatException {
        // Unlike getItaClassicBuffer, exceptions are not caught here: a bad pos throws
        // ArrayIndexOutOfBoundsException and transformator errors go to the caller.
        if ((values.elementAt(pos)) == null) {
            return null;
        }
        String stringRep = ((IValue) values.elementAt(pos)).getStringRepresentation();
        // A null or all-whitespace value gives null, so blank values produce no buffer.
        if (stringRep == null || stringRep.trim().length() == 0) {
            return null;
        }

        // The branch order and prefixes match getItaClassicBuffer. Only the byte conversion
        // differs, through createValidClassicBuffer4KeyString.
        if (system == true && databaseKey == false && pageKey == false && fullText == false
                && classicAnnoKey == false) {
            return createValidClassicBuffer4KeyString(key
                    + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                    transformator);
        } else if (databaseKey == true) {
            return createValidClassicBuffer4KeyString("P"
                    + fillRight(correctLen4Archive(((IValue) values.elementAt(pos))
                            .getStringRepresentation()), 30, ' ') + "000", transformator);
        } else if (pageKey == true) {
            return createValidClassicBuffer4KeyString(key
                    + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                    transformator);
        } else if (fullText) {
            if (iDesc != null && iDesc.isFulltext())
                return createValidClassicBuffer4KeyString("J"
                        + key
                        + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                        transformator);
            else
                return createValidClassicBuffer4KeyString("I"
                        + key
                        + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                        transformator);
        } else if (classicAnnoKey) {
            return createValidClassicBuffer4KeyString("T"
                    + key
                    + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                    transformator);
        } else if (index) {
            return createValidClassicBuffer4KeyString("K"
                    + key
                    + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                    transformator);
        } else if (isPlusKey) {
            return createValidClassicBuffer4KeyString("+"
                    + key
                    + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                    transformator);
        } else {
            return createValidClassicBuffer4KeyString("A"
                    + key
                    + correctLen4Archive(((IValue) values.elementAt(pos)).getStringRepresentation()),
                    transformator);
        }
    }

    /**
     * Truncates to max_desc_len characters: a 300-character value with the default limit of 250
     * keeps its first 250. null passes through unchanged.
     */
    protected String correctLen4Archive(String val) {
        if (val != null && val.length() > max_desc_len)
            val = val.substring(0, max_desc_len);
        return val;
    }

    /**
     * Counts every held entry, including any null entry added through setValues(IValue[]).
     */
    public int getValueSize() {
        return values.size();
    }

    /**
     * 
     * @param str
     *            the key string
     * @param transformer
     *            character set transformator, may be null
     * @return the length-prefixed byte buffer
     * @throws FormatException
     */
    protected static byte[] createClassicBuffer4KeyString(String str,
            IDescriptorValueTransformator transformer) throws FormatException {

        // Without a transformer, the string is encoded with the platform default charset.
        byte[] stringRep;
        if (transformer != null) {
            stringRep = transformer.getArchiveByteRepresentation(str);
        } else {
            stringRep = str.getBytes();
        }
        byte[] buffer = new byte[stringRep.length + 1];
        // The length goes into a single byte, which byteToInt reads back as an unsigned 0 to 255.
        // This layout is what the byte-array constructor expects.
        buffer[0] = (byte) stringRep.length;
        System.arraycopy(stringRep, 0, buffer, 1, stringRep.length);
        return buffer;
    }

    /**
     * 
     * @param str
     *            the key string
     * @param transformer
     *            character set transformator, may be null
     * @return the length-prefixed byte buffer
     * @throws FormatException
     */
    protected static byte[] createValidClassicBuffer4KeyString(String str,
            IDescriptorValueTransformator transformer) throws FormatException {
        // Same layout as createClassicBuffer4KeyString, but the transformer's
        // getValidArchiveByteRepresentation produces the bytes.
        byte[] stringRep;

        if (transformer != null) {
            stringRep = transformer.getValidArchiveByteRepresentation(str);
        } else {
            stringRep = str.getBytes();
        }
        byte[] buffer = new byte[stringRep.length + 1];

        buffer[0] = (byte) stringRep.length;
        System.arraycopy(stringRep, 0, buffer, 1, stringRep.length);
        return buffer;
    }

    /**
	 * @return Returns the index.
	 */
    public boolean isIndex() {
        return index;
    }

    /**
	 * @param index
	 *            The index to set.
	 */
    public void setIndex(boolean index) {
        // These setters change only the flag, not the key. The new flag therefore changes the
        // prefix that getClassicID and the buffer writers produce for the stored key.
        this.index = index;
    }

    /**
	 * @return Returns the fullText.
	 */
    public boolean isFullText() {
        return fullText;
    }

    /**
	 * @param fullText
	 *            The fullText to set.
	 */
    public void setFullText(boolean fullText) {
        this.fullText = fullText;
    }

    /**
	 * @return Returns the system.
	 */
    public boolean isSystem() {
        return system;
    }

    /**
	 * @param system
	 *            The system to set.
	 */
    public void setSystem(boolean system) {
        this.system = system;
    }

    /**
	 * @return Returns the databaseKey.
	 */
    public boolean isDatabaseKey() {
        return databaseKey;
    }

    /**
	 * @return Returns the classicAnnoKey.
	 */
    public boolean isClassicAnnoKey() {
        return classicAnnoKey;
    }

    /**
	 * @param databaseKey
	 *            The databaseKey to set.
	 */
    public void setDatabaseKey(boolean databaseKey) {
        this.databaseKey = databaseKey;
    }

    /**
	 * @return Returns the pageKey.
	 */
    public boolean isPageKey() {
        return pageKey;
    }

    /**
	 * @param pageKey
	 *            The pageKey to set.
	 */
    public void setPageKey(boolean pageKey) {
        this.pageKey = pageKey;
    }

    /**
	 * For debugging purposes
	 */
    public String toString() {
        // Values are joined with commas after the unprefixed key, for example "XYZ1=a,b".
        StringBuffer val = new StringBuffer();
        for (int i = 0; i < values.size(); i++) {

            val.append(((IValue) values.elementAt(i)).getStringRepresentation());
            if (i < values.size() - 1) {
                val.append(',');
            }
        }
        return getKey() + "=" + val;
    }

    /**
     * Converts a signed byte to 0 to 255: -56 + 256 = 200, while non-negative bytes stay as they
     * are.
     */
    protected int byteToInt(byte b) {
        int low = b;
        if (low < 0) {
            low = low + 256;
        }
        return low;
    }

    /**
     * Pads on the right up to len characters. "ABC" with len 30 gets 27 spaces, and a string
     * already at least len long is returned unchanged.
     */
    private String fillRight(String str, int len, char value) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(str);
        int diff = len - str.length();
        for (int i = 0; i < diff; i++) {
            buffer.append(value);

        }
        return buffer.toString();
    }

    /**
	 * @return the corresponding descriptor, may not exist
	 */
    public IDescriptor getDescriptor() {
        // Creates a DummyDescriptor from the prefixed classic key when no definition is held. The
        // getters below use the same fallback.
        if (iDesc == null) {
            iDesc = new DummyDescriptor(getClassicKey());
        }
        return iDesc;
    }

    public void setDescriptor(IClassicImplDescriptor desc) {
        // Rebuilds the key from the definition's classic ID while keeping the current values.
        // iDesc is assigned after init because init's setKey replaces it.
        init(desc.getClassicID(), getValues());
        iDesc = desc;
    }
    
    /**
     * Replaces only the definition; the key and flags stay as they are.
     */
    public void setDescriptor(DummyDescriptor desc) {
  	 	iDesc = desc;
     }

    /**
	 * Always accepts the value.
	 */
    public boolean isValid(IValue value) {
        return true;
    }

    // user descriptors of value types 17, 18 and 19 are checked once a document is set
    private void checkSignedDescriptors() throws BlueLineException {
        // Used by the non-string overloads: when the check applies, values of these types are
        // rejected outright, because only string values can be format-checked.
        if (document != null) {
            // getDescriptorType always returns 10 here, so in this class the check depends only on
            // the document and the definition's type.
            if ((getDescriptorType() == 10)) {
                if (getType() == 19 || getType() == 17 || getType() == 18) {
                    throw new BlueLineException("Value is not allowed");
                }
            }
        }
    }

    /**
     * Validates one string against the descriptor format. It runs only once a document is attached
     * and only for the listed value types.
     */
    private void checkSignedDescriptors(String value) throws BlueLineException {
        if (document != null) {
            if ((getDescriptorType() == 10)) {
                if (getType() == 19 || getType() == 17 || getType() == 18) {
                    DescriptorValueConverter dvc = new DescriptorValueConverter();
                    boolean correct = true;
                    try {
                        // The session comes from the watchdog when there is one. Otherwise null is
                        // passed.
                        correct = dvc.validateDescriptorValue(
                                watchDog != null ? watchDog.getSession() : null, this, value);
                    } catch (BlueLineException e) {
                        // An exception from the validator counts as a pass, so only an explicit
                        // false rejects the value.
                        correct = true;
                    }
                    if (!correct) {
                        throw new BlueLineException("Value " + value
                                + " is not allowed for descriptor format.");
                    }
                }
            }
        }
    }

    /**
     * Null elements are kept here, unlike in init, which skips them.
     */
    public void setValues(IValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(IValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    /**
     * String values are validated one by one before the list is replaced, so a rejection leaves
     * the old values in place.
     */
    public void setValues(IStringValue[] values) throws BlueLineException {
        if (watchDog != null)
            watchDog.checkModifyDescriptors(this);
        for (int i = 0; i < values.length; i++) {
            checkSignedDescriptors(values[i].getValue());
        }
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(IStringValue value) throws BlueLineException {
        if (watchDog != null)
            watchDog.checkModifyDescriptors(this);
        checkSignedDescriptors(value.getValue());
        values.addElement(value);
    }

    public void setValues(IDateValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(IDateValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    public void setValues(IIntegerValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(IIntegerValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    public void setValues(ILongValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(ILongValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    public void setValues(IDoubleValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(IDoubleValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    public void setValues(IFloatValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(IFloatValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    public void setValues(IBooleanValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(IBooleanValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    public void setValues(IByteValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(IByteValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    public void setValues(IBinaryValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(IBinaryValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    public void setValues(IShortValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(IShortValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    public void setValues(ICharacterValue[] values) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        this.values = new Vector();
        for (int i = 0; i < values.length; i++) {
            this.values.addElement(values[i]);
        }
    }

    public void addValue(ICharacterValue value) throws BlueLineException {
        if (watchDog != null) {
            watchDog.checkModifyDescriptors(this);
        }
        checkSignedDescriptors();
        values.addElement(value);
    }

    public String getName() {
        if (iDesc == null) {
            iDesc = new DummyDescriptor(getClassicKey());
        }
        return iDesc.getName();
    }

    public int getLength() {
        if (iDesc == null) {
            iDesc = new DummyDescriptor(getClassicKey());
        }
        return iDesc.getLength();
    }

    public IFormatString getFormat() {
        if (iDesc == null) {
            iDesc = new DummyDescriptor(getClassicKey());
        }
        return iDesc.getFormat();
    }

    public IDescriptorFormat getDescriptorFormat() {
        if (iDesc == null) {
            iDesc = new DummyDescriptor(getClassicKey());
        }
        return iDesc.getDescriptorFormat();
    }

    public String getId() {
        if (iDesc == null) {
            iDesc = new DummyDescriptor(getClassicKey());
        }
        return iDesc.getId();
    }

    public ISystem getSystem() {
        if (iDesc == null) {
            iDesc = new DummyDescriptor(getClassicKey());
        }
        return iDesc.getSystem();
    }

    public int getType() {
        if (iDesc == null) {
            iDesc = new DummyDescriptor(getClassicKey());
        }
        return iDesc.getType();
    }

    /**
     * Changes the key length used by every later byte-array constructor that does not pass its own
     * length.
     */
    public static void setDescriptorLength(int length) {
        DEFAULT_DESCRIPTOR_LEN = length;
    }

    public boolean isUpToDate() {
        return upToDate;
    }

    public void setUpToDate(boolean upToDate) {
        this.upToDate = upToDate;
    }

    public String getSecurityObjectClassName() {
        return "DescriptorDefinitions";
    }

    public String getSecurityObjectID() {
        // The descriptor's id doubles as the security object id, so it depends on the definition
        // that is held.
        return getId();
    }

    public boolean isFulltextReferenz() {
        // Read from the definition, not from the fullText flag. With no definition the result is
        // false.
        return iDesc != null ? iDesc.isFulltextReferenz() : false;
    }
    
    public boolean isFulltext() {
        return iDesc != null ? iDesc.isFulltext() : false;
    }

    public IWatchDog getWatchDog() {
        return watchDog;
    }

    /**
     * Propagates the watchdog to every held value. Each value must be an AbstractValue, or the
     * cast throws.
     */
    public void setWatchDog(IWatchDog watchDog) {
        this.watchDog = watchDog;
        for (int i = 0; i < values.size(); i++) {
            AbstractValue value = (AbstractValue) values.elementAt(i);
            value.setWatchDog(watchDog);
        }
    }

    public int getDescriptorType() {
        return 10;
    }

    /**
     * A null argument is ignored, so once a document is set it stays set and format checks remain
     * active.
     */
    public void setDocument(IDocument doc) {
        if (doc != null)
            document = doc;
    }

    /**
     * Re-validates every held value. This covers values added while no document was attached, when
     * the per-call checks did not run.
     */
    public void checkValues() throws BlueLineException {
        if (document != null) {
            if ((getDescriptorType() == 10)) {
                if (getType() == 19 || getType() == 17 || getType() == 18) {
                    DescriptorValueConverter dvc = new DescriptorValueConverter();
                    Iterator it = values.iterator();
                    ISession session;
                    if (watchDog != null) {
                        session = watchDog.getSession();
                    } else {
                        session = null;
                    }
                    while (it.hasNext()) {
                        Object obj = it.next();
                        // Any non-string value is rejected here, since only string values can be
                        // checked against the format.
                        if (!(obj instanceof IStringValue))
                            throw new BlueLineException("Value " + obj
                                    + " is not allowed for descriptor type");
                        String value = ((IStringValue) obj).getValue();
                        boolean correct = true;
                        try {
                            correct = dvc.validateDescriptorValue(session, this, value);
                        } catch (BlueLineException e) {
                            // As in checkSignedDescriptors, a validator exception is treated as
                            // acceptance.
                            correct = true;
                        }
                        if (!correct) {
                            throw new BlueLineException("Value " + value
                                    + " is not allowed for descriptor format.");
                        }
                    }
                }
            }
        }
    }

    public boolean isInternal() {
        // Always false, so instances can be passed to the ArchivDescriptor(IClassicImplDescriptor)
        // constructor without being refused.
        return false;
    }
}
