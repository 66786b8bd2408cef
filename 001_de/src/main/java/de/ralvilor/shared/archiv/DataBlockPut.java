package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.fde.FDE;
import de.ralvilor.shared.archiv.util.Tools;

import java.util.Vector;

/**
 * Splits a representation part into a first block, data follow blocks and descriptor key blocks.
 * Descriptors that do not fit into the first header are sent later through getKeyBlock. Both
 * getters keep position state and must be called in sequence.
 */
public class DataBlockPut {
	private static final int MAX_BLOCKSIZE = 1916;
	//Maximale Anzahl Deskriptoren je Header.
	private static final int MAX_DESCS = 90;

	//Dokumentkey der aktuellen Aktion
	private DocumentID id;

	//Dokumenttyp der Aktuelen Aktion
	private String docType;

	//Liste mit den einzelnen Bytebl√∂cken der ArchivkDescriptoren
	private Vector descs;

	//Rohdaten des Dokumentes
	private byte[] rawData;

	private int lastDesc;
	private int lastDataPos;
	private int countBlocks;
	private byte[] firstBlock;
	private boolean firstKeyBlock=true;

	private int clientID;
	private int orderID;

	private long actBlock;

	//liste mit den konstanten "Deskriptoren"
	private byte[][] fixList;

	private UserDescription user;
	
	private IDescriptorValueTransformator transformator;

	public DataBlockPut(DocumentDescription desc, RepresentationDescription repDesc,
	                          RepresentationPart part, UserDescription user,
														SystemDB systemDB, IntuitivID intuitivID,boolean isFirstPage,IDescriptorValueTransformator transformator)
	       throws FormatException {

		this.user=user;
		clientID=user.getClientID();
		// This order ID is used for the first block and the data blocks. getKeyBlock draws a fresh
		// one.
		orderID=user.getNextOrderID();
		this.transformator=transformator;
		lastDesc=0;
		lastDataPos=0;
		countBlocks=0;
		actBlock=0;
		descs=new Vector();

        id=desc.getDocumentID();
        rawData=part.getRawData();

		DefaultHeader firstHeader=new DefaultHeader(clientID,orderID);
		firstHeader.setDocDate(id.getDocumentDate());

		//Ermittle Dokumenttyp und F√ºge ihn in den Header ein
		switch(part.getFDE().getFDEType()) {
				// Only FILE writes the document type into the first header. Every type's name is
				// reused in the key blocks. An unknown FDE type aborts construction.
				case 2 : docType="ASCII";break;
				case 5 : docType="EMPTY ";break;
				case 1 : docType="FAKSIM";break;
				case 3 : docType="FILE  ";
				                      firstHeader.setDocDesc(docType);break;
				default			   : throw new FormatException("Unknown FDE-Type:"+part.getFDE().getFDEType());									
		}		

		//Setze die Fde
		firstHeader.setFDE(((FDE)part.getFDE()).getRawFDE(transformator));
		
		//Setze Primärinitialisierungs-Key in den Header
		firstHeader.setPKey(id.getPrimaryKey());
		//Setze Datenbankschlüssel in den Header
		firstHeader.addArchivDescriptor(id.getDatabaseKey().getItaClassicBuffer(0,transformator));
		
		// Page key 1 marks the first page and 9 any other page; key blocks later switch it to 2.
		// This changes the DocumentID held by the description.
		if (isFirstPage)
		  id.setPageKey(1,id.getPartCounterPos(),id.getPartCounterLen());
		else
		  id.setPageKey(9,id.getPartCounterPos(),id.getPartCounterLen());
	  firstHeader.addArchivDescriptor(id.getPageKey().getItaClassicBuffer(0,transformator));

		//Benutzerdaten und IntuKey als konstante Deskriptoren
		ArchivDescriptor[] tmp=user.getDescriptorList();
		// fixList holds the user descriptors followed by the IntuitivID as the last entry. It is
		// repeated in every key block, while the first header receives the same descriptors
		// directly.
		fixList=new byte[tmp.length+1][];
		for(int i=0;i<tmp.length;i++){
			fixList[i]=tmp[i].getItaClassicBuffer(0,transformator);
			firstHeader.addArchivDescriptor(tmp[i].getItaClassicBuffer(0,transformator));
		}
		fixList[fixList.length-1]=intuitivID.getItaClassicBuffer(0,transformator);
		firstHeader.addArchivDescriptor(intuitivID.getItaClassicBuffer(0,transformator));

		//Erzeuge nun die Behl√∂cke:
		//der erste Block besteht aus Header, Systemdatanbank, RepDesc, Benutzerdatenbank
		//Die restlichen 2 Byte sind f√ºr die Length-Section reserviert.
		int maxLen=MAX_BLOCKSIZE-firstHeader.getSize();

		//F√ºge Ergebnisarkey dem Header hinzu
		descs.addElement(systemDB.getItaClassicBuffer(0,transformator));

		//Erzeuge aus der RepDesc die BlockListe
		if (repDesc!=null) {
			// Each value index of a descriptor becomes its own buffer. Null entries contribute
			// nothing.
			tmp=repDesc.getDescriptorList();
			for(int j=0;j<tmp.length;j++) {
				int hoehe=tmp[j]==null?0:tmp[j].getValueSize();
				for (int k=0;k<hoehe;k++) {
					descs.addElement(tmp[j].getItaClassicBuffer(k,transformator));
				}
			}
		}

		//Erzeuge aus der DokumentenDescription die BlockListe
		IDescriptorPool[] sysPools=desc.getSystemPools();
		// Pools sent elsewhere are skipped: the document ID, the user description, and the
		// representation description when repDesc was given. This way no descriptor goes out
		// twice.
		for(int i=0;i<sysPools.length;i++) {
			//Pr√ºfe ob Desc ein Systempool ist
			if (sysPools[i]!=null&&!(sysPools[i] instanceof DocumentID)&&
				    !(sysPools[i] instanceof UserDescription)&&
				    !((sysPools[i] instanceof RepresentationDescription)&&repDesc!=null)) {
				tmp=sysPools[i].getDescriptorList();
				for(int j=0;j<tmp.length;j++) {
					int hoehe=tmp[j]==null?0:tmp[j].getValueSize();
					for (int k=0;k<hoehe;k++) {
						descs.addElement(tmp[j].getItaClassicBuffer(k,transformator));
					}
				}
			}
		}

		//Erzeuge aus der DokumentenDescription die BlockListe
		tmp=desc.getExternalDescriptorList(true);
		for(int j=0;j<tmp.length;j++) {
			int hoehe=tmp[j]==null?0:tmp[j].getValueSize();
			for (int k=0;k<hoehe;k++) {
				descs.addElement(tmp[j].getItaClassicBuffer(k,transformator));
			}
		}

		//weiter bei Header und evtl. vorhandenen Deskriptoren und anschlie√üende Daten in die Bl√∂cke sichern
		maxLen=fillHeader(firstHeader,maxLen);
		//maxLen ist die Anzahl freier Bytes im Block

		//Setzen des Operation-Codes (Erstattungsanfrage),ZOPCODE=PPPPDDDD
		firstHeader.setOpCode((byte)0x02);
		// Data fits when its length is at most the bytes left after the header. Empty raw data
		// gives one block with the header and no data.
		if (rawData.length<=maxLen) {
			firstHeader.setZOpCode((byte)0x62);
			//Alle Daten passen in einen Block,
			//dH es sind keine folgeblˆcke vorhanden
			byte[] tmp2=firstHeader.getRawData();
			firstBlock=new byte[tmp2.length+rawData.length+2];
			System.arraycopy(Tools.getBytes4IntIF(tmp2.length+2),0,firstBlock,0,2);
			System.arraycopy(tmp2,0,firstBlock,2,tmp2.length);
			System.arraycopy(rawData,0,firstBlock,2+tmp2.length,rawData.length);
			countBlocks=1;
		} else {
			//Es sind mehr Bloecke noetig
			firstHeader.setZOpCode((byte)0x00);
			//F√ºlle Daten in den Block
			firstBlock=new byte[MAX_BLOCKSIZE+2];
			byte[] tmp2=firstHeader.getRawData();
			// The length prefix counts the header and itself only.
			System.arraycopy(Tools.getBytes4IntIF(tmp2.length+2),0,firstBlock,0,2);
			System.arraycopy(tmp2,0,firstBlock,2,tmp2.length);
			// Header plus maxLen data bytes fill the first block exactly to MAX_BLOCKSIZE.
			System.arraycopy(rawData,0,firstBlock,2+tmp2.length,maxLen);
			// countBlocks is 1 plus the rest divided by 1910, rounded up. For example, 5000 bytes
			// with 1500 in the first block leaves 3500, so 1+2=3 blocks: a middle block of 1910
			// and a last block of 1590. The 1910 matches getBlock only while the simple header is
			// 6 bytes.
			lastDataPos=maxLen;
			// Es passen nur 1910 Bytes in die Folgebloecke
			if ((rawData.length-lastDataPos)%(MAX_BLOCKSIZE-6)==0)
				countBlocks=(rawData.length-lastDataPos)/(MAX_BLOCKSIZE-6)+1;
			else
				countBlocks=(rawData.length-lastDataPos)/(MAX_BLOCKSIZE-6)+2;
		}
	}


	/**
	 * Liefere n√§chsten Datenblock.
	 * Der L√§ngenabschnitt ist jeweils schon gesetzt.
	 */
	public byte[] getBlock() {
		// The first call returns the prebuilt first block. Middle blocks get extra op code 0x63
		// and the last gets 0x62. Any call after the last returns null.
		actBlock++;
		if (actBlock==1)
			return firstBlock;
		else
			if (actBlock<countBlocks) {
				//Es sind Mittelbl√∂cke
				SimpleHeader header=new SimpleHeader(clientID,orderID);
				header.setOpCode((byte)0x63);
				header.setZOpCode((byte)0x63);
	
				//F√ºlle Daten in den Block
				byte[] block=new byte[MAX_BLOCKSIZE+2];
				byte[] tmp=header.getRawData();
				System.arraycopy(Tools.getBytes4IntIF(tmp.length+2),0,block,0,2);
				System.arraycopy(tmp,0,block,2,tmp.length);
				System.arraycopy(rawData,lastDataPos,block,2+tmp.length,MAX_BLOCKSIZE-tmp.length);
				lastDataPos=lastDataPos+MAX_BLOCKSIZE-tmp.length;
				return block;
			} else {
				if (actBlock==countBlocks) {
					//Es ist der letzte Datenblock
					SimpleHeader header=new SimpleHeader(clientID,orderID);
					header.setOpCode((byte)0x63);
					header.setZOpCode((byte)0x62);
		
					//F√ºlle Daten in den Block
					byte[] tmp=header.getRawData();
					byte[] block=new byte[2+tmp.length+(rawData.length-lastDataPos)];
					System.arraycopy(Tools.getBytes4IntIF(tmp.length+2),0,block,0,2);
					System.arraycopy(tmp,0,block,2,tmp.length);
					System.arraycopy(rawData,lastDataPos,block,2+tmp.length,(rawData.length-lastDataPos));
					lastDataPos=rawData.length;
					return block;
				} else {
					return null;
					}
			}

	}
	
	/**
	 * Liefere n√§chsten KeyBlock.
	 * Der L√§ngenabschnitt ist jeweils schon gesetzt.
	 */
	public byte[] getKeyBlock() throws FormatException {
		// Key blocks go out under a new order ID, taken once from the user. From then on
		// getOrderID reports that ID.
		if (firstKeyBlock) {
			orderID=user.getNextOrderID();
			firstKeyBlock=false;
		}
		DefaultHeader header;

		// Returns null once every queued descriptor has been placed.
		if (lastDesc<descs.size()) {
			//Es sind noch Deskriptoren vorhanden	
			int maxLen=MAX_BLOCKSIZE;
			header=new DefaultHeader(clientID,orderID);
			header.setDocDate(id.getDocumentDate());
			header.setPKey(id.getPrimaryKey());
			//Setze Datenbankschlüssel in den Header			
			header.addArchivDescriptor(id.getDatabaseKey().getItaClassicBuffer(0,transformator));
			//Setze Document Key
			header.setDocDesc(docType);
			// Sets page key 2 on the shared DocumentID, so later readers of it see 2.
			id.setPageKey(2,id.getPartCounterPos(),id.getPartCounterLen());
			header.addArchivDescriptor(id.getPageKey().getItaClassicBuffer(0,transformator));
			for(int i=0;i<fixList.length;i++)
				header.addArchivDescriptor(fixList[i]);
			maxLen=maxLen-header.getSize();
			// Each key block resumes at lastDesc and takes at most MAX_DESCS descriptors.
			maxLen=fillHeader(header,maxLen);
			//Setzen des Operation-Codes (Erstattungsanfrage),ZOPCODE=PPPPDDDD
			header.setOpCode((byte)0x02);
			header.setZOpCode((byte)0x42);
	
			byte[] tmp2=header.getRawData();
			byte[] out=new byte[tmp2.length+2];
			System.arraycopy(Tools.getBytes4IntIF(tmp2.length+2),0,out,0,2);
			System.arraycopy(tmp2,0,out,2,tmp2.length);
			return out;
		} else {
		  	//Es sind keine
		  	return null;
		}
	}


	/**
	 * Liefere Anzahl der Bl√∂cke:
	 */
	public long getCountBlocks() {
		return countBlocks;
	}


	/**
	 * Fuege Deskriptoren in den Header ein.
	 * Gebe die verbleibenden freien Bytes zur√ºck.
	 */
	private int fillHeader(DefaultHeader header,int maxLen) {
		// Stops at the first descriptor that does not fit, so queue order is kept. A descriptor is
		// taken only if at least one byte stays free afterwards, and at most MAX_DESCS per call.
		boolean exit=false;
		int size=descs.size();
		int cnt=0;
		while ((lastDesc<size)&&(!exit)) {
			byte[] tmp=(byte[])descs.elementAt(lastDesc);
			if ((maxLen-(tmp.length))>0 && (cnt<MAX_DESCS)) {
				header.addArchivDescriptor(tmp);
				maxLen=maxLen-(tmp.length);
				lastDesc++;
				cnt++;
			} else {
				exit=true;
			} 
		}
		return maxLen;
	}

public int getClientID() {
	return clientID;
}

public int getOrderID() {
	return orderID;
}

}
