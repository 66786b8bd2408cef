/*
 * Mutable IValue wrapper around a Date, paired with its own SimpleDateFormat that drives
 * getStringRepresentation and toString. Both constructors install the pattern yyyyMMdd, which
 * gives a four-digit year, a two-digit month and a two-digit day; setDateFormat replaces it.
 */
package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.IDateValue;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateValue extends AbstractValue implements IDateValue
{
  private Date value;
  private SimpleDateFormat formatter;
  
  public DateValue()
  {
    super();
    this.formatter=new SimpleDateFormat("yyyyMMdd");
    // Defaults to the moment of construction.
    this.value=new Date();  
  }
  
  public DateValue(Date value)
  {
    super();
    this.formatter=new SimpleDateFormat("yyyyMMdd");  
    this.value=value;
  }
  
  public void setValue(Date value)
  {
    this.value=value;  
  }
  
  public Date getValue()
  {
    return value;
  }
  
  /**
   * Creates a new formatter on each call; a malformed pattern makes the SimpleDateFormat
   * constructor throw IllegalArgumentException.
   */
  public void setDateFormat(String format)
  {
    this.formatter=new SimpleDateFormat(format);
  }
  
  /**
   * Orders any IDateValue by the time of its wrapped Date, earlier first; any other type raises
   * ClassCastException.
   */
  public int compareTo(Object obj)
  {
    if(!(obj instanceof IDateValue))
      throw new ClassCastException("Invalid class for comparing. Expected: IDateValue");
    return value.compareTo(((IDateValue)obj).getValue());
  }
  
  public String getStringRepresentation()
  {
    return formatter.format(value);
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
