package de.ralvilor.shared.sorter;

import java.util.Vector;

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
public class VectorSorter 
{
	/**
	 * Sorts the Vector in place through elementAt and setElementAt. Ascending is the default
	 * order.
	 */
	private ObjectComparatorInterface comparator=null;
	private Vector data=null;
	private boolean asceding=true;
  public VectorSorter(ObjectComparatorInterface comparator,Vector data)
	{
		this.comparator=comparator;
		this.data=data;
	}
	/** specify ascending/decending sorting */
	public VectorSorter(ObjectComparatorInterface comparator, Vector data,boolean asceding)
	{
		this.comparator=comparator;
		this.data=data;
		this.asceding=asceding;
	}
	/** swaps the elements at the given positions */
	public void swap(int i , int j)
	{
		// Indices outside 0..size()-1 make elementAt throw ArrayIndexOutOfBoundsException.
		Object tmp = data.elementAt(i);
		data.setElementAt(data.elementAt(j),i);
		// Each Vector call is synchronized on its own, but a swap or a whole sort is not, so
		// concurrent changes to the Vector can corrupt the result.
		data.setElementAt(tmp,j);	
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

		// The element at the start of the range is the pivot, read by index x on every comparison.
		x = p;      

		while(true)
		{
			while (comp(data.elementAt(r),data.elementAt(x)) >= 0 && p < r)
				r--;

			while (comp(data.elementAt(p),data.elementAt(x)) < 0 && p < r)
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
		// An empty Vector gives quicksort(0,-1) and nothing happens.
		quicksort(0,data.size()-1);
	}
}
