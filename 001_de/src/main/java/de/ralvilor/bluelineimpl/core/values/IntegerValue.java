/*
 * Mutable IValue wrapper around one int that defaults to 0; Integer.toString supplies both its
 * text form and toString.
 */
package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.IIntegerValue;

public class IntegerValue extends AbstractValue implements IIntegerValue
{
  private int value;
  
  public IntegerValue()
  {
    this.value=0;
  }
  
  public IntegerValue(int value)
  {
    this.value=value;
  }
  
  public void setValue(int value)
  {
    this.value=value;  
  }
  
  public int getValue()
  {
    return value;
  }

  /**
   * Accepts any IIntegerValue, not only IntegerValue, and orders numerically through
   * Integer.compareTo, so -5 precedes 3; any other type raises ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public int compareTo(Object obj)
  {
    if(!(obj instanceof IIntegerValue))
      throw new ClassCastException("Invalid class for comparing. Expected: IIntegerValue");
    return new Integer(value).compareTo(new Integer(((IIntegerValue)obj).getValue()));
  }
  
  public String getStringRepresentation()
  {
    return Integer.toString(value);
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
