/*
 * Wraps one boolean, false by default, as a comparable value whose text form is "true" or "false".
 */
package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.IBooleanValue;

public class BooleanValue extends AbstractValue implements IBooleanValue
{
  private boolean value;
  
  public BooleanValue()
  {
    this.value=false;
  }
  
  public boolean getValue()
  {
    return value;
  }
  
  public void setValue(boolean value)
  {
    this.value=value;
  }
  
  public int compareTo(Object obj)
  {
    // false sorts before true. Any argument that is not an IBooleanValue, null included, throws
    // ClassCastException.
    if(!(obj instanceof IBooleanValue))
      throw new ClassCastException("Invalid class for comparing. Expected: IBooleanValue");
    // Delegates to Boolean.compareTo: equal values give 0, false against true a negative number,
    // true against false a positive one.
    return new Boolean(value).compareTo(new Boolean(((IBooleanValue)obj).getValue()));
  }
  
  public String getStringRepresentation()
  {
    return String.valueOf(value);
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
