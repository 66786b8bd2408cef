/*
 * Describes a read-only internal descriptor with no backing column. The constructor stores the
 * name and descriptor type, and packs value type and length into an inner DescFormat. getLength
 * and getType read through that format object. The name serves as id and as security object id,
 * and the index and fulltext flags are fixed.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDescriptorFormat;
import com.sytavia.blueline.IFormatString;
import com.sytavia.blueline.ISystem;

/**
* Implementation of IDescriptor objects
*
*/
public class InternalDescriptor implements IDescriptor
    {
    private String name;
    private int descriptorType;
    private IDescriptorFormat descriptorFormat;
    /**
     * Never assigned by the constructor, so getSystem always returns null.
     */
    private ISystem system = null;

    /**
     * Keeps only value type and length; the descriptor type it is given is not stored, and both
     * format strings are reported as null.
     */
    private class DescFormat implements IDescriptorFormat
        {
        private int valueType;
        private int length;

        public DescFormat( int descriptorType, int valueType, int length )
            {
            this.valueType = valueType;
            this.length = length;
            }

        public int getValueType()
            {
            return valueType;
            }

        public String getDisplayFormat()
            {
            return null;
            }

        public String getArchiveFormat()
            {
            return null;
            }

        public int getLength()
            {
            return length;
            }

        }

    /**
     * Constructor which is initializing parameters with the given values
     * @param system not used
     * @param name Name of Descriptor
     * @param columnName not used
     * @param descriptortype Type of descriptor regarding internal data type and format
     * @param valueType Type of values regarding internal data type
     * @param length Length of column
     * @param needsValueChange not used
     */
    public InternalDescriptor( ISystem system,
                  String name,
                  String columnName,
                  int descriptortype,
                  int valueType,
                  int length,
                  boolean needsValueChange )
        {
        this.descriptorType = descriptortype;
        this.name = name;
        // The format is built once here, and getLength and getType read length and value type
        // through it rather than through fields of this class.
        descriptorFormat = new DescFormat( descriptortype, valueType, length );
        }

    public String getName()
        {
        return this.name;
        }

    public int getLength()
        {
        return descriptorFormat.getLength();
        }

    public IFormatString getFormat()
        {
        return null;
        }

    public IDescriptorFormat getDescriptorFormat()
        {
        return descriptorFormat;
        }

    /**
     * Id and security object id are both the name, so two internal descriptors with the same name
     * cannot be told apart by id.
     */
    public String getId()
        {
        return this.name;
        }

    public ISystem getSystem()
        {
        return this.system;
        }

    public int getDescriptorType()
        {
        return this.descriptorType;
        }

    /**
     * Returns the value type, not the descriptor type; e.g. new InternalDescriptor(s, "X", c, 3,
     * 7, 10, false) gives getType() 7, getDescriptorType() 3 and getLength() 10.
     */
    public int getType()
        {
        return getDescriptorFormat().getValueType();
        }

    public boolean isIndex()
        {
        return false;
        }

    public boolean isFulltextReferenz()
        {
        return false;
        }
    
    public boolean isFulltext()
        {
        return false;
        }
    
    /**
     * Always true, while isIndex, isFulltext and isFulltextReferenz are always false, for every
     * instance.
     */
    public boolean isInternal()
        {
        return true;
        }


    public String getSecurityObjectClassName()
        { return( "#BL_INTERNALDESCRIPTOR" ); }


    public String getSecurityObjectID()
        { return( name ); }
    }
