/*
 * Sends operation-code 7 orders that remove (41/40), restore (45/44) or delete (43/42) a batch of
 * documents. Each public method checks that the session is valid, rejects null entries and runs a
 * per-document security check, then hands the batch to executeOrder. executeOrder validates the
 * documents, builds one order with every document id and the session's identity keys, sends it and
 * checks the answer. Remove and restore then update the removed flag on Document instances, while
 * delete leaves the objects untouched.
 */
package de.ralvalix.ita.order;

import com.sytavia.blueline.AuthenticationException;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.IUser;

import de.ralvilor.bluelineimpl.Document;
import de.ralvilor.bluelineimpl.Folder;
import de.ralvilor.bluelineimpl.Session;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.DescriptorID;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.lowlevel.OrderHeaderAndData;
import de.ralvalix.ita.lowlevel.ServerAnswer;
import de.ralvalix.ita.util.FolderHandling;

import org.apache.log4j.Logger;

/**
 * Sends the retention management orders (remove, restore, delete) for documents.
 */
public class RetentionManagement
{
    public static final ArchivDescriptor DESCRIPTOR = new ArchivDescriptor( "D0194", "RMDB" );

    public static final DescriptorID DESCID_RETENTION_RULE      = new DescriptorID( "D0190" );
    public static final DescriptorID DESCID_RETENTION_BASE_DATE = new DescriptorID( "D0191" );
    public static final DescriptorID DESCID_RETENTION_HOLD      = new DescriptorID( "D0192" );
    
    private static final Logger log = Logger.getLogger(RetentionManagement.class);
    
    /**
     * The single code becomes the additional operation code and the multi code only goes into the
     * order layout. All validation runs before the request is built, so one folder or checked-out
     * document aborts the whole batch with nothing sent. Null entries are skipped here, not
     * rejected.
     */
    private void executeOrder(ISession session, IDocument[] iDocuments, ServerLocation c, int zopCodeSingle, int zopCodeMulti, String encoding) 
        throws BlueLineException
    {
        for (int i = 0;i < iDocuments.length; i++)
        {
            if (iDocuments[i] != null)
            {
                // This branch needs both conditions: a folder that is not a Folder instance falls
                // through to the definition and container test below.
                if (FolderHandling.isFolder(iDocuments[i]) && iDocuments[i] instanceof Folder)
                {
                    throw new BlueLineException("Retention Management not supported for folders");
                }
                
                if(FolderHandling.isFolderDefinition(iDocuments[i]) || FolderHandling.isContainer(iDocuments[i]))
                {
                    throw new BlueLineException("Retention Management not supported for folders");
                }
                else if (iDocuments[i] instanceof Document)
                {
                    // checked out documents must not be removed
                    if (zopCodeSingle == 41)
                    {
                        ((Document)iDocuments[i]).forgetCheckOutInfo();
                        if (iDocuments[i].getCheckOutInfo() != null)
                        {
                            throw new BlueLineException("Retention management not allowed for checked out documents."); 
                        }
                    }
                }
            }
        }
        
        ServerDialog diag = new ServerDialog(c);
        
        diag.setOperationCode(7);
        diag.setAdditionalOperationCode(zopCodeSingle);
        
        // The cast means this only works with a Session implementation; any other ISession fails
        // with a ClassCastException.
        int sessionid = ((Session)session).getClientID();
        diag.setClientCode(sessionid);
        diag.setClientSequenceNumber(1);
        
        // Operation 7 appears four times in this argument list, paired with the single and multi
        // codes in the order shown, followed by 0.
        OrderHeaderAndData order = new OrderHeaderAndData(7, zopCodeSingle, 
                7, zopCodeMulti, 7, zopCodeMulti, 
                7, zopCodeSingle, 0);
        
        // Documents whose id is null are left out silently, and the order is still sent with the
        // remaining ids.
        for (int i = 0; i < iDocuments.length; i++)
        {
            if (iDocuments[i] != null)
            {
                String docid = iDocuments[i].getDocumentID().getID();
                if (docid != null)
                {
                    order.addParameterBlockEntry(docid);
                }
            }
        }
        
        String systemID = null;
        String unitID   = null;
        String roleID   = null;
        String userID   = null;
        
        IUser user = session.getUser();
        IRole role = session.getCurrentRole();
        // Without a current role there is no unit either, so both the role and the unit keys are
        // omitted.
        IUnit unit = (role != null) ? role.getUnit() : null;
        // The system is dereferenced without a null check, so every session must have one.
        systemID = session.getSystem().getId();
        
        if (unit != null)
        {
            unitID = unit.getId();
        }
        if (role != null)
        {
            roleID = role.getId();
        }
        if (user != null)
        {
            userID = user.getId();
        }
        
        // Each identity value is sent twice, once under a D000x key and once under a one-letter
        // prefix. An absent value omits both keys.
        if(systemID != null)
        {
            order.addKey("D0005" + systemID);
            order.addKey("M" + systemID);
        }
        if(unitID != null)
        {
            order.addKey("D0006" + unitID);
            order.addKey("G" + unitID);
        }
        if(roleID != null)
        {
            order.addKey("D0007" + roleID);
            order.addKey("H" + roleID);
        }
        if(userID != null)
        {
            order.addKey("D0008" + userID);
            order.addKey("O" + userID);
        }
        
        order.addKey("D0002INTUITIV001");
        
        // The encoding is optional; D0146 is added only when a value is given.
        if(encoding != null)
        {
            order.addKey("D0146" + encoding);
        }
        
        ServerAnswer sa = diag.requestExpectingData(order);
        ServerAnswer.checkAnswer(sa,"Error RetentionManagement");
    }
    
    /**
     * Every entry must be non-null and pass checkRemoveDocument before any order is sent. The
     * first failure throws and leaves the remaining documents unchecked.
     */
    public void removeDocuments(IDocumentServer documentServer, ISession session, final IDocument[] iDocuments, ServerLocation c, String encoding)
        throws BlueLineException
    {
        if (!session.isValid())
        {
            throw new AuthenticationException("Session is not valid");
        }
        
        for (int i = 0; i < iDocuments.length; i++)
        {
            final IDocument iDocument = iDocuments[i];
            if (iDocument == null)
            {
                throw new BlueLineException("Wrong parameter");
            }
            ((EvitaSecurityManager)documentServer.getSecurityManager()).checkRemoveDocument(session, iDocument);
        }
        
        executeOrder(session, iDocuments, c, 41, 40, encoding);
        
        // Flags change only after executeOrder returns normally, so a failed order leaves every
        // document's removed flag as it was.
        for (int i = 0; i < iDocuments.length; i++)
        {
            if (iDocuments[i] != null && iDocuments[i] instanceof Document)
            {
                ((Document)iDocuments[i]).setRemoved(true);
            }
        }

    }
    
    public void restoreDocuments(IDocumentServer documentServer, ISession session, final IDocument[] iDocuments, ServerLocation c, String encoding)
    	throws BlueLineException
    {
        if (!session.isValid())
        {
            throw new AuthenticationException("Session is not valid");
        }
        
        for (int i = 0; i < iDocuments.length; i++)
        {
            final IDocument iDocument = iDocuments[i];
            if (iDocument == null)
            {
                throw new BlueLineException("Wrong parameter");
            }
            
            ((EvitaSecurityManager)documentServer.getSecurityManager()).checkRestoreDocument(session, iDocument);
        }
        
        // Restore reverses remove: it sends 45/44 and clears the removed flag once the order
        // succeeds.
        executeOrder(session, iDocuments, c, 45, 44, encoding);
        
        for (int i = 0; i < iDocuments.length; i++)
        {
            if (iDocuments[i] != null && iDocuments[i] instanceof Document)
            {
                ((Document)iDocuments[i]).setRemoved(false);
            }
        }
    }
    
    public void deleteDocuments(IDocumentServer documentServer, ISession session, final IDocument[] iDocuments, ServerLocation c, String encoding)  
    	throws BlueLineException
    {
        if (!session.isValid())
        {
            throw new AuthenticationException("Session is not valid");
        }
        
        for (int i = 0; i < iDocuments.length; i++)
        {
            final IDocument iDocument = iDocuments[i];
            if (iDocument == null)
            {
                throw new BlueLineException("Wrong parameter");
            }
            
            ((EvitaSecurityManager)documentServer.getSecurityManager()).checkDeleteDocument(session, iDocument);
        }
        
        // Delete sends 43/42 and changes no local document state afterwards.
        executeOrder(session, iDocuments, c, 43, 42, encoding);
    }

}
