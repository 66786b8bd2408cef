package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;

/**
 * This class is for internal use only.<br>
 * It can be changed or removed with no advance notice.
 */
public class SerFixIntField extends SerIntField
{

  private static final long serialVersionUID = 6665092416161516878L;

  public SerFixIntField(int p_Type, int p_Length)
  {
    super(p_Type, p_Length);
  }

  public boolean isFixed()
  {
    return true;
  }

  public int getMaxLength()
  {
    return length;
  }

  public void parse(String p_Value, SerParsePosition p_Pos)
      throws ParseException
  {
    int begin = p_Pos.getIndex();

    // test for wildcards
    wildcards = false;
    int i;
    int end = Math.min(p_Value.length() - begin, length);
    // Any character other than a digit, '?' or '*' throws at once, reporting the absolute offset
    // of the bad character.
    for (i = 0; i < end; i++)
    {
      char c = p_Value.charAt(begin + i);
      if (!Character.isDigit(c))
      {
        if (c == '?')
          wildcards = true;
        else if (c == '*')
        {
          wildcards = true;
          p_Pos.setDone(true);
          if (p_Pos.isLast())
            i = end;
          else
            i++;
          break;
        }
        else
          throw new ParseException("not a integer value: "
              + p_Value.substring(begin, begin + i), begin + i);
      }
    }

    // Check, if input valid
    p_Pos.setIndex(begin + i);
    // Fewer than length characters is an error unless a '*' set done; with length 4 and remaining
    // input "12" this throws "input too short".
    if (!p_Pos.isDone() && i < length)
      throw new ParseException("input too short", i);
    text = p_Value.substring(begin, begin + i);
    try
    {
      // With wildcards the captured text is kept for format and value keeps whatever the previous
      // parse stored.
      if (wildcards)
        return;
      value = Long.parseLong(text);
    }
    catch (NumberFormatException e)
    {
      // Reached when an earlier field's '*' set done and this field got no characters: the empty
      // text fails Long.parseLong and is turned into a '*' wildcard instead of an error.
      if (!p_Pos.isDone())
        throw new ParseException("not a integer value: " + text, begin + i);
      text = "*";
      wildcards = true;
    }
  }

  public StringBuffer format(StringBuffer p_InBuf)
  {
    if (null == p_InBuf)
    {
      return null;
    }
    if (wildcards)
    {
      return p_InBuf.append(text);
    }
    else
    {
      return p_InBuf.append(SerStringFormatter.padLeft(value, length));
    }
  }

}
