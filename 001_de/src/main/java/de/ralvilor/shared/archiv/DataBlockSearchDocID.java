package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.util.Tools;
import de.ralvalix.ita.order.RetentionManagement;

/**
 * Creates a data block for search a bluelineid
 *
 */
public class DataBlockSearchDocID {

   protected static final int MAX_BLOCKSIZE = 1916;

   protected DefaultHeader header;

   protected int countBlocks;
   protected int blockCounter = 0;

   private int clientID;
   private int orderID;

   private IDescriptorValueTransformator transformator;

   /**
    * Constructor
    * @param docID      Bluelineid to search for
    * @param user
    * @param system
    * @param intuKey
    * @param transformator
    * @param fromRMDB
    * @throws FormatException
    */
   public DataBlockSearchDocID (DocumentID docID, UserDescription user, SystemDB system, IntuitivID intuKey,
                                IDescriptorValueTransformator transformator, boolean fromRMDB) throws FormatException {
      clientID = user.getClientID();
      orderID = user.getNextOrderID();
      this.transformator = transformator;
      //build header
      header = new DefaultHeader(clientID,orderID);
      header.setOpCode( (byte)1 ); //Operation Code 1 for an archive doc id search
      header.setZOpCode( (byte)5 );
      header.setDocDate( docID.getDocumentDate() );
      header.setPKey(docID.getPrimaryKey());
      addArchivDescriptor(system);
      addArchivDescriptor(intuKey);
      addArchivDescriptor(new ArchivDescriptor("D0146", transformator.getCharSet()));

      if (fromRMDB)
         addArchivDescriptor( RetentionManagement.DESCRIPTOR );

      addArchivDescriptor(docID.getDatabaseKey());
      //build header
      ArchivDescriptor[] descList = user.getDescriptorList();
      for (int i=0; i<descList.length; i++)
         addArchivDescriptor(descList[i]);
      //add infos for search query
      addArchivDescriptor( docID.getDocumentDateDescriptor() );
   }


   protected void addArchivDescriptor (ArchivDescriptor desc) {
      int size = desc.getValueSize();
      for (int i=0; i<size; i++) {
         header.addArchivDescriptor( desc.getItaClassicBuffer(i, transformator) );
      }
   }


   /**
    * Get the created block
    * @return byte[], created data block
    * @throws FormatException
    */
   public byte[] getBlock() throws FormatException {
      if (header == null) //already used
         return null;
      byte[] rawHeader = header.getRawData();
      byte[] out = new byte[2 + rawHeader.length];
      //copy header length
      System.arraycopy(Tools.getBytes4IntIF( rawHeader.length + 2 ), 0, out, 0, 2);
      //copy header
      System.arraycopy(rawHeader, 0, out, 2, rawHeader.length);
      header = null;
      return out;
   }

   /**
    * Get the client id
    * @return client id
    */
   public int getClientID() {
      return clientID;
   }

   /**
    * Get the order id
    * @return order number
    */
   public int getOrderID() {
      return orderID;
   }

}
