package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IAssaQueryValueDescriptor;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IOrderByExpression;
import com.sytavia.blueline.UnknownClassException;

import java.util.Vector;

/** Represantation of the orderBy statement of a query. 
  * The OrderByExpression holds multible OrderByExpressionEntrys.
  */



public class OrderByExpression implements IOrderByExpression 
{
	/**
	 * Holds only OrderByExpressionEntry objects, in append order, because both appendOrderBy
	 * methods wrap the descriptor before adding it. The first entry appended becomes the primary
	 * sort key.
	 */
	protected Vector descs = new Vector();
	
	

	/** Hang an descriptor to the orderBy expression.
	  * @param desc The descriptor, which is to use within the orderBy statement.
	  * @param ascending A flag if the order is ascending(true) or descending(false).
	  * @throws RuntimeException if an internal descriptor is used
	  * 
	  * @see com.sytavia.blueline.IOrderByExpression#appendOrderBy(com.sytavia.blueline.IDescriptor, boolean)
	  */
	public void appendOrderBy (IDescriptor desc, boolean ascending) 
	{
		// An internal descriptor is rejected before anything is added, so a failed call leaves the
		// list unchanged. A null descriptor fails here with a NullPointerException.
		if(desc.isInternal())
			throw new RuntimeException("OrderBy expression instance can't be created from internal descriptor");
		descs.addElement(new OrderByExpressionEntry(desc, ascending));
	}

/** Hang an descriptor to the orderBy expression.
   * @param desc An IAssaQueryValueDescriptor, which is to use within the orderBy statement.
   * @param ascending A flag if the order is ascending(true) or descending(false).
   * @throws UnknownClassException
   * 
   * @see com.sytavia.blueline.IOrderByExpression#appendOrderBy(com.sytavia.blueline.IAssaQueryValueDescriptor, boolean)
   */
	public void appendOrderBy (IAssaQueryValueDescriptor desc, boolean ascending) throws BlueLineException 
	{
		// Only this package's AssaQueryValueDescriptor is accepted, because the entry later writes
		// a score index into it. Any other implementation, or null, throws UnknownClassException
		// and nothing is added.
		if(desc instanceof AssaQueryValueDescriptor)
			//Die ORDER BY Klausel dem Descriptor zuordnen
			descs.addElement(new OrderByExpressionEntry((AssaQueryValueDescriptor)desc, ascending));
		else
			throw new UnknownClassException("Unknown Class for IAssaQueryValueDescriptor:" + 
         ((desc == null) ? "null" : desc.getClass().getName()));
	}

	  /**
	   * Returns all order by expression entries.
	   *
	   * @return Order by expression entries
	   */
	  public OrderByExpressionEntry[] getEntries() 
	  {
	    OrderByExpressionEntry   result[] = new OrderByExpressionEntry[descs.size()];
	    
	    // The caller gets a new array, so changing it does not change this expression. The entry
	    // objects themselves are shared.
	    descs.copyInto(result);
	    
	    return result;
	  }
	  
	  
	  /**
	   * Returns a textual expression for the order by expression.
	   *
	   * @return Textual expression beginning with ' order by ', or an empty string if there are no entries
	   */
	  public String getContentAsString() 
	  {
	    StringBuffer   buffer = new StringBuffer();
	    
	    // With no entries the result is an empty string, so appending it to a select leaves the
	    // select unchanged.
	    if (descs.size() > 0) 
	    {
	      buffer.append(" order by ");
	      
	      // For example, two classic entries give " order by 0200:7 asc, 0200:9 desc". ASSA
	      // entries draw a new score index each time they are rendered, so repeated calls can
	      // return different text.
	      buffer.append(((OrderByExpressionEntry)descs.elementAt(0)).
	        getContentAsString());
	      
	      for (int i=1;i<descs.size();i++) 
	      {
	        buffer.append(", ");
	        
	        buffer.append(((OrderByExpressionEntry)descs.elementAt(i)).
	          getContentAsString());
	      }
	    }
	    
	    return(buffer.toString());
	  }
	  
	  /**
	   * Returns a textual expression for the order by expression.
	   *
	   * @return Textual expression beginning with ' order by '
	   */
	  public String toString() 
	  {
	    return(getContentAsString());
	  }
}
