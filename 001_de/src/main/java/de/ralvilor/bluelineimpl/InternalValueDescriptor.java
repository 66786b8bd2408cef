/*
 * Pairs a descriptor with exactly one string value and refuses any change to it. Every setValues
 * and addValue overload calls checkReadOnly, which always throws, so the value set at construction
 * stays fixed. Metadata such as name, length, format, type and security identity are passed
 * through to the wrapped descriptor. isInternal is the only getter that answers on its own.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IBinaryValue;
import com.sytavia.blueline.IBooleanValue;
import com.sytavia.blueline.IByteValue;
import com.sytavia.blueline.ICharacterValue;
import com.sytavia.blueline.IDateValue;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDescriptorFormat;
import com.sytavia.blueline.IDoubleValue;
import com.sytavia.blueline.IFloatValue;
import com.sytavia.blueline.IFormatString;
import com.sytavia.blueline.IIntegerValue;
import com.sytavia.blueline.ILongValue;
import com.sytavia.blueline.IShortValue;
import com.sytavia.blueline.IStringValue;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IValue;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.bluelineimpl.core.values.StringValue;

public class InternalValueDescriptor implements IValueDescriptor
    {
    private IDescriptor descriptor;
    private String value;

    public InternalValueDescriptor( IDescriptor descriptor, String value )
        {
        this.descriptor = descriptor;
        // Kept unchanged for the object's whole life, since no mutator ever gets past
        // checkReadOnly.
        this.value = value;
        }

    /**
     * Throws unconditionally; routing every mutator through here makes each change attempt fail
     * with the same BlueLineException message.
     */
    private void checkReadOnly() throws BlueLineException
        {
        throw( new BlueLineException( "Modifying values for internal descriptors is not allowed" ) );
        }

    public IDescriptor getDescriptor()
        {
        return this.descriptor;
        }

    /**
     * Accepts any argument, null included, without looking at it.
     */
    public boolean isValid( IValue value )
        {
        return true;
        }

    /**
     * Builds a fresh one-element array on each call. Its runtime type is StringValue[], so a
     * caller storing another IValue implementation into it gets an ArrayStoreException.
     */
    public IValue[] getValues()
        {
        IValue[] values = new StringValue[ 1 ];
        values[ 0 ] = new StringValue( this.value );
        return values;
        }

    /**
     * Always one element, even when the stored value is null: the result is then an array holding
     * null, never an empty array.
     */
    public String[] getStringValues()
        {
        String[] values = new String[ 1 ];
        values[ 0 ] = this.value;
        return values;
        }

    public void setValues( IStringValue[] iStringValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( IStringValue iStringValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( String[] strings ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( String string ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( IDateValue[] iDateValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( IDateValue iDateValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( IIntegerValue[] iIntegerValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( IIntegerValue iIntegerValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( ILongValue[] iLongValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( ILongValue iLongValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( IDoubleValue[] iDoubleValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( IDoubleValue iDoubleValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( IFloatValue[] iFloatValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( IFloatValue iFloatValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( IBooleanValue[] iBooleanValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( IBooleanValue iBooleanValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( IByteValue[] iByteValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( IByteValue iByteValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( IBinaryValue[] iBinaryValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( IBinaryValue iBinaryValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( IShortValue[] iShortValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( IShortValue iShortValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void setValues( ICharacterValue[] iCharacterValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    public void addValue( ICharacterValue iCharacterValue ) throws BlueLineException
        {
        checkReadOnly();
        }

    /**
     * The generic IValue overload is rejected the same way as the typed ones.
     */
    public void setValues( IValue[] iValues ) throws BlueLineException
        {
        checkReadOnly();
        }

    /**
     * From here on, metadata getters call the wrapped descriptor. A null descriptor given to the
     * constructor makes each of them throw NullPointerException.
     */
    public String getName()
        {
        return descriptor.getName();
        }

    public int getLength()
        {
        return descriptor.getLength();
        }

    public IFormatString getFormat()
        {
        return descriptor.getFormat();
        }

    public IDescriptorFormat getDescriptorFormat()
        {
        return descriptor.getDescriptorFormat();
        }

    public String getId()
        {
        return descriptor.getId();
        }

    public ISystem getSystem()
        {
        return descriptor.getSystem();
        }

    public int getDescriptorType()
        {
        return descriptor.getDescriptorType();
        }

    public int getType()
        {
        return descriptor.getType();
        }

    public boolean isIndex()
        {
        return descriptor.isIndex();
        }

    public boolean isFulltextReferenz()
        {
        return descriptor.isFulltextReferenz();
        }

    public boolean isFulltext()
        {
        return descriptor.isFulltext();
        }

    /**
     * Answers true directly instead of asking the descriptor, so it stays true whatever the
     * wrapped descriptor reports.
     */
    public boolean isInternal()
        {
        return true;
        }


    /**
     * Security identity is that of the wrapped descriptor; for an InternalDescriptor this is
     * "#BL_INTERNALDESCRIPTOR" with the descriptor name as id.
     */
    public String getSecurityObjectClassName()
        { return( descriptor.getSecurityObjectClassName() ); }


    public String getSecurityObjectID()
        { return( descriptor.getSecurityObjectID() ); }
    }
