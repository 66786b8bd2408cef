package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IInformationObject;

import de.ralvilor.shared.archiv.DocumentID;

/**
* Implementation of interface IInformationObject
*/
public class InformationObject implements IInformationObject
    {
    private IDocument document = null;

    private int type = 0;
    private IDocument nullVersion = null;

    // methods
    public InformationObject( IDocument document )
        {
        // The document's id must be a DocumentID, otherwise the cast below throws
        // ClassCastException during construction.
        this.document = document;
        type = ((DocumentID)document.getDocumentID()).getDocumentType();
        }


    /**
        Get ID of information object
        @return id ID for this object
    */
    public String getId()
        {
        // A folder reports its own document id, which Folder derives from the null version. Any
        // other document must be a Document, or this cast throws ClassCastException.
        if( document instanceof Folder )
            { return( document.getDocumentID().getID() ); } 
        else
            { return( ((Document)document).getInformationObjectDocumentID().getID() ); }
        }


    /**
        Get type of information object         
        @return rc Type as int
    */
    public int getType()
        {
        return( ((DocumentID)document.getDocumentID()).getDocumentType() );
        }


    /**
        Return document of this object
        @return document Document linked to object
        @throw BlueLineException in case of an error
    */
    public IDocument getDocument() throws BlueLineException
        {
        // type 0
        if( getType() == 0 )
            { return( document ); }

        // type 4
        if( getType() == 4 )
            { return( document ); }

        // Folder type
        if( document instanceof Folder )
            { return( document ); }

        // Something else type
        throw( new BlueLineException( "getDocument not allowed for this type of object." ));
        }
        

    /**
        Gets the version number of this Document
        @return versionNumber object's Version number
    */
    private int getVersionNumber()
        { return( document.getVersionNumber() ); }


    /**
        Get internal ID of the wrapped document
        @return id internal ID for this object
    */
    private String getInternalId()
        {
        // Unlike getId, this always uses the wrapped document's own id, without the
        // Document-specific lookup.
        return( document.getDocumentID().getID() ); 
        }


    /**
        Get a string representation of this object
        @return rc String representation
    */
    public String toString()
        {
        String  rc;

        // This calls getId, so it throws the same ClassCastException as getId for documents that
        // are neither Folder nor Document.
        rc  = "Type: "      +getType()
              +" ID: "      +getId()
              +" InternalID: "
              +getInternalId()
              +" Version: "
              +getVersionNumber();

        return( rc );
        }
    }

// end of file
