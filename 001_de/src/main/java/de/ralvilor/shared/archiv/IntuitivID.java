package de.ralvilor.shared.archiv;

/**
 * Descriptor fuer die Intuitiv ID, vorbelegt
 * mit der Default-ID INTUITIV001.
 */
public class IntuitivID extends ArchivDescriptor {

    public static final String ITA_ID_DESC = "D0002";
    private static final String DEFAULT_ITA_ID = "INTUITIV001";

    /**
     * Each new instance starts with key D0002 and value INTUITIV001.
     */
    public IntuitivID() {
        super(ITA_ID_DESC, DEFAULT_ITA_ID);
    }
}
