/*
 * Matches and reproduces a fixed delimiter text inside a sequence of fields. parse compares the
 * input at the shared SerParsePosition index against the stored pattern character by character,
 * accepts '?' as a one-character wildcard and '*' as the end of matching, then advances the index.
 * format later appends either the pattern itself or, after a wildcard, the text that parse
 * captured, so parse must run before format.
 */
package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;

/**
 * This class is for internal use only.<br>
 * It can be changed or removed with no advance notice.
 */
public class SerDelimiterField extends SerFormatField
{

  private static final long serialVersionUID = 1141508142727953307L;

  private String value;

  public SerDelimiterField(String p_Pattern, int p_Type)
  {
    value = p_Pattern;
    length = p_Pattern.length();
    type = p_Type;
  }

  public boolean isFixed()
  {
    return true;
  }

  public boolean isDelimiter()
  {
    return true;
  }

  public String getValue()
  {
    return value;
  }

  public int getMaxLength()
  {
    return value.length();
  }

  public void parse(String p_Value, SerParsePosition p_Pos)
      throws ParseException
  {
    int begin = p_Pos.getIndex();
    // test for wildcards
    wildcards = false;
    int i;
    // The window is capped by the remaining input, so a short input ends the loop early and is
    // rejected below unless a '*' has set done.
    int end = Math.min(p_Value.length() - begin, length);
    for (i = 0; i < end; i++)
    {
      char c = p_Value.charAt(i + begin);
      // Any other differing character breaks the loop with i below length, which makes the check
      // after the loop throw.
      if (c != value.charAt(i))
      {
        if (c == '?')
          wildcards = true;
        else if (c == '*')
        {
          wildcards = true;
          p_Pos.setDone(true);
          // As the last field '*' takes the whole window (i = end); otherwise only the '*' itself
          // is consumed so the next field starts right after it.
          if (p_Pos.isLast())
            i = end;
          else
            i++;
          break;
        }
        else
          break;
      }
    }

    // Check, if input valid
    p_Pos.setIndex(begin + i);
    if (!p_Pos.isDone() && i < length)
      throw new ParseException("missmatching delimiter value: " + value + "<->"
          + p_Value, i);
    text = p_Value.substring(begin, begin + i);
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
    return p_InBuf.append(value);
  }
}
