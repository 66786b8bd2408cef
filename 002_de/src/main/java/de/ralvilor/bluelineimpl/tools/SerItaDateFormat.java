/*
 * Pins a SerDateFormat to the pattern "yyyymmdd": the constructor passes it up, and applyPattern
 * ignores its argument and applies the same pattern again.
 */
package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;

public class SerItaDateFormat extends SerDateFormat
{

  private static final long serialVersionUID = 78098150140122880L;

  public static final String ITA_DATE_FORMAT = "yyyymmdd";

  public SerItaDateFormat() throws ParseException
  {
    super(ITA_DATE_FORMAT);
  }

  public final void applyPattern(String p_Pattern) throws ParseException
  {
    super.applyPattern(ITA_DATE_FORMAT, null);
  }

}
