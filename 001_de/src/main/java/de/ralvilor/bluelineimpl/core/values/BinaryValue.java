package de.ralvilor.bluelineimpl.core.values;

import com.sytavia.blueline.IBinaryValue;

public class BinaryValue extends AbstractValue implements IBinaryValue
{
  private byte[] value;
  
  public BinaryValue()
  {
    this.value=new byte[0];
  }
  
  public byte[] getValue()
  {
    return value;
  }
  
  public int compareTo(Object obj)
  {
    // Compares byte by byte as unsigned values; if one array is the start of the other, the
    // shorter one sorts first. Any argument that is not an IBinaryValue, null included, throws
    // ClassCastException.
    if(!(obj instanceof IBinaryValue))
      throw new ClassCastException("Invalid class for comparing. Expected: IBinaryValue");
    byte[] other=((IBinaryValue)obj).getValue();
    for(int i=0;i<value.length && i<other.length;i++)
    {
      if(value[i]!=other[i])
        return (value[i]&0xff)-(other[i]&0xff);
    }
    return value.length-other.length;
  }
  
  public String getStringRepresentation()
  {
    // The bytes are decoded with the platform default charset, the reverse of String.getBytes().
    return new String(value);
  }
  
  public String toString()
  {
    return getStringRepresentation();
  }
}
