/*
 * Declares the central archive interface. Its methods search for documents, returning HitList
 * results, archive and read RepresentationParts, write document descriptions and overlays, and
 * report connection details. Every search, archive and update method takes the acting
 * UserDescription. The search methods signal failure through QueryException, ServerException or
 * FormatException.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.UnsupportedServerOperation;

import de.ralvilor.bluelineimpl.Session;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.exception.InputException;
import de.ralvilor.shared.archiv.exception.QueryException;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.hitlistinfo.HitListInfo;

import java.util.Date;

/**
 * Zentrale Archivschnittstelle.
 */
public interface IServerConnection {
    /**
     * Descriptor key in the same letter-plus-four-digit form as IntuitivID.ITA_ID_DESC, shared by
     * implementations and callers through this interface.
     */
    public final static String DESC_ID_CHARSET = "D0146";
    
    /**
     * On the returned HitList, getCountHits holds the total reported by the server, which need not
     * equal getSize, the number of entries actually read into the list.
     */
    public HitList doSearch(Query query, UserDescription user) throws QueryException, ServerException, FormatException;
    
    public HitList searchDocID(DocumentID docID, UserDescription user, boolean acceptMissingKeys) throws QueryException, ServerException, FormatException;

    public HitList searchAllVersions(DocumentID pageID, VersionDescription docVersion, UserDescription user, boolean  acceptMissingKeys, boolean fromRMDB) 
        throws QueryException, ServerException, FormatException;
    
	/**
	 * Same parameters as the overload above plus a creationDate; how the date narrows the result
	 * is left to the implementation.
	 */
	public HitList searchAllVersions(DocumentID pageID, VersionDescription docVersion, UserDescription user, boolean  acceptMissingKeys, boolean fromRMDB, Date creationDate) 
        throws QueryException, ServerException, FormatException;
	
    public void archivRepresentationPart(DocumentDescription docDesc, RepresentationDescription repDesc, RepresentationPart repPart, UserDescription user, boolean newVersion) throws ServerException,FormatException, InputException;
    
    public void setDocumentDescription(DocumentDescription desc, UserDescription user) throws ServerException, FormatException;

    public RepresentationPart getRepresentationPart(DocumentID pageID, UserDescription user, int pageNum, RepresentationDescription repDesc, boolean acceptBOF) throws ServerException, FormatException;

    public HitListInfo getHitListInfo(Query query, DocumentID docID, UserDescription user, boolean acceptMissingKeys)  throws ServerException;

    public IDescriptorValueTransformator getDescriptorValueTransformator();

    public int getPort();

    public String getServer();

    public String getSystemDBName();

    public boolean isAlive();

    public void updateOverlays(DocumentDescription docDesc, RepresentationDescription repDesc, RepresentationPart repPart, UserDescription user, int repNum)  throws ServerException,FormatException;
    
    public IServerInfo getServerInfo() throws ServerException;

    public IServerInfo getServerInfo(int mode) throws ServerException;

    /**
     * Callers must handle UnsupportedServerOperation here and in serverLogout, since both declare
     * it.
     */
    public void serverLogin(Session session, String loginInfo) throws UnsupportedServerOperation;

    public void serverLogout(Session session) throws UnsupportedServerOperation;
    
}
