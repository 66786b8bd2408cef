package de.ralvilor.shared.archiv;

/**
 * Ueber DefaultDescriptorPool, nutzt addDescriptor
 * um generische Beschreibungen fuer sonstiges System
 * zu erzeugem.
 * 
 *
 */
public class OtherSystemDescriptions extends DefaultDescriptorPool {
    /**
     * Fuegt ein Element der Liste der Descriptoren
     * hinzu. Ein vorhandenes Element mit gleichem
     * Key wird ersetzt.
     * @param desc ArchivDescriptor
     */
    public void addDescriptor(ArchivDescriptor desc) {
        // Indexed by getKey, so the last descriptor added for a key wins.
        descs.put(desc.getKey(), desc);
    }
    
}
