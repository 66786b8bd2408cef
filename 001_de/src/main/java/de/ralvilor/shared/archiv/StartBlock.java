package de.ralvilor.shared.archiv;

/**
 * Datenstruktur fuer den Start-Block
 */
public class StartBlock
{
  /** die Nutzdaten des Start-Blocks */
  byte[] data;

  /**
   * konstruiert einen Start-Block fuer eine Anfrage an den Server
   */
  public StartBlock()
  {
    this.data = new byte[12];

    // Bytes 6-7 and 10-11 are 16-bit lengths, low byte first, set later by setBlockLen and
    // setDataBlockLen.
    data[0] = 85; // 55
    data[1] = -86; // aa
    data[2] = (byte) 165;
    data[3] = (byte) 165;
    data[4] = -16; // f0
    data[5] = -16; // f0
    data[6] = 2;
    data[7] = 0;
    data[8] = 24;
    data[9] = 0;
    data[10] = 2;
    data[11] = 0;
  }

  /**
   * setzt die Länge der Daten, die in diesem Paket and den Server übergeben
   * werden sollen
   *
   * @param blockLen
   *            die BlockLänge.
   */
  public void setBlockLen(int blockLen)
  {
    // Bits above 16 are dropped; for example 300 is stored as 0x2C, 0x01.
    data[6] = this.getLowByte(blockLen);
    data[7] = this.getHighByte(blockLen);
  }

  /**
   * liefert das niedrige Byte des Wertes
   *
   * @param i
   *            der Wert
   * @return das niedrige Byte von i
   */
  private byte getLowByte(int i)
  {
    // byteValue keeps only the low 8 bits, so 0xF0 becomes -16.
    return (new Integer(i & 0xFF)).byteValue();
  }

  /**
   * liefert das zweitniedrigste Byte des Wertes
   *
   * @param i
   *            der Wert
   * @return die Bits 8 bis 15 von i
   */
  private byte getHighByte(int i)
  {
    return (new Integer((i >> 8) & 0xFF)).byteValue();
  }

  /**
   * setzt die Länge, mit der die Daten im Startblock angegeben werden
   *
   * @param blockLen
   *            die Laenge die anzugeben ist
   */
  public void setDataBlockLen(int blockLen)
  {
    data[10] = this.getLowByte(blockLen);
    data[11] = this.getHighByte(blockLen);
  }

  /**
   * liefert die Nutzdaten dieses StartBlocks
   */
  public byte[] getData()
  {
    return data;
  }

  /**
   * liefert die Gesamtlaenge der Daten dieses StartBlocks
   */
  public int getLength()
  {
    return data.length;
  }

}
