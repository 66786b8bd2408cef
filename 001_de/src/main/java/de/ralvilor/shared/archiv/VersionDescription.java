/*
 * Holds four version descriptors of a document in a fixed array, indexed by position: the version
 * primary key, a five-digit zero-padded version number, and the first-version and previous-version
 * document dates as yyyyMMdd strings. init fills all four from a DocumentID, with version "00000"
 * and both dates equal to the document date. Setters replace single slots with fresh descriptors,
 * and filterKey absorbs matching descriptors supplied by the caller. getDescriptorList hands out
 * the array itself.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VersionDescription implements IDescriptorPool
{

  private final static String VERSION_PKEY_DESC = "K$&";

  private final static String VERSION_NUMBER_DESC = "A$#";

  private final static String DOCDATE_FIRST_VERSION_DESC = "A$%";

  private final static String DOCDATE_PREVIOUS_VERSION_DESC = "A$-";
  
  private final static int VERSION_PKEY_POS = 0;

  private final static int VERSION_NUMBER_POS = 1;

  private final static int DOCDATE_FIRST_VERSION_POS = 2;

  private final static int DOCDATE_PREVIOUS_VERSION_POS = 3;

  /**
   * Slot order follows the *_POS constants; a null slot means that value is unset.
   */
  private ArchivDescriptor[] descs = new ArchivDescriptor[4];

  public VersionDescription()
  {

  }

  public boolean isValid()
  {

    for (int i = 0; i < descs.length; i++)
    {
      if (descs[i] == null)
      {
        return false;
      }
    }
    return true;
  }

  public boolean isEmpty()
  {
    for (int i = 0; i < descs.length; i++)
    {
      if (descs[i] != null)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * After init every slot is set, so isValid is true. Both date descriptors get the same string
   * because this is the first version.
   */
  public void init(DocumentID firstID)
  {
    descs[VERSION_PKEY_POS] = new ArchivDescriptor(VERSION_PKEY_DESC, firstID
        .getPrimaryKey());

    descs[VERSION_NUMBER_POS] = new ArchivDescriptor(VERSION_NUMBER_DESC,
        "00000");

    descs[DOCDATE_FIRST_VERSION_POS] = new ArchivDescriptor(
        DOCDATE_FIRST_VERSION_DESC, firstID.getDocumentDateString());
    descs[DOCDATE_PREVIOUS_VERSION_POS] = new ArchivDescriptor(
        DOCDATE_PREVIOUS_VERSION_DESC, firstID.getDocumentDateString());

  }

  /**
   * Parses the stored string, so "00042" gives 42, and returns 0 when the slot is unset. A
   * non-numeric value makes Integer.parseInt throw NumberFormatException.
   */
  public int getVersionNumber()
  {
    return (descs[VERSION_NUMBER_POS] != null) ? Integer
        .parseInt(descs[VERSION_NUMBER_POS].getStringValues()[0]) : 0;
  }
  
  /**
   * Returns the raw stored string, e.g. "00042", or "0" when unset.
   */
  public String getVersionNo()
  {
    return (descs[VERSION_NUMBER_POS] != null) ? descs[VERSION_NUMBER_POS].getStringValues()[0] : "0";
  }

  /**
   * Pads to five digits: 42 becomes "00042". A value with more than five digits, such as 123456,
   * is stored whole, because fillLeft adds nothing when no padding is needed.
   */
  public void setVersionNumber(int version)
  {
    descs[VERSION_NUMBER_POS] = new ArchivDescriptor(VERSION_NUMBER_DESC, fillLeft(
        Integer.toString(version), 5, '0'));
  }

  public String getVersionPKey()
  {
    return (descs[VERSION_PKEY_POS] != null) ? descs[VERSION_PKEY_POS]
        .getStringValues()[0] : null;
  }

  public void setVersionPKey(String pKey)
  {
    descs[VERSION_PKEY_POS] = new ArchivDescriptor(VERSION_PKEY_DESC, pKey);
  }

  /**
   * Parses the stored yyyyMMdd string with SimpleDateFormat in the default time zone. It returns
   * null when the slot is unset and wraps a ParseException in FormatException.
   */
  public Date getFirstDocDate() throws FormatException
  {
    if (descs[DOCDATE_FIRST_VERSION_POS] != null)
    {
      String dateStr = descs[DOCDATE_FIRST_VERSION_POS].getStringValues()[0];
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
      try
      {
        return formatter.parse(dateStr);
      } catch (ParseException e)
      {
        throw new FormatException(e);
      }
    } else
    {
      return null;
    }
  }

  /**
   * Returns the stored string as is, without parsing or a null check on the slot.
   */
  public String getFirstDocDateAsString() throws FormatException
  {
    return descs[DOCDATE_FIRST_VERSION_POS].getStringValues()[0];
  }

  /**
   * Formats in the default time zone and keeps only year, month and day, so the time of day is
   * lost.
   */
  public void setFirstDocDate(Date date)
  {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
      descs[DOCDATE_FIRST_VERSION_POS] = new ArchivDescriptor(
          DOCDATE_FIRST_VERSION_DESC, formatter.format(date));
  }

  public Date getPrevDocDate() throws FormatException
  {
    if (descs[DOCDATE_PREVIOUS_VERSION_POS] != null)
    {
      String dateStr = descs[DOCDATE_PREVIOUS_VERSION_POS].getStringValues()[0];
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
      try
      {
        return formatter.parse(dateStr);
      } catch (ParseException e)
      {
        throw new FormatException(e);
      }
    } else
    {
      return null;
    }
  }

  public void setPrevDocDate(Date date)
  {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
      descs[DOCDATE_PREVIOUS_VERSION_POS] = new ArchivDescriptor(
          DOCDATE_PREVIOUS_VERSION_DESC, formatter.format(date));
  }

  /**
   * Returns null when desc carries one of the four version keys and has replaced that slot; any
   * other key is returned unchanged for the caller.
   */
  public ArchivDescriptor filterKey(ArchivDescriptor desc)
  {
    if (desc.getKey().equals(VERSION_PKEY_DESC))
    {
      descs[VERSION_PKEY_POS] = desc;
      return null;
    } else if (desc.getKey().equals(VERSION_NUMBER_DESC))
    {
      descs[VERSION_NUMBER_POS] = desc;
      return null;
    } else if (desc.getKey().equals(DOCDATE_FIRST_VERSION_DESC))
    {
      descs[DOCDATE_FIRST_VERSION_POS] = desc;
      return null;
    } else if (desc.getKey().equals(DOCDATE_PREVIOUS_VERSION_DESC))
    {
      descs[DOCDATE_PREVIOUS_VERSION_POS] = desc;
      return null;
    }
    return desc;
  }

  /**
   * Returns the internal array itself, unset slots included as nulls, so a caller that writes into
   * it changes this object.
   */
  public ArchivDescriptor[] getDescriptorList()
  {
    return descs;
  }

  /**
   * Writes one key=value line per value, or "key EMPTY" for a descriptor without values, and skips
   * unset slots.
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();

    ArchivDescriptor[] list = this.getDescriptorList();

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

  /**
   * Pads on the left: ("42", 5, '0') gives diff 3 and "00042". When diff is zero or negative, the
   * string is returned unchanged.
   */
  private String fillLeft(String str, int len, char value)
  {
    StringBuffer buffer = new StringBuffer();
    int diff = len - str.length();
    for (int i = 0; i < diff; i++)
    {
      buffer.append(value);
    }
    buffer.append(str);
    return buffer.toString();
  }

  @Override
  public boolean isUpToDate()
  {

    for (int i = 0; i < descs.length; i++)
    {
      ArchivDescriptor desc = descs[i];
      if (!desc.isUpToDate())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Skips unset slots and sets the flag on each filled one.
   */
  @Override
  public void setUpToDate(boolean val)
  {
    for (int i = 0; i < descs.length; i++)
    {
      if (descs[i] != null)
      {
        descs[i].setUpToDate(val);
      }
    }
  }

}
