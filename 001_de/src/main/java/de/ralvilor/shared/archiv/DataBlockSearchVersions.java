/*
 * Builds the single request block for a version search on an archived document. The constructor
 * fills a DefaultHeader with system, user, charset and search descriptors, including the version
 * key, a version scope, the database key, a date range and, optionally, the retention descriptor.
 * getBlock then turns that header into one length-prefixed byte array, once only.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.util.Tools;
import de.ralvalix.ita.order.RetentionManagement;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataBlockSearchVersions {

   /**
    * Turns the end date into an eight-digit yyyyMMdd string for the date range descriptor.
    */
   private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

   protected static final int MAX_BLOCKSIZE = 1916;

   protected DefaultHeader header;

   protected int countBlocks;
   protected int blockCounter;

   private int clientID;
   private int orderID;

   private IDescriptorValueTransformator transformator;

   /**
    * Leaves header null, so getBlock on an instance built this way returns null at once.
    */
   public DataBlockSearchVersions() throws FormatException {
   }


   /**
    * Constructor
    *
    * @param docID   Bluelineid to search for
    * @param versDesc
    * @param user
    * @param system
    * @param intuKey
    * @param all
    * @param transformator
    * @param fromRMDB
    * @param endDate
    * @throws FormatException
    */
   public DataBlockSearchVersions( DocumentID docID, VersionDescription versDesc, UserDescription user, SystemDB system, IntuitivID intuKey,
                                   boolean all, IDescriptorValueTransformator transformator, boolean fromRMDB, Date endDate )
           throws FormatException {
      blockCounter = 0;
      clientID = user.getClientID();
      orderID = user.getNextOrderID();
      this.transformator = transformator;
      //build header
      header = new DefaultHeader( clientID, orderID );
      header.setOpCode( ( byte ) 1 ); //Operation Code 1 for an archive doc id search
      header.setZOpCode( ( byte ) 5 );
      addArchivDescriptor( system );
      addArchivDescriptor( intuKey );
      addArchivDescriptor( new ArchivDescriptor( "D0146", transformator.getCharSet() ) );

      //build header
      ArchivDescriptor[] descList = user.getDescriptorList();
      for( int i = 0; i < descList.length; i++ ) {
         addArchivDescriptor( descList[i] );
      }
      //add infos for search query
      addArchivDescriptor( new ArchivDescriptor( "K$&", versDesc.getVersionPKey() ) );
      // The version scope value is "ALL" when every version is wanted and "HIGH" otherwise.
      if( all ) {
         addArchivDescriptor( new ArchivDescriptor( "A$#", "ALL" ) );
      } else {
         addArchivDescriptor( new ArchivDescriptor( "A$#", "HIGH" ) );
      }
      addArchivDescriptor( docID.getDatabaseKey() );
      // With no end date given, the range ends at the current day; the range value is the first
      // document date string joined directly to the end date string.
      String endDateStr;
      if( endDate != null ) {
         endDateStr = formatter.format( endDate );
      } else {
         endDateStr = formatter.format( new Date() );
      }
      addArchivDescriptor( new ArchivDescriptor( "Z", versDesc.getFirstDocDateAsString() + endDateStr ) );

      if( fromRMDB ) {
         addArchivDescriptor( RetentionManagement.DESCRIPTOR );
      }
   }


   /**
    * Each value of the descriptor becomes its own header entry, in the order of calls; a
    * descriptor with zero values adds nothing.
    */
   protected void addArchivDescriptor( ArchivDescriptor desc ) {
      int size = desc.getValueSize();
      for( int i = 0; i < size; i++ ) {
         header.addArchivDescriptor( desc.getItaClassicBuffer( i, transformator ) );
      }
   }


   /**
    * Get the created block
    *
    * @return byte[], created data block
    * @throws FormatException
    */
   public byte[] getBlock() throws FormatException {
      if( header == null ) //already used
      {
         return null;
      }
      // The two-byte prefix counts itself, so a 100-byte header gives a prefix of 102 and a
      // 102-byte array.
      byte[] rawHeader = header.getRawData();
      byte[] out = new byte[2 + rawHeader.length];
      //copy header length
      System.arraycopy( Tools.getBytes4IntIF( rawHeader.length + 2 ), 0, out, 0, 2 );
      //copy header
      System.arraycopy( rawHeader, 0, out, 2, rawHeader.length );
      // Dropping the header makes the block single-use; a second call returns null.
      header = null;
      return out;
   }

}
