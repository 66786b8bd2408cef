/*
 * Decides whether a search-start answer from the server is acceptable, and how many documents it
 * reports, by testing the bytes at offsets 8, 9 and 25 of the block the superclass read. The
 * document count is the 16-bit value at offsets 27 (high) and 26 (low). acceptMissingKeys is true
 * by default and decides whether the pattern 'C' at 8, 'b' at 9 and 23 at 25 counts as OK.
 */
package de.ralvilor.shared.archiv;

import de.ralvilor.shared.archiv.exception.ServerException;

import java.io.BufferedInputStream;

public class ServerAnswerSearchStart extends ServerAnswerStart
{
  private boolean acceptMissingKeys = true;

  public ServerAnswerSearchStart(BufferedInputStream in) throws ServerException
  {
    super(in);
  }

  public ServerAnswerSearchStart(byte[] data) throws ServerException
  {
    super(data);
  }

  @Override
  public boolean isOK()
  {
    if (this.acceptMissingKeys){
      if ((data[8] == 0x3c && (data[9] == 'c' || data[9] == 0x0)) || (data[8] == 0x3c && data[9] == 'b' && data[25] == 0) || (data[8] == 'C' && data[9] == 'b' && data[25] == 23))
        return true;
      return false;
    }
    else {
      if ((data[8] == 0x3c && (data[9] == 'c' || data[9] == 0x0)))
        return true;
      if ((data[8] == 0x3c && data[9] == 'b' && data[25] == 0))
        return true;
      return false;
    }
  }

  public int getCountDocuments()
  {
    // Both no-hit patterns return 0 without reading bytes 26 and 27. The 'C'/'b'/23 pattern gives
    // 0 here even when acceptMissingKeys is false.
    if ((data[8] == 0x3c && data[9] == 'b' && data[25] == 0) 
        || (data[8] == 'C' && data[9] == 'b' && data[25] == 23))
      return 0;
    else
      return byte2Int(data[27], data[26]);
  }

  public void setAcceptMissingKeys(boolean acceptMissingKeys) 
  {
    this.acceptMissingKeys = acceptMissingKeys;
  }
}
