/*
 * Base of the pattern-driven field formats and the factory that builds them. getInstance looks at
 * the character at the ParsePosition, maps it through DETECTFORMAT to a type, reads an optional
 * repeat count and hands the pattern to the matching subclass constructor, which moves the
 * position past its own part. Subclasses then consume input through parseString with a shared
 * SerParsePosition and append their result with format(StringBuffer).
 */
package de.ralvilor.bluelineimpl.tools;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * The base class for formatted fields.<br>
 * This class provides most of the functionality for the format parser and must be extended to implement support
 * for a new field format.
 */
public abstract class SerFormat extends Format
{

  private static final long serialVersionUID = 5189608750790424355L;

  protected String text = null;

  protected boolean wildcards = false;

  public static final int REPEAT = 0;

  public static final int LITERAL = 1;

  public static final int NUMBER = 2;

  public static final int STRING = 3;

  public static final int DATE = 4;

  public static final int TIME = 5;

  /**
   * The array index is the type constant, REPEAT 0 through TIME 5, so the order must match; lookup
   * is on the lowercased character, so 'D' and 'd' both select DATE.
   */
  public static final String[] DETECTFORMAT =
  { "*", "\\\"", "-+#09", "@<>&[]", "dwmqy", "hnsc" };

  public static final int WILDCARD_NONE = 0;

  public static final int WILDCARD_DONE = 1;

  public static final int WILDCARD_FOUND = 2;

  /**
   * Returns the buffer untouched, and parseObject returns its input, so the java.text.Format entry
   * points do no work here.
   */
  public final StringBuffer format(Object p_Obj, StringBuffer p_Buf,
      FieldPosition p_Pos)
  {
    return p_Buf;
  }

  public final Object parseObject(String p_Str, ParsePosition p_Pos)
  {
    return p_Str;
  }

  public static SerFormat getInstance(String p_Pattern, ParsePosition p_Pos)
      throws java.lang.IndexOutOfBoundsException, ParseException
  {
    int repeat = REPEAT;
    // A repeat count only sets the local repeat and loops again, so "*3*9" yields a
    // SerNumberFormat with repeat 3; a pattern that ends right after a count leaves the loop and
    // throws IndexOutOfBoundsException.
    while (p_Pos.getIndex() < p_Pattern.length())
    {
      switch (getFormatType(p_Pattern.charAt(p_Pos.getIndex())))
      {
        case REPEAT:
          repeat = getRepeat(p_Pattern, p_Pos);
          break;
        case LITERAL:
          return new SerLiteralFormat(p_Pattern, p_Pos);
        case NUMBER:
          return new SerNumberFormat(p_Pattern, p_Pos, repeat);
        case STRING:
          return new SerStringFormat(p_Pattern, p_Pos, repeat);
        case DATE:
          return new SerDateFormat(p_Pattern, p_Pos);
        case TIME:
          return new SerTimeFormat(p_Pattern, p_Pos);
        default:
          throw new ParseException("wrong input", p_Pos.getIndex());
      }
    }
    throw new java.lang.IndexOutOfBoundsException("wrong input");
  }

  public abstract String parseString(String p_Str, SerParsePosition p_Pos)
      throws ParseException;

  public abstract StringBuffer format(StringBuffer p_InBuf);

  public abstract int getMaxLength();

  public abstract int getType();

  protected static int getFormatType(char p_Char)
  {
    char c = Character.toLowerCase(p_Char);
    for (int i = 0; i < DETECTFORMAT.length; i++)
    {
      if (-1 != DETECTFORMAT[i].indexOf(c))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Starts on the opening '*', scans digits up to the closing '*' and parses them; for "*12*9" at
   * index 0 it returns 12 and moves the index to 4, onto the '9'. A non-digit or the end of the
   * pattern before the closing '*' throws.
   */
  protected static int getRepeat(String p_Str, ParsePosition p_Pos)
      throws ParseException
  {
    int pos = p_Pos.getIndex();
    char c;
    do
    {
      pos++;
      if (pos >= p_Str.length()) throw new ParseException(
          "unterminated repeat count", pos);
      c = p_Str.charAt(pos);
      if (c == '*')
      {
        int count = Integer.parseInt(p_Str.substring(p_Pos.getIndex() + 1, pos));
        p_Pos.setIndex(pos + 1); // skip '*'
        return count;
      }
    }
    while (Character.isDigit(c));

    throw new ParseException("not a digit: " + c, pos);
  }

  /**
   * Reports whichever wildcard comes first: "1*?" gives WILDCARD_DONE and "1?*" gives
   * WILDCARD_FOUND.
   */
  protected int testWildcard(String p_Value)
  {
    for (int i = 0; i < p_Value.length(); i++)
    {
      if (p_Value.charAt(i) == '*')
      {
        return WILDCARD_DONE;
      }
      if (p_Value.charAt(i) == '?')
      {
        return WILDCARD_FOUND;
      }
    }
    return WILDCARD_NONE;
  }
}
