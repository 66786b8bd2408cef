package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IDescriptor;

/**
 * Represents a single order by expression entry consisting of a
 * descriptor and a sort order.
 *
 */
public class OrderByExpressionEntry 
{
    /**
     * Score indexes cycle through 10000..99999, which is 90000 values shared by every entry in the
     * JVM.
     */
    private static final int MIN_SCORE_IDX = 10000; // minimum score index
    private static final int MAX_SCORE_IDX = 99999; // maximum score index
    /**
     * This counter is static, and it is read and advanced only under the class lock in
     * getContentAsString.
     */
    private static int       NEXT_SCORE_IDX = MIN_SCORE_IDX;           // next score index

    private boolean            ascending = true;
	  private IDescriptor        idesc;
	  private AssaQueryValueDescriptor   assaQVD;
  
	  /**
	   * Creates a new order by expression entry.
	   *
	   * @param descriptor  Descriptor to be used for ordering
	   * @param ascending  Order ascening <code>true</code> or descending
	   *   <code>false</code>
	   */
	  public OrderByExpressionEntry(IDescriptor descriptor,boolean ascending) 
	  {
	    this.ascending = ascending;
	    this.idesc     = descriptor;
	    this.assaQVD   = null;
	  }

	  /**
	   * Creates a new (ASSA) order by expression entry.
	   *
	   * @param descriptor  Descriptor to be used for ordering
	   * @param ascending  Order ascening <code>true</code> or descending
	   *   <code>false</code>
	   */
	  public OrderByExpressionEntry(AssaQueryValueDescriptor descriptor,boolean ascending) 
	  {
	    this.ascending = ascending;
	    this.assaQVD   = descriptor;
	    this.idesc     = null;
	  }
  
	  /**
	   * Checks if the order is ascending or descending.
	   *
	   * @return Order ascening <code>true</code> or descending
	   *   <code>false</code>
	   */
	  public boolean isAscending() 
	  {
	    return(this.ascending);
	  }
  
	  /**
	   * Returns the descriptor to be used for ordering.
	   *
	   * @return Descriptor
	   */
	  public IDescriptor getDesc() 
	  {
	    // Returns null for entries built from an AssaQueryValueDescriptor.
	    return(this.idesc);
	  }
  
	  /**
	   * Returns the current order by part of the select statement as text.
	   *
	   * @return Textual expression
	   */
	  public String getContentAsString() 
	  {
	    // Exactly one of idesc and assaQVD is set by the constructors. A null assaQVD selects the
	    // classic "0200:<id>" form.
	    if (this.assaQVD == null)
	      return("0200:" + this.idesc.getId() + 
	        (this.ascending ? " asc" : " desc"));
	    else  
	    {
	    	//die Orderby-Klausel entsprechend erzeugen 
	    	//
	    	
	        // Die Orderby-Klausel wird mit der Scoreidx zusammen herausgegeben.    	
	        // Die Scoreidx wird auf dem jeweiligen AssaQueryValueDescriptor gehalten.
	        //
	        // Da es sich um statische Variable handelt, muss das Holen der Scoreidx 
	        // synchronisiert durchgeführt werden
	        //
	    	
	    	synchronized(OrderByExpressionEntry.class)
	    	{
	    		// Every call assigns a fresh index to the descriptor, which keeps only the latest
	    		// one. After 99999 is handed out, the counter wraps back to 10000.
	    		assaQVD.setScoreIDX(NEXT_SCORE_IDX++);
	    		if (NEXT_SCORE_IDX > MAX_SCORE_IDX)
	    			NEXT_SCORE_IDX = MIN_SCORE_IDX;
	    		// The index is read back inside the lock, so the text matches the value just
	    		// assigned, for example "10000 asc".
	    		return(""+assaQVD.getScoreIDX() + " " + (this.ascending ? "asc" : "desc"));
	    	}
        }
	  }
}
