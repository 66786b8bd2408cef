/*
 * Archive descriptor used as a query condition, pairing a numeric relation code with the operator
 * text for it. setRelation and setStringOperator keep the two in step, mapping codes 1 to 6 to =,
 * >, >=, <, <= and NOT LIKE. getExpression turns the descriptor into a query expression through
 * the class factory.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IClassicImplDescriptor;
import com.sytavia.blueline.IQueryExpression;
import com.sytavia.blueline.IQueryValueDescriptor;

import de.ralvilor.shared.archiv.ArchivDescriptor;

/**
 * implements com.sytavia.blueline.IQueryValueDescriptor
 * 
 */
public class QueryValueDescriptor extends ArchivDescriptor implements IQueryValueDescriptor
{
	/**
	 * Relation code from 1 to 6; a new descriptor starts at 1, the equality relation, with
	 * operator text "=".
	 */
	private int                relation;
	private String operatorString;

	/**
 		* Creates a new query value descriptor from a passed classic descriptor
 		* @param valueDesc
 		*/
	public QueryValueDescriptor(IClassicImplDescriptor valueDesc)
	{ 
		super(valueDesc);
		this.relation = 1;
		this.operatorString = "=";
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.IQueryValueDescriptor#getRelation()
	 */
	public int getRelation()
	{
		return relation;
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.IQueryValueDescriptor#setRelation(int)
	 */
	public void setRelation(int i)
	{
		switch(i)
		{
			case 1 :
			{
				this.operatorString = "=";
				this.relation = i;
				break;
			}
			case 2 :
			{
				this.operatorString = ">";
				this.relation = i;
				break;
			}
			case 3 :
			{
				this.operatorString = ">=";
				this.relation = i;
				break;
			}
			case 4 :
			{
				this.operatorString = "<";
				this.relation = i;
				break;
			}
			case 5 :
			{
				this.operatorString = "<=";
				this.relation = i;
				break;
			}
			case 6 :
			{
				this.operatorString = "NOT LIKE";
				this.relation = i;
				break;
			}
			// Any code outside 1 to 6, such as 0 or 7, falls back to equality instead of raising
			// an error.
			default :
			{
				this.operatorString = "=";
				this.relation = 1;
				break;
			}
		}
	}

	public IQueryExpression getExpression() throws BlueLineException
	{
	  RALVILORClassFactory cf = new RALVILORClassFactory();
	  return cf.getExpressionInstance(this);
	}

	public String getStringOperator()
	{
		return this.operatorString;
	}

	public void setStringOperator(String op) throws BlueLineException
	{
		if (op == null)
		{
			throw new BlueLineException("Invalid operator: null");
		}
		// Matching is exact and case-sensitive after trimming: " >= " gives relation 3, but "not
		// like" falls through to relation 1.
		op = op.trim();
		int rel = -1;
		if (">".equals(op))
			rel = 2;
		else if (">=".equals(op))
			rel = 3;
		else if ("<".equals(op))
			rel = 4;
		else if ("<=".equals(op))
			rel = 5;
		else if ("NOT LIKE".equals(op))
			rel = 6;
		else
			rel = 1; // unknown operators fall back to the equal relation
		this.relation = rel;
		// The trimmed text is stored as given, so an unrecognised operator such as "LIKE" keeps
		// its own text while the relation becomes 1.
		this.operatorString = op;
	}
}
