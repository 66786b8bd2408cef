package de.ralvilor.shared.sorter;

/**
 * derive your own Comparator in order to use it with the provided instance of the {@link #ObjectSorter}
 * <pre>
 		class myComperator implements ObjectComparatorInterface
 		{
 			public int compare(Object o1,Object o2)
 			{
 				// cast parameters into your data format and return comparison
 			}
 		}

 ...
 		// sample how to use the comparator
 		Vector data;
 		VectorSorter eg=new VectorSorter(new myComparator(),data);
		eg.sort();
 * </pre>
 */
public class ObjectSorter 
{
	/**
	 * Sorts the given array in place: the array passed to the constructor is the one reordered.
	 * Ascending is the default order.
	 */
	private ObjectComparatorInterface comparator=null;
	private Object[] data=null;
	private boolean asceding=true;
	/** ascending sorting */
	public ObjectSorter(ObjectComparatorInterface comparator,Object[] data)
	{
		this.comparator=comparator;
		this.data=data;
	}
	/** specify ascending/decending sorting */
	public ObjectSorter(ObjectComparatorInterface comparator, Object[] data,boolean asceding)
	{
		this.comparator=comparator;
		this.data=data;
		this.asceding=asceding;
	}
	/** swaps the elements at the given positions */
	public void swap(int i , int j)
	{
		Object tmp = data[i];
		data[i] = data[j];
		data[j] = tmp;	
	}
	/** procedure used internally: compares two objects and returns the comparator-value */
	private int comp(Object o1, Object o2)
	{
		// Descending order negates the result, so a comparator must not return Integer.MIN_VALUE,
		// whose negation is itself.
		int ret=comparator.compare(o1,o2);
		if (asceding) return ret;
		else return -ret;
	}
	/** method used for sorting internally */
	private int partition(int p, int r)
	{
		int x;
	
		// The element at the start of the range is the pivot. It is read by index x on every
		// comparison, so it is whatever currently sits there.
		x = p;      

		while(true)
		{
			while (comp(data[r],data[x]) >= 0 && p < r)
				r--;
		
			while (comp(data[p],data[x]) < 0 && p < r)
				p++;
			
			if(p < r)
			swap(p, r);
			else return r;
		} 
	}

	/** method used for sorting internally */
	private void quicksort(int p, int r) 
	{
		int q;
		if (p < r) {
			q = partition(p, r);
			 
			// keep the left part smaller than the whole range
			if(q == r) q--;
			// Both recursive ranges are now strictly shorter than p..r, so the recursion always
			// ends.
			quicksort(p,q);
			quicksort(q+1,r);
		}
	}

	/** sort the data using a quicksort alogrithm */
	public void sort()
	{
		// An empty array gives quicksort(0,-1), which does nothing; a null array throws
		// NullPointerException.
		quicksort(0,data.length-1);
	}
}
