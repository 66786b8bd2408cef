package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.ISession;

import de.ralvilor.shared.archiv.DocumentID;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * A folder wrapping a document of the document server.
 * <p>
 * The folder keeps the version it was created with as its current version. 
 * The null version and the latest version are fetched lazily from the 
 * document server when first needed.
 * <p>
 * The descriptor list and most other properties are taken from the latest 
 * version, whereas the document id is taken from the null version.
 * <p>
 * Folders carry no representations and cannot be modified through this class.
 */
public class Folder implements IDocument
    {
    //
    // attributes
    //
        // the documentserver we are a part of
        private DocumentServer documentServer;
        
        // The version the folder was created with.
        private IDocument currentVersion;
        
        // The latest version, fetched on demand. Descriptors and most properties are read from it.
        private IDocument latestVersion;
        
        // The null version, fetched on demand. Used for the document id.
        private IDocument nullVersion;
        
        // session
        private ISession session;
        
        // logging
        private static Logger log;
        
        
    /**
     * Constructor - initializes the folder.
     * @param documentServer the document server creating the object.
     * @param doc the folder's current version
     * @param session the session used to fetch further versions
     * @throws BlueLineException in case of faulty parameters
     */
    protected Folder( IDocumentServer documentServer, IDocument doc, ISession session ) throws BlueLineException
        {
        // check parameters
        if( !(documentServer instanceof DocumentServer) ||
            doc == null ||
            session == null )
            { throw( new BlueLineException( "Cannot create folder" ) ); }
        
        // construct
        if( log == null )
            { log = Logger.getLogger( getClass() ); }
        // The cast cannot fail here because the check above rejected every other IDocumentServer
        // implementation; the version lookups below need methods of DocumentServer itself.
        this.documentServer = (DocumentServer)documentServer;
        // The current version stays fixed for the folder's lifetime and is the starting point for
        // fetching the null and latest versions.
        this.currentVersion = doc;
        this.session = session;
        }
        
    /**
     * Fetches the null version once and caches it; the field is never refreshed afterwards.
     * Failures become a RuntimeException because the getters calling this declare no checked
     * exception.
     */
    private void getNullVersion()
        {
        // needed?
        if( this.nullVersion == null )
            {
            try
                {
                // Version number 0 marks the null version itself, so the current version is reused
                // and the document server is not asked.
                if( this.currentVersion.getVersionNumber() == 0 )
                    { this.nullVersion = this.currentVersion; } 
                else
                    { this.nullVersion = this.documentServer.getDocumentNullVersion( this.currentVersion, this.session ); }
                }
            catch( BlueLineException e )
                { 
                // The error is logged before rethrowing, so the cause is recorded even if a caller
                // swallows the unchecked exception.
                log.error( "Internal error handling a folder (getting null version)", e );
                throw( new RuntimeException( "Internal error handling a folder (getting null version)", e ) ); 
                }
            }
        }
        
    /**
     * Fetches and caches the latest version on first use. The cached instance is kept for the
     * object's lifetime, so a version stored on the server later is not seen through this object.
     */
    private void getLatestVersion()
        {
        // needed?
        if( this.latestVersion == null )
            {
            try
                { this.latestVersion = this.documentServer.searchLatestVersion( this.currentVersion, this.session ); }
            catch( BlueLineException e )
                { 
                log.error( "Internal error handling a folder (getting null version)", e );
                throw( new RuntimeException( "Internal error handling a folder (getting null version)", e ) ); 
                }
            }
        }
        
        
    /**
     * Gets the latest version's descriptor list.
     * @return the latest version's descriptor list
     */
    public com.sytavia.blueline.IValueDescriptor[] getDescriptorList()
        {
        // Like every getter below that reads the latest version, this may search the server on its
        // first call and throws RuntimeException if that search fails.
        this.getLatestVersion();
        return( this.latestVersion.getDescriptorList() );
        }
        
        
    /**
     * Folders do not carry any representations, always return zero length array
     * @return zero length arrays
     */
    public com.sytavia.blueline.IRepresentation[] getRepresentationList()
        { return( new com.sytavia.blueline.IRepresentation[ 0 ] ); }
        
        
    /**
     * Not allowed - always throws
     */
    public void setDefaultRepresentation( int defaultRepresentation ) throws BlueLineException
        { throw( new BlueLineException( "Invalid representation index" + defaultRepresentation ) ); }
       
        
    /**
     * -1 marks that there is no default representation, matching getRepresentationCount returning
     * zero.
     */
    public int getDefaultRepresentation()
        { return( -1 ); }
       
        
    /**
     * Not allowed - always throws
     */
    public void addDescriptor( com.sytavia.blueline.IValueDescriptor valueDescriptor ) throws BlueLineException
        { throw( new BlueLineException( "Use FolderManager Java to add descriptors." ) ); }


    /**
     * Not allowed - always throws
     */
    public void addPartDocument( com.sytavia.blueline.IDocumentPart documentPart, int i ) throws BlueLineException
        { throw( new BlueLineException( "Cannot add a part document to a folder." ) ); }
        

    /**
     * Not allowed - always throws
     */
    public com.sytavia.blueline.IRepresentation addRepresentation( String str1, String str2 ) throws BlueLineException
        { throw( new BlueLineException( "Cannot add a representation to a folder." ) ); }
        

    /**
     * Not allowed - always throws
     */
    public com.sytavia.blueline.IRepresentation addRepresentation( com.sytavia.blueline.IRepresentation representation ) throws BlueLineException
        { throw( new BlueLineException( "Cannot add a representation to a folder." ) ); }
        

    /**
     * Not allowed - always throws
     */
    public void addOverlay( int repNo, int partNo, com.sytavia.blueline.IOverlay overlay ) throws BlueLineException
        { throw( new BlueLineException( "Cannot add an annotation to a folder." ) ); }


    /**
     * Not allowed - always throws
     */
    public com.sytavia.blueline.IRepresentation getRepresentation( int repNo ) throws BlueLineException
        { throw( new BlueLineException( "Cannot fetch a representation from a folder" ) ); }


    /**
     * Gets the creator of the latest version
     * @return the creator of the latest version
     */
    public com.sytavia.blueline.ICreator getCreator()
        {
        this.getLatestVersion();
        return( this.latestVersion.getCreator() );
        }


    /**
     * Gets the document creator of the latest version
     * @return the document creator of the latest version
     */
    public com.sytavia.blueline.ICreator getDocumentCreator()
        {
        this.getLatestVersion();
        return( this.latestVersion.getDocumentCreator() );
        }


    /**
     * Not allowed - always throws
     */
    public com.sytavia.blueline.IDocumentPart getPartDocument( int repNo, int partNo ) throws BlueLineException
        { throw( new BlueLineException( "Cannot fetch a representation from a folder" ) ); }


    /**
     * Always returns zero
     * @return always zero
     */
    public int getRepresentationCount()
        { return( 0 ); }


    /**
     * Always returns zero
     * @return always zero
     */
    public int getPartDocumentCount( int repNo ) throws BlueLineException
        { return( 0 ); }


    /**
     * Gets a specific descriptor given its definition
     * @param descriptor the descriptor to filter
     * @return the desired descriptor of the latest version
     */
    public com.sytavia.blueline.IValueDescriptor getDescriptor( com.sytavia.blueline.IDescriptor descriptor ) throws BlueLineException
        {
        this.getLatestVersion();
        return( this.latestVersion.getDescriptor( descriptor ) );
        }


    /**
     * Gets the document's ID. Note that for folders, we actually use the null version.
     * Hence even if the folder's version number was changed, this will be guaranteed to 
     * remain the same.
     * @return the document's ID (may be NULL)
     */
    public com.sytavia.blueline.IDocumentID getDocumentID()
        {
        // needed?
        this.getNullVersion();
        // Null here only if the server lookup returned null, as getNullVersion throws on failure.
        // In that case an id is derived from the current version's id instead.
        if( this.nullVersion != null )
            { return( this.nullVersion.getDocumentID() ); }
            
        // construct
        DocumentID docID = (DocumentID)this.currentVersion.getDocumentID(),
                   nocID;
        // Requires the current version's id to be a DocumentID; the cast above throws
        // ClassCastException otherwise.
        try
            {
            // create a null version id out of this one
            String[] desc = new String[ 4 ];
            // Field order passed to the DocumentID constructor: database name, version key, page
            // key, document date. Only the version key differs from the current version's id.
            desc[ 0 ] = docID.getDatabaseName();
            // getVersionKey fetches nothing. Since nullVersion is null here, this is the latest
            // version's key if that was already fetched, else the current version's key.
            desc[ 1 ] = this.getVersionKey();
            desc[ 2 ] = docID.getPageKeyString();
            desc[ 3 ] = docID.getDocumentDateString();
            // If the constructor throws BlueLineException, the method returns null instead of
            // throwing.
            nocID = new DocumentID( desc );
            }
        catch( BlueLineException e )
            { return( null ); }
        return( nocID );
        }


    /**
     * Not allowed - always throws
     */
    public com.sytavia.blueline.IValueDescriptor removeDescriptor( com.sytavia.blueline.IDescriptor descriptor ) throws BlueLineException
        { throw( new BlueLineException( "Use FolderManager Java to modify a folder's descriptor list" ) ); }


    /**
     * Gets the document's version number
     * @return the latest version's version number
     */
    public int getVersionNumber()
        {
        this.getLatestVersion();
        return( this.latestVersion.getVersionNumber() );
        }
    
    
    /**
     * Gets the document's versionNo
     * @return the latest version's versionNo
     */
    public String getVersionNo()
        {
        this.getLatestVersion();
        return( this.latestVersion.getVersionNo() );
        }


    /**
     * Not available for folders - always returns null
     */
    public com.sytavia.blueline.metaDataComponents.IArchiveClass getArchiveClass()
        { return( null ); }


    /**
     * Gets the class the document belongs to
     * @return the class of the latest version
     */
    public String getClassID()
        {
        this.getLatestVersion();
        return( this.latestVersion.getClassID() );
        }


    /**
     * Not allowed - always throws
     */
    public void setClassID( String classID )
        { throw( new RuntimeException( "Cannot change a folder's class" ) ); }


    /**
     * Gets the version key string of the latest version if already fetched, else of 
     * the null version if already fetched, else of the current version.
     * @return the version key string
     */
    public String getVersionKey()
        {  
        // Fetches nothing, so the result depends on which getters ran before. Right after
        // construction it returns the current version's key; after getDisplayName it returns the
        // latest version's key.
        if( this.latestVersion != null )
            { return( this.latestVersion.getVersionKey() ); }
        if( this.nullVersion != null )
            { return( this.nullVersion.getVersionKey() ); }
        return( this.currentVersion.getVersionKey() );
        }
    

    /**
     * Not allowed - always throws
     */
    public void setDocumentDate(Date documentDate )
        { throw( new RuntimeException( "Cannot change a folder's class" ) ); }
        

    /**
     * Gets the document's name
     * @return the latest version's name
     */
    public String getDisplayName()
        {
        this.getLatestVersion();
        return( this.latestVersion.getDisplayName() );
        }

        
    /**
     * Gets the document's type designation
     * @return the latest version's displayable type designation
     */
    public String getDisplayType()
        { 
        this.getLatestVersion();
        return( this.latestVersion.getDisplayType() );
        }
        
        
    /**
     * Retrieves the retention rule id associated with the latest version.
     * @return the retention rule id of the latest version
     */
    public String getRetentionRuleId()
        { 
        this.getLatestVersion();
        return( this.latestVersion.getRetentionRuleId() );
        } 
        
        
    /**
     * Not allowed for folders - always throws
     */
    public void setRetentionRuleId( String id ) throws BlueLineException
        { throw( new BlueLineException( "Blueline cannot set RetentionRuleId for folder" ) ); }
    
    
    /**
     * Retrieves the retention base date of the latest version.
     * @return the retention base date of the latest version
     */
    public Date getRetentionBaseDate() throws BlueLineException
        {
        this.getLatestVersion();
        return( this.latestVersion.getRetentionBaseDate() );
        }
        
        
    /**
     * Not allowed for folders - always throws
     */
    public void setRetentionBaseDate( Date baseDate ) throws BlueLineException
        { throw( new BlueLineException( "Blueline cannot set RetentionBaseDate for folder" ) ); }
        
        
    /**
     * Checks the retention hold state of the latest version.
     * @return true if the latest version is under retention hold, false otherwise.
     */
    public boolean isRetentionHold()
        { 
        this.getLatestVersion();
        return( this.latestVersion.isRetentionHold() );
        }
        
        
    /**
     * Not allowed for folders - always throws
     */
    public void setRetentionHold( boolean retentionHold ) throws BlueLineException
        { throw( new BlueLineException( "Blueline cannot change retention policy for folder" ) ); }
        
        
    /**
     * Determines if the latest version was marked for deletion or not.
     * @return true if the document is marked for removal, or false if not.
     */
    public boolean isRemoved()
        {
        this.getLatestVersion();
        return( this.latestVersion.isRemoved() ); 
        }


    /**
     * Not available for folders - always returns null
     */
    public String getDescriptionAsXML() throws BlueLineException
        { return( null ); }
        
        
    /**
     * Gets the version the folder was created with.
     * @return the current version
     */
    public com.sytavia.blueline.IDocument getCurrentVersion()
        { return( this.currentVersion ); }
        

    /**
     * Signalizes that retention base date of contained information objects is not 
     * allowed to be verified.
     * @return always false as this folder does not represent a document.
     */
    public boolean isVerifyRetentionBaseDate() 
        { return( false ); }
        
        
    /**
     * Ignored for folders.
     */
    public void setVerifyRetentionBaseDate( boolean verifyRetentionBaseDate ) 
        { return; }
        
        
    /**
     * Not available for folders.
     */
    public com.sytavia.blueline.lock.ILockInfo getCheckOutInfo() throws BlueLineException
        { return( null ); }


    /**
     * Not allowed for folders.
     */
    public void setIndexOnly( boolean indexOnly ) throws BlueLineException
        { throw( new BlueLineException( "IndexOnly is not allowed for folders." ) ); }


    /**
     * Not allowed for folders.
     */
    public boolean isIndexOnly()
        { return( false ); }

        
    /**
     * Gets the latest version's internal descriptor list.
     * @return the latest version's internal descriptor list.
     */
    public com.sytavia.blueline.IValueDescriptor[] getInternalDescriptorList()
        { 
        this.getLatestVersion();
        return( this.latestVersion.getInternalDescriptorList() );
        }


    /**
     * Gets the folder's mutability.
     * @return always 5
     */
    public int getMutability()
        { return( 5 ); }


    /**
     * Gets the document's type identifier
     * @return always 2
     */
    public int getType()
        { return( 2 ); }

    }   // end class

// end of file
