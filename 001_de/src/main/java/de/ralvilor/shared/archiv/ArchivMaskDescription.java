/*
 * Holds the identifier and version of a mask as two descriptors in a fixed two-slot array, slot 0
 * for D0003 and slot 1 for D0004. The slots are filled by a constructor, by filterKey when
 * descriptors are sorted into pools, or by the template setters. getDescriptorList, isValid,
 * isEmpty and the up-to-date methods all read the same array. The template getters fall back to
 * 0000 defaults when a slot is empty and classic annotations are configured.
 */
package de.ralvilor.shared.archiv;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.interfaces.deprecated.ITemplateDescription;

import java.util.Vector;

/**
*is a special descriptorPool wich represents the ID and Version of an Mask. * 
*ArchivMaskDescription.java -
*/
public class ArchivMaskDescription implements IDescriptorPool, ITemplateDescription
{
	public final static String MASKID_DESC = "D0003"; //descriptor for getting or setting the Mask.
	public final static String MASK_VERSION_DESC = "D0004"; ////descriptor for getting  or setting the Mask version
	
	public static final int MASKID_POS = 0;
  public static final int MASK_VERSION_POS = 1;

  
  
  /**
   * Returned by the template getters in place of null when classic annotations are on.
   */
  public final static String DEFAULT_VERSION = "0000";
  public final static String DEFAULT_ID = "0000";
  
  
  
  /**
   * Starts with both slots null, so a pool from the no-argument constructor is empty and not valid
   * until both keys arrive.
   */
  ArchivDescriptor[] descs = new ArchivDescriptor[2];
  
	public ArchivMaskDescription() {
            
	}
  
	public ArchivMaskDescription(String maskID, String versionID) {
    // A null version leaves slot 1 empty, so isValid stays false until a version is set.
    if (versionID == null)
		  descs = new ArchivDescriptor[] {new ArchivDescriptor(MASKID_DESC, maskID), null};
    else  
      descs = new ArchivDescriptor[]{new ArchivDescriptor(MASKID_DESC, maskID), new ArchivDescriptor(MASK_VERSION_DESC, versionID)};  
  }
  
  /**
  *puts descriptors the ArchivMaskDescription wants into his list.
  */  

	public ArchivDescriptor filterKey(ArchivDescriptor desc)
	{
		// A matching descriptor replaces whatever the slot held, and returning null marks it as
		// taken; any other key is handed back to the caller unchanged.
		if (desc.getKey().equals(MASKID_DESC))
    {
			descs[MASKID_POS] = desc;
			return null;
		}
	  if (desc.getKey().equals(MASK_VERSION_DESC))
    {
			descs[MASK_VERSION_POS] = desc;
			return null;
		}
		//if not accepted the descriptor is rejected.
		return desc;
	}


  public ArchivDescriptor[] getDescriptorList()
  {
  	// Empty slots are skipped, so the result has zero, one or two entries.
  	Vector v = new Vector();
    
    for (int i = 0; i < descs.length; i++)
    {
    	ArchivDescriptor desc = descs[i];    	
      if (desc != null)
      	v.add(desc);
    }
    
    ArchivDescriptor[] result = new ArchivDescriptor[v.size()];
    v.copyInto(result);
  	return result;
  }

	public boolean isValid()
	{
    //if not all descriptors are set dont send the server this data object.
    for (int i = 0; i < descs.length; i++)
      if (descs[i] == null)
        return false;
    
		return true;
	}
  public boolean isEmpty()
  {
    //empty only if no descriptor is set.
    for (int i = 0; i < descs.length; i++)
      if (descs[i] != null)
        return false;
    
    return true;
  }

  	public void setTemplateID(String id)
	{
    descs[MASKID_POS] = new ArchivDescriptor(MASKID_DESC, id);
	}

  public void setTemplateVersion(String version)
  {
    descs[MASK_VERSION_POS] = new ArchivDescriptor(MASK_VERSION_DESC, version);
  }
	
	public String getTemplateID()
	{
    // Uses the first string value of the slot's descriptor; if the slot is empty the result is
    // null, unless the archive configuration has classic annotations on, in which case DEFAULT_ID
    // is returned.
    String result = descs[MASKID_POS] == null ? null : descs[MASKID_POS].getStringValues()[0];
    if (result == null && BLConfig.getArchiv(null).isClassicAnnotations())
		  result = DEFAULT_ID;
    return result;
	}
  public String getTemplateVersion()
  {
    String result = descs[MASK_VERSION_POS] == null ? null : descs[MASK_VERSION_POS].getStringValues()[0];
    if (result == null && BLConfig.getArchiv(null).isClassicAnnotations())
      result = DEFAULT_VERSION;
    return result;
  }

  public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		ArchivDescriptor[] list = getDescriptorList();
		// Writes one key=value line per value, or a key EMPTY line for a descriptor without
		// values.
		for (int i = 0; i < list.length; i++)
		{
			if (list[i] != null)
			{
				String[] values = list[i].getStringValues();
				for (int j = 0; j < values.length; j++)
				{
					buffer.append(list[i].getKey() + "=" + values[j]);
					buffer.append ("\n");
				}
				if (values.length == 0)
				{
					buffer.append(list[i].getKey() + " EMPTY");
					buffer.append ("\n");
				}
			}
		}
		return buffer.toString();
	}
  
  public boolean isUpToDate()
  {
    // Empty slots are ignored, so an empty pool counts as up to date.
    for (int i = 0; i < descs.length; i++)
    {
      ArchivDescriptor desc = descs[i];
      if (desc != null && !desc.isUpToDate())
        return false;
    }
    return true;
  }
  
  public void setUpToDate(boolean val)
  {
    for (int i = 0; i < descs.length; i++)
      if (descs[i] != null)
        descs[i].setUpToDate(val);
  }
}
