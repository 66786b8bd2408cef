/*
 * Reads the server's version answer from a stream and keeps it in the inherited version fields.
 * readServerAnswer lets ServerAnswerStart read and check the reply, then walks its data buffer
 * from a fixed offset: a count byte, then length-prefixed strings assigned by index to version,
 * release, major, minor and patch.
 */
package de.ralvilor.shared.archiv;

import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.util.Tools;

import java.io.BufferedInputStream;

/**
 * Version info of the server
 *
 */
public class VersionServerInfo extends AbstractServerInfo {

    /**
     * Offset in the answer's data buffer of the count byte; the length-prefixed values follow
     * directly after it.
     */
    public static final int START_POS    = 36;

    /**
     * Index of each value within the answer, matched by the switch in readServerAnswer.
     */
    public static final int VERSION_POS  = 0;
    public static final int RELEASE_POS  = 1;
    public static final int MAJOR_POS    = 2;
    public static final int MINOR_POS    = 3;
    public static final int PATCH_POS    = 4;

    public static final ArchivDescriptor DESCS[] =
            {new ArchivDescriptor("KITA_SERVER_VERSION", ""),
                    new ArchivDescriptor("KITA_SERVER_RELEASE", ""),
                    new ArchivDescriptor("KITA_SERVER_MAJOR", ""),
                    new ArchivDescriptor("KITA_SERVER_MINOR", ""),
                    new ArchivDescriptor("KITA_SERVER_PATCH", "")};


    public VersionServerInfo() {
        super();
    }

    public void readServerAnswer(BufferedInputStream in)
            throws ServerException {
        ServerAnswerStart sas = new ServerAnswerStart(in);
        sas.throwExceptionIfNotOK();

        try {
            int pos = START_POS;
            // Example: bytes 2, 3,'a','b','c', 1,'7' from offset 36 give version "abc" and release
            // "7"; values past index 4 are stepped over but not stored.
            int cntVals = Tools.byteToInt(sas.data[pos++]);
            int len;
            String val;
            for (int i = 0; i < cntVals; i++) {
                len = Tools.byteToInt(sas.data[pos++]);
                val = new String(sas.data,
                                 pos,
                                 len);
                pos += len;

                switch (i) {
                case VERSION_POS:
                    setVersion(val);
                    break;
                case RELEASE_POS:
                    setRelease(val);
                    break;
                case MAJOR_POS:
                    // Major, minor and patch must be decimal text; anything else raises
                    // NumberFormatException, which the catch turns into a ServerException without
                    // the original cause.
                    setMajor(Integer.parseInt(val));
                    break;
                case MINOR_POS:
                    setMinor(Integer.parseInt(val));
                    break;
                case PATCH_POS:
                    setPatch(Integer.parseInt(val));
                    break;
                }
            }
        } catch (Exception e) {
            throw new ServerException("Can't read serverinfo");
        }
    }


    public ArchivDescriptor[] getQueryDescList() {
        return DESCS;
    }

    public String toString() {
        // The result reads version:release|major|minor|patch| with a trailing separator.
        return new StringBuffer().append(getServerVersion()).append(":").
                append(getRelease()).append("|").
                append(getMajorNumber()).append("|").
                append(getMinorNumber()).append("|").
                append(getPatchNumber()).append("|").
                toString();
    }

}
