package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.shared.archiv.DataBlockSearchDocID;
import de.ralvilor.shared.archiv.DataBlockSearchVersions;
import de.ralvilor.shared.archiv.DataBlockSetDesc;
import de.ralvilor.shared.archiv.DataCheckBlock;
import de.ralvilor.shared.archiv.DocumentDescription;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.HitList;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.archiv.IntuitivID;
import de.ralvilor.shared.archiv.OverlayLayerDescription;
import de.ralvilor.shared.archiv.RepresentationDescription;
import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.archiv.ServerAnswerPut;
import de.ralvilor.shared.archiv.StartBlock;
import de.ralvilor.shared.archiv.SystemDB;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.archiv.VersionDescription;
import de.ralvilor.shared.archiv.XDataBlockPut;
import de.ralvilor.shared.archiv.annotation.OverlayLayer;
import de.ralvilor.shared.archiv.exception.InputException;
import de.ralvilor.shared.archiv.exception.QueryException;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.signatures.SignatureContainer;
import de.ralvilor.shared.archiv.util.ArchivSemaphore;
import de.ralvilor.shared.archiv.util.Tools;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Document server whose inner connection class talks to the archive server over a fresh socket for
 * each operation.
 */
public class DocumentServer implements IInternalDocumentServer
{
  private transient Logger logger = Logger.getLogger("blueline");
  private static long startAll = 0L;
  private static long startFlush = 0L;
  private static long startWrite = 0L;
  private static long timeServerConnection_ArchiveRepresentationPart = 0L;
  private static long timeServerConnection_ArchiveRepresentationPart_flush = 0L;
  private static long timeServerConnection_ArchiveRepresentationPart_write = 0L;
  private static boolean logServerConnection;
  private boolean debugMethods = false;

  /**
   * Every public operation enters the semaphore, opens its own socket and closes streams, socket
   * and semaphore in its finally block, so a failure partway through still releases the semaphore.
   */
  private class ServerConnection implements IServerConnection
  {
    private ArchivSemaphore semaphore;
    private SystemDB systemDB;
    private IntuitivID intuitivID;
    private transient Logger archive_logger = Logger.getLogger("blueline.archiv.connection.archive");
    private transient Logger search_logger = Logger.getLogger("blueline.archiv.connection.search");
    
    /**
     * The part goes out as its first block, then one server answer, then all remaining blocks,
     * then a second answer; on the first page, each key block follows on its own new connection
     * with its own answer.
     */
    public void archivRepresentationPart(DocumentDescription desc, RepresentationDescription repDesc,
        RepresentationPart part, UserDescription user, boolean isFirstPage)
      throws ServerException, FormatException, InputException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute archivRepresentationPart(5)");
      // The timing fields are static, so these totals are summed across all instances and calls.
      if (logServerConnection) startAll = System.currentTimeMillis();
      archive_logger.debug("Archive part ("+desc.getDocumentID().getID()+")");
      
      XDataBlockPut data = null;
      
      BufferedOutputStream out = null;
      BufferedOutputStream outk = null;
      BufferedInputStream in = null;
      BufferedInputStream ink = null;
      
      Socket socket = null;
      Socket socketk = null;
      
      try
      {
        semaphore.enter();
        
        byte[] block;
        byte[] checkBlock = null;
        
        StartBlock start = new StartBlock();
        DataCheckBlock check = null;

        data = new XDataBlockPut(desc, repDesc, part, user, systemDB, intuitivID, isFirstPage, getDescriptorValueTransformator());
        
        archive_logger.debug("Connect to server ("+desc.getDocumentID().getID()+")");
        socket = openSocket("_in_apart", "_out_apart");
        if (socket == null) throw new BlueLineException("No network connection.");
        
        archive_logger.debug("Server is connected ("+desc.getDocumentID().getID()+")");
        out = new BufferedOutputStream(socket.getOutputStream());
        in = new BufferedInputStream(socket.getInputStream());

        block = data.getBlock();
        
        long countBlocks = data.getCountBlocks();
        
        archive_logger.debug("Write "+countBlocks+" to server. ("+desc.getDocumentID().getID()+")");
        if (part != null) {
          // The check block covers the whole part length and the block count, and is built from
          // each block in turn. The block length counts the check block but the data block length
          // does not: a 1000-byte block with a 20-byte check block gives 1022 and 1002.
          check = new DataCheckBlock(part.getDataLength(), countBlocks);
          checkBlock = check.getBlock(block);
          start.setBlockLen(block.length+2+checkBlock.length);
          start.setDataBlockLen(block.length+2);
        }
        else {
          start.setBlockLen(block.length+2);
          start.setDataBlockLen(block.length+2);
        }

        if (logServerConnection) startWrite = System.currentTimeMillis();
        // Header, data and check block must go out in this order, because the header announces
        // both lengths.
        out.write(start.getData());
        out.write(block);
        if (checkBlock != null) out.write(checkBlock);
        if (logServerConnection) {
          startFlush = System.currentTimeMillis();
          timeServerConnection_ArchiveRepresentationPart_write = timeServerConnection_ArchiveRepresentationPart_write+startFlush-startWrite;
        }
        out.flush();
        if (logServerConnection) {
          timeServerConnection_ArchiveRepresentationPart_flush = timeServerConnection_ArchiveRepresentationPart_flush+System.currentTimeMillis()-startFlush;
        }

        // The server acknowledges the first block before any further block is sent.
        ServerAnswerPut serverAnswer = new ServerAnswerPut(in);
        serverAnswer.throwExceptionIfNotOK();
        
        // With a single block the one answer above is the only one read; otherwise all further
        // blocks are streamed and a single answer covers them all.
        if (countBlocks > 1) {
          while ((block = data.getBlock()) != null) {
            if (check != null)
              checkBlock = check.getBlock(block);     
            else
              checkBlock = null;
            start.setBlockLen(block.length+2+checkBlock.length);
            start.setDataBlockLen(block.length+2);
            
            if (logServerConnection) startWrite = System.currentTimeMillis();
            out.write(start.getData());
            out.write(block);
            if (checkBlock != null) out.write(checkBlock);
            if (logServerConnection) {
              startFlush = System.currentTimeMillis();
              timeServerConnection_ArchiveRepresentationPart_write = timeServerConnection_ArchiveRepresentationPart_write+startFlush-startWrite;
            }
            out.flush();
            if (logServerConnection) {
              timeServerConnection_ArchiveRepresentationPart_flush = timeServerConnection_ArchiveRepresentationPart_flush+System.currentTimeMillis()-startFlush;
            }
          }
          
          serverAnswer = new ServerAnswerPut(in);
          serverAnswer.throwExceptionIfNotOK();
        }
        
        // The data connection is closed before any key connection opens; nulling the fields keeps
        // the finally block from closing them a second time.
        silentClose(in);
        in = null;
        silentClose(out);
        out = null;
        silentClose(socket);
        socket = null;

        // Keys are only appended for the first page.
        if (isFirstPage) {
          while ((block = data.getKeyBlock()) != null) {
            archive_logger.debug("Appending keys... ("+desc.getDocumentID().getID()+")");
            socketk = openSocket("_in_partkey", "_out_partkey");
            if (socketk == null) throw new BlueLineException("No network connection.");
            
            outk = new BufferedOutputStream(socketk.getOutputStream());
            ink = new BufferedInputStream(socketk.getInputStream());
    
            // Key blocks carry no check block, so both lengths are equal.
            start.setBlockLen(block.length+2);
            start.setDataBlockLen(block.length+2);

            if (logServerConnection) startWrite = System.currentTimeMillis();
            outk.write(start.getData());
            outk.write(block);
            if (logServerConnection) {
              startFlush = System.currentTimeMillis();
              timeServerConnection_ArchiveRepresentationPart_write = timeServerConnection_ArchiveRepresentationPart_write+startFlush-startWrite;
            }
            outk.flush();
            if (logServerConnection) {
              timeServerConnection_ArchiveRepresentationPart_flush = timeServerConnection_ArchiveRepresentationPart_flush+System.currentTimeMillis()-startFlush;
            }
            
            serverAnswer = new ServerAnswerPut(ink);
            serverAnswer.throwExceptionIfNotOK();
    
            silentClose(ink);
            ink = null;
            silentClose(outk);
            outk = null;
            silentClose(socketk);
            socketk = null;
          }
        }
      }
      catch (Exception e)
      {
        archive_logger.error("Create ServerException for ", e);
        throw new ServerException(e);
      }
      finally
      {
        silentClose(in);
        silentClose(out);
        silentClose(socket);
        silentClose(ink);
        silentClose(outk);
        silentClose(socketk);
        semaphore.leave();
        // The data block is closed only after the semaphore has been released.
        if (data != null) data.close();
      }
      archive_logger.debug("Archive finished ("+desc.getDocumentID().getID()+")");
      // The total time is only added on success, because an exception skips this.
      if (logServerConnection) {
        timeServerConnection_ArchiveRepresentationPart = timeServerConnection_ArchiveRepresentationPart+System.currentTimeMillis()-startAll;
      }
    }
    
    /**
     * Sends the description block by block on one connection. An answer is read after the first
     * block, and one more after the rest only if there was more than one block; with no blocks at
     * all, no answer is read.
     */
    public void setDocumentDescription(DocumentDescription desc, UserDescription user)
      throws ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute setDocumentDescription(...)");
      
      Socket socket = null;
      BufferedOutputStream out = null;
      BufferedInputStream in = null;
      
      try
      {
        semaphore.enter();
        
        boolean firstBlock = true;
        boolean moreBlocks = false;
        byte[] block;
        
        StartBlock start = new StartBlock();
        DataBlockSetDesc data = new DataBlockSetDesc(desc, user, systemDB, intuitivID, getDescriptorValueTransformator());
        
        socket = openSocket("_in_skeys", "_out_skeys");
        if (socket == null) throw new BlueLineException("No network connection.");
        
        out = new BufferedOutputStream(socket.getOutputStream());
        in = new BufferedInputStream(socket.getInputStream());
        
        while ((block = data.getBlock()) != null) {
          start.setBlockLen(block.length+2);
          start.setDataBlockLen(block.length+2);
          out.write(start.getData());
          out.write(block);

          // Each block is flushed on its own so the first answer can arrive before the next block
          // is written.
          out.flush();
          
          if (firstBlock) {
            ServerAnswerPut serverAnswer = new ServerAnswerPut(in);
            serverAnswer.throwExceptionIfNotOK();
            firstBlock = false;
          }
          else {
            moreBlocks = true;
          }
        }
        
        if (moreBlocks) {
          ServerAnswerPut serverAnswer = new ServerAnswerPut(in);
          serverAnswer.throwExceptionIfNotOK();
        }
  
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new ServerException(e);
      }
      finally
      {
        silentClose(in);
        silentClose(out);
        silentClose(socket);
        semaphore.leave();
      }
    }

    public HitList searchAllVersions(DocumentID docID, VersionDescription versDesc, UserDescription user, boolean all, boolean fromRMDB, Date endDate)
      throws QueryException, ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute searchAllVersions(...)");
      
      return searchVersions(docID, versDesc, user, all, fromRMDB, endDate);
    }
    
    /**
     * The end date defaults to now and is pushed forward to the first document date when that lies
     * in the future.
     */
    public HitList searchAllVersions(DocumentID docID, VersionDescription versDesc, UserDescription user, boolean all, boolean fromRMDB)
      throws QueryException, ServerException, FormatException
    {
      Date endDate = new Date();
      if (versDesc != null && versDesc.getFirstDocDate() != null) {
        if (versDesc.getFirstDocDate().after(endDate)) {
          endDate = versDesc.getFirstDocDate();
        }
      }
      return searchAllVersions(docID, versDesc, user, all, fromRMDB, endDate);
    }
    
    /**
     * Without a version primary key, a version 0 description is built from the document ID itself,
     * and the document's own hits are added after the version search.
     */
    public HitList searchVersions(DocumentID docID, VersionDescription versDesc, UserDescription user, boolean all, boolean fromRMDB, Date endDate)
      throws QueryException, ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute searchVersions(...)");
      
      HitList hitList = null;
      
      Socket socket = null;
      BufferedOutputStream out = null;
      BufferedInputStream in = null;
      
      try
      {
        semaphore.enter();

        StartBlock start = new StartBlock();
        
        boolean fakeVersDesc = false;
        
        DataBlockSearchVersions data;
        if (versDesc != null && versDesc.getVersionPKey() != null) {
          data = new DataBlockSearchVersions(docID, versDesc, user, systemDB, intuitivID, all, getDescriptorValueTransformator(), fromRMDB, endDate);
        }
        else {
          VersionDescription vd = new VersionDescription();
          vd.setVersionPKey(docID.getPrimaryKey());
          vd.setFirstDocDate(docID.getDocumentDate());
          vd.setPrevDocDate(docID.getDocumentDate());
          vd.setVersionNumber(0);
          data = new DataBlockSearchVersions(docID, vd, user, systemDB, intuitivID, all, getDescriptorValueTransformator(), fromRMDB, endDate);
          fakeVersDesc = true;
        }
        
        socket = openSocket("_in_vers", "_out_vers");
        if (socket == null) throw new BlueLineException("No network connection.");
        
        out = new BufferedOutputStream(socket.getOutputStream());
        in = new BufferedInputStream(socket.getInputStream());
        
        byte[] block;
        // All request blocks are written before a single flush; the reply is then read as a hit
        // list.
        while ((block = data.getBlock()) != null) {
          start.setBlockLen(block.length+2);
          start.setDataBlockLen(block.length+2);
          out.write(start.getData());
          out.write(block);
        }
        out.flush();
        
        hitList = new HitList(in, getDescriptorValueTransformator(), true, fromRMDB);
        
        if (fakeVersDesc) {
          // This nested search runs while this method still holds the semaphore, and always
          // queries with fromRMDB false.
          HitList hl = searchDocID(docID, user, false);
          Iterator iter = hl.getDocumentDescriptions();
          while (iter.hasNext()) {
            DocumentDescription dd = (DocumentDescription)iter.next();
            hitList.addHitAndModifyTotalCnt(dd);
          }
        }
        
        // When all versions are wanted but version 0 is missing, the first hit's version
        // description supplies the version key and first date, and that document is looked up and
        // added.
        if (hitList.getCountHits() > 0 && !hasVersion0(hitList) && all) {
          // system pool 2 holds the version description
          VersionDescription vs = (VersionDescription)(((DocumentDescription)hitList.getDocumentDescriptions().next()).getSystemPool(2));
          // SimpleDateFormat is not thread-safe, so a new one is made per call.
          SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
          DocumentID did = new DocumentID(new String[] {docID.getDatabaseName(), vs.getVersionPKey(), null, formatter.format(vs.getFirstDocDate())});
          HitList hl = searchDocID(did, user, fromRMDB);
          Iterator iter = hl.getDocumentDescriptions();
          while (iter.hasNext()) {
            DocumentDescription dd = (DocumentDescription)iter.next();
            hitList.addHitAndModifyTotalCnt(dd);
          }
        }
        
      }
      catch (Exception e)
      {
        search_logger.error("Create ServerException for ", e);
        throw new ServerException(e);
      }
      finally
      {
        silentClose(in);
        silentClose(out);
        silentClose(socket);
        semaphore.leave();
      }
      return hitList;
    }

    /**
     * Every hit must carry a VersionDescription in system pool 2; an empty list gives false.
     */
    private boolean hasVersion0(HitList hl) {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute hasVersion0(...)");
      
      Iterator iter = hl.getDocumentDescriptions();
      while (iter.hasNext()) {
        DocumentDescription dd = (DocumentDescription)iter.next();
        if (((VersionDescription)dd.getSystemPool(2)).getVersionNumber() == 0) return true;
      }
      if (debugMethods && logger.isDebugEnabled()) {
        logger.debug("... has no version 0");
      }
      return false;
    }

    /**
     * A ServerException passes through unchanged and is only logged at debug level; any other
     * failure is logged as an error and wrapped.
     */
    public HitList searchDocID(DocumentID docID, UserDescription user, boolean fromRMDB)
      throws QueryException, ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute searchDocID(3)");
      
      HitList hitList = null;
      
      Socket socket = null;
      BufferedOutputStream out = null;
      BufferedInputStream in = null;
      
      try
      {
        semaphore.enter();
        
        StartBlock start = new StartBlock();
        
        DataBlockSearchDocID data = new DataBlockSearchDocID(docID, user, systemDB, intuitivID, getDescriptorValueTransformator(), fromRMDB);
        
        socket = openSocket("_in_sdocid", "_out_sdocid");
        if (socket == null) throw new BlueLineException("No network connection.");
        
        out = new BufferedOutputStream(socket.getOutputStream());
        in = new BufferedInputStream(socket.getInputStream());
        
        byte[] block;
        while ((block = data.getBlock()) != null) {
          start.setBlockLen(block.length+2);
          start.setDataBlockLen(block.length+2);
          out.write(start.getData());
          out.write(block);
        }
        out.flush();
        
        hitList = new HitList(in, getDescriptorValueTransformator(), true, fromRMDB);
      }
      catch (ServerException e) {
        search_logger.debug("Error by searchDocID:", e);
        throw e;
      }
      catch (Exception e)
      {
        search_logger.error("Error by searchDocID:", e);
        throw new ServerException(e);
      }
      finally
      {
        silentClose(in);
        silentClose(out);
        silentClose(socket);
        semaphore.leave();
      }
      return hitList;
    }
    
    /**
     * Deleted layers are removed first, then only layers and signature container layers that are
     * not up to date are archived; up-to-date ones are skipped.
     */
    public void updateOverlays(DocumentDescription desc, RepresentationDescription repDesc, RepresentationPart part, UserDescription user, int pageNo) throws ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute updateOverlays(5)");
      
      // Gelöschte Überlagerungsebenen löschen
      deleteOverlayLayer(part.getDeletedOverlayLayers(), user);
      
      // Überlagerungsebenen archivieren
      Vector ovlls = part.getOverlayLayers();
      for (int i=0; i<ovlls.size(); i++) {
        OverlayLayer ovll = (OverlayLayer)ovlls.elementAt(i);
        if (!ovll.isUp2Date()) {
          archivOverlayLayer(ovll, desc, repDesc, user, pageNo);
        }
      }
      
      // Signatur-Container archivieren
      Vector sigcs = part.getSignatureContainers();
      for (int i=0; i<sigcs.size(); i++) {
        SignatureContainer sigc = (SignatureContainer)sigcs.elementAt(i);
        if (!sigc.isUp2Date()) {
          archivOverlayLayer(sigc.getOvll(), desc, repDesc, user, pageNo);
        }
      }
    }
    
    public void archivOverlayLayer(OverlayLayer ovll, DocumentDescription desc, RepresentationDescription repDesc, UserDescription user, int pageNo) throws ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute archivOverlayLayer(5)");
      
      OverlayLayerDescription ovllDesc = ovll.getOverlayLayerDesc();
      DocumentID docID = ovllDesc.getDocumentID();
      
      // A layer without a document ID is new: it gets a new ID in the first database of the owning
      // document, the document's date, a reference to the page key and a version 0 whose version
      // key is its own primary key.
      if (docID == null) {
        // Überlagerungsebene wurde erzeugt
        docID = new DocumentID();
        docID.init(desc.getDocumentID().getDatabaseKey().getStringValues()[0]);
        docID.setDocumentDate(desc.getDocumentID().getDocumentDate());
        ovllDesc.setDocumentID(docID);
        ovllDesc.setPKeyRefDoc(Tools.getPKey4Page(desc.getDocumentID(), pageNo));
        ovllDesc.setRepNumber(repDesc.getRepresentationNumber());
        
        VersionDescription versDesc = new VersionDescription();
        versDesc.setFirstDocDate(docID.getDocumentDate());
        versDesc.setPrevDocDate(docID.getDocumentDate());
        versDesc.setVersionNumber(0);
        versDesc.setVersionPKey(docID.getPrimaryKey());
        ovllDesc.setVersionDescription(versDesc);
      }
      else {
        // Überlagerungsebene wurde geändert
        docID.setPrimaryKey(docID.genPKey());
        docID.initPageKey();
        VersionDescription versDesc = ovllDesc.getVersionDescription();
        versDesc.setVersionNumber(versDesc.getVersionNumber()+1);
      }
      
      // The descriptions are set up above before the layer is archived through the two-argument
      // overload.
      archivOverlayLayer(ovll, user);
    }
  }
}
