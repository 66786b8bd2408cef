/*
 * Mutable IValue wrapper around one double that defaults to 0; Double.toString supplies both its
 * text form and toString.
 */
package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.IDoubleValue;

public class DoubleValue extends AbstractValue implements IDoubleValue
{
  private double value;
  
  public DoubleValue()
  {
    this.value=0d;
  }
  
  public DoubleValue(double value)
  {
    this.value=value;
  }

  public void setValue(double value)
  {
    this.value=value;  
  }
  
  public double getValue()
  {
    return value;
  }
  
  /**
   * Orders any IDoubleValue through Double.compareTo, so NaN sorts above every other value and
   * -0.0 below 0.0, unlike the < operator; any other type raises ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public int compareTo(Object obj)
  {
    if(!(obj instanceof IDoubleValue))
      throw new ClassCastException("Invalid class for comparing. Expected: IDoubleValue");
    return new Double(value).compareTo(new Double(((IDoubleValue)obj).getValue()));
  }
  
  public String getStringRepresentation()
  {
    return Double.toString(value);
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
