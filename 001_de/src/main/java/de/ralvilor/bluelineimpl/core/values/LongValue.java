/*
 * Mutable IValue wrapper around one long that defaults to 0; Long.toString supplies both its text
 * form and toString.
 */
package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.ILongValue;

public class LongValue extends AbstractValue implements ILongValue
{
  private long value;
  
  public LongValue()
  {
    this.value=0l;
  }
  
  public LongValue(long value)
  {
    this.value=value;
  }

  public void setValue(long value)
  {
  
    this.value=value;  
  }
  
  public long getValue()
  {
    return value;
  }
  
  /**
   * Accepts any ILongValue, not only LongValue, and orders numerically through Long.compareTo, so
   * -5 precedes 3; any other type raises ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public int compareTo(Object obj)
  {
    if(!(obj instanceof ILongValue))
      throw new ClassCastException("Invalid class for comparing. Expected: ILongValue");
    return new Long(value).compareTo(new Long(((ILongValue)obj).getValue()));
  }
  
  public String getStringRepresentation()
  {
    return Long.toString(value);
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
