package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IFormatString;
import com.sytavia.blueline.ISystem;

/**
 * Is a synthetic IDescriptor with defaults set, usefull for implementing a uniform way of assigning 
 * conditional mapping of descriptornames to descriptorids.
 */
public class DummyDescriptor extends Descriptor {

	public static final int DEFAULT_LEN = 90;
	/**
	 * Evaluates to "*90*@".
	 */
	public static final String DEFAULT_FORMAT = "*" + DEFAULT_LEN + "*@";
	public static final String DEFAULT_VERSION = "0000";
	public static final String DEFAULT_NAME = "Unknown";
	public static final String DEFAULT_TYPE = "K";
	public static final int DEFAULT_VAL_TYPE = 10;
	
	protected String id;
	protected String classicID;
	protected FormatString format;
	protected String name;
	/**
	 * Separate from Descriptor's private system; getITASystem is not overridden and returns null.
	 */
	protected ISystem system = null;
	
	/**
	 * Constructor
	 * @param classicID complete classic id
	 * @param name name of the dummy descriptor
	 */
	public DummyDescriptor(String classicID, String name) {
        // There is no backing descriptor or format, so every method that would read them is
        // overridden below.
        super(null, null, null);
	    // in case classic ids might not always be complete...
	    switch(classicID.charAt(0)) {
			case 'T' :
			case 'K' :
			case 'I' :
			case 'J' :
			case 'D' :
			case 'A' :
			case '+' :
	            // A recognised prefix is stripped from id and kept in classicID, e.g. "J12" gives
	            // id "12".
	            this.id = classicID.substring(1);
				break;
			default :
				// e.g. "0000000001" gives id "0000000001" and classicID "K0000000001".
				this.id = classicID; // if there is not 1st char classic id prefix, assume one from scratch
				classicID = DEFAULT_TYPE + classicID;
				break;
		}
	    this.name = name;
	    this.format = new FormatString(DEFAULT_FORMAT);
	    this.classicID = classicID;
	}

	/**
	 * Constructor
	 * @param classicID complete classic id
	 */
	public DummyDescriptor(String classicID) {
	    this(classicID, DEFAULT_NAME);
	}
	
	/**
	 * @see com.sytavia.blueline.IDescriptor#getName()
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set name of descriptor
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns default length
	 */
	public int getLength() {
		return DEFAULT_LEN;
	}

	/**
	 * This method will return the complete classic id
	 */
	public String getClassicID() {
		return classicID;
	}

	/**
	 * @see com.sytavia.blueline.IDescriptor#getFormat()
	 */
	public IFormatString getFormat() {
	    return format;
	}

	/**
	 * This method will return the numeric part of the classic descriptor-id without prefix. (e.g. K0000000001 --> 0000000001)
	 */
	public String getId() {
	    return id;
	}

	/**
	 * Information about the Seratio system, the object belongs to
	 */
	public ISystem getSystem() {
		return system;
	}

	/**
	 * Information about the Seratio system, the object belongs to
	 */
	public void setSystem(ISystem system) {
		this.system = system;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
	    return "dummydescriptor: " + name + " (" + id + ")";
	}

	/**
	 * Returns default value type
	 */
	public int getType() {
	    return  DEFAULT_VAL_TYPE;
	}

	/**
	 * @see com.sytavia.blueline.IDescriptor#isIndex()
	 */
	public boolean isIndex() {
		// Case-sensitive here, unlike the prefix checks in Descriptor.
		return classicID.startsWith("K");
	}
	
	/**
	 * This method will return the complete classic id
	 */
	public String getClassicKey() {
		return classicID;
	}

	public String getVersion() {
		return DEFAULT_VERSION;
	}

	public String getPrefix() {
	   return classicID.substring(0,1);
	}
}
