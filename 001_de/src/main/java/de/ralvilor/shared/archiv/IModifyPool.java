package de.ralvilor.shared.archiv;

/**
 * Interface fuer Behaelter von ArchivDescriptor Elementen.
 * Dieses Interface stellt nur Methoden
 * bereit, welche einer Modifikation des Containers
 * dienen. Zum Suchen kann <code>ISearchPool</code> herangezogen werden.
 */
public interface IModifyPool {
    /**
     * Fuegt ein Element der Liste der Descriptoren
     * hinzu.
     * @param desc ArchivDescriptor
     */
    public void addDescriptor(ArchivDescriptor desc);
    
    /**
     * Loescht ein Element der Liste der Descriptoren
     * @param id DescriptorID
     */
    public ArchivDescriptor removeDescriptor(IDescriptorID id);
}
