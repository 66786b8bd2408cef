/*
 * Mutable IValue wrapper around one byte that defaults to 0; its toString reuses
 * getStringRepresentation, which gives the decimal text of the byte.
 */
package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.IByteValue;

public class ByteValue extends AbstractValue implements IByteValue
{
  private byte value;
  
  public ByteValue()
  {
    this.value=(byte)0;
  }
  
  public ByteValue(byte value)
  {
    this.value=value;
  }
  
  public void setValue(byte value)
  {
    this.value=value;  
  }
  
  public byte getValue()
  {
    return value;
  }
  
  /**
   * Accepts any IByteValue, not only ByteValue, and orders by signed byte value, so -1 sorts
   * before 127; any other type raises ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public int compareTo(Object obj)
  {
    if(!(obj instanceof IByteValue))
      throw new ClassCastException("Invalid class for comparing. Expected: IByteValue");
    return new Byte(value).compareTo(new Byte(((IByteValue)obj).getValue()));
  }
  
  public String getStringRepresentation()
  {
    return Byte.toString(value);
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
