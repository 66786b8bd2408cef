package de.ralvilor.shared.archiv;

/**
 * Key eines ArchivDescriptors. Als Key wird
 * eine String-Kombination verwendet: Systeminterner
 * Name + Descriptor
 * 
 * Bsps.:
 * INTRA$ANREDE
 * INTRA$NAME
 * RMDB$IDA
 */

public interface IDescriptorID {
    /**
     * Liefert Key ...
     * @return String
     */
    public String getKey();
}
