/*
 * Mutable IValue wrapper around one float that defaults to 0; Float.toString supplies both its
 * text form and toString.
 */
package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.IFloatValue;

public class FloatValue extends AbstractValue implements IFloatValue
{
  private float value;
  
  public FloatValue()
  {
    this.value=0f;
  }
  
  public FloatValue(float value)
  {
    this.value=value;
  }

  public void setValue(float value)
  {
    this.value=value;  
  }
  
  public float getValue()
  {
    return value;
  }
  
  /**
   * Orders any IFloatValue through Float.compareTo, so NaN sorts above every other value and -0.0f
   * below 0.0f, unlike the < operator; any other type raises ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public int compareTo(Object obj)
  {
    if(!(obj instanceof IFloatValue))
      throw new ClassCastException("Invalid class for comparing. Expected: IFloatValue");
    return new Float(value).compareTo(new Float(((IFloatValue)obj).getValue()));
  }
  
  public String getStringRepresentation()
  {
    return Float.toString(value);
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
