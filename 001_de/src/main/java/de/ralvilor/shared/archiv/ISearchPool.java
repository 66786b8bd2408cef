package de.ralvilor.shared.archiv;

/**
 * DescriptorPool zum Suchen im Pool. Kein Aenderungsdienst
 * auf Pool.
 */
public interface ISearchPool {
    /**
     * Liest ein Element der Liste der Descriptoren
     * @param id DescriptorID
     */
    public ArchivDescriptor getDescriptor(IDescriptorID id);
    
}
