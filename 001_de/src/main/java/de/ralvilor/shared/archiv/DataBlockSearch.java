package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.util.Tools;
import de.ralvalix.ita.order.RetentionManagement;

import java.util.Enumeration;

/**
 * This class builds the blocks for a new archiv query <br>
 */

public class DataBlockSearch {

   private static final int MAX_BLOCKSIZE = 1916;

   private DefaultHeader header;

   private byte[] selectBuffer;

   private int countBlocks;

   private int blockCounter;

   private int lastSelectPos;

   private Query query;

   private int clientID;
   private int orderID;

   private IDescriptorValueTransformator transformator;


   /**
    * Constructor
    * @param query
    * @param user
    * @param system
    * @param intuKey
    * @param transformator
    * @throws BlueLineException
    */
   public DataBlockSearch (Query query, UserDescription user, SystemDB system, IntuitivID intuKey, IDescriptorValueTransformator transformator) throws BlueLineException {
      this.query = query;
      blockCounter = 0;
      lastSelectPos = 0;
      clientID = query.getClientID();
      orderID = query.getOrderID();
      this.transformator = transformator;
      //build header
      header = new DefaultHeader(clientID,orderID);
      header.setOpCode( (byte)49 ); //Operation Code 49 for an archive Query
      if (query.isReQuery())
         header.setZOpCode( (byte)6 );
      else
         header.setZOpCode( (byte)98 );
      header.setLimitHits(query.getLimitHits());
      header.setLimitTime(query.getLimitTime());

      addArchivDescriptor(system);
      addArchivDescriptor(intuKey);
      addArchivDescriptor(new ArchivDescriptor("D0146", transformator.getCharSet()));

      if (query.getRetentionState() == 2)
         addArchivDescriptor(RetentionManagement.DESCRIPTOR);

      //build header
      ArchivDescriptor[] descList = user.getDescriptorList();
      for (int i=0; i<descList.length; i++)
         addArchivDescriptor(descList[i]);
      //add infos for search query
      addArchivDescriptor(query.getPeriNames());
      addArchivDescriptor(query.getSearchTime());

      if (Query.isSendClassicKeys()) {
         Enumeration enumeration = query.getSearchKeys().elements();
         while (enumeration.hasMoreElements())
            addArchivDescriptor((ArchivDescriptor)enumeration.nextElement());
      }
      //calculate Block count
      if (query.isReQuery())
         selectBuffer = new byte[0];
      else
         selectBuffer = query.getSelectBuffer(this.transformator);
      int blockSize = header.getSize() + selectBuffer.length;
      if (blockSize < MAX_BLOCKSIZE) {
         countBlocks = 1;
      } else if ((blockSize % MAX_BLOCKSIZE) == 0) {
         countBlocks = blockSize/MAX_BLOCKSIZE+1;
         //erste Block wird von setze Zaehler mitgeschrieben
         if (!query.isReQuery())
            header.setZOpCode((byte)0);
      } else {
         countBlocks = blockSize/MAX_BLOCKSIZE+1;
         if (!query.isReQuery())
            header.setZOpCode((byte)0);
      }
   }


   private void addArchivDescriptor (ArchivDescriptor desc) {
      int size = desc.getValueSize();
      for (int i=0; i<size; i++) {
         header.addArchivDescriptor( desc.getItaClassicBuffer(i, transformator) );
      }
   }


   /**
    * Get the next block of the query.
    * @return the next block, or <code>null</code> if all blocks were returned
    * @throws FormatException
    */
   public byte[] getBlock() throws FormatException {
      if (countBlocks == blockCounter)
         return null;
      byte[] out;
      if (blockCounter == 0) {
         if (countBlocks == 1) {
            //build a buffer for blocksize length, header-length, header and select buffer
            byte[] rawHeader = header.getRawData();
            out = new byte[2 + rawHeader.length + selectBuffer.length];
            //copy header length
            System.arraycopy(Tools.getBytes4IntIF(rawHeader.length + 2), 0, out, 0, 2);
            //copy header
            System.arraycopy(rawHeader, 0, out, 2, rawHeader.length);
            //copy select buffer
            System.arraycopy(selectBuffer, 0, out, 2 + rawHeader.length, selectBuffer.length);
         } else {
            //build a buffer for blocksize, header length and header
            out = new byte[MAX_BLOCKSIZE+2];
            byte[] rawHeader = header.getRawData();
            //header size
            System.arraycopy(Tools.getBytes4IntIF(rawHeader.length + 2), 0, out, 0, 2);
            //copy header
            System.arraycopy(rawHeader, 0, out, 2, rawHeader.length);
            //fill the rest with queries
            System.arraycopy(selectBuffer, 0, out, 2 + rawHeader.length, MAX_BLOCKSIZE - rawHeader.length);
            lastSelectPos = MAX_BLOCKSIZE - rawHeader.length;
            countBlocks = blockCounter + 2;
         }
      } else {
         int diff = selectBuffer.length - lastSelectPos;
         SimpleHeader sHeader = new SimpleHeader(query.getClientID(), query.getOrderID());
         sHeader.setOpCode((byte)99); //Opcode for subsequent Selects
         if (diff + sHeader.getSize() < MAX_BLOCKSIZE) {
            sHeader.setZOpCode((byte)98); //z-opcode for last subsequent select block
            out = new byte[ 2 + sHeader.getSize() + diff];
            //copy header-size
            System.arraycopy(Tools.getBytes4IntIF(sHeader.getSize() + 2), 0, out, 0, 2);
            //copy header
            System.arraycopy(sHeader.getRawData(), 0, out, 2, (byte)sHeader.getSize());
            //copy the rest of the buffer into the block
            System.arraycopy(selectBuffer, lastSelectPos, out, 2 + sHeader.getSize(), diff);
            lastSelectPos = selectBuffer.length;
            countBlocks = blockCounter + 1;
         } else {
            sHeader.setZOpCode((byte)97); //z-opcode for more subsequent select blocks
            out = new byte[MAX_BLOCKSIZE+2];
            //copy header-size
            System.arraycopy(Tools.getBytes4IntIF(sHeader.getSize() + 2), 0, out, 0, 2);
            //copy header
            System.arraycopy(sHeader.getRawData(), 0, out, 2, (byte)sHeader.getSize());
            //copy a part of the select buffer
            System.arraycopy(selectBuffer, lastSelectPos, out, 2 + sHeader.getSize(), MAX_BLOCKSIZE - sHeader.getSize());
            lastSelectPos = MAX_BLOCKSIZE - sHeader.getSize() + lastSelectPos;
            countBlocks = blockCounter + 2;
         }
      }
      blockCounter++;
      return out;
   }

   public int getClientID() {
      return clientID;
   }

   public int getOrderID() {
      return orderID;
   }

}
