package de.ralvilor.shared.archiv;

import de.ralvilor.shared.archiv.util.Tools;

import java.io.File;
import java.io.IOException;

/**
 * Message Data Block,
 */
public class DataCheckBlock {

   private byte[] block;

   private boolean useNewBlockCounter;

   private long actBlock = 0; //default


   public DataCheckBlock( long dataLen, long maxBlockCount ) {
      block = new byte[32];
      /*
       * in the second block we have at 4..7 the max. bytes and blocks
       * (old send apart because of the WORD limit) - fixed is 2 -
       * 1...2 = block counter init (0) -> per block + 1 - 3...6 =
       * data counter -> per block + data length - 7...8 = check sum -
       * block at the end - 9...12 = data counter - no limit yet -
       * 13..16 = obsolete but reserved -17..20 = block counter for
       * actual block - 21...24 = max. blocks = max. blockcounter - no
       * limit yet -25..28 = reserved -29..32 = end block identifier
       */
      //Block Header
      block[0] = 0x53; //S
      block[1] = 0x52; //R
      block[2] = 0x20; //Space
      block[3] = 0x00; //0x00
      //Block control block
      block[4] = 0x02; //2
      block[5] = 0x00; //0
      block[6] = 0x00; //Check sum
      block[7] = 0x00; //Check sum
      useNewBlockCounter = maxBlockCount > 65535;
      if( useNewBlockCounter ) {
         block[8] = (byte) 0xFF; //Max blocks
         block[9] = (byte) 0xFF; //Max blocks
         block[10] = (byte) 0xFF; //Max blocks
         block[11] = (byte) 0xFF; //Max blocks do not care about word limit anymore
      } else {
         //old byte counter
         block[8] = 0x00; //Block no
         block[9] = 0x00; //Block no
         Tools.getBytes4IntIF( ( int ) maxBlockCount, block, 10 );
      }
      //Data counter
      Tools.getBytes4LongIF( dataLen, block, 12 );
      //Obsolete and reserved
      block[16] = 0x00; //0
      block[17] = 0x00; //0
      block[18] = 0x00; //0
      block[19] = 0x00; //0
      //Block Counter
      if( useNewBlockCounter ) {
         block[20] = 0x00; //Block no
         block[21] = 0x00; //Block no
         block[22] = 0x00; //Block no
         block[23] = 0x00; //Block no
         //Max blocks
         Tools.getBytes4LongIF( maxBlockCount, block, 24 );
      } else {
         block[20] = 0x00; //Reserved
         block[21] = 0x00; //Reserved
         block[22] = 0x00; //Reserved
         block[23] = 0x00; //Reserved
         block[24] = 0x00; //Reserved
         block[25] = 0x00; //Reserved
         block[26] = 0x00; //Reserved
         block[27] = 0x00; //Reserved
      }
      //Reserved or 0 bevor last block identifier
      block[28] = 0x00; //0
      block[29] = 0x00; //0
      //End of Block Header identifier
      block[30] = 0x53; //S
      block[31] = 0x52; //R
   }


   /**
    * Returns the command block for the archiv. <br>
    */
   public byte[] getBlock( byte[] data ) {
      incBlockCounter();
      calcCheckSum( data );
      return block;
   }


   /**
    * Calculates the check sum of the data and writes it into the block. <br>
    */
   protected void calcCheckSum( byte[] data ) {
      int pos = 0;
      byte[] checkSum = new byte[2];
      //init the sum with the len of the data array - because of the
      // block no new calculation is needed
      Tools.getBytes4IntIF( data.length + 2, checkSum, 0 );
      while( pos + 1 < data.length ) {
         checkSum[0] ^= data[pos];
         checkSum[1] ^= data[pos + 1];
         pos += 2;
      }
      if( pos < data.length ) {
         checkSum[0] ^= data[pos];
      }
      block[6] = checkSum[0];
      block[7] = checkSum[1];
   }


   /**
    * increments the block counter. <br>
    */
   protected void incBlockCounter() {
      actBlock++;
      if( useNewBlockCounter ) {
         Tools.getBytes4LongIF( actBlock, block, 20 );
      } else {
         Tools.getBytes4IntIF( ( int ) actBlock, block, 8 ); //word limit
      }
   }


   public static void main( String[] args ) {
      try {
         byte[] data = Tools.getFileAsRAW( new File( "/home/devuser/temp/trace/org/archive/block1.data" ) );
         DataCheckBlock cb = new DataCheckBlock( data.length, 1 );
         cb.calcCheckSum( data );
      } catch( IOException e ) {
         e.printStackTrace();
      }
   }
}
