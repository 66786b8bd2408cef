package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;

/**
 * Value transformator in order to resolve double byte characters for the indexing.
 *
 */
public interface IDescriptorValueTransformator {
	/**
	 * Converts stored bytes to text. The Archive and Seratio methods come in pairs, one per
	 * representation, and each pair converts in both directions.
	 */
	String getArchiveStringRepresentation(byte[] textBytes) throws FormatException;

	String getSeratioStringRepresentation(byte[] value) throws FormatException;
    
    /**
     * The reverse of getArchiveStringRepresentation. Conversion failures surface as
     * FormatException.
     */
    byte[] getArchiveByteRepresentation(String textBytes) throws FormatException;
    
    byte[] getSeratioByteRepresentation(String value) throws FormatException;
    
    /**
     * The "Valid" variants are separate entry points from the plain byte conversions above. The
     * interface does not make one delegate to the other.
     */
    byte[] getValidArchiveByteRepresentation(String value) throws FormatException;
    
    byte[] getValidSeratioByteRepresentation(String value) throws FormatException;
    
	/**
	 * @deprecated not ready for internal characters
	 */
    @Deprecated
    byte[] to(byte[] arg0);
	
	/**
	 * @deprecated not ready for internal characters
	 */
    @Deprecated
    byte[] from(byte[] arg0);
	
	/**
	 * @deprecated not ready for internal characters
	 */
    @Deprecated
    void modifyTo(byte[] arg0, int arg1, int arg2);
	
	/**
	 * @deprecated not ready for internal characters
	 */
    @Deprecated
    void modifyFrom(byte[] arg0, int arg1, int arg2);
	
	/**
	 * The character set that these conversions work with.
	 */
	public String getCharSet();

	/**
	 * Signals a problem with the character sets as BlueLineException.
	 */
	public void checkCharacterSets() throws BlueLineException;
}
