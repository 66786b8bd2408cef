/*
 * Holds literal text from a pattern and checks that the input repeats it. applyFormat reads either
 * a double-quoted string, in which a backslash escapes the next character, or one
 * backslash-escaped character, stores it in text and moves the position past it. parseString then
 * matches the input against text, allowing '?' and '*', and format appends text.
 */
package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;
import java.text.ParsePosition;

/**
 * This class is for internal use only.<br>
 * It can be changed or removed with no advance notice.
 */
public class SerLiteralFormat extends SerFormat
{

  private static final long serialVersionUID = -4494965644737499970L;

  public SerLiteralFormat(String p_Str, ParsePosition p_Pos)
      throws ParseException
  {
    applyFormat(p_Str, p_Pos);
  }

  public int getType()
  {
    return LITERAL;
  }

  public void applyFormat(String p_Str, ParsePosition p_Pos)
      throws ParseException
  {
    if (null == p_Str)
    {
      return;
    }
    int pos = 0;
    if (p_Pos != null)
    {
      pos = p_Pos.getIndex();
    }
    if ((p_Str.length() <= pos))
    {
      throw new ParseException("string too short", pos);
    }
    StringBuffer sb = new StringBuffer();
    char c = p_Str.charAt(pos++);
    switch (c)
    {
      // The quoted form ends at the next unescaped quote, or at the end of the pattern if none
      // follows; the pattern "a\"b"x yields text a"b and leaves the position on x.
      case '"': // This is a standard literal
        while (p_Str.length() > pos)
        {
          c = p_Str.charAt(pos++);
          if (c == '"')
          {
            break;
          }
          if (c == '\\')
          {
            if (p_Str.length() <= pos)
            {
              throw new ParseException("string too short", pos);
            }
            c = p_Str.charAt(pos++);
          }
          sb.append(c);
        }
        break;
      // Outside quotes a backslash takes exactly one following character as the literal.
      case '\\':
        if (p_Str.length() <= pos)
        {
          throw new ParseException("string too short", pos);
        }
        sb.append(p_Str.charAt(pos++));
        break;
      default:
        throw new ParseException("illegal start of literal: '" + c + "'", pos);
    }
    if (p_Pos != null)
    {
      p_Pos.setIndex(pos);
    }
    text = sb.toString();
  }

  public int getMaxLength()
  {
    return text.length();
  }

  /**
   * Unlike SerDelimiterField, a mismatching non-wildcard character throws immediately with its
   * absolute index; the pattern text is returned even when wildcards matched.
   */
  public String parseString(String p_Str, SerParsePosition p_Pos)
      throws ParseException
  {

    int begin = p_Pos.getIndex();

    // test for wildcards
    wildcards = false;
    int i;
    int end = Math.min(p_Str.length() - begin, getMaxLength());
    for (i = 0; i < end; i++)
    {
      char c = p_Str.charAt(i + begin);
      if (c != text.charAt(i))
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
          throw new ParseException("wrong literal value", i + begin);
      }
    }

    // Check, if input valid
    p_Pos.setIndex(begin + i);
    // A short input fails here unless a '*' set done, for example literal "ab" against remaining
    // input "a".
    if (!p_Pos.isDone() && i < getMaxLength())
    {
      throw new ParseException("wrong literal value", i + begin);
    }
    return text;
  }

  public StringBuffer format(StringBuffer p_InBuf)
  {
    if (null == p_InBuf)
    {
      return null;
    }
    return p_InBuf.append(text);
  }
}
