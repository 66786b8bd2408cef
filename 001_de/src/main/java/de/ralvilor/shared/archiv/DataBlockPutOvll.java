package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.annotation.OverlayLayer;
import de.ralvilor.shared.archiv.util.Tools;

import java.util.Vector;

/**
 * Klasse fuer das Absenden eines OvllDokumentes.
 * Verwendet werden der OverlayLayer mit seiner OverlayLayerDesc, ein IntuitivID Objekt,
 * die Userdescription und das SystemDb Objekt.
 * 
 */
public class DataBlockPutOvll {
	private static final int MAX_BLOCKSIZE = 1916;
    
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
    
	private long actBlock;
	private int clientID;
	private int orderID;   
	private UserDescription user;   
	private boolean firstKeyBlock=true;   
	private IDescriptorValueTransformator transformator;   
	
	//liste mit den konstanten "Deskriptoren"
	private byte[][] fixList;
 
	/**
	 * Works like DataBlockPut but for an overlay layer. The document type is always OVL, the first
	 * block always uses page key 1, and the character set descriptor D0146 joins the fixed list.
	 */
	public DataBlockPutOvll(OverlayLayer ovll, UserDescription user,
														SystemDB systemDB, IntuitivID intuitivID,IDescriptorValueTransformator transformator)
	       throws FormatException {

		this.user=user;
		clientID=user.getClientID();
		// Used for the first block and the data blocks. getKeyBlock draws a fresh order ID.
		orderID=user.getNextOrderID();
		this.transformator=transformator;
		lastDesc=0;
		lastDataPos=0;
		countBlocks=0;
		actBlock=0;
		descs=new Vector();

		id=ovll.getOverlayLayerDesc().getDocumentID();
    rawData=ovll.getRawData();

		DefaultHeader firstHeader=new DefaultHeader(clientID,orderID);
		firstHeader.setDocDate(id.getDocumentDate());

        docType="OVL   ";
		
		//Setze die Fde
		firstHeader.setFDE(ovll.getFDE().getRawFDE(transformator));
		// The overlay type always goes into the first header, unlike DataBlockPut, where only FILE
		// does.
		firstHeader.setDocDesc(docType);
		
		//Setze Primärinitialisierungs-Key in den Header
		firstHeader.setPKey(id.getPrimaryKey());
		//Setze Datenbankschlüssel in den Header
		firstHeader.addArchivDescriptor(id.getDatabaseKey().getItaClassicBuffer(0,transformator));
		
		id.setPageKey(1,id.getPartCounterPos(),id.getPartCounterLen());

		firstHeader.addArchivDescriptor(id.getPageKey().getItaClassicBuffer(0,transformator));

		//Benutzerdaten als konstante Deskriptoren
		ArchivDescriptor[] tmp=user.getDescriptorList();
		
		// fixList holds the user descriptors, then the IntuitivID at length-2, then the character
		// set descriptor last. It is repeated in every key block.
		fixList=new byte[tmp.length+2][];
		// f√ºr Benutzerdaten und IntuKey
		for(int i=0;i<tmp.length;i++){
			fixList[i]=tmp[i].getItaClassicBuffer(0,transformator);
			firstHeader.addArchivDescriptor(tmp[i].getItaClassicBuffer(0,transformator));
		}
		// f√ºr IntuKey
		fixList[fixList.length-2]=intuitivID.getItaClassicBuffer(0,transformator);
		firstHeader.addArchivDescriptor(intuitivID.getItaClassicBuffer(0,transformator));
		// f√ºr den Zeichensatz
		fixList[fixList.length-1]=(new ArchivDescriptor("D0146",transformator.getCharSet())).getItaClassicBuffer(0,transformator);
		firstHeader.addArchivDescriptor((new ArchivDescriptor("D0146",transformator.getCharSet())).getItaClassicBuffer(0,transformator));

		//Erzeuge nun die Behl√∂cke:
		//der erste Block besteht aus Header, Systemdatanbank, RepDesc, Benutzerdatenbank
		//Die restlichen 2 Byte sind f√ºr die Length-Section reserviert.
		int maxLen=MAX_BLOCKSIZE-firstHeader.getSize();

		//F√ºge Ergebnisarkey dem Header hinzu
		descs.addElement(systemDB.getItaClassicBuffer(0,transformator));

		//Erzeuge aus der OverlayLayerDesc die BlockListe
		tmp=ovll.getOverlayLayerDesc().getDescriptorList();
		for(int j=0;j<tmp.length;j++) {

			// Each value index becomes its own buffer. Null entries contribute nothing.
			int hoehe=tmp[j]==null?0:tmp[j].getValueSize();
			for (int k=0;k<hoehe;k++) {
				descs.addElement(tmp[j].getItaClassicBuffer(k,transformator));
			}
		}

		//weiter bei Header und evtl. vorhandenen Deskriptoren und anschlie√üende Daten in die Bl√∂cke sichern
		maxLen=fillHeader(firstHeader,maxLen);
		//maxLen ist die Anzahl freier Bytes im Block

		//Setzen des Operation-Codes (Archivre Status),ZOPCODE=PPPPDDDD
		firstHeader.setOpCode((byte)0x02);
		// Data fits when its length is at most the bytes left after the header. Empty raw data
		// yields a single block.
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
			System.arraycopy(Tools.getBytes4IntIF(tmp2.length+2),0,firstBlock,0,2);
			System.arraycopy(tmp2,0,firstBlock,2,tmp2.length);
			// Header plus maxLen data bytes fill the first block exactly to MAX_BLOCKSIZE.
			System.arraycopy(rawData,0,firstBlock,2+tmp2.length,maxLen);
			// For example, exactly 1910 remaining bytes gives 1910/1910+1 = 2 blocks: the first
			// block and one last block holding all 1910.
			lastDataPos=maxLen;
			// Es passen nur 1910 Bytes in die Folgebloecke
			if ((rawData.length-lastDataPos)%(MAX_BLOCKSIZE-6)==0)
				countBlocks=(rawData.length-lastDataPos)/(MAX_BLOCKSIZE-6)+1;
			else
				countBlocks=(rawData.length-lastDataPos)/(MAX_BLOCKSIZE-6)+2;
		}
	}


	/**
	 * Liefere die Rohdaten des Overlays.
	 */
	public byte[] getOvllRawData() {
					
		// Returns the held array itself, so changes to it alter the blocks not yet built.
		return rawData;
	}


	/**
	 * Liefere n√§chsten Datenblock.
	 * Der L√§ngenabschnitt ist jeweils schon gesetzt.
	 */
	public byte[] getBlock() {
		// The first call returns the prebuilt block. Then come middle blocks with 0x63 and the
		// last with 0x62, and null after that. lastDataPos advances with each call.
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
		// Key blocks use a new order ID, taken once. getOrderID reports it from then on.
		if (firstKeyBlock) {
			orderID=user.getNextOrderID();
			firstKeyBlock=false;
		}
		DefaultHeader header;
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
			// Sets page key 2 on the overlay's DocumentID.
			id.setPageKey(2,id.getPartCounterPos(),id.getPartCounterLen());
			header.addArchivDescriptor(id.getPageKey().getItaClassicBuffer(0,transformator));
			//f√ºge Benutzerdaten +IntuKey
			for(int i=0;i<fixList.length;i++)
				header.addArchivDescriptor(fixList[i]);
			maxLen=maxLen-header.getSize();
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
	 * Fuege Deskriptoren in den Header ein, leere Eintraege werden uebersprungen.
	 * Gebe die verbleibenden freien Bytes zur√ºck.
	 */
	private int fillHeader(DefaultHeader header,int maxLen) {
		// Null entries are skipped, and there is no per-header descriptor limit. A descriptor is
		// taken only if at least one byte stays free, and the first one that does not fit ends the
		// call.
		boolean exit=false;
		int size=descs.size();
		while ((lastDesc<size)&&(!exit)) {
			byte[] tmp=(byte[])descs.elementAt(lastDesc);
			if (tmp!=null) {
				if ((maxLen-(tmp.length))>0) {
					header.addArchivDescriptor(tmp);
					maxLen=maxLen-(tmp.length);
					lastDesc++;
				} else {
					exit=true;
				}
			} else {
				lastDesc++;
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
