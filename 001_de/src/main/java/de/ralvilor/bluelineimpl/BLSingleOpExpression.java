/*
 * Single-operation expression that keeps its inner expression so that fillList can hand descriptor
 * collection down to it.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IQueryExpression;

import de.ralvilor.shared.expression.IExpression;
import de.ralvilor.shared.expression.IOperation;
import de.ralvilor.shared.expression.SingleOpExpression;

import java.util.Hashtable;

/**
 * @see de.ralvilor.shared.expression.SingleOpExpression
 *
 */
public class BLSingleOpExpression extends SingleOpExpression 
	implements IQueryExpression, IDescriptorList {
    
    private IExpression expr;

	public BLSingleOpExpression(IExpression expr, IOperation op) {
	    super(expr, op);
	    this.expr = expr;
	}
	
	public String toString() {
	    return getContentAsString();
	}

    /**
     * Returns the same table it was given. An inner expression that does not implement
     * IDescriptorList adds nothing, and nested ones recurse.
     */
    public Hashtable fillList(Hashtable list) {
        if (expr instanceof IDescriptorList) 
            ((IDescriptorList)expr).fillList(list);
        
        return list;
    }
}
