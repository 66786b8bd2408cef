package de.ralvilor.bluelineimpl.tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility class for handling dates according to the persistency framework<br>
 * This class provides methods to store date and time values in the framework's format and different Java Date
 * utility methods.<br>
 * The external date format is defined as "yyyyMMdd" and "HHmmss" accordingly.<br>
 * This class is part of the internal API of the persistency framework and may be changed without any advance
 * notice.
 */
public class SerDateUtil
{
  /**
   * Shared across all callers of guessYear, so it is only used inside a synchronized block on
   * itself.
   */
  private static Calendar mCalendar = new GregorianCalendar();

  /**
   * SimpleDateFormat instances are not thread-safe, so every use of these shared formats locks on
   * the instance first. All three use the default time zone.
   */
  private static DateFormat serTimeFormat = new SimpleDateFormat("HHmmss");

  private static DateFormat serDateFormat = new SimpleDateFormat("yyyyMMdd");

  private static DateFormat serDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

  /**
   * Guess the full year for the given year.<br>
   * 2 digits -> year within 75 years before and 24 years after the current year<br>
   * 3 digits -> the first digit is dropped<br>
   * 4 digits -> year unchanged<br>
   * 
   * @param p_strYear year to guess a century for
   * @return guessed year
   * @throws Exception on String parse errors or unsupported length
   */
  public static int guessYear(String p_strYear) throws Exception
  {
    // The whole string is parsed before its length is checked, so non-numeric input fails here
    // with a NumberFormatException.
    int iYear = new Integer(p_strYear).intValue();
    switch (p_strYear.length())
    {
      case 4:
        break; // nothing to do here

      case 3:
        // drop the leading digit
        iYear = new Integer(p_strYear.substring(1)).intValue();
        break;

      case 2:
        synchronized (mCalendar)
        {
          // compute current year
          mCalendar.setTime(new Date());
          int iThisYear = mCalendar.get(Calendar.YEAR);
          // the result lies in the window from 75 years ago to 24 years ahead
          int iStartYear = iThisYear - 75;
          // Example for a current year of 2024: the start year is 1949, iStart is 49 and the end
          // year is 2048. "80" is above 49 and gives 1900 + 80 = 1980. "30" gives 2000 + 30 =
          // 2030.
          int iStart = (iThisYear - 75) % 100;
          int iEndYear = iThisYear + 24;
          int iCentury;

          if (iYear >= iStart)
          {
            iCentury = iStartYear - (iStartYear % 100);
          }
          else
          {
            iCentury = iEndYear - (iEndYear % 100);
          }
          iYear += iCentury;
        }
        break;
      default:
        throw new Exception("Exception while parsing year");
    }
    return iYear;
  }

  /**
   * Compute the decimal serial date format of the date.<br>
   * This method computes the compatible decimal date format to store a java.util.Date.
   * 
   * @param p_Date a java Date to convert into serial format
   * @return compatible decimal date.
   */
  public static double dateToSerDate(Date p_Date)
  {
    // 25569 is the serial day number of Jan 1st 1970
    return 25569L + (p_Date.getTime() / (1000d * 3600d * 24d));
  }

  /**
   * Convert a decimal date to java Date.<br>
   * This method computes the java Date representation of the decimal serial date format.
   * 
   * @param pbSerDate Decimal date to convert.
   * @return standard Date
   */
  public static Date serDateToDate(double pbSerDate)
  {
    double p_bSerDate = pbSerDate;
    // The fractional part of the serial day survives as time of day: 25569.5 gives 43,200,000 ms,
    // which is noon UTC on Jan 1st 1970.
    p_bSerDate -= 25569;
    p_bSerDate *= 86400000;
    // The cast truncates toward zero, so parts of a millisecond are dropped.
    return new Date((long) p_bSerDate);
  }

  /**
   * Parse serDate and serTime into java.util.Date
   * 
   * @param serDateTime format: yyyyMMddHHmmss (20051109193615)
   * @return java.util.Date
   */
  public static Date parseDateTime(String serDateTime)
  {
    try
    {
      // The lock is needed because the format is shared between threads.
      synchronized (serDateTimeFormat)
      {
        return serDateTimeFormat.parse(serDateTime);
      }
    }
    catch (ParseException pX)
    {
      // Unparsable input yields null rather than an exception, so callers must check the result.
      return null;
    }
  }

  /**
   * Parse serDate into java.util.Date
   * 
   * @param serDate format: yyyyMMdd (20051109)
   * @return java.util.Date
   */
  public static Date parseDate(String serDate)
  {
    try
    {
      synchronized (serDateFormat)
      {
        return serDateFormat.parse(serDate);
      }
    }
    catch (ParseException pX)
    {
      return null;
    }
  }

  /**
   * Parse serTime into java.util.Date
   * 
   * @param serTime format: HHmmss (193615)
   * @return java.util.Date
   */
  public static Date parseTime(String serTime)
  {
    try
    {
      synchronized (serTimeFormat)
      {
        return serTimeFormat.parse(serTime);
      }
    }
    catch (ParseException pX)
    {
      return null;
    }
  }
  
  /**
   * Formats the given date to the compatible date format: yyyyMMdd
   * 
   * @param date the date to format
   * @return String
   */
  public static String toSerDateString(final Date date)
  {
    // Formatting uses the same shared format as parseDate, so it locks on the same object.
    synchronized (serDateFormat)
    {
      return serDateFormat.format(date);
    }
  }
}
