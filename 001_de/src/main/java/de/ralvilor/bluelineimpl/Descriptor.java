package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IClassicImplDescriptor;
import com.sytavia.blueline.IDescriptorFormat;
import com.sytavia.blueline.IFormatString;
import com.sytavia.blueline.ISystem;

import de.ralvilor.shared.seratio.elements.DBDescriptor;
import de.ralvilor.shared.seratio.elements.DBSWADescForm;

/**
 * Implementation of Descriptor.
 *
 * @see de.ralvilor.shared.seratio.elements.DBDescriptor
 *
 */
public class Descriptor implements IClassicImplDescriptor {
	/**
	 * Every method reading this field needs a non-null descriptor; DummyDescriptor passes null and
	 * overrides each of them.
	 */
	private DBDescriptor descriptor = null;
	private ITASystem system = null;
	private IDescriptorFormat descFormat;
	
	/**
	 * Construct a descriptor
	 */
	public Descriptor (DBDescriptor descriptor, ITASystem system, IDescriptorFormat descFormat) {
		this.descriptor = descriptor;
		this.system = system;
		this.descFormat = descFormat;
		// getLength is called from the constructor, so a subclass override runs before that
		// subclass's own fields are set.
		if (descFormat instanceof DBSWADescForm) {
		    ((DBSWADescForm)descFormat).setLength(getLength());
		}
	}
	
	public String toString() {
		return "Descriptor: " + getName() + " (" + getClassicID() + "/" + getVersion() + ")";
	}
	
	public String getName() {
		return descriptor.getName();
	}

	/**
	 * @see com.sytavia.blueline.IDescriptor#getLength()
	 */
	public int getLength() {
        return descriptor.getLength();
	}

	/**
	 * @see com.sytavia.blueline.IDescriptor#getFormat()
	 */
	public IFormatString getFormat() {
        // A new FormatString wraps the stored format on every call.
        return new FormatString(descriptor.getFormat());
	}

	/**
	 * @see com.sytavia.blueline.IDescriptor#getDescriptorFormat()
	 */
	public IDescriptorFormat getDescriptorFormat() {
	    return descFormat;
	}
	
	/**
	 * This method will return the numeric part of the classic descriptor-id without prefix. (e.g. K0000000001 --> 0000000001)
	 */
	public String getId() {
		return descriptor.getDescriptorID();
	}
	
	/**
	 * Information about the ITASystem, the object belongs to
	 */
	public ISystem getSystem() {
		return system;
	}
	
	/**
	 * Information about the ITASystem, the object belongs to
	 */
	public ITASystem getITASystem() {
		return system;
	}
	
	/**
	 * This method will return the complete classic id
	 */
	public String getClassicID() {
		// Prefix and numeric id are joined, e.g. "K" + "0000000001" gives "K0000000001".
		return descriptor.getPrefix() + descriptor.getDescriptorID();
	}

	public String getPrefix() {
	   return descriptor.getPrefix();
	}
	
	/**
	 * Returns version
	 */
	public String getVersion() {
	    return descriptor.getVersion();
	}
	
	/**
	 * Is this an index?
	 */
	public boolean isIndex() {
	    // The prefix comparison ignores case, so "k" also counts as an index.
	    return "K".equalsIgnoreCase(getPrefix());
	}
		
	/**
	 * Is this a fulltextreferenz?
	 */
	public boolean isFulltextReferenz() {
	    return "I".equalsIgnoreCase(getPrefix());
	}
		
	/**
	 * Is this a fulltext?
	 */
	public boolean isFulltext() {
	    return "J".equalsIgnoreCase(getPrefix());
	}

	/**
	 * Retrieves the value type of the descriptor format, 10 if there is no format
	 */
	public int getType() {
	    // With no format the value type falls back to 10, the same value getDescriptorType always
	    // returns.
	    return this.descFormat != null ? this.descFormat.getValueType() : 10;
	}
	
	// --------------------------------------------------------------------------------------------------
	// implementing "ISecurityObject"...
	// --------------------------------------------------------------------------------------------------

	/**
     * Retrieves the class name of this object
     * @return  class name
     */
    public java.lang.String getSecurityObjectClassName() {
        return "DescriptorDefinitions";
    }

    /**
     * Retrieves the object-info of this object
     * @return  object-info
     */
    public java.lang.String getSecurityObjectID() {
        // Uses the id without prefix, so descriptors that differ only in prefix share one security
        // id.
        return this.getId();
    }

	// --------------------------------------------------------------------------------------------------
	// implementing "IClassicImplDescriptor" for backward compatibility with classic blueline....
	// --------------------------------------------------------------------------------------------------

	/**
     * @return int
     */
    public int getDescriptorType() {
        return 10; // defaultsized text for now...
    }

    /**
     * Retrieves flag if this descriptor is used internal only
     * @return true if description is used internal only
     */
    public boolean isInternal() {
        return false;
    }
}
