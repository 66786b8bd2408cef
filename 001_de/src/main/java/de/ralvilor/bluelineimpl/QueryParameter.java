package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IOrderByExpression;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.IQueryValueDescriptor;
import com.sytavia.blueline.IValueDescriptor;
import com.sytavia.blueline.UnknownClassException;
import com.sytavia.blueline.metaDataComponents.IQueryDlg;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.Query;
import de.ralvilor.shared.expression.IExpression;
import de.ralvilor.shared.expression.Operation;

import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/** Representation of the parameterset to create a query.<br>
  * <br>
  * Value descriptors added with the method addValueDescriptor are combined with logic AND.
  * 
  */

public class QueryParameter extends Query implements IQueryParameter 
{
  /**
   * Marked transient, so it is excluded from serialization with this parameter set.
   */
  protected transient Logger logger = Logger.getLogger("blueline.archiv");
	  
	private IQueryDlg queryDlg;
	private IExpression         expr;
	/**
	 * While this is null, no order by clause is appended to the select.
	 */
	protected IOrderByExpression     ordByExp;
	private RALVILORClassFactory classFactory;
	
	protected boolean rerouted = false;

	/**
	 * public QueryParameter (String repositoryName, Date fromDate, Date toDate)<p>
	 * Creates a new empty query parameter for the repository with the passed name
	 * 
	 * @param repositoryName
	 * @param fromDate
	 * @param toDate
	 */	
	public QueryParameter (String repositoryName, Date fromDate, Date toDate)
	{
		super(repositoryName, fromDate, toDate);	
		
		// Constructors without a queryDlg leave it null, and getQueryDlg then returns null.
		classFactory = new RALVILORClassFactory();
		expr = null;
	}
	
	
	
	/**
	 * public QueryParameter (IQueryDlg queryDlg, String[] repositoryNames, Date fromDate, Date toDate)<p>
	 * 
	 * Creates a new empty query parameter for the repositories with the passed names and the specified queryDlg
	 * @param queryDlg
	 * @param repositoryNames
	 * @param fromDate
	 * @param toDate
	 */
	public QueryParameter (IQueryDlg queryDlg, String[] repositoryNames, Date fromDate, Date toDate)
	{
		super(repositoryNames, fromDate, toDate);
		
		classFactory = new RALVILORClassFactory();
		expr = null;
		this.queryDlg = queryDlg;
	}


	/**
	 * public QueryParameter (IQueryDlg queryDlg, String[] repositoryNames, IExpression expr, Date fromDate, Date toDate)<p>
	 * 
	 * Creates a new query parameter for the repositories with the passed names, the specified queryDlg and the passed IExpression
	 * @param queryDlg
	 * @param repositoryNames
	 * @param expr
	 * @param fromDate
	 * @param toDate
	 */
	public QueryParameter (IQueryDlg queryDlg, String[] repositoryNames, IExpression expr, Date fromDate, Date toDate)
	{
		super(repositoryNames, fromDate, toDate);
		
		classFactory = new RALVILORClassFactory();
		this.expr = expr;
		this.queryDlg = queryDlg;
	}

	
	
	/**
	 * public QueryParameter (String[] repositoryNames, Date fromDate, Date toDate)<p>
	 * Creates a new empty query parameter for the repositories with the passed names
	 * 
	 * @param repositoryNames
	 * @param fromDate
	 * @param toDate
	 */
	public QueryParameter (String[] repositoryNames, Date fromDate, Date toDate)
	{
		super(repositoryNames, fromDate, toDate);
		
		classFactory = new RALVILORClassFactory();
		expr = null;
	}

	
	
	/**
	 * public QueryParameter (String[] repositoryNames, IExpression expr, Date fromDate, Date toDate)<p>
	 * Creates a new query parameter for the repositories with the passed names and the passed IExpression
	 * 
	 * @param repositoryNames
	 * @param expr
	 * @param fromDate
	 * @param toDate
	 */
	public QueryParameter (String[] repositoryNames, IExpression expr, Date fromDate, Date toDate)
	{
		super(repositoryNames, fromDate, toDate);
		
		this.expr = expr;
      classFactory = new RALVILORClassFactory();
	}

	
	
	/**
	 * public QueryParameter (String repositoryName, IExpression expr, Date fromDate, Date toDate)<p>
	 * Creates a new query parameter for the repository with the passed name and the passed IExpression
	 * 
	 * @param repositoryName
	 * @param expr
	 * @param fromDate
	 * @param toDate
	 */
	public QueryParameter (String repositoryName, IExpression expr, Date fromDate, Date toDate)
	{
		super(repositoryName, fromDate, toDate);
		
		this.expr = expr;
      classFactory = new RALVILORClassFactory();
	}

	
	
	/**
	 * getQueryDlg()<p>
	 * returns the metadata-dlg this parameter-set was created with.
	 * returns null if no dlg was passed.
	 *
	 * @return Returns the queryDlg.
	 */
	public IQueryDlg getQueryDlg()
	{
	  return queryDlg;
	}



	/**
	 * isValid()<p>
	 * Returns whether or not this parameter-set consists something for the client.
	 * 
	 * @return Returns true if this parameterset consists some query parts.
	 */
	public boolean isValid()
	{
		// Valid when the inherited search or fulltext keys are non-empty, or an expression is set.
		// An order by expression alone does not count.
		return searchKeys.size() > 0 || fullTextKeys.size() > 0 || expr != null;
	}

  /**
   * addValueDescriptor(IValueDescriptor valueDesc)<p>
   * Adds a query-part (IQueryValueDescriptor) to the list of value descriptors to search for.
	 * @see com.sytavia.blueline.IQueryParameter#addValueDescriptor(com.sytavia.blueline.IValueDescriptor)
	 */
	public void addValueDescriptor(IValueDescriptor valueDesc) throws BlueLineException 
	{
		// Each added descriptor is ANDed onto the existing expression with left nesting. Adding a,
		// b and c gives ((a AND b) AND c), which keeps the order of addition.
		if(valueDesc instanceof IQueryValueDescriptor)
	  {
	    if(expr == null) expr = (IExpression)((IQueryValueDescriptor)valueDesc).getExpression();
	    else expr = new BLExpression(expr,(IExpression)((IQueryValueDescriptor)valueDesc).getExpression(),Operation.AND);
	  }
	  else if(valueDesc instanceof ArchivDescriptor)
	  {
      // When classic keys are enabled, the descriptor is also recorded via addKey. The expression
      // is extended either way.
      if(this.isSendClassicKeys())
        addKey((ArchivDescriptor)valueDesc);
        
      if(expr == null) expr = (IExpression)classFactory.getExpressionInstance(valueDesc);
      else expr = new BLExpression(expr,(IExpression)classFactory.getExpressionInstance(valueDesc),Operation.AND);
	  }
	  else throw new UnknownClassException(valueDesc);
	}


 /**
  * setTimeLimit(int timeLimit)<p>
  * Specifies the maximum time the search is allowed to last.
  * 
  * @param timeLimit
  */
 	public void setTimeLimit(int timeLimit)
 	{
  	setLimitTime(timeLimit);
 	}
  
  
 
 	/**
 	 * setHitLimit(int hitLimit)
 	 * Specifies the maximum number of hits.
 	 * 
 	 * @param hitLimit
 	 */
 	public void setHitLimit(int hitLimit)
 	{
 		setLimitHits(hitLimit);
 	}
    
	public byte[] getSelectBuffer(IDescriptorValueTransformator transformator) throws FormatException 
	{
    // Without an expression the inherited buffer is returned as is, and the order by expression is
    // not applied on that path.
    if(expr == null) return super.getSelectBuffer(transformator);
    
    StringBuffer selectBuf = new StringBuffer();
    
    // For example, "select * where " + expression + " order by 0200:7 asc". The ordering text
    // supplies its own leading space.
    selectBuf.append("select * where ");
    selectBuf.append(expr.getContentAsString());
    selectBuf.append((ordByExp == null) ? "" : ordByExp.getContentAsString());
    
    // Without a transformator the bytes use the platform default charset, which getSelect and
    // toString also use when decoding.
    return((transformator == null) ? selectBuf.toString().getBytes() : 
      transformator.getArchiveByteRepresentation(selectBuf.toString()));		
	}

  /**
   * Like getSelectBuffer, but without the leading "select * where ".
   * @param transformator
   * @return
   * @throws FormatException
   */
  public byte[] getSelectBuffer2(IDescriptorValueTransformator transformator) throws FormatException 
  {
    // Falls back to the inherited buffer unchanged, exactly as getSelectBuffer does.
    if(expr == null)
    	return super.getSelectBuffer(transformator);
    
    StringBuffer selectBuf = new StringBuffer();
    
    selectBuf.append(expr.getContentAsString());
    selectBuf.append((ordByExp == null) ? "" : ordByExp.getContentAsString());
    
    return((transformator == null) ? selectBuf.toString().getBytes() : 
      transformator.getArchiveByteRepresentation(selectBuf.toString()));    
  }
	
	public String getSelect() throws FormatException 
  {
    return new String(getSelectBuffer(null));
	}
	
	public void setOrderByExpression(IOrderByExpression ordByExp) 
	{
		this.ordByExp = ordByExp;
	}

  public String toString() 
  {
    try 
    {
      // Rendering includes the ordering, so ASSA score indexes advance on every call. Returns null
      // on FormatException.
      return new String(getSelectBuffer(null));
    } 
    catch(FormatException formatException) 
    {
      return null;
    }
  }


	/**
	 * @return
	 */
	public boolean isRerouted()
	{
		return rerouted;
	}

	/**
	 * @param b
	 */
	public void setRerouted(boolean b)
	{
		rerouted = b;
	}
	
	public java.util.Hashtable getSearchKeys()
	{
			// Keys are collected only when the expression is an IDescriptorList. Otherwise a new
			// empty table is returned, never null.
			if(expr instanceof IDescriptorList)
			{
				return ((IDescriptorList)expr).fillList(new java.util.Hashtable());
			}
			return new java.util.Hashtable();
	}
	
	public String getQueryText()
	{
	    try 
	    {
	      return new String(getSelectBuffer2(null));
	    } 
	    catch(FormatException formatException) 
	    {
	    	return null;
	    }		
	}
	
	public void setExpression(IExpression expr)
	{
			// Replaces the whole expression, discarding descriptors added earlier through
			// addValueDescriptor.
			this.expr = expr;
	}

	public boolean isCurrentVersionOnly() throws BlueLineException
	{
		// Always false, and setCurrentVersionOnly always throws.
		return false;
	}
	
	public void setCurrentVersionOnly(boolean currentVersionOnly) throws BlueLineException
	{
	   throw new BlueLineException("Feature \"CurrentVersionOnly\" not available for query");
	}
}
