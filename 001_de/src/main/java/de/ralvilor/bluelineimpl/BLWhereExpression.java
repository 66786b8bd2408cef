/*
 * Query expression holding a raw where clause, which toString and getContentAsString both return
 * unchanged, without parsing or checks.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IQueryExpression;

import de.ralvilor.shared.expression.IExpression;

/**
 * Query expression made of a plain where clause.
 */
public class BLWhereExpression 
	implements IQueryExpression, IExpression {
    
    protected String whereClause;

	public BLWhereExpression(String whereClause) {
	    this.whereClause = whereClause;
	}
	
	public String toString() {
	    return this.whereClause;
	}
	
	public String getContentAsString() {
	    return whereClause;
	}
	
}
