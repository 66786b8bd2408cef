/*
 * Parses the binary reply block for an archived document into descriptor pools and exposes them.
 * parseBlock reads header fields at fixed offsets (status, part counter, document type, date, FDE,
 * annotation counter, primary key). It then walks a counted list of length-prefixed descriptors,
 * routing system descriptors through the system pools, classic annotations to their pool and the
 * rest to the external pool; bytes left after the list go to the representation pool. appendBlock
 * feeds further blocks into the same pools, and modifyData refreshes only the header fields.
 * Several accessors merge in the classic annotation pool when the archive configuration enables
 * classic annotations.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.util.Tools;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class DocumentDescription implements Serializable {

    /**
     * Two-byte header values such as the FDE length at 32 and 33 are read by passing the
     * higher-index byte first to Tools.byteToInt.
     */
    protected static final int POS_FDE_LEN = 32;

    protected static final int POS_DOC_DATE = 17;

    protected static final int LEN_DOC_DATE = 8;

    protected static final int POS_DOC_DESC = 26;

    protected static final int LEN_DOC_DESC = 6;

    /**
     * Offset of the primary-key length byte when the FDE is empty; every field after the FDE
     * shifts by fdeLen.
     */
    protected static final int POS_LEN_PKEY = 41;

    protected static final int PART_COUNTER_POS = 15;

    // Der Zaehler ist nach der FDE
    protected static final int OFFSET_ANNO_COUNTER_2_FDE = 6;

    /**
     * The POOL_POS_* constants fill indexes 0 to 6 of this array; parseBlock offers system
     * descriptors to the pools in this index order.
     */
    protected static final int SYSTEM_POOL_SIZE = 7;

    public static final int POOL_POS_DOCID = 0;

    public static final int POOL_POS_USER = 1;

    public static final int POOL_POS_VERSION = 2;

    public static final int POOL_POS_REP = 3;

    public static final int POOL_POS_MASK = 4;

    public static final int POOL_POS_CLASSIC_ANNO = 5;

    public static final int POOL_POS_OTHER = 6;

    protected String docDesc;

    protected IDescriptorPool[] systemPools;

    protected ExternalDescriptorPool externalPool;

    protected byte[] fde;

    /**
     * Annotation counter read just after the FDE; zero when the block carries no FDE.
     */
    protected int annoCnt;

    protected transient Logger logger = Logger.getLogger("blueline.archiv");

    /**
     * Set only by the byte-array constructor or setRemoved; isRemoved reports it.
     */
    private boolean fromRMDB = false;

    /**
     * Standardkonstruktor.
     * 
     */
    public DocumentDescription() {
        init();
    }

    /**
     * Konstruktor für neue Dokumente in ARCHIVSEARCHER.
     * 
     * @param docId
     * @param user
     * @param version
     * @param rep
     * @param mask
     */
    public DocumentDescription(DocumentID docId, UserDescription user, VersionDescription version,
        RepresentationDescription rep, ArchivMaskDescription mask) {
        // Caller-supplied pools fill the first five slots; the annotation, other-system and
        // external pools are created new, and no FDE is set.
        this.systemPools = new IDescriptorPool[SYSTEM_POOL_SIZE];
        this.systemPools[POOL_POS_DOCID] = docId;
        this.systemPools[POOL_POS_USER] = user;
        this.systemPools[POOL_POS_VERSION] = version;
        this.systemPools[POOL_POS_REP] = rep;
        this.systemPools[POOL_POS_MASK] = mask;
        this.systemPools[POOL_POS_CLASSIC_ANNO] = new ClassicAnnotation();
        this.systemPools[POOL_POS_OTHER] = new OtherSystemDescriptions();
        this.externalPool = new ExternalDescriptorPool();
        this.annoCnt = 0;
        this.docDesc = "FILE  ";
    }

    /**
     * Konstruktor für bestehende Dokumente in BLUELINE.
     * 
     * @param arrivText
     * @param transf
     * @param fromRMDB
     * @throws FormatException
     * @throws ServerException
     */
    public DocumentDescription(byte[] arrivText, IDescriptorValueTransformator transf, boolean fromRMDB)
        throws FormatException, ServerException {
        // init must run first because parseBlock casts and fills the pools it creates.
        init();
        this.fromRMDB = fromRMDB;
        parseBlock(arrivText, transf);
    }

    /**
     * Appends archive information.
     * 
     * @param text
     * @param transf
     * @throws FormatException
     * @throws ServerException
     */
    public void appendBlock(byte[] text, IDescriptorValueTransformator transf) throws FormatException,
        ServerException {
        // Adds to the existing pools without resetting them, while header fields such as docDesc,
        // fde and annoCnt are overwritten by the new block.
        parseBlock(text, transf);
    }

    protected void init() {
        this.systemPools = new IDescriptorPool[SYSTEM_POOL_SIZE];
        this.systemPools[POOL_POS_DOCID] = new DocumentID();
        this.systemPools[POOL_POS_USER] = new UserDescription();
        this.systemPools[POOL_POS_VERSION] = new VersionDescription();
        this.systemPools[POOL_POS_REP] = new RepresentationDescription();
        this.systemPools[POOL_POS_MASK] = new ArchivMaskDescription();
        this.systemPools[POOL_POS_CLASSIC_ANNO] = new ClassicAnnotation();
        this.systemPools[POOL_POS_OTHER] = new OtherSystemDescriptions();
        this.externalPool = new ExternalDescriptorPool();
        this.docDesc = "FILE  ";
    }

    protected void parseBlock(byte[] arrivText, IDescriptorValueTransformator transf) throws FormatException,
        ServerException {
        // Byte 8 must be 80; otherwise the block is treated as a server error and bytes 8 and 25
        // are passed on as its codes.
        if (arrivText[8] != (byte) 80)
            throw new ServerException("Get Error from ITA-Server:" + arrivText[8] + "/" + arrivText[25],
                arrivText[8], arrivText[25]);
        this.docDesc = readDocDesc(arrivText);
        ((DocumentID) systemPools[POOL_POS_DOCID]).setPartCounter(this.readPartCounter(arrivText));
        ((RepresentationDescription) this.systemPools[POOL_POS_REP]).partCounter = ((DocumentID) systemPools[POOL_POS_DOCID]).partCounter;
        // FDE length from bytes 32 and 33; the FDE itself starts at 34.
        int fdeLen = Tools.byteToInt(arrivText[POS_FDE_LEN + 1], arrivText[POS_FDE_LEN]);
        this.fde = this.readFDE(arrivText, POS_FDE_LEN + 2, fdeLen);
        this.annoCnt = this.readAnnoCnt(arrivText, fdeLen);
        ((DocumentID) systemPools[POOL_POS_DOCID]).setPrimaryKey(this.readPrimaryKey(arrivText, fdeLen));
        ((DocumentID) systemPools[POOL_POS_DOCID]).setDocumentDate(this.readDocDate(arrivText));
        // Abhaengig von der FDE-Laenge und der Laenge des Primaer-Keys
        int countKeys = Tools.byteToInt((byte) 0, arrivText[POS_LEN_PKEY + 1 + fdeLen
            + ((DocumentID) systemPools[POOL_POS_DOCID]).getPrimaryKey().length()]);
        // Worked offsets with fdeLen 10 and primary key "ABC": key length byte at 51, key at 52 to
        // 54, descriptor count at 55, first descriptor at 56. The key's character length is used
        // for these offsets.
        int pos = POS_LEN_PKEY + 2 + fdeLen
            + ((DocumentID) this.systemPools[POOL_POS_DOCID]).getPrimaryKey().length();
        ArchivDescriptor desc = null;
        int lenDesc = 0;
        int i;

        // Each descriptor starts with a length byte that excludes itself, so the next one begins 1
        // + lenDesc bytes later; ArchivDescriptor parses from the same position.
        while (countKeys > 0) {
            lenDesc = Tools.byteToInt((byte) 0, arrivText[pos]);
            desc = new ArchivDescriptor(arrivText, pos, transf);
            // Non-annotation system descriptors go down the pools from index 0; a pool that keeps
            // the descriptor returns null, and the loop ends only then.
            if (desc.isSystem() && !desc.isClassicAnnoKey()) {
                // Each system pool takes its descriptors and passes on the rest
                i = 0;
                do {
                    desc = systemPools[i].filterKey(desc);
                    i++;
                } while (desc != null);
            } else if (desc.isClassicAnnoKey()) {
                this.systemPools[POOL_POS_CLASSIC_ANNO].filterKey(desc);
            } else {
                this.externalPool.addDescriptor(desc);
            }
            pos = pos + 1 + lenDesc;
            countKeys--;
        }
        // Bytes left after the counted descriptors belong to the representation pool.
        if (pos < arrivText.length) {
            ((RepresentationDescription) this.systemPools[POOL_POS_REP]).addHeaderInformation(arrivText, pos,
                transf);
        }
    }

    /**
     * Refreshes header values from a new block without the status check and without touching the
     * primary key or document date. Descriptors are not parsed; they are only stepped over to find
     * trailing representation data.
     */
    public void modifyData(byte[] arrivText, IDescriptorValueTransformator transf) throws FormatException,
        ServerException {
        this.docDesc = readDocDesc(arrivText);
        ((DocumentID) systemPools[POOL_POS_DOCID]).setPartCounter(this.readPartCounter(arrivText));
        ((RepresentationDescription) this.systemPools[POOL_POS_REP]).partCounter = ((DocumentID) systemPools[POOL_POS_DOCID]).partCounter;
        int fdeLen = Tools.byteToInt(arrivText[POS_FDE_LEN + 1], arrivText[POS_FDE_LEN]);

        this.annoCnt = this.readAnnoCnt(arrivText, fdeLen);
        String primKey = this.readPrimaryKey(arrivText, fdeLen);
        this.fde = this.readFDE(arrivText, POS_FDE_LEN + 2, fdeLen);

        // Abhaengig von der FDE-Laenge und der Laenge des Primaer-Keys
        int countKeys = Tools.byteToInt((byte) 0, arrivText[POS_LEN_PKEY + 1 + fdeLen + primKey.length()]);
        int pos = POS_LEN_PKEY + 2 + fdeLen + primKey.length();
        int lenDesc = 0;
        while (countKeys > 0) {
            lenDesc = Tools.byteToInt((byte) 0, arrivText[pos]);
            pos = pos + 1 + lenDesc;
            countKeys--;
        }
        if (pos < arrivText.length)
            ((RepresentationDescription) this.systemPools[POOL_POS_REP]).addHeaderInformation(arrivText, pos,
                transf);
    }

    protected String readDocDesc(byte[] text) throws ServerException {
        // Six bytes from offset 26, decoded with the platform default charset.
        return new String(text, POS_DOC_DESC, LEN_DOC_DESC);
    }

    protected String readDocDate(byte[] text) {
        return new String(text, POS_DOC_DATE, LEN_DOC_DATE);
    }

    /**
     * The length byte sits at 41 + fdeLen and the key text follows it; with fdeLen 0 and length 5
     * the key is bytes 42 to 46.
     */
    protected String readPrimaryKey(byte[] text, int fdeLen) {
        return new String(text, POS_LEN_PKEY + fdeLen + 1, Tools.byteToInt((byte) 0,
            text[POS_LEN_PKEY + fdeLen]));
    }

    /**
     * The counter sits at 32 + fdeLen + 6 and + 7, so with fdeLen 10 it is bytes 48 and 49. An
     * empty FDE yields 0 without reading.
     */
    protected int readAnnoCnt(byte[] text, int fdeLen) {
        return fdeLen == 0 ? 0 : Tools.byteToInt(text[POS_FDE_LEN + fdeLen + OFFSET_ANNO_COUNTER_2_FDE + 1],
            text[POS_FDE_LEN + fdeLen + OFFSET_ANNO_COUNTER_2_FDE]);
    }

    protected int readPartCounter(byte[] text) {
        return Tools.byteToInt(text[PART_COUNTER_POS + 1], text[PART_COUNTER_POS]);
    }

    /**
     * Copies len bytes from start; a zero length gives an empty array, not null.
     */
    protected byte[] readFDE(byte[] text, int start, int len) {
        byte[] fde = new byte[len];
        System.arraycopy(text, start, fde, 0, len);
        return fde;
    }

    public int getAnnoCnt() {
        return this.annoCnt;
    }

    /**
     * Returns the internal array itself, so writing into it replaces this document's pools.
     */
    public IDescriptorPool[] getSystemPools() {
        return this.systemPools;
    }

    public IDescriptorPool getSystemPool(int poolPos) {
        return this.systemPools[poolPos];
    }

    public void setSystemPool(IDescriptorPool pool, int pos) {
        this.systemPools[pos] = pool;
    }

    public ExternalDescriptorPool getExternalPool() {
        return this.externalPool;
    }

    public void addExternalDescriptor(ArchivDescriptor desc) {
        if (desc.isClassicAnnoKey()) {
            ((ClassicAnnotation) this.systemPools[POOL_POS_CLASSIC_ANNO]).filterKey(desc);
        } else
            this.externalPool.addDescriptor(desc);
    }

    /**
     * Removes from the external pool and, when classic annotations are enabled, also from the
     * annotation pool; only the external pool's result is returned.
     */
    public ArchivDescriptor removeExternalDescriptor(IDescriptorID key) {
        ArchivDescriptor ad = this.externalPool.removeDescriptor(key);
        if (BLConfig.getArchiv(null).isClassicAnnotations())
            ((ClassicAnnotation) this.systemPools[POOL_POS_CLASSIC_ANNO]).removeDescriptor(key);
        return ad;
    }

    public ArchivDescriptor[] getExternalDescriptorList() {
        return this.getExternalDescriptorList(false);
    }

    /**
     * With classic annotations enabled and not excluded, returns a new array holding the external
     * descriptors first, then the classic annotations.
     */
    public ArchivDescriptor[] getExternalDescriptorList(boolean excludeAnnos) {
        if (BLConfig.getArchiv(null).isClassicAnnotations() && !excludeAnnos) {
            ArchivDescriptor[] ext = this.externalPool.getDescriptorList();
            ArchivDescriptor[] clAnno = this.systemPools[POOL_POS_CLASSIC_ANNO].getDescriptorList();
            ArchivDescriptor[] result = new ArchivDescriptor[ext.length + clAnno.length];
            System.arraycopy(ext, 0, result, 0, ext.length);
            System.arraycopy(clAnno, 0, result, ext.length, clAnno.length);
            return result;
        }
        return this.externalPool.getDescriptorList();
    }

    public ArchivDescriptor getExternalDescriptor(IDescriptorID key) {
        ArchivDescriptor result = null;
        // Looks in the external pool first and falls back to the classic annotation pool only when
        // nothing is found there.
        if (BLConfig.getArchiv(null).isClassicAnnotations()) {
            result = this.externalPool.getDescriptor(key);
            if (result == null)
                result = ((ClassicAnnotation) this.systemPools[POOL_POS_CLASSIC_ANNO]).getDescriptor(key);
        } else {
            result = this.externalPool.getDescriptor(key);
        }
        return result;
    }

    public void setDocumentID(DocumentID docID) {
        this.systemPools[POOL_POS_DOCID] = docID;
    }

    public DocumentID getDocumentID() {
        return (DocumentID) this.systemPools[POOL_POS_DOCID];
    }

    public String getDocumentType() {
        return this.docDesc;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DocumentParts:" + ((DocumentID) this.systemPools[POOL_POS_DOCID]).getPartCounter() + "\n");
        sb.append("DocumentType:" + this.docDesc + "\n");
        for (int i = 0; i < this.systemPools.length; i++) {
            sb.append(this.systemPools[i].toString());
            sb.append("\n");
        }
        sb.append(this.externalPool.toString());
        return sb.toString();
    }

    /**
     * True only when every system pool and the external pool report up to date.
     */
    public boolean isUpToDate() {
        for (int i = 0; i < this.systemPools.length; i++)
            if (!this.systemPools[i].isUpToDate())
                return false;
        return this.externalPool.isUpToDate();
    }

    public void setUpToDate(boolean value) {
        for (int i = 0; i < this.systemPools.length; i++) {
            this.systemPools[i].setUpToDate(value);
        }
        this.externalPool.setUpToDate(value);
    }

    public byte[] getFde() {
        return this.fde;
    }

    public VersionDescription getVersionDescription() {
        return (VersionDescription) systemPools[POOL_POS_VERSION];
    }

    public boolean isRemoved() {
        return (this.fromRMDB);
    }

    public void setRemoved(boolean value) {
        this.fromRMDB = value;
    }
}
