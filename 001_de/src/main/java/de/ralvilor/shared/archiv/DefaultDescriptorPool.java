package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IValue;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Default implementation of a descriptor pool. <br>
 *
 */
public class DefaultDescriptorPool implements IDescriptorPool, IModifyPool, ISearchPool {
   protected Hashtable descs;

   /**
    * Default constructor
    */
   public DefaultDescriptorPool() {
      descs = new Hashtable();
   }

   /**
    * Associates a descriptor, infogroup, keywords or AD and stores it into the
    * descriptor list.
    * @param ad ArchivDescriptor to store
    * @return nothing, AD or ArchiveKeyword is always null
    */
   public ArchivDescriptor filterKey (ArchivDescriptor ad) {
      addDescriptor(ad);
      return null;
   }

   /**
    * Is the content valid. <br>
    *
    * @return <code>true</code> if valid otherwise <code>false</code>. <br>
    */
   public boolean isValid() {
      return true;
   }

   /**
    * Are the desc. empty. <br>
    *
    * @return <code>true</code> if empty otherwise <code>false</code>. <br>
    */
   public boolean isEmpty() {
      return descs.size() == 0;
   }

   /**
    * Get the descriptors contained in the pool. <br>
    *
    * @return array of contained descriptors
    */
   public ArchivDescriptor[] getDescriptorList() {
      ArchivDescriptor[] list = new ArchivDescriptor[descs.size()];
      Enumeration enumeration = descs.elements();
      int i = 0;
      while( enumeration.hasMoreElements() ) {
         list[i] = (ArchivDescriptor) enumeration.nextElement();
         i++;
      }
      return list;
   }

   /**
    * Removes a descriptor which is defined by the given descriptor ID. <br>
    *
    * @param desc ID of the searched descriptor.
    * @return The removed descriptor. <br>
    */
   public ArchivDescriptor removeDescriptor( IDescriptorID desc ) {
      ArchivDescriptor result = getDescriptor(desc);
      descs.remove(desc.getKey());
      return result;
   }

   /**
    * Add a descriptor to the pool. <br>
    * If it already exists, the values are added to the descriptor. <br>
    *
    */
   public void addDescriptor( ArchivDescriptor desc ) {
      ArchivDescriptor existKey = ( ArchivDescriptor ) descs.get( desc.getKey() );
      if( existKey != null ) {
         IValue[] vals = desc.getIValues();
         for( int i = 0; i < vals.length; i++ ) {
            try {
               existKey.addValue( vals[i] );
            } catch( BlueLineException e ) {
               Logger.getLogger( getClass() ).error( "Error adding descriptor", e );
            }
         }
      } else {
         descs.put( desc.getKey(), desc );
      }
   }

   /**
    * Get a stored descriptor. <br>
    *
    * @param desc ID of the searched descriptor.
    * @return The stored descriptor. (<code>null</code> if not found) <br>
    */
   public ArchivDescriptor getDescriptor( IDescriptorID desc ) {
      return ( ArchivDescriptor ) descs.get( desc.getKey() );
   }

   /**
    * String representation for debug output. <br>
    */
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      ArchivDescriptor[] list = getDescriptorList();
      for( int i = 0; i < list.length; i++ ) {
         String[] values = list[i].getStringValues();
         for( int j = 0; j < values.length; j++ ) {
            buffer.append( list[i].getKey() + "=" + values[j] );
            buffer.append( "\n" );
         }
         if( values.length == 0 ) {
            buffer.append( list[i].getKey() + " EMPTY" );
            buffer.append( "\n" );
         }
      }
      return buffer.toString();
   }

   public boolean isUpToDate() {
      Enumeration enumeration = descs.elements();
      while( enumeration.hasMoreElements() ) {
         ArchivDescriptor desc = (ArchivDescriptor) enumeration.nextElement();
         if( !desc.isUpToDate() ) {
            return false;
         }
      }
      return true;
   }

   public void setUpToDate( boolean val ) {
      Enumeration enumeration = descs.elements();
      while( enumeration.hasMoreElements() ) {
         ArchivDescriptor desc = (ArchivDescriptor) enumeration.nextElement();
         desc.setUpToDate( val );
      }
   }
}
