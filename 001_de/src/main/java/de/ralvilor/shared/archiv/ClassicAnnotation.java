/*
 * Collects descriptors whose keys are classic annotation keys into a table keyed by descriptor
 * key, merging repeated keys into one descriptor. filterKey is the entry point: it claims classic
 * keys and hands the others back. It attaches a DummyDescriptor to the first descriptor seen for a
 * key and folds the values of later ones into it. The remaining methods read, remove, clear or
 * mark the stored descriptors.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.DummyDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
*A descriptorpool which collects descriptors with classic annotation keys.
*Values of a key which is already present are added to the existing descriptor. 
*/
public class ClassicAnnotation implements IDescriptorPool
{
  public final static String CLASSIC_ANNO_FLAG = "T";
	/**
	 * Maps each descriptor key to the single descriptor kept for it; clearDescriptorList replaces
	 * the whole table.
	 */
	protected Hashtable descs;

  protected transient Logger logger = Logger.getLogger ("blueline.archiv");

  public ClassicAnnotation()
  {
    descs = new Hashtable();
  }

	/**
	 * adds all Descriptors a AnnotationPage wants.
	 * @param desc ArchivDescriptor
	 * @return ArchivDescriptor
	 */
	public ArchivDescriptor filterKey(ArchivDescriptor desc)
	{
		// Returning the descriptor unchanged leaves it for another pool; returning null, as
		// happens for every classic key, marks it as taken.
		if (!desc.isClassicAnnoKey())
			return desc;
		
    ArchivDescriptor tmp = (ArchivDescriptor) descs.get(desc.getKey());
		// The first descriptor for a key is stored itself, with a DummyDescriptor built from its
		// classic key attached.
		if (tmp == null)
    {
			DummyDescriptor d = new DummyDescriptor(desc.getClassicKey(), "ClassicComment");
      desc.setDescriptor(d);
      descs.put(desc.getKey(), desc);
    }
		else
		{
			// For a repeated key only the values move across; the later descriptor object itself
			// is not kept.
			String[] values = desc.getStringValues();
			for (int i = 0; i < values.length; i++)
			{
				try
				{
					// A value that addValue rejects is logged and skipped, and the remaining values
					// are still added.
					tmp.addValue(values[i]);
				}
				catch (BlueLineException e)
				{
					logger.warn("Value '" + values[i] + "' for classic key " + desc.getKey() + " was not added", e);
				}
			}
		}
		return null;
	}



  /**
  * get all the Descriptors for the Annotation.
  */
  public ArchivDescriptor[] getDescriptorList()
  {
    // The order follows the Hashtable's enumeration, not the order in which descriptors arrived.
    ArchivDescriptor[] list = new ArchivDescriptor[descs.size()];
    Enumeration enumeration = descs.elements();
    int i = 0;
    while (enumeration.hasMoreElements())
    {
      list[i] = (ArchivDescriptor) enumeration.nextElement();
      i++;
    }

    return list;
  }

  public void clearDescriptorList()
  {
    descs = new Hashtable();
  }

  /**
  * check if legale
  */
  public boolean isValid()
  {
    // No combination of descriptors is rejected.
    return true;
  }

  public boolean isEmpty()
  {
    return descs.size() == 0;
  }

  /**
  * get the Descriptor for an specific key.
  */
  public ArchivDescriptor getDescriptor(IDescriptorID id)
  {
    return (ArchivDescriptor) descs.get(id.getKey());
  }

  public ArchivDescriptor removeDescriptor(IDescriptorID desc)
  {
    ArchivDescriptor result = getDescriptor(desc);
    descs.remove(desc.getKey());

    return result;
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
		buffer.append ("ClassicAnnoKeys:\n");
    ArchivDescriptor[] list = getDescriptorList();
    // With no descriptors the result is an empty string rather than the header line alone.
    if (list.length == 0)
      return "";

    for (int i = 0; i < list.length; i++)
    {
      if (list[i] != null)
      {
        String[] values = list[i].getStringValues();

        for (int j = 0; j < values.length; j++)
        {
          buffer.append(list[i].getKey() + "=" + values[j]);
          buffer.append("\n");
        }

        if (values.length == 0)
        {
          buffer.append(list[i].getKey() + " EMPTY");
          buffer.append("\n");
        }
      }
    }

    return buffer.toString();
  }

  public boolean isUpToDate()
  {
    // An empty pool counts as up to date.
    Enumeration enumeration = descs.elements();

    while (enumeration.hasMoreElements())
    {
      ArchivDescriptor desc = (ArchivDescriptor) enumeration.nextElement();

      if (!desc.isUpToDate())
        return false;
    }

    return true;
  }

  public void setUpToDate (boolean val)
  {
    Enumeration enumeration = descs.elements();

    while (enumeration.hasMoreElements())
    {
      ArchivDescriptor desc = (ArchivDescriptor) enumeration.nextElement();
      desc.setUpToDate(val);
    }
  }
}
