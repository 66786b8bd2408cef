/*
 * Describes a numeric field by a run of pattern characters, then parses and formats values against
 * it. applyPattern takes an optional leading sign ('+' forces one, '-' allows one) and counts
 * digit characters: '9' is required, '0' optional and adds padding, '#' optional, with the repeat
 * count applied to the first character only. parseString reads digits from the shared position and
 * checks minimum length, sign, zero and maximum length before storing value; format writes value
 * back with the padding chosen by the pattern.
 */
package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;
import java.text.ParsePosition;

/**
 * This class is for internal use only.<br>
 * It can be changed or removed with no advance notice.
 */
public class SerNumberFormat extends SerFormat
{

  private static final long serialVersionUID = -8057295364574482942L;

  public static final int FORCE_SIGN = 1;

  public static final int SIGNED = 2;

  public static final int PAD_LEFT = 1;

  public static final int PAD_RIGHT = 2;

  public static final int PAD_NO = -1;

  private long value;

  private int length = 0;

  private int minLength = 0;

  private int padTo = 0;

  private int pad = PAD_NO;

  private int sign = 0;

  public SerNumberFormat()
  {
  }

  public SerNumberFormat(String p_Str) throws ParseException
  {
    applyPattern(p_Str, null, 0);
  }

  public SerNumberFormat(String p_Str, ParsePosition p_Pos, int p_Repeat)
      throws ParseException
  {
    applyPattern(p_Str, p_Pos, p_Repeat);
  }

  /**
   * Example: "*2*09" arrives at '0' with repeat 2, giving padTo 2, length 2 and pad PAD_LEFT; the
   * '9' adds one more, ending at length 3, padTo 3, minLength 1. A pattern whose first digit
   * character is '9' gets PAD_RIGHT instead.
   */
  public void applyPattern(String p_Pattern, ParsePosition p_Pos, int p_Repeat)
      throws ParseException
  {
    if (null == p_Pattern)
    {
      return;
    }
    if (p_Pos == null)
    {
      p_Pos = new ParsePosition(0);
    }
    boolean first = true;
    int repeat = (p_Repeat > 0) ? p_Repeat : 1;
    boolean done = false;
    int pos;
    for (pos = p_Pos.getIndex(); !done && pos < p_Pattern.length(); pos++)
    {
      char c = p_Pattern.charAt(pos);
      switch (c)
      {
        case '9':
          length += repeat;
          minLength += repeat;
          padTo += repeat;
          if (first)
          {
            first = false;
            pad = PAD_RIGHT;
          }
          break;
        case '0':
          if (pad == PAD_NO)
            pad = PAD_LEFT;
          padTo += repeat;
          // fall through: '0' also counts as a digit position
        case '#':
          length += repeat;
          first = false;
          break;
        case '+':
          // A sign counts only before any digit character; after one it ends the field.
          if (!first)
          {
            done = true;
          }
          else
          {
            sign = FORCE_SIGN;
          }
          break;
        case '-':
          if (!first)
          {
            done = true;
          }
          else
          {
            sign = SIGNED;
          }
          break;
        default:
          done = true;
          // Step back so the loop's pos++ leaves this character for the next field of the pattern.
          pos--;
          break;
      }
      repeat = 1;
    }
    if (pos == p_Pos.getIndex())
    {
      throw new ParseException("invalid number format string", pos);
    }
    p_Pos.setIndex(pos);
  }

  public int getType()
  {
    return NUMBER;
  }

  /**
   * A leading '+' is skipped by moving begin, so it never reaches text; a leading '-' stays in
   * text and widens the window by one. With length 3 and input "-42" the text is "-42", value -42
   * and realLength 2.
   */
  public String parseString(String p_Str, SerParsePosition p_Pos)
      throws ParseException
  {
    int begin = p_Pos.getIndex();
    wildcards = false;
    boolean signed = false;

    int end = Math.min(p_Str.length() - begin, length);
    int i;

    // test for wildcards
    for (i = 0; i < end; i++)
    {
      char c = p_Str.charAt(begin + i);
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
        else if (i > 0 || signed)
        {
          break;
        }
        else if (c == '+')
        {
          begin++;
          end = Math.min(p_Str.length() - begin, length);
          i--;
          signed = true;
        }
        else if (c == '-')
        {
          end = Math.min(p_Str.length() - begin, length + 1);
          signed = true;
        }
        else
        {
          break;
        }
      }
    }

    // Check, if input valid
    p_Pos.setIndex(begin + i);
    text = p_Str.substring(begin, begin + i);
    // Only the '9' positions are required: with pattern "9##" an empty input fails but "5" passes.
    if (!p_Pos.isDone() && text.length() < minLength)
    {
      throw new ParseException("value too short", begin);
    }
    // FORCE_SIGN needs a '+' or '-' at the start of the input.
    if (sign == FORCE_SIGN && (!signed))
    {
      throw new ParseException("missing sign", begin);
    }

    if (wildcards)
      return text;

    // test value
    try
    {
      value = Long.parseLong(text);
    }
    catch (NumberFormatException e)
    {
      if (!p_Pos.isDone())
      {
        throw new ParseException("not a integer value: " + text, begin + i);
      }
      text = "*";
      wildcards = true;
      return text;
    }

    // Check for valid value
    if (pad == SerNumberFormat.PAD_RIGHT && value == 0)
    {
      throw new ParseException("zero value not allowed", begin);
    }

    // Check for too long value
    int realLength = (value < 0) ? (text.length() - 1) : (text.length());
    if (realLength > length)
    {
      throw new ParseException("value too long", begin);
    }
    return text;
  }

  public int getMaxLength()
  {
    return length;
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
    if (sign == FORCE_SIGN && value >= 0)
    {
      p_InBuf.append('+');
    }
    // PAD_RIGHT passes the digits, padTo and '0' to padRight, PAD_LEFT passes value and padTo to
    // padLeft, and no padding appends the plain number; the forced '+' is added only for zero and
    // positive values because negatives already carry '-'.
    if (pad == PAD_RIGHT)
    {
      p_InBuf.append(SerStringFormatter.padRight(Long.toString(value), padTo, '0'));
    }
    else if (pad == PAD_LEFT)
    {
      p_InBuf.append(SerStringFormatter.padLeft(value, padTo));
    }
    else
    {
      p_InBuf.append(value);
    }
    return p_InBuf;
  }
}
