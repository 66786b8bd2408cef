package de.ralvilor.shared.sorter;

/**
 * user-defined class defining a comparator for object-types
 */
public interface ObjectComparatorInterface 
{
    /**
     * returns the comparison between two objects, similar to strcmp;
     */
	public int compare(Object o1,Object o2);
}
