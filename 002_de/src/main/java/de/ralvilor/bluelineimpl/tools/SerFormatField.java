/*
 * Abstract base of a parsed field, holding the length and type given at construction plus the
 * input text and wildcard flag that a subclass's parse fills in and its format reads back, as
 * SerDelimiterField and SerFixIntField do.
 */
package de.ralvilor.bluelineimpl.tools;

import java.io.Serializable;
import java.text.ParseException;

public abstract class SerFormatField implements Serializable
{
  private static final long serialVersionUID = 3664183471071548440L;

  protected int length;

  protected int type;

  protected String text = null;

  protected boolean wildcards = false;

  public int getLength()
  {
    return length;
  }

  public int getType()
  {
    return type;
  }

  public abstract boolean isFixed();

  public abstract int getMaxLength();

  public abstract String getValue();

  public abstract boolean isDelimiter();

  public abstract void parse(String p_Value, SerParsePosition p_Pos)
      throws ParseException;

  public abstract StringBuffer format(StringBuffer p_InBuf);

  /**
   * True only after a parse that met '?' or '*'; each of those subclasses resets it at the start
   * of parse.
   */
  public boolean hasWildcards()
  {
    return wildcards;
  }

}
