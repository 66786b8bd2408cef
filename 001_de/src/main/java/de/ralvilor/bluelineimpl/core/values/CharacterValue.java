/*
 * Mutable IValue wrapper around one char that defaults to the zero char; its text form, which
 * toString reuses, is that single character.
 */
package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.ICharacterValue;

public class CharacterValue extends AbstractValue implements ICharacterValue
{
  private char value;
  
  public CharacterValue()
  {
    this.value=(char)0;
  }
  
  public CharacterValue(char value)
  {
    this.value=value;    
  }
  
  public void setValue(char value)
  {
    this.value=value;  
  }
  
  public char getValue()
  {
    return value;
  }
  
  /**
   * Accepts any ICharacterValue and orders by UTF-16 code unit, so 'A' (65) sorts before 'a' (97);
   * any other type raises ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public int compareTo(Object obj)
  {
    if(!(obj instanceof ICharacterValue))
      throw new ClassCastException("Invalid class for comparing. Expected: ICharacterValue");
    return new Character(value).compareTo(new Character(((ICharacterValue)obj).getValue()));
  }
  
  /**
   * Builds a one-character string from the wrapped char.
   */
  @SuppressWarnings("deprecation")
  public String getStringRepresentation()
  {
    return new String(new char[]{value});
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
