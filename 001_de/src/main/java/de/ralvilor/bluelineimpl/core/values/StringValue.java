package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.IStringValue;

public class StringValue extends AbstractValue implements IStringValue
{
  private String value;
  
  public StringValue()
  {
    this.value="";
  }
  
  public StringValue(String value)
  {
    this.value=value;
  }
  
  public void setValue(String value)
  {
    this.value=value;  
  }
  
  public String getValue()
  {
    return value;
  }
  
  public int compareTo(Object obj)
  {
    // Strings are ordered as String.compareTo does. Any argument that is not an IStringValue,
    // null included, throws ClassCastException; a null value throws NullPointerException.
    if(!(obj instanceof IStringValue))
      throw new ClassCastException("Invalid class for comparing. Expected: IStringValue");
    return value.compareTo(((IStringValue)obj).getValue());
  }
  
  public String getStringRepresentation()
  {
    return value;
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
