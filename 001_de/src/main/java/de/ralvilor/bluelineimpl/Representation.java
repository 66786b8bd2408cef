/*
 * Holds one representation of an archived document: its description, a cache of its parts, an
 * optional server connection and an optional watch dog. Parts are fetched lazily through
 * getPartDocument, which asks the configured document-part listeners first, then the server
 * connection, and caches the result in docParts by part number. Adding or clearing parts rebuilds
 * the array and writes the new count into the RepresentationDescription, which
 * getPartDocumentCount reads. Signatures live only on part 0, so each signature method loads that
 * part first. When a watch dog is set, reading content, appending parts and adding signatures are
 * each checked by it first.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IRepresentation;
import com.sytavia.blueline.NotImplementedException;
import com.sytavia.blueline.UnknownClassException;
import com.sytavia.blueline.openapi.IDocumentPartListener;
import com.sytavia.blueline.signature.ISignature;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.security.IWatchDog;
import de.ralvilor.shared.archiv.DocumentDescription;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.archiv.RepresentationDescription;
import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.archiv.annotation.OverlayLayer;
import de.ralvilor.shared.archiv.signatures.ISignatureContainer;
import de.ralvilor.shared.archiv.signatures.Signature;
import de.ralvilor.shared.archiv.signatures.SignatureContainer;

import java.io.StringWriter;
import java.util.Vector;

/**
 * Blueline representation object.
 */
public class Representation implements IRepresentation
{
  private RepresentationDescription repDesc;
  private DocumentDescription desc;
  /**
   * Cache of loaded parts indexed by part number; a null slot means the part is not loaded yet or
   * was released.
   */
  private IDocumentPart[] docParts;
  /**
   * May be null; then parts can come only from listeners or from parts already cached.
   */
  private IServerConnection archiv;
  private UserDescription user;
  protected String serverKey;
  /**
   * Optional; while it is null every access check is skipped.
   */
  private IWatchDog watchDog;

  public Representation(String serverKey, DocumentDescription desc,RepresentationDescription repDesc,UserDescription user)
  {
  	this.serverKey = serverKey;
    this.desc = desc;
    this.repDesc = repDesc;
    this.archiv = null;
    this.user = user;
    // Slots start null and are filled on demand, so a description with 3 parts gives an array of 3
    // empty slots.
    this.docParts = new RepresentationPart[repDesc.getPartCounter()];
  }
  
  public Representation(String serverKey,DocumentDescription desc,RepresentationDescription repDesc,IServerConnection archiv,UserDescription user) 
  {
  	this.serverKey = serverKey;
    this.desc = desc;
    this.repDesc = repDesc;
    this.archiv = archiv;
    this.user = user;
    this.docParts = new RepresentationPart[repDesc.getPartCounter()];
  }

  public IDocumentPart getPartDocument(int partNo) throws BlueLineException 
  {
    // Public access always allows a server call and uses fromRMDB false.
    return getPartDocument(partNo, true, false);
  }

  public void releasePartDocument(int partNo)
  {
    // Out-of-range numbers are ignored; clearing the slot makes the next getPartDocument load the
    // part again.
    if (partNo < docParts.length && partNo >= 0)
    {
      docParts[partNo] = null;
    }
  }
  
  protected IDocumentPart getPartDocument(int partNo, boolean callServer) 	throws BlueLineException 
  {
    return getPartDocument(partNo, callServer, false);
  }  
  
  protected IDocumentPart getPartDocument(int partNo, boolean callServer, boolean fromRMDB) throws BlueLineException
  {
    // The access check runs before any cache lookup, so even parts already cached are checked.
    if (watchDog != null)
      watchDog.checkAccess2DocumentContent();
    
    // A representation with no parts still allows part 0. When a part is found, the array grows to
    // one slot; the part is loaded whatever callServer says.
    if(partNo == 0 && docParts.length == 0)
    {
  		IDocumentPart representationPart = null;
      
      // Each listener's preAction is called in turn, and the value kept is the one returned by the
      // last listener.
      IDocumentPartListener[] listener = BLConfig.getOpenApi(serverKey).getDocPartListener();
      if(listener != null)
      {
        for (int i=0; i<listener.length;i++)
        {
          IDocumentPartListener dpListener = listener[i];
          representationPart = dpListener.preAction(this.desc.getDocumentID(), this.repDesc.getRepresentationNumber(), partNo);
        }
      }  
      // The server is asked only when no listener returned a part and a connection exists.
      if (representationPart == null && this.archiv != null)
         representationPart = this.archiv.getRepresentationPart(this.desc.getDocumentID(), user, partNo, this.repDesc, fromRMDB);
      
      // The part must be a RepresentationPart. It receives this representation's watch dog, and a
      // null part leaves the representation empty.
      if (representationPart != null)
         ((RepresentationPart) representationPart).setWatchDog(watchDog);
      
      if (representationPart == null)
        return null;
      docParts = new RepresentationPart[1];
      docParts[0] = representationPart;
    }
    else if(partNo < docParts.length)
    {
      // A cached part is returned without consulting listeners or the server.
      if (docParts[partNo] != null)
        return docParts[partNo]; // DocPart schon bekommen
      
      // Without a connection, or with callServer false, an unloaded part yields null and the slot
      // stays empty.
      if (this.archiv == null || !callServer)
        return null;
      
      IDocumentPart representationPart = null;
      
      IDocumentPartListener[] listener = BLConfig.getOpenApi(serverKey).getDocPartListener();
      if(listener != null)
      {
        for (int i=0; i<listener.length;i++)
        {
          IDocumentPartListener dpListener = listener[i];
          representationPart = dpListener.preAction(this.desc.getDocumentID(), this.repDesc.getRepresentationNumber(), partNo);
        }
      }
      if (representationPart == null)
        representationPart = this.archiv.getRepresentationPart(this.desc.getDocumentID(), user, partNo, this.repDesc, fromRMDB);
      
      if (representationPart != null)
        ((RepresentationPart) representationPart).setWatchDog(watchDog);
      
      // A null result is stored too, so a later call tries the listeners and the server again.
      docParts[partNo] = representationPart;
    }
    else throw new BlueLineException("DocPart " + partNo + " does not exists");
    return docParts[partNo];
  }
  
  public void setPartDocumentArchived(int partNo)
  {
    // Drops the cached part so that the next access loads it from the server again.
    docParts[partNo] = null;
  }
	
  protected void setConnectionReference(IServerConnection con)
  {
    this.archiv = con;
  }

  public int getPartDocumentCount()
  {
    // Reads the count from the description, not from the array length.
    return repDesc.getPartCounter();
  }
  

  public void addPartDocument(IDocumentPart part) throws BlueLineException
  {
    if (watchDog != null)
      watchDog.checkAppendData2Document();
    
    // A null part fails here on the getClass call.
    if(!(part instanceof RepresentationPart))
      throw new UnknownClassException("Unknown Class:" + part.getClass().getName());
    
    ((RepresentationPart)part).setPartUpToDate(false);
    ((RepresentationPart)part).setAllOvllUpToDate(false);
    
    // The overlay layers lose their document IDs and the part is marked out of date before it
    // joins this representation.
    int ovlCnt = ((RepresentationPart)part).getOverlayLayerCount();
    
    for(int i = 0; i < ovlCnt; i++)
    {
      ((OverlayLayer)((RepresentationPart)part).getOverlayLayer(i)).getOverlayLayerDesc().setDocumentID(null);
    }
    
    // Copies the array one slot larger: with 2 parts, the new part goes into index 2 and the part
    // counter becomes 3.
    RepresentationPart[] tmpParts = new RepresentationPart[docParts.length + 1];
    System.arraycopy(docParts,0,tmpParts,0,docParts.length);
    tmpParts[tmpParts.length - 1] = (RepresentationPart)part;
    this.docParts = tmpParts;
    this.repDesc.setPartCounter(this.docParts.length);
  }
  
  public void removePartDocument(int partNo) throws BlueLineException
  {
    throw new NotImplementedException();
  }

  public void removeAllPartDocuments()
  {
    // Resetting the counter to 0 is what allows setType and setDescription to be called again.
    this.docParts = new RepresentationPart[0];
    this.repDesc.setPartCounter(this.docParts.length);
  }

  public void insertPartDocument(int before, IDocumentPart part) throws BlueLineException
  {
    throw new NotImplementedException();
  }

  public RepresentationDescription getRepresentationDescription()
  {
    return this.repDesc;
  }

  public int getRepresentationNumber()
  {
    return this.repDesc.getRepresentationNumber();
  }

  public String getType()
  {
    return this.repDesc.getType();
  }
  
  public String getExtendedType() 
  {
    return this.repDesc.getExtendedType();
  }

  public void setType(String type) throws BlueLineException
  {
    // Type and description can change only while the part counter is 0.
    if(this.getPartDocumentCount() == 0)
      this.repDesc.setType(type);
    else throw new BlueLineException("This method is only allowed in empty representations");
  }
  
  public String getDescription()
  {
    return this.repDesc.getDescription();
  }
  
  public void setDescription(String desc) throws BlueLineException
  {
    if(this.getPartDocumentCount() == 0)
      this.repDesc.setDescription(desc);
    else throw new BlueLineException("This method is only allowed in empty representations");
  }

  public int getDefaultRepresentation()
  {
    return this.repDesc.getDefaultRepresentationNumber();
  }

  public void setDefaultRepresentation(int dRepNo) throws BlueLineException
  {
    this.repDesc.setDefaultRepresentationNumber(dRepNo);
  }
  
  public org.jdom.Element getDescriptionAsXMLElement() throws BlueLineException
  {
    // Each part is loaded, from the server if needed, and its XML is nested under a
    // RepresentationDescription element.
    int partCnt = this.getPartDocumentCount();
    org.jdom.Element desc = new org.jdom.Element("RepresentationDescription");
    desc.setAttribute("Type",this.getType());
    desc.setAttribute("Description", this.getDescription());
    desc.setAttribute("PartCount", Integer.toString(this.getPartDocumentCount()));
    for(int i = 0; i < partCnt; i++)
    {
      RepresentationPart part = (RepresentationPart)this.getPartDocument(i);
      // A part that cannot be loaded aborts the whole description instead of leaving a gap.
      if (part == null)
        throw new BlueLineException("DocPart " + i + " is not available");
      desc.addContent(part.getDescriptionAsXMLElement());
    }
    
    return desc;
  }
  
  public String getDescriptionAsXML() throws BlueLineException
  {
    try
    {
              org.jdom.Element root = new org.jdom.Element("BluelineDescription");
              org.jdom.Document xmldoc = new org.jdom.Document(root);
              root.addContent(getDescriptionAsXMLElement());
              StringWriter writer = new StringWriter();
              // Wraps the element in a BluelineDescription root and prints it pretty-formatted; an
              // IOException is printed and null is returned.
              org.jdom.output.XMLOutputter xmlout = new org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat());
              xmlout.output(xmldoc,writer);
              return writer.toString();
            }
            catch (java.io.IOException ioe)
            {
              ioe.printStackTrace();
            }	
            return null;
  }

  public String getServerKey()
  {
    return serverKey;
  }
  
  public void setServerKey(String serverKey)
  {
    this.serverKey = serverKey;
  }

  public int getSignatureCount() throws BlueLineException
  {
    RepresentationPart part0 = null;
    try
    {
      // Any BlueLineException while loading part 0 is swallowed and treated as having no part, so
      // the count is 0.
      part0 = (RepresentationPart) getPartDocument(0);
    } catch (BlueLineException blx) {}
    if (part0 == null)
      return 0;
    return part0.getSignatureContainerCount();
  }

  public ISignature getSignature(int sigNo) throws BlueLineException
  {
    RepresentationPart part0 = null;
    try
    {
      part0 = (RepresentationPart) getPartDocument(0);
    } catch (BlueLineException blx) {}
    if (part0 == null)
      return null;
    ISignatureContainer sc = part0.getSignatureContainer(sigNo);
    if (sc != null)
      return sc.getSignature(0);
    return null;
  }

  public ISignature[] getSignatures() throws BlueLineException
  {
    Vector v = new Vector();
    
    RepresentationPart part0 = null;
    try
    {
      part0 = (RepresentationPart) getPartDocument(0);
    } catch (BlueLineException blx) {}
    // No part 0 gives null, while a part 0 without signatures gives an empty array.
    if (part0 == null)
      return null;
    
    int cnt = part0.getSignatureContainerCount();
    for (int i=0; i<cnt; i++)
    {
      ISignature sig = part0.getSignatureContainer(i).getSignature(0);
      // Containers whose first signature is null are left out, so the result can be shorter than
      // the container count.
      if (sig != null)
        v.addElement(sig);
    }
    
    ISignature[] result = new ISignature[v.size()];
    v.copyInto(result);
    return result;
  }

  public void addSignature(ISignature sig) throws BlueLineException
  {
    if (watchDog != null)
      watchDog.checkAddSignature();
    
    if (!(sig instanceof Signature))
      throw new UnknownClassException(sig);
    
    RepresentationPart part0 = null;
    try
    {
      part0 = (RepresentationPart) getPartDocument(0);
    } catch (BlueLineException blx) {}
    if (part0 == null)
      throw new BlueLineException("Representation does'nt contain any parts.");
    
    // Each added signature gets its own new container on part 0.
    SignatureContainer sc = new SignatureContainer((Signature) sig);
    part0.addSignatureContainer(sc);
  }
  
  public IWatchDog getWatchDog()
  {
    return watchDog;
  }
  
  public void setWatchDog(IWatchDog watchDog)
  {
    this.watchDog = watchDog;
  }

  public boolean isFulltext() throws BlueLineException 
  {
    // Always throws on this platform; fulltext handling is not available through the
    // representation.
    throw new NotImplementedException("This feature is not supported on this platform. A fulltext descriptor must be set.");
  }
  
  public void setFulltext(boolean fulltext) throws BlueLineException 
  {
    throw new NotImplementedException("This feature is not supported on this platform. A fulltext descriptor must be set.");
  }
  
}
