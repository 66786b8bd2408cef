/*
 * Reads one answer block from a server stream. A 10-byte signature comes first; its first byte
 * must be 85, and its bytes 7 (high) and 6 (low) give the block length. readBlock then fills
 * exactly that many bytes into data, whose offsets 8, 9 and 25 the accessors return as unsigned
 * opcode values. When logging is configured, the time spent in stream reads adds up in a static
 * counter that getResetTimeServerAnswerStart_ReadBlock_read drains.
 */
package de.ralvilor.shared.archiv;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.config.LoggingConfig;
import de.ralvilor.shared.archiv.exception.ServerException;

import java.io.BufferedInputStream;
import java.io.IOException;

public class ServerAnswerStart
{
  protected byte[] data;
  protected byte[] sig;
  
  private static long timeServerAnswerStart_ReadBlock_read = 0;
  private static LoggingConfig loggingConfig = null;
  private static boolean logBufferedInputStream;

  public ServerAnswerStart(BufferedInputStream in) throws ServerException
  {
    try 
    {
      // The logging flag is loaded only when the first instance is built from a stream. Until then
      // logBufferedInputStream stays false, even for instances built from byte arrays.
      if (loggingConfig == null){
        loggingConfig = BLConfig.getLogging();
        logBufferedInputStream = loggingConfig.getLogServerAnswerStart();
      }
      int lenBlock = getBlockLen(in);
      if (lenBlock < 0) 
        throw new ServerException("No read from Socket");
      data = readBlock(in, lenBlock);
    } catch (IOException e){
      throw new ServerException(e);
    }
    
  }

  public ServerAnswerStart(byte[] data) throws ServerException
  {
    this.data = data;
  }

  public int getOpCode()
  {
    return byte2Int((byte) 0, data[8]);
  }

  public int getZOpCode()
  {
    return byte2Int((byte) 0, data[9]);
  }

  public int getHOpCode()
  {
    return byte2Int((byte) 0, data[25]);
  }

  protected byte[] readBlock(BufferedInputStream in, int lenBlock)
      throws ServerException
  {
    byte[] buffer = new byte[lenBlock];
    try
    {
      if (buffer.length == 0){
        return buffer;
      }
      int len = 0;
      int pos = 0;
      int rest = buffer.length;
      long start = 0;
      // A single read may return fewer bytes than asked, so the loop continues until rest reaches
      // zero. End of stream before the buffer is full raises ServerException.
      while (rest != 0)
      {
        if (logBufferedInputStream){
          start = System.currentTimeMillis();
        }

        len = in.read(buffer, pos, rest);

        if (logBufferedInputStream){
          long elapsed = System.currentTimeMillis() - start;
          // Locks the class monitor because the counter is shared by all instances, and the static
          // synchronized reset method locks the same monitor.
          synchronized (ServerAnswerStart.class) {
            timeServerAnswerStart_ReadBlock_read += elapsed;
          }
        }

        if (len == -1)
        {
          throw new ServerException("No read for Block");
        }
        rest -= len;
        pos += len;
      }
    } catch (IOException e)
    {
      throw new ServerException(e);
    }
    return buffer;
  }

  /**
   * Treats both bytes as unsigned. For example, high 0x01 and low (byte)0xFF give lowInt -1 + 256
   * = 255, so the result is 0x01FF = 511.
   */
  protected int byte2Int(byte high, byte low)
  {
    int i = 0;
    int lowInt = low;
    if (lowInt < 0)
      lowInt += 256;
    int highInt = high;
    if (highInt < 0)
      highInt += 256;
    i |= highInt;
    i <<= 8;
    i |= lowInt;
    return i;
  }

  public boolean isOK()
  {
    return true;
  }

  public byte[] getRawData()
  {
    return this.data;
  }

  public byte[] getSignature()
  {
    return sig;
  }

  protected int getBlockLen(BufferedInputStream in) throws IOException,
      ServerException
  {
    sig = readBlock(in, 10);
    if (sig.length == 0)
    {
      return -1;
    }
    if (sig[0] != 85)
    {
      throw new ServerException("Error signatur:" + sig[0]);
    }
    // The length is stored low byte first, so sig[6] = 0x10 and sig[7] = 0x02 give 0x0210 = 528
    // bytes.
    return byte2Int(sig[7], sig[6]);
  }

  public void throwExceptionIfNotOK() throws ServerException
  {
    if (!this.isOK())
    {
      throw new ServerException("Get Error from ITA-Server:" + this.getOpCode() + "/"
          + this.getHOpCode(), this.getOpCode(), this.getHOpCode());
    }
  }

  /**
   * Returns the accumulated milliseconds and zeroes them under the class lock, so no time added in
   * between is lost.
   */
  public static synchronized long getResetTimeServerAnswerStart_ReadBlock_read() {
    long tmp = timeServerAnswerStart_ReadBlock_read;
    timeServerAnswerStart_ReadBlock_read = 0;
    return tmp;
  }
}
