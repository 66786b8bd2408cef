/*
 * Keeps the descriptors of one overlay layer in a fixed array indexed by the *_POS constants,
 * together with a 4x3 rights matrix and an access level. filterKey absorbs incoming descriptors
 * whose key matches a known slot, parsing rights and use-rights values as it goes, and hands every
 * other descriptor back to the caller. getDescriptorList works in the opposite direction: it
 * rebuilds the rights and use-rights descriptors from the current matrix and level, then appends
 * the version description's descriptors and any extra ones. canRead and canWrite consult the
 * matrix only while the access level is non-zero.
 */
package de.ralvilor.shared.archiv;

import java.util.Iterator;
import java.util.Vector;

/**
 * Liest Elemente eines Overlays Layer ein und 
 * stellt diese bereit. Darueber hinaus generiert
 * sie zur Ueberpruefung der Uebergebenen Descriptoren
 * Zugriffsrechte.
 */
public class OverlayLayerDescription implements IDescriptorPool {
    /**
     * Kennbuchstaben der Rechte je Position innerhalb
     * einer Dreiergruppe des Rechte-Strings.
     */
    private final static char[] DEF_RIGHTS = new char[] {'R', 'W', 'R'};

    /**
     * All keys below are matched against getKey() in filterKey, except REP_NUM_DESC and
     * CREATION_DATE_SIGNATURE_ID, which are matched against getClassicKey().
     */
    public final static String OVLL_NAME_DESC = "A$="; // Name einer Ueberlagerung
    public final static String PKEY_REF_DESC =  "K$!";
    public final static String PAGE_IN_PART_DESC = "A$<"; // Relative Seitennummer innerhalb Teil (z.B. 2 als 2. Seite des Parts)
    public final static String USE_RIGHTS_DESC = "A$/"; // Einschraenkungen bezueglich der Benutzung der Daten (Zahl: 00=keine Einschraenkungen, > 00 = VertraulichkeitsStufe)
    public final static String RIGHTS_DESC = "A$>"; // Zugriffsrechte bezueglich der Daten
    public final static String REP_NUM_DESC = "A0102"; // Nummer der Representation
    public final static String DELETED_DESC = "A$\"";
    
    public final static String OWNER_SYSTEM = "D0168";
    public final static String OWNER_UNIT = "D0169";
    public final static String OWNER_ROLE = "D0170";
    public final static String OWNER_USER = "D0171";    
    
    public final static String CREATION_DATE_SIGNATURE_ID = "K0157";
    public final static String SUBJECT_NAME_ID = "D0158";
    public final static String SERIAL_NUMBER_ID = "D0159";
    public final static String ISSUER_NAME_ID = "D0160";
    public final static String CERTIFICATION_VALID_FROM_ID = "D0161";
    public final static String CERTIFICATION_VALID_TO_ID = "D0162";

    
    /**
     * Slot indices into descs, one per key above; slots 17 to 19 are filled from keys D0195 to
     * D0197, which have no named constant. NUMBER_OF_DESCS sizes the array, so it must stay one
     * above the highest slot.
     */
    private final static int OVLL_NAME_POS = 0;
    private final static int PKEY_REF_POS = 1;
    private final static int PAGE_IN_PART_POS = 2;
    private final static int USE_RIGHTS_POS = 3;
    private final static int RIGHTS_POS = 4;
    private final static int REP_NUM_POS = 5;
    private final static int DELETED_POS = 6;
    public final static int CREATION_DATE_SIGNATURE_POS = 7;
    public final static int SUBJECT_NAME_POS = 8;
    public final static int SERIAL_NUMBER_POS = 9;
    public final static int ISSUER_NAME_POS = 10;
    public final static int CERTIFICATION_VALID_FROM_POS = 11;
    public final static int CERTIFICATION_VALID_TO_POS = 12;
    
    public final static int OWNER_SYSTEM_POS = 13;
    public final static int OWNER_UNIT_POS = 14;
    public final static int OWNER_ROLE_POS = 15;
    public final static int OWNER_USER_POS = 16;
    
    
    
    public final static int SIGNATURE_HASH_ALGORITHM_POS = 17;

    public final static int CERT_SIGNATURE_ALGORITHM_POS = 18;
    public final static int CERT_SIGNATURE_ALGORITHM_INFO_POS = 19;

    public final static int NUMBER_OF_DESCS = 20;
    /**
     * Lese-/Schreibrechte je Typ (erster Index)
     * und Recht (zweiter Index, siehe DEF_RIGHTS).
     */
    private boolean[][] rights;
    /**
     * Vertraulichkeitsstufe, 0 = keine Einschraenkungen.
     */
    private int accessLevel;
    
    /**
     * versionDesc contributes its descriptors to getDescriptorList; docID is only stored and
     * returned.
     */
    private VersionDescription versionDesc;
    private DocumentID docID;
    
    /**
     * Appended unchanged at the end of getDescriptorList; it must hold only ArchivDescriptor
     * objects, or copyInto fails with ArrayStoreException. The Vector is kept by reference.
     */
    private Vector otherDescriptors;
        
    /**
     * Descriptoren dieses Layers, indiziert ueber die *_POS Konstanten
     */
    private ArchivDescriptor[] descs;

    public OverlayLayerDescription() {
        init();
    }

    /**
     * init runs first, so the defaults are in place before the IDs are stored.
     */
    public OverlayLayerDescription(DocumentID docID, VersionDescription versionDesc) {
        init();
        
        this.versionDesc = versionDesc;
        this.docID = docID;
    }
    
    /**
     * The RIGHTS_POS and USE_RIGHTS_POS slots stay null here, so getDescriptorList emits those two
     * descriptors only after filterKey or setDescriptor has filled them.
     */
    private void init() {
        descs = new ArchivDescriptor[NUMBER_OF_DESCS]; 
        
        accessLevel = 0;
        setOverlayName("Unbennant");
        
        setPageInPart(1);
        descs[DELETED_POS] = new ArchivDescriptor(DELETED_DESC, "N");
        // Rows are types 0 to 3, which setRights, canRead and canWrite index; columns follow
        // DEF_RIGHTS. Each type starts with read and write granted and the third flag cleared.
        rights = new boolean[][]{
                {true,  true,  false},
                {true,  true,  false},
                {true,  true,  false},
                {true,  true,  false}
        };
    }

    public void setPKeyRefDoc(String pKeyRefDoc) {
        descs[PKEY_REF_POS] = new ArchivDescriptor(PKEY_REF_DESC, pKeyRefDoc);
    }
    
    public void setRepNumber(int repNum) {
        // Zero-padded to six digits, for example 42 becomes "000042".
        descs[REP_NUM_POS] = new ArchivDescriptor(REP_NUM_DESC, getStr4Int(repNum, 6));
    }
    
    public void setPageInPart(int pageNum) {
        // Zero-padded to five digits, so the default page 1 is stored as "00001".
        descs[PAGE_IN_PART_POS] = new ArchivDescriptor(PAGE_IN_PART_DESC, getStr4Int(pageNum, 5));
    }
    
    public int getPageInPart() {
        // Returns 0 when the slot is empty, when it holds no value, or when the value does not
        // parse as an int.
        try {
            return descs[PAGE_IN_PART_POS] == null ?
                   0 : Integer.parseInt(descs[PAGE_IN_PART_POS].getStringValues()[0]);
        } catch(Exception e) {
            return 0;
        }
    }
    
    public String getOverlayName() {
        // Relies on the slot holding a descriptor with at least one value; init sets one, but
        // filterKey and setDescriptor can replace it.
        return descs[OVLL_NAME_POS].getStringValues()[0];
    }

    public void setOverlayName(String name) {
        descs[OVLL_NAME_POS] = new ArchivDescriptor(OVLL_NAME_DESC, name);
    }

    public VersionDescription getVersionDescription() {
        return versionDesc;
    }

    public void setVersionDescription(VersionDescription desc) {
        versionDesc = desc;
    }

    public DocumentID getDocumentID() {
        return docID;
    }

    public void setDocumentID(DocumentID docID) {
        this.docID = docID;
    }
    
    /**
     * Returns null when the descriptor was absorbed into a slot and the descriptor itself
     * otherwise, so callers keep only what comes back. A later descriptor with the same key
     * replaces the earlier one. A null input yields null.
     */
    public ArchivDescriptor filterKey(ArchivDescriptor desc) {
        if(desc == null) return null;
        if(desc.getKey().equals(OVLL_NAME_DESC)) {
            descs[OVLL_NAME_POS] = desc;
            return null;
        }
        if(desc.getKey().equals(PKEY_REF_DESC)) {
            descs[PKEY_REF_POS] = desc;
            return null;
        }
        if(desc.getKey().equals(PAGE_IN_PART_DESC)) {
            descs[PAGE_IN_PART_POS] = desc;
            return null;
        }
        if(desc.getKey().equals(USE_RIGHTS_DESC)) {
            descs[USE_RIGHTS_POS] = desc;
            // For example, "03" sets the level to 3. A non-numeric value makes parseInt throw
            // NumberFormatException after the slot has already been replaced.
            this.accessLevel = Integer.parseInt(desc.getStringValues()[0]);
            return null;
        }
        if(desc.getKey().equals(RIGHTS_DESC)) {
            descs[RIGHTS_POS] = desc; 
            // Only a 12-character value changes the matrix; see setRights.
            setRights(desc);
            return null;
        }
        if(desc.getClassicKey().equals(REP_NUM_DESC)) {
            descs[REP_NUM_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals(DELETED_DESC)) {
            descs[DELETED_POS] = desc; 
            return null;
        }
        if(desc.getClassicKey().equals(CREATION_DATE_SIGNATURE_ID)) {
            descs[CREATION_DATE_SIGNATURE_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals(SUBJECT_NAME_ID)) {
            descs[SUBJECT_NAME_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals(SERIAL_NUMBER_ID)) {
            descs[SERIAL_NUMBER_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals(ISSUER_NAME_ID)) {
            descs[ISSUER_NAME_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals(CERTIFICATION_VALID_FROM_ID)) {
            descs[CERTIFICATION_VALID_FROM_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals(CERTIFICATION_VALID_TO_ID)) {
            descs[CERTIFICATION_VALID_TO_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals(OWNER_SYSTEM)) {
            descs[OWNER_SYSTEM_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals(OWNER_UNIT)) {
            descs[OWNER_UNIT_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals(OWNER_ROLE)) {
            descs[OWNER_ROLE_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals(OWNER_USER)) {
            descs[OWNER_USER_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals("D0195")) {
            descs[SIGNATURE_HASH_ALGORITHM_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals("D0196")) {
            descs[CERT_SIGNATURE_ALGORITHM_POS] = desc; 
            return null;
        }
        if(desc.getKey().equals("D0197")) {
        	descs[CERT_SIGNATURE_ALGORITHM_INFO_POS] = desc; 
            return null;
        }
        
        // Unknown key: hand the descriptor back untouched.
        return desc;
    }
    
    /**
     * pos must lie between 0 and NUMBER_OF_DESCS - 1, or the array access throws
     * ArrayIndexOutOfBoundsException; the same holds for setDescriptor.
     */
    public ArchivDescriptor getDescriptor(int pos) {
        return descs[pos]; 
    }
    
    public void setDescriptor(int pos, ArchivDescriptor desc) {
        descs[pos] = desc; 
    }
    
    /**
     * Output order is the filled slots in index order, then the non-null version descriptors, then
     * otherDescriptors. As a side effect, the RIGHTS_POS and USE_RIGHTS_POS slots are overwritten
     * with freshly built descriptors.
     */
    public ArchivDescriptor[] getDescriptorList() {
        Vector v = new Vector();
        ArchivDescriptor[] vDescs;

        for(int i=0; i<descs.length; i++) {
            if(descs[i] != null) {
                if(i == RIGHTS_POS) {
                    // With the defaults from init, every row is {true, true, false}, giving
                    // "RW-RW-RW-RW-".
                    StringBuffer buffer = new StringBuffer();
                    for(int k=0; k<rights.length; k++)
                       for(int j=0; j<rights[k].length; j++) {
                           if(rights[k][j])
                               buffer.append(DEF_RIGHTS[j]);
                           else
                               buffer.append("-");
                       }
                    descs[RIGHTS_POS] = new ArchivDescriptor(RIGHTS_DESC, buffer.toString());
                } else
                if(i == USE_RIGHTS_POS) {
                    // Two-digit padding, so level 1 becomes "01"; longer numbers are not
                    // truncated.
                    descs[USE_RIGHTS_POS] = new ArchivDescriptor(USE_RIGHTS_DESC, this.getStr4Int(accessLevel, 2));
                }
                v.addElement(descs[i]);
            }
        }
        
        if(versionDesc != null) {
            vDescs = versionDesc.getDescriptorList();
            for(int i=0; i<vDescs.length; i++) {
                if(vDescs[i] != null) {
                    v.addElement(vDescs[i]);
                }
            }
        }
        
        if(otherDescriptors != null) {
            Iterator it = otherDescriptors.iterator();
            while(it.hasNext()) {
                v.addElement(it.next());
            }
        }

        ArchivDescriptor[] array = new ArchivDescriptor[v.size()];
        v.copyInto(array);
        return array;
    }
    
    /**
     * Constant answer, independent of the slots' contents.
     */
    public boolean isValid() {
        return true;
    }
    
    public boolean isEmpty() {
        return false;
    }
    
    public void setCanRead(int type, boolean right) {
        
        // Withdrawing a right while the level is 0 raises it to 1, so the matrix starts to count
        // in canRead. Granting a right never changes the level. type must be 0 to 3.
        if((right == false)&&(accessLevel == 0)) accessLevel = 1;
        
        rights[type][0] = right;
    }
    
    public void setCanWrite(int type, boolean right) {
        if((right == false)&&(accessLevel == 0)) accessLevel = 1;
        rights[type][1] = right;
    }
    
    public boolean canRead(int type) {
        // Level 0 grants read access to every type, whatever the matrix says; canWrite behaves the
        // same way.
        if(accessLevel==0) return true;
        return rights[type][0];
    }

    public boolean canWrite(int type) {
        if(accessLevel==0) return true;
        return rights[type][1];
    }
    
    /**
     * Each character is compared with the DEF_RIGHTS letter for its column. For example, a value
     * beginning "RW-R--" gives row 0 {true, true, false} and row 1 {true, false, false}. A null
     * descriptor or a value of any other length leaves the matrix unchanged.
     */
    private void setRights(ArchivDescriptor desc) {
        if(desc != null) {
            String val = desc.getStringValues()[0];
            if(val.length()==12) {
                for(int i=0; i<4; i++) {
                    for(int j=0; j<3; j++) {
                        rights[i][j] = val.charAt(i*3+j) == DEF_RIGHTS[j];
                    }
                }
            }
        }
    }
    
    /**
     * Prepends zeros up to length; a value already that long or longer is returned as-is, for
     * example 7 with length 3 gives "007".
     */
    private String getStr4Int(int value, int length) {
        StringBuffer buffer = new StringBuffer();
        
        String val = Integer.toString(value);
        int diff = length - val.length();
        for(int i=0; i<diff; i++)
            buffer.append('0');
        buffer.append(val);

        return buffer.toString();
    }
    
    /**
     * Emits one "key=value" line per value and "key EMPTY" for a descriptor without values.
     * Because it calls getDescriptorList, it also rebuilds the two rights slots.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        ArchivDescriptor[] list = getDescriptorList();
        String[] values;
        for(int i=0; i<list.length; i++) {
            if(list[i] != null) {
                values = list[i].getStringValues();
                for(int j=0; j<values.length; j++) {
                    buffer.append(list[i].getKey()+"="+values[j]);
                    buffer.append("\n");
                }
                if(values.length == 0) {
                    buffer.append(list[i].getKey()+" EMPTY");
                    buffer.append("\n");
                }
            }
        }
        return buffer.toString();
    }
    
    /**
     * Always true; setUpToDate ignores its argument.
     */
    public boolean isUpToDate() {
        return true;
    }
    
    public void setUpToDate(boolean val) { }

    /**
     * @return int
     */
    public int getAccessLevel() {
        return accessLevel;
    }

    /**
     * @param v
     */
    public void setOtherDescriptors(Vector v) {
        otherDescriptors = v;
    }

}
