package de.ralvilor.shared.archiv;

import java.io.Serializable;

/**
 * Interface fuer Behaelter von ArchivDescriptor Elementen.
 */
public interface IDescriptorPool extends Serializable {
    /**
     * Filtert aus einem ArchivDescriptor gegebener
     * Liste Keys heraus.
     * @param desc ArchivDescriptor
     */
    public ArchivDescriptor filterKey(ArchivDescriptor desc);
    
    /**
     * Liefert die gesamte Liste der ArchivDescriptoren
     * @return ArchivDescriptor[]
     */
    public ArchivDescriptor[] getDescriptorList();
    
    /**
     * Fuer die Gueltigkeit dieses IDpoolContainers muss
     * mind. ein Key gesetzt und > 0 sein, andernfalls
     * muss false zurueckgeliefert werden.
     * @return boolean
     */
    public boolean isValid(); 
    
    /**
     * Soll angeben, ob der Container leer ist. <br>
     * True = Es gibt keinen Descriptor Eintrag<br>
     * False = Es gibt mind. 1 Descriptor Eintrag
     * @return boolean
     */
    public boolean isEmpty();
    /**
     * Liefert, ob dieses Element aktuell ist
     * @return boolean
     */
    public boolean isUpToDate();

    /**
     * Markiert ob das Objekt aktuell ist
     * @param upToDate
     */
    public void setUpToDate(boolean upToDate);
}
