package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;

/**
 * This class is for internal use only.<br>
 * It can be changed or removed with no advance notice.
 */
public abstract class SerIntField extends SerFormatField
{

  private static final long serialVersionUID = 9011085981216480065L;

  /**
   * The value is kept between parses. A parse that meets wildcards leaves it unchanged.
   */
  protected long value;

  public SerIntField(int p_Type, int p_Length)
  {
    length = p_Length;
    type = p_Type;
  }

  public String getValue()
  {
    return Long.toString(value);
  }

  public void setValue(long p_Value)
  {
    value = p_Value;
  }

  public boolean isDelimiter()
  {
    return false;
  }

  public long getIntValue()
  {
    return value;
  }

  public abstract StringBuffer format(StringBuffer p_InBuf);

  public abstract void parse(String p_Value, SerParsePosition p_Pos)
      throws ParseException;

  public abstract boolean isFixed();
}
