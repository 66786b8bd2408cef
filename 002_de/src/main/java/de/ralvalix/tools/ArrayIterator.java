package de.ralvalix.tools;

import java.util.Iterator;

public class ArrayIterator<T> implements Iterator<T>
{
	/** The Array */
	private T[] array;
	/** Counter */
	private int counter;
	
	/**
	 * Standard constructor
	 * @param array	The Array
	 */
	public ArrayIterator(T[] array)
	{
		// The array is not copied, so later writes to it show up in the iteration; a null array
		// fails at hasNext.
		this.array = array;
		this.counter = 0;
	}

	/**
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext()
	{
		return counter < array.length;
	}

	/**
	 * @see java.util.Iterator#next()
	 */
	public T next()
	{
		if (counter < array.length) return array[counter++];
		return null;
	}

	/**
	 * @see java.util.Iterator#remove()
	 */
	public void remove()
	{
		throw new UnsupportedOperationException("remove is not supported for Iterator");
	}
}
