/*
 * Extends the shared regular expression with an optional value descriptor, which a caller sets
 * after construction. fillList merges that descriptor into a table of descriptors keyed by
 * descriptor id, and toString yields the inherited content string.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IQueryExpression;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.shared.expression.IAttribute;
import de.ralvilor.shared.expression.IValue;
import de.ralvilor.shared.expression.RegularExpression;

import java.util.Hashtable;

/**
 * @see de.ralvilor.shared.expression.RegularExpression
 *
 */
public class BLRegularExpression extends RegularExpression
	implements IQueryExpression, IDescriptorList {
	
    /**
     * Stays null until setValueDescriptor is called; while it is null, fillList returns the table
     * unchanged.
     */
    private IValueDescriptor desc = null;
    
	public BLRegularExpression(IAttribute attribute, IValue value, String operator) {
	    super(attribute, value, operator);
	}
	
	public void setValueDescriptor(IValueDescriptor desc) {
	    this.desc = desc;
	}
    
    public Hashtable fillList(Hashtable list) {
        if (this.desc == null) return list;
        
        // merge the values into an already listed descriptor with the same id
        IValueDescriptor tmp = (IValueDescriptor)list.get(desc.getId());
        // The first descriptor seen for an id is stored as is, so later merges for the same id add
        // their values into that stored object.
        if (tmp == null)
            list.put(desc.getId(), desc);
        else {
            Object[] values = desc.getValues();
            for (int i = 0; i < values.length; i++) {
                Object value = values[i];
                try {
                    // Values that are neither IValue nor String are skipped. A BlueLineException
                    // from addValue is ignored and the loop goes on with the next value.
                    if (value instanceof com.sytavia.blueline.IValue)
                        tmp.addValue(((com.sytavia.blueline.IValue)value).getStringRepresentation());
                    else if (value instanceof String)
                        tmp.addValue((String)value);
                } catch(BlueLineException e) {
                }
            }
        }
        
        return list;
    }
	
	public String toString() {
	    return getContentAsString();
	}
}
