/*
 * Mutable IValue wrapper around one short that defaults to 0; Short.toString supplies both its
 * text form and toString.
 */
package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.IShortValue;

public class ShortValue extends AbstractValue implements IShortValue
{
  private short value;
  
  public ShortValue()
  {
    this.value=(short)0;
  }
  
  public ShortValue(short value)
  {
    this.value=value;
  }

  public void setValue(short value)
  {
    this.value=value;  
  }
  
  public short getValue()
  {
    return value;
  }
  
  /**
   * Accepts any IShortValue, not only ShortValue, and orders numerically through Short.compareTo,
   * so -5 precedes 3; any other type raises ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public int compareTo(Object obj)
  {
    if(!(obj instanceof IShortValue))
      throw new ClassCastException("Invalid class for comparing. Expected: IShortValue");
    return new Short(value).compareTo(new Short(((IShortValue)obj).getValue()));
  }
  
  public String getStringRepresentation()
  {
    return Short.toString(value);
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
