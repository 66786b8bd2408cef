package de.ralvilor.shared.archiv;

/**
 * Six-byte request header: client ID and order ID as 16-bit values, low byte first, followed by
 * the two op code bytes.
 */
public class SimpleHeader
{
  /**
   * Standardgr\u00F6\u00DFe
   */
  protected static final int DEFAULT_SIZE = 6;

  /**
   * Klient der Server-Socket-Verbindung
   */
  private int clientID;

  /**
   * Identifikation dieses Requests
   */
  private int orderID;

  /** das h\u00F6here Byte des Operationscodes */
  private byte opCode;

  /** das niedrigere Byte des Operationscodes */
  private byte zOpCode;

  /**
   * Kontruiert ein {@link SimpleHeader} mit Hilfe von {@link #clientID} und
   * {@link #orderID}.
   *
   * @param clientID
   *            der Klient-ID
   * @param orderID
   *            die Request-ID
   */
  public SimpleHeader(int clientID, int orderID)
  {
    this.clientID = clientID;
    this.orderID = orderID;
  }

  /**
   * @return Liefert die Header-Daten in der fuer den Server bestimmten Form
   *         zurueck.
   */
  public byte[] getRawData()
  {
    byte[] out = new byte[DEFAULT_SIZE];

    // Only the low 16 bits of each ID are written, so 0x1FFFF is sent as 0xFF, 0xFF.
    setBytes4IntIF(out, clientID, 0);
    setBytes4IntIF(out, orderID, 2);

    // Both op code bytes stay zero until their setters are called.
    out[4] = opCode;
    out[5] = zOpCode;
    return out;
  }

  /**
   * Setzt den Client-Identifikator
   *
   * @param id
   *            Id die gesetzt werden muss
   */
  public void setClientID(int id)
  {
    this.clientID = id;
  }

  /**
   * Setzt den Order-Identifikator
   *
   * @param id
   *            Id die gesetzt werden muss
   */
  public void setOrderID(int id)
  {
    this.orderID = id;
  }

  /**
   * Setzt den h\u00F6heren Teil des Operationscodes
   *
   * @param code
   *            Byte, das gesetzt werden soll
   */
  public void setOpCode(byte code)
  {
    this.opCode = code;
  }

  /**
   * Setzt den niederen Teil des Operationscodes
   *
   * @param code
   *            Byte, das gesetzt werden soll
   */
  public void setZOpCode(byte code)
  {
    this.zOpCode = code;
  }

  /**
   * Schreibt die unteren 16 Bit von i (niedriges Byte zuerst) ab pos in data.
   */
  protected void setBytes4IntIF(byte[] data, int i, int pos)
  {
    data[pos] = (byte) (i & 0xFF);
    data[pos + 1] = (byte) ((i >> 8) & 0xFF);
  }

  /**
   * @return Groesse des Headers: 6
   */
  public int getSize()
  {
    return SimpleHeader.DEFAULT_SIZE;
  }
}
