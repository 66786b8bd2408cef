package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Vector;

/**
 * This class implements the format parser.<br>
 * This parser is not intended for general use.<br>
 * This class is part of the internal API of the persistency framework and may be changed without any advance
 * notice.
 */
public class SerFormatParser
{
  private Vector<SerFormat> fields = new Vector<SerFormat>();

  /**
   * Default constructor
   */
  public SerFormatParser()
  {
    super();
  }

  /**
   * Constructor
   * 
   * @param p_Pattern the pattern to parse
   * @throws ParseException
   */
  public SerFormatParser(String p_Pattern) throws ParseException
  {
    applyPattern(p_Pattern);
  }

  /**
   * Replace the list of fields with the fields of the given pattern
   * 
   * @param p_Pattern the pattern to parse
   * @throws ParseException
   */
  public void applyPattern(String p_Pattern) throws ParseException
  {
    // A null pattern keeps the current fields, since the method returns before they are cleared.
    if (null == p_Pattern)
    {
      return;
    }
    // The fields are cleared first, so a pattern that fails partway leaves only the fields built
    // before the error.
    fields.removeAllElements();
    ParsePosition pos = new ParsePosition(0);
    while (pos.getIndex() < p_Pattern.length())
    {
      // Each getInstance call advances pos past the field it built, which is what ends this loop.
      fields.addElement(SerFormat.getInstance(p_Pattern, pos));
    }
  }

  /**
   * Parses the given string against the fields of the pattern
   * 
   * @param p_Str the input to parse
   * @throws ParseException
   */
  public void parseString(String p_Str) throws ParseException
  {
    SerParsePosition pos = new SerParsePosition(0);
    for (int i = 0; i < fields.size(); i++)
    {
      // The last flag must be set before the final field parses, so that a '*' there takes all
      // remaining input.
      if (i + 1 == fields.size())
      {
        pos.setLast(true);
      }
      get(i).parseString(p_Str, pos);
    }
    // input too long
    if (pos.getIndex() < p_Str.length())
      throw new ParseException("input too long", pos.getIndex());
  }

  public StringBuffer format(StringBuffer p_InBuf)
  {
    for (int i = 0; i < fields.size(); i++)
    {
      get(i).format(p_InBuf);
    }
    return p_InBuf;
  }

  public int length()
  {
    return fields.size();
  }

  /**
   * This sums the widths of all fields. A number field counts only its digit positions, not a
   * sign.
   */
  public int getMaxLength()
  {
    int length = 0;
    for (int i = 0; i < fields.size(); i++)
    {
      length += get(i).getMaxLength();
    }
    return length;
  }

  public SerFormat get(int p_Idx)
  {
    return fields.elementAt(p_Idx);
  }
}
