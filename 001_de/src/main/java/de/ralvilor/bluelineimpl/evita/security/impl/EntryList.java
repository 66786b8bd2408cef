/*
 * Holds several container entries under one shared key, so a container can map a single key to
 * many entities. Every method that touches the list is synchronized on the instance.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;

import java.util.Vector;

/**
 * Class for internal use only. Class helps to hold all contained entities
 * with same key in a container.
 *
 */

public class EntryList implements IContainerEntry {
    private String key;
    private Vector entities = new Vector();

    public EntryList(String key) {
        this.key = key;
    }
        
    public synchronized void appendEntry(IContainerEntry entity) {
        entities.addElement(entity);
    }
    
    public synchronized void deleteEntry(int container, IContainerEntry entity) {
        // The loop runs backwards so that removing an element does not shift the indexes that are
        // still to be visited. Every element whose key for the given container equals the
        // argument's key is removed, duplicates included.
        for (int i = entities.size() - 1; i >= 0; i--) {
            IContainerEntry entry = (IContainerEntry)entities.get(i); 
            if (entity.getKey(container).equals(entry.getKey(container))) {
                entities.removeElementAt(i);
            }
        }
    }   

    /**
     * The method returns a new array copied under the lock, so later appends or deletes do not
     * change it.
     */
    public synchronized IContainerEntry[] getEnries() {
        IContainerEntry[] result = new IContainerEntry[entities.size()];
        entities.copyInto(result);
        return result;
    }
    /**
     * @see de.ralvilor.bluelineimpl.evita.shared.IContainerEntry#getKey(int)
     */
    public String getKey(int container) {
        // The container argument is ignored, and the same key is returned for every container.
        return key;
    }

}
