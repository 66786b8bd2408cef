package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.util.Tools;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Create a data block to set or rewrite a descriptor. <br>
 */
public class DataBlockSetDesc {

   private static final int MAX_BLOCKSIZE = 1916;

   private static final int MAX_DESCS = 90;

   protected transient Logger logger = Logger.getLogger("blueline.archiv");

   private DocumentID id;
   /**
    * Holds all values that should be set or rewritten as a buffer
    */
   private Vector localDescs;
   private int lastDesc = 0;
   private String docType;

   private int clientID;
   private int orderID;

   private IDescriptorValueTransformator transformator;

   /**
    * Constructor, for creating a DataBlockSetDesc. <br>
    *
    * @param desc        DocumentDescription for which the descriptor should be set. <br>
    * @param user        UserDescription. <br>
    * @param systemDB    SystemDB. <br>
    * @param intuitivID  IntuitivID (optional, for archiv key change). <br>
    * @param transformator
    * @throws FormatException
    */
   public DataBlockSetDesc( DocumentDescription desc, UserDescription user, SystemDB systemDB, IntuitivID intuitivID, IDescriptorValueTransformator transformator )
           throws FormatException {
      clientID = user.getClientID();
      orderID = user.getNextOrderID();
      localDescs = new Vector();
      id = desc.getDocumentID();

      this.transformator = transformator;

      docType = desc.docDesc;
      //add the bluelineids first
      addDescriptor( id.getDatabaseKey().getItaClassicBufferForOrder( 0, transformator ) );
      addDescriptor( id.getPageKey().getItaClassicBufferForOrder( 0, transformator ) );
      if( id.getDocumentTypeDescriptor() != null ) {
         addDescriptor( id.getDocumentTypeDescriptor().getItaClassicBufferForOrder( 0, transformator ) );
      }
      if( user != null ) {
         ArchivDescriptor[] tmp = user.getDescriptorList();
         for( int i = 0; i < tmp.length; i++ ) {
            addDescriptor( tmp[i].getItaClassicBufferForOrder( 0, transformator ) );
         }
      }
      if( intuitivID != null ) { //optional for archiv key change
         logger.debug( "Set IntuitivID for keychange" );
         addDescriptor( intuitivID.getItaClassicBufferForOrder( 0, transformator ) );
      }

      addDescriptor( new ArchivDescriptor( "D0146", transformator.getCharSet() ).getItaClassicBufferForOrder( 0, transformator ) );


      if( systemDB != null ) {
         addDescriptor( systemDB.getItaClassicBufferForOrder( 0, transformator ) );
      }

      //holds all changed local desc.
      IDescriptorPool[] sysPools = desc.getSystemPools();

      for( int i = 0; i < sysPools.length; i++ ) {
         if( !( sysPools[i] instanceof DocumentID ) && !( ( sysPools[i] instanceof UserDescription ) && user != null ) ) {
            //mask descriptions without a template id are skipped
            boolean ignore = false;
            if( sysPools[i] instanceof ArchivMaskDescription ) {
               ArchivMaskDescription md = ( ArchivMaskDescription ) sysPools[i];
               if( md.getTemplateID() == null ) {
                  ignore = true;
               }
            }
            if( !ignore ) {
               ArchivDescriptor[] tmp = sysPools[i].getDescriptorList();
               if( tmp != null ) {
                  for( int j = 0; j < tmp.length; j++ ) {
                     if( tmp[j] != null ) {
                        int valSize = tmp[j].getValueSize();
                        for( int k = 0; k < valSize; k++ ) {
                           boolean writeDesc = true;
                           if( tmp[j] != null && tmp[j].getKey() != null ) {
                              String key = tmp[j].getKey();
                              if( "D0002".equals( key ) && intuitivID != null ) {
                                 writeDesc = false;
                              } else if( "D0120".equals( key ) && systemDB != null ) {
                                 writeDesc = false;
                              } else if( "D0146".equals( key ) ) {
                                 writeDesc = false;
                              }
                           }

                           if( writeDesc && tmp[j].getItaClassicBufferForOrder( k, transformator ) != null ) {
                              addDescriptor( tmp[j].getItaClassicBufferForOrder( k, transformator ) );
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      //add changed global desc.
      ArchivDescriptor[] tmp = desc.getExternalDescriptorList( true );
      for( int j = 0; j < tmp.length; j++ ) {
         int valSize = tmp[j].getValueSize();
         for( int k = 0; k < valSize; k++ ) {
            addDescriptor( tmp[j].getItaClassicBufferForOrder( k, transformator ));
         }
      }
   }


   private void addDescriptor( byte[] bytes ) {
      if( bytes != null ) {
         localDescs.addElement( bytes );
      }
   }


   /**
    * Create the block with the information in an internal array.
    *
    * @return byte[] with the archiv command to write descriptors
    * @throws FormatException
    */
   public byte[] getBlock() throws FormatException {
      if( lastDesc < localDescs.size() ) {
         DefaultHeader header = new DefaultHeader( clientID, orderID );
         header.setDocDate( id.getDocumentDate() );
         header.setDocDesc( docType );
         header.setPKey( id.getPrimaryKey() );

         //searching the max descriptor with size
         //reseve space for the header
         int maxLen = MAX_BLOCKSIZE - header.getSize();

         maxLen = fillHeader( header, maxLen );

         //wenn noch nicht alle descr eingetragen worden sind
         header.setOpCode( ( byte ) 2 ); //Operation Code 2 for an archive doc desc set
         if( lastDesc < localDescs.size() ) {
            header.setZOpCode( ( byte ) 61 ); //z-opcode for further descrtiptor set
         } else {
            header.setZOpCode( ( byte ) 62 ); //z-opcode for only descrtiptor set operation
         }

         byte[] rawHeader = header.getRawData();
         byte[] block = new byte[2 + rawHeader.length];
         System.arraycopy( Tools.getBytes4IntIF( rawHeader.length + 2 ), 0, block, 0, 2 );
         System.arraycopy( rawHeader, 0, block, 2, rawHeader.length );
         return block;
      }
      return null;
   }


   private int fillHeader( DefaultHeader header, int maxLen ) {
      boolean exit = false;
      byte[] tmp;
      int size = localDescs.size();
      int cnt = 0;
      while( lastDesc < size && !exit ) {
         tmp = ( byte[] ) localDescs.elementAt( lastDesc );
         if( tmp != null ) {
            if( maxLen - tmp.length > 0 && cnt < MAX_DESCS ) {
               header.addArchivDescriptor( tmp );
               maxLen -= tmp.length;
               lastDesc++;
               cnt++;
            } else if( cnt == 0 ) {
               throw new IllegalStateException( "Descriptor " + lastDesc + " exceeds the maximum block size" );
            } else {
               exit = true;
            }
         } else {
            lastDesc++;
         }
      }
      return maxLen;
   }

   /**
    * Get the client id
    *
    * @return client id
    */
   public int getClientID() {
      return clientID;
   }

   /**
    * Get the order id
    *
    * @return order number
    */
   public int getOrderID() {
      return orderID;
   }
}
